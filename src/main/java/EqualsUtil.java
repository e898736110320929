/** equality of the fields that equals methods compare
 */
final class EqualsUtil {

  /**
   * Primitive comparison, so neither boxing nor a null case arises.
   */
  static boolean areEqual(long a, long b){
    return a == b;
  }
}
