import java.io.Serializable;

/** a variant of a sequence, identified by its row among the variants of that sequence
 */
class statefulVariant extends statefulSequenceOrVariant implements Serializable {

  int row;

  /**
   * @param variant - not kept: the variant is known by its row
   */
  statefulVariant(SrSeqPO variant, int row){
    this.row = row;
    // This marks the object as a variant for code that sees only the shared base type.
    isVariant = true;
  }

  String getNextLocalMin(){
    return nextLocalMin;
  }
}
