package com.google.c.a;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

/** Predicate factories; hands on to Guava's Predicates. */
public final class f {
  /** True for objects equal to target (or null when target is null). */
  public static <T> e<T> a(T target) {
    final Predicate<Object> equalTo = Predicates.equalTo(target);
    return new e<T>() {
      @Override
      public boolean a(T input) {
        return equalTo.apply(input);
      }
    };
  }
}
