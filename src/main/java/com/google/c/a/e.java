package com.google.c.a;

/** A predicate. */
public interface e<T> {
  boolean a(T input);
}
