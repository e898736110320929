import java.io.Serializable;

/** one recorded half of a synchronization: the caller's call or the called thread's entry.
 * Version numbers are 1-based positions of the halves in the caller's and the called thread's
 * lists of events; states are local state indices (-1 for terminate).
 */
class srEvent implements Serializable {

  private int caller;
  private int called;
  private int callerVersionNumber;
  private int calledVersionNumber;
  private eventTypeParameters.eventType eventType2;
  private int sourceStateSender;
  private int sourceStateReceiver;
  private int destinationStateSender;
  private int destinationStateReceiver;
  private String sourceStatefulGlobalState;
  private String destinationStatefulGlobalState;
  private boolean destinationStateRevisited = false;

  /**
   * The stateful global states and the revisited flag are set afterwards through setters.
   */
  srEvent(int caller, int called, int callerVersionNumber, int calledVersionNumber,
      eventTypeParameters.eventType eventType2, int sourceStateSender, int sourceStateReceiver,
      int destinationStateSender, int destinationStateReceiver){
    this.caller = caller;
    this.called = called;
    this.callerVersionNumber = callerVersionNumber;
    this.calledVersionNumber = calledVersionNumber;
    this.eventType2 = eventType2;
    this.sourceStateSender = sourceStateSender;
    this.sourceStateReceiver = sourceStateReceiver;
    this.destinationStateSender = destinationStateSender;
    this.destinationStateReceiver = destinationStateReceiver;
  }

  int getCaller(){ return caller; }

  int getCalled(){ return called; }

  int getCallerVersionNumber(){ return callerVersionNumber; }

  int getCalledVersionNumber(){ return calledVersionNumber; }

  eventTypeParameters.eventType getEventType2(){ return eventType2; }

  int getSourceStateSender(){ return sourceStateSender; }

  int getSourceStateReceiver(){ return sourceStateReceiver; }

  /**
   * Only the receiver's source state and both destinations can change after construction; the
   * sender's source state cannot.
   */
  void setSourceStateReceiver(int s){ this.sourceStateReceiver = s; }

  int getDestinationStateSender(){ return destinationStateSender; }

  void setDestinationStateSender(int s){ this.destinationStateSender = s; }

  int getDestinationStateReceiver(){ return destinationStateReceiver; }

  void setDestinationStateReceiver(int s){ this.destinationStateReceiver = s; }

  String getSourceStatefulGlobalState(){ return sourceStatefulGlobalState; }

  void setSourceStatefulGlobalState(String s){ this.sourceStatefulGlobalState = s; }

  String getDestinationStatefulGlobalState(){ return destinationStatefulGlobalState; }

  void setDestinationStatefulGlobalState(String s){ this.destinationStatefulGlobalState = s; }

  boolean getDestinationStateRevisited(){ return destinationStateRevisited; }

  /**
   * One-way: nothing here clears the flag.
   */
  void setDestinationStateRevisited(){ this.destinationStateRevisited = true; }

  public String toString(){
    // The stateful states are printed only when the destination one is set, even if the source one
    // is.
    return eventType2+" caller:"+caller+"("+callerVersionNumber+") called:"+called+"("+calledVersionNumber+")"
      +" states:"+sourceStateSender+"/"+sourceStateReceiver+"->"+destinationStateSender+"/"+destinationStateReceiver
      +((null == destinationStatefulGlobalState) ? "" : " "+sourceStatefulGlobalState+"->"+destinationStatefulGlobalState)
      +(destinationStateRevisited ? " revisited" : "");
  }
}
