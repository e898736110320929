/*
 * Names one step of a path by a node ID and a position in its parent's variant array; equality and
 * hashing use only the ID.
 */
import java.io.Serializable;

class pathNode implements Serializable
 {
private long ID;
private int postionInArrayOfParentVariants;

pathNode(long ID, int postionInArrayOfParentVariants)
{
	this.ID = ID;
	this.postionInArrayOfParentVariants = postionInArrayOfParentVariants;
 }
long getID()
{
	return this.ID;
}
int getPostionInArrayOfParentVariants()
{
	return this.postionInArrayOfParentVariants;
}
 public String toString()
 {
return "(Q" + this.ID + "," + this.postionInArrayOfParentVariants + ")" ;
 }
 public boolean equals(Object o)
 {
	 if(this==o)return true;
	 if (!(o instanceof pathNode)) return false;
	pathNode k = (pathNode) o;
	return EqualsUtil.areEqual(
		this.ID,k.ID
	);
 }
 public int hashCode()
 {
// Folds the high 32 bits of ID into the low ones; ID 5 gives 629 + 5 = 634.
return 37 * 17 + (int) (this.ID ^ (this.ID >>> 32));
 }
}
