import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import org.junit.jupiter.api.Test;

class statefulControllerTest {

  static final String EXAMPLE = System.getProperty("basedir", ".")+"/examples/monitors.trace";

  /** runs main on the example and returns its report */
  static String run(String... settings){
    PrintStream out = System.out;
    ByteArrayOutputStream report = new ByteArrayOutputStream();
    try{
      for(String s : settings)
        System.setProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=')+1));
      stateGenerator.setInstance(null);
      System.setOut(new PrintStream(report, true));
      statefulController.main(new String[]{EXAMPLE});
    }finally{
      System.setOut(out);
      for(String s : settings)
        System.clearProperty(s.substring(0, s.indexOf('=')));
    }
    return report.toString();
  }

  @Test
  void mainExploresTheRecordedRun(){
    String report = run();
    assertTrue(report.contains("Q0: 10 events of 5 threads, start state 0,0,0,0,0"), report);
    assertTrue(report.contains("Q0 state 1,1,1,0,-1 by T3: stored"), report);
    assertTrue(report.contains("Q0 state 0,3,-1,-1,-1 by T4: stored"), report);
  }

  @Test
  void anUnreadableLineIsReportedWithFileAndLine(){
    String trace = "monitors 2\nsequence\ncall 3 1 account d1:a d1:b acc:0 acc:1\n";
    IOException e = assertThrows(IOException.class,
        () -> statefulController.readTrace(new BufferedReader(new StringReader(trace)), "t.trace"));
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
    assertTrue(statefulController.isObjectReachableFromPC(3, "d1", "log"));
    assertTrue(statefulController.isObjectReachableFromPC(3, "d2", "log"), "the PC itself");
    assertFalse(statefulController.isObjectReachableFromPC(3, "d2", "account"));
  }
}
