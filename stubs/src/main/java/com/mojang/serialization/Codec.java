// Stand-in for DataFixerUpper's Codec (host): only the members this mod calls.
package com.mojang.serialization;

public interface Codec<A> {
    Codec<Boolean> BOOL = new Codec<>() {};

    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(name); }
}
