package com.google.c.b;

import java.util.ListIterator;

/** A list iterator that does not support remove(), add() or set(). */
public abstract class ag<E> extends af<E> implements ListIterator<E> {
  protected ag() {}

  @Deprecated
  @Override
  public final void add(E e) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  @Override
  public final void set(E e) {
    throw new UnsupportedOperationException();
  }
}
