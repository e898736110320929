/** a transition between two states of the visualization, labelled with its event.
 * Compared by value, since transitions are kept in a HashSet.
 */
class visualTransition {

  private String source;
  private Integer sourceID;
  private String destination;
  private Integer destinationID;
  private String label;

  visualTransition(String source, Integer sourceID, String destination, Integer destinationID, String label){
    this.source = source;
    this.sourceID = sourceID;
    this.destination = destination;
    this.destinationID = destinationID;
    this.label = label;
  }

  Integer getSourceID(){ return sourceID; }

  Integer getDestinationID(){ return destinationID; }

  String getLabel(){ return label; }

  public boolean equals(Object o){
    if(this == o) return true;
    if(!(o instanceof visualTransition)) return false;
    visualTransition t = (visualTransition)o;
    // The IDs are not compared, so two transitions with the same source, destination and label
    // count as one in a set.
    return source.equals(t.source) && destination.equals(t.destination) && label.equals(t.label);
  }

  public int hashCode(){
    // Uses the same three fields as equals, so equal transitions hash alike.
    return 37 * (37 * source.hashCode() + destination.hashCode()) + label.hashCode();
  }
}
