// Stand-in for Minecraft's player abilities: plain flags.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

/**
 * Keeps no fly or walk speed, unlike Minecraft's abilities, which save both.
 */
public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild, mayBuild = true;

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("invulnerable", invulnerable); tag.putBoolean("flying", flying); tag.putBoolean("mayfly", mayfly);
        tag.putBoolean("instabuild", instabuild); tag.putBoolean("mayBuild", mayBuild);
        return tag;
    }
    public void load(CompoundTag tag) {
        invulnerable = tag.getBoolean("invulnerable"); flying = tag.getBoolean("flying"); mayfly = tag.getBoolean("mayfly");
        instabuild = tag.getBoolean("instabuild"); mayBuild = tag.getBoolean("mayBuild");
    }
}
