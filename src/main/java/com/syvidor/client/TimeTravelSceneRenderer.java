/*
 * Draws an animated, seeded 3D scene of orbiting watches, dust specks, dashed orbit rings and
 * expanding ripple circles, topped by one large watch at the scene centre, into a GUI overlay.
 * Each frame, render advances the ripple schedule and the mouse parallax, then updates the shared
 * Camera, which also sets currentSceneSeconds for every later step. After that it draws rings and
 * ripples, depth-sorts specks and watches far to near, and draws the central watch last. Every
 * shape is flattened by the Camera's perspective projection into screen points and emitted as
 * coloured quads. Scratch vectors, projection results and polygon buffers are static and reused,
 * so helpers overwrite each other's temporaries.
 */
package com.syvidor.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;

/**
 * Has static state only and a private constructor; scene layout, animation timers and scratch
 * buffers live in static fields shared across frames.
 */
public final class TimeTravelSceneRenderer {
    private static final float TAU = (float) (Math.PI * 2.0D);
    private static final float HALF_PI = (float) (Math.PI * 0.5D);

    /**
     * Counts of scene objects built once in the static initializer; MAX_ENTRIES = 62 + 150 = 212
     * sizes the draw list so every speck and watch fits in one frame.
     */
    private static final int RING_COUNT = 6;
    private static final int WATCH_COUNT = 62;
    private static final int SPECK_COUNT = 150;
    private static final int MAX_ENTRIES = WATCH_COUNT + SPECK_COUNT;

    /**
     * Seconds between ripple spawns and how long each ripple lives; with 3.6 and 5.0, at most two
     * ripples overlap when frames arrive steadily.
     */
    private static final float WAVE_INTERVAL = 3.6F;
    private static final float WAVE_LIFETIME = 5.0F;

    /**
     * Scene objects filled by buildScene; DRAW_ENTRIES holds reusable sort records, so no
     * allocation happens per object per frame.
     */
    private static final OrbitRing[] RINGS = new OrbitRing[RING_COUNT];
    private static final SceneWatch[] WATCHES = new SceneWatch[WATCH_COUNT];
    private static final SceneSpeck[] SPECKS = new SceneSpeck[SPECK_COUNT];
    private static final DrawEntry[] DRAW_ENTRIES = new DrawEntry[MAX_ENTRIES];
    private static final List<Wave> WAVES = new ArrayList<>();

    /**
     * Shared scratch objects: project and dialPoint overwrite PROJECTED, and several draw helpers
     * reuse WORLD_SECOND, so a value read from them must be used before the next helper call.
     */
    private static final Camera CAMERA = new Camera();
    private static final Vec3 WORLD = new Vec3();
    private static final Vec3 WORLD_SECOND = new Vec3();
    private static final Projected PROJECTED = new Projected();
    private static final Projected PROJECTED_SECOND = new Projected();
    private static final Basis BASIS = new Basis();
    /**
     * Screen-space vertex buffers for discs, hands, crowns and segment endpoints; disc helpers cap
     * their side count at this length of 128.
     */
    private static final float[] POLYGON_X = new float[128];
    private static final float[] POLYGON_Y = new float[128];

    /**
     * Fixed seed, so buildScene produces the same layout each run as long as the order of random
     * calls stays the same; reordering any call changes every later value.
     */
    private static final RandomSource RANDOM = RandomSource.create(407709077105L);
    /**
     * Position-and-colour quads with translucent blending, no depth test and no culling, so
     * overlap is decided purely by emission order (painter's order); the buffer holds 4 * 1024 *
     * 1024 bytes.
     */
    private static final RenderType SCENE_RENDER_TYPE =
            RenderType.create(
                    "tno_time_travel_scene",
                    DefaultVertexFormat.POSITION_COLOR,
                    VertexFormat.Mode.QUADS,
                    4 * 1024 * 1024,
                    false,
                    false,
                    RenderType.CompositeState.builder()
                            .setShaderState(RenderStateShard.RENDERTYPE_GUI_OVERLAY_SHADER)
                            .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                            .setDepthTestState(RenderStateShard.NO_DEPTH_TEST)
                            .setCullState(RenderStateShard.NO_CULL)
                            .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                            .createCompositeState(false));

    /**
     * Elapsed time of the previous frame; -1 means no frame seen yet, which stops the
     * backwards-time check in render from firing on the first call.
     */
    private static float lastSeconds = -1.0F;
    /**
     * Elapsed time at which the next ripple spawns; reset restores the same 1.2 start.
     */
    private static float nextWave = 1.2F;
    private static float parallaxX;
    private static float parallaxY;
    /**
     * Seconds-of-day captured the first time the central watch is drawn; -1 means not captured
     * yet.
     */
    private static float heroClockStartSeconds = -1.0F;
    /**
     * The central watch: radius factor 0.201, thickness 0.075, bold 1.16, no crown, mode 1; its
     * position and orbit fields stay zero.
     */
    private static final SceneWatch HERO =
            new SceneWatch(0.201F, 0.075F, 1.16F, false, 1);

    /**
     * Written by Camera.update each frame and read back through currentSeconds; everything that
     * reads it must run after CAMERA.update.
     */
    private static float currentSceneSeconds;

    static {
        // buildScene must run after RANDOM is initialised, which the field order above guarantees.
        buildScene();
        for (int index = 0; index < DRAW_ENTRIES.length; index++) {
            DRAW_ENTRIES[index] = new DrawEntry();
        }
    }

    private TimeTravelSceneRenderer() {
    }

    /**
     * Returns animation state to its starting values; the scene layout and the draw entries are
     * kept, and the central watch re-reads the time of day on its next draw.
     */
    public static void reset() {
        lastSeconds = -1.0F;
        nextWave = 1.2F;
        WAVES.clear();
        parallaxX = 0.0F;
        parallaxY = 0.0F;
        heroClockStartSeconds = -1.0F;
    }

