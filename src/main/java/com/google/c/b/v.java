package com.google.c.b;

import java.util.Map;

public final class v {
  static final com.google.c.a.b.a MAP_JOINER = e.a.c("=");

  static <K, V> af<V> valueIterator(final af<Map.Entry<K, V>> entryIterator) {

    return new af<V>() {
      @Override
      public boolean hasNext() {
        return entryIterator.hasNext();
      }

      @Override
      public V next() {
        return entryIterator.next().getValue();
      }
    };
  }

  public static <K, V> Map.Entry<K, V> entry(K key, V value) {
    return new l<>(key, value);
  }

  static boolean mapEquals(Map<?, ?> a, Object b) {
    if (a == b) {
      return true;
    } else if (b instanceof Map) {
      Map<?, ?> o = (Map<?, ?>) b;
      return a.entrySet().equals(o.entrySet());
    }
    return false;
  }

  static String mapToString(Map<?, ?> map) {
    StringBuilder sb = e.a(map.size()).append('{');
    MAP_JOINER.a(sb, map);
    return sb.append('}').toString();
  }
}
