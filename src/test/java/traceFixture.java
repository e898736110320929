import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/** builds the sequences of a trace the way statefulController does */
class traceFixture {

  /** the example's recorded run and its first variant: monitors account (1) and log (2),
   * 3 deposits then writes, 4 withdraws then writes, 5 writes */
  static final String TRACE = String.join("\n",
      "monitors 2",
      "next 3 d1 d2", "next 4 w1 w2",
      "calls 3 d1 account", "calls 3 d2 log", "calls 4 w1 account", "calls 4 w2 log", "calls 5 l1 log",
      "sequence",
      "call 5 2 log:write l1:ready terminate log:0 log:1",
      "call 3 1 account:deposit d1:ready d2:deposited acc:0 acc:10",
      "call 4 1 account:withdraw w1:ready w2:withdrew acc:10 acc:0",
      "call 3 2 log:write d2:deposited terminate log:1 log:2",
      "call 4 2 log:write w2:withdrew terminate log:2 log:3",
      "sequence prefix 0 1 1 2 1 1",
      "call 3 1 account:deposit d1:ready d2:deposited acc:0 acc:10 black old",
      "call 3 2 log:write d2:deposited terminate log:0 log:1 black changed",
      "call 5 2 log:write l1:ready terminate log:1 log:2",
      "call 4 1 account:withdraw w1:ready w2:withdrew acc:10 acc:0",
      "call 4 2 log:write w2:withdrew terminate log:2 log:3");

  /**
   * One entry per "sequence" line, in trace order: the recorded run, then its variant.
   */
  final ArrayList<statefulController.traceSequence> sequences;

  /** starts from fresh state tables and reads the trace */
  traceFixture() throws IOException {
    // Resetting the generator first leaves the state tables empty, whatever earlier tests stored.
    stateGenerator.setInstance(null);
    sequences = statefulController.readTrace(new BufferedReader(new StringReader(TRACE)), "fixture");
  }

  srSeq recorded(int sequence){
    statefulController.traceSequence ts = sequences.get(sequence);
    return statefulController.buildSrSeq(ts, statefulController.maxThread(ts));
  }

  /** the partial-order sequence, with info filled by generateStatesPO */
  SrSeqPO po(int sequence, stateInfo info){
    statefulController.traceSequence ts = sequences.get(sequence);
    srSeq recorded = recorded(sequence);
    // Runs first, so the recorded events carry their destination states when buildSrSeqPO gets
    // them; 5 is the highest thread in TRACE.
    stateGenerator.getInstance().generateStatesPO(recorded.getEvents(), 5, info, null, null, null, null, null);
    return statefulController.buildSrSeqPO(ts, recorded, 5);
  }

  SrSeqPO po(int sequence){
    return po(sequence, new stateInfo());
  }
}
