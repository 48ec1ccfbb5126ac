// Stand-in for NeoForge's data attachment type: default value factory and optional codec.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import org.jetbrains.annotations.Nullable;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    @Nullable private final Codec<T> codec;

    private AttachmentType(Builder<T> builder) { this.defaultValue = builder.defaultValue; this.codec = builder.codec; }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(defaultValue); }
    public T createDefault() { return defaultValue.get(); }
    @Nullable public Codec<T> codec() { return codec; }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;
        @Nullable private Codec<T> codec;

        private Builder(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }
        /**
         * A second call replaces the codec, where NeoForge throws because a serializer is already
         * set.
         */
        public Builder<T> serialize(Codec<T> codec) { this.codec = codec; return this; }
        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
