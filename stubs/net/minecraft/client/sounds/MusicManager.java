// Stand-in for Minecraft's music manager: the background track currently playing.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class MusicManager {
    private final SoundManager soundManager;
    private SoundInstance currentMusic;

    public MusicManager(SoundManager soundManager) { this.soundManager = soundManager; }

    public void startPlaying(SoundInstance music) { stopPlaying(); currentMusic = music; soundManager.play(music); }
    public void stopPlaying() { if (currentMusic != null) { soundManager.stop(currentMusic); currentMusic = null; } }
    public SoundInstance getCurrentMusic() { return currentMusic; }
}
