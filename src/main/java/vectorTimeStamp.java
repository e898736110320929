import java.io.Serializable;

/** vector timestamp of an event: entry i counts the events of thread i that happen before it or
 * are it. Entries a timestamp lacks count as 0.
 */
class vectorTimeStamp implements Serializable {

  /**
   * the thread whose clock this is
   */
  private int pid;

  private int[] ts;

  /** all zeros for thread i
   */
  vectorTimeStamp(int i){
    this.pid = i;
    // Length i+1 so the own entry ts[pid] exists; entries of other threads come in through
    // updateVectorTS.
    this.ts = new int[i+1];
  }

  private int get(int i){
    // Entries past the array count as 0, so clocks of different lengths still compare.
    return (i < ts.length) ? ts[i] : 0;
  }

  /** one more event of the thread of this clock
   */
  void tick(){
    ts[pid]++;
  }

  vectorTimeStamp copy(){
    vectorTimeStamp c = new vectorTimeStamp(pid);
    // The clone gives the copy its own array, so ticking one leaves the other unchanged.
    c.ts = ts.clone();
    return c;
  }

  /** entry-wise maximum with v, in place
   */
  void updateVectorTS(vectorTimeStamp v){
    // Grow first so every entry of v has a slot; e.g. [2] merged with [1,3] becomes [2,3].
    if(v.ts.length > ts.length){
      int[] longer = new int[v.ts.length];
      System.arraycopy(ts, 0, longer, 0, ts.length);
      ts = longer;
    }
    for(int i=0;i<v.ts.length;i++)
      if(v.ts[i] > ts[i])
        ts[i] = v.ts[i];
  }

  /** strict happens-before: no entry greater than v's and at least one smaller
   */
  boolean lessThan(vectorTimeStamp v){
    boolean smaller = false;
    int n = Math.max(ts.length, v.ts.length);
    for(int i=0;i<n;i++){
      if(get(i) > v.get(i))
        return false;
      if(get(i) < v.get(i))
        smaller = true;
    }
    // Equal timestamps give false, since at least one entry must be smaller.
    return smaller;
  }

  boolean equals(vectorTimeStamp v){
    if(null == v)
      return false;
    int n = Math.max(ts.length, v.ts.length);
    for(int i=0;i<n;i++)
      if(get(i) != v.get(i))
        return false;
    return true;
  }

  public String toString(){
    StringBuffer b = new StringBuffer("[");
    for(int i=0;i<ts.length;i++){
      if(i > 0)
        b.append(",");
      b.append(ts[i]);
    }
    return b.append("]").toString();
  }
}
