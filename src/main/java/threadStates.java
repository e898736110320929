import java.io.Serializable;

/** the string tables of one thread: its states, its PCs and its local states ("pcIndex:stateIndex")
 */
class threadStates implements Serializable {

  private stringIndexer stateIndexer;
  private stringIndexer PCIndexer;
  private stringIndexer localStateIndexer;

  /**
   * All three tables carry the thread ID, so an error from any of them names the thread and which
   * table failed.
   */
  threadStates(int ID){
    stateIndexer = new stringIndexer(ID, "states");
    PCIndexer = new stringIndexer(ID, "PCs");
    localStateIndexer = new stringIndexer(ID, "local states");
  }

  stringIndexer getStateIndexer(){
    return stateIndexer;
  }

  stringIndexer getPCIndexer(){
    return PCIndexer;
  }

  stringIndexer getLocalStateIndexer(){
    return localStateIndexer;
  }
}
