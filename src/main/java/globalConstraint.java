import java.io.Serializable;
import java.util.ArrayList;

/** the enabled events of a state that are concurrent: none of their threads can get back to its
 * source PC. Compared by value, since the walk looks constraints up with contains.
 */
class globalConstraint implements Serializable {

  private ArrayList<enabledConcurrentEvent> events;

  private boolean allBlackEvents = false;

  globalConstraint(int size){
    // size is only the initial capacity; the list starts empty.
    events = new ArrayList<enabledConcurrentEvent>(size);
  }

  void add(enabledConcurrentEvent e){
    // Adding changes equals and hashCode, so do not add once the constraint is a set member or a
    // map key.
    events.add(e);
  }

  boolean getAllBlackEvents(){
    return allBlackEvents;
  }

  void setAllBlackEvents(boolean allBlackEvents){
    this.allBlackEvents = allBlackEvents;
  }

  public boolean equals(Object o){
    if(this == o) return true;
    if(!(o instanceof globalConstraint)) return false;
    globalConstraint gc = (globalConstraint)o;
    // List equality is positional: the same events in another order are not equal.
    return allBlackEvents == gc.allBlackEvents && events.equals(gc.events);
  }

  public int hashCode(){
    return 37 * events.hashCode() + (allBlackEvents ? 1 : 0);
  }

  public String toString(){
    return (allBlackEvents ? "black" : "white")+events;
  }

  /** a thread with an enabled event and its source local state
   */
  static class enabledConcurrentEvent implements Serializable {

    private int processID;
    private int localStateIndex;

    enabledConcurrentEvent(int processID, int localStateIndex){
      this.processID = processID;
      this.localStateIndex = localStateIndex;
    }

    public boolean equals(Object o){
      if(this == o) return true;
      if(!(o instanceof enabledConcurrentEvent)) return false;
      enabledConcurrentEvent e = (enabledConcurrentEvent)o;
      return processID == e.processID && localStateIndex == e.localStateIndex;
    }

    public int hashCode(){
      // Example: processID 1 and localStateIndex 2 give 37*(629+1)+2 = 23312.
      return 37 * (37 * 17 + processID) + localStateIndex;
    }

    public String toString(){
      return "(T"+processID+","+localStateIndex+")";
    }
  }
}
