/*
 * Tests storedStatesCollection in three areas: reference counts on stored global states, the count
 * of weak stored states after a round trip through Java serialization, and moving a state's
 * obligation to another sequence. Sequences a and b differ only in their first constructor
 * argument, and cv is the version array shared by the first test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class storedStatesCollectionTest {

  statefulSequence a = new statefulSequence(0, null, 0, 1, new ArrayList(), null);
  statefulSequence b = new statefulSequence(1, null, 0, 1, new ArrayList(), null);
  byte[] cv = {0, 1, 0, 1};

  @AfterEach
  void reset(){
    // INCREMENTALCOLLECTION is static, so it is reset after each test to keep one test's setting
    // from reaching the next.
    statefulController.INCREMENTALCOLLECTION = false;
  }

  @Test
  void refsCountUpAndTheStateLeavesAtZero(){
    storedStatesCollection s = new storedStatesCollection();
    // One ref from addRef plus one from addRefWhenNotFirst gives a count of two, so the state
    // survives the first removeRef.
    s.addRef("1,0", true, a, cv, a.getPath(), true, "");
    s.addRefWhenNotFirst("1,0", false, b, cv, b.getPath(), true, "");
    s.removeRef("1,0");
    assertTrue(s.contains("1,0"));
    assertFalse(s.assertNoRefs(0), "a ref is left");
    s.removeRef("1,0");
    assertFalse(s.contains("1,0"));
    assertTrue(s.assertNoRefs(0));
    // maxStatesStored stays at the peak of 1 after removal, while actualSize drops to 0.
    assertEquals(1, s.maxStatesStored());
    assertEquals(0, s.actualSize());
  }

  @Test
  void weakStoredStatesAreThereNewAndRestored() throws Exception {
    storedStatesCollection s = new storedStatesCollection();
    assertEquals(0, s.weakStoredStatesSize());
    java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();
    // try-with-resources closes the stream, which flushes it before toByteArray reads the bytes.
    try(java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(saved)){
      out.writeObject(s);
    }
    storedStatesCollection restored = (storedStatesCollection)new java.io.ObjectInputStream(
        new java.io.ByteArrayInputStream(saved.toByteArray())).readObject();
    assertEquals(0, restored.weakStoredStatesSize());
  }

  @Test
  void changeObligationMovesTheObligationToTheClearSequence(){
    statefulController.INCREMENTALCOLLECTION = true;
    storedStatesCollection s = new storedStatesCollection();
    s.addRef("1,0", true, a, cv, a.getPath(), false, "sig");
    byte[] cvB = {0, 1, 1, 1};
    // changeObligation returns the sequence that held the obligation before, and afterwards b, cvB
    // and the clear flag hold while the signature stays "sig".
    assertSame(a, s.changeObligation("1,0", b, cvB, b.getPath(), true));
    assertSame(b, s.getObligedSequence("1,0"));
    assertSame(cvB, s.getNextCurrentVersion("1,0"));
    assertTrue(s.getStateIsClearOfObligatedSequence("1,0"));
    assertEquals("sig", s.getStateSignatureOfObligatedSequence("1,0"));
  }
}
