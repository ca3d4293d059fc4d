package com.google.c.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.Test;

public class IteratorHelpersTest {
  private static Iterator<Object> it(Object... values) {
    return Arrays.asList(values).iterator();
  }

  @Test
  public void iteratorRulesOnEmptyAndNonEmpty() {
    assertTrue(t.contains(it("a", null, "b"), null));
    assertTrue(t.contains(it("a", "b"), "b"));
    assertFalse(t.contains(it(), "a"));

    assertTrue(t.elementsEqual(it("a", null), it("a", null)));
    assertTrue(t.elementsEqual(it(), it()));
    assertFalse(t.elementsEqual(it("a"), it("a", "b")));
    assertFalse(t.elementsEqual(it("a", "b"), it("a")));
    assertFalse(t.elementsEqual(it("a"), it("b")));

    assertEquals(2, t.indexOf(it("a", "b", "c"), com.google.c.a.f.a((Object) "c")));
    assertEquals(-1, t.indexOf(it(), com.google.c.a.f.a((Object) "c")));
    assertFalse(t.any(it("a"), com.google.c.a.f.a((Object) "z")));
    try {
      t.indexOf(it("a"), null);
      fail("a null predicate is refused");
    } catch (NullPointerException expected) {
    }

    Iterator<String> single = t.singletonIterator("x");
    assertTrue(single.hasNext());
    assertEquals("x", single.next());
    assertFalse(single.hasNext());
    try {
      single.next();
      fail();
    } catch (NoSuchElementException expected) {
    }

    Iterator<String> empty = t.emptyIterator();
    assertFalse(empty.hasNext());
    try {
      empty.remove();
      fail("unmodifiable");
    } catch (UnsupportedOperationException expected) {
    }
  }

  @Test
  public void aMapIsWrittenAsItsOwnToStringWritesIt() {
    Map<String, Integer> map = new java.util.LinkedHashMap<>();
    map.put("k", 1);
    map.put(null, null);
    assertEquals(map.toString(), v.mapToString(map));
  }
}