    /**
     * Draws one frame; elapsedSeconds is the scene's own clock and overlayOpacity scales every
     * alpha, with 0 or less drawing nothing.
     */
    public static void render(GuiGraphics graphics, Minecraft minecraft, float elapsedSeconds, float overlayOpacity) {
        if (overlayOpacity <= 0.0F) {
            return;
        }

        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        if (width <= 0 || height <= 0) {
            return;
        }

        // Elapsed time going backwards is taken as a new run, so ripples, parallax and the central
        // watch's clock start over.
        if (lastSeconds >= 0.0F && elapsedSeconds < lastSeconds) {
            reset();
        }
        lastSeconds = elapsedSeconds;

        // Order matters: updateWaves and updateParallax feed Camera.update, which must precede
        // every projection and sets currentSceneSeconds for buildDepthList and drawOrbitRings.
        updateWaves(elapsedSeconds);
        updateParallax(minecraft);
        CAMERA.update(width, height, elapsedSeconds, parallaxX, parallaxY);

        // A fresh Batch each frame picks up the current pose matrix and the buffer for
        // SCENE_RENDER_TYPE.
        Batch batch = new Batch(graphics);
        drawOrbitRings(batch, overlayOpacity);
        drawWaves(batch, elapsedSeconds, overlayOpacity);

        // The central watch sits at the world origin, whose perspective is focal / cameraDistance
        // = 1.15 / 1.40 ≈ 0.821; at a 400-pixel short side this gives 0.201 * 400 * 0.821 ≈ 66
        // pixels.
        float heroScreenRadius = HERO.base * CAMERA.scale * (CAMERA.focal / CAMERA.cameraDistance);
        float heroX = CAMERA.centerX + CAMERA.panX;
        float heroY = CAMERA.centerY + CAMERA.panY;
        int entryCount = buildDepthList(heroX, heroY, heroScreenRadius);
        // Sorts by depth in descending order, so the farthest entries are emitted first and nearer
        // ones paint over them.
        Arrays.sort(DRAW_ENTRIES, 0, entryCount, (first, second) -> Float.compare(second.depth, first.depth));

        for (int index = 0; index < entryCount; index++) {
            DrawEntry entry = DRAW_ENTRIES[index];
            if (entry.speck) {
                drawSpeck(batch, SPECKS[entry.index], elapsedSeconds, overlayOpacity);
            } else {
                drawWatch(batch, WATCHES[entry.index], elapsedSeconds, entry.fade, overlayOpacity);
            }
        }

        // Drawn last so it covers everything else, since the render type has no depth test.
        drawHero(batch, elapsedSeconds, overlayOpacity);
    }

    /**
     * Builds rings, watches and specks from the seeded generator in a fixed order; scene units are
     * later multiplied by Camera.scale, the short side of the GUI.
     */
    private static void buildScene() {
        for (int index = 0; index < RING_COUNT; index++) {
            // Ring radii step by 0.125 from 0.46 (about 0.46 to 1.085 with jitter); even rings use
            // dash 2 on and 9 off, odd rings 6 on and 11 off; rings 2 and 4 get width 0.62.
            RINGS[index] = new OrbitRing(
                    0.46F + index * 0.125F + random(-0.02F, 0.02F),
                    random(-0.06F, 0.06F),
                    random(-0.045F, 0.045F),
                    random(0.005F, 0.016F) * sign(),
                    random(0.0F, TAU),
                    index % 2 == 0 ? 2 : 6,
                    index % 2 == 0 ? 9 : 11,
                    index == 2 || index == 4 ? 0.62F : 0.45F);
        }

        for (int index = 0; index < WATCH_COUNT; index++) {
            // The first nine watches form a foreground set: evenly spread angles (index / 9 of a
            // turn, plus jitter), alternating above and below the plane, and larger sizes.
            boolean foreground = index < 9;
            SceneWatch watch = new SceneWatch();
            watch.radius = foreground ? random(0.54F, 0.84F) : random(0.2F, 1.02F);
            watch.y = foreground ? (index % 2 == 0 ? 1.0F : -1.0F) * random(0.44F, 0.7F) : random(-0.86F, 0.86F);
            watch.inclination = random(-0.11F, 0.11F);
            watch.angle = foreground ? (index / 9.0F) * TAU + random(-0.18F, 0.18F) : random(0.0F, TAU);
            // About 78% of watches orbit forwards; timeRate below reverses the hands for about
            // 20%.
            watch.speed = random(0.014F, 0.042F) * (RANDOM.nextFloat() < 0.78F ? 1.0F : -1.0F);
            watch.base = foreground ? random(0.098F, 0.15F) : random(0.019F, 0.08F);
            watch.ax = random(0.12F, 0.5F);
            watch.ay = random(0.12F, 0.5F);
            watch.wx = random(0.05F, 0.19F) * sign();
            watch.wy = random(0.05F, 0.19F) * sign();
            watch.px = random(0.0F, TAU);
            watch.py = random(0.0F, TAU);
            watch.spin = random(0.02F, 0.11F) * sign();
            watch.roll = random(0.0F, TAU);
            // Random start within 43200 scene seconds, one full turn of the hour hand, so clocks
            // start at varied times.
            watch.timeOffset = random(0.0F, 43200.0F);
            watch.timeRate = random(0.4F, 3.4F) * (RANDOM.nextFloat() < 0.8F ? 1.0F : -1.0F);
            watch.crown = RANDOM.nextFloat() < 0.55F;
            watch.thickness = random(0.065F, 0.115F);
            watch.bold = foreground ? 1.0F : 0.85F;
            watch.mode = 0;
            WATCHES[index] = watch;
        }

        // About 34% of specks are drawn as outlined white rings, the rest as black dots.
        for (int index = 0; index < SPECK_COUNT; index++) {
            SPECKS[index] = new SceneSpeck(
                    random(0.16F, 1.02F),
                    random(-0.85F, 0.85F),
                    random(-0.16F, 0.16F),
                    random(0.0F, TAU),
                    random(0.012F, 0.05F) * sign(),
                    random(0.0008F, 0.0026F),
                    RANDOM.nextFloat() < 0.34F);
        }
    }

    /**
     * Fills DRAW_ENTRIES from index 0 and returns how many are valid; all 150 specks are added,
     * then only watches that are not hidden behind the central watch.
     */
    private static int buildDepthList(float heroX, float heroY, float heroRadius) {
        int entryCount = 0;
        for (int index = 0; index < SPECKS.length; index++) {
            SceneSpeck speck = SPECKS[index];
            CAMERA.worldPosition(
                    speck.radius,
                    speck.angle + speck.speed * currentSeconds(),
                    speck.y,
                    speck.inclination,
                    WORLD);
            CAMERA.project(WORLD, PROJECTED);
            DrawEntry entry = DRAW_ENTRIES[entryCount++];
            entry.speck = true;
            entry.index = index;
            entry.depth = PROJECTED.depth;
            entry.fade = 1.0F;
        }

        for (int index = 0; index < WATCHES.length; index++) {
            SceneWatch watch = WATCHES[index];
            CAMERA.worldPosition(
                    watch.radius,
                    watch.angle + currentSeconds() * watch.speed,
                    watch.y,
                    watch.inclination,
                    WORLD);
            CAMERA.project(WORLD, PROJECTED);
            // Screen distance from the central watch's centre minus this watch's projected radius,
            // which is roughly the gap between the watch's edge and that centre.
            float distance = Mth.sqrt(
                    (PROJECTED.x - heroX) * (PROJECTED.x - heroX)
                            + (PROJECTED.y - heroY) * (PROJECTED.y - heroY))
                    - watch.base * CAMERA.scale * PROJECTED.scale;
            // Fades watches near the central watch over a band of 0.4 of its radius: with a
            // 66-pixel central radius, a distance up to about 67.3 gives 0 and the watch is
            // skipped, and 93.7 or more gives full size.
            float fade = Mth.clamp((distance - heroRadius * 1.02F) / (heroRadius * 0.4F), 0.0F, 1.0F);
            if (fade <= 0.0F) {
                continue;
            }

            DrawEntry entry = DRAW_ENTRIES[entryCount++];
            entry.speck = false;
            entry.index = index;
            entry.depth = PROJECTED.depth;
            entry.fade = fade;
        }

        return entryCount;
    }

