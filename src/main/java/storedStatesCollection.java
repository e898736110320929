import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import jdbm.RecordManager;
import jdbm.RecordManagerFactory;
import jdbm.helper.FastIterator;
import jdbm.htree.HTree;

// class to maintain collection of stored states

class storedStatesCollection implements propertyParameters, Serializable {

    // ============================== DECLARATIONS ==============================

    private HashMap stateIndices;										// used in experiments to map each state to its counter index
    private ConcurrentHashMap<String, obligationInformation> refCountedStates;		// used when collecting out of memory states, holds on to strong refs
    AtomicBoolean incrementLock = new AtomicBoolean(false);				// used for atomic increment of refCount
    AtomicBoolean experimentLock = new AtomicBoolean(false);			// used to lock experiment state collection
    private transient WeakHashMap<String, obligationInformation> statesNew = new WeakHashMap<String, obligationInformation>();		// holds on to weak refs, made again on restore
    private Set<String> forcedStates;									// holds on to states that have been forced to the db
    private Set<String> refStoredStates;									// holds on to states that are stored by reference
    private ArrayList<String> statesNotStored = new ArrayList<String>();	// used in experiment
    private ArrayList<String> statesNotStoredThenStored = new ArrayList<String>();
    int stateCount = 0;														// used to track number of states visited
    private int stateNumber = 0;												// used to count total number of global states encountered
    private int actualSize = 0;												// used to record actual size of storage by ref counts, matches whatever is in stateIndices
    private int maxActualSize = 0;											// used to record maximum actual size of storage by ref counts in stateIndices
    private int actualSizeRefCounts = 0;									// used to record actual size of storage by ref counts in collecting map
    private int maxActualSizeRefCounts = 0;									// used to record max actual size of storage by ref counts in collecting map
    private final int maxStates = 800000;									// used to define global state capacity
    private int[] stateCounter;							// used to record number of refs assigned for each global state, in experiment
    private ArrayList allStates;										// used to store all global states internally
    private transient HTree allStatesExternal;						// used to store all global states externally
    private transient RecordManager recman;
    private int putCount = 0;												// used to commit put every commitCount
    private StatefulRT statefulRT = propertyReader.getInstance().getStatefulRTProperty();
    private StatePruning statePruning = propertyReader.getInstance().getStatePruningProperty();
    private Set<String> reachableFromRevisitedStates;					// used to collect states reachable from revisited, in experiment
    private Set<String> nonReachableFromRevisitedOrRevisitedStates;		// used to collect states that are not impacted, in experiment

    // ============================== DEBUG ==============================

    public void dumpState()
    {
        System.out.println("actualSize:" + actualSize);
        System.out.println("maxActualSize:" + maxActualSize);
    }

    int statesStored = 0;

    // ============================== CONSTRUCTION ==============================

    storedStatesCollection()
    {
        /* set initial capacity to fullbatch * 2 and the last paramater is a hint that the map will be
        accessed from multiple number of threads */
        refCountedStates = new ConcurrentHashMap<String, obligationInformation>(statefulController.FULLBATCH * 2,
                (float) 0.75, statefulController.CONCURRENCYLEVELFORCONCURRENTHASHMAP);
        // The experiment-only structures (stateIndices, stateCounter, forcedStates,
        // refStoredStates, allStates) stay null otherwise, so methods that use them without
        // checking the experiment flag must not be called outside experiments.
        if (statefulController.experiment)
        {
            // in experiment, do not need a concurrent hashmap since only used with concurrency=1
            stateIndices = new HashMap<String, Integer>();
            stateCounter = new int[maxStates];
            // used to collect the forced states so the states are not accidentally flagged
            forcedStates = new HashSet<String>();
            // used to collect ref stored states for accuracy
            refStoredStates = new HashSet<String>();
            // Java already zeroes new int arrays, so this loop only restates that every counter
            // starts at zero.
            for (int i = 0; i < maxStates; i++)
                stateCounter[i] = 0;	// important to initialize to 0
            if (statefulController.storeAllStatesInternally)
                allStates = new ArrayList();
        }

        // These sets are created only when their flags are on; the add/show/verify methods for
        // them fail on null otherwise.
        if (statefulController.COLLECTREACHABLEFROMREVISITED)
            reachableFromRevisitedStates = new HashSet<String>();	// used to collect states reachable from revisited, in experiment
        if (statefulController.COLLECTNONREACHABLEANDNONREVISITED)
            nonReachableFromRevisitedOrRevisitedStates = new HashSet<String>();
        // used to collect states that cannot be reached from revisited states, in experiment
    }

