import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/** a sequence used by stateful exploration
 */
class statefulSequence extends statefulSequenceOrVariant  implements Serializable{

  private int size;
  
  private boolean revisitedAState;
  
  private ArrayList revisitedStates; 
  
  /**
   * total number of variants generated from this sequence
   */
  private int totalVariantsGenerated = 0;
  
  private ArrayList changedEventsForVariants;
  
  private ArrayList localMinsForVariants;
  
  private ArrayList[] statesReachableByFutureVariant;
  
  /**
   * stored states with obligations, keyed by state
   */
  private transient Map<String, byte[]> storedStatesWithObligation;
  
  private ArrayList<pathNode> path;
  
  /**
   * position in the ArrayList when this sequence is stored as a variant in variantsWaitingForExtension
   * -1 when does not apply
   */
  private int postionInArrayOfParentVariants;
  
  /**
   * position of next variant that should be executed
   */
  private int positionOfNextVariant;
  
  private boolean delegationSender;
  private boolean delegationReceiver;
  
  private ArrayList<Long> enabledVariants;

  /**
   * information that can be used by child variants
   */
  private collectedSequenceInformation info;
  
  private ArrayList<statefulFutureVariant> FutureVariantsInPQPartition;
  
  /**
   * the prefix of delegation partition
   */
  private int[] delegationPrefix;
  
  /** create a new sequence
   * @param ID - unique identifier
   * @param nextLocalMin - next local minima
   * @param extensionIndex - extension index
   * @param size - size of the sequence
   * @param revisitedStates - revisitedStates
   * @param delegationPrefix array - prefix tags of delegation sequences
   */
  statefulSequence(long ID, String nextLocalMin, int extensionIndex, int size, ArrayList revisitedStates,
      int[] delegationPrefix){
    
    this.ID = ID;
    this.nextLocalMin = nextLocalMin;
    this.extensionIndex = extensionIndex;
    this.size = size;
    isVariant = false;
    
    this.revisitedAState = false;
    this.revisitedStates = revisitedStates;
    this.delegationPrefix = delegationPrefix;
    
    // A new sequence starts with an empty path.
    this.path = new ArrayList<pathNode>(1);
    
    // -1 means this sequence is not stored as a variant.
    this.postionInArrayOfParentVariants = -1;
    // Numbering of the next variant starts at 1, not 0.
    this.positionOfNextVariant = 1;
    
    delegationSender = false;
    delegationReceiver = false;
    this.enabledVariants = new ArrayList(1);
    

    this.info = null;
    
  }
  
  //debugging aid
  public String toString(){
    return "Q"+ID+"-"+length+
    (this.completelyExtended()?"-completely extended":"-"+reachableStoredStates.size()+"-"+numStatesReachableByFutureVariants);
  }
  
  long getID(){
    return this.ID;
  }

  int getSize(){
    return this.size;
  }
  
  int getCallerForNextExtendedEvent(byte[] cdi){
    
    // The byte is sign-extended, so values above 127 come out negative. extensionIndex must be
    // below cdi.length.
    return cdi[extensionIndex];
  }
  
  boolean getRevisitedAState(){
    return this.revisitedAState;
  }
  
  ArrayList getRevisitedStates(){
    return this.revisitedStates;
  }
  
  boolean completelyExtended(){
      
    // Extension is finished when extensionIndex reaches size. A later
    // getCallerForNextExtendedEvent then needs cdi to be longer than size.
    return extensionIndex==size;
    
  }
  
  ArrayList getEligibleVariants(VariantGroup vg){
    
    // without a group an empty list is returned rather than null
    if(null != vg)
      return vg.getEligibleVariants();
    else
      return new ArrayList();
  }
  
  int getTotalVariantsGenerated(){
    return this.totalVariantsGenerated;
  }
  
  ArrayList getChangedEventsForVariants(){
    return this.changedEventsForVariants;
  }
  
  ArrayList getLocalMinsForVariants(){
    return this.localMinsForVariants;
  }
  
  /**
   * @return the array of lists with the states reachable by each future variant
   */
  ArrayList[] getStatesReachableByFutureVariant(){
    return this.statesReachableByFutureVariant;
  }
  
  /**
   * @return the map containing the storedStates with obligations generated from this sequence
   */
  Map<String, byte[]> getStoredStatesWithObligation(){
    // The map is transient and is not created by the constructor. It stays null, also after
    // deserialization, until setStoredStatesWithObligation is called.
    return this.storedStatesWithObligation;
  }
  