    /**
     * Same value as the elapsedSeconds passed to render, taken from the copy Camera.update stored.
     */
    private static float currentSeconds() {
        return currentSceneSeconds;
    }

    /**
     * Draws each ring as dashed short line segments between consecutive points of a 74-sample
     * circle, rotating with the ring's own speed.
     */
    private static void drawOrbitRings(Batch batch, float opacity) {
        for (OrbitRing ring : RINGS) {
            int color = color(0x000000, opacity * 0.72F);
            int sampleCount = 74;
            for (int index = 0; index < sampleCount; index++) {
                // A sample is drawn only in the first dashOn positions of each cycle: for an even
                // ring (cycle 11) samples 0, 1, 11, 12, 22, 23 and so on.
                int cycle = ring.dashOn + ring.dashOff;
                if (index % cycle >= ring.dashOn) {
                    continue;
                }

                // Each segment joins sample index to index + 1, so the last sample closes back
                // onto the start angle.
                float firstAngle = ring.startAngle + (index / (float) sampleCount) * TAU;
                float secondAngle = ring.startAngle + ((index + 1) / (float) sampleCount) * TAU;
                CAMERA.worldPosition(
                        ring.radius,
                        firstAngle + currentSceneSeconds * ring.speed,
                        ring.y,
                        ring.inclination,
                        WORLD);
                CAMERA.project(WORLD, PROJECTED);

                CAMERA.worldPosition(
                        ring.radius,
                        secondAngle + currentSceneSeconds * ring.speed,
                        ring.y,
                        ring.inclination,
                        WORLD_SECOND);
                CAMERA.project(WORLD_SECOND, PROJECTED_SECOND);
                // The clamp lifts widths of 0.45 to 0.5, so only rings 2 and 4 (0.62) are drawn
                // wider.
                drawLine(
                        batch,
                        PROJECTED.x,
                        PROJECTED.y,
                        PROJECTED_SECOND.x,
                        PROJECTED_SECOND.y,
                        Mth.clamp(ring.lineWidth, 0.5F, 1.6F),
                        color);
            }
        }
    }

    /**
     * Draws each live ripple as a dashed circle in the orbit plane, growing and fading with age.
     */
    private static void drawWaves(Batch batch, float elapsedSeconds, float opacity) {
        int color = color(0x000000, opacity * 0.55F);
        for (Wave wave : WAVES) {
            float age = elapsedSeconds - wave.startTime;
            if (age < 0.0F || age >= WAVE_LIFETIME) {
                continue;
            }

            // life runs from 1 at birth to 0 at 5 seconds; the radius grows from 0.10 by 0.075 per
            // second, reaching 0.40 at age 4.
            float life = 1.0F - age / WAVE_LIFETIME;
            float radius = 0.10F + age * 0.075F;
            int sampleCount = 74;
            for (int index = 0; index < sampleCount; index++) {
                // Keeps samples whose index mod 12 is 0 or 1: seven pairs out of 74, so 14
                // segments per ripple.
                if (index % 12 > 1) {
                    continue;
                }

                float firstAngle = (index / (float) sampleCount) * TAU;
                float secondAngle = ((index + 1) / (float) sampleCount) * TAU;
                CAMERA.worldPosition(radius, firstAngle, 0.0F, 0.0F, WORLD);
                CAMERA.project(WORLD, PROJECTED);
                CAMERA.worldPosition(radius, secondAngle, 0.0F, 0.0F, WORLD_SECOND);
                CAMERA.project(WORLD_SECOND, PROJECTED_SECOND);
                drawLine(
                        batch,
                        PROJECTED.x,
                        PROJECTED.y,
                        PROJECTED_SECOND.x,
                        PROJECTED_SECOND.y,
                        Math.max(0.5F, life * 0.85F),
                        multiplyAlpha(color, life));
            }
        }
    }

    /**
     * Projects a speck and draws it as a flat screen circle whose size follows perspective.
     */
    private static void drawSpeck(Batch batch, SceneSpeck speck, float elapsedSeconds, float opacity) {
        CAMERA.worldPosition(
                speck.radius,
                speck.angle + elapsedSeconds * speck.speed,
                speck.y,
                speck.inclination,
                WORLD);
        CAMERA.project(WORLD, PROJECTED);
        float radius = speck.size * CAMERA.scale * PROJECTED.scale;
        // Specks under 0.35 pixels are skipped; a speck of size 0.002 at a 400-pixel short side
        // and perspective 0.821 is about 0.66 pixels and is drawn.
        if (radius < 0.35F) {
            return;
        }

        int black = color(0x000000, opacity * 0.92F);
        int white = color(0xffffff, opacity);
        if (speck.ring) {
            drawScreenDisc(batch, PROJECTED.x, PROJECTED.y, radius, white, black, Mth.clamp(radius * 0.34F, 0.35F, 1.1F));
        } else {
            drawScreenDisc(batch, PROJECTED.x, PROJECTED.y, radius, black, 0, 0.0F);
        }
    }

