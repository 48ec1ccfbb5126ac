/*
 * Drives the client side of a pending world reset. Once TimeTravelManager reports a pending
 * request, it fades in a full-screen white overlay and hides the HUD. It swaps vanilla and menu
 * music for a looping time-space track, then reopens the world named by the pending level id. When
 * the reopened world has been playable for two ticks, it fades the overlay back out. All state
 * sits in static fields shared by the tick handler, which runs phase changes and the reopen, and
 * the render hooks, which can also start a transition and advance the fade-out. Phases go IDLE,
 * FADE_IN, WAITING, FADE_OUT, and every path back to IDLE goes through resetClientState.
 */
package com.syvidor.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;
import com.syvidor.registry.ExtrasSounds;
import com.syvidor.util.TimeTravelManager;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class TimeTravelClient {
    /**
     * The fade-in length feeds progressSince in updateOpacity. The fade-out length counts only
     * time between drawn frames. The timeout counts wall-clock time from startFadeOut and ends the
     * transition even if no frame advances the fade.
     */
    private static final long FADE_IN_NANOS = 1_200_000_000L;
    private static final long FADE_OUT_NANOS = 1_000_000_000L;
    private static final long FADE_OUT_TIMEOUT_NANOS = 10_000_000_000L;

    /**
     * advanceFadeOutAfterRender divides the elapsed fade by this value, so its progress reaches 1
     * at one second of accumulated fade time.
     */
    private static final float NANOS_PER_SECOND = 1_000_000_000.0F;
    private static final float TWO_PI = 6.2831855F;
    private static final float HALF_PI = 1.5707964F;
    /**
     * The hour rate times 12 equals the minute rate (0.043633234 × 12 ≈ 0.5236), so the hour hand
     * turns at one twelfth of the minute hand's speed.
     */
    private static final float MINUTE_RADIANS_PER_SECOND = 0.5235988F;
    private static final float HOUR_RADIANS_PER_SECOND = 0.043633234F;

    /**
     * Evaluates to 6000 client ticks, the most WAITING will count after a reopen starts before it
     * cancels the reset.
     */
    private static final int REOPEN_TIMEOUT_TICKS = 20 * 300;

    /**
     * Minimum gap between attempts to start a new time-space sound instance, so a sound that fails
     * or stops is not recreated on every tick and frame.
     */
    private static final long TIME_SPACE_MUSIC_RETRY_NANOS = 250_000_000L;

    private static final ClockSpec[] CLOCKS = {
            new ClockSpec(0.07F, 0.15F, 0.10F, 0.018F, 0.23F, 0.40F, 0.950F, 0.88F, -1271183790),
            new ClockSpec(0.28F, 0.18F, 0.14F, -0.026F, 0.17F, 2.20F, 0.840F, 0.86F, -1304013983),
            new ClockSpec(0.48F, 0.08F, 0.065F, 0.050F, 0.30F, 4.40F, 1.120F, 0.90F, -1471391387),
            new ClockSpec(0.70F, 0.16F, 0.09F, -0.040F, 0.20F, 0.80F, 0.720F, 0.82F, -1438888872),
            new ClockSpec(0.94F, 0.10F, 0.15F, 0.016F, 0.24F, 3.20F, 1.180F, 0.86F, -1287961007),
            new ClockSpec(0.10F, 0.52F, 0.17F, -0.018F, 0.16F, 5.30F, 0.880F, 0.84F, -1304145828),
            new ClockSpec(0.50F, 0.50F, 0.27F, 0.012F, 0.10F, 1.40F, 1.000F, 0.92F, -534104768),
            new ClockSpec(0.89F, 0.48F, 0.13F, 0.032F, 0.26F, 1.10F, 1.250F, 0.88F, -1321383338),
            new ClockSpec(0.23F, 0.86F, 0.11F, 0.050F, 0.19F, 2.70F, 0.780F, 0.86F, -1455403430),
            new ClockSpec(0.67F, 0.84F, 0.15F, -0.024F, 0.23F, 4.90F, 1.050F, 0.82F, -1304737708),
            new ClockSpec(0.98F, 0.84F, 0.18F, 0.018F, 0.18F, 0.50F, 0.900F, 0.86F, -1388624302)
    };

    /**
     * Written by the tick handler and by the render hooks; only beginTransition leaves IDLE, and
     * only resetClientState returns to it.
     */
    private static Phase phase = Phase.IDLE;
    /**
     * Overlay alpha from 0 to 1. It is set by updateOpacity during fade-in and waiting, and by
     * advanceFadeOutAfterRender during fade-out.
     */
    private static float opacity;

    /**
     * Captured once in beginTransition. A null or blank id blocks the reopen, so such a transition
     * ends only through reset failure or the manager dropping the pending flag.
     */
    private static String levelId;
    /**
     * Set just before openWorld. It keeps the transition alive in onClientTick after the manager
     * stops reporting pending, and it gates the login flag.
     */
    private static boolean reopenRequested;
    /**
     * Set only by the login event after a reopen. worldReadyTicks counts consecutive ticks with a
     * fully loaded world and no screen, and reopenWaitTicks counts ticks since the reopen began.
     */
    private static boolean newWorldLoginSeen;
    private static int worldReadyTicks;
    private static int reopenWaitTicks;

    /**
     * Time the current phase began. Zero after reset makes progressSince report completion, and a
     * zero animationStartNanos makes drawTimeSpace draw nothing.
     */
    private static long phaseStartNanos;
    private static long animationStartNanos;
    /**
     * fadeOutElapsedNanos sums the capped gaps between drawn fade-out frames.
     * fadeOutLastRenderNanos of zero means no fade-out frame has been drawn yet.
     */
    private static long fadeOutElapsedNanos;
    private static long fadeOutLastRenderNanos;

    /**
     * The sound instance this class started, kept so it can be checked for activity and stopped.
     * timeSpaceMusicRetryNanos is the earliest nanoTime for the next play attempt.
     */
    private static SoundInstance timeSpaceMusic;
    private static long timeSpaceMusicRetryNanos;

    private TimeTravelClient() {}

    /**
     * Runs after every client tick. It starts a transition if one is pending, ends it when nothing
     * keeps it alive, and otherwise keeps music suppressed and runs the WAITING logic.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();

        // A render hook may already have started the transition, in which case phase is no longer
        // IDLE and this is skipped.
        if (phase == Phase.IDLE && TimeTravelManager.isPending()) {
            beginTransition(minecraft);
        }

        if (phase == Phase.IDLE) {
            return;
        }

        // After a reopen starts, the manager may stop reporting pending; reopenRequested and an
        // active fade-out keep the transition running past that point.
        if (!TimeTravelManager.isPending() && !isFadeOutActive() && !reopenRequested) {
            resetClientState();
            return;
        }

        // A fade-out that has hit its wall-clock timeout ends here, even if no frame has advanced
        // it.
        if (finishFadeOutIfNeeded(System.nanoTime())) {
            return;
        }

        suppressMusic(minecraft);
        // Moves FADE_IN to WAITING on the tick after 1.2 seconds, so WAITING logic can run on the
        // same tick.
        updateOpacity();

        switch (phase) {
            case WAITING -> handleWaiting(minecraft);
            default -> {
            }
        }
    }

    /**
     * Each WAITING tick can cancel the reset, start the fade-out, or start the one reopen of the
     * saved level. Cancellation happens on a failed reset before any reopen, on a reopen timeout,
     * or when the reopen itself fails.
     */
    private static void handleWaiting(Minecraft minecraft) {
        if (TimeTravelManager.isResetFailed() && !reopenRequested) {
            TimeTravelManager.cancelClientReset();
            resetClientState();
            return;
        }

        // The world counts as ready only after a reopen, a login since then, an integrated server,
        // a level, a player, a connection and no open screen. Any tick missing one of these sets
        // the count back to zero.
        if (TimeTravelManager.isResetReady() || newWorldLoginSeen) {
            if (reopenRequested
                    && newWorldLoginSeen
                    && minecraft.hasSingleplayerServer()
                    && minecraft.level != null
                    && minecraft.player != null
                    && minecraft.getConnection() != null
                    && minecraft.screen == null) {
                worldReadyTicks++;

                // Needs two consecutive ready ticks, for example login on tick n and ready checks
                // passing on ticks n+1 and n+2, before the fade-out begins.
                if (worldReadyTicks >= 2) {
                    startFadeOut();
                    return;
                }
            } else {
                worldReadyTicks = 0;
            }
        } else {
            worldReadyTicks = 0;
        }

        // Counts every tick after the reopen began, ready or not. Tick 6001 cancels the reset.
        if (reopenRequested) {
            reopenWaitTicks++;
            if (reopenWaitTicks > REOPEN_TIMEOUT_TICKS) {
                TimeTravelManager.cancelClientReset();
                resetClientState();
                return;
            }
        }

        // Reopening waits until the manager reports the reset ready and the old integrated server
        // and level are gone. It happens at most once per transition.
        if (!TimeTravelManager.isResetReady()
                || reopenRequested
                || minecraft.hasSingleplayerServer()
                || minecraft.level != null
                || levelId == null
                || levelId.isBlank()) {
            return;
        }

        // Set before calling openWorld so that later ticks cannot reach this point again while the
        // world loads.
        reopenRequested = true;
        newWorldLoginSeen = false;
        worldReadyTicks = 0;
        reopenWaitTicks = 0;

        TimeTravelManager.markClientReopenStarted();

        // Both the callback given to openWorld and a thrown RuntimeException cancel the reset on
        // the manager and clear all client state.
        try {
            minecraft.createWorldOpenFlows().openWorld(levelId, () -> {
                TimeTravelManager.cancelClientReset();
                resetClientState();
            });
        } catch (RuntimeException exception) {
            TimeTravelManager.cancelClientReset();
            resetClientState();
        }
    }

    /**
     * Runs before each frame. It starts a pending transition before anything is drawn and ends a
     * fade-out that is complete or timed out.
     */
    public static void onRenderFramePre(RenderFrameEvent.Pre event) {
        if (phase == Phase.IDLE && TimeTravelManager.isPending()) {
            beginTransition(Minecraft.getInstance());
        }
        finishFadeOutIfNeeded(System.nanoTime());
    }

    /**
     * Hides the whole in-game HUD while a transition is active or pending, starting the transition
     * if the tick handler has not yet done so.
     */
    public static void onRenderGuiPre(RenderGuiEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();

        if (!isTransitionActive() && !TimeTravelManager.isPending()) {
            return;
        }

        if (phase == Phase.IDLE) {
            beginTransition(minecraft);
        }

        suppressMusic(minecraft);

        event.setCanceled(true);
    }

    /**
     * Draws the overlay over the finished frame in its own GUI-sized projection. It also drives
     * fade-in opacity and, during FADE_OUT, advances the fade once per successfully drawn frame.
     */
    public static void renderFinalFrameOverlay() {
        Minecraft minecraft = Minecraft.getInstance();

        if (!isTransitionActive() && !TimeTravelManager.isPending()) {
            return;
        }

        if (phase == Phase.IDLE) {
            beginTransition(minecraft);
        }

        suppressMusic(minecraft);
        updateOpacity();

        // This is zero on the first frame of a fade-in, so nothing is drawn until time has passed.
        if (opacity <= 0.0F) {
            return;
        }

        Window window = minecraft.getWindow();
        // Window pixel size divided by GUI scale gives GUI units; for example, 1920 by 1080 at
        // scale 2 gives 960 by 540. A minimised window can give zero, which skips drawing.
        float guiWidth = (float) (window.getWidth() / window.getGuiScale());
        float guiHeight = (float) (window.getHeight() / window.getGuiScale());

        if (guiWidth <= 0.0F || guiHeight <= 0.0F) {
            return;
        }

        // The current projection is copied and the sorting saved so that the finally block can
        // restore both. The model-view stack is pushed for the same reason.
        Matrix4f previousProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting previousVertexSorting = RenderSystem.getVertexSorting();
        Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();

        modelViewStack.pushMatrix();

        try {
            // The orthographic projection puts the origin at the top left with y growing downward.
            // Its depth range of 1000 to 21000, together with the -11000 translation below, places
            // z = 0 GUI geometry inside the clip range.
            RenderSystem.setProjectionMatrix(
                    new Matrix4f().setOrtho(
                            0.0F,
                            guiWidth,
                            guiHeight,
                            0.0F,
                            1000.0F,
                            21_000.0F
                    ),
                    VertexSorting.ORTHOGRAPHIC_Z
            );

            modelViewStack.translation(0.0F, 0.0F, -11_000.0F);
            RenderSystem.applyModelViewMatrix();

            GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());

            // The fade only advances on frames whose overlay was drawn, so fade-out time tracks
            // visible frames rather than wall time.
            if (renderOverlay(graphics, opacity) && phase == Phase.FADE_OUT) {
                advanceFadeOutAfterRender();
            }
        } catch (RuntimeException | LinkageError ignored) {
            // Rendering at this point is entirely cosmetic.
        } finally {
            // Runs even after a swallowed exception, so the game's later rendering gets back the
            // projection and model-view it had before.
            modelViewStack.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(previousProjection, previousVertexSorting);
        }
    }

    /**
     * Keeps music suppressed while a screen is showing during a transition. It ignores render
     * events for any screen other than the current one.
     */
    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        Minecraft minecraft = Minecraft.getInstance();

        // The && binds tighter than ||, so this returns when nothing is active or pending, or when
        // the event's screen is not the current screen.
        if (!isTransitionActive() && !TimeTravelManager.isPending() || event.getScreen() != minecraft.screen) {
            return;
        }

        if (phase == Phase.IDLE) {
            beginTransition(minecraft);
        }

        suppressMusic(minecraft);
    }

    /**
     * Setting the music to null during a transition stops the game from choosing a new background
     * track while the time-space track plays.
     */
    public static void onSelectMusic(SelectMusicEvent event) {
        if (isTransitionActive() || TimeTravelManager.isPending()) {
            event.overrideMusic(null);
        }
    }

    /**
     * Counts only logins after this transition has requested a reopen, which marks the reopened
     * world's connection. Resetting worldReadyTicks makes readiness start counting from this
     * login.
     */
    public static void onClientPlayerLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        if (isTransitionActive() && reopenRequested) {
            newWorldLoginSeen = true;
            worldReadyTicks = 0;
        }
    }

    /**
     * Returns true if at least the plain fill was drawn. If the managed draw with the animation
     * fails, it falls back to a bare fill plus flush, and returns false only when both fail.
     */
    private static boolean renderOverlay(GuiGraphics graphics, float overlayOpacity) {
        // Opacity 0.5 gives (int) 127.5 = 127 and colour 0x7FFFFFFF. The low 24 bits are always
        // set, so the fill is white at that alpha.
        int alpha = Mth.clamp((int) (overlayOpacity * 255.0F), 0, 255);
        int color = (alpha << 24) | 0x00FF_FFFF;

        try {
            // The fill is drawn before the animation, so a failure inside drawTimeSpace still
            // leaves a covered screen.
            graphics.drawManaged(() -> {
                fillOverlay(graphics, 0, 0, graphics.guiWidth(), graphics.guiHeight(), color);

                try {
                    drawTimeSpace(graphics, overlayOpacity);
                } catch (RuntimeException | LinkageError ignored) {
                    // Keep the plain fill; the animation must not affect the reset flow.
                }
            });
            return true;
        } catch (RuntimeException | LinkageError ignored) {
            try {
                fillOverlay(graphics, 0, 0, graphics.guiWidth(), graphics.guiHeight(), color);
                graphics.flush();
                return true;
            } catch (RuntimeException | LinkageError ignoredAgain) {
                return false;
            }
        }
    }

    private static void fillOverlay(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.fill(RenderType.guiOverlay(), left, top, right, bottom, color);
    }

    /**
     * Resets every per-transition field and restarts both clocks. It also resets the scene
     * renderer, so its animation starts fresh with the fade-in.
     */
    private static void beginTransition(Minecraft minecraft) {
        long now = System.nanoTime();

        phase = Phase.FADE_IN;
        opacity = 0.0F;
        // The level id is read once here; a change on the manager after this point does not affect
        // the reopen target.
        levelId = TimeTravelManager.getPendingLevelId();
        reopenRequested = false;
        newWorldLoginSeen = false;
        worldReadyTicks = 0;
        reopenWaitTicks = 0;
        phaseStartNanos = now;
        animationStartNanos = now;

        TimeTravelSceneRenderer.reset();

        suppressMusic(minecraft);
    }

    /**
     * Fade-in uses smoothstep of elapsed time; for example, 600 ms of 1200 ms gives progress 0.5
     * and opacity 0.5, and 300 ms gives 0.25 and 0.15625. FADE_OUT opacity is left to
     * advanceFadeOutAfterRender.
     */
    private static void updateOpacity() {
        if (phase == Phase.FADE_IN) {
            float progress = progressSince(phaseStartNanos, FADE_IN_NANOS);
            opacity = smoothStep(progress);

            if (progress >= 1.0F) {
                opacity = 1.0F;
                phase = Phase.WAITING;
                phaseStartNanos = System.nanoTime();
            }
        } else if (phase == Phase.WAITING) {
            opacity = 1.0F;
        }
    }

    /**
     * The first drawn fade-out frame only records a timestamp. Each later frame adds the gap since
     * the previous one, clamped to the range 0 to 100 ms, so at least ten drawn frames are needed
     * to finish.
     */
    private static void advanceFadeOutAfterRender() {
        if (phase != Phase.FADE_OUT) {
            return;
        }

        long now = System.nanoTime();

        if (fadeOutLastRenderNanos == 0L) {
            fadeOutLastRenderNanos = now;
            return;
        }

        long delta = now - fadeOutLastRenderNanos;
        fadeOutLastRenderNanos = now;

        // Cap each step so a single long frame gap cannot finish the fade at once.
        if (delta < 0L) {
            delta = 0L;
        }

        // For example, a 250 ms stall adds only 100 ms, and a 16 ms frame adds 16 ms.
        delta = Math.min(delta, 100_000_000L);
        fadeOutElapsedNanos = Math.min(FADE_OUT_NANOS, fadeOutElapsedNanos + delta);

        // Opacity falls as 1 minus smoothstep; 500 ms accumulated gives progress 0.5 and opacity
        // 0.5.
        float progress = Mth.clamp(fadeOutElapsedNanos / NANOS_PER_SECOND, 0.0F, 1.0F);
        opacity = 1.0F - smoothStep(progress);

        finishFadeOutIfNeeded(now);
    }

    /**
     * Ends FADE_OUT when the animation is complete or 10 seconds of wall time have passed since
     * startFadeOut. It tells the manager the reset is complete, clears all state, and returns true
     * only in that case.
     */
    private static boolean finishFadeOutIfNeeded(long now) {
        if (phase != Phase.FADE_OUT) {
            return false;
        }

        boolean animationComplete = opacity <= 0.0F
                || fadeOutElapsedNanos >= FADE_OUT_NANOS;
        boolean gameplayRecovered = now - phaseStartNanos >= FADE_OUT_TIMEOUT_NANOS;

        if (!animationComplete && !gameplayRecovered) {
            return false;
        }

        TimeTravelManager.completeClientReset();
        resetClientState();
        return true;
    }

    /**
     * A zero start time is treated as already finished. Otherwise it returns elapsed time over
     * duration, clamped to the range 0 to 1.
     */
    private static float progressSince(long startNanos, long durationNanos) {
        if (startNanos == 0L) {
            return 1.0F;
        }

        return Mth.clamp((System.nanoTime() - startNanos) / (float) durationNanos, 0.0F, 1.0F);
    }

    /**
     * Cubic ease 3v² − 2v³: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends. It
     * expects v already within 0 to 1.
     */
    private static float smoothStep(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Called again while already fading out, it does nothing, so the fade timers are not
     * restarted.
     */
    private static void startFadeOut() {
        if (phase != Phase.FADE_OUT) {
            phase = Phase.FADE_OUT;
            phaseStartNanos = System.nanoTime();
            opacity = 1.0F;
            fadeOutElapsedNanos = 0L;
            fadeOutLastRenderNanos = 0L;
        }
    }

    private static boolean isTransitionActive() {
        return phase != Phase.IDLE;
    }

    private static boolean isFadeOutActive() {
        return phase == Phase.FADE_OUT;
    }

    /**
     * Called every tick and on several render hooks during a transition. It stops vanilla music
     * and the optional menu music, then makes sure the time-space track is playing. Each step
     * swallows its own failure so the others still run.
     */
    private static void suppressMusic(Minecraft minecraft) {
        try {
            minecraft.getMusicManager().stopPlaying();
        } catch (RuntimeException | LinkageError ignored) {
            // Music stopping is cosmetic and must not interfere with the reset.
        }

        try {
            FancyMenuMusic.stop();
        } catch (RuntimeException | LinkageError ignored) {
            // FancyMenu integration is optional and must never interfere with reset.
        }

        try {
            startTimeSpaceMusic(minecraft);
        } catch (RuntimeException | LinkageError ignored) {
            // Clearing the retry time lets the next call try to play again at once.
            timeSpaceMusic = null;
            timeSpaceMusicRetryNanos = 0L;
        }
    }

    /**
     * Leaves a still-active instance alone. An ended instance is stopped and dropped, and a new
     * looping instance is created no more often than every 250 ms.
     */
    private static void startTimeSpaceMusic(Minecraft minecraft) {
        if (timeSpaceMusic != null) {
            try {
                if (minecraft.getSoundManager().isActive(timeSpaceMusic)) {
                    return;
                }

                minecraft.getSoundManager().stop(timeSpaceMusic);
            } catch (RuntimeException ignored) {
                // If the live sound has already ended or cannot be queried, retry below.
            }

            timeSpaceMusic = null;
        }

        long now = System.nanoTime();

        if (now < timeSpaceMusicRetryNanos) {
            return;
        }

        // The arguments are volume 1, pitch 1, looping, no delay, no attenuation, origin position,
        // and relative to the listener, so the track plays at full level wherever the player is.
        timeSpaceMusic = new SimpleSoundInstance(
                ExtrasSounds.TIME_SPACE_ID,
                SoundSource.MUSIC,
                1.0F,
                1.0F,
                SoundInstance.createUnseededRandom(),
                true,
                0,
                SoundInstance.Attenuation.NONE,
                0.0D,
                0.0D,
                0.0D,
                true
        );

        try {
            minecraft.getSoundManager().play(timeSpaceMusic);
            // The retry time is pushed forward on success too, so an instance that stops straight
            // away is not recreated until 250 ms have passed.
            timeSpaceMusicRetryNanos = now + TIME_SPACE_MUSIC_RETRY_NANOS;
        } catch (RuntimeException | LinkageError ignored) {
            timeSpaceMusic = null;
            timeSpaceMusicRetryNanos = now + TIME_SPACE_MUSIC_RETRY_NANOS;
        }
    }

    /**
     * Stops the tracked instance and then every music-channel sound with the same id, which also
     * catches an instance whose reference was already dropped. It clears the retry time so the
     * next transition can start the track at once.
     */
    private static void stopTimeSpaceMusic(Minecraft minecraft) {
        if (timeSpaceMusic != null) {
            try {
                minecraft.getSoundManager().stop(timeSpaceMusic);
            } catch (RuntimeException | LinkageError ignored) {
                // A failed stop action must not interfere with clearing the transition state.
            }

            timeSpaceMusic = null;
        }

        try {
            minecraft.getSoundManager().stop(ExtrasSounds.TIME_SPACE_ID, SoundSource.MUSIC);
        } catch (RuntimeException | LinkageError ignored) {
            // Stopping by id is best-effort.
        }

        timeSpaceMusicRetryNanos = 0L;
    }

    /**
     * Reaches the optional menu mod's music and audio stop methods by reflection, so this class
     * runs whether or not those classes are present.
     */
    private static final class FancyMenuMusic {
        private static final String GLOBAL_HANDLER =
                "de.keksuccino.fancymenu.customization.global.GlobalCustomizationHandler";

        private static final String AUDIO_BUILDER =
                "de.keksuccino.fancymenu.customization.element.elements.audio.AudioElementBuilder";

        private static boolean resolved;
        private static Method stopCurrentMenuMusic;
        private static Method stopAllActiveAudios;

        private static void stop() {
            resolve();
            invoke(stopCurrentMenuMusic);
            invoke(stopAllActiveAudios);
        }

        /**
         * Resolution runs once. The flag is set before the lookups, so a missing class is not
         * searched for again. Each method is looked up on its own, so one failed lookup leaves the
         * other usable.
         */
        private static void resolve() {
            if (resolved) {
                return;
            }

            resolved = true;

            try {
                ClassLoader loader = TimeTravelClient.class.getClassLoader();
                // Passing false to forName loads the class without running its static
                // initialisers.
                Class<?> globalClass = Class.forName(GLOBAL_HANDLER, false, loader);
                // getDeclaredMethod plus setAccessible also finds a non-public method on that
                // class, while getMethod below finds only public ones.
                stopCurrentMenuMusic = globalClass.getDeclaredMethod("stopCurrentMenuMusic");
                stopCurrentMenuMusic.setAccessible(true);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                stopCurrentMenuMusic = null;
            }

            try {
                ClassLoader loader = TimeTravelClient.class.getClassLoader();
                Class<?> audioClass = Class.forName(AUDIO_BUILDER, false, loader);
                stopAllActiveAudios = audioClass.getMethod("stopAllActiveAudios");
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                stopAllActiveAudios = null;
            }
        }

        /**
         * Calls a static no-argument method, doing nothing for an unresolved null.
         */
        private static void invoke(Method method) {
            if (method == null) {
                return;
            }

            try {
                method.invoke(null);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                // FancyMenu compatibility is cosmetic; reset correctness is unaffected.
            }
        }
    }

    /**
     * Passes the seconds since beginTransition and the current overlay opacity to the scene
     * renderer.
     */
    private static void drawTimeSpace(GuiGraphics graphics, float overlayOpacity) {
        if (animationStartNanos == 0L) {
            return;
        }

        float seconds = (System.nanoTime() - animationStartNanos) / NANOS_PER_SECOND;
        TimeTravelSceneRenderer.render(graphics, Minecraft.getInstance(), seconds, overlayOpacity);
    }

    /**
     * Plots a rotated ellipse as 2×2 dots. It steps through 96 angles two at a time, drawing 48
     * dots. Rotation uses the standard 2D rotation of each (x, y) point about the centre. It skips
     * drawing when the colour is fully transparent or either radius is below 2.
     */
    private static void drawOrbit(
            GuiGraphics graphics,
            float centerX,
            float centerY,
            float radiusX,
            float radiusY,
            float rotation,
            int color
    ) {
        if ((color >>> 24) == 0 || radiusX < 2.0F || radiusY < 2.0F) {
            return;
        }

        int segments = 96;
        float rotationCos = Mth.cos(rotation);
        float rotationSin = Mth.sin(rotation);

        for (int i = 0; i < segments; i += 2) {
            float angle = TWO_PI * i / segments;
            float x = Mth.cos(angle) * radiusX;
            float y = Mth.sin(angle) * radiusY;

            float rotatedX = centerX + x * rotationCos - y * rotationSin;
            float rotatedY = centerY + x * rotationSin + y * rotationCos;
            int pixelX = Mth.floor(rotatedX);
            int pixelY = Mth.floor(rotatedY);

            fillOverlay(graphics, pixelX, pixelY, pixelX + 2, pixelY + 2, color);
        }
    }

    /**
     * Draws a pocket-watch face in a local frame translated to the centre, rotated by bodyRotation
     * and squashed vertically by ellipse. All the helpers below draw around (0, 0) in that frame.
     */
    private static void drawClock(
            GuiGraphics graphics,
            float centerX,
            float centerY,
            int radius,
            float bodyRotation,
            float handTime,
            float ellipse,
            int color
    ) {
        if ((color >>> 24) == 0 || radius < 2) {
            return;
        }

        // Each fixed ARGB shade keeps its RGB and has its alpha scaled by the passed colour's
        // alpha fraction, so every part of the clock fades together.
        int shadow = multiplyAlpha(1428171316, (color >>> 24) / 255.0F);
        int face = multiplyAlpha(486079487, (color >>> 24) / 255.0F);
        int detail = multiplyAlpha(2082943548, (color >>> 24) / 255.0F);
        int brightHand = multiplyAlpha(-266590931, (color >>> 24) / 255.0F);

        graphics.pose().pushPose();
        graphics.pose().translate(centerX, centerY, 0.0F);
        graphics.pose().mulPose(Axis.ZP.rotation(bodyRotation));
        graphics.pose().scale(1.0F, ellipse, 1.0F);

        drawPixelDisk(graphics, radius - 2, face);
        drawPixelRing(graphics, radius + 2, 2, shadow);
        drawPixelRing(graphics, radius, 2, color);
        drawPixelRing(graphics, Math.max(2, radius - 5), 1, detail);

        drawPocketWatchCrown(graphics, radius, color);

        // Twelve ticks start at the top (−π/2). Every third tick is twice as long and 2 px thick.
        // For radius 40, a long tick is 6 long and centred 40 − 5 − 3 = 32 from the centre.
        for (int i = 0; i < 12; i++) {
            float angle = -HALF_PI + TWO_PI * i / 12.0F;
            float tickLength = i % 3 == 0 ? radius * 0.15F : radius * 0.075F;
            float tickDistance = radius - 5.0F - tickLength * 0.5F;
            drawRadialBar(
                    graphics,
                    0.0F,
                    0.0F,
                    angle,
                    tickDistance,
                    tickLength,
                    i % 3 == 0 ? 2.0F : 1.0F,
                    detail
            );
        }

        // Each hand is centred at half its length, so it runs from the hub outward. For radius 40
        // the minute hand is 24.8 long and centred at 12.4.
        float hourAngle = -HALF_PI + handTime * HOUR_RADIANS_PER_SECOND;
        float minuteAngle = -HALF_PI + handTime * MINUTE_RADIANS_PER_SECOND;
        float hourLength = radius * 0.38F;
        float minuteLength = radius * 0.62F;

        drawRadialBar(
                graphics,
                0.0F,
                0.0F,
                hourAngle,
                hourLength * 0.5F,
                hourLength,
                Math.max(2.0F, radius * 0.035F),
                brightHand
        );
        drawRadialBar(
                graphics,
                0.0F,
                0.0F,
                minuteAngle,
                minuteLength * 0.5F,
                minuteLength,
                Math.max(1.0F, radius * 0.022F),
                brightHand
        );

        // Hub half-size is radius / 18 with a minimum of 1; radius 36 gives hub 2 and inner hub 1.
        int hub = Math.max(1, radius / 18);
        fillOverlay(graphics, -hub, -hub, hub + 1, hub + 1, brightHand);
        int innerHub = Math.max(1, hub / 2);
        fillOverlay(graphics, -innerHub, -innerHub, innerHub + 1, innerHub + 1, color);

        graphics.pose().popPose();
    }

    /**
     * Fills a disk row by row, each row spanning ±floor(√(r² − y²)). For r = 3, the middle row is
     * 7 px wide and the top and bottom rows are a single pixel.
     */
    private static void drawPixelDisk(GuiGraphics graphics, int radius, int color) {
        if (radius < 1 || (color >>> 24) == 0) {
            return;
        }

        int radiusSquared = radius * radius;

        for (int y = -radius; y <= radius; y++) {
            int xRadius = Mth.floor(
                    (float) Math.sqrt(Math.max(0, radiusSquared - y * y))
            );
            fillOverlay(graphics, -xRadius, y, xRadius + 1, y + 1, color);
        }
    }

    /**
     * Draws a ring as row spans. Rows at or beyond the inner radius are full spans that cap the
     * top and bottom. Other rows get a left and a right span. For radius 10 and thickness 2, row 0
     * fills x = −10 to −9 and 9 to 10.
     */
    private static void drawPixelRing(
            GuiGraphics graphics,
            int radius,
            int thickness,
            int color
    ) {
        if (radius < 2 || thickness < 1 || (color >>> 24) == 0) {
            return;
        }

        int inner = Math.max(0, radius - thickness);
        int outerSquared = radius * radius;
        int innerSquared = inner * inner;

        for (int y = -radius; y <= radius; y++) {
            int ySquared = y * y;
            int outerX = Mth.floor(
                    (float) Math.sqrt(Math.max(0, outerSquared - ySquared))
            );

            if (ySquared >= innerSquared) {
                fillOverlay(graphics, -outerX, y, outerX + 1, y + 1, color);
                continue;
            }

            int innerX = Mth.floor(
                    (float) Math.sqrt(Math.max(0, innerSquared - ySquared))
            );
            fillOverlay(graphics, -outerX, y, -innerX, y + 1, color);
            fillOverlay(graphics, innerX + 1, y, outerX + 1, y + 1, color);
        }
    }

    /**
     * Builds the crown from three stacked rectangles above the top of the face: a stem, a wider
     * crown band, and a narrower knob. Radius 48 gives stem half-width 3, crown half-width 6 and
     * height 4, and knob half-width 4.
     */
    private static void drawPocketWatchCrown(GuiGraphics graphics, int radius, int color) {
        int stemWidth = Math.max(1, radius / 16);
        fillOverlay(
                graphics,
                -stemWidth,
                -radius - 5,
                stemWidth + 1,
                -radius + 1,
                color
        );

        int crownHalfWidth = Math.max(2, radius / 7);
        int crownHeight = Math.max(2, radius / 12);
        fillOverlay(
                graphics,
                -crownHalfWidth,
                -radius - 9,
                crownHalfWidth + 1,
                -radius - 9 + crownHeight,
                color
        );

        int knobHalfWidth = Math.max(2, crownHalfWidth - 2);
        fillOverlay(
                graphics,
                -knobHalfWidth,
                -radius - 12,
                knobHalfWidth + 1,
                -radius - 9,
                color
        );
    }

    /**
     * Draws a rectangle centred at distance along the direction angle from the centre, with its
     * long side along that direction. The pose is pushed and popped, so the caller's transform is
     * unchanged.
     */
    private static void drawRadialBar(
            GuiGraphics graphics,
            float centerX,
            float centerY,
            float angle,
            float distance,
            float length,
            float thickness,
            int color
    ) {
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, centerY, 0.0F);
        graphics.pose().mulPose(Axis.ZP.rotation(angle));
        graphics.pose().translate(distance, 0.0F, 0.0F);

        // Each side covers 2 × half + 1 pixels with a minimum of 3; for example, length 6 gives
        // half 3 and a 7 px bar.
        int halfLength = Math.max(1, Mth.floor(length * 0.5F));
        int halfThickness = Math.max(1, Mth.floor(thickness * 0.5F));

        fillOverlay(
                graphics,
                -halfLength,
                -halfThickness,
                halfLength + 1,
                halfThickness + 1,
                color
        );

        graphics.pose().popPose();
    }

    /**
     * Scales only the alpha byte, with the factor clamped to 0–1, and keeps RGB. For example,
     * alpha 255 with factor 0.5 becomes 127.
     */
    private static int multiplyAlpha(int color, float factor) {
        int alpha = (color >>> 24) & 0xFF;
        alpha = Mth.clamp((int) (alpha * Mth.clamp(factor, 0.0F, 1.0F)), 0, 255);
        return (alpha << 24) | (color & 0x00FF_FFFF);
    }

    /**
     * Stops the time-space track before clearing the fields, then returns every field to its idle
     * value. Zeroed timestamps make progressSince and drawTimeSpace short-circuit until the next
     * beginTransition.
     */
    private static void resetClientState() {
        stopTimeSpaceMusic(Minecraft.getInstance());

        phase = Phase.IDLE;
        opacity = 0.0F;
        levelId = null;
        reopenRequested = false;
        newWorldLoginSeen = false;
        worldReadyTicks = 0;
        reopenWaitTicks = 0;
        phaseStartNanos = 0L;
        animationStartNanos = 0L;
        fadeOutElapsedNanos = 0L;
        fadeOutLastRenderNanos = 0L;
    }

    /**
     * Order of a transition: IDLE, FADE_IN for 1.2 s, WAITING until the reopened world is ready,
     * FADE_OUT, and back to IDLE.
     */
    private enum Phase {
        IDLE,
        FADE_IN,
        WAITING,
        FADE_OUT
    }

    private record ClockSpec(
            float x,
            float y,
            float radiusScale,
            float rotationSpeed,
            float floatSpeed,
            float phase,
            float handSpeed,
            float ellipse,
            int color
    ) {
    }
}
