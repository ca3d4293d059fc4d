package com.google.c.a;

import com.google.common.base.Preconditions;

/** Argument checks; hands on to Guava's Preconditions. */
public final class d {
  public static <T> T a(T reference, Object errorMessage) {
    return Preconditions.checkNotNull(reference, errorMessage);
  }

  public static void a(boolean expression) {
    Preconditions.checkArgument(expression);
  }

  public static void a(int start, int end, int size) {
    Preconditions.checkPositionIndexes(start, end, size);
  }

  public static int b(int index, int size) {
    return Preconditions.checkPositionIndex(index, size);
  }
}
