// Stand-in for Minecraft's synced-data key: an id and the serializer of its value type.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
