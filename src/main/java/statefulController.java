/*
 * Runs the stateful exploration of one trace file. main reads the settings and properties, then
 * readTrace parses the trace, filling the shared model tables and the monitor count m that
 * isReachable and isObjectReachableFromPC later consult. The recorded run and then each variant
 * goes through buildSequence and buildSrSeqPO, and explore walks its total-order states, passing
 * each collected state to storeState. storeState either stores the state with the sequence as its
 * obligation or records it as revisited. Variants are explored in priority order and may be pruned
 * against the revisited states of the recorded run. Finally the run's refs are released and the
 * optional save and reports are written.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/** the stateful exploration controller: its settings and the program model that the state walk
 * asks which PCs a thread can reach and which objects it can call from there
 */
public class statefulController implements propertyParameters {

  // Each setting takes the system property of the same name (readSettings).
  static double debugLevel = 0;
  static boolean POR = false;
  static boolean SRA = false;
  static boolean INCREMENTALCOLLECTION = false;
  static boolean INIT_LOCALMIN_TO_NEXTVARIANT_LOCAL_MIN = false;
  static boolean CHECKGLOBALCONSTRAINTS = false;
  static boolean experiment = false;
  static boolean storeAllStatesInternally = false;
  static boolean storeAllStatesExternally = false;
  static int commitCount = 1;
  static int FULLBATCH = 1000;
  static int CONCURRENCYLEVELFORCONCURRENTHASHMAP = 1;
  static boolean COLLECTROOTSTATESONLY = false;
  static boolean COLLECTREACHABLEFROMREVISITED = false;
  static boolean COLLECTNONREACHABLEANDNONREVISITED = false;
  static boolean MULTIBATCHNEXTSTATES = false;
  static boolean MAINTAINONESTOREDSTATEREFERENCE = false;

  /**
   * number of monitors: threads 1..m are monitors, m+1.. are user threads, 0 is main
   */
  static int m = 0;

  /**
   * per thread, the PCs control can go to from a PC
   */
  private static HashMap<Integer, HashMap<String, HashSet<String>>> nextPCs = new HashMap<Integer, HashMap<String, HashSet<String>>>();

  /**
   * per thread, the objects called at a PC
   */
  private static HashMap<Integer, HashMap<String, HashSet<String>>> objectsCalled = new HashMap<Integer, HashMap<String, HashSet<String>>>();

  static void readSettings(){
    debugLevel = Double.parseDouble(System.getProperty("debugLevel", "0"));
    // Boolean.getBoolean is true only when the property is set to "true", ignoring case; if it is
    // missing or has any other value, the setting is false.
    POR = Boolean.getBoolean("POR");
    SRA = Boolean.getBoolean("SRA");
    INCREMENTALCOLLECTION = Boolean.getBoolean("INCREMENTALCOLLECTION");
    INIT_LOCALMIN_TO_NEXTVARIANT_LOCAL_MIN = Boolean.getBoolean("INIT_LOCALMIN_TO_NEXTVARIANT_LOCAL_MIN");
    CHECKGLOBALCONSTRAINTS = Boolean.getBoolean("CHECKGLOBALCONSTRAINTS");
    experiment = Boolean.getBoolean("experiment");
    storeAllStatesInternally = Boolean.getBoolean("storeAllStatesInternally");
    storeAllStatesExternally = Boolean.getBoolean("storeAllStatesExternally");
    // Integer.getInteger falls back to the given default when the property is missing or is not a
    // number. Double.parseDouble above instead throws on a malformed debugLevel.
    commitCount = Integer.getInteger("commitCount", 1);
    FULLBATCH = Integer.getInteger("FULLBATCH", 1000);
    CONCURRENCYLEVELFORCONCURRENTHASHMAP = Integer.getInteger("CONCURRENCYLEVELFORCONCURRENTHASHMAP", 1);
    COLLECTROOTSTATESONLY = Boolean.getBoolean("COLLECTROOTSTATESONLY");
    COLLECTREACHABLEFROMREVISITED = Boolean.getBoolean("COLLECTREACHABLEFROMREVISITED");
    COLLECTNONREACHABLEANDNONREVISITED = Boolean.getBoolean("COLLECTNONREACHABLEANDNONREVISITED");
    MULTIBATCHNEXTSTATES = Boolean.getBoolean("MULTIBATCHNEXTSTATES");
    MAINTAINONESTOREDSTATEREFERENCE = Boolean.getBoolean("MAINTAINONESTOREDSTATEREFERENCE");
  }

