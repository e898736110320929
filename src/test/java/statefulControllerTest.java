/*
 * Runs statefulController end to end. Each run redirects standard output into a buffer, sets
 * key=value settings as system properties, calls main on a trace file, and then searches the
 * report for expected lines. Other tests feed readTrace a trace from a string, to check its error
 * messages and the program model it builds for PC and object reachability.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class statefulControllerTest {

  /**
   * Falls back to the working directory when no basedir property is set.
   */
  static final String EXAMPLE = System.getProperty("basedir", ".")+"/examples/monitors.trace";

  @TempDir
  Path dir;

  /** runs main on the example and returns its report */
  static String run(String... settings){
    return runTrace(EXAMPLE, settings);
  }

  /**
   * Each setting is split at its first '=' only, so a value may itself contain '='; a setting
   * without any '=' makes substring throw before main runs.
   */
  static String runTrace(String trace, String... settings){
    PrintStream out = System.out;
    ByteArrayOutputStream report = new ByteArrayOutputStream();
    try{
      for(String s : settings)
        System.setProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=')+1));
      // Clears the generator so that indexes from an earlier run do not carry into this report.
      stateGenerator.setInstance(null);
      System.setOut(new PrintStream(report, true));
      statefulController.main(new String[]{trace});
    }finally{
      System.setOut(out);
      for(String s : settings)
        System.clearProperty(s.substring(0, s.indexOf('=')));
    }
    return report.toString();
  }

  @Test
  void mainExploresTheRecordedRunAndItsVariants(){
    String report = run();
    assertTrue(report.contains("Q0: 10 events of 5 threads, start state 0,0,0,0,0"), report);
    assertTrue(report.contains("Q0 state 1,1,1,0,-1 by T3: stored"), report);
    assertTrue(report.contains("Q0 state 0,3,-1,-1,-1 by T4: stored"), report);
    assertTrue(report.contains("Q1: variant P=10-L=10 explored"), report);
    assertTrue(report.contains("Q1 state 1,1,-1,0,0 by T3: stored"), report);
    assertTrue(report.contains("Q1 state 0,3,-1,-1,-1 by T4: revisited, obligation [] at [0, 2, 3, 2, 2, 1]"), report);
    // The summary line is checked whole, with two variants explored, eleven states stored and four
    // revisits.
    assertTrue(report.contains("variants explored: 2, pruned: 0, states stored: 11, revisits: 4"), report);
    assertTrue(report.contains("no refs left: true"), report);
  }

  @Test
  void aRestoredRunRevisitsTheSavedStatesAndPrunesTheVariants(){
    String saved = dir.resolve("run.ser").toString();
    // The first run saves to a file in the temporary directory, and the second run restores from
    // that same file.
    run("save="+saved);
    String report = run("restore="+saved);
    assertTrue(report.contains("Q0 state 1,0,1,0,0 by T3: revisited"), report);
    assertTrue(report.contains("Q1: variant P=10-L=10 pruned"), report);
    assertTrue(report.contains("Q2: variant P=10-L=10 pruned"), report);
    assertTrue(report.contains("no refs left: false"), "the restored refs stay");
  }

  @Test
  void theLongestVariantIsExploredFirst() throws IOException {
    // the example with a shorter variant before the others: 4's write to log is accepted before 3's
    String trace = new String(Files.readAllBytes(Path.of(EXAMPLE))).replace("# variant: log accepts 3 first",
        String.join("\n", "sequence prefix 0 2 2 1 2 1",
            "call 5 2 log:write l1:ready terminate log:0 log:1 black old",
            "call 3 1 account:deposit d1:ready d2:deposited acc:0 acc:10 black old",
            "call 4 1 account:withdraw w1:ready w2:withdrew acc:10 acc:0 black old",
            "call 4 2 log:write w2:withdrew terminate log:1 log:2 black changed", ""));
    Path file = dir.resolve("three.trace");
    Files.write(file, trace.getBytes());
    String report = runTrace(file.toString());
    assertTrue(report.indexOf("Q2: variant P=10-L=10 explored") < report.indexOf("Q1: variant P=8-L=8 explored"), report);
    // indexOf gives -1 for a missing line, so this check confirms the P=8 line is present, which
    // the order comparison above depends on.
    assertTrue(report.indexOf("Q1: variant P=8-L=8 explored") > 0, report);
  }

  @Test
  void anUnreadableLineIsReportedWithFileAndLine(){
    String trace = "monitors 2\nsequence\ncall 3 1 account d1:a d1:b acc:0 acc:1\n";
    IOException e = assertThrows(IOException.class,
        () -> statefulController.readTrace(new BufferedReader(new StringReader(trace)), "t.trace"));
    // The message carries the name passed to readTrace and the 1-based number of the failing line.
    assertEquals("t.trace:3: cannot read line: call 3 1 account d1:a d1:b acc:0 acc:1", e.getMessage());
    assertThrows(IOException.class,
        () -> statefulController.readTrace(new BufferedReader(new StringReader("call 3 1 a:b d:a d:b m:0 m:1")), "t"),
        "a call before any sequence");
  }

  @Test
  void reachabilityOverTheProgramModel() throws IOException {
    statefulController.readTrace(new BufferedReader(new StringReader(traceFixture.TRACE)), "fixture");
    assertTrue(statefulController.isReachable("d1", "d2", 0), "thread 3 is the first user thread");
    assertFalse(statefulController.isReachable("d2", "d1", 0));
    assertFalse(statefulController.isReachable("d1", "d1", 0), "no step back to itself");
    assertFalse(statefulController.isReachable("terminate", "d1", 0));
    // d1 reaches log through "next 3 d1 d2" followed by "calls 3 d2 log".
    assertTrue(statefulController.isObjectReachableFromPC(3, "d1", "log"));
    assertTrue(statefulController.isObjectReachableFromPC(3, "d2", "log"), "the PC itself");
    // account is called only from d1, and the model has no step from d2 back to d1.
    assertFalse(statefulController.isObjectReachableFromPC(3, "d2", "account"));
  }
}
