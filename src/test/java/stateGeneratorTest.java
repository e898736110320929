/*
 * Checks the stateGenerator singleton in two ways. First, its per-thread tables, which turn state
 * names, PCs and local states into indexes counted from zero and turn those indexes back into
 * names. Second, on the fixture's recorded run, the destination indexes that generateStatesPO
 * stores on each event and the global-state strings that generateStates lists with the thread
 * behind each one.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class stateGeneratorTest {

  @Test
  void indexesPerThreadFromZeroAndBack(){
    // The expected zeros only hold with empty tables, so the test drops the shared instance before
    // asking for one; indexes left by an earlier test would shift every value.
    stateGenerator.setInstance(null);
    stateGenerator sg = stateGenerator.getInstance();
    assertEquals(0, sg.generateStateIndex(3, "ready"));
    assertEquals(1, sg.generateStateIndex(3, "done"));
    // A name already in the table gets back its first index, here 0, rather than a new one.
    assertEquals(0, sg.generateStateIndex(3, "ready"));
    assertEquals(0, sg.generateStateIndex(4, "done"), "each thread has its own table");
    assertEquals(0, sg.generatePCIndex(3, "d1"));
    assertEquals(0, sg.generateLocalStateIndex(3, "0:1"));
    assertEquals("done", sg.getStateFromIndex(3, 1));
    assertEquals("d1", sg.getPCFromIndex(3, 0));
    assertEquals("0:1", sg.getLocalStateFromIndex(3, 0));
    // Index -1 is expected to read back as "terminate" for a PC and as "-1:-1" for a local state.
    assertEquals("terminate", sg.getPCFromIndex(3, -1));
    assertEquals("-1:-1", sg.getLocalStateFromIndex(3, -1));
  }

  @Test
  void destinationAndGlobalStatesOfTheRecordedRun() throws Exception {
    traceFixture fixture = new traceFixture();
    ArrayList<srEvent> events = fixture.recorded(0).getEvents();
    stateInfo info = new stateInfo();
    // The five trailing nulls go unused by this check, which reads only info and the destination
    // fields set on the events.
    stateGenerator.getInstance().generateStatesPO(events, 5, info, null, null, null, null, null);
    assertEquals(5, info.numThreads);
    // The expected array holds six zeros, one more entry than numThreads.
    assertArrayEquals(new int[6], info.startStates);
    assertEquals(2, info.receiver, "the highest thread that starts with an entry");

    // 3's deposit ends where its write to log starts (d2:deposited, index 1), on both halves
    srEvent depositCall = events.get(2), depositEntry = events.get(3);
    assertEquals(1, depositCall.getDestinationStateSender());
    assertEquals(1, depositEntry.getDestinationStateSender());
    // account's deposit ends in acc:10 (index 1), copied to the call
    assertEquals(1, depositCall.getDestinationStateReceiver());
    assertEquals(-1, events.get(0).getDestinationStateSender(), "5 terminates");

    ArrayList globalStates = new ArrayList(), callers = new ArrayList();
    stateGenerator.getInstance().generateStates(events, 5, new ArrayList(), globalStates, callers);
    // generateStates adds one string per global state it reaches, and callers gets the moving
    // thread for each string in the same order, so 5, 3 and 4 line up with the three states.
    assertEquals(Arrays.asList("0,1,0,0,-1", "0,2,-1,1,-1", "0,3,-1,-1,-1"), globalStates);
    assertEquals(Arrays.asList(5, 3, 4), callers);
    assertEquals("0,1,0,0,-1", events.get(1).getDestinationStatefulGlobalState());
  }
}
