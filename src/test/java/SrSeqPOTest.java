/*
 * Tests the partial-order sequence that traceFixture builds for the example run. The tests cover
 * process numbering, vector-timestamp order, when receives could be concurrent, enabled and
 * maximal events after a given progress, cutting a run after an event, deep copies and how a
 * variant is printed. The controller settings are static, so build sets them before each test and
 * then builds a fresh fixture and sequence. That way no test sees changes made by another.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** the partial-order sequence of the example's run: account (T1) accepts 3 then 4,
 * log (T2) accepts 5, 3, 4 */
class SrSeqPOTest {

  traceFixture fixture;
  SrSeqPO run;

  @BeforeEach
  void build() throws Exception {
    // The settings are set before the fixture is built so every test starts from the same
    // configuration.
    SrSeqPO.setStatefulControllerVariables(2, 0, false, false, false, false, false);
    fixture = new traceFixture();
    run = fixture.po(0);
  }

  /**
   * Gives the index-th event of process thread; processes are reached by position, which equals
   * their id, as the next test checks.
   */
  Event event(SrSeqPO po, int thread, int index){
    return po.getProc(thread).getEvent(index);
  }

  @Test
  void procsAreFilledInAndOrderedById(){
    // Only processes 3 and 1 are added; addMissingProcs fills in 0 and 2, giving 4 processes whose
    // list position is their id.
    SrSeqPO po = new SrSeqPO();
    po.addProc(3);
    po.addProc(1);
    po.addMissingProcs();
    assertEquals(4, po.getNumOfProcs());
    for(int i=0;i<4;i++)
      assertEquals(i, ((Process)po.getProcs().get(i)).getId());
  }

  @Test
  void timestampsGiveHappensBeforeAndTotalOrder(){
    // The happens-before list of 3's call to log holds, in this order, the deposit entry and 3's
    // earlier deposit call.
    Event depositEntry = event(run, 1, 0), logCallOf3 = event(run, 3, 1), depositCall = event(run, 3, 0);
    assertEquals(Arrays.asList(depositEntry, depositCall), run.getEventsHappenBefore(logCallOf3));

    // Every pair j < i is checked, so no event in the total order happens before one placed ahead
    // of it.
    ArrayList<Event> order = run.totallyOrderEvents();
    assertEquals(10, order.size());
    for(int i=0;i<order.size();i++)
      for(int j=0;j<i;j++)
        assertFalse(order.get(i).getTimestamp().lessThan(order.get(j).getTimestamp()), order.get(i)+" before "+order.get(j));
  }

  @Test
  void couldBeConcurrentOnlyForReceivesBetweenPrecedingAndEvent(){
    Event entryOf5 = event(run, 2, 0), entryOf3 = event(run, 2, 1), depositEntry = event(run, 1, 0), withdrawEntry = event(run, 1, 1);
    // Only the deposit entry qualifies; the other three fail for the reason each message gives.
    assertTrue(run.couldBeConcurrent(depositEntry, entryOf3));
    assertFalse(run.couldBeConcurrent(entryOf5, entryOf3), "the preceding event of the same monitor");
    assertFalse(run.couldBeConcurrent(withdrawEntry, entryOf3), "does not happen before");
    assertFalse(run.couldBeConcurrent(event(run, 3, 0), entryOf3), "a send");
  }

  @Test
  void enabledAndMaximalEvents(){
    // Entry i of the array counts the events process i has done; with all six at zero, only the
    // first entries of processes 1 and 2 are enabled.
    assertEquals(Arrays.asList(event(run, 1, 0), event(run, 2, 0)), run.computeEnabledEvents(new byte[6]));
    // after 3 deposited and 4 withdrew only the withdraw entry is maximal
    assertEquals(Arrays.asList(event(run, 1, 1)), run.computeMaximalEvents(new byte[]{0, 2, 0, 1, 1, 0}));
    // after 3 deposited and 5 wrote both entries are
    assertEquals(Arrays.asList(event(run, 1, 0), event(run, 2, 0)), run.computeMaximalEvents(new byte[]{0, 1, 1, 1, 0, 1}));
  }

  @Test
  void removeAllEventsAfterLeavesTheSendWithoutPartner(){
    assertEquals(Arrays.asList(0, 0, 3, -1, -1, -1), run.getSBRTStartStates());
    Event withdrawCall = event(run, 4, 0);
    // After the cut each of processes 1 to 5 keeps one event. The withdraw call loses its partner
    // because its entry in process 1 is gone, while process 5's first event keeps its own.
    run.removeAllEventsAfter(event(run, 1, 0));
    int[] left = new int[6];
    for(int i=0;i<6;i++)
      left[i] = run.getProc(i).getNumOfEvents();
    assertArrayEquals(new int[]{0, 1, 1, 1, 1, 1}, left);
    assertNull(withdrawCall.getPartner());
    assertNotNull(event(run, 5, 0).getPartner());
    // 3 is back before its write to log, 4 keeps the state after its call
    assertEquals(Arrays.asList(0, 1, 1, 1, 1, -1), run.getSBRTStartStates());
  }

  @Test
  void deepCopyIsEqualAndIndependent(){
    // The copy's partner links stay inside the copy: the entry's partner belongs to the copy's
    // process 3 and points back to the same entry.
    SrSeqPO copy = run.deepCopy();
    assertTrue(copy.equals(run));
    Event copiedEntry = event(copy, 2, 1);
    assertSame(copy.getProc(3), copiedEntry.getPartner().getOwner());
    assertSame(copiedEntry, copiedEntry.getPartner().getPartner());

    // Cutting the copy leaves the original's 10 events untouched.
    copy.removeAllEventsAfter(event(copy, 1, 0));
    assertFalse(copy.equals(run));
    assertEquals(10, run.totallyOrderEvents().size());
    assertFalse(run.equals(fixture.po(1)), "the variant pairs log with other callers");
  }

  @Test
  void aliveEventsAndPrintingOfAVariant(){
    SrSeqPO variant = fixture.po(1);
    // Black events are those whose alive flag is false; the variant has 2 of its 10.
    long black = variant.getAliveEvents().stream().filter(e -> !e.alive).count();
    assertEquals(2, black);
    assertEquals(10, variant.getAliveEvents().size());

    String printed = variant.toString();
    // One prefix-index line, then five call lines and two black-entry lines, 8 lines in all.
    assertTrue(printed.startsWith("PREFIX INDEX: [0, 1, 1, 2, 1, 1]\n"), printed);
    // the five calls and the two black entries
    assertEquals(8, printed.split("\n").length, printed);

    variant.resetAlive();
    assertEquals(0, variant.getAliveEvents().stream().filter(e -> !e.alive).count());
  }
}