  /**
   * Builds the two-level table on demand, creating the inner map and set on first use. Adding the
   * same entry twice leaves one entry, since the inner collection is a HashSet.
   */
  private static void add(HashMap<Integer, HashMap<String, HashSet<String>>> table, int thread, String PC, String s){
    HashMap<String, HashSet<String>> ofThread = table.get(thread);
    if(null == ofThread){
      ofThread = new HashMap<String, HashSet<String>>();
      table.put(thread, ofThread);
    }
    HashSet<String> ofPC = ofThread.get(PC);
    if(null == ofPC){
      ofPC = new HashSet<String>();
      ofThread.put(PC, ofPC);
    }
    ofPC.add(s);
  }

  /** control of thread can go from PC to nextPC
   */
  static void addNext(int thread, String PC, String nextPC){
    add(nextPCs, thread, PC, nextPC);
  }

  /** at PC thread calls object
   */
  static void addCall(int thread, String PC, String object){
    add(objectsCalled, thread, PC, object);
  }

  /**
   * @return the PCs thread can reach from PC by one or more steps
   */
  private static HashSet<String> reachablePCs(int thread, String PC){
    // Does a breadth-first walk over the next table. The result holds only successors, so the
    // start PC is in it only when it lies on a cycle: with a→b and b→a, starting from a gives {b,
    // a}. Seen PCs are not queued again, so cycles end the walk. A thread with no next lines gives
    // an empty set.
    HashSet<String> reached = new HashSet<String>();
    HashMap<String, HashSet<String>> next = nextPCs.get(thread);
    if(null == next)
      return reached;
    ArrayDeque<String> toVisit = new ArrayDeque<String>();
    toVisit.add(PC);
    while(!toVisit.isEmpty()){
      HashSet<String> successors = next.get(toVisit.poll());
      if(null == successors)
        continue;
      for(String s : successors)
        if(reached.add(s))
          toVisit.add(s);
    }
    return reached;
  }

  /**
   * @param userThread - thread counted from the first thread after the monitors
   * @return true when toPC can be reached from fromPC
   */
  static boolean isReachable(String fromPC, String toPC, int userThread){
    // Turns a user thread number into a thread id by skipping main and the m monitors: with m = 2,
    // user thread 0 is thread 3.
    return reachablePCs(userThread+m+1, fromPC).contains(toPC);
  }

  /**
   * @return true when thread calls object at PC or at a PC it can reach from there
   */
  static boolean isObjectReachableFromPC(int thread, String PC, String object){
    HashMap<String, HashSet<String>> calls = objectsCalled.get(thread);
    // If the thread calls nothing at all, the answer is false and no reachability walk is done.
    if(null == calls)
      return false;
    HashSet<String> PCs = reachablePCs(thread, PC);
    // The start PC is added because reachablePCs leaves it out unless it is on a cycle. The set is
    // built fresh on each call, so adding to it changes no table.
    PCs.add(PC);
    for(String p : PCs)
      if(calls.containsKey(p) && calls.get(p).contains(object))
        return true;
    return false;
  }

  /** a call line of the trace: a MONITOR_CALL of caller accepted by the MONITOR_ENTRY of monitor
   */
  static class traceCall {
    int caller, monitor;
    /**
     * The four states are "PC:STATE" strings or "terminate", as readCall checks. label stays null
     * when the line has no label= word.
     */
    String channel, callerState, callerNext, monitorState, monitorNext, label;
    boolean black, changed, recollected, old;
  }

  /** a sequence of the trace: the recorded run, or a variant of it with its prefix
   */
  static class traceSequence {
    /**
     * Stays null for a bare "sequence" line; buildSrSeqPO then uses all zeros.
     */
    int[] prefix;
    ArrayList<traceCall> calls = new ArrayList<traceCall>();
  }

  static ArrayList<traceSequence> readTrace(String fileName) throws IOException {
    try(BufferedReader in = new BufferedReader(new FileReader(fileName))){
      return readTrace(in, fileName);
    }
  }

