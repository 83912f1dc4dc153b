// Stand-in for DataFixerUpper's Type (host): only the members this mod calls.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
