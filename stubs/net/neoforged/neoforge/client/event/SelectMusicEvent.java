// Stand-in for NeoForge's event choosing the background music to play next (null plays none).
package net.neoforged.neoforge.client.event;

import net.minecraft.sounds.Music;
import net.neoforged.bus.api.Event;
import org.jetbrains.annotations.Nullable;

public class SelectMusicEvent extends Event {
    @Nullable private final Music originalMusic;
    @Nullable private Music music;

    public SelectMusicEvent(@Nullable Music music) { this.originalMusic = music; this.music = music; }
    @Nullable public Music getOriginalMusic() { return originalMusic; }
    @Nullable public Music getMusic() { return music; }
    public void setMusic(@Nullable Music music) { this.music = music; }
    public void overrideMusic(@Nullable Music music) { this.music = music; }
}
