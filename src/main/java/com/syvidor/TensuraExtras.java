/*
 * Wires the mod together when the loader constructs it. Deferred registers are handed to the mod
 * event bus, then skills, config, network packets and Tensura's own entity callbacks are set up,
 * and finally handlers are attached to the mod bus and to the NeoForge game bus. Client render,
 * tick and layer handlers are only referenced inside a distribution check, so a dedicated server
 * never registers them. One mod-bus listener fills creative tabs by matching each tab's key
 * against fixed keys.
 */
package com.syvidor;

import com.syvidor.client.ExtrasClientEvents;
import com.syvidor.client.LooterClientEvents;
import com.syvidor.client.MagicCameraClientExtensions;
import com.syvidor.client.MagicCameraView;
import com.syvidor.client.TimeTravelClient;
import com.syvidor.config.ExtrasConfig;
import com.syvidor.event.AlignmentFieldEvents;
import com.syvidor.event.DayNightInversionEvents;
import com.syvidor.event.DiabloCombatEvents;
import com.syvidor.event.DiabloSpawnEvents;
import com.syvidor.event.HighQualityHoneyEvents;
import com.syvidor.event.RealmSpearEvents;
import com.syvidor.network.LooterPackets;
import com.syvidor.registry.ExtrasAttachments;
import com.syvidor.registry.ExtrasBlocks;
import com.syvidor.registry.ExtrasDataComponents;
import com.syvidor.registry.ExtrasEntityTypes;
import com.syvidor.registry.ExtrasItems;
import com.syvidor.registry.ExtrasMobEffects;
import com.syvidor.registry.ExtrasSkills;
import com.syvidor.registry.ExtrasSounds;
import com.syvidor.skill.unique.SeducerSkill;
import com.syvidor.util.LooterManager;
import com.syvidor.util.RealmPortalLifecycle;
import com.syvidor.util.RealmSpearManager;
import com.syvidor.util.SeducerManager;
import com.syvidor.util.TimeTravelManager;

import io.github.manasmods.tensura.event.TensuraEntityEvents;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The annotation value is the same constant that id() uses as its namespace, so both stay in step.
 */
