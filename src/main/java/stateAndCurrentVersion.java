import java.io.Serializable;
import java.util.Arrays;

/** a revisited state and its CurrentVersion in the sequence that revisited it
 */
class stateAndCurrentVersion implements Serializable {

  private String state;
  private byte[] CurrentVersion;

  stateAndCurrentVersion(String state, byte[] CurrentVersion){
    this.state = state;
    this.CurrentVersion = CurrentVersion;
  }

  /**
   * The revisiting sequence's own array, not a copy; storeState compares it element by element.
   */
  byte[] getNextCurrentVersion(){
    return CurrentVersion;
  }

  public String toString(){
    return state+" "+Arrays.toString(CurrentVersion);
  }
}
