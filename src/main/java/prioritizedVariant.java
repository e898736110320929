/* Class used for assigning a priority to a variant so that variants can be
 * sorted according to this priority */
class prioritizedVariant implements Comparable<prioritizedVariant>
 {
private int priority = -1;
private SrSeqPO variant;
private int length;
private propertyParameters.VariantPriority variantPriority;
 
prioritizedVariant(SrSeqPO variant, int priority, propertyParameters.VariantPriority variantPriority, int length)
{
	this.variant = variant;
	this.priority = priority;
	this.variantPriority = variantPriority;
	this.length = length;
 }
 
/**
 * Priorities sort ascending, so 2 comes before 5. For LONGEST and MOSTCHANGEDEVENTS the sign
 * flips, so 5 comes first. Length never affects the order.
 */
public int compareTo(prioritizedVariant pV)
 {
  int result = 0;
  if(this.priority == pV.priority) 
  	result = 0;  // they are equal
  else if(this.priority < pV.priority) 
  	result = -1; 
  else result = 1;  

  // these priorities sort in descending order
  if( (this.variantPriority == propertyParameters.LONGEST) || (this.variantPriority == propertyParameters.MOSTCHANGEDEVENTS))
  	result = -result;  
  
  return result;
 }
 
SrSeqPO getVariant()
 {
	return this.variant;
 }
 
public String toString() 
{
	return "P="+priority+"-L="+length;
}
 }