  /** reads the monitors, the program model and the sequences of a trace
   * @throws IOException naming the file and line of a line that cannot be read
   */
  static ArrayList<traceSequence> readTrace(BufferedReader in, String fileName) throws IOException {
    ArrayList<traceSequence> sequences = new ArrayList<traceSequence>();
    // Resets the shared model so that tables from an earlier read are not mixed in. A trace
    // without a monitors line leaves m at 0.
    m = 0;
    nextPCs.clear();
    objectsCalled.clear();
    int lineNumber = 0;
    String line;
    while(null != (line = in.readLine())){
      lineNumber++;
      int comment = line.indexOf('#');
      // Text from '#' onward is dropped. A blank or comment-only line splits into a single empty
      // token and is skipped below.
      String[] t = ((comment >= 0) ? line.substring(0, comment) : line).trim().split("\\s+");
      if(t[0].isEmpty())
        continue;
      try{
        if(t[0].equals("monitors") && t.length == 2){
          m = Integer.parseInt(t[1]);
        }else if((t[0].equals("next") || t[0].equals("calls")) && t.length >= 4){
          // "next T PC A B" adds the edges PC→A and PC→B for thread T. At least one target is
          // required.
          for(int i=3;i<t.length;i++)
            if(t[0].equals("next"))
              addNext(Integer.parseInt(t[1]), t[2], t[i]);
            else
              addCall(Integer.parseInt(t[1]), t[2], t[i]);
        }else if(t[0].equals("sequence") && (t.length == 1 || (t.length > 2 && t[1].equals("prefix")))){
          traceSequence ts = new traceSequence();
          if(t.length > 1){
            ts.prefix = new int[t.length-2];
            for(int i=2;i<t.length;i++)
              ts.prefix[i-2] = Integer.parseInt(t[i]);
          }
          sequences.add(ts);
        }else if(t[0].equals("call") && t.length >= 8 && !sequences.isEmpty()){
          sequences.get(sequences.size()-1).calls.add(readCall(t));
        }else
          throw new IllegalArgumentException();
      }catch(IllegalArgumentException e){
        throw new IOException(fileName+":"+lineNumber+": cannot read line: "+line.trim());
      }
    }
    return sequences;
  }

  private static traceCall readCall(String[] t){
    // The token layout is: call, caller, monitor, channel, callerState, callerNext, monitorState,
    // monitorNext, then optional flag words.
    traceCall c = new traceCall();
    c.caller = Integer.parseInt(t[1]);
    c.monitor = Integer.parseInt(t[2]);
    c.channel = t[3];
    c.callerState = t[4];
    c.callerNext = t[5];
    c.monitorState = t[6];
    c.monitorNext = t[7];
    // The channel must contain ':'. Each of the four states must contain ':' or be exactly
    // "terminate".
    if(c.channel.indexOf(':') < 0)
      throw new IllegalArgumentException();
    for(int i=4;i<8;i++)
      if(!t[i].equals("terminate") && t[i].indexOf(':') < 0)
        throw new IllegalArgumentException();
    // Flags may come in any order, and repeating one changes nothing. "label=" takes the rest of
    // the token, so "label=" alone gives an empty label. Any other word rejects the line.
    for(int i=8;i<t.length;i++){
      if(t[i].startsWith("label="))
        c.label = t[i].substring(6);
      else if(t[i].equals("black"))
        c.black = true;
      else if(t[i].equals("changed"))
        c.changed = true;
      else if(t[i].equals("recollected"))
        c.recollected = true;
      else if(t[i].equals("old"))
        c.old = true;
      else
        throw new IllegalArgumentException();
    }
    return c;
  }

  /**
   * @return the local state index of "PC:STATE" for thread, -1 for terminate
   */
  static int localStateIndex(int thread, String s){
    // terminate never reaches the stateGenerator, so it gets no PC or state index.
    if(s.equals("terminate"))
      return -1;
    // The string is split at the first colon, so "p3:s1:x" gives the PC "p3" and the state "s1:x".
    // Each part gets its index from the stateGenerator singleton, and the pair
    // "PCIndex:stateIndex" then gets the local state index.
    int colon = s.indexOf(':');
    stateGenerator sg = stateGenerator.getInstance();
    int PCIndex = sg.generatePCIndex(thread, s.substring(0, colon));
    int stateIndex = sg.generateStateIndex(thread, s.substring(colon+1));
    return sg.generateLocalStateIndex(thread, PCIndex+":"+stateIndex);
  }

  /**
   * @return the srEvents of a sequence: for each call its MONITOR_CALL and MONITOR_ENTRY halves
   */
  static srSeq buildSrSeq(traceSequence ts, int maxThread){
    ArrayList<srEvent> events = new ArrayList<srEvent>();
    // maxThread must be at least every thread id in ts, or these counters overflow the array.
    int[] numEvents = new int[maxThread+1];
    for(traceCall c : ts.calls){
      // a thread's first state gets its local state index first
      int sourceStateSender = localStateIndex(c.caller, c.callerState);
      int destinationStateSender = localStateIndex(c.caller, c.callerNext);
      int sourceStateReceiver = localStateIndex(c.monitor, c.monitorState);
      int destinationStateReceiver = localStateIndex(c.monitor, c.monitorNext);
      // Pre-increment makes version numbers 1-based: a thread's first event gets version 1.
      int callerVersion = ++numEvents[c.caller];
      int calledVersion = ++numEvents[c.monitor];
      // Both halves carry the same versions and states, with the call first. So call i sits at 2i
      // and its entry at 2i+1, which is the layout buildSrSeqPO reads.
      events.add(new srEvent(c.caller, c.monitor, callerVersion, calledVersion, eventTypeParameters.MONITOR_CALL,
          sourceStateSender, sourceStateReceiver, destinationStateSender, destinationStateReceiver));
      events.add(new srEvent(c.caller, c.monitor, callerVersion, calledVersion, eventTypeParameters.MONITOR_ENTRY,
          sourceStateSender, sourceStateReceiver, destinationStateSender, destinationStateReceiver));
    }
    return new srSeq(events);
  }