    /**
     * Draws the central watch at the origin with a slow wobble around a fixed 0.30 tilt; its hands
     * show the time of day, sped up sixty-fold.
     */
    private static void drawHero(Batch batch, float elapsedSeconds, float opacity) {
        CAMERA.worldPosition(0.0F, 0.0F, 0.0F, 0.0F, WORLD);
        float tumbleRoll = Mth.sin(elapsedSeconds * 0.068F) * 0.022F;
        float tumbleX = 0.30F + Mth.sin(elapsedSeconds * 0.051F) * 0.05F;
        float tumbleY = Mth.sin(elapsedSeconds * 0.044F) * 0.055F;
        CAMERA.orient(tumbleRoll, tumbleX, tumbleY, BASIS);

        // Time of day is read once and then only advanced, so its hands move smoothly rather than
        // jumping with each reading.
        if (heroClockStartSeconds < 0.0F) {
            heroClockStartSeconds = currentDaySeconds();
        }
        // Sixty clock seconds per elapsed second: after 30 seconds the minute hand has advanced
        // 1800 / 3600 of a turn, a half turn.
        float realSeconds = heroClockStartSeconds + elapsedSeconds * 60.0F;
        drawWatchWithBasis(
                batch,
                HERO,
                WORLD,
                BASIS,
                1.0F,
                (realSeconds / 43200.0F) * TAU,
                (realSeconds / 3600.0F) * TAU,
                opacity);
    }

    /**
     * Places one orbiting watch on its circle and orients it with a spin plus two sine wobbles;
     * its hands run at its own rate from a random start.
     */
    private static void drawWatch(Batch batch, SceneWatch watch, float elapsedSeconds, float fade, float opacity) {
        CAMERA.worldPosition(
                watch.radius,
                watch.angle + elapsedSeconds * watch.speed,
                watch.y,
                watch.inclination,
                WORLD);
        float roll = watch.roll + elapsedSeconds * watch.spin;
        float pitch = watch.ax * Mth.sin(elapsedSeconds * watch.wx + watch.px);
        float yaw = watch.ay * Mth.sin(elapsedSeconds * watch.wy + watch.py);
        CAMERA.orient(roll, pitch, yaw, BASIS);

        // Clock seconds advance 60 * timeRate per elapsed second; a negative timeRate turns the
        // hands backwards.
        float fast = watch.timeOffset + elapsedSeconds * 60.0F * watch.timeRate;
        drawWatchWithBasis(
                batch,
                watch,
                WORLD,
                BASIS,
                fade,
                (fast / 43200.0F) * TAU,
                (fast / 3600.0F) * TAU,
                opacity);
    }

    /**
     * Draws a watch body from back to front: back wall, optional middle wall, rim hatching, crown,
     * front face, inner ring, ticks, then hands, each layer gated by projected size.
     */
    private static void drawWatchWithBasis(
            Batch batch,
            SceneWatch watch,
            Vec3 center,
            Basis basis,
            float fade,
            float hourAngle,
            float minuteAngle,
            float opacity) {
        CAMERA.project(center, PROJECTED);
        float radius = watch.base * CAMERA.scale * fade;
        float projectedRadius = radius * PROJECTED.scale;
        // projectedRadius is computed before any dialPoint call overwrites PROJECTED; watches
        // under 1.6 pixels are not drawn at all.
        if (projectedRadius < 1.6F) {
            return;
        }

        // mode 1 uses a thicker base outline with a larger cap of 5.6 pixels; other watches cap at
        // 1.9.
        float baseOutline = watch.mode == 1 ? 0.030F : 0.0175F;
        float outlineWidth = Mth.clamp(projectedRadius * baseOutline * watch.bold, 0.34F, watch.mode == 1 ? 5.6F : 1.9F);
        int black = color(0x000000, opacity);
        int white = color(0xffffff, opacity);
        int light = color(0x000000, opacity * 0.80F);

        // The back wall is the same disc shifted along the face normal by thickness, so the offset
        // between the two outlines reads as the watch's depth.
        float thickness = radius * watch.thickness;
        Vec3 backWall = WORLD_SECOND;
        backWall.set(
                center.x + basis.n.x * thickness,
                center.y + basis.n.y * thickness,
                center.z + basis.n.z * thickness);
        drawDial(batch, backWall, basis, radius, projectedRadius, white, black, outlineWidth);

        // Watches larger than 46 pixels get a middle wall at 55% depth so the side does not look
        // hollow.
        if (projectedRadius > 46.0F) {
            float midThickness = thickness * 0.55F;
            backWall.set(
                    center.x + basis.n.x * midThickness,
                    center.y + basis.n.y * midThickness,
                    center.z + basis.n.z * midThickness);
            drawDial(batch, backWall, basis, radius, projectedRadius, white, black, outlineWidth);
        }

        if (projectedRadius > 74.0F && watch.mode == 0) {
            drawRimHatching(batch, center, basis, radius, thickness, black, outlineWidth);
        }

        if (watch.crown && projectedRadius > 14.0F) {
            drawCrown(batch, center, basis, radius, white, black, outlineWidth, projectedRadius);
        }

        // The front face is drawn after the walls and crown so it covers them where they overlap.
        drawDial(batch, center, basis, radius, projectedRadius, white, black, outlineWidth);
        if (watch.mode == 1) {
            drawDiscOutline(batch, center, basis, radius * 0.895F, Math.max(0.7F, outlineWidth * 0.26F), light);
        } else if (projectedRadius > 26.0F) {
            drawDiscOutline(batch, center, basis, radius * 0.90F, Math.max(0.4F, outlineWidth * 0.5F), light);
        }

        // Below 7 pixels the face stays blank; below 11 pixels it gets ticks but no hands.
        if (projectedRadius < 7.0F) {
            return;
        }

        // Twelve ticks above 20 pixels, otherwise four; the central watch uses four at any size.
        int tickCount = watch.mode == 1 ? 4 : projectedRadius > 20.0F ? 12 : 4;
        float tickInner = watch.mode == 1 ? 0.74F : projectedRadius > 46.0F ? 0.80F : 0.84F;
        float tickWidth = Mth.clamp(projectedRadius * (watch.mode == 1 ? 0.020F : 0.021F), 0.36F, 3.4F);
        for (int index = 0; index < tickCount; index++) {
            float angle = (index / (float) tickCount) * TAU;
            float dirU = Mth.sin(angle);
            float dirV = -Mth.cos(angle);
            drawDialSegment(
                    batch,
                    center,
                    basis,
                    radius,
                    dirU * 0.90F,
                    dirV * 0.90F,
                    dirU * tickInner,
                    dirV * tickInner,
                    tickWidth,
                    light);
        }

        if (projectedRadius < 11.0F) {
            return;
        }

        // Hand width is fixed in pixels (0.5 to 5.2) and divided by projectedRadius to give a
        // fraction of the dial radius: at 66 pixels, 1.98 / 66 = 0.03.
        float handWidth = Mth.clamp(projectedRadius * 0.030F, 0.5F, 5.2F) / projectedRadius;
        drawHand(batch, center, basis, radius, hourAngle, 0.44F, 0.055F, handWidth * 0.62F, light);
        drawHand(batch, center, basis, radius, minuteAngle, 0.68F, 0.055F, handWidth * 0.46F, light);
        drawDisc(batch, center, basis, radius * 0.048F, 16, light, 0, 0.0F);
    }

