// Stand-in for NeoForge's interface for entities that send extra data with their spawn packet.
package net.neoforged.neoforge.entity;

import net.minecraft.network.RegistryFriendlyByteBuf;

public interface IEntityWithComplexSpawn {
    void writeSpawnData(RegistryFriendlyByteBuf buffer);
    void readSpawnData(RegistryFriendlyByteBuf buffer);
}
