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
    // Each client tick: the chosen music (none if null) starts when nothing plays.
    public void tick(net.minecraft.sounds.Music music) {
        if (currentMusic != null && !soundManager.isActive(currentMusic)) currentMusic = null;
        if (music != null && currentMusic == null) startPlaying(new net.minecraft.client.resources.sounds.SimpleSoundInstance(music.getEvent().value().getLocation(),
                net.minecraft.sounds.SoundSource.MUSIC, 1.0F, 1.0F, SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true));
    }
}
