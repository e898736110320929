import java.io.Serializable;

/** start states, receiver and number of threads collected by stateGenerator
 */
class stateInfo implements Serializable{
    
  /**
   * receiver is left at 0 when no thread starts with a receive event.
   */
  public int receiver;
  public int numThreads;
  public int[] startStates;

  public String toString(){
      return "receiver:"+receiver+" numThreads:"+numThreads+"startStates.length:"+startStates.length;
  }
    
}
