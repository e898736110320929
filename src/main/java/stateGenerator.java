import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton that keeps one set of string indexers per thread plus one table of global states. It
 * is Serializable so a saved instance can be put back through setInstance.
 */
public class stateGenerator implements propertyParameters, Serializable {

  /**
   * The lock is the class object itself, so it is the same monitor a static synchronized method of
   * this class would use.
   */
  private final static Object classLock = stateGenerator.class;

  
  /**
   * instance of the class to enforce the use of a singleton; volatile, so a thread that reads it
   * without the lock sees it fully constructed
   */
  private static volatile stateGenerator instance = null;
  
  /**
   * per-thread state tables, keyed by thread id
   */
  private HashMap stateTable = new HashMap();
  
  /**
   * number of global states counted so far
   */
  private int totalGlobalStates = 0;

  
  /**
   * Both properties are read once when the class loads. Being static, they are not part of the
   * serialized instance. They are compared by reference against STATEFULON and STATEPRUNINGOFF in
   * generateGlobalStates.
   */
  private static StatefulRT statefulRT = 
          propertyReader.getInstance().getStatefulRTProperty();

  
  private static StatePruning statePruning = 
          propertyReader.getInstance().getStatePruningProperty();

  /**
   * debugLevel==0, off
   */
  private final int debugLevel = 0;
  
  /**
   * table of global states to reference on a global state level
   */
  private stringIndexer globalStates = new stringIndexer(-1, "indexerForGlobalStates");

  
  void checkState(String state){
    
    // registers the state in the global state table; the result is not used
    globalStates.checkState(state);
  }
  
  HashMap getGlobalStates(){
    return this.globalStates.getStates();
  }
  
  void dumpState(){
    System.out.println("totalGlobalStates:"+this.totalGlobalStates);
    System.out.println("stateTable.size:"+this.stateTable.size());
  }
  
  /**
   * get the class instance
   * @return stateGenerator - object reference
   */
  public static stateGenerator getInstance(){
    // Once the instance exists, it is returned without taking the lock.
    if(null != instance)
      return instance;
    
    synchronized (classLock)
    {
    	// Tested again under the lock so that two threads that both saw null do not each create an
    	// instance.
    	if(null == instance)
    		instance = new stateGenerator();
    }
    return instance;
  }
  
  /**
   * set the class instance. called during restore.
   * @param sg - instance
   */
  public static void setInstance(stateGenerator sg)
  {
      // Replaces whatever getInstance created. Callers still holding the old reference keep using
      // the old tables.
      instance = sg;
  }
  
  /**
   * generate index for a state.
   * this function checks if there is a string table already
   * for the given TDThread, if not, it creates one. it then
   * looks up the state in the table and returns its index,
   * or creates a new entry and index if the state does not exist yet.
   * 
   * @param ID - thread id
   * @param s - state which is about to generated an index
   * @return index for the state
   */
  synchronized int generateStateIndex(int ID, String s){
    // The int is boxed for the lookup. This matches keys stored as new Integer(ID) because Integer
    // equality compares values.
    if(!stateTable.containsKey(ID)){
      threadStates T = new threadStates(ID);
      stateTable.put(new Integer(ID), T);
    }
    
    // Each thread has its own indexer, so the same string can get different indices in different
    // threads.
    return ((threadStates)stateTable.get(new Integer(ID))).getStateIndexer().generateIndex(s);
  }
  
  /**
   * generate index for a PC. 
   * this function checks if there is a string table already
   * for the given TDThread, if not, it creates one. it then
   * looks up the PC in the table and returns its index,
   * or creates a new entry and index if the PC does not exist yet.
   * 
   * @param ID - thread id
   * @param pc - program counter to which an index will be assigned      
   * @return index for the PC
   */
  synchronized int generatePCIndex(int ID, String pc){
    if(!stateTable.containsKey(ID)){
      threadStates T = new threadStates(ID);
      stateTable.put(new Integer(ID), T);
    }
    
    return ((threadStates)stateTable.get(new Integer(ID))).getPCIndexer().generateIndex(pc);
  }
  
