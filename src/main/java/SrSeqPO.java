/*
 * Holds one partial-order sequence of synchronization events: a list of per-thread Process
 * objects, each an ordered list of Event objects that are linked to their partners and stamped
 * with vector timestamps, plus a per-thread prefix length. The central routine,
 * generateTOGlobalStatesFromPOSequence, walks that order breadth first. A byte array of per-thread
 * executed-event counts (CurrentVersion) drives computeEnabledEvents and computeMaximalEvents,
 * generateGlobalTOState turns a chosen event into the next global state, and updateCurrentVersion
 * advances the counts. The prefix checks then decide which reached states go into the caller's
 * collections. The controller settings are static and shared by every instance, so
 * setStatefulControllerVariables must run before any generation or prefix method reads them. Most
 * loops index procs, CurrentVersion and prefix_index by the same position, which equals a process
 * id only while ids run 0..n-1 without gaps, as addMissingProcs arranges.
 */
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

/**
 * This class represents an instance of the partial ordering of a particular
 * sequence of synchronization events in the multi-threaded program. This
 * partial ordering is a series of Process objects (one for each thread)
 * whose events are related to each other through their partners. The total
 * ordering of these events is derived from their vector timestamps.
 */
public final class SrSeqPO implements Serializable {

    /**
     * Shared instance with no processes. It is an ordinary mutable object, so adding processes or
     * events to it changes it for every holder of the reference.
     */
    public static final SrSeqPO EMPTY_SEQ = new SrSeqPO();

    /**
     * Initializes static variables of the stateful model checker.
     */
    static void setStatefulControllerVariables(int statefulController_m, double statefulController_debugLevel, boolean statefulController_INIT_LOCALMIN_TO_NEXTVARIANT_LOCAL_MIN, boolean statefulController_POR, boolean statefulController_SRA, boolean statefulController_INCREMENTALCOLLECTION, boolean statefulController_CHECKGLOBALCONSTRAINTS) {
        // Each argument overwrites a static field, so the settings apply to every SrSeqPO at once
        // and a second call changes them for all. Until the first call the fields keep their Java
        // defaults of zero and false, which means zero monitors and every switch off.
        SrSeqPO.statefulController_m = statefulController_m;
        SrSeqPO.statefulController_debugLevel = statefulController_debugLevel;
        SrSeqPO.statefulController_INIT_LOCALMIN_TO_NEXTVARIANT_LOCAL_MIN = statefulController_INIT_LOCALMIN_TO_NEXTVARIANT_LOCAL_MIN;
        SrSeqPO.statefulController_POR = statefulController_POR;
        SrSeqPO.statefulController_SRA = statefulController_SRA;
        
        SrSeqPO.statefulController_INCREMENTALCOLLECTION = statefulController_INCREMENTALCOLLECTION;
        SrSeqPO.statefulController_CHECKGLOBALCONSTRAINTS = statefulController_CHECKGLOBALCONSTRAINTS;

        // Only m and the two reduction switches are echoed; the debug level and the remaining
        // flags are set silently.
        System.out.println("m:" + statefulController_m + " POR:" + statefulController_POR + " SRA:" + statefulController_SRA);
    }
    
    /**
     * Returns list of alive and dead events of this PO sequence.
     */
    public ArrayList<srSeq.AliveDeadEvent> getAliveEvents() {
        // Builds one record per event, covering alive and dead events alike. It walks processes by
        // id 0..n-1 through getProc, so a gap in the ids makes getProc return null and the loop
        // fail with a NullPointerException; addMissingProcs must have run when ids are sparse.
        ArrayList<srSeq.AliveDeadEvent> alive_dead_events = new ArrayList<>();
        for(int i=0;i<this.getNumOfProcs();i++){
            Process p = getProc(i);
            for(int j=0; j<p.getNumOfEvents(); j++) {
                Event e = p.getEvent(j);
                // The record names the event by its owner's id and its index within that owner,
                // rather than holding the Event object itself.
                int pid = e.getOwner().getId();
                int index = e.getIndex();
                if(e.getAlive())
                    alive_dead_events.add(new srSeq.AliveDeadEvent(pid, index, true));
                else
                    alive_dead_events.add(new srSeq.AliveDeadEvent(pid, index, false));
            }
        }
        return alive_dead_events;
    }

    /**
     * Process objects in ascending id order as long as they are added through addProc; the raw
     * list needs a cast on every read.
     */
    private ArrayList procs = new ArrayList(); //Array of Process objects
    /**
     * Indexed by list position. It is copied in by setPrefixIndex and, when absent, replaced by
     * zeros in getPrefixIndex. The prefix walks, getDelegationPrefix, getSequenceSignature and the
     * local-minimum helpers read this field directly, so it must be set, or getPrefixIndex called,
     * before they run.
     */
    private int[] prefix_index; //Number of prefix events of each thread.
    /**
     * Count of events accepted by addEvent. Each accepted event receives the value after the
     * increment, so the first gets 1 and the second 2, giving a 1-based insertion order across all
     * threads.
     */
    private int tindex = 0;
    /**
     * Read by getSource, toString and dump, which print the source sequence only when it is
     * non-null.
     */
    private SrSeqPO source;
    /**
     * Printed by toString as getID()+1 next to the source sequence.
     */
    private int id;
    /**
     * Free-form string carried over by deepCopy; nothing else in this class reads it.
     */
    private String gene;
    
    /*********** Variables for Stateful Bounded Race Testing (Model Checker) **********/
    private static int statefulController_m; //Number of monitors
    /**
     * Compared against the thresholds 0.4, 0.5 and 3 throughout. At 0.5 and above the generation
     * loop traces each state and event, and at 3 and above the prefix walks and local-minimum
     * updates print every step.
     */
    private static double statefulController_debugLevel;
    private static boolean statefulController_INIT_LOCALMIN_TO_NEXTVARIANT_LOCAL_MIN; //true/false to init local minimums to next variant's local minimum
    private static boolean statefulController_POR; //PartialOrderReduction
    /**
     * Shares its branches with statefulController_POR: either flag reduces each state to one
     * chosen event. Only SRA carries the unchosen enabled events into the child state as its
     * concurrent events, and only SRA writes the SRA placeholder into the collected states.
     */
    private static boolean statefulController_SRA;
    
    /**
     * Takes effect only together with statefulController_INIT_LOCALMIN_TO_NEXTVARIANT_LOCAL_MIN.
     * With both set, per-event countdowns decide when a thread's local minimum advances to the
     * state an event reaches.
     */
    private static boolean statefulController_INCREMENTALCOLLECTION; 
    /**
     * When true, every reached state gets a list of globalConstraint objects. The list is
     * inherited from the source state and extended when more than one event is enabled there.
     */
    private static boolean statefulController_CHECKGLOBALCONSTRAINTS;
    
    /*********************************************************************************/
    
    public void setID(int id) {
        this.id = id;
    }

    public int getID(){
        return id;
    }

    public void setPrefixIndex(int[] index) {
        // A null argument leaves the current array in place. Otherwise the values are copied
        // element by element, so later changes to the caller's array do not reach this sequence.
        if(index != null) {
            this.prefix_index = new int[index.length];
            for(int i=0; i<index.length; i++)
                prefix_index[i] = index[i];
        }
    }

    public void setSource(SrSeqPO seq) {
    	System.out.println("Setting source in SrSeqPO!");
    	System.exit(1);
        this.source = seq;
    }

    public SrSeqPO getSource() {
        return this.source;
    }
    
    public void setGene(String s) {
        this.gene = s;
    }

    public String getGene() {
        return this.gene;
    }

    /**
     * Goes through getPrefixIndex() so an unset prefix reads as 0. An index at or past the array
     * length throws ArrayIndexOutOfBoundsException.
     */
    public int getPrefixIndex(int index) {
        return getPrefixIndex()[index];
    }

    public int[] getPrefixIndex() {
        // A null or zero-length array is replaced by zeros sized to the current process count. The
        // replacement is stored, so its length stays fixed even if processes are added later.
        if(prefix_index==null || prefix_index.length == 0) {
            prefix_index = new int[getNumOfProcs()];
            // The explicit zeroing matches the default value of a new int array; a zero entry
            // means that thread has no prefix events.
            for(int i=0;i<prefix_index.length;i++){
                //no prefix
                prefix_index[i] = 0;
            }
        }
        return prefix_index;
    }

    /**
     * Inserts in id order so the list stays sorted. Together with addMissingProcs this makes list
     * position equal process id, which every position-indexed loop in this class depends on.
     */
    public void addProc(Process proc) {
        // Only an id not yet present is inserted. The loop stops at the first process with a
        // larger id and the new one goes in front of it, or at the end if none is larger; for ids
        // [0,2,5], adding 3 stops at i=2 and gives [0,2,3,5].
        if (getProc(proc.getId()) == null) {
            int i = 0;
            for (i = 0; i < procs.size(); i++) {
                Process temp = (Process) procs.get(i);
                if (proc.getId() < temp.getId()) {
                    break;
                }
            }

            procs.add(i, proc);
        } else {
            // A duplicate id is reported on standard output and dropped; no exception is thrown
            // and the existing process stays.
            System.out.println("Inside addProc: The process already exists!");
        }
    }

    /**
     * Returns the existing process for pid or creates one owned by this sequence, so repeated
     * calls with the same pid yield the same object.
     */
    public Process addProc(int pid) {
        Process proc = getProc(pid);

        if (proc == null) {
            proc = new Process(pid, this);
            addProc(proc);
        }
        return proc;
    }
    
    /**
     * Fills id gaps below the largest id, so ids become 0..max and each process's list position
     * equals its id. For ids {0,3} the loop adds 1 and 2; an empty list leaves maxPid at -1 and
     * adds nothing.
     */
    public void addMissingProcs(){
        //get procIds of missing procs:
        int maxPid = -1;
        for(int i = 0; i < procs.size(); i++) {
            Process p = (Process) procs.get(i);
            if(maxPid < p.getId())
                maxPid = p.getId();
        }        

        // Stops below maxPid because that id already exists. addProc(int) returns existing ids
        // unchanged, so only the gaps are created.
        for(int i = 0; i < maxPid; i++) {
            addProc(i);
        }
    }
    
    /**
     * Returns the field itself, so callers see later additions, and an insertion out of order
     * breaks the sorted-by-id rule that addProc keeps.
     */
    public ArrayList getProcs() {
        return procs;
    }

    /**
     * Linear search by id. It returns null when no process has that id, which addProc uses to
     * decide whether to insert or create one.
     */
    public Process getProc(int pid) {
        Process proc = null;

        for (int i = 0; i < procs.size(); i++) {
            Process temp = (Process)procs.get(i);
            if (pid == temp.getId()) {
                proc = temp;
                break;
            }
        }
        return proc;
    }

    public int getNumOfProcs() {
        return procs.size();
    }

    public void addEvent(int pid, Event event) {
        // An unknown pid is only reported: the event is not stored, not stamped, and tindex does
        // not advance.
        Process proc = getProc(pid);
        if (proc != null) {
            proc.addEvent(event);
            // tindex is bumped before stamping, so the stamp is 1-based and counts every event
            // added to the whole sequence, not per thread.
            tindex++;
            event.setTIndex(tindex);
        } else {
            System.out.println("Inside addEvent: Wrong process id!");
        }
    }
    
    /**
     * Delegates to each process in list order; no field of this class changes.
     */
    public void initializePrecedingTimestamp(){
        for(int i=0; i<procs.size(); i++){
            Process proc = (Process)procs.get(i);
            proc.initializePrecedingTimestamp();
        }
    }
    
    /**
     * Delegates to each process in list order, the counterpart of initializePrecedingTimestamp.
     */
    public void NullifyPrecedingTimestamp(){
        for(int i=0; i<procs.size(); i++){
            Process proc = (Process)procs.get(i);
            proc.nullifyPrecedingTimestamp();
        }
    }
    
    /**
     * Delegates to each process in list order; what is cleared is decided by Process.
     */
    public void NullifyEventFields(){
        for(int i=0; i<procs.size(); i++){
            Process proc = (Process)procs.get(i);
            proc.nullifyEventFields();
        }
    }
    
    //return an arraylist of the event objects that happen before e
    public ArrayList getEventsHappenBefore(Event e){
        // Collects, across all threads in list order, every event whose vector timestamp is
        // lessThan e's. The cost is one comparison per event in the sequence.
        ArrayList event_happen_before = new ArrayList();
	
        for(int i=0;i<procs.size();i++){
            Process proc = (Process)procs.get(i);
            for(int j=0; j<proc.getNumOfEvents(); j++) {
                Event ev = proc.getEvent(j);
                // Events with no timestamp are skipped before the comparison, so they never appear
                // in the result.
                if (ev.getTimestamp() != null && ev.getTimestamp().lessThan(e.getTimestamp())) {
                    event_happen_before.add(ev);
                }
            }
        }
	
        return event_happen_before;	
    }
    
