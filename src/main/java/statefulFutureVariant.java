import java.io.Serializable;

/** a future variant of a stateful sequence, identified by its row and its parent sequence
 */
class statefulFutureVariant extends statefulVariant implements Serializable{

  statefulSequence parent;
  
  /** create a new future variant
   * @param index - the index (same as the ID)
   * @param parent - parent sequence
   */
  statefulFutureVariant(int index, statefulSequence parent){
    
    // row and ID are both the index, so one value identifies the variant within its parent.
    super(null, index);
    
    row = index;
    
    ID = index;
    
    // A null parent ends the process, because getNextLocalMin, getIDOfParentSequence, getID of the
    // parent and hashCode all dereference it.
    if(null == parent){
      System.out.println("Internal Error: statefulFutureVariant constructor: statefulFutureVariant with null parent sequence.");
      System.exit(1);
    }
    
    this.parent = parent;
    
    isVariant = true;
  }
  
  /**
   * @return the parent's local min for this variant's row
   */
  String getNextLocalMin() {
    
    // The parent's localMinsForVariants must be set and have more than row entries.
    return (String)(this.parent.getLocalMinsForVariants().get(row));
    
  }
  
  long getIDOfParentSequence(){
    return parent.getID();
  }
  
  public String toString(){
    return "FV"+parent.getID()+"_"+row+"-"+length+"-"+reachableStoredStates.size();
  }
  
  /**
   * returns the row rather than ID
   */
  long getID()
  {
    // Rows repeat across parents, so equality also needs the parent instance.
    return row;
  }
  
  statefulSequence getParent()
  {
    return parent;
  }
  
  // equal when the row matches and the parent is the same instance
  public boolean equals(Object other)
  {
      if(this==other)
          return true;
      
      if(!(other instanceof statefulFutureVariant))
          return false;
      
      statefulFutureVariant qa = (statefulFutureVariant)other;
    
      return EqualsUtil.areEqual(this.row, qa.row) &&
             this.parent==qa.parent; 
          
  }
  
  public int hashCode()
  {
      // combines the row and the parent's ID
      int result = 37 * 17 + this.row;
      // The long parent ID is folded to an int by XORing its high and low halves. Equal variants
      // share a parent instance and therefore hash alike.
      long parentID = parent.getID();
      return 37 * result + (int)(parentID ^ (parentID >>> 32));
  }
}
