// Stand-in for Minecraft's UUID codecs: four ints in NBT/JSON form, two longs on the wire.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    /**
     * A list of fewer than four ints throws here and extra ints are ignored, whereas Minecraft's
     * codec reports a decode error for any length but four.
     */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().xmap(UUIDUtil::fromInts, UUIDUtil::toInts);
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of((buf, id) -> { buf.writeLong(id.getMostSignificantBits()); buf.writeLong(id.getLeastSignificantBits()); }, buf -> new UUID(buf.readLong(), buf.readLong()));

    private UUIDUtil() {}

    private static UUID fromInts(List<Integer> a) { return new UUID((long) a.get(0) << 32 | a.get(1) & 0xFFFFFFFFL, (long) a.get(2) << 32 | a.get(3) & 0xFFFFFFFFL); }
    private static List<Integer> toInts(UUID id) { long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits(); return List.of((int) (m >> 32), (int) m, (int) (l >> 32), (int) l); }
}
