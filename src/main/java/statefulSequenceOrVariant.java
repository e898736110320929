import java.io.Serializable;
import java.util.ArrayList;

/** what a stateful sequence and a variant have in common
 */
class statefulSequenceOrVariant implements Serializable {

  /**
   * Set only by statefulVariant, which lets code holding this shared type tell variants from
   * sequences.
   */
  long ID;

  /**
   * local minimums the walk of this sequence starts from, "s1,...,sn"
   */
  String nextLocalMin;

  /**
   * index of the next collected state to extend
   */
  int extensionIndex;

  boolean isVariant;

  int length;

  ArrayList reachableStoredStates = new ArrayList();

  int numStatesReachableByFutureVariants;
}