  /**
   * generate index for a local state.
   * this function checks if there is a string table already
   * for the given TDThread, if not, it creates one. it then
   * looks up the state in the table and returns its index,
   * or creates a new entry and index if the state does not exist yet.
   * 
   * @param id - thread id
   * @param s - state
   * @return index for the state
   */
  synchronized int generateLocalStateIndex(int id, String s)
  {
    if(!stateTable.containsKey(id)){
      threadStates T = new threadStates(id);
      stateTable.put(new Integer(id), T);
    }
    
    return ((threadStates)stateTable.get(new Integer(id))).getLocalStateIndexer().generateIndex(s);
  }
  
  /**
   * get a local state for a TDThread from an index.
   * @param id - thread id
   * @param stateIndex - index for the state
   * @return state information
   */
  synchronized String getLocalStateFromIndex(int id, int stateIndex){
    
    // Only threads that went through one of the generate methods have a table.
    threadStates T = ((threadStates)stateTable.get(new Integer(id)));
    
    if(null==T){
      System.out.println("T is null, ID is "+id+" stateTable.size: "+stateTable.size());
      System.exit(1);
    }
    
    stringIndexer localStateIndexer = T.getLocalStateIndexer();
    
    // Index -1 is answered with "-1:-1" without consulting the indexer.
    return (stateIndex!=-1)?localStateIndexer.getStateFromIndex(stateIndex):"-1:-1";
  }
  
  /** get a previously stored PC of a TDThread from an index.
   * @param id - thread id
   * @param PCIndex - the index for the program counter
   * @return PCString - the program counter string
   */
  synchronized String getPCFromIndex(int id, int PCIndex){
    
    // The id must already have a table; the lookup yields null for an unknown id.
    stringIndexer PCIndexer = ((threadStates)stateTable.get(new Integer(id))).getPCIndexer();
    
    // index -1 denotes the termination state
    return (PCIndex!=-1)?PCIndexer.getPCFromIndex(PCIndex):"terminate";
  }
  
  /**
   * get a previously stored state from an index.
   * @param id - thread id
   * @param index - the index for the state
   * @return state information
   */
  synchronized String getStateFromIndex(int id, int index){
    
    // Unlike the local state and PC lookups, index -1 gets no special answer here.
    stringIndexer stateIndexer = ((threadStates)stateTable.get(new Integer(id))).getStateIndexer();
    
    return stateIndexer.getStateFromIndex(index);
  }
  
