import java.io.Serializable;
import java.util.ArrayList;

/** the events of one thread of a partial-order sequence, in order
 */
class Process implements Serializable {

  private int id;

  private SrSeqPO sequence;

  private ArrayList<Event> events = new ArrayList<Event>();

  Process(int id, SrSeqPO sequence){
    this.id = id;
    this.sequence = sequence;
  }

  int getId(){
    return id;
  }

  SrSeqPO getSequence(){
    return sequence;
  }

  void addEvent(Event e){
    e.setOwner(this);
    // The index is taken before add, so it equals the event's position in the list.
    e.setIndex(events.size());
    events.add(e);
  }

  Event getEvent(int index){
    return events.get(index);
  }

  int getNumOfEvents(){
    return events.size();
  }

  Event getLastEvent(){
    return events.get(events.size()-1);
  }

  /**
   * Later events shift down in the list but keep the index addEvent gave them.
   */
  void removeEvent(int index){
    events.remove(index);
  }

  /** the preceding timestamp of each event is that of the event before it in this thread;
   * the first event gets all zeros
   */
  void initializePrecedingTimestamp(){
    // Each preceding timestamp is the previous event's own object, not a copy, so in-place changes
    // show through both.
    for(int i=0;i<events.size();i++)
      events.get(i).setPrecedingTimestamp((i == 0) ? new vectorTimeStamp(id) : events.get(i-1).getTimestamp());
  }

  void nullifyPrecedingTimestamp(){
    for(int i=0;i<events.size();i++)
      events.get(i).setPrecedingTimestamp(null);
  }

  /** drops the stateful global states that a state walk left in the events
   */
  void nullifyEventFields(){
    for(int i=0;i<events.size();i++){
      events.get(i).setSourceStatefulGlobalState(null);
      events.get(i).setDestinationStatefulGlobalState(null);
    }
  }

  /** copies the events of this thread into a Process of newSequence. A partner in a thread that
   * newSequence already holds is linked both ways; the threads copied later link to this one.
   */
  Process deepCopy(SrSeqPO newSequence){
    // Partners are found through newSequence.getProc, so each copy must be in newSequence before
    // the next thread is copied.
    Process copy = new Process(id, newSequence);
    for(int i=0;i<events.size();i++){
      Event e = events.get(i);
      Event c = e.copy();
      copy.addEvent(c);
      Event partner = e.getPartner();
      if(null != partner){
        Process p = newSequence.getProc(partner.getOwner().getId());
        // A partner not yet copied into p is skipped here and linked from its own side when its
        // thread is copied.
        if(null != p && partner.getIndex() < p.getNumOfEvents()){
          Event partnerCopy = p.getEvent(partner.getIndex());
          c.setPartner(partnerCopy);
          partnerCopy.setPartner(c);
        }
      }
    }
    return copy;
  }

  /** equal when the events agree in type, event type and partner (thread, index)
   */
  boolean equals(Process proc){
    // Overloads rather than overrides equals(Object), so collections never call it. Timestamps,
    // states and colours are not compared.
    if(null == proc || proc.getId() != id || proc.getNumOfEvents() != events.size())
      return false;
    for(int i=0;i<events.size();i++){
      Event e = events.get(i);
      Event f = proc.getEvent(i);
      if(e.getType() != f.getType() || e.getEventType2() != f.getEventType2())
        return false;
      Event ep = e.getPartner();
      Event fp = f.getPartner();
      // Two missing partners match; a single missing partner does not.
      if(null == ep || null == fp){
        if(ep != fp)
          return false;
      }else if(ep.getOwner().getId() != fp.getOwner().getId() || ep.getIndex() != fp.getIndex())
        return false;
    }
    return true;
  }

  void dump(){
    System.out.println("Thread "+id+": "+events.size()+" events");
    for(int i=0;i<events.size();i++)
      System.out.println("  "+events.get(i));
  }
}
