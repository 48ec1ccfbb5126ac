// Stand-in for DataFixerUpper's record codec builder: one field of a record (its map codec and getter), grouped and applied to the constructor.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) { this.getter = getter; this.codec = codec; }
    public MapCodec<F> codec() { return codec; }
    public Function<O, F> getter() { return getter; }
    public <T> DataResult<Map<String, T>> encode(O object, DynamicOps<T> ops, Map<String, T> prefix) { return codec.encode(getter.apply(object), ops, prefix); }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) { return builder.apply(new Instance<>()).codec().codec(); }

    public static final class Instance<O> {
        /**
         * Only a three-field group exists here; DataFixerUpper offers group overloads from one up
         * to sixteen fields.
         */
        public <T1, T2, T3> Products.P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }
    }
}