    void loadDB()
    {
        if (statefulController.storeAllStatesExternally)
            try
            {
                Properties props = new Properties();
                props.put("jdbm.cache.size", "1000");
                // Transactions are disabled, so nothing is rolled back on failure and data reaches
                // disk through the periodic commit calls and closeDB() at the end of a run.
                props.put("jdbm.disableTransactions", "true");
                props.put("jdbm.cache.type", "normal");
                // Opens the "states" store; any stored statesDB record is not used here, because a
                // new HTree is always created and registered under statesDB.
                recman = RecordManagerFactory.createRecordManager("states", props);
                recman.getNamedObject("statesDB");
                allStatesExternal = HTree.createInstance(recman);
                // Registering the recid under "statesDB" is what reloadDB() later reads back to
                // find this tree.
                recman.setNamedObject("statesDB", allStatesExternal.getRecid());
            } catch (IOException e)
            {
                System.out.println("Internal Errror: Exception creating states persistence database.");
                System.exit(1);
            }
    }

    void reloadDB()
    {
        if (statefulController.storeAllStatesExternally)
            try
            {
                Properties props = new Properties();
                props.put("jdbm.cache.size", "1000");
                props.put("jdbm.disableTransactions", "true");
                props.put("jdbm.cache.type", "normal");

                recman = RecordManagerFactory.createRecordManager("states", props);
                long i = recman.getNamedObject("statesDB");

                // getNamedObject returns 0 when no "statesDB" name has been registered, which
                // means there is no existing tree to load.
                if (i != 0)
                {
                    System.out.println("Reloading existing sequences DB...");
                    allStatesExternal = HTree.load(recman, i);
                } else
                {
                    System.out.println("Error: No file states.db.");
                    System.exit(1);
                }
            } catch (IOException e)
            {
                System.out.println("Internal Errror: Exception creating states persistence database.");
                System.exit(1);
            }
    }

    // commit what is left and close the external database at the end of a run
    void closeDB()
    {
        if (statefulController.storeAllStatesExternally)
            try
            {
                recman.close();
            } catch (IOException e)
            {
                System.out.println("Internal Error: Exception closing states persistence database.");
                System.exit(1);
            }
    }

