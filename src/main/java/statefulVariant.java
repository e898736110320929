import java.io.Serializable;

/** a variant of a sequence, identified by its row among the variants of that sequence
 */
class statefulVariant extends statefulSequenceOrVariant implements Serializable {

  int row;

  private SrSeqPO variant;

  statefulVariant(SrSeqPO variant, int row){
    this.variant = variant;
    this.row = row;
    isVariant = true;
  }

  String getNextLocalMin(){
    return nextLocalMin;
  }
}
