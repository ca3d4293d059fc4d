package com.google.c.b;

import java.util.AbstractMap;

/** An unmodifiable map entry. */
class l<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {
  l(K key, V value) {
    super(key, value);
  }
}
