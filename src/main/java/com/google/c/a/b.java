package com.google.c.a;

import com.google.common.base.Joiner;

import java.util.Map;

/** Joins parts with a separator; hands on to Guava's Joiner. */
public class b {
  private final Joiner joiner;

  public b(String separator) {
    // a null part is written "null", as a collection's own toString writes it
    joiner = Joiner.on(separator).useForNull("null");
  }

  /** A joiner of map entries, with this separator between entries and the given one inside each. */
  public a c(String keyValueSeparator) {
    return new a(joiner.withKeyValueSeparator(keyValueSeparator));
  }

  public static final class a {
    private final Joiner.MapJoiner mapJoiner;

    a(Joiner.MapJoiner mapJoiner) {
      this.mapJoiner = mapJoiner;
    }

    public StringBuilder a(StringBuilder builder, Map<?, ?> map) {
      return mapJoiner.appendTo(builder, map);
    }
  }
}
