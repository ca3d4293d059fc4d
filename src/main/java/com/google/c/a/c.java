package com.google.c.a;

import com.google.common.base.Objects;

/** Object helpers. */
public final class c {
  /** True when both are null or equal. */
  public static boolean a(Object first, Object second) {
    return Objects.equal(first, second);
  }
}
