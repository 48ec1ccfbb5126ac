// Stand-in for DataFixerUpper's products: the grouped fields of a record codec, applied to the record's constructor.
package com.mojang.datafixers;

import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;

public class Products {
    public record P3<O, T1, T2, T3>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
        /**
         * The instance argument is ignored here, while DataFixerUpper combines the fields through
         * it; this stub encodes and decodes them in order, t1 to t3.
         */
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function3<T1, T2, T3, O> function) {
            return new RecordCodecBuilder<>(o -> o, new MapCodec<O>() {
                @Override public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> prefix) {
                    return t1.encode(input, ops, prefix).flatMap(m -> t2.encode(input, ops, m)).flatMap(m -> t3.encode(input, ops, m));
                }
                @Override public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    return t1.codec().decode(ops, input).flatMap(a -> t2.codec().decode(ops, input)
                            .flatMap(b -> t3.codec().decode(ops, input).map(c -> function.apply(a, b, c))));
                }
            });
        }
    }
}
