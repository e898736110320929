/** the types of the synchronization events recorded for a sequence
 */
interface eventTypeParameters {

  /**
   * An enum, so that an event type read back from a saved run still compares equal.
   */
  enum eventType {
    /**
     * Java serializes enum constants by name, so reordering them keeps saved runs readable;
     * renaming does not.
     */
    ASYNCH_SEND, UNACCEPTED_ASYNCH_SEND, ASYNCH_RECEIVE, SYNCH_SEND, SYNCH_RECEIVE,
    MONITOR_CALL, MONITOR_ENTRY, SEMAPHORE_COMPLETION, LOCK_COMPLETION
  }

  /**
   * These constants let implementing classes use the bare names.
   */
  eventType ASYNCH_SEND = eventType.ASYNCH_SEND;
  eventType UNACCEPTED_ASYNCH_SEND = eventType.UNACCEPTED_ASYNCH_SEND;
  eventType ASYNCH_RECEIVE = eventType.ASYNCH_RECEIVE;
  eventType SYNCH_SEND = eventType.SYNCH_SEND;
  eventType SYNCH_RECEIVE = eventType.SYNCH_RECEIVE;
  eventType MONITOR_CALL = eventType.MONITOR_CALL;
  eventType MONITOR_ENTRY = eventType.MONITOR_ENTRY;
  eventType SEMAPHORE_COMPLETION = eventType.SEMAPHORE_COMPLETION;
  eventType LOCK_COMPLETION = eventType.LOCK_COMPLETION;
}
