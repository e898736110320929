/** an event that the state walk executed or disabled; indexes are 0-based positions in the
 * caller's and the called thread's events (-1 when there is no partner)
 */
class executedEvent extends srEvent {

  private String channelName;
  private vectorTimeStamp timestamp;
  private String label;
  private boolean isEntry;
  private boolean recollected;
  private boolean changed;
  private boolean isDisabledEvent = false;

  executedEvent(int caller, int called, int callerIndex, int calledIndex, String channelName,
      vectorTimeStamp timestamp, String label, boolean isEntry, eventTypeParameters.eventType eventType2,
      boolean recollected, int sourceStateSender, int sourceStateReceiver, int destinationStateSender,
      int destinationStateReceiver, String sourceStatefulGlobalState, String destinationStatefulGlobalState,
      boolean destinationStateRevisited, boolean changed){
    // Positions become 1-based version numbers: index 0 gives version 1, and -1 (no partner) gives
    // 0.
    super(caller, called, callerIndex+1, calledIndex+1, eventType2, sourceStateSender, sourceStateReceiver,
        destinationStateSender, destinationStateReceiver);
    this.channelName = channelName;
    this.timestamp = timestamp;
    this.label = label;
    this.isEntry = isEntry;
    this.recollected = recollected;
    this.changed = changed;
    // The stateful states and the revisited flag are private to srEvent, so they go through its
    // setters.
    setSourceStatefulGlobalState(sourceStatefulGlobalState);
    setDestinationStatefulGlobalState(destinationStatefulGlobalState);
    if(destinationStateRevisited)
      setDestinationStateRevisited();
  }

  /**
   * Undoes the +1 of the constructor, so version 0 gives back -1.
   */
  int getCallerIndex(){ return getCallerVersionNumber()-1; }

  int getCalledIndex(){ return getCalledVersionNumber()-1; }

  void setIsDisabledEvent(boolean isDisabledEvent){ this.isDisabledEvent = isDisabledEvent; }

  public String toString(){
    return super.toString()+" "+channelName+" ts:"+timestamp+(isEntry ? " entry" : "")
      +(recollected ? " recollected" : "")+(changed ? " changed" : "")+(isDisabledEvent ? " disabled" : "")
      +((null == label) ? "" : " label:"+label);
  }
}