    /**
     * Adds five short lines on the rim pointing along the projected depth offset, on the side
     * where the watch's back shows.
     */
    private static void drawRimHatching(
            Batch batch,
            Vec3 center,
            Basis basis,
            float radius,
            float thickness,
            int color,
            float lineWidth) {
        CAMERA.project(center, PROJECTED);
        float centerX = PROJECTED.x;
        float centerY = PROJECTED.y;
        Vec3 depthPoint = WORLD_SECOND;
        depthPoint.set(
                center.x + basis.n.x * thickness,
                center.y + basis.n.y * thickness,
                center.z + basis.n.z * thickness);
        CAMERA.project(depthPoint, PROJECTED_SECOND);
        // Screen offset of the back wall from the front face, used as both the direction and the
        // length of each hatch line.
        float depthX = PROJECTED_SECOND.x - centerX;
        float depthY = PROJECTED_SECOND.y - centerY;

        dialPoint(center, basis, radius, 1.0F, 0.0F, POLYGON_X, POLYGON_Y, 0);
        float rightX = POLYGON_X[0] - centerX;
        float rightY = POLYGON_Y[0] - centerY;
        dialPoint(center, basis, radius, 0.0F, 1.0F, POLYGON_X, POLYGON_Y, 0);
        float downX = POLYGON_X[0] - centerX;
        float downY = POLYGON_Y[0] - centerY;

        // Expresses the depth offset in dial coordinates via dot products with the screen images
        // of the u and v axes, giving the dial angle that faces the back wall.
        float depthAngle = (float) Mth.atan2(
                downX * depthX + downY * depthY,
                rightX * depthX + rightY * depthY);
        float hatchWidth = Math.max(0.4F, lineWidth * 0.36F);
        // Five lines at 0.135-radian steps around that angle, from -0.27 to +0.27.
        for (int hatch = -2; hatch <= 2; hatch++) {
            float angle = depthAngle + hatch * 0.135F;
            float dirU = Mth.cos(angle);
            float dirV = Mth.sin(angle);
            dialPoint(center, basis, radius, dirU, dirV, POLYGON_X, POLYGON_Y, 0);
            float startX = POLYGON_X[0];
            float startY = POLYGON_Y[0];
            drawLine(batch, startX, startY, startX + depthX, startY + depthY, hatchWidth, color);
        }
    }

    /**
     * Picks more polygon sides for larger screen sizes: 104 above 90 pixels, 68 above 42, 42 above
     * 16, otherwise 26.
     */
    private static void drawDial(
            Batch batch,
            Vec3 center,
            Basis basis,
            float radius,
            float projectedRadius,
            int fillColor,
            int outlineColor,
            float outlineWidth) {
        int sides = projectedRadius > 90.0F ? 104 : projectedRadius > 42.0F ? 68 : projectedRadius > 16.0F ? 42 : 26;
        drawDisc(batch, center, basis, radius, sides, fillColor, outlineColor, outlineWidth);
    }

    /**
     * Builds the crown as a six-point outline just past the dial edge along -v, adds three grip
     * lines when large, and then a ring above it at 1.36 radii.
     */
    private static void drawCrown(
            Batch batch,
            Vec3 center,
            Basis basis,
            float radius,
            int fillColor,
            int outlineColor,
            float lineWidth,
            float projectedRadius) {
        // The points span u from -0.15 to 0.15 and v from -0.96 to -1.20, just outside the dial's
        // radius of 1.
        int pointCount = 6;
        for (int index = 0; index < pointCount; index++) {
            float dirU;
            switch (index) {
                case 0 -> dirU = -0.15F;
                case 1 -> dirU = -0.13F;
                case 2 -> dirU = 0.13F;
                case 3 -> dirU = 0.15F;
                case 4 -> dirU = 0.13F;
                default -> dirU = -0.13F;
            }

            float dirV;
            switch (index) {
                case 0, 3 -> dirV = -0.96F;
                case 1, 2 -> dirV = -1.20F;
                default -> dirV = -0.99F;
            }
            dialPoint(center, basis, radius, dirU, dirV, POLYGON_X, POLYGON_Y, index);
        }
        drawPolygon(batch, POLYGON_X, POLYGON_Y, pointCount, fillColor);
        drawPolyline(batch, POLYGON_X, POLYGON_Y, pointCount, true, lineWidth, outlineColor);

        // Grip lines at u = -0.07, 0 and 0.07, running from v = -0.99 to -1.17, above 44 pixels.
        if (projectedRadius > 44.0F) {
            for (int line = 1; line <= 3; line++) {
                float dirU = -0.14F + line * 0.07F;
                dialPoint(center, basis, radius, dirU, -0.99F, POLYGON_X, POLYGON_Y, 0);
                dialPoint(center, basis, radius, dirU, -1.17F, POLYGON_X, POLYGON_Y, 1);
                drawLine(
                        batch,
                        POLYGON_X[0],
                        POLYGON_Y[0],
                        POLYGON_X[1],
                        POLYGON_Y[1],
                        Math.max(0.4F, lineWidth * 0.5F),
                        outlineColor);
            }
        }

        // Reuses WORLD_SECOND, which is free once the walls are drawn; the ring's hole is drawn
        // only above 40 pixels.
        Vec3 loopCenter = WORLD_SECOND;
        loopCenter.set(
                center.x - 1.36F * radius * basis.v.x,
                center.y - 1.36F * radius * basis.v.y,
                center.z - 1.36F * radius * basis.v.z);
        drawDisc(batch, loopCenter, basis, radius * 0.17F, 22, fillColor, outlineColor, lineWidth);
        if (projectedRadius > 40.0F) {
            drawDiscOutline(
                    batch,
                    loopCenter,
                    basis,
                    radius * 0.085F,
                    Math.max(0.4F, lineWidth * 0.5F),
                    outlineColor);
        }
    }