    //remove all events happen after e
    public void removeAllEventsAfter(Event e) {
        // Trims a suffix of every thread. Walking backwards from the last event, events for which
        // e.isInPrimeStruct holds are removed, and the first event for which it does not ends that
        // thread's walk.
        for(int i=0;i<procs.size();i++){
            Process proc = (Process)procs.get(i);
            // Walking backwards means removeEvent(j) only shifts events that have already been
            // visited.
            for(int j=proc.getNumOfEvents()-1; j>=0; j--) {
                Event ev = proc.getEvent(j);
                if (e.isInPrimeStruct(ev)) {
                    Event partner = ev.getPartner();
                    // The surviving partner is unlinked so no kept event still points at a removed
                    // one.
                    if (partner != null) {
                        partner.setPartner(null);
                    }
                    proc.removeEvent(j);
                } else {
                    // The first kept event of the thread is marked recollected when it happens
                    // after e by timestamp. It is the only kept event checked, because the break
                    // ends the walk for that thread.
                    if (e.getTimestamp().lessThan(ev.getTimestamp())) {
                        ev.setRecollected(true);
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * True only for two receives where ev happens before e yet neither before nor at e's preceding
     * timestamp, that is, ev falls strictly between e's preceding timestamp and e. A send on
     * either side gives false without any timestamp being read.
     */
    public boolean couldBeConcurrent(Event ev, Event e) {
        boolean conc = false;
        if (ev.getType() == Event.RCV && e.getType() == Event.RCV) {
            if (ev.getTimestamp().lessThan(e.getTimestamp())
                    && !ev.getTimestamp().lessThan(e.getPrecedingTimestamp())
                    && !(ev.getTimestamp().equals(e.getPrecedingTimestamp())) ) {
                conc = true;
            }
        }
        return conc;
    }
    
    /**
     * Marks every event alive. It walks processes through getProc(i), so ids must run 0..n-1
     * without gaps.
     */
    public void resetAlive(){
        for(int i=0;i<this.getNumOfProcs();i++){
            Process p = getProc(i);
            for(int j=0; j<p.getNumOfEvents(); j++) {
                p.getEvent(j).setAlive(true);
            }
        }
    }
    
    /**
     * Returns one Integer per process, in list order: 0 for a thread with no events, otherwise the
     * local state index reached by its last event, chosen by that event's kind as below.
     */
    public ArrayList getSBRTStartStates() {
        ArrayList startStates = new ArrayList();
        
        for(int index=0; index<procs.size(); index++){
            Process p = (Process)procs.get(index);
            // A thread with no events has not left its initial state, which is index 0.
            if(p.getNumOfEvents() == 0) {
                startStates.add(new Integer(0));
            }
            else {
                Event lastEvent = p.getLastEvent();
                // An unmatched synchronous send never completed, so the thread is still at the
                // send's source state. An unmatched asynchronous send did complete, so its sender
                // destination state is used.
                if(lastEvent.getEventType2().equals(eventTypeParameters.SYNCH_SEND) && lastEvent.getPartner() == null )
                    startStates.add(new Integer(lastEvent.getSourceStateSender()));
                else if(lastEvent.getEventType2().equals(eventTypeParameters.ASYNCH_SEND) && lastEvent.getPartner() == null)
                    startStates.add(new Integer(lastEvent.getDestinationStateSender()));
                else {
                    // Checked before the type-based cases: a recollected last event gives its
                    // receiver source state, whatever its type.
                    if (lastEvent.isRecollected()) {
                        startStates.add(new Integer(lastEvent.getSourceStateReceiver()));
                    } else if (lastEvent.getEventType2().equals(eventTypeParameters.ASYNCH_SEND)) {   //send event handled differently for Async, state visited is sender's                        
                        startStates.add(new Integer(lastEvent.getDestinationStateSender()));
                    } else if (lastEvent.getEventType2().equals(eventTypeParameters.ASYNCH_RECEIVE)) {                    
                        startStates.add(new Integer(lastEvent.getDestinationStateReceiver()));
                    } else {                    
                        // The remaining events are matched synchronous ones: the sending side
                        // takes the sender destination, the receiving side the receiver
                        // destination.
                        if (lastEvent.getType() == Event.SND) {
                            startStates.add(new Integer(lastEvent.getDestinationStateSender()));
                        } else {
                            startStates.add(new Integer(lastEvent.getDestinationStateReceiver()));
                        }
                    }
                }
            }
        }
        return startStates;
    }
    
    /**
     * j[i] is the number of events thread i has executed, so it is also the index of its next
     * event. Asynchronous sends are always enabled. A receive is enabled when its asynchronous
     * partner send has already run, or when its synchronous partner send is the partner thread's
     * next event. A synchronous send is never returned itself; it is counted, and the send and
     * receive counts must match or the process exits. Counts are bytes, so each holds at most 127.
     */
    public ArrayList<Event> computeEnabledEvents(byte[] j) {
        ArrayList<Event> enabledEvents = new ArrayList<>();
        int numSynchSends = 0;
        int numSynchReceives = 0;
        ArrayList procs = getProcs();
        for (int i = 0; i < procs.size(); i++) {
            Process proc = (Process) procs.get(i);
            byte e_index = j[i]; //next event to be computed for this process

            if(statefulController_debugLevel >= 3) {
                System.out.println("Process "+i+" is executing event "+e_index+" of its "+proc.getNumOfEvents()+" events");
            }
            // A thread whose count has reached its event total has nothing left to run and
            // contributes no event.
            if (e_index < proc.getNumOfEvents()) {
                Event e = proc.getEvent(e_index);
                eventTypeParameters.eventType eType2 = e.getEventType2();

                boolean enabled = false;
                // An asynchronous send needs no partner to be ready, so it is enabled as soon as
                // it is the thread's next event.
                if (eType2.equals(eventTypeParameters.ASYNCH_SEND)
                        || eType2.equals(eventTypeParameters.UNACCEPTED_ASYNCH_SEND)) {
                    //asynch sends trivially enabled after the prefix
                    enabled = true;
                }
                else if (eType2.equals(eventTypeParameters.SEMAPHORE_COMPLETION)
                        || eType2.equals(eventTypeParameters.LOCK_COMPLETION)
                        || eType2.equals(eventTypeParameters.MONITOR_ENTRY)
                        || eType2.equals(eventTypeParameters.SYNCH_RECEIVE)
                        || eType2.equals(eventTypeParameters.ASYNCH_RECEIVE)) {
                    //A receive is enabled when its synchronous partner send
                    //is next, or when its asynchronous partner send has
                    //already been executed.
                    Event partner = e.getPartner();
                    // continue moves to the next thread, so a receive without a partner is neither
                    // enabled nor counted.
                    if(partner == null) {
                        //receive without partner is skipped
                        continue;
                    }
                    else {
                        eventTypeParameters.eventType eT2 = partner.getEventType2();
                        int pid = partner.getOwner().getId();
                        int eIndex = partner.getIndex();
                        // j is indexed by the partner's id, so here too list position and id must
                        // coincide.
                        int pIndex = j[pid];
                        if (eT2.equals(eventTypeParameters.ASYNCH_SEND)
                                || eT2.equals(eventTypeParameters.UNACCEPTED_ASYNCH_SEND)) {
                            // Example: the send is event 2 of thread 4 and j[4] is 3, so 2 < 3 and
                            // the receive is enabled; with j[4] equal to 2 the receive still
                            // waits.
                            enabled = (eIndex < pIndex);
                        } else {
                            // For a synchronous pair both sides must be next in their threads. The
                            // receive is counted here, and its send is counted in the branch below
                            // from the sender's side.
                            enabled = (eIndex == pIndex);
                            if (enabled) {
                                numSynchReceives++;
                            }
                        }
                    }
                } 
                else {
                    //e is a synch send; it is only counted, its partner
                    //receive is the event that gets enabled
                    Event partner = e.getPartner();
                    // An unaccepted synchronous send has no receive, so nothing is counted or
                    // enabled for it.
                    if(partner == null) {
                        //e is an unaccepted send so not enabled
                        continue;
                    }
                    else {
                        int pid = partner.getOwner().getId();
                        int eIndex = partner.getIndex();
                        int pIndex = j[pid];
                        // Counted only when the receiver is at the partner index. For j=[0,1,0],
                        // with thread 1's next event a send to event 0 of thread 2, j[2]=0
                        // matches, so the send is counted here and the receive on thread 2 above,
                        // giving 1 and 1.
                        if (eIndex == pIndex) {
                            numSynchSends++;
                        }
                    }
                }

                if (enabled) {
                    enabledEvents.add(e);
                }
            }
        }

        // A mismatch means one side of a synchronous pair was found ready without the other; the
        // process stops with status 1.
        if (numSynchSends != numSynchReceives) {
            System.out.println("Internal Error: computeEnabledEvents: numSynchSends != numSynchReceives");
            System.out.flush();
            System.exit(1);
        }
        return enabledEvents;
    }
    
    /**
     * Only threads after main (0) and the monitors (1..m) are examined, each through its last
     * executed event. When that event is a synchronous sending side, its receive partner becomes a
     * candidate. The result keeps every candidate that happens before no other candidate, so
     * pairwise concurrent candidates all survive; for candidates A and B with A before B, only B
     * is returned.
     */
    public ArrayList<Event> computeMaximalEvents(byte[] j) {
        ArrayList<Event> possiblyMaximalEvents = new ArrayList<>();
        
        // Disregard changes in monitors.
        for (int i = statefulController_m+1; i < procs.size(); i++) {
            // The count is the number of executed events, so the last executed one is at index
            // e_index-1.
            byte e_index = j[i]; //latest event executed for this process
            
            // A count of 0 means the thread has executed nothing yet, so it contributes no
            // candidate.
            if(e_index > 0) {
                Process proc = (Process) procs.get(i);
                // Consider the e_index-th event of each thread i.
                Event e = proc.getEvent(e_index - 1);
                eventTypeParameters.eventType eventType2 = e.getEventType2();
                // Every excluded type is an asynchronous event or a receiving side, so what
                // remains is the sending side of a synchronous pair, such as a call.
                if (!(eventType2.equals(eventTypeParameters.ASYNCH_SEND)
                        || eventType2.equals(eventTypeParameters.UNACCEPTED_ASYNCH_SEND))
                        && !eventType2.equals(eventTypeParameters.ASYNCH_RECEIVE)
                        && !eventType2.equals(eventTypeParameters.SEMAPHORE_COMPLETION)
                        && !eventType2.equals(eventTypeParameters.LOCK_COMPLETION)
                        && !eventType2.equals(eventTypeParameters.MONITOR_ENTRY)
                        && !eventType2.equals(eventTypeParameters.SYNCH_RECEIVE)) {
                    
                    // A synchronous send contributes its receive partner.
                    Event partner = e.getPartner();
                    // The receive partner is added rather than the send, because generation
                    // enables and orders the receiving side of synchronous pairs.
                    possiblyMaximalEvents.add(partner);
                }
            }
        }
        // Presized to the candidate count, the largest the result can be.
        ArrayList<Event> maximalEvents = new ArrayList<>(possiblyMaximalEvents.size());
        for (int i = 0; i < possiblyMaximalEvents.size(); i++) {
            Event e = possiblyMaximalEvents.get(i);
            boolean maximal = true;
            // Each candidate is compared with every other one, a quadratic loop over the usually
            // small candidate set.
            for (int c = 0; c < possiblyMaximalEvents.size(); c++) {
                if (i != c) {
                    Event f = possiblyMaximalEvents.get(c);
                    if (e.getTimestamp().lessThan(f.getTimestamp())) {
                        maximal = false;
                        break;
                    }
                }
            }
            if (maximal) {
                maximalEvents.add(e);
            }
        }
        // A finite candidate set whose lessThan relation has no cycle always has a maximal member,
        // so an empty result is treated as an internal error and stops the process.
        if (possiblyMaximalEvents.size()>0 && maximalEvents.size() == 0) {
            System.out.println("Internal Error: computeMaximalEvents: no maximal events but event(s) executed.");
            System.exit(1);
        }
        return maximalEvents;
    }
    
    //check that all prefix events in index have been executed
    //return true if executed all events in prefix
    //return false if can only execute subset
    boolean executedAllPrefixEvents(byte[] CurrentVersion) {
        // For each non-main thread, k starts at the prefix length, and a backward walk from the
        // prefix end drops trailing events the state need not have run: white receives, and
        // monitor calls left unaccepted or accepted by a white receive. The walk stops at a black
        // receive or at a send accepted by a black receive. True when every thread's count reaches
        // its backed-up k. Example: prefix 3 on thread 2 with [send to black receive, white
        // receive, unaccepted call] backs k to 1.
        if(this.statefulController_debugLevel >= 3){
            System.out.println("executedAllPrefixEvents: CurrentVersion: length is: " + CurrentVersion.length);
            for (int i = 0; i < CurrentVersion.length; i++) {
                System.out.print(CurrentVersion[i] + " ");
            }
            System.out.println();
            System.out.println("executedAllPrefixEvents: prefix_index: length is: " + prefix_index.length);
            for (int i = 0; i < prefix_index.length; i++) {
                System.out.print(prefix_index[i] + " ");
            }
            System.out.println();
        }
        
        //special case for Empty Variant
        boolean is_empty_prefix = true;
        // An all-zero prefix means there is nothing that must have run, so the answer is true for
        // any state.
        for(int i=0;i<prefix_index.length;i++){
            if(prefix_index[i]>0){
                is_empty_prefix = false;
                break;
            }
        }
        if(is_empty_prefix){
            return true;
        }
        
        // Starts true and turns false at the first thread whose count falls short; threads after
        // that one are not examined.
        boolean result = true;
        //start from 1, process 0 is skipped
        for (int i = 1; i < procs.size(); i++) {

            // The thread's executed-event count, stored as a byte.
            byte j = CurrentVersion[i];
            // Starts at the full prefix length and is lowered once for each trailing event that is
            // backed off.
            int k = prefix_index[i];

            Process proc = (Process) procs.get(i);
            // The walk covers only events inside the prefix, from the last one backwards.
            for (int e_index = k - 1; e_index >= 0; e_index--) {

                Event e = proc.getEvent(e_index);

                //backward traversal of the prefix
                if (this.statefulController_debugLevel >= 3) {
                    System.out.println("executedAllPrefixEvents: e: " + e);
                }

                // Only SND and RCV events are expected in a prefix; any other type stops the
                // process below.
                if (e.getType() == Event.SND) {
                	if(this.statefulController_debugLevel >= 3){
                		System.out.println("e is SND");
                	}	
                    Event partner = e.getPartner();

                    if (this.statefulController_debugLevel >= 3) {
                        System.out.println("e partner is: "+partner);
                    }

                    boolean whiteReceivePartner = false;
                    if (partner != null) {
                        // getAlive true marks a white receive and false a black one, as the debug
                        // messages in these walks state.
                        whiteReceivePartner = partner.getAlive();
                    }
                    // A send accepted by a black receive belongs to the required prefix, so the
                    // walk for this thread ends here.
                    if (partner != null && !whiteReceivePartner) {
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("partner is not null and whiteReceivePartner is "+whiteReceivePartner);
                        }
                        break;
                    } else {
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("partner is null or is a white receive");
                        }
                        //Can be for synch call or asynch send...
                        eventTypeParameters.eventType e_type2 = e.getEventType2();
                        // Only an unaccepted or white-accepted monitor call may be backed off; any
                        // other send type at this position stops the process.
                        if (e_type2.equals(eventTypeParameters.MONITOR_CALL)) {
                            //e is an unaccepted call that must be skipped
                            k--;
                            if (this.statefulController_debugLevel >= 3) {
                                System.out.println("executedAllPrefixEvents: back up k to "+k);
                            }
                            if (i > 0 && k < 0) {
                                System.out.println("executedAllPrefixEvents: Assertion violated: k assumed to be > 0, except for main thread.");
                                System.out.flush();
                                System.exit(1);
                            }
                        } else {
                            System.out.println("executedAllPrefixEvents: Internal Error: unaccepted send is not a monitor_call");
                            System.out.flush();
                            System.exit(1);
                        }
                    }
                } else if (e.getType() != Event.RCV) {
                    System.out.println("executedAllPrefixEvents: Internal Error: event is not SND or RCV");
                    System.out.flush();
                    System.exit(1);
                    continue;
                } else {
                    // A white receive at the prefix end is backed off, and the walk continues with
                    // the event before it.
                    if (e.getAlive()) {
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("e is white receive");
                        }
                        k--;
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("executedAllPrefixEvents: back up k to "+k);
                        }
                        if (i > 0 && k < 0) {
                            System.out.println("executedAllPrefixEvents: Assertion violated: k assumed to be > 0, except for main thread.");
                            System.out.flush();
                            System.exit(1);
                        }
                    } else {
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("e is black receive");
                        }
                        // A black receive must have run, so backing off stops at it.
                        break;
                    }
                }
            }

            if(this.statefulController_debugLevel >= 3){
                System.out.println("executedAllPrefixEvents: after backup: prefix_index: length is: " + prefix_index.length);
                for (int ii = 0; ii < prefix_index.length; ii++) {
                    System.out.print(prefix_index[ii] + " ");
                }
                System.out.println();	
                System.out.println("prefix_index[" + i + "]:" + k);
                System.out.println("CurrentVersion[" + i + "]:" + j);
            }
            
            // Here the state must have run at least k events; revisitedStateIsPartOfPrefix applies
            // the opposite bound.
            if (j < k) {
                result = false;
                break;
            }
        }
        
        if(this.statefulController_debugLevel >= 3){
            System.out.println("executedAllPrefixEvents: return "+result);
        }
        return result;
    }
    
