package com.google.c.b;

/** Collection helpers. */
final class e {
  static final com.google.c.a.b a = new com.google.c.a.b(", ");

  /** A StringBuilder sized for the string form of a collection of that size. */
  static StringBuilder a(int size) {
    com.google.c.a.d.a(size >= 0);
    return new StringBuilder((int) Math.min(size * 8L, 1 << 30));
  }
}