    /**
     * Draws a hand as a five-point shape: tip at length, widest points at 30% of length, and a
     * narrower tail behind the centre.
     */
    private static void drawHand(
            Batch batch,
            Vec3 center,
            Basis basis,
            float radius,
            float angle,
            float length,
            float tail,
            float width,
            int color) {
        float sin = Mth.sin(angle);
        float cos = Mth.cos(angle);
        float dirU = sin;
        float dirV = -cos;
        float sideU = cos;
        float sideV = sin;
        // Angle 0 gives direction (0, -1), toward the -v edge; the side direction is that
        // direction turned a quarter turn.
        handPoint(center, basis, radius, dirU, dirV, length, 0.0F, sideU, sideV, POLYGON_X, POLYGON_Y, 0);
        handPoint(center, basis, radius, dirU, dirV, length * 0.30F, width, sideU, sideV, POLYGON_X, POLYGON_Y, 1);
        handPoint(center, basis, radius, dirU, dirV, -tail, width * 0.55F, sideU, sideV, POLYGON_X, POLYGON_Y, 2);
        handPoint(center, basis, radius, dirU, dirV, -tail, -width * 0.55F, sideU, sideV, POLYGON_X, POLYGON_Y, 3);
        handPoint(center, basis, radius, dirU, dirV, length * 0.30F, -width, sideU, sideV, POLYGON_X, POLYGON_Y, 4);
        drawPolygon(batch, POLYGON_X, POLYGON_Y, 5, color);
    }

    /**
     * Converts a point given as distance along the hand and offset across it into dial
     * coordinates, then projects it into slot index.
     */
    private static void handPoint(
            Vec3 center,
            Basis basis,
            float radius,
            float dirU,
            float dirV,
            float along,
            float side,
            float sideU,
            float sideV,
            float[] x,
            float[] y,
            int index) {
        float u = dirU * along + sideU * side;
        float v = dirV * along + sideV * side;
        dialPoint(center, basis, radius, u, v, x, y, index);
    }

    /**
     * Projects two dial-space points into slots 0 and 1 and joins them with a line.
     */
    private static void drawDialSegment(
            Batch batch,
            Vec3 center,
            Basis basis,
            float radius,
            float firstU,
            float firstV,
            float secondU,
            float secondV,
            float lineWidth,
            int color) {
        dialPoint(center, basis, radius, firstU, firstV, POLYGON_X, POLYGON_Y, 0);
        dialPoint(center, basis, radius, secondU, secondV, POLYGON_X, POLYGON_Y, 1);
        drawLine(batch, POLYGON_X[0], POLYGON_Y[0], POLYGON_X[1], POLYGON_Y[1], lineWidth, color);
    }

    /**
     * Samples a circle in the plane spanned by the basis u and v vectors and projects it; a colour
     * of 0 means no fill or no outline.
     */
    private static void drawDisc(
            Batch batch,
            Vec3 center,
            Basis basis,
            float radius,
            int requestedSides,
            int fillColor,
            int outlineColor,
            float lineWidth) {
        // Sides are capped at 128 so the scratch arrays cannot overflow.
        int sides = Math.min(requestedSides, POLYGON_X.length);
        for (int index = 0; index < sides; index++) {
            float angle = (index / (float) sides) * TAU;
            dialPoint(center, basis, radius, Mth.cos(angle), Mth.sin(angle), POLYGON_X, POLYGON_Y, index);
        }

        if (fillColor != 0) {
            drawPolygon(batch, POLYGON_X, POLYGON_Y, sides, fillColor);
        }
        if (outlineColor != 0 && lineWidth > 0.0F) {
            drawPolyline(batch, POLYGON_X, POLYGON_Y, sides, true, lineWidth, outlineColor);
        }
    }

    /**
     * Draws only the outline of a dial-plane circle.
     */
    private static void drawDiscOutline(
            Batch batch,
            Vec3 center,
            Basis basis,
            float radius,
            float lineWidth,
            int color) {
        // Side count uses the perspective at the scene centre as an estimate of screen radius,
        // rather than this disc's own projection.
        int sides = radius * CAMERA.centerScale() > 90.0F ? 104 : radius * CAMERA.centerScale() > 42.0F ? 68 : 42;
        drawDisc(batch, center, basis, radius, sides, 0, color, lineWidth);
    }

    /**
     * Draws a circle directly in screen space with no perspective tilt, used for specks; 32, 20 or
     * 12 sides by radius.
     */
    private static void drawScreenDisc(
            Batch batch,
            float centerX,
            float centerY,
            float radius,
            int fillColor,
            int outlineColor,
            float lineWidth) {
        int requestedSides = radius > 18.0F ? 32 : radius > 6.0F ? 20 : 12;
        int sides = Math.min(requestedSides, POLYGON_X.length);
        for (int index = 0; index < sides; index++) {
            float angle = (index / (float) sides) * TAU;
            POLYGON_X[index] = centerX + Mth.cos(angle) * radius;
            POLYGON_Y[index] = centerY + Mth.sin(angle) * radius;
        }

        if (fillColor != 0) {
            drawPolygon(batch, POLYGON_X, POLYGON_Y, sides, fillColor);
        }
        if (outlineColor != 0 && lineWidth > 0.0F) {
            drawPolyline(batch, POLYGON_X, POLYGON_Y, sides, true, lineWidth, outlineColor);
        }
    }

    /**
     * Maps dial coordinates (u, v), in multiples of radius, to world space via the basis, then
     * projects into slot index; overwrites PROJECTED.
     */
    private static void dialPoint(
            Vec3 center,
            Basis basis,
            float radius,
            float u,
            float v,
            float[] x,
            float[] y,
            int index) {
        CAMERA.project(
                center.x + radius * (u * basis.u.x + v * basis.v.x),
                center.y + radius * (u * basis.u.y + v * basis.v.y),
                center.z + radius * (u * basis.u.z + v * basis.v.z),
                PROJECTED);
        x[index] = PROJECTED.x;
        y[index] = PROJECTED.y;
    }

    /**
     * Joins consecutive points; when closed, the last point also joins back to the first.
     */
    private static void drawPolyline(
            Batch batch,
            float[] x,
            float[] y,
            int count,
            boolean closed,
            float lineWidth,
            int color) {
        int limit = closed ? count : count - 1;
        for (int index = 0; index < limit; index++) {
            int next = (index + 1) % count;
            drawLine(batch, x[index], y[index], x[next], y[next], lineWidth, color);
        }
    }