    // statesNew is transient, so a restored collection makes it again
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        statesNew = new WeakHashMap<String, obligationInformation>();
    }

    // ============================== REFERENCE COUNTING ==============================

    // checks that no states have references left at this point
    boolean assertNoRefs(int multiBatchNumStates)
    {
        boolean success = true;
        // Any entry left in refCountedStates means some ref was never removed, unless multi-batch is
        // on and the entries are exactly the expected first refs; it prints only when they are not.
        if (refCountedStates.size() > 0)
        {
            // with multi batch next states, we expect there to be refCounts = number of first refs (number of next states).
            success = statefulController.MULTIBATCHNEXTSTATES && !statefulController.MAINTAINONESTOREDSTATEREFERENCE && refCountedStates.size() == multiBatchNumStates;
            if (statefulController.MULTIBATCHNEXTSTATES && !statefulController.MAINTAINONESTOREDSTATEREFERENCE && refCountedStates.size() != multiBatchNumStates)
                System.out.println("Internal Error: Ref counts > 0 in assertNoRefs:" + refCountedStates.size() + ", multiBatchNumStates:" + multiBatchNumStates);
        }

        // make sure no state has non-0 reference counts using stateCounters - if multibatchnumstates is on for a root state
        // we do not want the expected non-zero ref count
        if (statefulController.experiment)
        {
            if (statefulController.debugLevel >= 0.4)
                System.out.println("strong stored states collected for experiments: e.size() = " + stateIndices.size());
            // The per-index counters are scanned only when the size mismatch is found; the scan
            // checks all 800000 slots.
            if (statefulController.MULTIBATCHNEXTSTATES && !statefulController.MAINTAINONESTOREDSTATEREFERENCE && stateIndices.size() != multiBatchNumStates)
            {
                System.out.println("Internal Error: stateCounters > 0 in assertNoRefs:" + stateIndices.size());
                for (int i = 0; i < maxStates; i++)
                {
                    if (stateCounter[i] > 0)
                    {
                        success = false;
                        System.out.println("Internal Error: stateCounter > 0 in assertNoRefs: " + stateCounter[i]);
                    }
                }
            }
        }
        return success;
    }

    // ============================== WEAK REFERENCES ==============================

    // not supported, always an internal error
    void add(String q)
    {
        System.out.println("Called storedStates.add(): Internal Error");
        System.exit(1);
    }

    boolean contains(String q)
    {
        return refCountedStates.containsKey(q);
    }

    // dummy method with obligated sequence and path when next states are computed on the fly
    statefulSequence addWithObligation(String q, statefulSequence o, byte[] nextCurrentVersion, ArrayList<pathNode> path, boolean stateIsClear)
    {
        return null;
    }

    // dummy method with obligated sequence and path when next states are computed on the fly (incremental collection)
    statefulSequence addWithObligation(String q, statefulSequence o, byte[] nextCurrentVersion, ArrayList<pathNode> path, boolean stateIsClear
            , String stateSignature)
    {
        if (stateSignature == null)
        {
            System.out.println("addWithObligation: stateSignature is null.");
            System.exit(1);
        }
        return null;
    }

    // change the statefulSequence associated with the stored state
    statefulSequence changeObligation(String state, statefulSequence o, byte[] nextCurrentVersion,
                                      ArrayList<pathNode> path, boolean stateIsClear)
    {
        // The entry must already exist; the refCount is left unchanged and the previous sequence
        // is returned to the caller.
        obligationInformation oi = refCountedStates.get(state);
        if (oi != null)
        {
            statefulSequence retSequence = oi.getStatefulSequence();
            // With incremental collection the sequence itself is replaced; otherwise only the path
            // is replaced and the stored sequence is kept.
            if (statefulController.INCREMENTALCOLLECTION)
            {
                // override the current files to update
                oi.setStatefulSequence(o);
                oi.setNextCurrentVersion(nextCurrentVersion);
                if (statefulController.COLLECTROOTSTATESONLY && !stateIsClear)
                {
                    System.out.println("Internal Error: changeObligation():storing nonroot state when COLLECTROOTSTATESONLY.");
                    System.exit(1);
                }
                oi.setStateIsClear(stateIsClear);
            } else    // override the path information and state for the new state to store
            {
                if (path == null)
                {
                    System.out.println("Internal Error: addref(): null path.");
                    System.exit(1);
                }
                if (statefulController.COLLECTROOTSTATESONLY && !stateIsClear)
                {
                    System.out.println("Internal Error: changeObligation():storing nonroot state when COLLECTROOTSTATESONLY.");
                    System.exit(1);
                }
                oi.setPath(path);
                oi.setNextCurrentVersion(nextCurrentVersion);
                oi.setStateIsClear(stateIsClear);
            }
            // oi was changed in place, so this put only writes the same object back under the same
            // key.
            refCountedStates.put(state, oi);
            return retSequence;
        } else    // state to store not in collection
        {
            System.out.println("Internal Error: changeObligation: no old obligated sequence");
            System.exit(1);
        }
        return null;
    }

    // return associated obligated sequence
    statefulSequence getObligedSequence(String state)
    {
        obligationInformation oi = refCountedStates.get(state);
        if (oi == null)
        {
            System.out.println("Internal Error: missing obligation information for state: " + state);
            showRefCountedStates();
            System.exit(1);
        }
        return oi.getStatefulSequence();
    }

    // return currentVersion of the nextState associated with the stored state
    byte[] getNextCurrentVersion(String state)
    {
        // No null check here: asking for a state that has no entry throws a NullPointerException.
        obligationInformation oi = refCountedStates.get(state);
        return oi.getNextCurrentVersion();
    }

    // return associated obligated path
    ArrayList<pathNode> getPathOfObligatedSequence(String state)
    {
        // No null check: fails with a NullPointerException for a state that has no entry.
        obligationInformation oi = refCountedStates.get(state);
        return oi.getPath();
    }

    // return stateIsClear status of the path that can lead to the stored state
    boolean getStateIsClearOfObligatedSequence(String state)
    {
        obligationInformation oi = refCountedStates.get(state);
        if (oi == null)
        {
            System.out.println("Internal Error: missing obligation information for state: " + state);
            showRefCountedStates();
            System.exit(1);
        }
        return oi.getStateIsClear();
    }

    // return state signature
    String getStateSignatureOfObligatedSequence(String state)
    {
        // No null check: fails with a NullPointerException for a state that has no entry.
        obligationInformation oi = refCountedStates.get(state);
        return oi.getStateSignature();
    }

    // not supported: prints the call stack and exits
    void addRefWhenNotFirst(String state, boolean firstBatch, statefulSequence o, byte[] nextCurrentVersion, ArrayList<pathNode> path, boolean stateIsClear)
    {
        StringBuffer sf = new StringBuffer();
        StackTraceElement[] call = new Throwable().getStackTrace();
        for (int k = call.length - 1; k >= 0; k--)
            sf.append(call[k]);
        System.out.println(sf);
        // The process exits here, so nothing below this point in the method ever runs.
        System.exit(1);
        if (statefulController.experiment)
        {
            // Spin lock: getAndSet(true) returns true while another thread holds the flag, so this
            // loop busy-waits until the holder resets it to false; every path that takes it must
            // release it.
            while (experimentLock.getAndSet(true)) {}
            addRef(state, firstBatch);
            experimentLock.set(false);
        }
        obligationInformation oi = refCountedStates.get(state);
        // spin lock for the increment of the ref count
        while (incrementLock.getAndSet(true)) {}
        oi.setRefCount(oi.getRefCount() + 1);
        incrementLock.set(false);
    }

    // increment the reference count of a state that is already in the collection, without setting the obligation and path
    void addRefWhenNotFirst(String state, boolean firstBatch, statefulSequence o, byte[] nextCurrentVersion, ArrayList<pathNode> path, boolean stateIsClear, String stateSignature)
    {
        if (o == null)
        {
            System.out.println("Internal Error add ref when not first: s is null.");
            System.exit(1);
        }
        if (statefulController.experiment)
        {
            // stateIndices and stateCounter are plain, unsynchronized structures, so the
            // experiment bookkeeping is serialized with experimentLock.
            while (experimentLock.getAndSet(true)) {}
            addRef(state, firstBatch);
            experimentLock.set(false);
        }
        obligationInformation oi = refCountedStates.get(state);
        // spin lock for the increment of the ref count
        while (incrementLock.getAndSet(true)) {}
        oi.setRefCount(oi.getRefCount() + 1);
        incrementLock.set(false);
    }

    // add or update reference count and set the obligation and path for a given state
    void addRef(String state, boolean firstBatch, statefulSequence o, byte[] nextSeqCurrentVersion, ArrayList<pathNode> path, boolean stateIsClear)
    {
        StringBuffer sb = new StringBuffer();
        StackTraceElement[] call = new Throwable().getStackTrace();
        for (int k = call.length - 1; k >= 0; k--)
            sb.append(call[k]);
        System.out.println(sb);
        // The process exits here, so nothing below this point in the method ever runs; the stack
        // is printed outermost caller first because the loop walks the trace backwards.
        System.exit(1);
        if (statefulController.experiment)
            addRef(state, firstBatch);

        obligationInformation oi = refCountedStates.get(state);
        if (oi == null)
        {
            if (!firstBatch)
            {
                System.out.println("Internal Error: state not in map but not first ref.");
                System.exit(1);
            }
            if (path == null)
            {
                System.out.println("Internal Error: addref(): null path.");
                System.exit(1);
            }
            if (statefulController.COLLECTROOTSTATESONLY && !stateIsClear)
            {
                System.out.println("Internal Error: addRef(6 parms):storing nonroot state when COLLECTROOTSTATESONLY.");
                System.exit(1);
            }
            oi = new obligationInformation(o, nextSeqCurrentVersion, 1, path, stateIsClear);
            refCountedStates.put(state, oi);
            System.out.println("addRef: state/seqID/path/isClear:" + state + " -- " + o.getID() + " -- " + path + " -- " + stateIsClear);
            actualSizeRefCounts++;
            if (actualSizeRefCounts > maxActualSizeRefCounts) maxActualSizeRefCounts = actualSizeRefCounts;
        } else    // increment the ref count
        {
            if (firstBatch)
            {
                System.out.println("Internal Error: first state ref for " + state + " but already in map.");
                System.exit(1);
            }
            int rc = oi.getRefCount();
            oi.setRefCount(++rc);
        }
    }

    // add or update reference count and set the obligation and path for a given state (incremental collection)
    void addRef(String state, boolean firstBatch, statefulSequence o, byte[] nextSeqCurrentVersion,
                ArrayList<pathNode> path, boolean stateIsClear, String stateSignature)
    {
        // A signature is required only when creating the entry, because only the first ref builds
        // the obligationInformation; later refs only bump the count.
        if (firstBatch && stateSignature == null)
        {
            System.out.println("Internal Error add ref: state signature is null.");
            StringBuffer sb = new StringBuffer();
            StackTraceElement[] call = new Throwable().getStackTrace();
            for (int k = call.length - 1; k >= 0; k--)
                sb.append(call[k]);
            System.out.println(sb);
            System.exit(1);
        }
        if (statefulController.experiment)
            addRef(state, firstBatch);
        // The first ref creates the entry with count 1, and each later ref adds 1; a first ref for
        // a present state, or a later ref for an absent one, is fatal, so every state must get
        // exactly one first ref.
        obligationInformation oi = refCountedStates.get(state);
        if (oi == null)
        {
            if (!firstBatch)
            {
                System.out.println("Internal Error: state not in map but not first ref.");
                System.exit(1);
            }
            if (path == null)
            {
                System.out.println("Internal Error: addref(): null path.");
                System.exit(1);
            }
            if (statefulController.COLLECTROOTSTATESONLY && !stateIsClear)
            {
                System.out.println("Internal Error: addRef(6 parms):storing nonroot state when COLLECTROOTSTATESONLY.");
                System.exit(1);
            }
            oi = new obligationInformation(o, nextSeqCurrentVersion, 1, path, stateIsClear, stateSignature);
            refCountedStates.put(state, oi);
            actualSizeRefCounts++;
            if (actualSizeRefCounts > maxActualSizeRefCounts) maxActualSizeRefCounts = actualSizeRefCounts;
        } else    // increment the ref count
        {
            if (firstBatch)
            {
                System.out.println("Internal Error: first state ref for " + state + " but already in map.");
                System.exit(1);
            }
            // spin lock for the increment of the ref count, as in addRefWhenNotFirst
            while (incrementLock.getAndSet(true)) {}
            int rc = oi.getRefCount();
            oi.setRefCount(++rc);
            incrementLock.set(false);
        }

    }

    // add or update reference count for a given state only, this is used in experiments
    void addRef(String q, boolean first)
    {
        if (statefulController.experiment)
        {
            // A state that gets a ref is no longer counted as forced and is recorded as stored by
            // reference.
            forcedStates.remove(q);
            refStoredStates.add(q);
            int e = -1;
            if (stateIndices.containsKey(q))
            {
                // first ref creates an addref call with first ref argument
                e = (Integer) stateIndices.get(q);
                if (first)
                {
                    System.out.println("Internal Error: adding first ref for already existing global state: " + q);
                    System.exit(1);
                }
            }
            // adding a first ref when the state is not in the global state storage
            else if (first)
            {
                // Indices are handed out in order and never reused, so stateNumber only grows;
                // after 800000 first refs the range check below exits even when few states are
                // live.
                e = stateNumber++;
                stateIndices.put(q, new Integer(e));
            }
            // adding a subsequent ref when the state is not in the global state storage
            else
            {
                System.out.println("Internal Error: adding ref for non-existing global state: " + q);
                System.exit(1);
            }
            // The counter goes up before the == 1 test below, so a value of 1 means this is the
            // state's first live ref.
            if (e < maxStates && e >= 0) stateCounter[e]++;
            else
            {
                System.out.println("Internal Error: storedStatesCollection.addref: state index out of range");
                System.exit(1);
            }
            // A counter of 1 must come only from a first ref; actualSize counts states with a
            // nonzero counter, and maxActualSize keeps the peak of that count.
            if (stateCounter[e] == 1)
                if (!first)
                {
                    System.out.println("Internal Error: storedStatesCollection.addref: stateCounter[index]==1 but more than one refs.");
                    System.exit(1);
                } else
                {
                    actualSize++;
                    if (statefulController.debugLevel >= 3)
                        System.out.println("storedStatesCollection.addRef: actualSize: " + actualSize);
                    if (actualSize > maxActualSize)
                    {
                        maxActualSize = actualSize;
                        if (statefulController.debugLevel >= 2)
                            System.out.println("storedStatesCollection.addRef: actualSize: " + actualSize + " maxActualSize: " + maxActualSize + " e.size: " + stateIndices.size());
                    }
                }
        }
    }

    // remove reference count for a given state and remove state if count < 1
    void removeRef(String q)
    {
        // figure out if state is in refCountedStates
        obligationInformation oi = refCountedStates.get(q);
        if (oi == null)
        {
            System.out.println("Internal Error: storedStatesCollection.removeRef: remove ref but state not in map; state:" + q);
            System.exit(1);
        }
        // The count is decremented on a copy first so a negative result is caught before anything
        // is changed; the increment lock keeps concurrent increments from being lost.
        while (incrementLock.getAndSet(true)) {}
        int rc = oi.getRefCount();
        rc--;
        if (rc < 0)
        {
            System.out.println("Internal Error: storedStatesCollection.removeRef: new refCount less than 0");
            System.exit(1);
        }
        // At zero the entry is dropped entirely instead of being kept with count 0, so contains()
        // is true only for states with live refs.
        if (rc == 0)
        {
            refCountedStates.remove(q);
            actualSizeRefCounts--;
            if (actualSizeRefCounts < 0)
            {
                System.out.println("Internal Error: storedStatesCollection.removeRef: new actualSize less than 0");
                System.exit(1);
            }
        } else	// update the count
            oi.setRefCount(rc);
        incrementLock.set(false);

        // figure out if state is also in stateIndices
        // decrement the counter for this state to determine if the state should be removed from the collection
        if (statefulController.experiment)
        {
            int e = -1;
            if (stateIndices.containsKey(q))	//remove this element from the collection at this index
                e = (Integer) stateIndices.get(q);
            else
            {
                System.out.println("Internal Error storedStatesCollection.removeRef: removing state that is not in storage: " + q);
                System.exit(1);
            }

            if (statefulController.debugLevel >= 3) System.out.println("removeRef: For state: " + q + " index: " + e);

            if (e < maxStates && e >= 0)
            {
                stateCounter[e]--;
                if (stateCounter[e] < 0)
                {
                    System.out.println("Internal Error storedStatesCollection.remove: stateCounter[index] <0 : " + stateCounter[e] + " index: " + e);
                    System.exit(1);
                }
            } else
            {
                System.out.println("Internal Error: storedStatesCollection.removeRef:  index out of range: " + e);
                System.exit(1);
            }
            if (statefulController.debugLevel >= 3) System.out.println("removeRef: stateCounter[index]: " + stateCounter[e]);
            // The index is not freed when a state leaves stateIndices; a later first ref for the
            // same state gets a new, higher index.
            if (stateCounter[e] == 0)
            {
                stateIndices.remove(q);
                actualSize--;
                if (statefulController.debugLevel >= 3)
                    System.out.println("storedStatesCollection.removeRef: actualSize: " + actualSize + " e.size: " + stateIndices.size());
                if (actualSize < 0)
                {
                    System.out.println("Internal Error: storedStatesCollection.remove: actualSize: " + actualSize + " for state: " + q);
                    System.exit(1);
                }
            }
        }
    }

    // is this state in all states collection used in experiment
    boolean inAllStates(String q)
    {
        return allStates.contains(q);
    }

    // record a state that was first not stored and then stored
    void addStateNotStoredThenStored(String state)
    {
        if (!statesNotStoredThenStored.contains(state)) statesNotStoredThenStored.add(state);
    }

    boolean containsStateNotStored(String state)
    {
        return statesNotStored.contains(state);
    }

    // used in experiments
    void addStateNotStored(String s)
    {
        if (!statesNotStored.contains(s)) statesNotStored.add(s);
    }

    // track all generated states if needed, never removed from the collection
    void addGeneratedState(String qString)
    {
        if (statefulController.storeAllStatesInternally)
        {
            // allStates is a list, so contains() is a linear scan and each call costs time
            // proportional to the number of states stored.
            if (!allStates.contains(qString))
                allStates.add(qString);
        }
        if (statefulController.storeAllStatesExternally)
                try
                {
                    if (statefulController.debugLevel >= 1) System.out.println("Write allStatesExternal persistent database");
                    // Every generated state is written, whether or not internal storage is on.
                    allStatesExternal.put(qString, qString);
                    // Changes are committed every commitCount puts; entries after the last commit
                    // reach disk when closeDB() closes the database.
                    if (++putCount % statefulController.commitCount == 0) recman.commit();
                } catch (IOException e)
                {
                    System.out.println("Internal Errror: Exception writing to allStatesExternal persistence database.");
                    System.exit(1);
                }

        // add generated state to work on
        if (statefulRT == STATEFULON && statePruning == STATEPRUNINGOFF)
            stateGenerator.getInstance().checkState(qString);
    }

    // used to track states reachable from revisited
    void addReachableFromRevisitedState(String state)
    {
        reachableFromRevisitedStates.add(state);
    }

    // print the states identified to be reachable from the revisited states
    void showReachableFromRevisitedStates()
    {
        Iterator itr = reachableFromRevisitedStates.iterator();
        System.out.println(reachableFromRevisitedStates.size() + " found to be reachable from revisited states:");
        while (itr.hasNext())
        {
            String state = (String) itr.next();
            System.out.println(state);
        }
    }

    // used to track states that are not reachable from revisited and not revisited
    void addToNonReachableRevisited(String state)
    {
        nonReachableFromRevisitedOrRevisitedStates.add(state);
    }

    // print the states that are not reachable from revisited and not revisited
    void showNonReachableAndNonRevisitedStates()
    {
        Iterator itr = nonReachableFromRevisitedOrRevisitedStates.iterator();
        System.out.println(nonReachableFromRevisitedOrRevisitedStates.size()
                + " non reachable from revisited and non revisited states (not including start state):");
        while (itr.hasNext())
        {
            String state = (String) itr.next();
            System.out.println(state);
        }
    }

    // record a state forced to the database
    void addForcedState(String state)
    {
        // A state that already has an index is being stored twice, which is treated as fatal.
        if (!stateIndices.containsKey(state))    // should not add a state that is already stored
            forcedStates.add(state);
        else // this state is being force added and has already been stored
        {
            System.out.println("Internal Error: addForcedState: Force state add for already stored state, which was not revisited?");
            System.exit(1);
        }
    }

    // this method is based on two state structures that are not synchronized, might get inconsistent results
    // this verification should only be run in single threaded runs
    void verifyReachableFromRevisitedStatesCollected()
    {
        boolean success = true;
        Iterator itr = reachableFromRevisitedStates.iterator();
        System.out.println();
        System.out.println("Verifying reachable from revisited states:");
        while (itr.hasNext())
        {
            String state = (String) itr.next();
            // Each state reachable from a revisited state must also be in the non-reachable set;
            // this reads two unsynchronized sets, so run it single-threaded only.
            if (!nonReachableFromRevisitedOrRevisitedStates.contains(state))
            {
                success = false;
                System.out.println("Internal Error: reachable from revisited state not collected: " + state);
            }
        }
        if (success) System.out.println("Reachable From Revisited States Verified.");
    }

    // ============================== INTERACTIONS WITH CONFIGURATIONS ==============================

    int totalStatesStored()
    {
        return stateCount;
    }

    int maxStatesStored()
    {
        // In experiments the peak from ref counts must equal the peak from the index counters, or
        // the process exits.
        if (statefulController.experiment && maxActualSizeRefCounts != maxActualSize)
        {
            System.out.println("Internal Error: max size ref count != max size experiment count");
            System.exit(1);
        }
        return maxActualSizeRefCounts;
    }

    int size()
    {
        return stateCount;
    }

    int weakStoredStatesSize()
    {
        return statesNew.size();
    }

    int actualSize()
    {
        // In experiments the two live-state counts must agree, or the process exits.
        if (statefulController.experiment && actualSizeRefCounts != actualSize)
        {
            System.out.println("Internal Error: actual size ref count != actualSize experiment count");
            System.exit(1);
        }
        return actualSizeRefCounts;
    }

    // number of states forced out to disk; returns 0 outside experiments
    int forcedStatesSize()
    {
        if (statefulController.experiment)
            return forcedStates.size();
        else return 0;
    }

    // number of states stored by reference; returns 0 outside experiments
    int refStoredStatesSize()
    {
        if (statefulController.experiment)
            return refStoredStates.size();
        else return 0;
    }

    // return size of the set of states that were not stored
    int statesNotStoredSize()
    {
        return statesNotStored.size();
    }

    // used to return statesNotStoredThenStored size for verification
    int statesNotStoredThenStoredSize()
    {
        return statesNotStoredThenStored.size();
    }

    // ============================== DEBUGGING METHODS ==============================

    // not supported, always an internal error
    void showStoredStates()
    {
        System.out.println("Called showStoredStates: Internal Error");
        System.exit(1);
    }

    // used to print out all new states held in the weak map
    void showStoredStatesNew()
    {
        // Iterates the weak map; entries can disappear once their keys are no longer strongly
        // referenced.
        Iterator itr = statesNew.keySet().iterator();
        if (statefulController.debugLevel >= 0.4) System.out.println("(weak) stored states:");
        while (itr.hasNext())
        {
            String state = (String) itr.next();
            if (statefulController.debugLevel >= 0.4) System.out.println(state);
        }
    }

    // print ref counted states
    void showRefCountedStates()
    {
        Iterator itr = refCountedStates.keySet().iterator();
        if (statefulController.debugLevel >= 0.4) System.out.println("ref counted stored states:");
        while (itr.hasNext())
        {
            String state = (String) itr.next();
            if (statefulController.debugLevel >= 0.4) System.out.println(state);
        }
    }

    // print all stored or generated states
    void showAllStoredStates(int holdPCFromLevel)
    {
        try (PrintWriter out = new PrintWriter("global_states.txt"))
        {
            // Every failure in this method, including a null allStates, is reported by the catch.
            Iterator itr = allStates.iterator();
            if (statefulController.debugLevel >= 0.4)
                System.out.println("all " + allStates.size() + "  stored states:");
            int count = 1;
            while (itr.hasNext())
            {
                String state = (String) itr.next();
                if (statefulController.debugLevel >= 0.4) System.out.println("global state: " + state);
                String[] starr = computeActualStateFromIndices(state, holdPCFromLevel);
                StringBuffer sf = new StringBuffer();
                for (int i = 0; i < starr.length; i++)
                {
                    sf.append(starr[i]);
                    if (i < starr.length - 1) sf.append(",");
                }
                // The output file is written only at debugLevel >= 0.4; otherwise
                // global_states.txt is created empty.
                if (statefulController.debugLevel >= 0.4)
                {
                    System.out.println(sf);
                    System.out.println();
                    out.println(sf);
                }
                count++;
            }
            out.flush();
            out.close();
        } catch (Exception e)
        {
            System.out.println("Exception iterating through allStates: " + e);
        }
    }

    // print all stored states in external db
    int showAllStoredStatesExternallyStored(int holdPCFromLevel)
    {
        int count = 0;
        try (PrintWriter out = new PrintWriter("global_states.txt"))
        {
            if (statefulController.debugLevel >= 0.4) System.out.println("all stored states:");
            String s;
            FastIterator itr = allStatesExternal.keys();
            // FastIterator.next() returns null when the keys run out, which ends the loop; an
            // empty tree gives count 0.
            s = (String) itr.next();
            while (s != null)
            {
                count++;
                if (s != null && statefulController.debugLevel >= 0.4) System.out.println(s);
                String[] starr = computeActualStateFromIndices(s, holdPCFromLevel);
                StringBuffer sf = new StringBuffer();
                for (int i = 0; i < starr.length; i++)
                {
                    sf.append(starr[i]);
                    if (i < starr.length - 1) sf.append(",");
                }
                if (statefulController.debugLevel >= 0.4)
                {
                    System.out.println(sf);
                    System.out.println();
                    out.println(sf);
                }
                s = (String) itr.next();
            }
            out.flush();
            out.close();
            if (statefulController.debugLevel >= 0.4) System.out.println("There were " + count + " stored states.");
        } catch (Exception e)
        {
            System.out.println("Exception iterating through allStates: " + e);
        }
        return count;
    }

    // used to print out global state from thread indices
    String[] computeActualStateFromIndices(String q, int holdPCFromLevel)
    {
        // q is a comma-separated list of indices, one per level, and level n uses element n-1; for
        // example "3,0" looks up index 3 at level 1 and index 0 at level 2.
        String[] st = q.split(",");
        String[] stret = new String[st.length];
        int n = 1;
        int i = 0;
        while (n <= st.length)
        {
            String qind = stateGenerator.getInstance().getLocalStateFromIndex(n, Integer.parseInt(st[n - 1]));
            // This compares references with !=, not string contents.
            if (qind != "-1:-1")
            {
                // qind is expected as "pc:stateIndex"; both parts are parsed as integers.
                StringTokenizer stk = new StringTokenizer(qind, ":");
                String pc = stk.nextToken();
                String label;
                // Levels up to holdPCFromLevel always get the label "0" instead of their real PC
                // label.
                if (n > holdPCFromLevel) label = stateGenerator.getInstance().getPCFromIndex(n, Integer.parseInt(pc));
                else label = "0";
                String q0 = stk.nextToken();
                String q0act = stateGenerator.getInstance().getStateFromIndex(n, Integer.parseInt(q0));
                stret[i] = label + ":" + q0act;
            } else stret[i] = "terminate";
            n++;
            i++;
        }
        return stret;
    }

    // used to return total number of states generated thus far
    // when store all states in external db, this can slow down performance
    int totalStatesGenerated()
    {
        // With internal storage this is the list size; with external storage every key is walked,
        // so the cost grows with the database size.
        if (statefulController.storeAllStatesInternally)
        {
            if (allStates != null) return allStates.size();
            else
            {
                System.out.println("Warning: attempt to return number of states but state collection is null.");
                System.out.println("Turn experiment flag on (experiment && SAVE_ALL_STATES).");
                return 0;
            }
        } else if (statefulController.storeAllStatesExternally)
        {
            int count = 0;
            try
            {
                FastIterator itr = allStatesExternal.keys();
                String s = (String) itr.next();
                while (s != null)
                {
                    count++;
                    s = (String) itr.next();
                }
                return count;
            } catch (Exception e)
            {
                System.out.println("Exception iterating through allStates: " + e);
                return count;
            }
        } else
            return 0;
    }
}
