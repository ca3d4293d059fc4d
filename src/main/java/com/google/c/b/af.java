package com.google.c.b;

import com.google.common.collect.UnmodifiableIterator;

/** An iterator that does not support remove(). */
public abstract class af<E> extends UnmodifiableIterator<E> {
  protected af() {}
}
