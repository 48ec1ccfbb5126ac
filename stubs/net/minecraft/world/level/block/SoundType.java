// Stand-in for Minecraft's block sound set; the place sound is the one read here.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Holds only the place sound, unlike the game's sound set, which also has break, step, hit and
 * fall sounds.
 */
public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType WOOD = of("wood");

    private final float volume;
    private final float pitch;
    private final SoundEvent placeSound;

    public SoundType(float volume, float pitch, SoundEvent placeSound) { this.volume = volume; this.pitch = pitch; this.placeSound = placeSound; }

    private static SoundType of(String name) { return new SoundType(1.0F, 1.0F, SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + ".place"))); }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getPlaceSound() { return placeSound; }
}