    //returns true if the revisited CurrentVersion does not go beyond the
    //prefix, after backing up past changed receives and unaccepted calls
    boolean revisitedStateIsPartOfPrefix(byte[] revisited_CurrentVersion) {
        // Same backward walk as executedAllPrefixEvents, except that it backs off receives marked
        // changed, and calls left unaccepted or accepted by a changed receive, and stops at
        // unchanged ones. The comparison is reversed: the result is false when a thread's
        // revisited count exceeds the backed-up k, so true means the revisited state lies within
        // the prefix for every non-main thread. Thread 0 is not checked.
        if(this.statefulController_debugLevel >= 3){
            System.out.println("revisitedStateIsPartOfPrefix: CurrentVersion for revisited state: length is: " + revisited_CurrentVersion.length);
            for (int i = 0; i < revisited_CurrentVersion.length; i++) {
                System.out.print(revisited_CurrentVersion[i] + " ");
            }
            System.out.println();
            System.out.println("revisitedStateIsPartOfPrefix: prefix_index of variant: length is: " + prefix_index.length);
            for (int i = 0; i < prefix_index.length; i++) {
                System.out.print(prefix_index[i] + " ");
            }
            System.out.println();
        }
        
        boolean result = true;
        // Main thread 0 is skipped, as in the other prefix walks.
        for (int i = 1; i < procs.size(); i++) {
            
            byte j = revisited_CurrentVersion[i];
            int k = prefix_index[i];
            
            Process proc = (Process) procs.get(i);
            for (int e_index = k - 1; e_index >= 0; e_index--) {
                Event e = proc.getEvent(e_index);
                //backward traversal of the prefix
                if (this.statefulController_debugLevel >= 3) {
                    System.out.println("revisitedStateIsPartOfPrefix: e: " + e);
                }
                // A send stays in the prefix unless its partner is missing or changed.
                if (e.getType() == Event.SND) {
                    if(this.statefulController_debugLevel >= 3){System.out.println("e is SND");}
                    Event partner = e.getPartner();
                    if (this.statefulController_debugLevel >= 3) {
                        System.out.println("e partner is: "+partner);
                    }
                    // False when the partner is null, which sends the call into the backing-off
                    // branch below.
                    boolean changedReceivePartner = false;
                    if (partner != null) {
                        changedReceivePartner = partner.isChanged();
                    }
                    // Only a null or changed partner lets the call be backed off; a send whose
                    // receive is unchanged stays in the prefix.
                    if (partner == null || changedReceivePartner) {
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("revisitedStateIsPartOfPrefix: partner is null or is a changed receive");
                        }
                        //Can be for synch call or asynch send...
                        eventTypeParameters.eventType e_type2 = e.getEventType2();
                        // Only a monitor call may be backed off this way; any other send type
                        // stops the process.
                        if (e_type2.equals(eventTypeParameters.MONITOR_CALL)) {
                            //e is an unaccepted call that must be skipped
                            k--;
                            if (this.statefulController_debugLevel >= 3) {
                                System.out.println(": back up k to "+k);
                            }
                            if (i > 0 && k < 0) {
                                System.out.println("revisitedStateIsPartOfPrefix: Assertion violated: k assumed to be > 0, except for main thread.");
                                System.out.flush();
                                System.exit(1);
                            }
                        } else {
                            System.out.println("revisitedStateIsPartOfPrefix: Internal Error: unaccepted send is not a monitor_call");
                            System.out.flush();
                            System.exit(1);
                        }
                    } else {
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("revisitedStateIsPartOfPrefix: partner is not null and changedReceivePartner is "+changedReceivePartner);
                        }
                        break;
                    }
                } else if (e.getType() != Event.RCV) {
                    System.out.println("revisitedStateIsPartOfPrefix: Internal Error: event is not SND or RCV");
                    System.out.flush();
                    System.exit(1);
                    continue;
                } else {
                    // A changed receive is backed off; the first unchanged receive ends the walk.
                    if (e.isChanged()) {
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("revisitedStateIsPartOfPrefix: e is changed receive");
                        }
                        k--;
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("revisitedStateIsPartOfPrefix: back up k to "+k);
                        }
                        if (i > 0 && k < 0) {
                            System.out.println("revisitedStateIsPartOfPrefix: Assertion violated: k assumed to be > 0, except for main thread.");
                            System.out.flush();
                            System.exit(1);
                        }
                    } else {
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("revisitedStateIsPartOfPrefix: e is not a changed receive");
                        }
                        break;
                    }
                }
            }//end for
            if(this.statefulController_debugLevel >= 3){
                System.out.println("prefix_index[" + i + "]:" + k);
                System.out.println("CurrentVersion[" + i + "]:" + j);
            }
            // k < j means the revisited state ran past this thread's backed-up prefix, so the
            // state is not part of it.
            if (k < j) {
                result = false;
                break;
            }
        }//end for
        if(this.statefulController_debugLevel >= 3){
            System.out.println("revisitedStateIsPartOfPrefix: return "+result);
        }
        return result;
    }
    
    /**
     * Mirrors revisitedStateIsPartOfPrefix with alive in place of changed. White receives, and
     * calls left unaccepted or accepted by a white receive, are backed off, so k becomes the end
     * of the last black event in each thread's prefix. True when no non-main thread's revisited
     * count goes past that point; prune decides with this result.
     */
    boolean revisitedStateIsPartOfBlackPrefixEvents(byte[] revisited_CurrentVersion) {
        if(this.statefulController_debugLevel >= 3){
            System.out.println("revisitedStateIsPartOfBlackPrefixEvents: CurrentVersion for revisited state: length is: " + revisited_CurrentVersion.length);
            for (int i = 0; i < revisited_CurrentVersion.length; i++) {
                System.out.print(revisited_CurrentVersion[i] + " ");
            }
            System.out.println();
            System.out.println("revisitedStateIsPartOfBlackPrefixEvents: prefix_index of variant: length is: " + prefix_index.length);
            for (int i = 0; i < prefix_index.length; i++) {
                System.out.print(prefix_index[i] + " ");
            }
            System.out.println();
        }
        
        boolean result = true;
        // Main thread 0 is skipped; the bound applies to threads 1 onward.
        for (int i = 1; i < procs.size(); i++) {
            
            byte j = revisited_CurrentVersion[i];
            int k = prefix_index[i];
            
            Process proc = (Process) procs.get(i);
            for (int e_index = k - 1; e_index >= 0; e_index--) {
                Event e = proc.getEvent(e_index);
                //backward traversal of the prefix
                if (this.statefulController_debugLevel >= 3) {
                    System.out.println("revisitedStateIsPartOfBlackPrefixEvents: e: " + e);
                }
                if (e.getType() == Event.SND) {
                    if(this.statefulController_debugLevel >= 3){System.out.println("e is SND");}
                    Event partner = e.getPartner();
                    if (this.statefulController_debugLevel >= 3) {
                        System.out.println("e partner is: "+partner);
                    }
                    // False when the partner is null; the test below then treats the call as
                    // unaccepted.
                    boolean whiteReceivePartner = false;
                    if (partner != null) {
                        whiteReceivePartner = partner.getAlive();
                    }
                    // The same backing-off rule as executedAllPrefixEvents, written as the
                    // complement of its stopping test.
                    if (partner == null || whiteReceivePartner) {
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("revisitedStateIsPartOfBlackPrefixEvents: partner is null or is a white receive");
                        }
                        //Can be for synch call or asynch send...
                        eventTypeParameters.eventType e_type2 = e.getEventType2();
                        if (e_type2.equals(eventTypeParameters.MONITOR_CALL)) {
                            //e is an unaccepted call that must be skipped
                            k--;
                            if (this.statefulController_debugLevel >= 3) {
                                System.out.println(": back up k to "+k);
                            }
                            if (i > 0 && k < 0) {
                                System.out.println("revisitedStateIsPartOfBlackPrefixEvents: Assertion violated: k assumed to be > 0, except for main thread.");
                                System.out.flush();
                                System.exit(1);
                            }
                        } else {
                            System.out.println("revisitedStateIsPartOfBlackPrefixEvents: Internal Error: unaccepted send is not a monitor_call");
                            System.out.flush();
                            System.exit(1);
                        }
                    } else {
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("revisitedStateIsPartOfBlackPrefixEvents: partner is not null and whiteReceivePartner is "+whiteReceivePartner);
                        }
                        break;
                    }
                } else if (e.getType() != Event.RCV) {
                    System.out.println("revisitedStateIsPartOfBlackPrefixEvents: Internal Error: event is not SND or RCV");
                    System.out.flush();
                    System.exit(1);
                    continue;
                } else {
                    // A white receive is backed off; a black one ends the walk because it belongs
                    // to the black part of the prefix.
                    if (e.getAlive()) {
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("revisitedStateIsPartOfBlackPrefixEvents: e is a white receive");
                        }
                        k--;
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("revisitedStateIsPartOfBlackPrefixEvents: back up k to "+k);
                        }
                        if (i > 0 && k < 0) {
                            System.out.println("revisitedStateIsPartOfBlackPrefixEvents: Assertion violated: k assumed to be > 0, except for main thread.");
                            System.out.flush();
                            System.exit(1);
                        }
                    } else {
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("revisitedStateIsPartOfBlackPrefixEvents: e is not a white receive");
                        }
                        break;
                    }
                }
            }//end for
            if(this.statefulController_debugLevel >= 3){
                System.out.println("prefix_index[" + i + "]:" + k);
                System.out.println("CurrentVersion[" + i + "]:" + j);
            }
            // Example: a prefix of 4 backed to 2; a revisited count of 3 gives 2 < 3 and false,
            // while a count of 2 or less keeps the result true.
            if (k < j) {
                result = false;
                break;
            }
        }//end for
        
        if(this.statefulController_debugLevel >= 3){
            System.out.println("revisitedStateIsPartOfPrefix: return "+result);
        }
        return result;
    }
    
    //return true if executed all changed events
    boolean executedAllChangedPrefixEvents(byte[] CurrentVersion, ArrayList<Event> changed_events) {

        // Every changed event must have run: its thread's count must exceed the event's index, so
        // index 0 counts as run once the count is 1. The first event not yet run makes the result
        // false, and an empty list gives true.
        boolean result = true;
        for (int i = 0; i < changed_events.size(); i++) {
            Event e = changed_events.get(i);
            int e_index = e.getIndex();
            int pid = e.getOwner().getId();

            // The count is looked up by the event owner's id, so ids must match positions in
            // CurrentVersion.
            byte j = CurrentVersion[pid];

            if(this.statefulController_debugLevel >= 3){
                System.out.println("executedAllChangedPrefixEvents: ID: " + pid + ", j: " + j + ", e_index: " + e_index);
            }

            // Example: a changed event at index 2 of thread 3 needs CurrentVersion[3] of at least
            // 3; a count of 2 means only events 0 and 1 have run.
            if (j <= e_index) {
                result = false;
                break;
            }
        }
        return result;
    }
    
    /**
     * True when, for every thread including main, the count stays within the prefix and none of
     * the events already run is marked changed. The first thread that is past its prefix or holds
     * a changed event among its run events ends the check with false. CurrentVersion must be at
     * least as long as procs.
     */
    boolean allUnchangedPrefixEvents(byte[] CurrentVersion) {

        boolean result = true;
        for (int i = 0; i < procs.size(); i++) {
            byte j = CurrentVersion[i];

            if(this.statefulController_debugLevel >= 3){
                System.out.println("prefix_index[" + i + "]:" + prefix_index[i]);
            }

            // A count beyond the prefix length means the state has run events outside the prefix.
            if (j > prefix_index[i]) {
                result = false;
                break;
            } else {
                // Only the first j events have run, so only those are checked for the changed
                // mark.
                for (int c = 0; c < j; c++) {
                    Event e = ((Process) procs.get(i)).getEvent(c);

                    if(this.statefulController_debugLevel >= 3){
                        System.out.println("Event " + c + " of process " + i + ":");
                        System.out.println(e);
                    }
                    // One changed event among the run events is enough for false; the inner break
                    // and the check below also end the outer loop.
                    if (e.isChanged()) {
                        if(this.statefulController_debugLevel >= 3){
                            System.out.println("Event isChanged.");
                        }
                        result = false;
                        break;
                    }
                }
                if (result == false) {
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Builds one list of all events by insertion: each event, taken thread by thread in id order,
     * goes in front of the first listed event it happens before, else at the end. With [a, b]
     * listed and e before b but not before a, e lands between them as [a, e, b]. Events ordered
     * against nothing keep thread-then-index order. Generation uses the positions from indexOf to
     * break ties.
     */
    public ArrayList<Event> totallyOrderEvents() {
        ArrayList<Event> totalOrder = new ArrayList<>();

        for (int i = 0; i < this.getNumOfProcs(); i++) {
            Process p = getProc(i);
            for (int j = 0; j < p.getNumOfEvents(); j++) {
                Event e = p.getEvent(j);
                int c;
                // Scans from the front, so the insertion point is the first listed event that e
                // precedes, not the last.
                for (c = 0; c < totalOrder.size(); c++) {
                    Event ev = totalOrder.get(c);
                    if (e.getTimestamp().lessThan(ev.getTimestamp())) {
                        break;
                    }
                }
                // When no listed event follows e, c equals the list size and add appends.
                totalOrder.add(c, e);
            }
        }
        return totalOrder;
    }
    
    /**
     * Advances the counts after e runs. Asynchronous sends and receives move only their own
     * thread. In generation every other enabled event is the receiving side of a synchronous pair,
     * so its own thread and its partner's thread each move by one: a monitor entry on thread 2
     * whose caller is thread 5 turns counts [0,0,1,0,0,3] into [0,0,2,0,0,4].
     */
    private void updateCurrentVersion(Event e, byte[] CurrentVersion) {
        eventTypeParameters.eventType eventType2 = e.getEventType2();
        // Both an unmatched and a matched asynchronous send advance only the sender.
        if (eventType2.equals(eventTypeParameters.ASYNCH_SEND)
                || eventType2.equals(eventTypeParameters.UNACCEPTED_ASYNCH_SEND)) {
            int pid = e.getOwner().getId();
            CurrentVersion[pid]++;
        } else if (eventType2.equals(eventTypeParameters.ASYNCH_RECEIVE)) {
            //only the receiver advances for an asynchronous receive
            int pid = e.getOwner().getId();
            CurrentVersion[pid]++;
        } else {
            // Owner and partner are bumped together because the two sides of a synchronous pair
            // run as one step.
            int pid = e.getOwner().getId();
            CurrentVersion[pid]++;
            // Indexes the counts by the partner's id, so the partner must be linked and its id
            // must be within the array.
            int ppid = e.getPartnerPid();
            CurrentVersion[ppid]++;
        }
    }
    
    /**
     * Returns the partner thread id of every changed event, in thread-then-index order, rather
     * than the events themselves.
     */
    int[] getChangedEvents() {
        ArrayList changed_events = new ArrayList();
        for (int i = 0; i < procs.size(); i++) {
            Process proc = (Process) procs.get(i);
            for (int j = 0; j < proc.getNumOfEvents(); j++) {
                Event e = proc.getEvent(j);
                if (e.isChanged()) {
                    changed_events.add(e);
                }
            }
        }
        // An empty result is reported on standard output but still returned, as an empty array.
        if (changed_events.size() == 0) {
            System.out.println("Internal Error: SrSeqPO.getChangedEvents: variant sequence has no changed events;");
        }
        int[] ProcessIDs = new int[changed_events.size()];
        for (int i = 0; i < changed_events.size(); i++) {
            Event changed_e = (Event) changed_events.get(i);
            // getPartnerPid gives the thread on the other side of the changed event, so a thread
            // id appears once for each of its changed partners.
            ProcessIDs[i] = changed_e.getPartnerPid();
        }
        return ProcessIDs;
    }
    
    //return a copy of prefix_index where unaccepted monitor calls
    //at the end of the prefix are backed up
    int[] getDelegationPrefix(){
        // Works on a copy, so prefix_index itself is never changed by this method.
        int[] k = new int[prefix_index.length];
        System.arraycopy(prefix_index, 0, k, 0, prefix_index.length);
        
        if(this.statefulController_debugLevel >= 3){
            System.out.println("getDelegationPrefix: prefix_index:");
            for (int ii = 0; ii < prefix_index.length; ii++) {
                System.out.print(prefix_index[ii] + " ");
            }
            System.out.println();
        }
        
        // For each non-main thread it looks only at the last prefix event. An unaccepted monitor
        // call lowers the copy by one; an accepted send or any receive leaves it unchanged. Every
        // branch ends the walk, so at most one event per thread is backed off. Example: prefix
        // [0,3,2] with thread 1's event 2 an unaccepted call gives [0,2,2].
        for (int i = 1; i < procs.size(); i++) {
            
            int k_i = prefix_index[i];
            // Every non-main thread must have at least one prefix event; a zero or negative length
            // stops the process.
            if(k_i <=0) {
                System.out.println("Error: getDelegationPrefix: ! k>0 so some thread executed no events.");
                System.exit(1);
            }
            
            Process proc = (Process) procs.get(i);
            // Although written as a loop, every path through the body breaks or exits, so only the
            // event at k_i-1 is examined.
            for (int ii = k_i-1; ii>=0; ii--) {
                
                Event e = proc.getEvent(ii);
                
                if (this.statefulController_debugLevel >= 3) {
                    System.out.println("getDelegationPrefix: e: "+e);
                }

                // Only SND and RCV events are expected; anything else stops the process.
                if (e.getType() == Event.SND) {
                    if(this.statefulController_debugLevel >= 3){
                        System.out.println("getDelegationPrefix: e is SND");
                    }
                    Event partner = e.getPartner();

                    if (this.statefulController_debugLevel >= 3) {
                        System.out.println("getDelegationPrefix: e partner is: "+partner);
                    }

                    // An accepted send stays in the prefix.
                    if (partner != null) {
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("getDelegationPrefix: partner is not null");
                        }
                        break;
                    } else {
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("getDelegationPrefix: partner is null or is a white receive");
                        }
                        //Can be for synch call or asynch send...
                        eventTypeParameters.eventType e_type2 = e.getEventType2();
                        // Only an unaccepted monitor call is removed from the copy; any other
                        // unaccepted send type stops the process.
                        if (e_type2.equals(eventTypeParameters.MONITOR_CALL)) {
                            //e is an unaccepted call that must be skipped
                            k[i]--;
                            if (this.statefulController_debugLevel >= 3) {
                                System.out.println("getDelegationPrefix: back up k to "+k_i);
                            }
                            if (i > 0 && k_i == 0) {
                                System.out.println("getDelegationPrefix: Assertion violated: k assumed to be > 0, except for main thread.");
                                System.out.flush();
                                System.exit(1);
                            }
                            break;
                        } else {
                            System.out.println("getDelegationPrefix: Internal Error: unaccepted send is not a monitor_call");
                            System.out.flush();
                            System.exit(1);
                        }
                    }
                } else if (e.getType() == Event.RCV) {
                    // A receive with no partner and one with a partner both end the walk; the two
                    // branches differ only in what they print.
                    if (e.getPartner() == null){
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("getDelegationPrefix: e is a (recollected) receive with no partner");
                        }
                        if (i > 0 && k_i == 0) {
                            System.out.println("getDelegationPrefix: Assertion violated: k assumed to be > 0, except for main thread.");
                            System.out.flush();
                            System.exit(1);
                        }
                    } else {
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("getDelegationPrefix: e is (white or black) receive with a partner");
                        }
                    }
                    // Receives are never backed off here, unlike in executedAllPrefixEvents.
                    break;
                } else {
                    System.out.println("getDelegationPrefix: Internal Error: event is not SND or RCV");
                    System.out.flush();
                    System.exit(1);
                } 
            }// end for
            
            if(this.statefulController_debugLevel >= 3){
                System.out.println("prefix_index_copy[" + i + "]:" + k[i]);
            }
        }// end for
            
        if (this.statefulController_debugLevel >= 3) {
            System.out.println("getDelegationPrefix: return prefix_index_copy:");
            for (int ii = 0; ii < k.length; ii++) {
                System.out.print(k[ii] + " ");
            }
            System.out.println();
        }
        return k;
    }
    
   /**
    * Returns, for each monitor T1..Tm, the callers of its old white receives
    * and recollected receives, up to its first new white receive.
    */
    String[][] getSequenceSignature(int m){
        
        // Sized m+1 so that monitor i is stored at index i; slot 0 stays null. For each monitor
        // the walk runs from its first event. An old white receive records its caller's thread id.
        // A receive without a partner records, in parentheses and separated by spaces, the
        // non-monitor threads with unaccepted sends addressed to that monitor, such as "(4 6)".
        // The walk for a monitor stops at its first new white receive.
        String[][] sequenceSignature = new String[m+1][]; // One list per T1,...,Tm.

        if (this.statefulController_debugLevel >= 3) {
            System.out.println("getSequenceSignature: m is "+m);
            this.dump();
        }

        // Monitors are expected at list positions 1..m, right after main.
        for (int i = 1; i <= m; i++) {
            ArrayList sequenceSignatureOfTi = new ArrayList();
            Process proc = (Process) procs.get(i);
            for (int ii = 0; ii < proc.getNumOfEvents(); ii++) {
                Event e = proc.getEvent(ii);
                // A monitor thread must only receive; any send on it stops the process.
                if (e.getType() == Event.SND) {
                    System.out.println("Internal Error: getSequenceSignature: monitor executes SND"); 
                    System.exit(1);
                } else if (e.getType() == Event.RCV){
                    // Old white receive: alive and marked old.
                    boolean oldWhiteReceive = e.getAlive() && e.isOld();
                    // A receive with no partner is treated as recollected here.
                    boolean recollectedReceive = e.getPartner() == null;
                    // A black receive that still has a partner matches neither test, nor the
                    // new-white test below, so it adds nothing and the walk goes on.
                    if(oldWhiteReceive  || recollectedReceive) {
                        //found old white receive or recollected receive
                        StringBuffer b = new StringBuffer();
                        if(!recollectedReceive){
                            // For a matched receive the entry is its caller's thread id as plain
                            // digits.
                            b.append(e.getPartner().getOwner().getId());
                        } else {
                            boolean first = true;
                            //for recollected receive:
                            //find unaccepted sends/calls to Ti
                    System.out.println("******************found recollected for "+i+" *************************");
                            b.append("(");
                            // Scans every event of every thread after the monitors for each
                            // recollected receive, so the cost grows with the total event count.
                            for(int iii=m+1; iii<procs.size();iii++){
                                Process pi = (Process)procs.get(iii);
                                for(int j=0; j<pi.getNumOfEvents(); j++){
                                    Event snd = pi.getEvent(j);
                                    if(snd.getPartner()==null){
                                    System.out.println("unaccepted send/call: "+snd);
                                        // Only sends that name this monitor as receiver are
                                        // listed; no match leaves the entry as "()", which the
                                        // length check below reports.
                                        if(snd.getReceiver().getId()==i){
                                            if(first){
                                                first = false;
                                            }else{
                                                b.append(" ");
                                            }
                                            b.append(snd.getOwner().getId());
                                    System.out.println("new b: " + b.toString() + ")");
                                        }
                                    }
                                }
                            }
                            b.append(")");
                            // A length of 2 means only the two parentheses were written, so no
                            // caller was found.
                            if(b.length()==2){
                                System.out.println("Note: No old callers for recollectedReceive.");
                            }
                        }
                        // Entries keep the monitor's event order, so the last entries belong to
                        // the receives nearest the end of its prefix.
                        sequenceSignatureOfTi.add(b.toString());
                        // A recorded receive at or past the monitor's prefix length is reported
                        // together with a dump of the sequence, but the entry is kept and the walk
                        // goes on.
                        if(ii >= prefix_index[i]){ 
                            System.out.println("Internal Error: getSequenceSignature: old white or recollected ");
                            System.out.println("receive "+ii+" of "+i+" is not in (variant) prefix.");
                            System.out.println("prefix_index:");
                            for (int ip = 0; ip < prefix_index.length; ip++) {
                                System.out.print(prefix_index[ip] + " ");
                            }
                            System.out.println();
                            System.out.println("e: "+e);
                            System.out.println("PO Sequence: ");
                            this.dump();
                        }
                    }
                    else if (e.getAlive() && !e.isOld()) //new white receive
                        break;
                }
                else{
                     System.out.println("getSequenceSignature: Internal Error: event is not SND or RCV");
                     System.out.flush();
                     System.exit(1);
                }
            }//end for e

            // Turns the collected list into a String array for the monitor; a monitor whose first
            // event is a new white receive gets an empty array.
            sequenceSignature[i] = (String[])sequenceSignatureOfTi.toArray(new String[sequenceSignatureOfTi.size()]);
        }

        if(this.statefulController_debugLevel >= 3){
            System.out.println("getSequenceSignature: sequenceSignature (one per monitor):");
            for(int i=1; i<=m; i++){
                String[] sti = sequenceSignature[i];
                for(int j=0; j<sti.length; j++){
                    System.out.println(sti[j]);
                }
                System.out.println();
            }
        }
        return sequenceSignature;
    }
    
    /**
     * For each monitor i in 1..m, ki = kvector[i] - CurrentVersion[i] is how many of its prefix
     * events are still to run. The last ki entries of its signature are joined with "." and the
     * monitor's part ends with ";", while a monitor with nothing left writes " ;". For signatures
     * T1=[1,2,3] and T2=[4], kvector [0,3,1] and CurrentVersion [0,1,1], k1=2 gives "2.3;" and
     * k2=0 gives " ;", so the result is "2.3; ;".
     */
    String getStateSignature(byte[] CurrentVersion, String[][] sequenceSignature
                                ,int[] kvector, int m){

        StringBuffer b = new StringBuffer();

        // A null kvector yields the empty string, the same result as no pending entries.
        if(kvector==null){
            return "";
        }
        else{
        
            for(int i=1; i<=m; i++){

                int len_sti = sequenceSignature[i].length;
                // ki must not exceed the monitor's signature length, or the start index below goes
                // negative and the array access throws.
                int ki = kvector[i]-CurrentVersion[i];
                // Zero or a negative difference, meaning the state has already run past the
                // prefix, takes the blank placeholder.
                if(ki>0){
                    //append the last ki entries of the signature
                    for(int ii=len_sti-ki; ii<sequenceSignature[i].length; ii++){
                        b.append(sequenceSignature[i][ii]);
                        if(ii<sequenceSignature[i].length-1){
                            b.append(".");
                        }
                    }
                }else{
                    b.append(" ");
                }
                b.append(";");
            }
            // Removing every " ;" leaves nothing only when no monitor has pending entries, and
            // then the empty string is returned instead of placeholders.
            if(b.toString().replace(" ;","").isEmpty()){
                return "";
            }
            return b.toString();
        }
    }
    
    /**
     * Computes the global state reached by executing e from VTOState.
     */
    private int[] generateGlobalTOState(Event e, VisitedTOState VTOState, int numberOfThreads) {
        // Builds the next global state when e runs from VTOState. The caller thread takes e's
        // sender destination state, the called thread takes e's receiver destination, and every
        // other thread keeps the state after its last executed event, looked up by its count. For
        // those other threads the recomputed value must equal VTOState's stored entry, or the
        // process stops, which cross-checks the stored state against the event data. Index 0 is
        // main, and the array has numberOfThreads+1 entries.
        int[] globalState = new int[numberOfThreads + 1]; // keeps local states, index 0 is main
        // The stored global state is read only for the consistency checks below; it is not copied
        // into the result.
        int[] currentState = VTOState.getGlobalStartState();

        if (this.statefulController_debugLevel >= 3) {
            System.out.println("currentState:");
            for (int i = 0; i < currentState.length; i++) {
                System.out.print(currentState[i] + " ");
            }
            System.out.println();
        }

        eventTypeParameters.eventType eType2 = e.getEventType2();
        int callerID = -1;
        int calledID = -1;
        
        // An asynchronous send moves only its sender and an asynchronous receive only its
        // receiver; the unused id stays -1 and matches no thread.
        if (eType2.equals(eventTypeParameters.ASYNCH_SEND)
                || eType2.equals(eventTypeParameters.UNACCEPTED_ASYNCH_SEND)) {
            callerID = e.getOwner().getId();
        }
        else if(eType2.equals(eventTypeParameters.ASYNCH_RECEIVE)){
            calledID = e.getOwner().getId();
        }
        else{ // Synchronous <msg_send, msg_rcv> <call, accept> etc.
            // For a synchronous pair e is the receiving side, so its owner is the called thread
            // and its partner the caller.
            callerID = e.getPartnerPid();
            calledID = e.getOwner().getId();
            if (this.statefulController_debugLevel >= 3) {
                System.out.println("synch event, callerId = "+callerID+", calledID = "+calledID);
            }
        }
        // Runs over main and all numberOfThreads threads, filling every entry of the new state.
        for (int i = 0; i <= numberOfThreads; i++) {
            if (i == callerID) {
                int localState = e.getDestinationStateSender();
                globalState[i] = localState;
                if (this.statefulController_debugLevel >= 3) {
                    System.out.println("For thread " + i);
                    System.out.println("i == callerID, localState = "+localState);
                }
            } //end if i == callerID 
            else if (i == calledID) {
                // The called side takes the receiver's destination even when it is an asynchronous
                // receive with no caller set.
                int localState = e.getDestinationStateReceiver();
                globalState[i] = localState;
                if (this.statefulController_debugLevel >= 3) {
                    System.out.println("For thread " + i);
                    System.out.println("i == calledID, localState = "+localState);
                }
            } //end if i = calledID
            else {
                if (this.statefulController_debugLevel >= 3) {
                    System.out.println("compute state for last event executed by thread " + i);
                }
                //find the last event of process i
                int j = VTOState.getCurrentVersion()[i];
                if (this.statefulController_debugLevel >= 3) {
                    System.out.println("j = " + j +" i:"+i+", procs.size(): "+procs.size()+", numberOfThreads:"+numberOfThreads);
                }
                // A thread beyond the process list cannot be looked up; this check and the next
                // stop the process with their own status codes.
                if(i > procs.size()-1){
                    System.out.println("Internal Error: SRSeqPO: i> procs.size()-1"+" i:"+i+", procs.size(): "+procs.size());
                    System.out.flush();
                    System.exit(15);
                }
                Process proc = (Process) procs.get(i);
                // The count must not exceed the thread's event total, since event j-1 is read
                // next.
                if (j - 1 > proc.getNumOfEvents() - 1) {
                    System.out.println("Internal Error: SRSeqPO: j-1 > proc.getNumOfEvents()-1");
                    System.out.flush();
                    System.exit(10);
                }
                // A thread that has run nothing is at local state 0, and the stored state must
                // agree.
                if (j == 0) {
                    int localState = 0;
                    globalState[i] = localState;
                    if (localState != currentState[i]) {
                        System.out.println("Internal Error: generateGlobalTOState: localState != currentState[i]");
                        System.out.flush();
                        System.exit(1);
                    }
                    if (this.statefulController_debugLevel >= 3) {
                        System.out.println("j is 0, use start state 0");
                    }
                } else {
                    if (this.statefulController_debugLevel >= 3) {
                        System.out.println("process " + i + " has executed " + j + " events");
                    }
                    // Event j-1 is the last one run, because j counts executed events.
                    Event lastEvent = proc.getEvent(j - 1);
                    eventTypeParameters.eventType eventType2 = lastEvent.getEventType2();
                    if (this.statefulController_debugLevel >= 3) {
                        System.out.println("event: " + lastEvent);
                        System.out.println("eventType2: " + eventType2);
                    }
                    // The sending side of an asynchronous event uses the sender's destination; the
                    // receiving kinds below use the receiver's destination, and anything else is
                    // the sending side of a synchronous pair.
                    if (eventType2.equals(eventTypeParameters.ASYNCH_SEND)
                            || eventType2.equals(eventTypeParameters.UNACCEPTED_ASYNCH_SEND)) {
                        int localState = lastEvent.getDestinationStateSender();
                        globalState[i] = localState;
                        if (localState != currentState[i]) {
                            System.out.println("Internal Error: generateGlobalTOState: localState != currentState[i]");
                            System.out.flush();
                            System.exit(1);
                        }
                    } else if (eventType2.equals(eventTypeParameters.ASYNCH_RECEIVE)) {
                        int localState = lastEvent.getDestinationStateReceiver();
                        globalState[i] = localState;
                        if (localState != currentState[i]) {
                            System.out.println("Internal Error: generateGlobalTOState: localState != currentState[i]");
                            System.out.flush();
                            System.exit(1);
                        }
                    } else if (eventType2.equals(eventTypeParameters.SEMAPHORE_COMPLETION)
                            || eventType2.equals(eventTypeParameters.LOCK_COMPLETION)
                            || eventType2.equals(eventTypeParameters.MONITOR_ENTRY)
                            || eventType2.equals(eventTypeParameters.SYNCH_RECEIVE)) {
                        // Completions, entries and synchronous receives are receiving sides, so
                        // the thread sits at the receiver's destination.
                        int localState = lastEvent.getDestinationStateReceiver();
                        globalState[i] = localState;
                        if (localState != currentState[i]) {
                            System.out.println("Internal Error: generateGlobalTOState: localState != currentState[i]");
                            System.out.flush();
                            System.exit(1);
                        }
                    }
                    else {
                        // The remaining kinds are sending sides of synchronous pairs, whose thread
                        // sits at the sender's destination.
                        int localState = lastEvent.getDestinationStateSender();
                        globalState[i] = localState;
                        if (localState != currentState[i]) {
                            System.out.println("Internal Error: generateGlobalTOState: localState != currentState[i]");
                            System.out.println("localState: " + localState + "," + " currentState[i]: " + currentState[i]);
                            System.out.flush();
                            System.exit(1);
                        }
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println("");
                        }
                    }
                }
            }
        }
        // Returned fresh on each call; VTOState's own arrays are not modified.
        return globalState;
    }
    
    /**
     * Explores the total orders of this PO sequence breadth first from the global start state.
     * Each queued VisitedTOState carries a global state, per-thread counts, local minimums with
     * their counters, and the events still to treat as concurrent. For each polled state the
     * enabled events are split into executed ones, which queue a child state, and disabled ones,
     * which are only recorded. Reached states that cover the prefix are appended to the caller's
     * collections. States are not deduplicated, so one reachable along several orders is expanded
     * each time.
     */
    void generateTOGlobalStatesFromPOSequence(ArrayList collectedStartStates, int numberOfThreads, 
            stateInfo stateObjects, srSeq allSequences, ArrayList collectedStates, StringBuilder stateSequence, 
            ArrayList collectedCallerCalled, ArrayList header, ArrayList collectedEvents, ArrayList collectedDestinationStates
            , StringBuilder collectedDestinationStateBuilder, HashMap<String, ArrayList> constraintsForCollectedStates
            , ArrayList currentVersions, ArrayList executedEvents, statefulVariant sequence
            , propertyParameters.Visualize visualize, LinkedHashMap<String, Integer> statesForVisualization, HashSet<visualTransition> visualTransitions
            , int[] prefix_index) {
        // Local state indices of main and threads 1..numThreads. The key built below drops index 0
        // and then removes a trailing comma, so the array needs at least two entries.
        int[] globalStartStates = stateObjects.startStates;
        // Per-event countdown used by incremental collection: how many more sightings of the event
        // remain before its thread's local minimum advances.
        HashMap<Event, Integer> occurrencesForEvents = new HashMap<>();
        // Saved local minimums and counters per reached-state key, so a state reached along
        // another path can merge what each path has recorded.
        HashMap<String, state_and_local_min> LocalStateMinimums_and_LocalStateMinimumsCounter_of_states = new HashMap<>();
        // Next global state of each enabled event at the state being expanded; it is filled before
        // the execute/disable pass reads it back.
        HashMap<Event, int[]> globalStates_of_events = new HashMap<>();
        
        // One local minimum per thread including main at index 0; it seeds the start state and is
        // cloned for every child.
        int[] LocalStateMinimums = new int[numberOfThreads + 1];
        
        // The minimums start from the variant's next local minimum only in the plain search with
        // the flag set; with POR or SRA, or without the flag, they start from the global start
        // states.
        if(statefulController_INIT_LOCALMIN_TO_NEXTVARIANT_LOCAL_MIN 
                && sequence != null && !statefulController_POR && !statefulController_SRA){    
            //initialize with local_min of variant
            String localminOfVariant = sequence.getNextLocalMin();
            //get one less thread - no main
            StringTokenizer stn = new StringTokenizer(localminOfVariant,",");
            if (this.statefulController_debugLevel >= .5) {
                System.out.println("localminOfVariant: " + localminOfVariant);
            }         
            // The comma-separated string must hold exactly one value per non-main thread; index 0
            // is set to 0 separately.
            if(stn.countTokens()!=stateObjects.numThreads){
                System.out.println("Internal Error: generateTOGlobalStatesFromPOSequence: nextLocalMin.size != numThreads");
                System.out.flush();
                System.exit(1);
            }
            // Main's minimum is fixed at 0; only threads 1..numThreads come from the string.
            LocalStateMinimums[0] = 0; // main thread 
            for(int i=1;i<=stateObjects.numThreads;i++){
                String next = stn.nextToken();
                LocalStateMinimums[i] = Integer.parseInt(next);
                if (this.statefulController_debugLevel >= .5) {
                    System.out.println("LocalStateMinimums[i]: " + LocalStateMinimums[i]);
                }
            }
        }
        else{
            // Copies main and every thread, so globalStartStates must have numThreads+1 entries.
            for(int i=0;i<=stateObjects.numThreads;i++){
                LocalStateMinimums[i] = globalStartStates[i];
            }
        }
        
        // Counters start at 0 for every thread; each move of a thread's minimum adds one.
        int[] LocalStateMinimumsCounter = new int[numberOfThreads + 1];
        for (int i = 0; i <= numberOfThreads; i++) {
            LocalStateMinimumsCounter[i] = 0;
        }
        
        if(this.statefulController_debugLevel >= 3){
            System.out.print("GlobalStartState: ");
            for(int i = 0; i < globalStartStates.length; i++) {
                System.out.print(globalStartStates[i]+" ");
            }
            System.out.println();
        }
        
        // State keys are the local states of threads 1..n joined by commas, with main excluded;
        // start states [0,4,7,2] give "4,7,2".
        StringBuffer buff_start_state = new StringBuffer();
        for(int i=1;i<globalStartStates.length;i++){
            buff_start_state.append(globalStartStates[i]);
            buff_start_state.append(",");
        }
        // Removes the trailing comma left by the loop.
        buff_start_state.deleteCharAt(buff_start_state.length()-1);
        
        // The start state gets an empty constraint list so that its children find a parent entry
        // to inherit from.
        constraintsForCollectedStates.put(buff_start_state.toString(), new ArrayList<globalConstraint>());
        
        // Computed once; TO.indexOf gives each event's position for tie-breaking and for the
        // disabling test.
        ArrayList TO = totallyOrderEvents();
                
        if(this.statefulController_debugLevel >= 3){
            System.out.println("totallyOrderEvents: size is: " + TO.size());
            for (int ii = 0; ii < TO.size(); ii++) {
                System.out.println(TO.get(ii));
            }
            System.out.println();
        }
        
        //initialize CurrentVersion count
        byte[] CurrentVersion = new byte[numberOfThreads + 1];
        // Every thread starts with zero executed events.
        for (int i = 0; i <= numberOfThreads; i++) {
            CurrentVersion[i] = 0;
        }
        
        if(this.statefulController_debugLevel >= 3){
            System.out.println("CurrentVersion: length is: " + CurrentVersion.length);
            for (int i = 0; i < CurrentVersion.length; i++) {
                System.out.print(CurrentVersion[i] + " ");
            }
            System.out.println();	
        }
        // Root of the search, with zero counts and no concurrent events, so the first state is not
        // narrowed.
        VisitedTOState startState = new VisitedTOState(globalStartStates, CurrentVersion, LocalStateMinimums, 
                LocalStateMinimumsCounter, new ArrayList<Event>());
        if(this.statefulController_debugLevel >= .5){
            System.out.println("start state -> " + startState);
            System.out.println("************");
        }
        
        // Computed from the sequence before exploration and passed to getStateSignature for each
        // collected state.
        String[][] former_sequenceSignature = getSequenceSignature(statefulController_m);
        // FIFO queue: pollFirst takes the oldest state and new ones go to the back, so states are
        // expanded level by level.
        ArrayDeque<VisitedTOState> visitedStates = new ArrayDeque<>();
        visitedStates.addLast(startState);
        while (!visitedStates.isEmpty()) {
            // Each polled state is expanded once and then dropped; the queue holds only states
            // still to expand.
            VisitedTOState currentState = visitedStates.pollFirst();
            if (this.statefulController_debugLevel >= .5) {
                System.out.println("next state -> " + currentState);
            }
            
            // Search space reduction technique
            ArrayList enabledEvents = computeEnabledEvents(currentState.getCurrentVersion());
            // Enabled events that run from this state; a child state is queued for each.
            ArrayList executedEvents_ = new ArrayList();
            // Enabled events that do not run from this state; they are recorded but no child is
            // queued for them.
            ArrayList disabledEvents = new ArrayList();
            
            if(this.statefulController_debugLevel >= .5){
                System.out.println("enabledEvents: size is: "+ enabledEvents.size());
            }
            if(this.statefulController_debugLevel >= .5){
                for(int i=0;i<enabledEvents.size();i++){
                    System.out.println(enabledEvents.get(i));
                }
                System.out.println();
            }
            
            // The list held by the state being expanded.
            ArrayList points_to_concurrentEvents = currentState.getConcurrentEvents();
            // Copied because the list is narrowed or cleared below and then handed to children,
            // while the polled state's own list stays as it was.
            ArrayList concurrentEvents = new ArrayList(points_to_concurrentEvents);
            
            // With either reduction on, enabled events are first narrowed to those inherited as
            // concurrent, when there are any, and then reduced to the single event chosen below.
            if (this.statefulController_POR || this.statefulController_SRA) {
                //POR
                if (this.statefulController_debugLevel >= .5) {
                    System.out.println("POR or SRA is on");
                }
                
                if (this.statefulController_debugLevel >= 3) {
                    System.out.println("concurrentEvents of s: size is: " + concurrentEvents.size());
                    for (int i = 0; i < concurrentEvents.size(); i++) {
                        System.out.println(concurrentEvents.get(i));
                    }
                    System.out.println();
                }
                
                // An empty inherited list leaves every enabled event in play; this is the case at
                // the start state and after POR-only steps.
                if (concurrentEvents.size() > 0) {
                    ArrayList new_enabledEvents = new ArrayList();
                    
                    // Debug-only check that every inherited concurrent event is still enabled at
                    // this state.
                    if (this.statefulController_debugLevel >= .5) {
                        for (int i = 0; i < concurrentEvents.size(); i++) {
                            Event ce = (Event) concurrentEvents.get(i);
                            if (!enabledEvents.contains(ce)) {
                                System.out.println("Internal Error: concurrentEvent is not an enabledEvent" + ce);
                                System.out.flush();
                                System.exit(1);
                            }
                        }
                    }
                    
                    // Keeps enabledEvents' own order while dropping events that are not in the
                    // inherited list.
                    for (int i = 0; i < enabledEvents.size(); i++) {
                        Event e_ = (Event) enabledEvents.get(i);
                        if (concurrentEvents.contains(e_)) {
                            new_enabledEvents.add(e_);

                            if (this.statefulController_debugLevel >= .5) {
                                System.out.println("enabledEvent is concurrentEvent: " + e_);
                            }
                        } else {
                            if (this.statefulController_debugLevel >= .5) {
                                System.out.println("enabledEvent is not a concurrentEvent: " + e_);
                            }
                        }
                    }
                    // The narrowed list replaces the enabled events for the rest of this state's
                    // expansion.
                    enabledEvents = new_enabledEvents;
                } else {
                    // There are no concurrent events so do nothing. All enabled events will be executed.
                    if (this.statefulController_debugLevel >= 3) {
                        System.out.println("no concurrentEvents of s so no events removed from enabledEvents");
                    }
                }

                //SRA
                Event maxEvent = null;
                // The one event to run is chosen as follows: a dead (non-alive) event beats an
                // alive one, an old alive event beats a new alive one, and otherwise the larger
                // total-order index wins. Example: alive-new at index 5, dead at 2 and dead at 7
                // gives the dead event at index 7.
                int maxIndex = -1;
                // With no enabled event no event is chosen, and control passes to the
                // end-of-search branch below.
                if (enabledEvents.size() == 0) {
                    // no enabled transitions => check for deadlock
                    if (visitedStates.size() != 0) {
                        System.out.println("Error: no enabled transitions");
                        System.out.flush();
                        System.exit(1);
                    }
                } else {
                    for (int i = 0; i < enabledEvents.size(); i++) {
                        Event e_ = (Event) enabledEvents.get(i);
                        // Position in the total order, used only to break ties between events of
                        // the same liveness and age.
                        int e_index = TO.indexOf(e_);  //order events topologically

                        // The first event is taken outright, and a dead event displaces an alive
                        // maximum.
                        if (maxEvent == null || (!e_.getAlive() && maxEvent.getAlive())) {
                            maxEvent = e_;
                            maxIndex = e_index;
                        } else if (maxEvent != null && e_.getAlive() && !maxEvent.getAlive()) {
                            //skip
                        } else {//either both alive or both dead
                            if (maxEvent != null) {
                                if (maxEvent.getAlive() && e_.getAlive()) {
                                    // Between two alive events an old maximum is kept over a new
                                    // candidate.
                                    if (maxEvent.isOld() && !e_.isOld()) {
                                        //skip

                                    } else //max is new - execute old first
                                    if (!maxEvent.isOld() && e_.isOld()) {
                                        // this is an old event so execute first even if index is smaller
                                        maxEvent = e_;
                                        maxIndex = e_index;
                                    } else {
                                        // Same liveness and age: the later event in the total
                                        // order wins.
                                        if (e_index > maxIndex) {
                                            maxEvent = e_;
                                            maxIndex = e_index;
                                        }
                                    }
                                } else {//both dead
                                    // Between two dead events the later one in the total order
                                    // wins.
                                    if (e_index > maxIndex) {
                                        maxEvent = e_;
                                        maxIndex = e_index;
                                    }
                                }
                            } else {//maxEvent ==null
                                maxEvent = e_;
                                maxIndex = e_index;
                            }
                        }
                    }

                    if (maxEvent != null) {
                        // Under SRA the unchosen enabled events are passed to the child as its
                        // concurrent events, so the child chooses only among them; under POR alone
                        // the child gets an empty list and is not narrowed.
                        concurrentEvents.clear();
                        if (this.statefulController_SRA) {
                            concurrentEvents.addAll(enabledEvents);
                            concurrentEvents.remove(maxEvent);
                        }
                        // After this only the chosen event remains enabled, so each state queues
                        // at most one child under POR or SRA.
                        enabledEvents.clear();
                        enabledEvents.add(maxEvent);
                        if(this.statefulController_debugLevel >= 3){
                            System.out.println("for SRA/POR new enabledEvents size is (should contain only maxEvent): "+ enabledEvents.size());
                            for (int ii = 0; ii < enabledEvents.size(); ii++) {
                                System.out.println(enabledEvents.get(ii));
                            }
                            System.out.println();
                            System.out.println("for SRA/POR concurrentEventsClone: size is: " + concurrentEvents.size());
                            for (int ii = 0; ii < concurrentEvents.size(); ii++) {
                                System.out.println(concurrentEvents.get(ii));
                            }
                            System.out.println();
                        }
                    } else {
                        System.out.println("Internal Error: no maxEvent?");
                        System.out.flush();
                        System.exit(1);
                    }//if(maxEvent == null)
                }
            }//if POR or SRA                       
            
            // Stays null when no event is enabled; that case never reads it.
            ArrayList maximalEvents = null;
            // A state with enabled events is expanded; one with none ends the search in the else
            // branch at the bottom of the loop.
            if (enabledEvents.size() > 0) {
                if(statefulController_POR || statefulController_SRA){
                    // With one chosen event there is nothing to order it against, and an empty
                    // maximal list makes every enabled event run.
                    maximalEvents = new ArrayList(); // if SRA or POR, all events are executed
                } else{
                    // Compute maximal events.
                    maximalEvents = computeMaximalEvents(currentState.getCurrentVersion());
                }
                if(maximalEvents!=null && this.statefulController_debugLevel >= 3){
                    System.out.println("maximalEvents: size is: "+maximalEvents.size());
                    for (int ii = 0; ii < maximalEvents.size(); ii++) {
                        System.out.println(maximalEvents.get(ii));
                    }
                    System.out.println();
                }

                // Global state of the state being expanded; its key is the source key for every
                // event run from here.
                int[] sourceStates = currentState.getGlobalStartState();
                // The source state of an event.
                StringBuffer buff_source_key = new StringBuffer();
                // The key is built in the same comma-joined format as the start key, skipping
                // main.
                for(int i=1;i<sourceStates.length;i++){
                    buff_source_key.append(sourceStates[i]);
                    buff_source_key.append(",");
                }
                buff_source_key.deleteCharAt(buff_source_key.length()-1);
                
                //store local minimums of currentState
                int[] currentLocalStateMinimums = currentState.getLocalStateMinimums();
                // Local minimums of the state being expanded, keyed the same way; they become the
                // stateful source state of events recorded from here.
                StringBuffer buff_local_min_key = new StringBuffer();
                for(int i=1;i<currentLocalStateMinimums.length;i++){
                    buff_local_min_key.append(currentLocalStateMinimums[i]);
                    buff_local_min_key.append(",");
                }
                buff_local_min_key.deleteCharAt(buff_local_min_key.length()-1);
                
                // Viz
                if(visualize == propertyParameters.VISUALIZEON){
                    // Visualization ids are assigned in first-seen order starting at 1, so a key
                    // seen before keeps its id.
                    if(!statesForVisualization.containsKey(buff_source_key.toString())){
                        int value = statesForVisualization.size()+1;
                        if(statesForVisualization.put(buff_source_key.toString(), value)!=null){
                            System.out.println();
                            System.out.println("(source) state key "+buff_source_key+
                                    " already in visualization map.");
                            System.exit(1);
                        }
                    }
                }
                
                
                // An enabled event e is disabled when some maximal event f is concurrent with it,
                // meaning neither happens before the other, and e comes later in the total order;
                // otherwise e runs. Example: e at TO index 9 and a concurrent maximal f at index 4
                // disables e, while an e that happens before f still runs.
                if (maximalEvents.size() > 0) {
                    if(this.statefulController_debugLevel >= .5){
                        System.out.println("For all enabled events:");
                    }
                    for (int i = 0; i < enabledEvents.size(); i++) {
                        Event e = (Event) enabledEvents.get(i);
                        if(this.statefulController_debugLevel >= .5){
                            System.out.println("Check enabled event: ");
                            System.out.println(e);
                        }
                        // Starts true and turns false at the first maximal event that outranks e.
                        boolean beforeAll = true;
                        if(this.statefulController_debugLevel >= 3){
                            System.out.println("For all maximal events:");
                        }
                        for (int ii = 0; ii < maximalEvents.size(); ii++) {
                            Event f = (Event) maximalEvents.get(ii);
                                if(this.statefulController_debugLevel >= 3){
                                    System.out.println("Check maximal event: ");
                                    System.out.println("e: " + e);
                                    System.out.println("f: " + f);
                                    System.out.println("!(e.getTimestamp().lessThan(f.getTimestamp())): "
                                            +!(e.getTimestamp().lessThan(f.getTimestamp())));
                                    System.out.println("!(f.getTimestamp().lessThan(e.getTimestamp())): "
                                            +!(f.getTimestamp().lessThan(e.getTimestamp())));
                                    System.out.println("TO.indexOf(e): " + TO.indexOf(e) + ", TO.indexOf(f): "
                                            + TO.indexOf(f) + ", TO.indexOf(e) > TO.indexOf(f): "
                                            + (TO.indexOf(e) > TO.indexOf(f)));
                                }
                                // Both events must appear in the total order, since the test
                                // compares their positions.
                                if(TO.indexOf(e)==-1){
                                    System.out.println("Internal Error: Event not in Total Ordering: "+e);
                                    System.out.flush();
                                    System.exit(1);
                                }
                                if(TO.indexOf(f)==-1){
                                    System.out.println("Internal Error: Event not in Total Ordering: "+f);
                                    System.out.flush();
                                    System.exit(1);
                                }
                                // Happens-before in either direction keeps e enabled whatever the
                                // positions; only concurrent pairs fall back to total-order
                                // position.
                                if (!(e.getTimestamp().lessThan(f.getTimestamp())) // e does not happen before f
                                        && !(f.getTimestamp().lessThan(e.getTimestamp())) //f does not happen before e
                                        && TO.indexOf(e) > TO.indexOf(f)) { //e comes after f in the total order
                                    beforeAll = false;
                                    break;
                                }
                        }

                        // Each enabled event goes into exactly one of the two lists.
                        if (beforeAll) {
                            executedEvents_.add(e);
                            if(this.statefulController_debugLevel >= .5){
                                System.out.println("**executed**");
                            }
                        } else {
                            disabledEvents.add(e);
                            if(this.statefulController_debugLevel >= .5){
                                System.out.println("**disabled**");
                            }
                        }
                    } //end for
                } //end if maximalEvents.size() > 0
                else {
                    if(this.statefulController_debugLevel >= .5){
                        System.out.println("No maximal events - All enabled events are executed");
                    }
                    // Without maximal events there is no reason to hold any event back, so all
                    // run.
                    executedEvents_.addAll(enabledEvents);
                }
                
                if(this.statefulController_debugLevel >= .5){
                    System.out.println("Enabled Events size: " + enabledEvents.size()); 
                    System.out.println("Executed Events size: " + executedEvents_.size()); 
                    System.out.println("Disabled Events size: " + disabledEvents.size());
                }

                if(this.statefulController_debugLevel >= .5){
                    System.out.println("States to be visited by enabled events:");
                }
                // Next states are computed for every enabled event, run or disabled, before either
                // pass, because the constraint check reads the next states of other events.
                for(Event ie : (ArrayList<Event>)enabledEvents) {
                    int[] next_global_state = generateGlobalTOState(ie, currentState, numberOfThreads);
                    if(this.statefulController_debugLevel >= .5){
                        System.out.print("**state visited by enabled event: ");
                    }
                    // Keyed by the Event object, so each enabled event's next state is kept until
                    // the next polled state overwrites it.
                    globalStates_of_events.put(ie, next_global_state);
                    if(this.statefulController_debugLevel >= .5){
                        for(int k = 0 ; k < next_global_state.length; k++){
                            System.out.print(next_global_state[k]+" ");
                        }
                        System.out.println();
                    }
                }

                // Handles enabled events in list order, first the ones that run and then, in the
                // else branch, the disabled ones, each with the next state computed above.
                for (int i = 0; i < enabledEvents.size(); i++) {
                    Event e = (Event) enabledEvents.get(i);
                    
                    if (executedEvents_.contains(e)) {
                        if(this.statefulController_debugLevel >= .5){
                            System.out.println("Execute enabled event: ");
                            System.out.println(e);
                        }

                        eventTypeParameters.eventType eType2 = e.getEventType2();
                        if(this.statefulController_debugLevel >= .5){
                            System.out.println("eType2: "+eType2);
                        }
                        
                        // Each receiving event is appended to the header once, the first time it
                        // runs.
                        if(!header.contains(e) && (eType2.equals(eventTypeParameters.SEMAPHORE_COMPLETION)
                                    || eType2.equals(eventTypeParameters.LOCK_COMPLETION)
                                    || eType2.equals(eventTypeParameters.MONITOR_ENTRY)
                                    || eType2.equals(eventTypeParameters.SYNCH_RECEIVE)
                                    || eType2.equals(eventTypeParameters.ASYNCH_RECEIVE))){
                                header.add(e);
                                if(this.statefulController_debugLevel >= 3){
                                    System.out.println("add e to header, new header size is " + header.size() + ": ");
                                    for (int ii = 0; ii < header.size(); ii++) {
                                        System.out.println(header.get(ii));
                                    }
                                    System.out.println();
                                }
                        }
                        
                        // Destination key: threads 1..n of the next global state joined by commas.
                        int[] next_global_state = globalStates_of_events.get(e);
                        StringBuffer buff_memo_key = new StringBuffer();
                        for(int k = 1 ; k < next_global_state.length; k++){
                            buff_memo_key.append(next_global_state[k]+",");
                        }
                        buff_memo_key.deleteCharAt(buff_memo_key.length()-1);
                        
                        if(this.statefulController_debugLevel >= .5){
                            System.out.println("new visited state: length is: " + next_global_state.length);
                            System.out.println(buff_memo_key);
                            System.out.println();
                        }
                        
                        //Viz
                        if(visualize == propertyParameters.VISUALIZEON){
                            if(!statesForVisualization.containsKey(buff_memo_key.toString())){
                                int value = statesForVisualization.size()+1;
                                if(statesForVisualization.put(buff_memo_key.toString(), value)!=null){
                                    System.out.println();
                                    System.out.println("(destination) state key "+buff_memo_key+
                                            " already in visualization map.");
                                    System.exit(1);
                                }
                            }
                            // Both ids exist after the insertions above, so the transition links
                            // two numbered states.
                            Integer sourceID = statesForVisualization.get(buff_source_key.toString());
                            Integer destID = statesForVisualization.get(buff_memo_key.toString());
                            if(sourceID==null || destID==null){
                                System.out.println("Internal Error: source state ID:"+(sourceID.intValue()+1)+
                                        " or destination state ID:"+(destID.intValue()+1)+
                                        " is not in statesForVisualization.");
                                System.exit(1);
                            }
                            visualTransition vt = new visualTransition(buff_source_key.toString(), sourceID, buff_memo_key.toString(), destID, 
                                    (e.getLabel()==null || e.getLabel().equals(""))?"t":e.getLabel());
                            visualTransitions.add(vt);
                        }
                        
                        
                        // The counts are cloned so the state being expanded and sibling children
                        // keep their own arrays.
                        byte[] a_current = currentState.getCurrentVersion().clone();
                        // After this a_current is the child's counts, one more for each thread
                        // that advanced.
                        updateCurrentVersion(e, a_current);
                        
                        if(this.statefulController_debugLevel >= 3){
                            System.out.println("current CurrentVersion: length is: " + a_current.length);
                            for (int ii = 0; ii < a_current.length; ii++) {
                                System.out.print(a_current[ii] + " ");
                            }
                            System.out.println();
                        }
                        
                        // INIT local_mins and local_mins counters
                        int[] a_LocalStateMinimums = currentState.getLocalStateMinimums().clone();
                        // Local minimums and counters are cloned per child for the same reason as
                        // the counts.
                        int[] a_LocalStateMinimumsCounter = currentState.getLocalStateMinimumsCounter().clone();
                        if(this.statefulController_debugLevel >= 3){
                            System.out.println("current LocalStateMinimums: length is: " + a_LocalStateMinimums.length);
                            for (int ii = 0; ii < a_LocalStateMinimums.length; ii++) {
                                System.out.print(a_LocalStateMinimums[ii] + " ");
                            }
                            System.out.println();
                            System.out.println("current LocalStateMinimumsCounter: length is: " + a_LocalStateMinimumsCounter.length);
                            for (int ii = 0; ii < a_LocalStateMinimumsCounter.length; ii++) {
                                System.out.print(a_LocalStateMinimumsCounter[ii] + " ");
                            }
                            System.out.println();
                            System.out.println("update local state mins for enabled event");
                        }
                        
                        // Same key as buff_memo_key, built separately and used only in debug
                        // output.
                        StringBuffer buff_enabled_event_key = new StringBuffer();
                        for(int k=1;k<next_global_state.length;k++){
                            buff_enabled_event_key.append(next_global_state[k]);
                            buff_enabled_event_key.append(",");
                        }
                        buff_enabled_event_key.deleteCharAt(buff_enabled_event_key.length()-1);
                        
                        //Incremental Collection: consumed all events at state.
                        if(statefulController_INCREMENTALCOLLECTION && statefulController_INIT_LOCALMIN_TO_NEXTVARIANT_LOCAL_MIN){
                            // Incremental collection: a thread's local minimum moves to the state
                            // the event reaches only when the event's countdown hits zero.
                            Integer number_e_occ = occurrencesForEvents.get(e);


                            if (number_e_occ == null) {
                                // First sighting: the countdown starts at the number of other
                                // enabled events, so with two others it is stored as 2, and with
                                // none the minimum moves at once.
                                int first_value = (enabledEvents.size() - 1);
                                if(first_value < 0) {
                                    System.out.println("Internal Error in generate TO states: first value < 0");
                                    System.out.flush();
                                    System.exit(1);
                                }
                                if(first_value>0){
                                    if (this.statefulController_debugLevel >= 3) {
                                        System.out.println("First value for e is " + first_value);
                                    }
                                    occurrencesForEvents.put(e, new Integer(first_value));
                                } else{
                                    if (this.statefulController_debugLevel >= 3) {
                                        System.out.println("first value for e is 0, update local min");
                                    }
                                    //f = 0 ==> find min for e and exit.
                                    if (eType2.equals(eventTypeParameters.ASYNCH_SEND)
                                            || eType2.equals(eventTypeParameters.UNACCEPTED_ASYNCH_SEND)) {
                                        // The thread whose minimum moves is the event's own thread
                                        // for asynchronous events and its caller (partner) for
                                        // completions and entries; a synchronous receive here
                                        // stops the process.
                                        int procID = e.getOwner().getId();
                                        a_LocalStateMinimums[procID] = next_global_state[procID];
                                        if (this.statefulController_debugLevel >= 3) {
                                            System.out.println("LocalStateMinimums: Changed min for: " + procID);
                                            for (int ii = 0; ii < a_LocalStateMinimums.length; ii++) {
                                                System.out.print(a_LocalStateMinimums[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                        // The counter records how many times this thread's minimum
                                        // moved, which decides whose value wins when paths meet at
                                        // a state.
                                        a_LocalStateMinimumsCounter[procID]++;
                                        if (this.statefulController_debugLevel >= 3) {
                                            for (int ii = 0; ii < a_LocalStateMinimumsCounter.length; ii++) {
                                                System.out.print(a_LocalStateMinimumsCounter[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                    } else if (eType2.equals(eventTypeParameters.ASYNCH_RECEIVE)) {
                                        int procID = e.getOwner().getId();
                                        a_LocalStateMinimums[procID] = next_global_state[procID];
                                        if (this.statefulController_debugLevel >= 3) {
                                            System.out.println("LocalStateMinimums: Changed min for: " + procID);
                                            for (int ii = 0; ii < a_LocalStateMinimums.length; ii++) {
                                                System.out.print(a_LocalStateMinimums[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                        a_LocalStateMinimumsCounter[procID]++;
                                        if (this.statefulController_debugLevel >= 3) {
                                            for (int ii = 0; ii < a_LocalStateMinimumsCounter.length; ii++) {
                                                System.out.print(a_LocalStateMinimumsCounter[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                    } else if (eType2.equals(eventTypeParameters.SEMAPHORE_COMPLETION)
                                            || eType2.equals(eventTypeParameters.LOCK_COMPLETION)
                                            || eType2.equals(eventTypeParameters.MONITOR_ENTRY)) {
                                        int procID = e.getPartnerPid();
                                        a_LocalStateMinimums[procID] = next_global_state[procID];
                                        if (this.statefulController_debugLevel >= 3) {
                                            System.out.println("LocalStateMinimums: Changed min for: " + procID);
                                            for (int ii = 0; ii < a_LocalStateMinimums.length; ii++) {
                                                System.out.print(a_LocalStateMinimums[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                        a_LocalStateMinimumsCounter[procID]++;
                                        if (this.statefulController_debugLevel >= 3) {
                                            for (int ii = 0; ii < a_LocalStateMinimumsCounter.length; ii++) {
                                                System.out.print(a_LocalStateMinimumsCounter[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                    } else {
                                        System.out.println("Internal Error in generateTOGlobalStatesFromPOSequence: Synchronous msg receive event");
                                        System.out.flush();
                                        System.exit(1);
                                    }
                                }
                            } else {
                                // Later sightings take one off for this sighting, add the number
                                // of enabled events here, and take one more off; stored 2 with one
                                // enabled gives 2-1+1-1=1, and the next such sighting gives 0.
                                int current_value = number_e_occ.intValue();
                                current_value--;
                                current_value += enabledEvents.size();
                                current_value--;
                                
                                
                                // A negative countdown means the bookkeeping went wrong, so the
                                // process stops.
                                if(current_value < 0) {
                                    System.out.println("Internal Error in generate TO states: currentValue < 0");
                                    System.out.flush();
                                    System.exit(1);
                                }
                                
                                if (current_value>0) {
                                    if (this.statefulController_debugLevel >= 3) {
                                        System.out.println("New value for e is " + current_value);
                                    }
                                    occurrencesForEvents.put(e, new Integer(current_value));
                                } else {
                                    if (this.statefulController_debugLevel >= 3) {
                                        System.out.println("new value for e is 0, update local min");
                                    }
                                    // At zero the entry is removed, so a later sighting starts a
                                    // new countdown from the first-sighting rule.
                                    occurrencesForEvents.remove(e);

                                    if (eType2.equals(eventTypeParameters.ASYNCH_SEND)
                                            || eType2.equals(eventTypeParameters.UNACCEPTED_ASYNCH_SEND)) {
                                        int procID = e.getOwner().getId();
                                        a_LocalStateMinimums[procID] = next_global_state[procID];
                                        if (this.statefulController_debugLevel >= 3) {
                                            System.out.println("LocalStateMinimums: Changed min for: " + procID);
                                            for (int ii = 0; ii < a_LocalStateMinimums.length; ii++) {
                                                System.out.print(a_LocalStateMinimums[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                        a_LocalStateMinimumsCounter[procID]++;
                                        if (this.statefulController_debugLevel >= 3) {
                                            for (int ii = 0; ii < a_LocalStateMinimumsCounter.length; ii++) {
                                                System.out.print(a_LocalStateMinimumsCounter[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                    } else if (eType2.equals(eventTypeParameters.ASYNCH_RECEIVE)) {
                                        int procID = e.getOwner().getId();
                                        a_LocalStateMinimums[procID] = next_global_state[procID];
                                        if (this.statefulController_debugLevel >= 3) {
                                            System.out.println("LocalStateMinimums: Changed min for: " + procID);
                                            for (int ii = 0; ii < a_LocalStateMinimums.length; ii++) {
                                                System.out.print(a_LocalStateMinimums[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                        a_LocalStateMinimumsCounter[procID]++;
                                        if (this.statefulController_debugLevel >= 3) {
                                            for (int ii = 0; ii < a_LocalStateMinimumsCounter.length; ii++) {
                                                System.out.print(a_LocalStateMinimumsCounter[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                    } else if (eType2.equals(eventTypeParameters.SEMAPHORE_COMPLETION)
                                            || eType2.equals(eventTypeParameters.LOCK_COMPLETION)
                                            || eType2.equals(eventTypeParameters.MONITOR_ENTRY)) {
                                        int procID = e.getPartnerPid();
                                        a_LocalStateMinimums[procID] = next_global_state[procID];
                                        if (this.statefulController_debugLevel >= 3) {
                                            System.out.println("LocalStateMinimums: Changed min for: " + procID);
                                            for (int ii = 0; ii < a_LocalStateMinimums.length; ii++) {
                                                System.out.print(a_LocalStateMinimums[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                        a_LocalStateMinimumsCounter[procID]++;
                                        if (this.statefulController_debugLevel >= 3) {
                                            for (int ii = 0; ii < a_LocalStateMinimumsCounter.length; ii++) {
                                                System.out.print(a_LocalStateMinimumsCounter[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                    } else {
                                        System.out.println("Internal Error in generateTOGlobalStatesFromPOSequence: Synchronous msg receive event");
                                        System.out.flush();
                                        System.exit(1);
                                    }
                                }
                            }

                            //Save/update local min at this state

                            state_and_local_min v = LocalStateMinimums_and_LocalStateMinimumsCounter_of_states.get(buff_memo_key.toString());
                            // The first path to reach a key stores its arrays. A later path merges
                            // thread by thread: where counters differ, the larger counter and its
                            // minimum are copied to the side with the smaller, so both sides carry
                            // the value that moved more often.
                            if(v==null){
                                v = new state_and_local_min(a_LocalStateMinimums,a_LocalStateMinimumsCounter);
                                LocalStateMinimums_and_LocalStateMinimumsCounter_of_states.put(buff_memo_key.toString(),v);
                                if (this.statefulController_debugLevel >= 3) {
                                    System.out.println("first time visited state, saved local_min");
                                }
                            } else{
                                //update
                                if(this.statefulController_debugLevel >= 3){
                                    System.out.println("state visited again, update saved local_min.");
                                }
                                for(int ii=0;ii<a_LocalStateMinimums.length;ii++){
                                    if(v.LocalStateMinimumsCounter[ii] != a_LocalStateMinimumsCounter[ii]){
                                        if(v.LocalStateMinimumsCounter[ii]<a_LocalStateMinimumsCounter[ii]){
                                            v.LocalStateMinimumsCounter[ii]=a_LocalStateMinimumsCounter[ii];
                                            v.LocalStateMinimums[ii]=a_LocalStateMinimums[ii];
                                        } else if(v.LocalStateMinimumsCounter[ii]>a_LocalStateMinimumsCounter[ii]){
                                            // Copying into the child's arrays means the queued
                                            // child starts from the merged minimums, not only this
                                            // path's.
                                            a_LocalStateMinimumsCounter[ii]=v.LocalStateMinimumsCounter[ii];
                                            a_LocalStateMinimums[ii]=v.LocalStateMinimums[ii];
                                        } else{
                                            System.out.println("Internal Error: comparing local_min and saved_local min counters.");
                                            System.out.flush();
                                            System.exit(1);
                                        }
                                    }
                                }
                                // The same object is put back, since its arrays were changed in
                                // place.
                                LocalStateMinimums_and_LocalStateMinimumsCounter_of_states.put(buff_memo_key.toString(),v);
                                if (this.statefulController_debugLevel >= 3) {
                                    System.out.println("state visited again, updated saved local_min to: ");
                                    for (int ii = 0; ii < a_LocalStateMinimums.length; ii++) {
                                        System.out.print(a_LocalStateMinimums[ii] + " ");
                                    }
                                    System.out.println("state visited again, updated saved local_min counters to: ");
                                    for (int ii = 0; ii < a_LocalStateMinimumsCounter.length; ii++) {
                                        System.out.print(a_LocalStateMinimumsCounter[ii] + " ");
                                    }
                                    System.out.println();
                                }
                            }
                        }
                        
                        // The child shares the concurrentEvents list with any sibling children
                        // created from this state.
                        VisitedTOState newNode = new VisitedTOState(next_global_state, a_current, a_LocalStateMinimums,
                                a_LocalStateMinimumsCounter, concurrentEvents);
                        visitedStates.add(newNode);

                        if(this.statefulController_debugLevel >= .5){
                            System.out.println("Visited state added to queue: " + newNode+", size is "+visitedStates.size());
                        }

                        // Only states whose counts cover the prefix are collected; states still
                        // inside the prefix just have their event recorded.
                        boolean executedAllPrefixEvents = executedAllPrefixEvents(a_current);
                        if(this.statefulController_debugLevel >= .5){
                            System.out.println("executedAllPrefixEvents:  " + executedAllPrefixEvents);
                        }
                        if (!executedAllPrefixEvents) {
                            // Destination local-minimum key, built like the other keys from
                            // threads 1..n.
                            StringBuffer buff_dest_local_min = new StringBuffer();
                            for(int k=1;k<a_LocalStateMinimums.length;k++){
                                buff_dest_local_min.append(a_LocalStateMinimums[k]);
                                buff_dest_local_min.append(",");
                            }
                            buff_dest_local_min.deleteCharAt(buff_dest_local_min.length()-1);
                            e.setDestinationStatefulGlobalState(buff_dest_local_min.toString());
                            if(this.statefulController_debugLevel >= 3){
                                System.out.println("e's DestinationGlobalState: " + buff_dest_local_min.toString());
                            }
                            // Every kind that runs gets the parent's local-minimum key as source;
                            // for completions and entries the partner send gets the same source
                            // and destination.
                            if (eType2.equals(eventTypeParameters.ASYNCH_SEND)
                                    || eType2.equals(eventTypeParameters.UNACCEPTED_ASYNCH_SEND)) {
                                e.setSourceStatefulGlobalState(buff_local_min_key.toString());
                            } else if (eType2.equals(eventTypeParameters.ASYNCH_RECEIVE)) {
                                e.setSourceStatefulGlobalState(buff_local_min_key.toString());
                            } else if (eType2.equals(eventTypeParameters.SEMAPHORE_COMPLETION)
                                    || eType2.equals(eventTypeParameters.LOCK_COMPLETION)
                                    || eType2.equals(eventTypeParameters.MONITOR_ENTRY)) {
                                e.setSourceStatefulGlobalState(buff_local_min_key.toString());
                                Event partner = e.getPartner();
                                partner.setSourceStatefulGlobalState(buff_local_min_key.toString());
                                partner.setDestinationStatefulGlobalState(buff_dest_local_min.toString());
                            } else {
                                System.out.println("Internal Error in generateTOGlobalStatesFromPOSequence: Synchronous msg receive event");
                                System.out.flush();
                                System.exit(1);
                            }

                            // Caller and called ids and indices come from e and its partner: e is
                            // the caller side for a send and the called side for a receive; with
                            // no partner the other side stays -1.
                            int callerID = -1, called_ID=-1, caller_index=-1, callee_index=-1;

                            if(e.getType()==Event.SND){
                                callerID = e.getOwner().getId();
                                caller_index = e.getIndex();
                                Event partner = e.getPartner();
                                if(partner!=null){
                                    called_ID = partner.getOwner().getId();
                                    callee_index = partner.getIndex();
                                }
                            } else{
                                called_ID = e.getOwner().getId();
                                callee_index = e.getIndex();
                                Event partner = e.getPartner();
                                if(partner!=null){
                                    callerID = partner.getOwner().getId();
                                    caller_index = partner.getIndex();
                                }
                            }

                            // Snapshot of the event's data, including the stateful states just
                            // set, recorded as not disabled.
                            executedEvent executedEv = new executedEvent(callerID, called_ID, caller_index, callee_index, e.getChannelName(), e.getTimestamp(),
                                    e.getLabel(),
                                    e.getIsEntry(), e.getEventType2(),
                                    e.isRecollected(),
                                    e.getSourceStateSender(), e.getSourceStateReceiver(), e.getDestinationStateSender(),
                                    e.getDestinationStateReceiver(),
                                    e.getSourceStatefulGlobalState(), e.getDestinationStatefulGlobalState(),
                                    e.getDestinationStateRevisited(), e.isChanged());
                            executedEv.setIsDisabledEvent(false);
                            executedEvents.add(executedEv);
                        } else {
                            // Same destination local-minimum key as in the branch above, rebuilt
                            // for this branch.
                            StringBuffer buff_dest_local_min = new StringBuffer();
                            for(int k=1;k<a_LocalStateMinimums.length;k++){
                                buff_dest_local_min.append(a_LocalStateMinimums[k]);
                                buff_dest_local_min.append(",");
                            }
                            buff_dest_local_min.deleteCharAt(buff_dest_local_min.length()-1);
                            // Under SRA a collected state whose concurrent events are still
                            // pending is entered as the literal SRA instead of its key.
                            if(statefulController_SRA){
                                if(concurrentEvents.size() > 0){
                                    collectedStates.add("SRA");
                                    stateSequence.append("SRA");
                                    stateSequence.append(" ");
                                } else {
                                    collectedStates.add(buff_memo_key.toString());
                                    stateSequence.append(buff_memo_key.toString());
                                    stateSequence.append(" ");
                                }
                            } else {
                                collectedStates.add(buff_memo_key.toString());
                                stateSequence.append(buff_memo_key.toString());
                                stateSequence.append(" ");
                            }
                            // The cloned counts are stored, so later changes for other children do
                            // not alter this entry.
                            currentVersions.add(a_current);
                            getStateSignature(a_current, former_sequenceSignature, prefix_index, statefulController_m);
                            // Without POR/SRA the destination is the local-minimum key. With
                            // POR/SRA it is the source state key while concurrent events remain,
                            // else the state reached, as for the completion's partner below.
                            if(!statefulController_POR && !statefulController_SRA){
                                // Without POR or SRA the recorded destination is the local-minimum
                                // key. With either reduction it is the source key while concurrent
                                // events remain, else the key of the state reached.
                                collectedDestinationStates.add(buff_dest_local_min.toString());
                                collectedDestinationStateBuilder.append(buff_dest_local_min.toString());
                                collectedDestinationStateBuilder.append(" ");
                                e.setDestinationStatefulGlobalState(buff_dest_local_min.toString());
                                if(this.statefulController_debugLevel >= 3){
                                    System.out.println("e's DestinationGlobalState: " + buff_dest_local_min.toString());
                                }
                            } else if(concurrentEvents.size() > 0){
                                collectedDestinationStates.add(buff_source_key.toString());
                                collectedDestinationStateBuilder.append(buff_source_key.toString());
                                collectedDestinationStateBuilder.append(" ");
                                e.setDestinationStatefulGlobalState(buff_source_key.toString());
                                if(this.statefulController_debugLevel >= 3){
                                    System.out.println("e's DestinationGlobalState: " + buff_source_key.toString());
                                }
                            } else {
                                collectedDestinationStates.add(buff_memo_key.toString());
                                collectedDestinationStateBuilder.append(buff_memo_key.toString());
                                collectedDestinationStateBuilder.append(" ");
                                e.setDestinationStatefulGlobalState(buff_memo_key.toString());
                                if(this.statefulController_debugLevel >= 3){
                                    System.out.println("e's DestinationGlobalState: " + buff_memo_key.toString());
                                }
                            }
                            // collectedCallerCalled records the thread whose minimum is tracked
                            // for the event: the owner for asynchronous events and the caller for
                            // completions and entries.
                            if (eType2.equals(eventTypeParameters.ASYNCH_SEND)
                                    || eType2.equals(eventTypeParameters.UNACCEPTED_ASYNCH_SEND)) {
                                collectedCallerCalled.add(Integer.valueOf(e.getOwner().getId()));
                                e.setSourceStatefulGlobalState(buff_local_min_key.toString());
                            } else if (eType2.equals(eventTypeParameters.ASYNCH_RECEIVE)) {
                                collectedCallerCalled.add(Integer.valueOf(e.getOwner().getId()));
                                e.setSourceStatefulGlobalState(buff_local_min_key.toString());
                            } else if (eType2.equals(eventTypeParameters.SEMAPHORE_COMPLETION)
                                    || eType2.equals(eventTypeParameters.LOCK_COMPLETION)
                                    || eType2.equals(eventTypeParameters.MONITOR_ENTRY)) {
                                collectedCallerCalled.add(Integer.valueOf(e.getPartnerPid()));
                                e.setSourceStatefulGlobalState(buff_local_min_key.toString());
                                Event partner = e.getPartner();
                                partner.setSourceStatefulGlobalState(buff_local_min_key.toString());
                                // The partner send's destination follows the same three-way choice
                                // as the event's own.
                                if(!statefulController_POR && !statefulController_SRA){
                                    partner.setDestinationStatefulGlobalState(buff_dest_local_min.toString());
                                } else if(concurrentEvents.size() > 0){
                                    partner.setDestinationStatefulGlobalState(buff_source_key.toString());
                                } else {
                                    partner.setDestinationStatefulGlobalState(buff_memo_key.toString());
                                }
                                if(this.statefulController_debugLevel >= 3){
                                    System.out.println("add to collectedCallerCalled: " + e.getPartnerPid());
                                }
                            } else {
                                System.out.println("Internal Error in generateTOGlobalStatesFromPOSequence: Synchronous msg receive event");
                                System.out.flush();
                                System.exit(1);
                            }

                            int callerID = -1, called_ID=-1, caller_index=-1, callee_index=-1;

                            if(e.getType()==Event.SND){
                                callerID = e.getOwner().getId();
                                caller_index = e.getIndex();
                                Event partner = e.getPartner();
                                if(partner!=null){
                                    called_ID = partner.getOwner().getId();
                                    callee_index = partner.getIndex();
                                }
                            } else{
                                called_ID = e.getOwner().getId();
                                callee_index = e.getIndex();
                                Event partner = e.getPartner();
                                if(partner!=null){
                                    callerID = partner.getOwner().getId();
                                    caller_index = partner.getIndex();
                                }
                            }

                            executedEvent executedEv = new executedEvent(callerID, called_ID, caller_index, callee_index, e.getChannelName(), e.getTimestamp(),
                                    e.getLabel(),
                                    e.getIsEntry(), e.getEventType2(),
                                    e.isRecollected(),
                                    e.getSourceStateSender(), e.getSourceStateReceiver(), e.getDestinationStateSender(),
                                    e.getDestinationStateReceiver(),
                                    e.getSourceStatefulGlobalState(), e.getDestinationStatefulGlobalState(),
                                    e.getDestinationStateRevisited(), e.isChanged());
                            // Only collected events go into collectedEvents; every event that runs
                            // also goes into executedEvents below.
                            collectedEvents.add(executedEv);
                            if(this.statefulController_debugLevel >= 3){
                                System.out.println("add to collectedEvents event : " + executedEv);
                            }
                            executedEv.setIsDisabledEvent(false);
                            executedEvents.add(executedEv);
                        }

                        if(this.statefulController_CHECKGLOBALCONSTRAINTS){
                            // Constraints at the destination are the union of those already stored
                            // there and those of the source state, each added once, plus one new
                            // constraint when more than one event was enabled here.
                            ArrayList constraints = constraintsForCollectedStates.get(buff_memo_key.toString());
                            if (constraints == null) {
                                constraints = new ArrayList();
                            }

                            ArrayList constraints_from_parent = constraintsForCollectedStates.get(buff_source_key.toString());
                            if(constraints_from_parent!=null){
                                for(int ii = 0; ii < constraints_from_parent.size(); ii++){
                                    globalConstraint gc = (globalConstraint)constraints_from_parent.get(ii);
                                    if(!constraints.contains(gc))
                                        constraints.add(gc);
                                }
                            }

                            // Sized by the number of enabled events; it gets one (thread, source
                            // local state) entry per enabled event.
                            globalConstraint gc = new globalConstraint(enabledEvents.size());
                            if (enabledEvents.size() > 1) {

                                // Reassigned for each enabled event before use, so -1 never
                                // reaches an array index.
                                int processID = -1;
                                boolean concurrent = true;
                                boolean allBlackEvents = true;
                                for (int jj = 0; jj < enabledEvents.size(); jj++) {
                                    Event ev = (Event) enabledEvents.get(jj);
                                    eventTypeParameters.eventType eT2 = ev.getEventType2();
                                    if (eT2.equals(eventTypeParameters.ASYNCH_SEND)
                                            || eT2.equals(eventTypeParameters.UNACCEPTED_ASYNCH_SEND)) {
                                        processID = ev.getOwner().getId();
                                    } else if (eT2.equals(eventTypeParameters.ASYNCH_RECEIVE)) {
                                        processID = ev.getOwner().getId();
                                    } else if (eT2.equals(eventTypeParameters.SEMAPHORE_COMPLETION)
                                            || eT2.equals(eventTypeParameters.LOCK_COMPLETION)
                                            || eT2.equals(eventTypeParameters.MONITOR_ENTRY)) {
                                        processID = ev.getPartnerPid();
                                        // allBlackEvents stays true only if no enabled completion
                                        // or entry is alive; asynchronous events do not affect it.
                                        if (ev.getAlive()) {
                                            allBlackEvents = false;
                                        }
                                    }
                                    else {
                                        System.out.println("Internal Error in generateTOGlobalStatesFromPOSequence: Synchronous msg receive event");
                                        System.out.flush();
                                        System.exit(1);
                                    }

                                    //if the source local state can be reached again from the
                                    //destination local state, the constraint is void

                                    int destinationLocalStateIndex = globalStates_of_events.get(ev)[processID];
                                    // The enabled event's thread: its current and next local
                                    // states are turned into program counters for the reachability
                                    // test.
                                    int sourceLocalStateIndex = sourceStates[processID];
                                    String destinationLocalState = stateGenerator.getInstance().getLocalStateFromIndex(processID, destinationLocalStateIndex);
                                    String sourceLocalState = stateGenerator.getInstance().getLocalStateFromIndex(processID, sourceLocalStateIndex);
                                    if(this.statefulController_debugLevel >= 3){
                                        System.out.println("Thread "+processID+" destinationLocalStateIndex:"+destinationLocalStateIndex
                                                +", sourceLocalStateIndex:"+sourceLocalStateIndex);
                                        System.out.println("Thread "+processID+" destinationLocalState:"+destinationLocalState
                                                +", sourceLocalState:"+sourceLocalState);
                                    }
                                    String destinationLocalPC = null, sourceLocalPC=null;
                                    // getLocalPC parses the local state into its program counter;
                                    // the other branch supplies the label terminate instead.
                                    if(destinationLocalState != "-1:-1") {
                                        destinationLocalPC = getLocalPC(destinationLocalState, processID, 0);
                                    } else{
                                        if(this.statefulController_debugLevel >= 3){
                                            System.out.println("destinationLocalPC: -1:-1");
                                        }
                                        destinationLocalPC = "terminate";
                                    }
                                    if(sourceLocalState != "-1:-1") {
                                        sourceLocalPC = getLocalPC(sourceLocalState, processID, 0);
                                    } else{
                                        if(this.statefulController_debugLevel >= 3){
                                            System.out.println("currentLocalPC: -1:-1");
                                        }
                                        sourceLocalPC = "terminate";
                                    }
                                    if(this.statefulController_debugLevel >= 3){
                                        System.out.println("Thread "+processID+" destinationLocalPC:"+destinationLocalPC);
                                        System.out.println("Thread "+processID+" sourceLocalPC:"+sourceLocalPC);
                                    }
                                    // Thread ids are offset by m+1 so the controller sees
                                    // non-main, non-monitor threads from 0. If any enabled event's
                                    // source PC is reachable again from its destination PC, the
                                    // whole constraint is dropped.
                                    boolean reachable = statefulController.isReachable(destinationLocalPC, sourceLocalPC, processID - (statefulController_m+1));
                                    if(this.statefulController_debugLevel >= 3){
                                         System.out.println("reachable: " + reachable);
                                    }
                                    if (reachable) {
                                        //constraint is white
                                        concurrent = false;
                                        gc = null;
                                        break;
                                    }

                                    // Records the enabled event's thread and its source local
                                    // state, the state the constraint refers to.
                                    globalConstraint.enabledConcurrentEvent ece = new globalConstraint.enabledConcurrentEvent(processID, sourceLocalStateIndex);
                                    gc.add(ece);
                                } //end for jj

                                if (concurrent) {
                                    if (allBlackEvents) {
                                        gc.setAllBlackEvents(true);
                                    }
                                }

                                if(concurrent) {
                                    if(this.statefulController_debugLevel >= 3){
                                        System.out.println("for state "+buff_enabled_event_key+" adding "
                                            +(gc.getAllBlackEvents()?"black":"white")
                                            +" constraint: "+gc);
                                    }
                                    // contains relies on globalConstraint equality, so an equal
                                    // constraint from the parent is not added twice.
                                    if(!constraints.contains(gc))
                                        constraints.add(gc);
                                    if(this.statefulController_debugLevel >= 3){
                                        System.out.println("for state "+buff_enabled_event_key+" new constraints: ");
                                    }
                                    for(Object g : constraints){
                                        if(this.statefulController_debugLevel >= 3){
                                            System.out.println(g);
                                        }
                                    }
                                }
                            }//end if enabledEvents.size()>1
                            // Written back even when unchanged, so the destination key has an
                            // entry for its children to inherit.
                            constraintsForCollectedStates.put(buff_memo_key.toString(), constraints);
                        }//if stateful controller constraints on
                        
                    }//end if executed
                    else { //disabled Event
                        // A disabled event's next state is numbered for visualization and given
                        // local minimums and constraints, but no child is queued, so the search
                        // does not continue from it.
                        if(this.statefulController_debugLevel >= .5){
                            System.out.println("Disabled event:");
                            System.out.println(e);
                        }

                        int[] next_global_state = globalStates_of_events.get(e);
                        StringBuffer buff_disabled = new StringBuffer();
                        for(int k = 1 ; k < next_global_state.length ; k++){
                            buff_disabled.append(next_global_state[k]+",");
                        }
                        // The key of the state the disabled event would reach, built the same way
                        // as for events that run.
                        buff_disabled.deleteCharAt(buff_disabled.length()-1);
                        if(this.statefulController_debugLevel >= .5){
                            System.out.println("state visited by disabled event: ");
                            System.out.println(buff_disabled);
                            System.out.println();
                        }
                        
                        //Viz
                        if(visualize == propertyParameters.VISUALIZEON){
                            if(!statesForVisualization.containsKey(buff_disabled.toString())){
                                int value = statesForVisualization.size()+1;
                                if(statesForVisualization.put(buff_disabled.toString(), value)!=null){
                                    System.out.println();
                                    System.out.println("disbaled (destination) state key "+buff_disabled+
                                            " already in visualization map.");
                                    System.exit(1);
                                }
                            }
                            Integer sourceID = statesForVisualization.get(buff_source_key.toString());
                            Integer destID = statesForVisualization.get(buff_disabled.toString());
                            if(sourceID==null || destID==null){
                                System.out.println("Internal Error: disbaled event source state ID:"+(sourceID.intValue()+1)+
                                        " or destination state ID:"+(destID.intValue()+1)+
                                        " is not in statesForVisualization.");
                                System.exit(1);
                            }
                            visualTransition vt = new visualTransition(buff_source_key.toString(), sourceID, buff_disabled.toString(), destID, 
                                    (e.getLabel()==null || e.getLabel().equals(""))?"t":e.getLabel());
                            visualTransitions.add(vt);
                        }
                        
                        // INIT local_mins and local_mins counters
                        int[] a_LocalStateMinimums = currentState.getLocalStateMinimums().clone();
                        // Cloned so the disabled branch cannot alter the polled state's arrays.
                        int[] a_LocalStateMinimumsCounter = currentState.getLocalStateMinimumsCounter().clone();
                        if(this.statefulController_debugLevel >= 3){
                            System.out.println("current LocalStateMinimums: length is: " + a_LocalStateMinimums.length);
                            for (int ii = 0; ii < a_LocalStateMinimums.length; ii++) {
                                System.out.print(a_LocalStateMinimums[ii] + " ");
                            }
                            System.out.println();
                            System.out.println("current LocalStateMinimumsCounter: length is: " + a_LocalStateMinimumsCounter.length);
                            for (int ii = 0; ii < a_LocalStateMinimumsCounter.length; ii++) {
                                System.out.print(a_LocalStateMinimumsCounter[ii] + " ");
                            }
                            System.out.println();
                            System.out.println("update local state mins for disabled event");
                        }
                        
                        //update current local state if it is min within, for each disabled event.
                        eventTypeParameters.eventType eType2 = e.getEventType2();
                        
                        // Same key as buff_disabled, built separately and used as the key of the
                        // saved local minimums.
                        StringBuffer buff_disabled_key = new StringBuffer();
                        for(int k=1;k<next_global_state.length;k++){
                            buff_disabled_key.append(next_global_state[k]);
                            buff_disabled_key.append(",");
                        }
                        buff_disabled_key.deleteCharAt(buff_disabled_key.length()-1);
                        
                        //Incremental Collection: consumed all events at state.
                        if(statefulController_INCREMENTALCOLLECTION && statefulController_INIT_LOCALMIN_TO_NEXTVARIANT_LOCAL_MIN){
                            Integer number_e_occ = occurrencesForEvents.get(e); 

                                
                            if (number_e_occ == null) {
                                if(this.statefulController_debugLevel >= .5){
                                    System.out.println("Warning in generate TO states: no occurrences for disabledEvent"
                                            +" since this is first time it has been seen");
                                    System.out.println("disabled event is: "+e);
                                    System.out.flush();
                                }
                                // First sighting uses the same starting countdown as for events
                                // that run: the number of other enabled events.
                                int first_value = (enabledEvents.size() - 1);
                                if(first_value < 0) {
                                    System.out.println("Internal Error in generate TO states: first value < 0");
                                    System.out.flush();
                                    System.exit(1);
                                }
                                if(first_value>0){
                                    if (this.statefulController_debugLevel >= 3) {
                                        System.out.println("First value for e is " + first_value);
                                    }
                                    occurrencesForEvents.put(e, new Integer(first_value));
                                } else{
                                    if (this.statefulController_debugLevel >= 3) {
                                        System.out.println("first value for e is 0, update local min");
                                    }
                                    //f = 0 ==> find min for e and exit.
                                    if (eType2.equals(eventTypeParameters.ASYNCH_SEND)
                                            || eType2.equals(eventTypeParameters.UNACCEPTED_ASYNCH_SEND)) {
                                        int procID = e.getOwner().getId();
                                        a_LocalStateMinimums[procID] = next_global_state[procID];
                                        if (this.statefulController_debugLevel >= 3) {
                                            System.out.println("LocalStateMinimums: Changed min for: " + procID);
                                            for (int ii = 0; ii < a_LocalStateMinimums.length; ii++) {
                                                System.out.print(a_LocalStateMinimums[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                        a_LocalStateMinimumsCounter[procID]++;
                                        if (this.statefulController_debugLevel >= 3) {
                                            for (int ii = 0; ii < a_LocalStateMinimumsCounter.length; ii++) {
                                                System.out.print(a_LocalStateMinimumsCounter[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                    } else if (eType2.equals(eventTypeParameters.ASYNCH_RECEIVE)) {
                                        int procID = e.getOwner().getId();
                                        a_LocalStateMinimums[procID] = next_global_state[procID];
                                        if (this.statefulController_debugLevel >= 3) {
                                            System.out.println("LocalStateMinimums: Changed min for: " + procID);
                                            for (int ii = 0; ii < a_LocalStateMinimums.length; ii++) {
                                                System.out.print(a_LocalStateMinimums[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                        a_LocalStateMinimumsCounter[procID]++;
                                        if (this.statefulController_debugLevel >= 3) {
                                            for (int ii = 0; ii < a_LocalStateMinimumsCounter.length; ii++) {
                                                System.out.print(a_LocalStateMinimumsCounter[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                    } else if (eType2.equals(eventTypeParameters.SEMAPHORE_COMPLETION)
                                            || eType2.equals(eventTypeParameters.LOCK_COMPLETION)
                                            || eType2.equals(eventTypeParameters.MONITOR_ENTRY)) {
                                        int procID = e.getPartnerPid();
                                        a_LocalStateMinimums[procID] = next_global_state[procID];
                                        if (this.statefulController_debugLevel >= 3) {
                                            System.out.println("LocalStateMinimums: Changed min for: " + procID);
                                            for (int ii = 0; ii < a_LocalStateMinimums.length; ii++) {
                                                System.out.print(a_LocalStateMinimums[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                        a_LocalStateMinimumsCounter[procID]++;
                                        if (this.statefulController_debugLevel >= 3) {
                                            for (int ii = 0; ii < a_LocalStateMinimumsCounter.length; ii++) {
                                                System.out.print(a_LocalStateMinimumsCounter[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                    } else {
                                        System.out.println("Internal Error in generateTOGlobalStatesFromPOSequence: Synchronous msg receive event");
                                        System.out.flush();
                                        System.exit(1);
                                    }
                                }
                            } else {
                                // Unlike the branch for events that run, only one is subtracted
                                // before adding the enabled count: stored 2 with one enabled gives
                                // 2-1+1=2.
                                int current_value = number_e_occ.intValue();
                                current_value--;
                                current_value += enabledEvents.size();
                                
                                if(current_value < 0) {
                                    System.out.println("Internal Error in generate TO states: currentValue < 0");
                                    System.out.flush();
                                    System.exit(1);
                                }
                                if (current_value>0) {
                                    if (this.statefulController_debugLevel >= 3) {
                                        System.out.println("New value for e is " + current_value);
                                    }
                                    occurrencesForEvents.put(e, new Integer(current_value));
                                } else {
                                    if (this.statefulController_debugLevel >= 3) {
                                        System.out.println("new value for e is 0, update local min");
                                    }
                                    // At zero the entry is removed and the thread's minimum moves,
                                    // as for events that run.
                                    occurrencesForEvents.remove(e);

                                    if (eType2.equals(eventTypeParameters.ASYNCH_SEND)
                                            || eType2.equals(eventTypeParameters.UNACCEPTED_ASYNCH_SEND)) {
                                        int procID = e.getOwner().getId();
                                        a_LocalStateMinimums[procID] = next_global_state[procID];
                                        if (this.statefulController_debugLevel >= 3) {
                                            System.out.println("LocalStateMinimums: Changed min for: " + procID);
                                            for (int ii = 0; ii < a_LocalStateMinimums.length; ii++) {
                                                System.out.print(a_LocalStateMinimums[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                        a_LocalStateMinimumsCounter[procID]++;
                                        if (this.statefulController_debugLevel >= 3) {
                                            for (int ii = 0; ii < a_LocalStateMinimumsCounter.length; ii++) {
                                                System.out.print(a_LocalStateMinimumsCounter[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                    } else if (eType2.equals(eventTypeParameters.ASYNCH_RECEIVE)) {
                                        int procID = e.getOwner().getId();
                                        a_LocalStateMinimums[procID] = next_global_state[procID];
                                        if (this.statefulController_debugLevel >= 3) {
                                            System.out.println("LocalStateMinimums: Changed min for: " + procID);
                                            for (int ii = 0; ii < a_LocalStateMinimums.length; ii++) {
                                                System.out.print(a_LocalStateMinimums[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                        a_LocalStateMinimumsCounter[procID]++;
                                        if (this.statefulController_debugLevel >= 3) {
                                            for (int ii = 0; ii < a_LocalStateMinimumsCounter.length; ii++) {
                                                System.out.print(a_LocalStateMinimumsCounter[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                    } else if (eType2.equals(eventTypeParameters.SEMAPHORE_COMPLETION)
                                            || eType2.equals(eventTypeParameters.LOCK_COMPLETION)
                                            || eType2.equals(eventTypeParameters.MONITOR_ENTRY)) {
                                        int procID = e.getPartnerPid();
                                        a_LocalStateMinimums[procID] = next_global_state[procID];
                                        if (this.statefulController_debugLevel >= 3) {
                                            System.out.println("LocalStateMinimums: Changed min for: " + procID);
                                            for (int ii = 0; ii < a_LocalStateMinimums.length; ii++) {
                                                System.out.print(a_LocalStateMinimums[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                        a_LocalStateMinimumsCounter[procID]++;
                                        if (this.statefulController_debugLevel >= 3) {
                                            for (int ii = 0; ii < a_LocalStateMinimumsCounter.length; ii++) {
                                                System.out.print(a_LocalStateMinimumsCounter[ii] + " ");
                                            }
                                            System.out.println();
                                        }
                                    } else {
                                        System.out.println("Internal Error in generateTOGlobalStatesFromPOSequence: Synchronous msg receive event");
                                        System.out.flush();
                                        System.exit(1);
                                    }

                                }
                            }                        
                            
                            //Save/update local min at this state
                            state_and_local_min v = LocalStateMinimums_and_LocalStateMinimumsCounter_of_states.get(buff_disabled_key.toString());
                            // Merged with any saved entry by the larger-counter rule, though no
                            // child carries these arrays on.
                            if(v==null){
                                v = new state_and_local_min(a_LocalStateMinimums,a_LocalStateMinimumsCounter);
                                LocalStateMinimums_and_LocalStateMinimumsCounter_of_states.put(buff_disabled_key.toString(),v);
                                if (this.statefulController_debugLevel >= 3) {
                                    System.out.println("first time visited state, saved local_min");
                                }
                            } else{
                                //update
                                if(this.statefulController_debugLevel >= 3){
                                    System.out.println("state visited again, update saved local_min.");
                                }
                                for(int ii=0;ii<a_LocalStateMinimums.length;ii++){
                                    if(v.LocalStateMinimumsCounter[ii] != a_LocalStateMinimumsCounter[ii]){
                                        if(v.LocalStateMinimumsCounter[ii]<a_LocalStateMinimumsCounter[ii]){
                                            v.LocalStateMinimumsCounter[ii]=a_LocalStateMinimumsCounter[ii];
                                            v.LocalStateMinimums[ii]=a_LocalStateMinimums[ii];
                                        } else if(v.LocalStateMinimumsCounter[ii]>a_LocalStateMinimumsCounter[ii]){
                                            a_LocalStateMinimumsCounter[ii]=v.LocalStateMinimumsCounter[ii];
                                            a_LocalStateMinimums[ii]=v.LocalStateMinimums[ii];
                                        } else{
                                            System.out.println("Internal Error: comparing local_min and saved_local min counters.");
                                            System.out.flush();
                                            System.exit(1);
                                        }
                                    }
                                }
                                LocalStateMinimums_and_LocalStateMinimumsCounter_of_states.put(buff_disabled_key.toString(),v);
                                if (this.statefulController_debugLevel >= 3) {
                                    System.out.println("state visited again, updated saved local_min to: ");
                                    for (int ii = 0; ii < a_LocalStateMinimums.length; ii++) {
                                        System.out.print(a_LocalStateMinimums[ii] + " ");
                                    }
                                    System.out.println("state visited again, updated saved local_min counters to: ");
                                    for (int ii = 0; ii < a_LocalStateMinimumsCounter.length; ii++) {
                                        System.out.print(a_LocalStateMinimumsCounter[ii] + " ");
                                    }
                                    System.out.println();
                                }
                            }
                        }
                        
                        
                        // Constraints for the disabled event's next state are built as for events
                        // that run: inherited from the source state plus one new constraint when
                        // more than one event is enabled.
                        if(this.statefulController_CHECKGLOBALCONSTRAINTS){
                            ArrayList constraints = constraintsForCollectedStates.get(buff_disabled.toString());
                            if (constraints == null) {
                                constraints = new ArrayList();
                            }

                            ArrayList constraints_from_parent = constraintsForCollectedStates.get(buff_source_key.toString());
                            if(constraints_from_parent!=null){
                                for(int ii = 0; ii < constraints_from_parent.size(); ii++){
                                    globalConstraint gc = (globalConstraint)constraints_from_parent.get(ii);
                                    if(!constraints.contains(gc))
                                        constraints.add(gc);
                                }
                            }

                            // Sized by the number of enabled events, as in the branch for events
                            // that run.
                            globalConstraint gc = new globalConstraint(enabledEvents.size());
                            if (enabledEvents.size() > 1)  {
                                int processID = -1;
                                boolean concurrent = true;
                                boolean allBlackEvents = true;
                                for (int jj = 0; jj < enabledEvents.size(); jj++) {
                                    Event ev = (Event) enabledEvents.get(jj);
                                    eventTypeParameters.eventType eT2 = ev.getEventType2();
                                    if (eT2.equals(eventTypeParameters.ASYNCH_SEND)
                                            || eT2.equals(eventTypeParameters.UNACCEPTED_ASYNCH_SEND)) {
                                        processID = ev.getOwner().getId();
                                    } else if (eT2.equals(eventTypeParameters.ASYNCH_RECEIVE)) {
                                        processID = ev.getOwner().getId();
                                    } else if (eT2.equals(eventTypeParameters.SEMAPHORE_COMPLETION)
                                            || eT2.equals(eventTypeParameters.LOCK_COMPLETION)
                                            || eT2.equals(eventTypeParameters.MONITOR_ENTRY)) 
                                    {
                                        processID = ev.getPartnerPid();
                                        if (ev.getAlive()) {
                                            allBlackEvents = false;
                                        }
                                    } else {
                                        System.out.println("Internal Error in generateTOGlobalStatesFromPOSequence: Synchronous msg receive event");
                                        System.out.flush();
                                        System.exit(1);
                                    }

                                    int destinationLocalStateIndex = globalStates_of_events.get(ev)[processID];
                                    int sourceLocalStateIndex = sourceStates[processID];
                                    String destinationLocalState = stateGenerator.getInstance().getLocalStateFromIndex(processID, destinationLocalStateIndex);
                                    String sourceLocalState = stateGenerator.getInstance().getLocalStateFromIndex(processID, sourceLocalStateIndex);
                                    if(this.statefulController_debugLevel >= 3){
                                        System.out.println("Thread "+processID+" destinationLocalStateIndex:"+destinationLocalStateIndex
                                                +", sourceLocalStateIndex:"+sourceLocalStateIndex);
                                        System.out.println("Thread "+processID+" destinationLocalState:"+destinationLocalState
                                                +", sourceLocalState:"+sourceLocalState);
                                    }
                                    String destinationLocalPC = null, sourceLocalPC=null;
                                    if(destinationLocalState != "-1:-1") {
                                        destinationLocalPC = getLocalPC(destinationLocalState, processID, 0);
                                    } else{
                                        if(this.statefulController_debugLevel >= 3){
                                            System.out.println("destinationLocalPC: -1:-1");
                                        }
                                        destinationLocalPC = "terminate";
                                    }
                                    if(sourceLocalState != "-1:-1") {
                                        sourceLocalPC = getLocalPC(sourceLocalState, processID, 0);
                                    } else{
                                        if(this.statefulController_debugLevel >= 3){
                                            System.out.println("currentLocalPC: -1:-1");
                                        }
                                        sourceLocalPC = "terminate";
                                    }
                                    if(this.statefulController_debugLevel >= 3){
                                        System.out.println("Thread "+processID+" destinationLocalPC:"+destinationLocalPC);
                                        System.out.println("Thread "+processID+" sourceLocalPC:"+sourceLocalPC);
                                    }
                                    // A reachable return drops the constraint, exactly as in the
                                    // branch for events that run.
                                    boolean reachable = statefulController.isReachable(destinationLocalPC, sourceLocalPC, processID - (statefulController_m+1));
                                    if(this.statefulController_debugLevel >= 3){
                                         System.out.println("reachable: " + reachable);
                                    }
                                    if (reachable) {
                                        //constraint is white
                                        concurrent = false;
                                        gc = null;
                                        break;
                                    }

                                    globalConstraint.enabledConcurrentEvent ece = new globalConstraint.enabledConcurrentEvent(processID, sourceLocalStateIndex);
                                    gc.add(ece);
                                } //end for jj

                                if (concurrent) {
                                    if (allBlackEvents) {
                                        gc.setAllBlackEvents(true);
                                    }
                                }

                                if(concurrent) {
                                    if(this.statefulController_debugLevel >= 3){
                                        System.out.println("for state "+buff_disabled_key+" adding "
                                            +(gc.getAllBlackEvents()?"black":"white")
                                            +" constraint: "+gc);
                                    }
                                    if(!constraints.contains(gc))
                                        constraints.add(gc);
                                }
                            }//end if enabledEvents.size()>1
                            // Stored under the disabled event's next-state key even though that
                            // state is not queued.
                            constraintsForCollectedStates.put(buff_disabled.toString(), constraints);
                        }//Check Global Constraints ON

			// Caller and called ids and indices are derived as in the branch for events that run.
			int callerID = -1, called_ID=-1, caller_index=-1, callee_index=-1;

			if(e.getType()==Event.SND){
				callerID = e.getOwner().getId();
                                caller_index = e.getIndex();
				Event partner = e.getPartner();
				if(partner!=null){
					called_ID = partner.getOwner().getId();
                                        callee_index = partner.getIndex();
				}
			} else{ //e.getType()==Event.RCV
				called_ID = e.getOwner().getId();
                                callee_index = e.getIndex();
				Event partner = e.getPartner();
				if(partner!=null){
					callerID = partner.getOwner().getId();
                                        caller_index = partner.getIndex();
				}
			}
                    
                    // Uses whatever stateful source and destination states the event already
                    // carries, since none are set for disabled events.
                    executedEvent executedEv = new executedEvent(callerID, called_ID, caller_index, callee_index, e.getChannelName(), e.getTimestamp(),
                                    e.getLabel(),
				    e.getIsEntry(), e.getEventType2(),
				    e.isRecollected(),
				    e.getSourceStateSender(), e.getSourceStateReceiver(), e.getDestinationStateSender(),
				    e.getDestinationStateReceiver(),
                                    e.getSourceStatefulGlobalState(), e.getDestinationStatefulGlobalState(),
                                    e.getDestinationStateRevisited(), e.isChanged());

                    // Marked as disabled so consumers can tell it apart from events that ran.
                    executedEv.setIsDisabledEvent(true);
                    executedEvents.add(executedEv);
                    
                    }// end if disabled
                } // end for enabledEvents.size()

            } //end if (enabledEvents.size() > 0)
            else {
                // Reached when the polled state has no enabled events; other queued states would
                // mean an unfinished search, so the process stops.
                if (visitedStates.size() != 0) {
                    System.out.println("Error: no enabled transitions");
                    System.out.flush();
                    System.exit(1);
                }

                //every completing receive of the PO sequence must have been seen
                if(this.statefulController_debugLevel >= .5){
                    // At debug level 0.5 and above, every synchronous receiving event of the
                    // sequence must appear in executedEvents with matching caller, called and
                    // indices. A missing recollected one is only noted; any other missing one
                    // stops the process.
                    for(int ii = 0; ii<TO.size(); ii++){
                    Event ev = (Event) TO.get(ii);
                      eventTypeParameters.eventType e_type2 = ev.getEventType2();
                      if(e_type2.equals(eventTypeParameters.SEMAPHORE_COMPLETION)
                              || e_type2.equals(eventTypeParameters.LOCK_COMPLETION)
                              || e_type2.equals(eventTypeParameters.MONITOR_ENTRY)
                              || e_type2.equals(eventTypeParameters.SYNCH_RECEIVE)){
                         boolean found = false;
                         for(int jj=0; jj<executedEvents.size(); jj++){
                          executedEvent eve = (executedEvent) executedEvents.get(jj);
                          int ownerID = ev.getOwner().getId();
                          int ownerIndex = ev.getIndex();
                          int partnerID = (ev.getPartner()!=null?ev.getPartner().getOwner().getId():-1);
                          int partnerIndex = (ev.getPartner()!=null?ev.getPartner().getIndex():-1);
                          // An event without partner looks for caller -1 and caller index -1, the
                          // values recorded for records that have no partner.
                          if(eve.getCaller() == partnerID && eve.getCalled() == ownerID
                                  && eve.getCallerIndex() == partnerIndex && eve.getCalledIndex() == ownerIndex){
                           found = true;
                           break;
                          }
                         }
                         if(found==false){
                          if(!ev.isRecollected()){
                              System.out.println("Internal Error: Event in PO sequence not seen during state generation");
                              System.out.println("event: "+ev);
                              System.out.flush();
                              System.exit(1);
                          }
                          else{
                              System.out.println("Note: Event in PO sequence not seen during state generation - event is recollected.");
                              System.out.println("event: "+ev);
                          }
                         }
                      }
                    }
                }
                // A state with no enabled events ends the search here.
                return;
            }
        } // end while visitedStates.size() != 0
        // Reached when the last polled state had only disabled events, so no child was queued and
        // the queue ran empty.
        if(this.statefulController_debugLevel >= .5){
            System.out.println("****************last state had all disabled events***********");
        }
        if(visitedStates.size()!=0){
            System.out.println("Internal Error: visitedStates not empty");
            System.out.flush();
            System.out.flush();
            System.out.flush();
            System.exit(1);
        }
    }
    
    
    /*******************************************************************************************
     *                                                                                         *
     *  Helpers for POR and SRA                                                                *
     *                                                                                         *
     *******************************************************************************************/
    /**
     * Computes number of black receive events in variant PO sequence.
     */
    int computeNumberOfBlackEvents(int k){
        // Counts receives marked not alive across the prefixes of all non-main threads; events
        // past a thread's prefix length are not counted.
        int num_black_events = 0;
        
        for (int i = 1; i < procs.size(); i++) {
            
            int k_i = prefix_index[i];
            
            Process proc = (Process) procs.get(i);
            // Every prefix event is visited, in reverse order; unlike the prefix walks, nothing
            // stops this loop early.
            for (int ii = k_i-1; ii>=0; ii--) {
                
                Event e = proc.getEvent(ii);
                
                if (e.getType() == Event.RCV && !e.getAlive()){
                    if (this.statefulController_debugLevel >= .5) {
                        System.out.println("generateLocalMinForVariant: e is black receive");
                    }
                    num_black_events++;
                }
            }// end for
        }// end for
        return num_black_events;
    }
    
    /**
     * Generates local minimum for tested variant's send prefix.
     */
    String generateLocalMinForVariant(int k) {
        // Backs off each non-main thread's prefix as executedAllPrefixEvents does, then takes the
        // state after the last remaining event: the sender destination for a send, the receiver
        // destination for a receive, 0 for a completion, an entry, or when nothing remains.
        // Entries 1..k are returned joined by commas, so k must cover every non-main thread.
        // Example: k=2, thread 1 backed to 0 and thread 2 ending in a send with sender destination
        // 5 give "0,5".
        int[] VariantLocalStateMinimums = new int[k+1];  // variant monitors min is 0;
        for(int i=0;i<k+1;i++){
            VariantLocalStateMinimums[i]=0;
        }
        
        // Index 0 is main and is left out of the result; monitors are computed like any other
        // thread.
        for (int i = 1; i < procs.size(); i++) {
            
            int k_i = prefix_index[i];
            
            Process proc = (Process) procs.get(i);
            for (int ii = k_i-1; ii>=0; ii--) {
                
                Event e = proc.getEvent(ii);
                
                if (this.statefulController_debugLevel >= .5) {
                    System.out.println("generateLocalMinForVariant: e: "+e);
                }

                if (e.getType() == Event.SND) {
                    if(this.statefulController_debugLevel >= .5){
                        System.out.println("generateLocalMinForVariant: e is SND");
                    }
                    Event partner = e.getPartner();

                    if (this.statefulController_debugLevel >= .5) {
                        System.out.println("generateLocalMinForVariant: e partner is: "+partner);
                    }

                    boolean whiteReceivePartner = false;
                    if (partner != null) {
                        whiteReceivePartner = partner.getAlive();
                    }
                    // A send accepted by a black receive stays in the prefix, so backing off stops
                    // here.
                    if (partner != null && !whiteReceivePartner) {
                        if (this.statefulController_debugLevel >= .5) {
                            System.out.println("generateLocalMinForVariant: partner is not null and whiteReceivePartner is "+whiteReceivePartner);
                        }
                        break;
                    } else {
                        if (this.statefulController_debugLevel >= .5) {
                            System.out.println("generateLocalMinForVariant: partner is null or is a white receive");
                        }
                        //Can be for synch call or asynch send...
                        eventTypeParameters.eventType e_type2 = e.getEventType2();
                        // Only a monitor call left unaccepted or accepted by a white receive is
                        // backed off.
                        if (e_type2.equals(eventTypeParameters.MONITOR_CALL)) {
                            //e is an unaccepted call that must be skipped
                            k_i--;
                            if (this.statefulController_debugLevel >= .5) {
                                System.out.println("generateLocalMinForVariant: back up k to "+k_i);
                            }
                            if (i > 0 && k_i < 0) {
                                System.out.println("generateLocalMinForVariant: Assertion violated: k assumed to be > 0, except for main thread.");
                                System.out.flush();
                                System.out.flush();
                                System.exit(1);
                            }
                        } else {
                            System.out.println("generateLocalMinForVariant: Internal Error: unaccepted send is not a monitor_call");
                            System.out.flush();
                            System.out.flush();
                            System.exit(1);
                        }
                    }
                } else if (e.getType() != Event.RCV) {
                    System.out.println("generateLocalMinForVariant: Internal Error: event is not SND or RCV");
                    System.out.flush();
                    System.out.flush();
                    System.exit(1);
                    continue;
                } else {
                    // A black receive stops the walk; a white one is backed off.
                    if (!e.getAlive()) {
                        if (this.statefulController_debugLevel >= .5) {
                            System.out.println("generateLocalMinForVariant: e is black receive");
                        }
                        break;
                    } else {
                        if (this.statefulController_debugLevel >= .5) {
                            System.out.println("generateLocalMinForVariant: e is white receive");
                        }
                        k_i--;
                        if (this.statefulController_debugLevel >= .5) {
                            System.out.println("generateLocalMinForVariant: back up k to "+k_i);
                        }
                        if (i > 0 && k_i < 0) {
                            System.out.println("generateLocalMinForVariant: Assertion violated: k assumed to be > 0, except for main thread.");
                            System.out.flush();
                            System.out.flush();
                            System.exit(1);
                        }
                    }
                }
            }// end for
  
             // No remaining prefix events leaves the thread at 0.
             if(k_i == 0){
                             VariantLocalStateMinimums[i] = 0;
             } else{   
                             // The last remaining prefix event decides the thread's local minimum.
                             Event e_j = proc.getEvent(k_i-1);
                             if (this.statefulController_debugLevel >= .5) {
                                     System.out.println("generateLocalMinForVariant: possibly new e: " + e_j);
                             }

                             int localStateindex = -1;
                             eventTypeParameters.eventType eventType2 = e_j.getEventType2();
                             // A send leaves the thread at the sender's destination.
                             if (e_j.getType() == Event.SND) {
                                             localStateindex = e_j.getDestinationStateSender();
                                             VariantLocalStateMinimums[i] = localStateindex;
                             } else if (eventType2.equals(eventTypeParameters.SEMAPHORE_COMPLETION) 
                                     || eventType2.equals(eventTypeParameters.LOCK_COMPLETION) 
                                     || eventType2.equals(eventTypeParameters.MONITOR_ENTRY)) {
                                             //local minimum stays unchanged
                             } else { //e.getType()==Event.RCV  
                                             // Other receives, such as synchronous or asynchronous
                                             // ones, leave the thread at the receiver's
                                             // destination.
                                             localStateindex = e_j.getDestinationStateReceiver();
                                             VariantLocalStateMinimums[i] = localStateindex;
                             }
              }
        }// end for
        
        StringBuffer buff_sourceKey_local_min = new StringBuffer();
        for(int ii=1;ii<VariantLocalStateMinimums.length;ii++){
            buff_sourceKey_local_min.append(VariantLocalStateMinimums[ii]);
            buff_sourceKey_local_min.append(",");
        }
        // Removes the trailing comma; with k of 0 the buffer is empty and this throws, so k must
        // be at least 1.
        buff_sourceKey_local_min.deleteCharAt(buff_sourceKey_local_min.length()-1);

        if (this.statefulController_debugLevel >= .5) {
            System.out.println("generateLocalMinForVariant: computed local_min: "+buff_sourceKey_local_min);
        }
        return buff_sourceKey_local_min.toString();
    }
    
    /**
     * Returns true if the current version of any revisited state is part of
     * the black prefix events of this sequence.
     */
    boolean prune(ArrayList revisitedSet, statefulSequence sequence) {

        // Returns true at the first revisited state whose counts stay within the black part of
        // this sequence's prefix. Later entries are not checked, and an empty list gives false.
        boolean found = false;
        for (int i = 0; i < revisitedSet.size(); i++) {
            stateAndCurrentVersion f = (stateAndCurrentVersion) revisitedSet.get(i);
            byte[] revisited_CurrentVersion = f.getNextCurrentVersion();

            if(this.statefulController_debugLevel >= .4){
                System.out.println("prune: calling revisitedStateIsPartOfPrefix, revisited state is "+ f);
            }
            
            // Each entry's next counts are tested against the black prefix; the loop only
            // continues while the answer is false.
            found = revisitedStateIsPartOfBlackPrefixEvents(revisited_CurrentVersion);
            if (this.statefulController_debugLevel >= .4) {
                    System.out.println("prune:  revisitedStateIsPartOfBlackPrefixEvents returned " + found);
            }
            
            if (found) {
                return found;
            }
        }
        return found;
    }

    //Backs up the prefix past unaccepted monitor calls, then checks for each
    //non-monitor thread whose last prefix event does not happen after e
    //whether a new send of e's object is reachable.
    boolean checkNewSendPossible(Event e) {
        // First shortens each non-main thread's prefix by one when its last prefix event is an
        // unaccepted monitor call. Then, for each thread after the monitors, it takes the
        // timestamp of the last remaining prefix event, merged with the receive's timestamp when
        // that event is a send. When e does not happen before that timestamp, it asks whether a
        // send to e's object is reachable from that thread. The first reachable thread gives true.
        boolean found = false;
        boolean at_least_one_call = false;

        if(this.statefulController_debugLevel >= 0.5){
            System.out.println("checkNewSendPossible: prefix_index: length is: " + prefix_index.length);
            for (int ii = 0; ii < prefix_index.length; ii++) {
                System.out.print(prefix_index[ii] + " ");
            }
            System.out.println();
        }
        
        //Backup prefix index of old sends
        int[] new_prefix_index = new int[prefix_index.length];
        // Main's prefix is copied unchanged; only threads 1 onward may be shortened.
        new_prefix_index[0] =  prefix_index[0];
        
        if(this.statefulController_debugLevel >= 0.5){
            System.out.println("checkNewSendPossible: backup prefix past unaccepted sends ....");
        }
        
        for(int i=1;i<procs.size();i++){
            int k = prefix_index[i];
            
            Process proc = (Process)procs.get(i);
            // Reads the last prefix event, so every non-main thread needs a prefix of at least one
            // event here.
            Event oe = proc.getEvent(k-1);
            
            if (this.statefulController_debugLevel >= 3) {
                System.out.println("checkNewSendPossible: e: "+oe);
            }
            
            //update new prefix index for unaccepted synch calls.
            if (oe.getType() == Event.SND) {
                if(this.statefulController_debugLevel >= 3){System.out.println("e is SND");}
                Event partner = oe.getPartner();
                if (this.statefulController_debugLevel >= 3) {
                    System.out.println("e partner is: "+partner);
                }

                // Only a send with no partner is considered for shortening; an accepted send or a
                // receive keeps the full prefix.
                if (partner == null) {
                    if (this.statefulController_debugLevel >= 3) {
                        System.out.println("checkNewSendPossible: partner is null");
                    }
                    //Can be for synch call or asynch send...
                    eventTypeParameters.eventType e_type2 = oe.getEventType2();
                    // Shortening happens at most once per thread, and only for a monitor call;
                    // another unaccepted send type stops the process.
                    if (e_type2.equals(eventTypeParameters.MONITOR_CALL)) {
                        //e is an unaccepted call that must be skipped
                        k--;
                        if (this.statefulController_debugLevel >= 3) {
                            System.out.println(": back up k to "+k);
                        }
                        if (i > 0 && k < 0) {
                            System.out.println("checkNewSendPossible: Assertion violated: k assumed to be > 0, except for main thread.");
                            System.out.flush();
                            System.out.flush();
                            System.exit(1);
                        }
                    } else {
                        System.out.println("checkNewSendPossible: Internal Error: unaccepted send is not a monitor_call");
                        System.out.flush();
                        System.out.flush();
                        System.exit(1);
                    }
                } else {
                    if (this.statefulController_debugLevel >= 3) {
                        System.out.println("checkNewSendPossible: partner is not null");
                    }
                }
            } else if (oe.getType() != Event.RCV) {
                System.out.println("checkNewSendPossible: Internal Error: event is not SND or RCV");
                System.out.flush();
                System.out.flush();
                System.exit(1);
            }
            
            // Every non-main thread gets an entry, shortened or not.
            new_prefix_index[i] = k;
                if (this.statefulController_debugLevel >= 3) {
                    System.out.println("new_prefix_index["+i+"]:"+k);
            }
        }
        
        if (this.statefulController_debugLevel >= 0.5) {
            System.out.println("checkNewSendPossible: prefix_index: length is: " + prefix_index.length);
            for (int ii = 0; ii < new_prefix_index.length; ii++) {
                System.out.print(new_prefix_index[ii] + " ");
            }
            System.out.println();
        }

        // Monitors 1..m are skipped; only threads after them are checked for a new send.
        for (int i = statefulController_m+1; i < procs.size(); i++) { // don't check new monitor sends last event
        //foreach i calculate timestamp of the last event of the prefix
            
            Process proc = (Process)procs.get(i);
            int k = new_prefix_index[i];
            
            vectorTimeStamp lastET;
            
            // A thread with no remaining prefix events gets a fresh timestamp instead of one taken
            // from an event.
            if(k>0){
            
                Event oe = proc.getEvent(k-1);
                if (this.statefulController_debugLevel >= .5) {
                    System.out.println("checkNewSendPossible: lastEvent of T"+i+": "+oe);
                }
                    
                // Starts from the last remaining prefix event's timestamp.
                lastET = oe.getTimestamp();
                if (oe.getType() == Event.SND) {
                    if (this.statefulController_debugLevel >= .5) {
                        System.out.println("checkNewSendPossible: lastEvent is a SND - update timestamp: "+lastET);
                    }
                    Event partner = oe.getPartner();
                    if (this.statefulController_debugLevel >= .5) {
                        System.out.println("lastEvent partner is: "+partner);
                    }
                    // Unaccepted calls were removed from the prefix above, so a send without
                    // partner at this point stops the process.
                    if (partner == null) {
                        System.out.println("checkNewSendPossible: lastEvent partner is null, but this should have been caught");
                        System.out.flush();
                        System.exit(1);
                    } else {

                        // Skipped when that send's receive is e itself.
                        if (partner == e) {
                            if (this.statefulController_debugLevel >= .5) {
                                System.out.println("receive partner is whiteReceive so ignore this send ...");
                            }
                            continue;
                        } else {
                            vectorTimeStamp rcvET = partner.getTimestamp();
                            if (this.statefulController_debugLevel >= .5) {
                                System.out.println("receivePartner timestamp: "+rcvET);
                            }
                            // The send's timestamp is merged with its receive's timestamp through
                            // updateVectorTS before the comparison.
                            lastET.updateVectorTS(rcvET);
                            if (this.statefulController_debugLevel >= .5) {
                                System.out.println("updated send timestamp: "+lastET);
                            }
                        }                            
                    }
                } else {
                    if (this.statefulController_debugLevel >= .5) {
                        System.out.println("checkNewSendPossible: lastEvent is a Event.RCV so no need to update timestamp");
                    }
                }
            } else{
                // A thread with no prefix event gets a fresh vectorTimeStamp built from its id.
                lastET=new vectorTimeStamp(i);
            }
                    
            //check timestamp of last event with timestamp of e
            if (this.statefulController_debugLevel >= .5) {
                System.out.println("checkNewSendPossible: compare timestamps of last events and white receive ...");
            }
            // When e does not happen before this thread's last prefix point, reachability decides
            // whether the thread could still send to e's object.
            if (!e.getTimestamp().lessThan(lastET)) {
                if (this.statefulController_debugLevel >= .5) {
                    System.out.println("checkNewSendPossible: lastEvent of T"+i+
                                            " does not happen_after whiteReceive, check reachability");
                }
                at_least_one_call = true;
                // Stops at the first thread from which the send is reachable.
                if(newSendIsReachable(new_prefix_index, e, i)){
                    if (this.statefulController_debugLevel >= .5) {
                        System.out.println("checkNewSendPossible: new send reachable");
                    }
                    found = true;
                    break;
                }else{
                    if (this.statefulController_debugLevel >= .5) {
                        System.out.println("checkNewSendPossible: new send not reachable");
                    }
                }
            }
            else{
                if (this.statefulController_debugLevel >= .5) {
                    System.out.println("checkNewSendPossible: lastEvent and whiteReceive are not concurrent");
                }
            }
        }
        if (this.statefulController_debugLevel >= .5) {
                System.out.println("checkNewSendPossible: at_least_one_call = "+at_least_one_call);
        }
        
        if (this.statefulController_debugLevel >= .5) {
	        System.out.println("checkNewSendPossible: return: "+found);
        }
	return found;
    }

        //returns true if the object of e is reachable from the local PC
        //of process process_id after its last prefix event
        boolean newSendIsReachable(int[] new_prefix_index, Event e, int process_id){
                // The object name is the part of e's channel name before the first colon, so
                // "buf:put" gives "buf"; a name without a colon makes substring throw.
                String objectName = e.getChannelName().substring(0, e.getChannelName().indexOf(":"));
                if (this.statefulController_debugLevel >= 0.5) {
                    System.out.println("newSendIsReachable: objectName: " + objectName);
                }
                
                Process proc = (Process) procs.get(process_id);
                // The shortened prefix length from checkNewSendPossible, not prefix_index.
                int k = new_prefix_index[process_id];
                // Local state 0 is used when the thread has no prefix events.
                int source_local_state_index=0;
                
                if(k>0){

                    Event oe = proc.getEvent(k-1);
                    if (this.statefulController_debugLevel >= 0.5) {
                        System.out.println("newSendIsReachable: lastEvent of T"+process_id+": "+oe);
                    }
                    
                    // The thread sits at the sender's destination after a send and at the
                    // receiver's destination after a receive.
                    if (oe.getType() == Event.SND) {
                        source_local_state_index = oe.getDestinationStateSender();
                    } else{
                        source_local_state_index = oe.getDestinationStateReceiver();
                    } 
                }
                
                if (this.statefulController_debugLevel >= 0.5) {
                    System.out.println("newSendIsReachable: localStateIndex: "+source_local_state_index);
                }
                // Maps the thread's local state index to its string form before extracting the PC.
                String localState = stateGenerator.getInstance().getLocalStateFromIndex(process_id, source_local_state_index);
                String PC = null;
                // getLocalPC parses the local state into its program counter; the other branch
                // supplies the label terminate instead.
                if(localState != "-1:-1") {
                    PC = getLocalPC(localState, process_id, 0);
                } else{
                    PC = "terminate";
                }
                
                if (this.statefulController_debugLevel >= 0.5) {
                    System.out.println("newSendIsReachable: PC: "+PC);
                }
                boolean found =false;
                
                            // The controller decides whether the object is reachable from this PC
                            // of the thread.
                            if (isObjectReachableFromPC(process_id, PC, objectName)) {
                                    found = true;
                            }
                if (this.statefulController_debugLevel >= 0.5) {
                        System.out.println("newSendIsReachable: returning: "+found);
                }
                return found;
            }
    
    /**
     * Thin delegate to the controller's static reachability query; the thread id is passed
     * unchanged, without the m+1 offset used in the constraint checks.
     */
    private boolean isObjectReachableFromPC(int thread_id, String currentPC, String objectName) {
        return statefulController.isObjectReachableFromPC(thread_id, currentPC, objectName);
    }

    /**
     * Returns a list of white receive events within this sequence.
     */
    ArrayList getWhiteReceiveEvents() {
        // Returns every alive receive across all threads, in thread-then-index order, including
        // receives past the prefix.
        ArrayList whiteReceiveEvents = new ArrayList();

        for (int i = 0; i < procs.size(); i++) {
            Process proc = (Process) procs.get(i);
            for (int j = 0; j < proc.getNumOfEvents(); j++) {
                Event e = proc.getEvent(j);
                if (e.getType() == Event.RCV && e.getAlive()) {
                    whiteReceiveEvents.add(e);
                }
            }
        }
        return whiteReceiveEvents;
    }

    /**
     * Prints the counts on one line in the form [ a b c ].
     */
    void printCurrentVersion(byte[] CurrentVersion) {
        System.out.print("[ ");
        for (int i = 0; i < CurrentVersion.length; i++) {
            System.out.print(CurrentVersion[i] + " ");
        }
        System.out.println("]");
    }
    
    /**
     * Extracts the PC of thread i from a local state of the form
     * <PC-ID>:<thread-state-ID>.
     */
    private String getLocalPC(String localState, int i, int j) {
        // Splits a local state written as PC-ID:thread-state-ID on the colon, maps both ids
        // through stateGenerator for thread i, and returns the PC; the thread state and j appear
        // only in debug output. A non-numeric part throws NumberFormatException and a missing part
        // NoSuchElementException.
        String PC = null;
        String threadState = null;

        StringTokenizer localStateTokens = new StringTokenizer(localState, ":");
        int PC_ID = Integer.parseInt(localStateTokens.nextToken());
        // The first token is the PC id for thread i.
        PC = stateGenerator.getInstance().getPCFromIndex(i, PC_ID);
        int threadState_ID = Integer.parseInt(localStateTokens.nextToken());
        // The second token is the thread state id, looked up only for the debug output below.
        threadState = stateGenerator.getInstance().getStateFromIndex(i, threadState_ID);

        if(this.statefulController_debugLevel >= 3){
            System.out.println("getLocalPC: PC["+j+"]:"+PC);
            System.out.println("getLocalPC: State["+j+"]:"+threadState);
        }
        
        return PC;
    }//end method

    /**
     * Copies each process with Process.deepCopy bound to the new sequence, so copied processes
     * belong to it. Only the processes and the gene carry over; prefix_index, id, source and the
     * event counter start fresh.
     */
    public SrSeqPO deepCopy() {
        SrSeqPO newTS = new SrSeqPO();
        for (int i = 0; i < procs.size(); i++) {
            Process proc = (Process) procs.get(i);
            // Passing newTS makes the copy's owner the new sequence rather than this one.
            Process proc_copy = proc.deepCopy(newTS);
            // addProc keeps the copies in id order, the same order as this list.
            newTS.addProc(proc_copy);
        }
        newTS.setGene(this.getGene());
        return newTS;
    }
    
    /**
     * Overloads rather than overrides equals(Object), so it applies only when the argument's
     * static type is SrSeqPO. Sequences are equal when they have the same process count and each
     * process with id i equals the other sequence's process i; processes are read through
     * getProc(i), so ids must run 0..n-1.
     */
    public boolean equals(SrSeqPO seq) {
        boolean equality = true;

        int numOfProcs = getNumOfProcs();
        int testNumOfProcs = seq.getNumOfProcs();
        // A different process count ends the comparison without looking at any process.
        if (numOfProcs == testNumOfProcs) {
            for (int i = 0; i < numOfProcs; i++) {
                Process ts_i = getProc(i);
                Process testTS_i = seq.getProc(i);
                if (!ts_i.equals(testTS_i)) {
                    equality = false;
                    break;
                }
            }
        } else {
            equality = false;
        }
        return equality;
    }

    /**
     * Prints the prefix line when a prefix is set, then every send and only those receives that
     * are unmatched or black, so matched white receives are left out, and finally the source
     * sequence if one is set.
     */
    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        
        // Reads the field directly, so an unset prefix prints no line rather than zeros.
        if(prefix_index!=null){
            b.append("PREFIX INDEX: [");
            for(int kk=0; kk<prefix_index.length; kk++) {
                if(kk > 0)
                    b.append(", ");
                b.append(prefix_index[kk]);
            }
            b.append("]\n");
        }

        for (int i = 0; i < procs.size(); i++) {
            Process proc = (Process) procs.get(i);
            for (int j = 0; j < proc.getNumOfEvents(); j++) {
                Event e = proc.getEvent(j);
                if (e.getType() == Event.SND) {
                    b.append(e.toString());
                    b.append("\n");
                    
                }
                else if (e.getType() == Event.RCV) {
                    // A receive is printed when it has no partner or is not alive.
                    if (e.getPartner() == null || !e.getAlive()){
                        b.append(e.toString());
                        b.append("\n");
                    }
                }
            }
        }

        
        // Numbered as getID()+1 in the output.
        if(getSource() != null) {
            b.append("Source: " + (getID()+1) + " \n");
            b.append(getSource());
        }
        
        return b.toString();
    }
    
    
    /**
     * Dumps each process in list order, then the source sequence when one is set.
     */
    public void dump() {
                
        for (int i = 0; i < procs.size(); i++) {
            Process proc = (Process) procs.get(i);
            proc.dump();
        }

        if (getSource() != null){
            System.out.println("\nSource:");
            getSource().dump();
        }
    }
}
