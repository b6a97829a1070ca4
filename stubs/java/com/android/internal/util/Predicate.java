package com.android.internal.util;

/**
 * Stand-in for the platform's hidden interface com.android.internal.util.Predicate, which the
 * rich-text tags import and which this platform no longer has: a test of one value.
 */
public interface Predicate<T> {
	boolean apply(T t);
}
