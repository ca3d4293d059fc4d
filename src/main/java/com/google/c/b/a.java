package com.google.c.b;

import java.util.NoSuchElementException;

/** A list iterator over the indexes 0 to size - 1, reading each element with a(index). */
abstract class a<E> extends ag<E> {
  private final int size;
  private int position;

  protected abstract E a(int index);

  protected a(int size, int position) {
    com.google.c.a.d.b(position, size);
    this.size = size;
    this.position = position;
  }

  @Override
  public final boolean hasNext() {
    return position < size;
  }

  @Override
  public final E next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return a(position++);
  }

  @Override
  public final int nextIndex() {
    return position;
  }

  @Override
  public final boolean hasPrevious() {
    return position > 0;
  }

  @Override
  public final E previous() {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    return a(--position);
  }

  @Override
  public final int previousIndex() {
    return position - 1;
  }
}
