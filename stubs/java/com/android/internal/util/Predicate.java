// Stand-in for the hidden platform interface com.android.internal.util.Predicate, which Fresco 0.9.0
// uses and which API 35 no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
