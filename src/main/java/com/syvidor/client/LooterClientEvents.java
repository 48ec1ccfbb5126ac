/*
 * Tracks which entity UUIDs the client treats as shadows and uses that, together with
 * LooterManager.isShadow, to give those entities a second dark-tinted body and an aura. On every
 * client tick it scans living entities around the player and spawns aura particles for visible
 * shadows. When renderer layers are registered, each LivingEntityRenderer and each Geckolib entity
 * renderer receives a shadow layer. That layer repeats the shadow check every frame, so a later
 * setKnownShadow call changes what is drawn without rebuilding any renderer.
 */
package com.syvidor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.syvidor.util.LooterManager;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.event.GeoRenderEvent;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Client-event subscribers for Looter. Two responsibilities:
 * <ul>
 *   <li>Track which entity UUIDs have been marked as shadows on the client, in addition to
 *       {@link LooterManager#isShadow}.</li>
 *   <li>Hook {@link LivingEntityRenderer} layer registration (vanilla + Geckolib) and
 *       draw each shadow's model a second time with a dark tint, plus its aura.</li>
 * </ul>
 */
public final class LooterClientEvents {
    /**
     * Backed by ConcurrentHashMap, so add, remove and contains can run on different threads
     * without external locking. setKnownShadow is the only mutator, and entries stay until an
     * explicit false call.
     */
    private static final Set<UUID> KNOWN_SHADOWS = ConcurrentHashMap.newKeySet();

    private LooterClientEvents() {
    }

    /**
     * A null id is ignored. Repeated calls with the same flag are harmless because the collection
     * is a set.
     */
    public static void setKnownShadow(UUID entityId, boolean shadow) {
        if (entityId == null) {
            return;
        }
        if (shadow) {
            KNOWN_SHADOWS.add(entityId);
        } else {
            KNOWN_SHADOWS.remove(entityId);
        }
    }

    static boolean isShadowClient(LivingEntity entity) {
        // An entity counts as a shadow if either source says so. Clearing the client flag
        // therefore does not hide an entity that LooterManager still reports.
        return KNOWN_SHADOWS.contains(entity.getUUID()) || LooterManager.isShadow(entity);
    }

    /**
     * Returns early when no world or player is loaded, such as on the title screen.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || minecraft.player == null) {
            return;
        }

        // inflate(64.0) grows the box by 64 blocks on every side. Dead and invisible entities are
        // filtered out, so they never emit aura particles.
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class,
                minecraft.player.getBoundingBox().inflate(64.0),
                candidate -> candidate.isAlive() && !candidate.isInvisible() && isShadowClient(candidate));
        for (LivingEntity living : nearby) {
            LooterAuraRenderer.tickParticles(living);
        }
    }

    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (EntityType<?> entityType : event.getEntityTypes()) {
            EntityRenderer<?> renderer = event.getRenderer(entityType);
            // Renderers that are not LivingEntityRenderer are skipped, because the layer draws a
            // living model.
            if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer) {
                addShadowLayer(livingRenderer);
            }
        }
    }

    /**
     * Geckolib entity renderers get their own layer here, since the vanilla layer type cannot be
     * attached to them.
     */
    public static void onCompileGeoLayers(GeoRenderEvent.Entity.CompileRenderLayers event) {
        GeoEntityRenderer<?> renderer = event.getRenderer();
        event.addLayer(new GeoShadowLayer<>(renderer));
    }

    private static void addShadowLayer(LivingEntityRenderer<?, ?> renderer) {
        // Wildcard type arguments cannot accept a new layer, so the renderer is cast to concrete
        // LivingEntity types. Generics are erased, so the cast cannot fail at runtime, and the
        // layer only calls LivingEntity methods.
        @SuppressWarnings("unchecked")
        LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>> casted =
                (LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>>) renderer;
        casted.addLayer(new ShadowLayer<>(casted));
    }

    /**
     * Per-frame body for shadows: re-renders the parent model with its own texture through
     * {@code entityCutoutNoCullZOffset} using a dark tint, then draws the aura.
     */
    private static final class ShadowLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
        /**
         * Kept so the texture can be looked up per entity at render time.
         */
        private final RenderLayerParent<T, M> parent;

        private ShadowLayer(RenderLayerParent<T, M> parent) {
            super(parent);
            this.parent = parent;
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing,
                float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Checked every frame, so marking or unmarking an entity takes effect immediately.
            if (!isShadowClient(entity) || entity.isInvisible()) {
                return;
            }

            ResourceLocation texture = parent.getTextureLocation(entity);
            // The Z-offset render type pulls this second pass slightly toward the camera, so it
            // wins the depth test over the normal model drawn at the same spot instead of
            // flickering.
            VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCullZOffset(texture));
            // Opaque dark grey tint
            getParentModel().renderToBuffer(poseStack, consumer, packedLight,
                    LivingEntityRenderer.getOverlayCoords(entity, 0.0F), 0xFF3A3A3A);
            // The aura is drawn after the tinted body. Both use getOverlayCoords with a zero white
            // amount, which keeps the usual hurt overlay.
            LooterAuraRenderer.render(poseStack, buffer, entity, partialTick, packedLight,
                    LivingEntityRenderer.getOverlayCoords(entity, 0.0F));
        }
    }

    /**
     * Geckolib equivalent of {@link ShadowLayer}.
     * Uses {@link GeoRenderer#reRender} so every part of the entity model is tinted.
     */
    private static final class GeoShadowLayer<T extends Entity & GeoAnimatable> extends GeoRenderLayer<T> {
        private GeoShadowLayer(GeoEntityRenderer<T> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType,
                MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight,
                int packedOverlay) {
            // Geo animatables that are not living entities are skipped, because the shadow check
            // needs a LivingEntity.
            if (!(animatable instanceof LivingEntity living) || !isShadowClient(living) || living.isInvisible()) {
                return;
            }

            GeoRenderer<T> renderer = getRenderer();
            ResourceLocation texture = renderer.getTextureLocation(animatable);
            // Reuses the renderer's own render type so the model keeps its normal blending. A null
            // result means the renderer would draw nothing, so nothing is redrawn.
            RenderType shadowType = renderer.getRenderType(animatable, texture, bufferSource, partialTick);
            if (shadowType == null) {
                return;
            }
            VertexConsumer shadowBuffer = bufferSource.getBuffer(shadowType);
            // Opaque dark grey tint
            renderer.reRender(bakedModel, poseStack, bufferSource, animatable, shadowType, shadowBuffer,
                    partialTick, packedLight, packedOverlay, 0xFF3A3A3A);
            // Unlike the vanilla layer, this passes on the overlay that Geckolib supplied.
            LooterAuraRenderer.render(poseStack, bufferSource, living, partialTick, packedLight, packedOverlay);
        }
    }
}