  /** assign destination states to the events of a sequence.
   * the events are grouped per TDThread; each event gets its destination
   * state from the source state of the next event of the same thread, and
   * the matching event of the partner thread is updated accordingly.
   * finally the start states of all threads that executed at least one
   * event are stored in sR.
   * 
   * @param oldEvents - list of events
   * @param maxThread - the maximum thread id
   * @param sR - receives the number of threads, the start states and the receiver
   */
  void generateDestinationStates(ArrayList oldEvents, int maxThread, stateInfo sR){
    
    // Thread ids index the array directly, so every caller or called id used below must lie in
    // 0..maxThread.
    ArrayList[] tableOfEvents = new ArrayList[maxThread+1];
    
    // Create a list of events for each thread
    for(int i=0;i<tableOfEvents.length;i++)
      tableOfEvents[i] = new ArrayList();
    
    // receive and monitor entry events belong to the called thread, all others to the caller
    for(int i=0;i<oldEvents.size();i++){
      
      srEvent se = (srEvent)oldEvents.get(i);
      
      int ID = -1;
      if(se.getEventType2().equals(eventTypeParameters.SYNCH_RECEIVE) || se.getEventType2().equals(eventTypeParameters.MONITOR_ENTRY))
        ID = se.getCalled();
      else
        ID = se.getCaller();
      // Each thread's list keeps the order of oldEvents. The version numbers used below are
      // 1-based positions in these lists.
      tableOfEvents[ID].add(se);
    }
    
    // number of threads that executed at least one event
    int numThreads = 0;
      // For each TDThread in list
      for(int i=1;i<maxThread+1;i++){
        // Threads with no events are skipped and not counted in numThreads.
        if(0 == tableOfEvents[i].size())
          continue;
        
      numThreads++;  
      
      // Assign destination state of current event from the next event's source state
      for(int j=0;j<tableOfEvents[i].size()-1;j++){
        
        if(((srEvent)tableOfEvents[i].get(j+1)).getEventType2().equals(eventTypeParameters.SYNCH_RECEIVE) ||
           ((srEvent)tableOfEvents[i].get(j+1)).getEventType2().equals(eventTypeParameters.MONITOR_ENTRY)){
          
          // Next is a receiving event
          if(((srEvent)tableOfEvents[i].get(j)).getEventType2().equals(eventTypeParameters.SYNCH_RECEIVE) ||
             ((srEvent)tableOfEvents[i].get(j)).getEventType2().equals(eventTypeParameters.MONITOR_ENTRY)){
            
            // Current and next are both receiving events: 'destination state rec'
            // of current is the 'source state rec' of next
            ((srEvent)tableOfEvents[i].get(j)).setDestinationStateReceiver(((srEvent)tableOfEvents[i].get(j+1)).getSourceStateReceiver());
            
            // The caller's version number is the 1-based position of the matching event in the
            // caller's list. For example, version 3 is read with get(2).
            int caller = ((srEvent)tableOfEvents[i].get(j)).getCaller();
            int callerIndex = ((srEvent)tableOfEvents[i].get(j)).getCallerVersionNumber();
            
            // Copy the receiver states to the matching event of the caller
            ((srEvent)tableOfEvents[caller].get(callerIndex-1)).setSourceStateReceiver(((srEvent)tableOfEvents[i].get(j)).getSourceStateReceiver());
            ((srEvent)tableOfEvents[caller].get(callerIndex-1)).setDestinationStateReceiver(((srEvent)tableOfEvents[i].get(j)).getDestinationStateReceiver());
            
          }else{
            
            // Current is a sending event: 'destination state sen' of current
            // is the 'source state rec' of next
            ((srEvent)tableOfEvents[i].get(j)).setDestinationStateSender(((srEvent)tableOfEvents[i].get(j+1)).getSourceStateReceiver());
            
            // The destination sender was set just above, so the called thread's matching event
            // receives the updated value.
            int ID = ((srEvent)tableOfEvents[i].get(j)).getCalled();
            int IDindex = ((srEvent)tableOfEvents[i].get(j)).getCalledVersionNumber();
            
            // Copy the 'destination state sen' to the matching event of the called thread
            ((srEvent)tableOfEvents[ID].get(IDindex-1)).setDestinationStateSender(((srEvent)tableOfEvents[i].get(j)).getDestinationStateSender());
            
          }
          
        }else{
          
          // Next is a sending event
          if(((srEvent)tableOfEvents[i].get(j)).getEventType2().equals(eventTypeParameters.SYNCH_RECEIVE) ||
             ((srEvent)tableOfEvents[i].get(j)).getEventType2().equals(eventTypeParameters.MONITOR_ENTRY)){
                   
            // Current is a receiving event: 'destination state rec' of current
            // is the 'source state sen' of next
            ((srEvent)tableOfEvents[i].get(j)).setDestinationStateReceiver(((srEvent)tableOfEvents[i].get(j+1)).getSourceStateSender());
            
            int caller = ((srEvent)tableOfEvents[i].get(j)).getCaller();
            int callerIndex = ((srEvent)tableOfEvents[i].get(j)).getCallerVersionNumber();

            // Copy the receiver states to the matching event of the caller
            ((srEvent)tableOfEvents[caller].get(callerIndex-1)).setSourceStateReceiver(((srEvent)tableOfEvents[i].get(j)).getSourceStateReceiver());
            ((srEvent)tableOfEvents[caller].get(callerIndex-1)).setDestinationStateReceiver(((srEvent)tableOfEvents[i].get(j)).getDestinationStateReceiver());
            
          }
          
          else{            
            
            // Current and next are both sending events: 'destination state sen'
            // of current is the 'source state sen' of next
            ((srEvent)tableOfEvents[i].get(j)).setDestinationStateSender(((srEvent)tableOfEvents[i].get(j+1)).getSourceStateSender());
            
            // Copy the 'destination state sen' to the matching event of the called thread
            int ID = ((srEvent)tableOfEvents[i].get(j)).getCalled();
            int IDindex = ((srEvent)tableOfEvents[i].get(j)).getCalledVersionNumber();
            
            ((srEvent)tableOfEvents[ID].get(IDindex-1)).setDestinationStateSender(((srEvent)tableOfEvents[i].get(j)).getDestinationStateSender());
          }
        }
      }
      
      // Last event case
      int k = tableOfEvents[i].size()-1;
      
      // The last event's own destination is left as it was; only its partner's copy is refreshed.
      if(((srEvent)tableOfEvents[i].get(k)).getEventType2().equals(eventTypeParameters.SYNCH_RECEIVE) ||
         ((srEvent)tableOfEvents[i].get(k)).getEventType2().equals(eventTypeParameters.MONITOR_ENTRY)){       
          
          // Current is a receiving event. If it has a caller, copy the receiver states
          // to the caller's matching event; otherwise caller == -1 and nothing is done
          int caller = ((srEvent)tableOfEvents[i].get(k)).getCaller();
          
          // A receive event with caller -1 has no partner event to update.
          if(caller != -1){
            
            int callerIndex = ((srEvent)tableOfEvents[i].get(k)).getCallerVersionNumber();

            // A failure to reach the caller's matching event prints the whole sequence and ends
            // the process.
            try{

              ((srEvent)tableOfEvents[caller].get(callerIndex-1)).setSourceStateReceiver(((srEvent)tableOfEvents[i].get(k)).getSourceStateReceiver());
              ((srEvent)tableOfEvents[caller].get(callerIndex-1)).setDestinationStateReceiver(((srEvent)tableOfEvents[i].get(k)).getDestinationStateReceiver());              
              
            }catch(Exception e){
              e.printStackTrace();
              System.out.println("i:"+i+", j:"+k);
              System.out.println("((srEvent)tableOfEvents[i].get(j)):"+((srEvent)tableOfEvents[i].get(k)));
              System.out.println("((srEvent)tableOfEvents[i].get(j)).getCaller():"+((srEvent)tableOfEvents[i].get(k)).getCaller());
              System.out.println("((srEvent)tableOfEvents[i].get(j)).getCallerVersionNumber():"+((srEvent)tableOfEvents[i].get(k)).getCallerVersionNumber());
              System.out.println("sequence:");
              for(int l=0;l<oldEvents.size();l++){
                srEvent se = (srEvent)oldEvents.get(l);
                System.out.println("*****: "+se);
              }
              System.exit(1);
            }           
          }          
      }else{
        
        // Current is a sending event: copy its 'destination state sen'
        // to the matching event of the called thread
        int ID = ((srEvent)tableOfEvents[i].get(k)).getCalled();
        int IDindex = ((srEvent)tableOfEvents[i].get(k)).getCalledVersionNumber();
        
        ((srEvent)tableOfEvents[ID].get(IDindex-1)).setDestinationStateSender(((srEvent)tableOfEvents[i].get(k)).getDestinationStateSender());
      }            
    }
    
    // This counts the threads with at least one event, not maxThread.
    sR.numThreads = numThreads;
    
    if(statefulController.debugLevel>=3.0)
      System.out.println("statefulController: numThreads that exercised at least one event: "+numThreads);
    
    // Slot 0 is unused. The loop below assumes the active threads are numbered 1..numThreads
    // without gaps. For example, events only for threads 1 and 3 give numThreads 2; thread 2's
    // empty list then ends the process.
    sR.startStates = new int[numThreads+1];
      
    for(int i=1;i<=numThreads;i++){
      
      if(tableOfEvents[i].size()==0){
        System.out.println("Internal Error: missing events for thread "+i+"; each TDThread should execute at least one event.");   
        System.exit(1);
      }
      
      if(((srEvent)tableOfEvents[i].get(0)).getEventType2().equals(eventTypeParameters.SYNCH_RECEIVE) ||
         ((srEvent)tableOfEvents[i].get(0)).getEventType2().equals(eventTypeParameters.MONITOR_ENTRY)){

        sR.startStates[i] = ((srEvent)tableOfEvents[i].get(0)).getSourceStateReceiver();
        // If several threads start with a receive, the highest id wins. If none does, receiver
        // keeps its initial value.
        sR.receiver = i;    
        
      }else{
        
        sR.startStates[i] = ((srEvent)tableOfEvents[i].get(0)).getSourceStateSender();
      }
    } 
  }
  
  
  /**
   * generate the global states passed through by the receive events of sR.receiver.
   * @param events - list of events
   * @param maxThread - the maximum thread id
   * @param sR - start states and receiver from generateDestinationStates; its start states are updated in place
   * @param sequence - events of the sequence so far, used to count the receiver's receive events
   * @param globalStateStrings - place for the collected global states to be stored
   * @param callers - place for the collected callers (ints) to be stored
   */
  void generateGlobalStates(ArrayList events, int maxThread, stateInfo sR,
      ArrayList sequence, ArrayList globalStateStrings, ArrayList callers){
    
    // The global state is the start states of threads 1..n joined by commas. For example,
    // {_,4,7,2} gives "4,7,2".
    StringBuffer startState = new StringBuffer();

    // Get correct startstate string representation
    for(int i=1;i<sR.startStates.length;i++){
      
      startState.append(sR.startStates[i]);
      startState.append(",");
    }
    
    // This removes the trailing comma. It needs at least one thread; an empty buffer would make
    // the index -1.
    startState.deleteCharAt(startState.length()-1);
    
    // The count is raised only when checkState returns something other than -1, the value treated
    // below as a revisit.
    int index = globalStates.checkState(startState.toString());
      
    if(-1 != index){
          
      totalGlobalStates++;
    }
    
    String s = startState.toString();
    
    // This aliases sR.startStates, so the updates below change sR in place.
    int[] currentStates = sR.startStates;   
    
    int r = 0;
    
    // count the receive events of sR.receiver in the sequence
    for(int i=0;i<sequence.size();i++){
      // r is the number of the receiver's receive events already in the sequence.
      srEvent se = (srEvent)sequence.get(i);
      if(se.getCalled()==sR.receiver && (se.getEventType2().equals(eventTypeParameters.SYNCH_RECEIVE)||se.getEventType2().equals(eventTypeParameters.MONITOR_ENTRY)))
        r++;
    }
    
    int P = 0, skipAdjustment=0;
    
    boolean first = true;
      
    for(int i=0;i<events.size();i++){
      
      srEvent se = (srEvent)events.get(i);
      
      // receive events of sR.receiver, starting with its r-th one
      if(se.getCalled()==sR.receiver && (se.getEventType2().equals(eventTypeParameters.SYNCH_RECEIVE)||se.getEventType2().equals(eventTypeParameters.MONITOR_ENTRY))
          && ++P>=r){
          
          int caller = se.getCaller();
          if(caller==-1){
            System.out.println("stateGenerator:generateGlobalStates: internal error: caller == -1, recollected event in TO sequence?:"+se);
            System.exit(1);
          }
          
          // The first collected event starts from s. That is the start state, advanced by any
          // receive events met before it.
          if(first){
              
            se.setSourceStatefulGlobalState(s);
            
            first=false;
            
          }else{
            
            // source global state is the last collected global state
            se.setSourceStatefulGlobalState((String)globalStateStrings.get(globalStateStrings.size()-1));
          }
          
          int destinationStateSender = se.getDestinationStateSender();
          
          int destinationStateReceiver = se.getDestinationStateReceiver();
          // Only the receiver's and the caller's slots change; every other thread keeps its state.
          currentStates[sR.receiver] = destinationStateReceiver;
          
          currentStates[caller] = destinationStateSender;

          startState = new StringBuffer();
    
          // Get correct startstate string representation
          for(int j=1;j<currentStates.length;j++){
      
            startState.append(currentStates[j]);
            startState.append(",");
          }
          
          startState.deleteCharAt(startState.length()-1);
          
          globalStateStrings.add(startState.toString());
          
          // callers stays parallel to globalStateStrings, one entry per collected event at the
          // same index.
          callers.add(new Integer(caller));
          
          se.setDestinationStatefulGlobalState(startState.toString());
          
          // The global table is consulted and revisits are marked only with stateful runs on and
          // pruning off.
          if(statefulRT==STATEFULON && statePruning==STATEPRUNINGOFF){
            
            int index1 = globalStates.checkState(startState.toString());
          
            if(-1==index1){
              if(statefulRT==STATEFULON && statePruning==STATEPRUNINGOFF)
                se.setDestinationStateRevisited();                    
            }else{
              if(0==skipAdjustment){
                this.totalGlobalStates++;
              }
            }                          
          }
        
      }else if(se.getEventType2().equals(eventTypeParameters.SYNCH_RECEIVE)||se.getEventType2().equals(eventTypeParameters.MONITOR_ENTRY)){
        
        // other receive events only advance the current global state
        int caller = se.getCaller();
        
        int destinationStateReceiver = se.getDestinationStateReceiver();
        
        // Receive events that are not collected only move the current global state forward.
        currentStates[se.getCalled()] = destinationStateReceiver;
        
        int destinationStateSender = se.getDestinationStateSender();
        currentStates[caller] = destinationStateSender;
        
        startState = new StringBuffer();

        // Get correct startstate string representation
        for(int j=1;j<currentStates.length;j++){
    
          startState.append(currentStates[j]);
          startState.append(",");
        }
      
        startState.deleteCharAt(startState.length()-1);
        
        // s follows the state reached so far, so a later first collected event starts from the
        // right place.
        s = startState.toString();
      }
    }
    
  }
  
