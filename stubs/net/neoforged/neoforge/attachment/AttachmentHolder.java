// Stand-in for NeoForge's attachment holder (entities extend it): attachment values kept in a plain map.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;
import org.jetbrains.annotations.Nullable;

public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }
    public boolean hasData(Supplier<? extends AttachmentType<?>> type) { return hasData(type.get()); }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, t -> type.createDefault()); }
    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    @SuppressWarnings("unchecked")
    @Nullable public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }
    @Nullable public <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }

    @SuppressWarnings("unchecked")
    @Nullable public <T> T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }

    public Map<AttachmentType<?>, Object> getAttachments() { return attachments; }
}
