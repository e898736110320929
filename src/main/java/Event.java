import java.io.Serializable;

/** one half of a synchronization in a partial-order sequence: the send (call) of the caller or the
 * receive (entry) of the called thread. Its partner is the other half.
 */
class Event implements Serializable {

  /**
   * The values of type; toString prints any type other than SND as RCV.
   */
  static final int SND = 0;
  static final int RCV = 1;

  private int type;
  private eventTypeParameters.eventType eventType2;
  private Process owner;
  private int index;
  private int tindex;
  private Event partner;
  /**
   * thread a send goes to, kept when the send loses its partner
   */
  private int receiverPid = -1;
  private vectorTimeStamp timestamp;
  private vectorTimeStamp precedingTimestamp;
  private String channelName;
  private String label;
  /**
   * Events start white; buildSrSeqPO turns an entry black when its trace line says black.
   */
  private boolean alive = true;
  private boolean old = false;
  private boolean changed = false;
  private boolean recollected = false;
  private boolean destinationStateRevisited = false;
  private int sourceStateSender;
  private int sourceStateReceiver;
  private int destinationStateSender;
  private int destinationStateReceiver;
  private String sourceStatefulGlobalState;
  private String destinationStatefulGlobalState;

  /**
   * Owner, index, partner, receiver and timestamps are set after construction; until addEvent,
   * toString shows the owner as ?.
   */
  Event(int type, eventTypeParameters.eventType eventType2, String channelName, String label,
      int sourceStateSender, int sourceStateReceiver, int destinationStateSender, int destinationStateReceiver){
    this.type = type;
    this.eventType2 = eventType2;
    this.channelName = channelName;
    this.label = label;
    this.sourceStateSender = sourceStateSender;
    this.sourceStateReceiver = sourceStateReceiver;
    this.destinationStateSender = destinationStateSender;
    this.destinationStateReceiver = destinationStateReceiver;
  }

  /** a copy of this event without owner and partner; timestamps are copied too, since
   * checkNewSendPossible updates them in place
   */
  Event copy(){
    // The copy gets no owner, index or partner: Process.addEvent sets the first two and deepCopy
    // relinks partners.
    Event c = new Event(type, eventType2, channelName, label,
        sourceStateSender, sourceStateReceiver, destinationStateSender, destinationStateReceiver);
    c.tindex = tindex;
    c.receiverPid = receiverPid;
    c.timestamp = (null == timestamp) ? null : timestamp.copy();
    c.precedingTimestamp = (null == precedingTimestamp) ? null : precedingTimestamp.copy();
    c.alive = alive;
    c.old = old;
    c.changed = changed;
    c.recollected = recollected;
    c.destinationStateRevisited = destinationStateRevisited;
    // Strings are immutable, so sharing them with the copy is enough.
    c.sourceStatefulGlobalState = sourceStatefulGlobalState;
    c.destinationStatefulGlobalState = destinationStatefulGlobalState;
    return c;
  }

  int getType(){ return type; }

  eventTypeParameters.eventType getEventType2(){ return eventType2; }

  Process getOwner(){ return owner; }

  void setOwner(Process owner){ this.owner = owner; }

  /**
   * @return the position of this event in its thread
   */
  int getIndex(){ return index; }

  void setIndex(int index){ this.index = index; }

  void setTIndex(int tindex){ this.tindex = tindex; }

  Event getPartner(){ return partner; }

  void setPartner(Event partner){ this.partner = partner; }

  /**
   * @return the thread id of the partner
   */
  int getPartnerPid(){ return partner.getOwner().getId(); }

  /**
   * @return the Process a send goes to
   */
  Process getReceiver(){ return owner.getSequence().getProc(receiverPid); }

  void setReceiver(int receiverPid){ this.receiverPid = receiverPid; }

  vectorTimeStamp getTimestamp(){ return timestamp; }

  void setTimestamp(vectorTimeStamp timestamp){ this.timestamp = timestamp; }

  /**
   * @return the timestamp of the event before this one in its thread
   */
  vectorTimeStamp getPrecedingTimestamp(){ return precedingTimestamp; }

  void setPrecedingTimestamp(vectorTimeStamp precedingTimestamp){ this.precedingTimestamp = precedingTimestamp; }

  String getChannelName(){ return channelName; }

  String getLabel(){ return label; }

  /**
   * @return true for the receive half
   */
  boolean getIsEntry(){ return type == RCV; }

  /**
   * @return false for a black (dead) event
   */
  boolean getAlive(){ return alive; }

  void setAlive(boolean alive){ this.alive = alive; }

  boolean isOld(){ return old; }

  void setOld(boolean old){ this.old = old; }

  boolean isChanged(){ return changed; }

  void setChanged(boolean changed){ this.changed = changed; }

  boolean isRecollected(){ return recollected; }

  void setRecollected(boolean recollected){ this.recollected = recollected; }

  boolean getDestinationStateRevisited(){ return destinationStateRevisited; }

  /**
   * One-way: nothing here sets the flag back to false.
   */
  void setDestinationStateRevisited(){ this.destinationStateRevisited = true; }

  int getSourceStateSender(){ return sourceStateSender; }

  int getSourceStateReceiver(){ return sourceStateReceiver; }

  int getDestinationStateSender(){ return destinationStateSender; }

  int getDestinationStateReceiver(){ return destinationStateReceiver; }

  String getSourceStatefulGlobalState(){ return sourceStatefulGlobalState; }

  void setSourceStatefulGlobalState(String s){ this.sourceStatefulGlobalState = s; }

  String getDestinationStatefulGlobalState(){ return destinationStatefulGlobalState; }

  void setDestinationStatefulGlobalState(String s){ this.destinationStatefulGlobalState = s; }

  /**
   * @return true when ev happens after this event
   */
  boolean isInPrimeStruct(Event ev){
    // This event's timestamp must be set; before setTimestamp this throws NullPointerException.
    return timestamp.lessThan(ev.getTimestamp());
  }

  public String toString(){
    // The partner is shown by thread and index only, so printing two partnered events does not
    // recurse.
    String partnerString = (null == partner) ? "none" : ("T"+partner.getOwner().getId()+"["+partner.getIndex()+"]");
    return "T"+((null == owner) ? "?" : ""+owner.getId())+"["+index+"] "+(type == SND ? "SND " : "RCV ")+eventType2
      +" "+channelName+" partner:"+partnerString+" ts:"+timestamp+" tindex:"+tindex
      +" states:"+sourceStateSender+"/"+sourceStateReceiver+"->"+destinationStateSender+"/"+destinationStateReceiver
      +(alive ? " white" : " black")+(old ? " old" : " new")+(changed ? " changed" : "")+(recollected ? " recollected" : "")
      +((null == label) ? "" : " label:"+label);
  }
}
