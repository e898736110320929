import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plain holder for one collected sequence; it does no validation, so any field may be null if the
 * caller passes or sets null.
 */
public class collectedSequenceInformation implements Serializable
{
  /**
   * The raw ArrayList fields carry no element type, so callers cast on read and a wrong element
   * type fails only at that cast.
   */
  private ArrayList collectedStates;
  private ArrayList collectedLocalStateMinimums;
  private ArrayList collectedEvents;
  private HashMap<String,ArrayList> states_to_global_constraints;
  private ArrayList collectedCurrentVersions;
  private byte[] collectedCallersArray;
  /**
   * Since the class is Serializable, VariantGroup and CompactCharSequence must be serializable
   * too, or writing an instance throws NotSerializableException.
   */
  private VariantGroup vg;
  private byte[] enabledArray;
  private CompactCharSequence collectedStatesCompact;
  private CompactCharSequence collectedLocalStateMinimumsCompact;
  /**
   * collectedStateSignatures collects the signatures of the States
   */
  private ArrayList collectedStateSignatures;
  
  /**
   * The collectedSequenceInformation Constructor
   */
  public collectedSequenceInformation(ArrayList collectedStates, CompactCharSequence ccStates,
                                         ArrayList collectedLocalStateMinimums, CompactCharSequence ccMinimums,
                                         ArrayList collectedEvents, byte[] enabledArray,
                                         HashMap<String,ArrayList> states_to_global_constraints,
                                         ArrayList collectedCurrentVersions,
                                         byte[] collectedCallersArray, VariantGroup vg, ArrayList collectedStateSignatures)
  {
    // Every reference is stored as given, not copied, so later changes the caller makes to these
    // lists, maps or arrays show through the getters.
    this.collectedStates = collectedStates;
    this.collectedLocalStateMinimums = collectedLocalStateMinimums;
    this.collectedEvents = collectedEvents;
    this.states_to_global_constraints = states_to_global_constraints;
    this.collectedCurrentVersions = collectedCurrentVersions;
    this.vg = vg;
    this.enabledArray = enabledArray;
    this.collectedCallersArray = collectedCallersArray;
    // The compact forms are kept apart from their list forms; nothing here keeps the two in step,
    // so a caller that changes one must update the other.
    this.collectedStatesCompact = ccStates;
    this.collectedLocalStateMinimumsCompact = ccMinimums;
    this.collectedStateSignatures = collectedStateSignatures;
  }
  
  /**
   * getCollectedStates returns the ArrayList of collectedStates
   */
  public ArrayList getCollectedStates()
  {
    return collectedStates;
  }

  /**
   * getCollectedStatesCompact returns the CompactCharSequence of collectedStates
   */
  public CompactCharSequence getCollectedStatesCompact()
  {
    return collectedStatesCompact;
  }

  /**
   * getCollectedLocalStateMinimums returns the ArrayList of collectedLocalStateMinimums
   */
  public ArrayList getCollectedLocalStateMinimums()
  {
    return collectedLocalStateMinimums;
  }

  /**
   * getCollectedLocalStateMinimumsCompact returns the CompactCharSequence of collectedLocalStateMinimums
   */
  public CompactCharSequence getCollectedLocalStateMinimumsCompact()
  {
    return collectedLocalStateMinimumsCompact;
  }

  /**
   * getCollectedEvents returns the ArrayList of collectedEvents
   */
  public ArrayList getCollectedEvents()
  {
    // Returns the live list; changes made through it alter this object.
    return collectedEvents;
  }

  /**
   * getEnabled returns the byte[] of enabledArray
   */
  public byte[] getEnabled()
  {
    // Returns the stored array itself, so writes into it change this object's state.
    return enabledArray;
  }

  /**
   * getstates_to_global_constraints returns the HashMap of states_to_global_constraints
   */
  public HashMap<String,ArrayList> getstates_to_global_constraints()
  {
    return states_to_global_constraints;
  }

  /**
   * getCollectedCurrentVersions returns the ArrayList of collectedCurrentVersions
   */
  public ArrayList getCollectedCurrentVersions()
  {
    return collectedCurrentVersions;
  }

  /**
   * getCollectedCallers returns the byte[] of collectedCallersArray
   */
  public byte[] getCollectedCallers()
  {
    // Same as the enabled array: the caller gets the live array, not a copy.
    return collectedCallersArray;
  }
  
  /**
   * getVariantGroup returns the Variant Group
   */
  VariantGroup getVariantGroup()
  {
    return vg;
  }
  
  /**
   * getCollectedStateSignatures returns the ArrayList of collectedStateSignatures
   */
  public ArrayList getCollectedStateSignatures()
  {
    // No setter exists for the signatures; they can be set only through the constructor, though
    // the returned list itself can still be changed.
    return collectedStateSignatures;
  }
  
  /**
   * setCollectedStates sets the current instance of collectedStates ArrayList to what is passed in
   */
  public void setCollectedStates(ArrayList al)
  {
    // Replaces the list reference only; the compact form set in the constructor or by
    // setCollectedStatesCompact stays as it was.
    collectedStates = al;
  }

  /**
   * setCollectedStatesCompact sets the current instance of collectedStates CompactCharSequence to what is passed in
   */
  public void setCollectedStatesCompact(CompactCharSequence cc)
  {
    collectedStatesCompact = cc;
  }

  /**
   * setCollectedLocalStateMinimums sets the current instance of collectedLocalStateMinimums ArrayList to what is passed in
   */
  public void setCollectedLocalStateMinimums(ArrayList al)
  {
    collectedLocalStateMinimums = al;
  }

  /**
   * setCollectedLocalStateMinimumsCompact sets the current instance of collectedLocalStateMinimums CompactCharSequence to what is passed in
   */
  public void setCollectedLocalStateMinimumsCompact(CompactCharSequence cc)
  {
    collectedLocalStateMinimumsCompact = cc;
  }

  /**
   * setCollectedEvents sets the current instance of collectedEvents ArrayList to what is passed in
   */
  public void setCollectedEvents(ArrayList al)
  {
    collectedEvents = al;
  }

  /**
   * setEnabled sets the current instance of enabled byte[] to what is passed in
   */
  public void setEnabled(byte[] bytes)
  {
    enabledArray = bytes;
  }

  /**
   * setstates_to_global_constraints sets the current instance of states_to_global_constraints HashMap to what is passed in
   */
  public void setstates_to_global_constraints(HashMap<String,ArrayList> hm)
  {
    states_to_global_constraints = hm;
  }

  /**
   * setCollectedCurrentVersions sets the current instance of collectedCurrentVersions ArrayList to what is passed in
   */
  public void setCollectedCurrentVersions(ArrayList al)
  {
    collectedCurrentVersions = al;
  }

  /**
   * setCollectedCallers sets the current instance of collectedCallersArray byte[] to what is passed in
   */
  public void setCollectedCallers(byte[] ar)
  {
    collectedCallersArray = ar;
  }
  
  /**
   * setVariantGroup sets the current instance of vg to what is passed in
   */
  public void setVariantGroup(VariantGroup vg)
  {
    this.vg = vg;
  }
}
