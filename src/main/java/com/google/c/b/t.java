package com.google.c.b;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class t {
  static final ag<Object> EMPTY_LIST_ITERATOR =
      new ag<Object>() {
        @Override
        public boolean hasNext() {
          return false;
        }

        @Override
        public Object next() {
          throw new NoSuchElementException();
        }

        @Override
        public boolean hasPrevious() {
          return false;
        }

        @Override
        public Object previous() {
          throw new NoSuchElementException();
        }

        @Override
        public int nextIndex() {
          return 0;
        }

        @Override
        public int previousIndex() {
          return -1;
        }
      };

  @Deprecated
  public static <T> af<T> emptyIterator() {
    return emptyListIterator();
  }

  static <T> ag<T> emptyListIterator() {
    return (ag<T>) EMPTY_LIST_ITERATOR;
  }

  private static final Iterator<Object> EMPTY_ITERATOR =
      new Iterator<Object>() {
        @Override
        public boolean hasNext() {
          return false;
        }

        @Override
        public Object next() {
          throw new NoSuchElementException();
        }

        @Override
        public void remove() {
          d.a(false);
        }
      };

  public static boolean contains(Iterator<?> iterator, Object element) {
    return any(iterator, com.google.c.a.f.a(element));
  }

  public static boolean elementsEqual(Iterator<?> iterator1, Iterator<?> iterator2) {
    while (iterator1.hasNext()) {
      if (!iterator2.hasNext()) {
        return false;
      }
      Object o1 = iterator1.next();
      Object o2 = iterator2.next();
      if (!com.google.c.a.c.a(o1, o2)) {
        return false;
      }
    }
    return !iterator2.hasNext();
  }

  public static <T> boolean any(Iterator<T> iterator, com.google.c.a.e<? super T> predicate) {
    return indexOf(iterator, predicate) != -1;
  }

  public static <T> int indexOf(Iterator<T> iterator, com.google.c.a.e<? super T> predicate) {
    com.google.c.a.d.a(predicate, "predicate");
    int i = 0;
    while (iterator.hasNext()) {
      T current = iterator.next();
      if (predicate.a(current)) {
        return i;
      }
      i++;
    }
    return -1;
  }

  static <T> ag<T> forArray(final T[] array, final int offset, int length, int index) {
    com.google.c.a.d.a(length >= 0);
    com.google.c.a.d.a(offset, offset + length, array.length);
    com.google.c.a.d.b(index, length);
    if (length == 0) {
      return emptyListIterator();
    }

    return new a<T>(length, index) {
      @Override
      protected T a(int index) {
        return array[offset + index];
      }
    };
  }

  public static <T> af<T> singletonIterator(final T value) {
    return new af<T>() {
      boolean done;

      @Override
      public boolean hasNext() {
        return !done;
      }

      @Override
      public T next() {
        if (done) {
          throw new NoSuchElementException();
        }
        done = true;
        return value;
      }
    };
  }
}
