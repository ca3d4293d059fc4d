package com.google.c.b;

/** Checks for collections. */
final class d {
  /** Throws unless remove() may be called now. */
  static void a(boolean canRemove) {
    com.google.common.base.Preconditions.checkState(
        canRemove, "no calls to next() since the last call to remove()");
  }
}
