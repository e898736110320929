/*
 * Holds the bookkeeping kept for one obligation: a version byte array, a reference count, a
 * clear-state flag, an optional state signature, and either the stateful sequence or its path of
 * nodes. The static flag statefulController.INCREMENTALCOLLECTION is read at construction and
 * decides which of sequence or path is stored. All other fields are plain values with getters and
 * setters.
 */
import java.io.Serializable;
import java.util.ArrayList;

class obligationInformation implements Serializable
{

/**
 * Set by the constructors only when incremental collection is on, so it stays null otherwise
 * unless setStatefulSequence is called.
 */
private statefulSequence seq;
private byte[] nextCurrentVersion;
/**
 * Stays 0 when a constructor without a refCount argument is used.
 */
private int refCount;
/**
 * Set by the constructors only when incremental collection is off, so it is null in incremental
 * mode.
 */
private ArrayList<pathNode> path;
private boolean stateIsClear;
/**
 * Null unless one of the two constructors taking a signature was used.
 */
private String stateSignature;

/* Constructors depending on the absence or presence of refcount, path and state signature;
 * seq is only kept with incremental collection, path only without it */

obligationInformation(statefulSequence seq, byte[] nextCurrentVersion, boolean stateIsClear)
 {
    if(statefulController.INCREMENTALCOLLECTION)
    	this.seq = seq;
    this.nextCurrentVersion = nextCurrentVersion;
    if(!statefulController.INCREMENTALCOLLECTION)
        this.path = seq.getPath();
    this.stateIsClear = stateIsClear;
 }

obligationInformation(statefulSequence seq, byte[] nextCurrentVersion, ArrayList<pathNode> path,
		boolean stateIsClear)
 {
    if(statefulController.INCREMENTALCOLLECTION)
    	this.seq = seq;
    this.nextCurrentVersion = nextCurrentVersion;
    this.stateIsClear = stateIsClear;
    if(!statefulController.INCREMENTALCOLLECTION)
        this.path = path;
 }
 
obligationInformation(statefulSequence seq, byte[] nextCurrentVersion, ArrayList<pathNode> path,
  		boolean stateIsClear, String stateSignature)
   {
      if(statefulController.INCREMENTALCOLLECTION)
      	this.seq = seq;
      this.nextCurrentVersion = nextCurrentVersion;
      this.stateIsClear = stateIsClear;
      if(!statefulController.INCREMENTALCOLLECTION)
          this.path = path;
      this.stateSignature = stateSignature;
   }

obligationInformation(statefulSequence seq, byte[] nextCurrentVersion, int refCount,
		boolean stateIsClear)
{
	if(statefulController.INCREMENTALCOLLECTION)
		this.seq = seq;
	this.nextCurrentVersion = nextCurrentVersion;
	this.refCount = refCount;
	this.stateIsClear = stateIsClear;
	if(!statefulController.INCREMENTALCOLLECTION)
		this.path = seq.getPath();
}

obligationInformation(statefulSequence seq, byte[] nextCurrentVersion, int refCount, ArrayList<pathNode> path,
		boolean stateIsClear)
{
	if(statefulController.INCREMENTALCOLLECTION)
		this.seq = seq;
	this.nextCurrentVersion = nextCurrentVersion;
	this.refCount = refCount;
	this.stateIsClear = stateIsClear;
	if(!statefulController.INCREMENTALCOLLECTION)
		this.path = path;
}

obligationInformation(statefulSequence seq, byte[] nextCurrentVersion, int refCount, ArrayList<pathNode> path,
		boolean stateIsClear, String stateSignature)
{
	if(statefulController.INCREMENTALCOLLECTION)
		this.seq = seq;
	this.nextCurrentVersion = nextCurrentVersion;
	this.refCount = refCount;
	this.stateIsClear = stateIsClear;
	if(!statefulController.INCREMENTALCOLLECTION)
		this.path = path;
	this.stateSignature = stateSignature;
}


statefulSequence getStatefulSequence()
 {
	return seq;
 }
/**
 * Stores seq whatever the incremental-collection flag says, unlike the constructors.
 */
void setStatefulSequence(statefulSequence seq)
 {
	this.seq = seq;
 }
 
byte[] getNextCurrentVersion()
 {
	return nextCurrentVersion;
 }
void setNextCurrentVersion(byte[] nextCurrentVersion)
 {
	this.nextCurrentVersion = nextCurrentVersion;
 }
 
int getRefCount()
 {
	return refCount;
 }
void setRefCount(int refCount)
 {
	this.refCount = refCount;
 }
 
 
ArrayList<pathNode> getPath()
 {
    return this.path;
 }
 

/**
 * Like setStatefulSequence, this ignores the incremental-collection flag.
 */
void setPath(ArrayList<pathNode> path)
{
	this.path = path;
}


boolean getStateIsClear()
{
	return this.stateIsClear;
}
void setStateIsClear(boolean stateIsClear)
{
	this.stateIsClear = stateIsClear;
}

String getStateSignature()
 {
	return this.stateSignature;
 }
 
 public String toString()
 {
// Without incremental collection seq is null, so a count of 3 prints as "null,3".
return ((seq!=null)?seq.toString():"null") + "," + refCount;
 }
}
