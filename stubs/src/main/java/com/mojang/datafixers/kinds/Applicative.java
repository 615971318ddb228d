// Stand-in for DataFixerUpper (not served here), written from this mod's calls.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

/** Combines several wrapped values into one wrapped result built from their contents. */
public interface Applicative<F> {
    <R> App<F, R> combine(List<? extends App<F, ?>> parts, Function<Object[], R> build);
}
