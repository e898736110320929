import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/** a CharSequence kept as one byte per character (state keys are plain ASCII)
 */
class CompactCharSequence implements CharSequence, Serializable {

  private final byte[] data;

  CompactCharSequence(CharSequence s){
    // One byte per char; characters above 255 are stored as '?', so only Latin-1 text comes back
    // unchanged.
    data = s.toString().getBytes(StandardCharsets.ISO_8859_1);
  }

  public char charAt(int index){
    // Masking with 0xff keeps bytes 128..255 from widening to negative chars.
    return (char)(data[index] & 0xff);
  }

  public int length(){
    return data.length;
  }

  public CharSequence subSequence(int start, int end){
    return new CompactCharSequence(toString().substring(start, end));
  }

  public String toString(){
    return new String(data, StandardCharsets.ISO_8859_1);
  }
}
