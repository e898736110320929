/*
 * Runs generateTOGlobalStatesFromPOSequence over the fixture's first partial-order sequence with
 * different controller switches. It then checks the lists the walk fills: global states in visit
 * order, the thread behind each, version arrays, collected events with their destinations, and
 * constraints keyed by state. JUnit builds a new test instance per method, so these output lists
 * start empty in every test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** generateTOGlobalStatesFromPOSequence on the example's run (two monitors) */
class stateWalkTest {

  ArrayList states = new ArrayList(), callers = new ArrayList(), currentVersions = new ArrayList();
  ArrayList<executedEvent> events = new ArrayList<executedEvent>();
  ArrayList destinations = new ArrayList();
  HashMap<String, ArrayList> constraints = new HashMap<String, ArrayList>();
  traceFixture fixture;
  SrSeqPO run;

  @BeforeEach
  void read() throws Exception {
    // Building a new fixture resets the generator and re-reads the trace, so state indexes start
    // again from zero for each test.
    fixture = new traceFixture();
  }

  void walk(boolean POR, boolean SRA, boolean CHECKGLOBALCONSTRAINTS){
    // Only the fourth, fifth and seventh flags vary between tests, and the others stay fixed.
    SrSeqPO.setStatefulControllerVariables(2, 0, false, POR, SRA, false, CHECKGLOBALCONSTRAINTS);
    stateInfo info = new stateInfo();
    // po runs generateStatesPO first, which fills info, and the walk below reads that filled info.
    run = fixture.po(0, info);
    run.generateTOGlobalStatesFromPOSequence(new ArrayList(), 5, info, fixture.recorded(0), states, new StringBuilder(),
        callers, new ArrayList(), events, destinations, new StringBuilder(), constraints, currentVersions,
        new ArrayList(), null, propertyParameters.VISUALIZEOFF, new LinkedHashMap<String, Integer>(),
        new HashSet<visualTransition>(), run.getPrefixIndex());
  }

  @Test
  void plainWalkVisitsEachStateOnce() {
    walk(false, false, false);
    assertEquals(Arrays.asList("1,0,1,0,0", "0,1,0,0,-1", "0,0,1,1,0", "1,1,1,0,-1", "0,1,1,1,-1",
        "1,2,-1,0,-1", "0,2,-1,1,-1", "0,3,-1,-1,-1"), states);
    assertEquals(Arrays.asList(3, 5, 4, 3, 4, 3, 4, 4), callers);
    // Index 7 is the version array recorded with the last of the eight states.
    assertArrayEquals(new byte[]{0, 2, 3, 2, 2, 1}, (byte[])currentVersions.get(7));
  }

  @Test
  void partialOrderReductionExecutesOneEventPerState() {
    walk(true, false, false);
    assertEquals(Arrays.asList("0,1,0,0,-1", "1,1,1,0,-1", "1,2,-1,0,-1", "0,2,-1,1,-1", "0,3,-1,-1,-1"), states);
  }

  @Test
  void sleepSetsMarkStatesLeftWithConcurrentEvents() {
    walk(false, true, false);
    // Under SRA, two entries of the plain walk's list give way to "SRA" markers, and the list
    // shrinks from eight entries to five.
    assertEquals(Arrays.asList("SRA", "1,1,1,0,-1", "SRA", "0,2,-1,1,-1", "0,3,-1,-1,-1"), states);
    // the entry and its call end in the same state
    for(int i=0;i<events.size();i++)
      assertEquals(run.getProc(events.get(i).getCaller()).getEvent(events.get(i).getCallerIndex()).getDestinationStatefulGlobalState(),
          destinations.get(i), "collected event "+i);
  }

  @Test
  void aConstraintMetOnTwoPathsIsListedOnce() {
    walk(false, false, true);
    // reached by 3's deposit after 5's write and by 5's (disabled) write after 3's deposit
    ArrayList joined = constraints.get("1,1,1,0,-1");
    // The joined message prints the list if the count is wrong, and the HashSet comparison on the
    // next line fails if either path added the same constraint twice.
    assertEquals(2, joined.size(), joined.toString());
    assertEquals(new HashSet(joined).size(), joined.size());
    assertEquals("[white[(T3,0), (T5,0)]]", constraints.get("1,0,1,0,0").toString());
  }

  @Test
  void noConstraintWhenAThreadCanReturnToItsSourcePC() throws Exception {
    // 3 can get back to d1 after its deposit, so the start's two entries are no constraint
    statefulController.addNext(3, "d2", "d1");
    // The extra d2-to-d1 step is added to the program model before the walk so that the constraint
    // check sees it.
    walk(false, false, true);
    assertEquals("[]", constraints.get("1,0,1,0,0").toString());
  }
}
