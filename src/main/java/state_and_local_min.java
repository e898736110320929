/** the local minimums, with their counters, saved for a state of the walk
 */
class state_and_local_min {

  public int[] LocalStateMinimums;
  public int[] LocalStateMinimumsCounter;

  state_and_local_min(int[] LocalStateMinimums, int[] LocalStateMinimumsCounter){
    // Both arrays are kept by reference, so later changes by the caller show here.
    this.LocalStateMinimums = LocalStateMinimums;
    this.LocalStateMinimumsCounter = LocalStateMinimumsCounter;
  }
}