  /**
   * generate destination states and global states for a sequence.
   * @param events - list of events
   * @param maxThread - the maximum thread id
   * @param sequence - events of the sequence so far
   * @param globalStateStrings - place for the collected global states to be stored
   * @param callers - place for the collected callers to be stored
   */
  synchronized void generateStates(ArrayList events, int maxThread, 
      ArrayList sequence, ArrayList globalStateStrings, ArrayList callers)
  {
    // Destination states must be assigned first, because the global states read them along with
    // sR.receiver and sR.startStates.
    stateInfo sR = new stateInfo();
    
    generateDestinationStates(events, maxThread, sR);
    
    generateGlobalStates(events, maxThread, sR, sequence, globalStateStrings, callers);
  }
  
  /** generate destination states only.
   * @param events - list of events
   * @param maxThread - the maximum thread id
   * @param sR - receives the number of threads, the start states and the receiver
   * @param sequence [Not used in this version.]
   * @param globalStateStrings [Not used in this version.]
   * @param callers [Not used in this version.]
   * @param arrayList3 [Not used in this version.]
   * @param arrayList4 [Not used in this version.]
   */
  synchronized void generateStatesPO(ArrayList events, int maxThread,
      stateInfo sR, ArrayList sequence, ArrayList globalStateStrings, ArrayList callers, 
      ArrayList arrayList3, ArrayList arrayList4){
    
    // Only destination states are assigned; the remaining arguments are not read.
    generateDestinationStates(events, maxThread, sR);
  }
  
}
