// Stand-in for DataFixerUpper (not served here), written from this mod's calls.
package com.mojang.datafixers.kinds;

/** A value of type constructor F applied to A. */
public interface App<F, A> {
}