@Mod(TensuraExtras.MOD_ID)
public class TensuraExtras {
    /**
     * Namespace for every ResourceLocation built by id() and the name of the shared logger.
     */
    public static final String MOD_ID = "syvidor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Tab keys in the "tensura" namespace are only compared against the key of each tab being
     * built, so a tab that never exists simply never matches and adds nothing.
     */
    private static final ResourceKey<CreativeModeTab> TENSURA_CONSUMABLES_TAB = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB,
            ResourceLocation.fromNamespaceAndPath("tensura", "05-consumables")
    );

    private static final ResourceKey<CreativeModeTab> TENSURA_MISC_TAB = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB,
            ResourceLocation.fromNamespaceAndPath("tensura", "08-miscellaneous")
    );

    private static final ResourceKey<CreativeModeTab> TENSURA_SPAWN_EGGS_TAB = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB,
            ResourceLocation.fromNamespaceAndPath("tensura", "09-spawn_eggs")
    );

    /**
     * Everything is registered here because the mod bus fires its registry and setup events only
     * after construction; a register added later would miss them.
     */
    public TensuraExtras(IEventBus modBus) {
        // Deferred Registers
        ExtrasAttachments.ATTACHMENT_TYPES.register(modBus);
        ExtrasDataComponents.DATA_COMPONENTS.register(modBus);
        ExtrasItems.ITEMS.register(modBus);
        ExtrasBlocks.BLOCKS.register(modBus);
        // Block entity types go on the same bus as the blocks they are built for.
        ExtrasBlocks.BLOCK_ENTITY_TYPES.register(modBus);
        ExtrasEntityTypes.ENTITY_TYPES.register(modBus);
        ExtrasMobEffects.MOB_EFFECTS.register(modBus);
        ExtrasSounds.SOUND_EVENTS.register(modBus);

        // Skills
        ExtrasSkills.init();

        // Config (common)
        ExtrasConfig.addUniqueSkillsToReincarnationPool();

        // Network
        LooterPackets.registerC2S();
        // Both directions are registered on every side, so client and server share one packet
        // table.
        LooterPackets.registerS2C();

        // Tensura events
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register(SeducerManager::onSpiritualHurt);
        // These callbacks go on Tensura's own event objects rather than the NeoForge bus, so no
        // NeoForge priority applies to them.
        TensuraEntityEvents.FORCE_TAME_EVENT.register(SeducerManager::onForceTame);
        TensuraEntityEvents.LIVING_POST_DAMAGE.register(SeducerSkill::onPostDamage);

        // Mod-bus
        modBus.addListener(this::addToCreativeTabs);
        // Attribute creation is a mod-bus event, so it cannot be on the game bus.
        modBus.addListener(DiabloSpawnEvents::onCreateAttributes);

        // Game-bus
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST,    DiabloSpawnEvents::onFinalizeSpawn);
        // HIGHEST lets this handler see and change incoming damage before listeners at normal
        // priority act on it.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST,   DiabloCombatEvents::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(HighQualityHoneyEvents::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(RealmSpearEvents::onLogin);
        NeoForge.EVENT_BUS.addListener(RealmSpearEvents::onChangedDimension);
        NeoForge.EVENT_BUS.addListener(RealmSpearEvents::onClone);
        NeoForge.EVENT_BUS.addListener(RealmSpearEvents::onRespawn);
        NeoForge.EVENT_BUS.addListener(RealmSpearEvents::onLogout);
        NeoForge.EVENT_BUS.addListener(RealmSpearEvents::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(RealmSpearEvents::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(RealmSpearEvents::onServerStopped);
        // The player clone event is received both here and by RealmSpearEvents::onClone above.
        NeoForge.EVENT_BUS.addListener(RealmSpearManager::onClone);
        NeoForge.EVENT_BUS.addListener(RealmPortalLifecycle::onEntityJoinLevel);
        // Runs on every server tick.
        NeoForge.EVENT_BUS.addListener(RealmPortalLifecycle::onServerTick);
        NeoForge.EVENT_BUS.addListener(RealmPortalLifecycle::onLogout);
        NeoForge.EVENT_BUS.addListener(RealmPortalLifecycle::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(RealmPortalLifecycle::onServerStopped);
        NeoForge.EVENT_BUS.addListener(DayNightInversionEvents::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(AlignmentFieldEvents::onPlayerTick);
        // LOWEST puts the entity-tick handler after listeners of higher priority on the same
        // event.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, AlignmentFieldEvents::onEntityTick);
        NeoForge.EVENT_BUS.addListener(AlignmentFieldEvents::onServerStopped);
        // Time travel
        NeoForge.EVENT_BUS.addListener(TimeTravelManager::onServerStopping);
        // Time travel listens to both the stopping and the stopped phase of shutdown.
        NeoForge.EVENT_BUS.addListener(TimeTravelManager::onServerStopped);
        NeoForge.EVENT_BUS.addListener(TimeTravelManager::onPlayerLoggedIn);
        // Looter skill game-bus listeners
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, LooterManager::onLivingDeath);
        // Clone, login and tick handlers here follow the same event sequence the realm spear
        // handlers use.
        NeoForge.EVENT_BUS.addListener(LooterManager::onPlayerClone);
        NeoForge.EVENT_BUS.addListener(LooterManager::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(LooterManager::onLivingDrops);
        NeoForge.EVENT_BUS.addListener(LooterManager::onLivingExperienceDrop);
        NeoForge.EVENT_BUS.addListener(LooterManager::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(LooterManager::onEntityLeaveLevel);
        NeoForge.EVENT_BUS.addListener(LooterManager::onLivingChangeTarget);
        // Server tick handling runs every tick alongside the realm portal handler.
        NeoForge.EVENT_BUS.addListener(LooterManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(LooterManager::onServerStopped);
        // Seducer skill
        NeoForge.EVENT_BUS.addListener(SeducerManager::onRegisterCommands);
        // HIGHEST lets the attack and damage handlers act before other listeners at normal
        // priority.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, SeducerManager::onAttackEntity);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, SeducerManager::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(SeducerManager::onLivingChangeTarget);
        NeoForge.EVENT_BUS.addListener(SeducerManager::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(SeducerManager::onEntityLeaveLevel);
        NeoForge.EVENT_BUS.addListener(SeducerManager::onMobDespawn);
        // Runs for each entity tick.
        NeoForge.EVENT_BUS.addListener(SeducerManager::onEntityTick);
        NeoForge.EVENT_BUS.addListener(SeducerManager::onPlayerLoggedOut);
        NeoForge.EVENT_BUS.addListener(SeducerManager::onPlayerClone);
        NeoForge.EVENT_BUS.addListener(SeducerManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(SeducerManager::onServerStopped);

        // Client-only
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Renderer and client-extension registration are mod-bus events, unlike the game-bus
            // frame events below.
            modBus.addListener(ExtrasClientEvents::onRegisterRenderers);
            modBus.addListener(MagicCameraClientExtensions::onRegisterClientExtensions);
            NeoForge.EVENT_BUS.addListener(MagicCameraView::onRenderFramePre);
            // Hand and GUI pre-render handlers run at HIGHEST, ahead of other listeners, while the
            // post-frame handler runs at LOWEST, after them.
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, MagicCameraView::onRenderHand);
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, MagicCameraView::onRenderGuiPre);
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, MagicCameraView::onRenderFramePost);
            NeoForge.EVENT_BUS.addListener(MagicCameraView::onRenderLevelStage);
            // Time travel
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, TimeTravelClient::onClientTick);
            // Looter
            NeoForge.EVENT_BUS.addListener(LooterClientEvents::onClientTick);
            // Client login, frame, GUI, music and screen events all feed time-travel client
            // handling.
            NeoForge.EVENT_BUS.addListener(TimeTravelClient::onClientPlayerLoggingIn);
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, TimeTravelClient::onRenderFramePre);
            // The event class is given explicitly because the lambda ignores its argument and
            // renderFinalFrameOverlay takes none; LOWEST puts the overlay after other post-frame
            // listeners.
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, RenderFrameEvent.Post.class, event -> TimeTravelClient.renderFinalFrameOverlay());
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, TimeTravelClient::onRenderGuiPre);
            // HIGHEST lets the music selection be decided before listeners at lower priority see
            // it.
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, TimeTravelClient::onSelectMusic);
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, TimeTravelClient::onScreenRenderPost);
            // Looter render layers
            NeoForge.EVENT_BUS.addListener(LooterClientEvents::onCompileGeoLayers);
            // Layer addition is a mod-bus event, while geo-layer compilation above is on the game
            // bus.
            modBus.addListener(LooterClientEvents::onAddLayers);
        }
    }

    // Convenience RL factory
    public static ResourceLocation id(String path) {
        // Builds a location in this mod's namespace, e.g. id("foo") gives "syvidor:foo".
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    // Creative tabs
    private void addToCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // The egg is added to Tensura's spawn-egg tab and to the vanilla spawn-egg tab, so it
        // shows in both; building the vanilla tab matches only this branch.
        if (TENSURA_SPAWN_EGGS_TAB.equals(event.getTabKey()) || CreativeModeTabs.SPAWN_EGGS.equals(event.getTabKey())) {
            event.accept(ExtrasItems.DIABLO_SPAWN_EGG.get());
        }

        // The tab keys are distinct, so one event matches at most one of these three checks.
        if (TENSURA_MISC_TAB.equals(event.getTabKey())) {
            event.accept(ExtrasItems.TELEPORT_MAGIC_TUBE.get());
            event.accept(ExtrasItems.MAGIC_CAMERA.get());
        }

        // Honey is added only when the Tensura consumables tab is built.
        if (TENSURA_CONSUMABLES_TAB.equals(event.getTabKey())) {
            event.accept(ExtrasItems.HIGH_QUALITY_HONEY.get());
        }
    }
}