  static int maxThread(traceSequence ts){
    // Is 0 for a sequence without calls, which leaves a single thread.
    int maxThread = 0;
    for(traceCall c : ts.calls)
      maxThread = Math.max(maxThread, Math.max(c.caller, c.monitor));
    return maxThread;
  }

  /** builds the partial-order sequence from the srEvents (with their destination states) of ts.
   * Vector timestamps are computed in recorded order: each event adds one to its thread's entry,
   * the entry first takes the maximum with its call, and after the pair the caller's clock takes
   * the entry's timestamp.
   */
  static SrSeqPO buildSrSeqPO(traceSequence ts, srSeq recorded, int maxThread){
    SrSeqPO po = new SrSeqPO();
    // Each clock is local to this build, so every sequence starts its timestamps from scratch.
    vectorTimeStamp[] clocks = new vectorTimeStamp[maxThread+1];
    for(int i=0;i<=maxThread;i++){
      po.addProc(i);
      clocks[i] = new vectorTimeStamp(i);
    }
    for(int i=0;i<ts.calls.size();i++){
      traceCall c = ts.calls.get(i);
      srEvent sc = recorded.getEvents().get(2*i);
      srEvent se = recorded.getEvents().get(2*i+1);
      Event call = new Event(Event.SND, sc.getEventType2(), c.channel, c.label, sc.getSourceStateSender(),
          sc.getSourceStateReceiver(), sc.getDestinationStateSender(), sc.getDestinationStateReceiver());
      Event entry = new Event(Event.RCV, se.getEventType2(), c.channel, c.label, se.getSourceStateSender(),
          se.getSourceStateReceiver(), se.getDestinationStateSender(), se.getDestinationStateReceiver());
      call.setPartner(entry);
      entry.setPartner(call);
      call.setReceiver(c.monitor);
      // Following these steps, a first call from T2 to monitor T1 gets T2:1. The entry takes the
      // maximum and ticks, giving T1:1,T2:1. T2's clock then takes that, so T2's next call has
      // T1:1,T2:2.
      clocks[c.caller].tick();
      // A copy is stored because the thread's clock keeps changing on later calls.
      call.setTimestamp(clocks[c.caller].copy());
      clocks[c.monitor].updateVectorTS(call.getTimestamp());
      clocks[c.monitor].tick();
      entry.setTimestamp(clocks[c.monitor].copy());
      clocks[c.caller].updateVectorTS(entry.getTimestamp());
      // The black, changed, recollected and revisited marks are put only on the entry, while old
      // is set on both halves.
      entry.setAlive(!c.black);
      entry.setChanged(c.changed);
      entry.setRecollected(c.recollected);
      entry.setOld(c.old);
      call.setOld(c.old);
      if(se.getDestinationStateRevisited())
        entry.setDestinationStateRevisited();
      // addEvent sets the owner and the index within the thread, so events land in recorded order.
      po.addEvent(c.caller, call);
      po.addEvent(c.monitor, entry);
    }
    po.setPrefixIndex((null != ts.prefix) ? ts.prefix : new int[maxThread+1]);
    // This must come after all events are added, since each event takes the timestamp of the one
    // before it.
    po.initializePrecedingTimestamp();
    return po;
  }

  private static propertyReader properties;

  private static storedStatesCollection storedStates;

  /**
   * one visualization map and set of transitions for the whole exploration
   */
  private static LinkedHashMap<String, Integer> statesForVisualization;
  /**
   * Kept across the whole run and written by writeStatesDot when visualize is on.
   */
  private static HashSet<visualTransition> visualTransitions;

  /**
   * the states this run added a ref to, one entry per ref
   */
  private static ArrayList<String> refsAdded;

  /**
   * Reset in main and counted by storeState for the closing summary.
   */
  private static int statesStored, revisits;

