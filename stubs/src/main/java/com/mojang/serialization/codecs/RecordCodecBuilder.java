// Stand-in for DataFixerUpper's RecordCodecBuilder (host): only the members this mod calls.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {
    }

    private final Function<O, F> getter;
    private final Function<Map<String, ?>, F> decoder;

    private RecordCodecBuilder(Function<O, F> getter, Function<Map<String, ?>, F> decoder) {
        this.getter = getter;
        this.decoder = decoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, Function<Map<String, ?>, F> decoder) {
        return new RecordCodecBuilder<>(getter, decoder);
    }

    static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> app) { return (RecordCodecBuilder<O, F>) app; }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> built = unbox(builder.apply(new Instance<>()));
        return new RecordCodec<>(built.decoder);
    }

    /**
     * Holds the decoder but offers no encode or decode, unlike the codec DataFixerUpper's create
     * builds, which reads and writes through DynamicOps.
     */
    private static final class RecordCodec<O> implements Codec<O> {
        private final Function<Map<String, ?>, O> decoder;

        RecordCodec(Function<Map<String, ?>, O> decoder) { this.decoder = decoder; }
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> implements Applicative.Mu {
        }

        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(App<RecordCodecBuilder.Mu<O>, T1> t1,
                                                                            App<RecordCodecBuilder.Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        @Override
        public <A> App<RecordCodecBuilder.Mu<O>, A> point(A a) { return of(o -> a, m -> a); }

        @Override
        public <T, R> App<RecordCodecBuilder.Mu<O>, R> map(Function<? super T, ? extends R> func,
                                                            App<RecordCodecBuilder.Mu<O>, T> ts) {
            RecordCodecBuilder<O, T> b = unbox(ts);
            return of(o -> func.apply(b.getter.apply(o)), m -> func.apply(b.decoder.apply(m)));
        }

        @Override
        public <A, B, R> App<RecordCodecBuilder.Mu<O>, R> ap2(App<RecordCodecBuilder.Mu<O>, BiFunction<A, B, R>> func,
                                                               App<RecordCodecBuilder.Mu<O>, A> a,
                                                               App<RecordCodecBuilder.Mu<O>, B> b) {
            RecordCodecBuilder<O, BiFunction<A, B, R>> f = unbox(func);
            RecordCodecBuilder<O, A> ba = unbox(a);
            RecordCodecBuilder<O, B> bb = unbox(b);
            return of(o -> f.getter.apply(o).apply(ba.getter.apply(o), bb.getter.apply(o)),
                    m -> f.decoder.apply(m).apply(ba.decoder.apply(m), bb.decoder.apply(m)));
        }
    }
}
