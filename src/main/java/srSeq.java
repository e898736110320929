import java.io.Serializable;
import java.util.ArrayList;

/** the srEvents of a recorded sequence, in recorded order
 */
class srSeq implements Serializable {

  private ArrayList<srEvent> events;

  srSeq(ArrayList<srEvent> events){
    // The list is kept, not copied, and getEvents hands it out, so a change through either shows
    // in both.
    this.events = events;
  }

  ArrayList<srEvent> getEvents(){
    return events;
  }

  /** an event of a partial-order sequence (thread, index) and whether it is alive (white)
   */
  static class AliveDeadEvent implements Serializable {
    final int pid;
    final int index;
    final boolean alive;

    AliveDeadEvent(int pid, int index, boolean alive){
      this.pid = pid;
      this.index = index;
      this.alive = alive;
    }

    public String toString(){
      return "T"+pid+"["+index+"]"+(alive ? " white" : " black");
    }
  }
}