  public static void main(String[] args){
    // Exactly one argument, the trace file, is required.
    if(args.length != 1){
      System.out.println("usage: java [-Dname=value ...] -jar target/stateful-explorer.jar TRACE");
      System.exit(1);
    }
    // Settings come before readTrace, and readTrace before setStatefulControllerVariables, so that
    // m is the trace's monitor count.
    readSettings();
    properties = propertyReader.getInstance();
    ArrayList<traceSequence> sequences = null;
    try{
      sequences = readTrace(args[0]);
    }catch(IOException e){
      System.out.println("Error: "+e.getMessage());
      System.exit(1);
    }
    if(sequences.isEmpty()){
      System.out.println("Error: "+args[0]+": no sequence");
      System.exit(1);
    }
    SrSeqPO.setStatefulControllerVariables(m, debugLevel, INIT_LOCALMIN_TO_NEXTVARIANT_LOCAL_MIN, POR, SRA,
        INCREMENTALCOLLECTION, CHECKGLOBALCONSTRAINTS);
    String restore = System.getProperty("restore");
    if(null != restore){
      // Reads the stateGenerator and then the collection, the same order in which the save below
      // writes them.
      try(ObjectInputStream in = new ObjectInputStream(new FileInputStream(restore))){
        stateGenerator.setInstance((stateGenerator)in.readObject());
        storedStates = (storedStatesCollection)in.readObject();
      }catch(IOException | ClassNotFoundException e){
        System.out.println("Error: cannot restore from "+restore+": "+e);
        System.exit(1);
      }
      // A restored collection is reopened with reloadDB; a new one is opened with loadDB.
      storedStates.reloadDB();
    }else{
      storedStates = new storedStatesCollection();
      storedStates.loadDB();
    }
    statesForVisualization = new LinkedHashMap<String, Integer>();
    visualTransitions = new HashSet<visualTransition>();
    refsAdded = new ArrayList<String>();
    statesStored = 0;
    revisits = 0;

    // the recorded run
    traceSequence ts = sequences.get(0);
    // The recorded run has ID 0, no future variant and an empty path.
    stateInfo info = new stateInfo();
    srSeq recorded = buildSequence(ts, 0, info);
    statefulSequence run = explore(buildSrSeqPO(ts, recorded, maxThread(ts)), recorded, info, 0, null,
        new ArrayList<pathNode>(1));

    // its variants, row r is sequence Q(r+1)
    int numVariants = sequences.size()-1;
    // Arrays and lists are indexed by row, which is also each variant's ID, so the lookups by
    // getID below find the right entry. Sequence r+1 of the trace is row r.
    srSeq[] variantRecords = new srSeq[numVariants];
    stateInfo[] variantInfos = new stateInfo[numVariants];
    ArrayList<SrSeqPO> variants = new ArrayList<SrSeqPO>();
    ArrayList changedEvents = new ArrayList();
    ArrayList localMins = new ArrayList();
    for(int row=0;row<numVariants;row++){
      ts = sequences.get(row+1);
      variantInfos[row] = new stateInfo();
      variantRecords[row] = buildSequence(ts, row+1, variantInfos[row]);
      SrSeqPO variant = buildSrSeqPO(ts, variantRecords[row], maxThread(ts));
      variant.setID(row);
      variants.add(variant);
      localMins.add(variant.generateLocalMinForVariant(variantInfos[row].numThreads));
      changedEvents.add(variant.getChangedEvents());
    }
    run.setChangedEventsForVariants(changedEvents);
    run.setLocalMinsForVariants(localMins);
    run.getCollectedSequenceInformation().setVariantGroup(new VariantGroup(variants));

    VariantPriority variantPriority = properties.getVariantPriorityProperty();
    ArrayList<prioritizedVariant> order = new ArrayList<prioritizedVariant>();
    for(Object o : run.getEligibleVariants(run.getCollectedSequenceInformation().getVariantGroup())){
      SrSeqPO variant = (SrSeqPO)o;
      int length = variantRecords[variant.getID()].getEvents().size();
      // LONGEST and SHORTEST rank by the number of srEvents, which is two per call, so 3 calls
      // give 6. The other two priorities rank by the number of changed events.
      int priority = (variantPriority == LONGEST || variantPriority == SHORTEST) ? length
          : ((int[])changedEvents.get(variant.getID())).length;
      order.add(new prioritizedVariant(variant, priority, variantPriority, length));
    }
    // The order comes from prioritizedVariant's compareTo.
    Collections.sort(order);
    int explored = 0, pruned = 0;
    for(prioritizedVariant pv : order){
      SrSeqPO variant = pv.getVariant();
      int row = variant.getID();
      // Pruning is tried only when statePruning is on. A pruned variant is neither explored nor
      // added to enabledVariants, and it takes no position.
      if(properties.getStatePruningProperty() == STATEPRUNINGON && variant.prune(run.getRevisitedStates(), run)){
        System.out.println("Q"+(row+1)+": variant "+pv+" pruned");
        pruned++;
        continue;
      }
      System.out.println("Q"+(row+1)+": variant "+pv+" explored");
      statefulFutureVariant futureVariant = new statefulFutureVariant(row, run);
      futureVariant.length = variantRecords[row].getEvents().size();
      // The run's path is copied, so adding this variant's node leaves the run's own path
      // unchanged.
      ArrayList<pathNode> path = new ArrayList<pathNode>(run.getPath());
      path.add(new pathNode(row+1, run.getPositionOfNextVariant()));
      statefulSequence seq = explore(variant, variantRecords[row], variantInfos[row], row+1, futureVariant, path);
      // The variant takes the current position before incPositionOfNextVariant, so the variants
      // explored get consecutive positions.
      seq.setPostionInArrayOfParentVariants(run.getPositionOfNextVariant());
      run.getEnabledVariants().add(new Long(row+1));
      run.incrementTotalVariantsGenerated(1);
      run.incPositionOfNextVariant();
      explored++;
    }

    System.out.println("statefulController: variants explored: "+explored+", pruned: "+pruned+", states stored: "
        +statesStored+", revisits: "+revisits+", maxStatesStored: "+storedStates.maxStatesStored());

    String save = System.getProperty("save");
    if(null != save){
      // The save happens before this run's refs are released, so the saved collection still holds
      // them.
      try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(save))){
        out.writeObject(stateGenerator.getInstance());
        out.writeObject(storedStates);
      }catch(IOException e){
        System.out.println("Error: cannot save to "+save+": "+e);
        System.exit(1);
      }
      System.out.println("statefulController: saved to "+save);
    }
    // refsAdded holds one entry per addRef or addRefWhenNotFirst, so each ref is released exactly
    // once.
    for(String state : refsAdded)
      storedStates.removeRef(state);
    System.out.println("statefulController: refs of this run released, no refs left: "+storedStates.assertNoRefs(0));

    // External storage is reported in preference to internal when both are set.
    if(storeAllStatesExternally)
      System.out.println("statefulController: "+storedStates.showAllStoredStatesExternallyStored(m)+" states in states.db");
    else if(storeAllStatesInternally)
      storedStates.showAllStoredStates(m);
    System.out.println("statefulController: totalStatesGenerated: "+storedStates.totalStatesGenerated());
    storedStates.closeDB();
    if(experiment)
      System.out.println("statefulController: experiment: forcedStatesSize: "+storedStates.forcedStatesSize()
          +", refStoredStatesSize: "+storedStates.refStoredStatesSize()
          +", statesNotStoredSize: "+storedStates.statesNotStoredSize()
          +", statesNotStoredThenStoredSize: "+storedStates.statesNotStoredThenStoredSize()
          +", maxStatesStored: "+storedStates.maxStatesStored());
    if(COLLECTREACHABLEFROMREVISITED)
      storedStates.showReachableFromRevisitedStates();
    if(COLLECTNONREACHABLEANDNONREVISITED)
      storedStates.showNonReachableAndNonRevisitedStates();
    // The cross-check runs only when both collections were gathered.
    if(COLLECTREACHABLEFROMREVISITED && COLLECTNONREACHABLEANDNONREVISITED)
      storedStates.verifyReachableFromRevisitedStatesCollected();
    if(properties.getVisualizeProperty() == VISUALIZEON)
      writeStatesDot("states.dot");
  }

  /** writes the visualization as a Graphviz graph: a node per state, an edge per transition
   */
  static void writeStatesDot(String fileName){
    try(PrintWriter out = new PrintWriter(fileName)){
      out.println("digraph states {");
      // Node ids are the integers in the map. Transition labels get their quotes escaped, but
      // state labels are written as they are.
      for(String state : statesForVisualization.keySet())
        out.println("  "+statesForVisualization.get(state)+" [label=\""+state+"\"];");
      for(visualTransition t : visualTransitions)
        out.println("  "+t.getSourceID()+" -> "+t.getDestinationID()+" [label=\""+t.getLabel().replace("\"", "\\\"")+"\"];");
      out.println("}");
    }catch(IOException e){
      System.out.println("Error: cannot write "+fileName+": "+e);
      System.exit(1);
    }
    System.out.println("statefulController: "+statesForVisualization.size()+" states and "+visualTransitions.size()
        +" transitions written to "+fileName);
  }

  /** builds the srEvents of a sequence, fills info with its start states and reports the global
   * states its recorded order passes
   */
  static srSeq buildSequence(traceSequence ts, long ID, stateInfo info){
    // maxThread and buildSrSeq run first, so the srEvents exist before generateStatesPO fills info
    // with the start states and thread count.
    int maxThread = maxThread(ts);
    srSeq recorded = buildSrSeq(ts, maxThread);
    stateGenerator sg = stateGenerator.getInstance();
    sg.generateStatesPO(recorded.getEvents(), maxThread, info, null, null, null, null, null);
    StringBuffer startState = new StringBuffer();
    // Entry 0 of startStates is left out of the printout.
    for(int i=1;i<info.startStates.length;i++)
      startState.append((i > 1 ? "," : "")+info.startStates[i]);
    System.out.println("Q"+ID+": "+recorded.getEvents().size()+" events of "+info.numThreads+" threads, start state "+startState);
    ArrayList globalStateStrings = new ArrayList();
    // The three lists are fresh for each call, and only the global state strings are printed.
    sg.generateStates(recorded.getEvents(), maxThread, new ArrayList(), globalStateStrings, new ArrayList());
    System.out.println("Q"+ID+": recorded order passes "+globalStateStrings);
    if(debugLevel >= 1)
      for(srEvent e : recorded.getEvents())
        System.out.println("  "+e);
    return recorded;
  }

  /** walks the states of po, then stores each collected state or reports it revisited
   * @param variant - the future variant po is, null for the recorded run
   */
  static statefulSequence explore(SrSeqPO po, srSeq recorded, stateInfo info, long ID, statefulVariant variant,
      ArrayList<pathNode> path){
    ArrayList collectedStates = new ArrayList();
    StringBuilder stateSequence = new StringBuilder();
    ArrayList callers = new ArrayList();
    ArrayList collectedEvents = new ArrayList();
    ArrayList destinationStates = new ArrayList();
    StringBuilder destinationStateBuilder = new StringBuilder();
    HashMap<String, ArrayList> constraints = new HashMap<String, ArrayList>();
    ArrayList currentVersions = new ArrayList();
    // Fills the lists passed in. collectedStates and currentVersions are read together below by
    // the same extensionIndex.
    po.generateTOGlobalStatesFromPOSequence(new ArrayList(), info.numThreads, info, recorded, collectedStates,
        stateSequence, callers, new ArrayList(), collectedEvents, destinationStates, destinationStateBuilder,
        constraints, currentVersions, new ArrayList(), variant, properties.getVisualizeProperty(),
        statesForVisualization, visualTransitions, po.getPrefixIndex());

    // The states of a variant are clear when no white receive could get a new send. Checked after
    // the walk, since checkNewSendPossible merges receive timestamps into sends.
    boolean clear = true;
    // The recorded run is always treated as clear, and only a variant is checked.
    if(null != variant)
      for(Object e : po.getWhiteReceiveEvents())
        if(po.checkNewSendPossible((Event)e))
          clear = false;
    byte[] cdi = new byte[callers.size()];
    for(int i=0;i<cdi.length;i++)
      cdi[i] = ((Integer)callers.get(i)).byteValue();
    statefulSequence seq = new statefulSequence(ID, (null == variant) ? null : variant.getNextLocalMin(), 0,
        collectedStates.size(), new ArrayList(), null);
    seq.length = recorded.getEvents().size();
    seq.setPath(path);
    seq.setStoredStatesWithObligation(new HashMap<String, byte[]>());
    // Signatures are computed only under INCREMENTALCOLLECTION; otherwise each state gets "".
    String[][] sequenceSignature = INCREMENTALCOLLECTION ? po.getSequenceSignature(m) : null;
    ArrayList signatures = new ArrayList();
    System.out.println("Q"+ID+": "+collectedStates.size()+" states collected"+(clear ? "" : ", not clear"));
    while(!seq.completelyExtended()){
      String state = (String)collectedStates.get(seq.extensionIndex);
      byte[] CurrentVersion = (byte[])currentVersions.get(seq.extensionIndex);
      int caller = seq.getCallerForNextExtendedEvent(cdi);
      // The index advances before the SRA check, so an "SRA" entry is passed over without storing,
      // reporting or a signature.
      seq.extensionIndex++;
      if(state.equals("SRA"))
        continue;
      String signature = (null == sequenceSignature) ? ""
          : po.getStateSignature(CurrentVersion, sequenceSignature, po.getPrefixIndex(), m);
      signatures.add(signature);
      storeState(seq, state, caller, CurrentVersion, clear, signature);
    }
    // Only states whose constraint list is non-empty are printed.
    if(CHECKGLOBALCONSTRAINTS)
      for(String state : constraints.keySet())
        if(!constraints.get(state).isEmpty())
          System.out.println("Q"+ID+" constraints at "+state+": "+constraints.get(state));
    // The two state strings are kept one byte per character.
    seq.setCollectedSequenceInformation(new collectedSequenceInformation(collectedStates,
        new CompactCharSequence(stateSequence), destinationStates, new CompactCharSequence(destinationStateBuilder),
        collectedEvents, null, constraints, currentVersions, cdi, null, signatures));
    return seq;
  }

  /** stores a collected state with seq as its obligation, or reports it revisited
   */
  static void storeState(statefulSequence seq, String state, int caller, byte[] CurrentVersion, boolean clear,
      String signature){
    String report = "Q"+seq.getID()+" state "+state+" by T"+caller;
    // From debugLevel 0.4 upward the report also shows the actual state behind the indices.
    if(debugLevel >= 0.4)
      report += " ("+String.join(",", storedStates.computeActualStateFromIndices(state, m))+")";
    // With the stateful run off, states are only reported: nothing is stored and no ref is added.
    if(properties.getStatefulRTProperty() != STATEFULON){
      System.out.println(report+": reached");
    }else if(!storedStates.contains(state)){
      // Under COLLECTROOTSTATESONLY, a state from a sequence that is not clear is noted as not
      // stored. A later clear visit then stores it and records that it was stored after being
      // skipped.
      if(COLLECTROOTSTATESONLY && !clear){
        storedStates.addStateNotStored(state);
        System.out.println(report+": not clear, not stored");
      }else{
        if(storedStates.containsStateNotStored(state))
          storedStates.addStateNotStoredThenStored(state);
        storedStates.addGeneratedState(state);
        storedStates.stateCount++;
        // seq becomes the obligation of the new state, and the ref is counted in refsAdded for
        // release at the end of main.
        storedStates.addRef(state, true, seq, CurrentVersion, seq.getPath(), clear, signature);
        seq.addStoredStateWithObligation(state, CurrentVersion);
        refsAdded.add(state);
        statesStored++;
        System.out.println(report+": stored"+(INCREMENTALCOLLECTION ? " signature \""+signature+"\"" : ""));
      }
    }else{
      Object obligation = INCREMENTALCOLLECTION ? storedStates.getObligedSequence(state)
          : storedStates.getPathOfObligatedSequence(state);
      System.out.println(report+": revisited, obligation "+obligation+" at "
          +Arrays.toString(storedStates.getNextCurrentVersion(state)));
      // Recorded before the reachability check below, so a revisited state always counts as
      // reachable from itself.
      seq.getRevisitedStates().add(new stateAndCurrentVersion(state, CurrentVersion));
      seq.setRevisitedAState(true);
      // The obligation moves to seq only when seq is clear and the holder's state is not. The
      // former holder then drops the state from its own obligations.
      if(clear && !storedStates.getStateIsClearOfObligatedSequence(state)){
        statefulSequence former = storedStates.changeObligation(state, seq, CurrentVersion, seq.getPath(), clear);
        if(null != former && null != former.getStoredStatesWithObligation())
          former.removeStoredStateWithObligation(state);
        seq.addStoredStateWithObligation(state, CurrentVersion);
      }
      storedStates.addRefWhenNotFirst(state, false, seq, CurrentVersion, seq.getPath(), clear, signature);
      refsAdded.add(state);
      revisits++;
    }
    if(properties.getStatefulRTProperty() == STATEFULON && (COLLECTREACHABLEFROMREVISITED || COLLECTNONREACHABLEANDNONREVISITED)){
      // reachable from a revisited state of seq: at or past its CurrentVersion in every thread
      boolean reachable = false;
      // Example: a revisited state at [2,1,0] makes [3,1,0] reachable, but not [1,4,0], because
      // thread 0 is behind.
      for(Object o : seq.getRevisitedStates()){
        byte[] revisited = ((stateAndCurrentVersion)o).getNextCurrentVersion();
        boolean atOrPast = true;
        for(int i=0;i<revisited.length;i++)
          if(CurrentVersion[i] < revisited[i])
            atOrPast = false;
        reachable = reachable || atOrPast;
      }
      if(reachable && COLLECTREACHABLEFROMREVISITED)
        storedStates.addReachableFromRevisitedState(state);
      else if(!reachable && COLLECTNONREACHABLEANDNONREVISITED)
        storedStates.addToNonReachableRevisited(state);
    }
  }
}
