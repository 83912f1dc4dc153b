// Stand-in for DataFixerUpper's MapCodec (host): only the members this mod calls.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public class MapCodec<A> {
    private final String name;

    public MapCodec(String name) { this.name = name; }

    @SuppressWarnings("unchecked")
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, fields -> (A) fields.get(name));
    }
}
