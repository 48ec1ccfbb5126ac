// Stand-in for NeoForge's attachment holder (entities extend it): attachment values kept in a plain map.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.jetbrains.annotations.Nullable;

public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }
    public boolean hasData(Supplier<? extends AttachmentType<?>> type) { return hasData(type.get()); }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, t -> type.createDefault()); }
    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    /**
     * A null value is stored here and then counts as present for hasData, whereas NeoForge's
     * setData rejects null data.
     */
    @SuppressWarnings("unchecked")
    @Nullable public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }
    @Nullable public <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }

    @SuppressWarnings("unchecked")
    @Nullable public <T> T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }

    public Map<AttachmentType<?>, Object> getAttachments() { return attachments; }

    // Attachments with a codec are saved with their holder, under their registry id.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag serializeAttachments() {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (type.codec() != null && id != null) ((Codec) type.codec()).encodeStart(NbtOps.INSTANCE, value).result().ifPresent(t -> tag.put(id.toString(), (Tag) t));
        });
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deserializeAttachments(CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null && type.codec() != null) type.codec().parse(NbtOps.INSTANCE, tag.get(key)).result().ifPresent(v -> attachments.put(type, v));
        }
    }
}
