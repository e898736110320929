import java.io.Serializable;
import java.util.ArrayList;

/** the variants derived from one sequence
 */
class VariantGroup implements Serializable {

  private ArrayList<SrSeqPO> variants;

  VariantGroup(ArrayList<SrSeqPO> variants){
    this.variants = variants;
  }

  /**
   * Returns the stored list itself, with every variant of the group.
   */
  ArrayList getEligibleVariants(){
    return variants;
  }
}