  void setStoredStatesWithObligation(Map<String, byte[]> rs){
    this.storedStatesWithObligation = rs;
  }
  
  void addStoredStateWithObligation(String key, byte[] value){
    // setStoredStatesWithObligation must have been called first; otherwise this call finds no map.
    this.storedStatesWithObligation.put(key, value);
  }
  
  void removeStoredStateWithObligation(String key){
    this.storedStatesWithObligation.remove(key);
  }
  
  /** get the path of this sequence
   * @return ArrayList - the path
   */
  ArrayList<pathNode> getPath(){
    return this.path;
  }
  
  void setPath(ArrayList<pathNode> path){
    this.path = path;
  }
  
  int getPostionInArrayOfParentVariants(){
    return this.postionInArrayOfParentVariants;
  }
  
  void setPostionInArrayOfParentVariants(int postionInArrayOfParentVariants){
    this.postionInArrayOfParentVariants = postionInArrayOfParentVariants;
  }
  
  int getPositionOfNextVariant(){
    return this.positionOfNextVariant;
  }
  
  void setPositionOfNextVariant(int positionOfNextVariant){
    this.positionOfNextVariant = positionOfNextVariant;
  }
  
  void incPositionOfNextVariant(){
    this.positionOfNextVariant++;
  } 
  
  boolean getDelegationSender()
  {
    return this.delegationSender;
  }
  
  void setDelegationSender(boolean delegationSender)
  {
    this.delegationSender = delegationSender;
  }
  
  boolean getDelegationReceiver()
  {
    return this.delegationReceiver;
  }
  
  void setDelegationReceiver(boolean delegationReceiver)
  {
    this.delegationReceiver = delegationReceiver;
  }
  
  /**
   * @param revisitedAState - the revisitedAState to set.
   */
  void setRevisitedAState(boolean revisitedAState) {
    this.revisitedAState = revisitedAState;
  }
  
  /**
   * @param revisitedStates - the revisitedStates to set.
   */
  void setRevisitedStates(ArrayList revisitedStates) {
    
    this.revisitedStates = revisitedStates;
    
  }
  
  /**
   * set totalVariantsGenerated counter
   * @param n - increment by n
   */
  void incrementTotalVariantsGenerated(int n){
    // n is added as given.
    this.totalVariantsGenerated += n;
  }
  
  void setChangedEventsForVariants(ArrayList changedEventsForVariants){
    this.changedEventsForVariants = changedEventsForVariants;
    // Either this setter or setLocalMinsForVariants replaces statesReachableByFutureVariant with
    // an all-null array sized to the new list. Any recorded states are discarded, and the later
    // call decides the length. A null list leaves the array untouched.
    if(null!=changedEventsForVariants){
      this.statesReachableByFutureVariant = new ArrayList[changedEventsForVariants.size()];
      for(int ixx=0;ixx<changedEventsForVariants.size();ixx++){
        this.statesReachableByFutureVariant[ixx]=null;
      }
    }
  }
  
  void setLocalMinsForVariants(ArrayList localMinsForVariants){
    this.localMinsForVariants = localMinsForVariants;
    // This also resets statesReachableByFutureVariant, so calling it after
    // setChangedEventsForVariants discards that array.
    if(null!=localMinsForVariants){
      this.statesReachableByFutureVariant = new ArrayList[localMinsForVariants.size()];
      for(int ixx=0;ixx<localMinsForVariants.size();ixx++){
        this.statesReachableByFutureVariant[ixx]=null;
      }
    }
  }
  
  void setStatesReachableByFutureVariant(ArrayList[] statesReachableByFutureVariant){
    this.statesReachableByFutureVariant = statesReachableByFutureVariant;
  }
  
  ArrayList<Long> getEnabledVariants() {
    return this.enabledVariants;
  }

  void setEnabledVariants(ArrayList<Long> enabledVariants) {
    this.enabledVariants = enabledVariants;
  }
    
  collectedSequenceInformation getCollectedSequenceInformation() {
    return this.info;
  }
  
  void setCollectedSequenceInformation(collectedSequenceInformation info){
    this.info = info;
  }
  
  ArrayList<statefulFutureVariant> getFutureVariantsInPQPartition() {
    return this.FutureVariantsInPQPartition;
  }
  
  void setFutureVariantsInPQPartition(ArrayList<statefulFutureVariant> FutureVariantsInPQPartition){
    this.FutureVariantsInPQPartition = FutureVariantsInPQPartition;
  }
  
  /**
   * @return Returns the delegationPrefix.
   */
  int[] getDelegationPrefix() {
    return delegationPrefix;
  }
}
