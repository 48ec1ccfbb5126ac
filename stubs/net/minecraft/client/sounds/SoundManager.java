// Stand-in for Minecraft's sound manager: the list of sounds currently playing.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    /**
     * Only records the sound in a list and plays no audio, unlike Minecraft's sound engine.
     */
    public void play(SoundInstance sound) { playing.add(sound); }
    public boolean isActive(SoundInstance sound) { return playing.contains(sound); }
    public void stop(SoundInstance sound) { playing.remove(sound); }
    public void stop() { playing.clear(); }

    public void stop(ResourceLocation location, SoundSource source) {
        playing.removeIf(sound -> (location == null || location.equals(sound.getLocation())) && (source == null || source == sound.getSource()));
    }

    public List<SoundInstance> getPlaying() { return List.copyOf(playing); }
}
