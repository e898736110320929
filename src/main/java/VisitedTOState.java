import java.util.ArrayList;
import java.util.Arrays;

/** a state of the walk over the total orders of a partial-order sequence: the local states of
 * the threads, the number of events each thread executed (CurrentVersion), the local minimums
 * with their counters and the concurrent events inherited from the parent state
 */
class VisitedTOState {

  private int[] globalStartState;
  /**
   * One byte per thread, so an event count above 127 wraps to a negative value.
   */
  private byte[] CurrentVersion;
  private int[] LocalStateMinimums;
  private int[] LocalStateMinimumsCounter;
  private ArrayList<Event> concurrentEvents;

  VisitedTOState(int[] globalStartState, byte[] CurrentVersion, int[] LocalStateMinimums,
      int[] LocalStateMinimumsCounter, ArrayList<Event> concurrentEvents){
    // The arrays and the list are kept, not copied; later changes by the caller show here.
    this.globalStartState = globalStartState;
    this.CurrentVersion = CurrentVersion;
    this.LocalStateMinimums = LocalStateMinimums;
    this.LocalStateMinimumsCounter = LocalStateMinimumsCounter;
    this.concurrentEvents = concurrentEvents;
  }

  int[] getGlobalStartState(){ return globalStartState; }

  byte[] getCurrentVersion(){ return CurrentVersion; }

  int[] getLocalStateMinimums(){ return LocalStateMinimums; }

  int[] getLocalStateMinimumsCounter(){ return LocalStateMinimumsCounter; }

  ArrayList<Event> getConcurrentEvents(){ return concurrentEvents; }

  public String toString(){
    // concurrentEvents must not be null here.
    return "state:"+Arrays.toString(globalStartState)+" CurrentVersion:"+Arrays.toString(CurrentVersion)
      +" local_min:"+Arrays.toString(LocalStateMinimums)+" concurrentEvents:"+concurrentEvents.size();
  }
}
