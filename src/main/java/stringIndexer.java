import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/** assigns an index to each string, from 0 in the order of first use, and gives the string back
 */
class stringIndexer implements Serializable {

  /**
   * thread the strings belong to, -1 for the table of global states
   */
  private int ID;

  private String name;

  private HashMap<String, Integer> states = new HashMap<String, Integer>();

  private ArrayList<String> strings = new ArrayList<String>();

  stringIndexer(int ID, String name){
    this.ID = ID;
    this.name = name;
  }

  /**
   * @return the index of s, a new one when s is not held yet
   */
  int generateIndex(String s){
    Integer index = states.get(s);
    if(null == index){
      // Indices stay dense: the new index equals the list size, so strings.get(index) gives s
      // back.
      index = new Integer(strings.size());
      states.put(s, index);
      strings.add(s);
    }
    return index.intValue();
  }

  /**
   * @return -1 when s is held already, else the index it is added under
   */
  int checkState(String s){
    // A held string yields -1 here, not its index; a new string is still indexed.
    if(states.containsKey(s))
      return -1;
    return generateIndex(s);
  }

  String getStateFromIndex(int index){
    // An index never handed out is an internal error, and the program stops with status 1.
    if(index < 0 || index >= strings.size()){
      System.out.println("Internal Error: stringIndexer "+name+" of thread "+ID+": no string for index "+index);
      System.exit(1);
    }
    return strings.get(index);
  }

  String getPCFromIndex(int index){
    return getStateFromIndex(index);
  }

  HashMap getStates(){
    return states;
  }
}
