/*
 * Runs statefulController on the example in a child JVM, passing each setting as a -D system
 * property, and checks what the report says and what files the run leaves. The files covered are
 * the jdbm states database, the decoded global states, the experiment figures, the states
 * reachable from revisited ones and a Graphviz graph. Each test gets its own temporary directory
 * as the working directory, so one run's files never reach another test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import jdbm.RecordManager;
import jdbm.RecordManagerFactory;
import jdbm.helper.FastIterator;
import jdbm.htree.HTree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** what the end of a run writes and reports, by setting */
class endOfRunReportTest {

  @TempDir
  Path dir;

  /** runs the program on the example in its own JVM, in dir */
  String runProgram(String... settings) throws Exception {
    // The child uses this JVM's java and class path, so it finds the program, jdbm and the example
    // classes.
    List<String> command = new java.util.ArrayList<String>(List.of(
        System.getProperty("java.home")+"/bin/java", "-cp", System.getProperty("java.class.path")));
    for(String s : settings)
      command.add("-D"+s);
    command.add("statefulController");
    // The example path is made absolute because the child runs in dir, not in the current
    // directory.
    command.add(new File(statefulControllerTest.EXAMPLE).getAbsolutePath());
    // Error output is merged into the report so a failing exit code shows all of it in the
    // assertion message.
    java.lang.Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
    // All output is read before waitFor, so the child cannot block on a full pipe.
    String report = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor(), report);
    return report;
  }

  @Test
  void externallyStoredStatesAreInTheDatabase() throws Exception {
    String report = runProgram("storeAllStatesExternally=true", "debugLevel=0.4");
    assertTrue(report.contains("statefulController: 11 states in states.db"), report);
    assertTrue(report.contains("totalStatesGenerated: 11"), report);

    // The database count must equal the 11 generated states.
    assertEquals(11, statesInDatabase());
    List<String> decoded = Files.readAllLines(dir.resolve("global_states.txt"));
    assertEquals(11, decoded.size());
    assertTrue(decoded.contains("0:0,0:3,terminate,terminate,terminate"), decoded.toString());
  }

  /** the number of states states.db holds on disk */
  int statesInDatabase() throws Exception {
    Properties props = new Properties();
    props.put("jdbm.disableTransactions", "true");
    // jdbm opens states.db from the base name "states".
    RecordManager recman = RecordManagerFactory.createRecordManager(dir.resolve("states").toString(), props);
    FastIterator keys = HTree.load(recman, recman.getNamedObject("statesDB")).keys();
    int count = 0;
    // The FastIterator returns null after the last key, which ends the count.
    for(Object key = keys.next(); key != null; key = keys.next())
      count++;
    recman.close();
    return count;
  }

  @Test
  void statesPutAfterTheLastCommitReachTheDatabase() throws Exception {
    // A commit count of 1000 is more than the 11 states, so no count-triggered commit happens
    // during the run; the states reach disk only if the end of the run writes them.
    runProgram("storeAllStatesExternally=true", "commitCount=1000");
    assertEquals(11, statesInDatabase());
  }

  @Test
  void experimentFigures() throws Exception {
    String report = runProgram("experiment=true", "storeAllStatesInternally=true");
    assertTrue(report.contains("totalStatesGenerated: 11"), report);
    assertTrue(report.contains("experiment: forcedStatesSize: 0, refStoredStatesSize: 11, statesNotStoredSize: 0, "
        +"statesNotStoredThenStoredSize: 0, maxStatesStored: 11"), report);
  }

  @Test
  void statesReachableFromRevisitedOnesAndTheOthers(){
    String report = statefulControllerTest.run("COLLECTREACHABLEFROMREVISITED=true", "COLLECTNONREACHABLEANDNONREVISITED=true");
    // The report is cut between the two headings so the checks below look only at the reachable
    // section.
    String reachable = report.substring(report.indexOf("3 found to be reachable from revisited states:"),
        report.indexOf("11 non reachable from revisited and non revisited states"));
    assertTrue(reachable.contains("1,2,-1,0,-1") && reachable.contains("0,3,-1,-1,-1"), report);
    assertFalse(reachable.contains("1,1,-1,0,0"), "before the variant's first revisit");
    assertTrue(report.contains("Reachable From Revisited States Verified."), report);
  }

  @Test
  void visualizationIsAGraphvizGraph() throws Exception {
    String report = runProgram("visualize=on");
    assertTrue(report.contains("12 states and 18 transitions written to states.dot"), report);
    List<String> dot = Files.readAllLines(dir.resolve("states.dot"));
    assertEquals("digraph states {", dot.get(0));
    assertEquals("}", dot.get(dot.size()-1));
    assertTrue(dot.contains("  1 [label=\"0,0,0,0,0\"];"), dot.toString());
    assertTrue(dot.contains("  1 -> 2 [label=\"3deposits\"];"), dot.toString());
    // Each edge line holds "->", so counting those lines gives the 18 transitions the report
    // states.
    assertEquals(18, dot.stream().filter(l -> l.contains("->")).count());
  }
}