    /**
     * Fills with a triangle fan from point 0, which covers convex outlines such as the discs and
     * hands exactly; fewer than 3 points or zero alpha draws nothing.
     */
    private static void drawPolygon(Batch batch, float[] x, float[] y, int count, int color) {
        if (count < 3 || color == 0 || (color >>> 24) == 0) {
            return;
        }

        for (int index = 1; index < count - 1; index++) {
            float x1 = x[0];
            float y1 = y[0];
            float x2 = x[index];
            float y2 = y[index];
            float x3 = x[index + 1];
            float y3 = y[index + 1];
            float signedArea = (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
            // Swaps the last two vertices when the signed area is positive, so every triangle is
            // emitted with the same winding.
            if (signedArea > 0.0F) {
                batch.triangle(x1, y1, x3, y3, x2, y2, color);
            } else {
                batch.triangle(x1, y1, x2, y2, x3, y3, color);
            }
        }
    }

    /**
     * Emits a line as one quad of the given width; fully transparent colours and segments shorter
     * than 0.001 pixels draw nothing.
     */
    private static void drawLine(
            Batch batch,
            float x1,
            float y1,
            float x2,
            float y2,
            float lineWidth,
            int color) {
        if (color == 0 || (color >>> 24) == 0) {
            return;
        }

        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = Mth.sqrt(dx * dx + dy * dy);
        if (length < 0.001F) {
            return;
        }

        // Width has a floor of 0.36 pixels (half-width 0.18); the normal is the segment direction
        // turned a quarter turn and scaled to half the width.
        float halfWidth = Math.max(0.18F, lineWidth * 0.5F);
        float normalX = -dy / length * halfWidth;
        float normalY = dx / length * halfWidth;
        batch.vertex(x1 + normalX, y1 + normalY, color);
        batch.vertex(x2 + normalX, y2 + normalY, color);
        batch.vertex(x2 - normalX, y2 - normalY, color);
        batch.vertex(x1 - normalX, y1 - normalY, color);
    }

    /**
     * Spawns ripples on a fixed 3.6-second schedule, keeps at most eight, and drops any that have
     * reached the 5-second lifetime.
     */
    private static void updateWaves(float elapsedSeconds) {
        int catchUpGuard = 0;
        // After a long pause, at most 24 ripples are spawned in one call; the oldest are dropped
        // once the list exceeds eight.
        while (elapsedSeconds >= nextWave && catchUpGuard++ < 24) {
            WAVES.add(new Wave(nextWave));
            if (WAVES.size() > 8) {
                WAVES.remove(0);
            }
            nextWave += WAVE_INTERVAL;
        }

        // When the guard is reached, the schedule restarts from now instead of working through the
        // backlog.
        if (catchUpGuard >= 24) {
            nextWave = elapsedSeconds + WAVE_INTERVAL;
        }

        Iterator<Wave> iterator = WAVES.iterator();
        while (iterator.hasNext()) {
            if (elapsedSeconds - iterator.next().startTime >= WAVE_LIFETIME) {
                iterator.remove();
            }
        }
    }

    /**
     * Moves parallax 4.5% of the way toward the mouse position, expressed as -0.5..0.5 of the
     * window, each call; from 0 toward 0.5 the first step gives 0.0225.
     */
    private static void updateParallax(Minecraft minecraft) {
        Window window = minecraft.getWindow();
        // Width and height are floored at 1 to keep the division defined for a zero-size window.
        double screenWidth = Math.max(1.0D, window.getScreenWidth());
        double screenHeight = Math.max(1.0D, window.getScreenHeight());
        float targetX = Mth.clamp((float) (minecraft.mouseHandler.xpos() / screenWidth - 0.5D), -0.5F, 0.5F);
        float targetY = Mth.clamp((float) (minecraft.mouseHandler.ypos() / screenHeight - 0.5D), -0.5F, 0.5F);
        parallaxX += (targetX - parallaxX) * 0.045F;
        parallaxY += (targetY - parallaxY) * 0.045F;
    }

    /**
     * Returns seconds since midnight, from the world's day time when a level is loaded, otherwise
     * from the system clock in UTC.
     */
    private static float currentDaySeconds() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) {
            // Ticks are shifted by 6000 and wrapped into 0..23999, then mapped to 0..86400: day
            // time 0 becomes 6000 / 24000 * 86400 = 21600.
            long timeOfDay = Math.floorMod(minecraft.level.getDayTime() + 6000L, 24000L);
            return (timeOfDay / 24000.0F) * 86400.0F;
        }
        long millisOfDay = System.currentTimeMillis() % 86400000L;
        return millisOfDay / 1000.0F;
    }

    /**
     * Uniform float in [minimum, maximum), drawn from the seeded generator.
     */
    private static float random(float minimum, float maximum) {
        return minimum + RANDOM.nextFloat() * (maximum - minimum);
    }

    private static float sign() {
        return RANDOM.nextBoolean() ? 1.0F : -1.0F;
    }

    /**
     * Packs an alpha in 0..1 into the top byte: 0.72 gives (int) 183.6 = 183. A result of 0 is
     * treated by the draw helpers as no colour.
     */
    private static int color(int rgb, float alpha) {
        int alphaByte = Mth.clamp((int) (Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F), 0, 255);
        return alphaByte << 24 | (rgb & 0x00ffffff);
    }

    /**
     * Scales an existing alpha byte: 140 with factor 0.5 becomes 70.
     */
    private static int multiplyAlpha(int argb, float factor) {
        int alpha = Mth.clamp((int) (((argb >>> 24) & 255) * Mth.clamp(factor, 0.0F, 1.0F)), 0, 255);
        return alpha << 24 | (argb & 0x00ffffff);
    }

    /**
     * A dashed orbit circle: dashOn and dashOff count samples of the 74-sample circle.
     */
    private record OrbitRing(
            float radius,
            float y,
            float inclination,
            float speed,
            float startAngle,
            int dashOn,
            int dashOff,
            float lineWidth) {
    }

    /**
     * Per-watch orbit, wobble, clock and style settings; position fields stay zero for the central
     * watch.
     */
    private static final class SceneWatch {
        private float radius;
        private float y;
        private float inclination;
        private float angle;
        private float speed;
        private float base;
        /**
         * Wobble settings: pitch is ax * sin(t * wx + px) and yaw is ay * sin(t * wy + py), with t
         * in seconds.
         */
        private float ax;
        private float ay;
        private float wx;
        private float wy;
        private float px;
        private float py;
        private float spin;
        private float roll;
        private float timeOffset;
        private float timeRate;
        private boolean crown;
        private float thickness;
        private float bold;
        private int mode;

        private SceneWatch() {
        }

        /**
         * Used for the central watch, which is never orbited, so only its style settings are set.
         */
        private SceneWatch(float base, float thickness, float bold, boolean crown, int mode) {
            this.base = base;
            this.thickness = thickness;
            this.bold = bold;
            this.crown = crown;
            this.mode = mode;
        }
    }

    /**
     * A dust particle on an orbit; size is in scene units and ring selects the outlined style.
     */
    private record SceneSpeck(
            float radius,
            float y,
            float inclination,
            float angle,
            float speed,
            float size,
            boolean ring) {
    }

    /**
     * A ripple, identified only by the elapsed time it spawned at.
     */
    private record Wave(float startTime) {
    }

    /**
     * Holds the per-frame view: GUI scale and centre, focal length, viewing distance, an orbiting
     * yaw, a gently swaying pitch and a parallax pan.
     */
    private static final class Camera {
        private float scale;
        private float centerX;
        private float centerY;
        private float focal;
        private float cameraDistance;
        private float yaw;
        private float yawCos;
        private float yawSin;
        private float pitchCos;
        private float pitchSin;
        private float panX;
        private float panY;

        /**
         * Every length is proportional to the short side, so the scene keeps its shape on any
         * window size.
         */
        private void update(int width, int height, float seconds, float parallaxX, float parallaxY) {
            scale = Math.min(width, height);
            centerX = width * 0.5F;
            centerY = height * 0.5F;
            focal = scale * 1.15F;
            cameraDistance = scale * 1.40F;
            yaw = seconds * 0.026F + parallaxX * 0.42F;

            // Pitch sits near -0.30 radians, sways by 0.045 and tilts with the vertical parallax.
            float pitch = -0.30F + Mth.sin(seconds * 0.11F) * 0.045F - parallaxY * 0.10F;
            yawCos = Mth.cos(yaw);
            yawSin = Mth.sin(yaw);
            pitchCos = Mth.cos(pitch);
            pitchSin = Mth.sin(pitch);
            panX = -parallaxX * scale * 0.05F;
            panY = -parallaxY * scale * 0.035F;
            // Stores the frame time for buildDepthList and drawOrbitRings, which read it instead
            // of taking it as a parameter.
            currentSceneSeconds = seconds;
        }

        private float centerScale() {
            return focal / cameraDistance;
        }

        /**
         * Places a point on a circle of the given radius in the horizontal plane at height y,
         * tilts it about the x axis by inclination, turns it by the camera yaw, and scales by
         * scale.
         */
        private void worldPosition(float radius, float angle, float y, float inclination, Vec3 output) {
            float x = radius * Mth.cos(angle);
            float z = radius * Mth.sin(angle);
            float inclinationCos = Mth.cos(inclination);
            float inclinationSin = Mth.sin(inclination);
            float rotatedY = y * inclinationCos - z * inclinationSin;
            float rotatedZ = y * inclinationSin + z * inclinationCos;
            float yawX = x * yawCos + rotatedZ * yawSin;
            float yawZ = rotatedZ * yawCos - x * yawSin;
            output.x = yawX * scale;
            output.y = rotatedY * scale;
            output.z = yawZ * scale;
        }

        private void project(Vec3 input, Projected output) {
            project(input.x, input.y, input.z, output);
        }

        /**
         * Applies the camera pitch, then a perspective divide; Projected.depth is the pitched z,
         * where larger means farther.
         */
        private void project(float x, float y, float z, Projected output) {
            float pitchedY = y * pitchCos - z * pitchSin;
            float pitchedZ = y * pitchSin + z * pitchCos;
            float depth = cameraDistance + pitchedZ;
            // Depth is floored at 0.16 of the scale, so the factor never exceeds 1.15 / 0.16 ≈ 7.2
            // and never divides by zero or a negative number.
            float safeDepth = Math.max(scale * 0.16F, depth);
            float perspective = focal / safeDepth;
            output.x = centerX + x * perspective + panX;
            output.y = centerY + pitchedY * perspective + panY;
            output.scale = perspective;
            output.depth = pitchedZ;
        }

        /**
         * Builds the object's axes by rotating the three unit vectors; the camera pitch is applied
         * later in project.
         */
        private void orient(float roll, float pitch, float yaw, Basis output) {
            rotate(1.0F, 0.0F, 0.0F, roll, pitch, yaw, output.u);
            rotate(0.0F, 1.0F, 0.0F, roll, pitch, yaw, output.v);
            rotate(0.0F, 0.0F, 1.0F, roll, pitch, yaw, output.n);
        }

        /**
         * Applies roll about z, pitch about x and yaw about y, then the camera yaw, matching the
         * yaw step in worldPosition.
         */
        private void rotate(float x, float y, float z, float roll, float pitch, float yaw, Vec3 output) {
            float rollCos = Mth.cos(roll);
            float rollSin = Mth.sin(roll);
            float pitchCos = Mth.cos(pitch);
            float pitchSin = Mth.sin(pitch);
            float yawCos = Mth.cos(yaw);
            float yawSin = Mth.sin(yaw);

            float rolledX = x * rollCos - y * rollSin;
            float rolledY = x * rollSin + y * rollCos;
            float pitchedY = rolledY * pitchCos - z * pitchSin;
            float pitchedZ = rolledY * pitchSin + z * pitchCos;
            float yawedX = rolledX * yawCos + pitchedZ * yawSin;
            float yawedZ = pitchedZ * yawCos - rolledX * yawSin;

            output.x = yawedX * this.yawCos + yawedZ * this.yawSin;
            output.y = pitchedY;
            output.z = yawedZ * this.yawCos - yawedX * this.yawSin;
        }
    }

    /**
     * One projection result: screen position, perspective factor and pitched depth.
     */
    private static final class Projected {
        private float x;
        private float y;
        private float scale;
        private float depth;
    }

    /**
     * Orthonormal axes of a watch: u and v span its face and n is the direction toward its back
     * wall.
     */
    private static final class Basis {
        private final Vec3 u = new Vec3();
        private final Vec3 v = new Vec3();
        private final Vec3 n = new Vec3();
    }

    private static final class Vec3 {
        private float x;
        private float y;
        private float z;

        private Vec3() {
        }

        private Vec3(float x, float y, float z) {
            set(x, y, z);
        }

        private void set(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * A reusable sort record pointing into SPECKS or WATCHES, with the depth used for ordering and
     * the watch fade.
     */
    private static final class DrawEntry {
        private boolean speck;
        private int index;
        private float depth;
        private float fade;
    }

    /**
     * Writes screen-space vertices through the current pose matrix into the scene's quad buffer.
     */
    private static final class Batch {
        private final VertexConsumer vertices;
        private final Matrix4f matrix;

        private Batch(GuiGraphics graphics) {
            vertices = graphics.bufferSource().getBuffer(SCENE_RENDER_TYPE);
            matrix = graphics.pose().last().pose();
        }

        private void vertex(float x, float y, int color) {
            vertices.addVertex(matrix, x, y, 0.0F).setColor(color);
        }

        /**
         * The buffer takes quads, so a triangle is sent as a quad that repeats its third vertex.
         */
        private void triangle(float x1, float y1, float x2, float y2, float x3, float y3, int color) {
            vertex(x1, y1, color);
            vertex(x2, y2, color);
            vertex(x3, y3, color);
            vertex(x3, y3, color);
        }
    }
}
