package com.syvidor.start;

import com.syvidor.TensuraExtras;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.config.ReincarnationConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The start example: does the host's part (what the loader, the game and the other mods do) to
 * load the mod and play a single-player world in one JVM. Not part of the mod's jar.
 */
public final class Start {
    public static final Logger LOGGER = LoggerFactory.getLogger("start");
    public static final ResourceKey<Level> HELL = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("tensura", "hell"));
    public static final List<ResourceKey<CreativeModeTab>> TABS = List.of(
            tab("tensura", "05-consumables"), tab("tensura", "08-miscellaneous"), tab("tensura", "09-spawn_eggs"), CreativeModeTabs.SPAWN_EGGS);
    /** Each creative tab's entries, as the mod filled them. */
    public static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TAB_ENTRIES = new LinkedHashMap<>();
    private static IEventBus modBus;
    /** The client's saves folder (the folder of the last world started) and the local player's profile. */
    private static Path saves;
    private static UUID localId;
    private static String localName;
    /** The game's own background music, chosen each client tick unless a listener overrides it. */
    public static final Music GAME_MUSIC = new Music(Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("music.game"))), 12000, 24000, false);

    private Start() {
    }

    private static ResourceKey<CreativeModeTab> tab(String namespace, String path) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.fromNamespaceAndPath(namespace, path));
    }

    /** Loads the mod once per JVM, as the loader does, and returns its mod bus. */
    public static synchronized IEventBus load(Path gameDir) {
        if (modBus != null) {
            return modBus;
        }
        FMLEnvironment.dist = Dist.CLIENT;
        ModList.get().setLoaded(List.of("minecraft", "neoforge", "manascore", "tensura", "geckolib", TensuraExtras.MOD_ID));
        ConfigRegistry.setConfigDir(gameDir.resolve("config"));
        Tensura.init();
        modBus = BusBuilder.builder().build();
        new TensuraExtras(modBus);

        RegisterEvent.postAll(modBus);
        SkillRegistry.SKILLS.createAll();
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        modBus.post(attributes);
        attributes.getAttributes().forEach(DefaultAttributes::put);
        for (ResourceKey<CreativeModeTab> key : TABS) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
            modBus.post(event);
            TAB_ENTRIES.put(key, event.getEntries());
        }
        if (FMLEnvironment.dist == Dist.CLIENT) {
            loadClient();
        }
        return modBus;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void loadClient() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.worldLoader = Start::openWorld;
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(
                minecraft.getEntityRenderDispatcher(), new BlockRenderDispatcher(), minecraft.font);
        renderers.getEntityRenderers().forEach((type, provider) ->
                minecraft.getEntityRenderDispatcher().renderers.put(type, provider.create(context)));
        // The game's own player renderer, which the local player is drawn with.
        minecraft.getEntityRenderDispatcher().playerRenderers.put("default", new net.minecraft.client.renderer.entity.player.PlayerRenderer(context, false));
        BlockEntityRendererProvider.Context blockContext = new BlockEntityRendererProvider.Context(new BlockRenderDispatcher(), minecraft.font);
        renderers.getBlockEntityRenderers().forEach((type, provider) -> BLOCK_ENTITY_RENDERERS.put(type, provider.create(blockContext)));
        modBus.post(new EntityRenderersEvent.AddLayers((Map) minecraft.getEntityRenderDispatcher().renderers));
        modBus.post(new RegisterClientExtensionsEvent());
    }

    /** Block entity renderers made from their registration. */
    public static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();

    /**
     * Starts the integrated server on the world folder with the overworld, the nether, the end and
     * Tensura's hell, and posts the commands' registration.
     */
    public static MinecraftServer startServer(Path world, long seed) {
        MinecraftServer server = new MinecraftServer(world, seed, false);
        server.addLevel(HELL, DimensionType.NETHER, world.resolve("dimensions/tensura/hell/data"));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        Minecraft.getInstance().setSingleplayerServer(server);
        saves = world.toAbsolutePath().normalize().getParent();
        return server;
    }

    /** The client opens a save: a new integrated server on <saves>/<levelId>, and the local player joins it. */
    private static void openWorld(String levelId, Runnable onFail) {
        Path world = saves == null ? null : saves.resolve(levelId);
        if (world == null || localId == null || !Files.exists(world.resolve("level.dat"))) onFail.run();
        else join(startServer(world, 0L), localId, localName);
    }

    /** A player joins the server; on the client side, the local player logs in to its level. */
    public static ServerPlayer join(MinecraftServer server, UUID id, String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), id, name);
        Minecraft minecraft = Minecraft.getInstance();
        // The client's level, player and connection come first, so that it hears the packets sent at login.
        boolean local = minecraft.player == null;
        if (local) {
            localId = id;
            localName = name;
            minecraft.level = new ClientLevel(player.level().dimension(), DimensionType.OVERWORLD, server.registryAccess());
            minecraft.player = new LocalPlayer(minecraft.level, id, name);
            minecraft.setConnection(new ClientPacketListener(minecraft));
        }
        server.getPlayerList().placeNewPlayer(player);
        if (local) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.player));
        return player;
    }

    /** Ticks the server and the client the given number of game ticks. */
    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks && server.isRunning(); i++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            server.tickServer();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /**
     * The client plays the given ticks at 20 a second, each followed by a frame: the music is chosen, its
     * integrated server ticks while it runs, and once that has stopped the client leaves the world.
     * Returns the number of frames that drew the HUD.
     */
    public static int play(int ticks) {
        Minecraft minecraft = Minecraft.getInstance();
        int hudFrames = 0;
        for (int i = 0; i < ticks; i++) {
            long start = System.nanoTime();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            minecraft.getMusicManager().tick(NeoForge.EVENT_BUS.post(new SelectMusicEvent(GAME_MUSIC)).getMusic());
            MinecraftServer server = minecraft.getSingleplayerServer();
            if (server != null && server.isRunning()) server.tickServer();
            else if (server != null) stop(server);
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            hudFrames += frame() ? 1 : 0;
            LockSupport.parkNanos(50_000_000L - (System.nanoTime() - start));
        }
        return hudFrames;
    }

    /** One frame: its start, the HUD while in a world unless a listener cancels it, its end. Returns whether the HUD was drawn. */
    public static boolean frame() {
        Minecraft minecraft = Minecraft.getInstance();
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        boolean hud = minecraft.level != null && !NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics)).isCanceled();
        if (hud) NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
        return hud;
    }

    /** Stops the server (stopping and stopped are posted) and the client leaves the world. */
    public static void stop(MinecraftServer server) {
        server.stopServer();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getSingleplayerServer() == server) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.player));
            minecraft.setSingleplayerServer(null);
            minecraft.setConnection(null);
            minecraft.level = null;
            minecraft.player = null;
        }
    }

    public static void main(String[] args) {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        load(gameDir);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            List<ResourceLocation> ids = registry.keySet().stream().filter(id -> id.getNamespace().equals(TensuraExtras.MOD_ID)).toList();
            if (!ids.isEmpty()) {
                LOGGER.info("Registered in {}: {}", registry.key().location(), ids);
            }
        }
        LOGGER.info("Skills: {}", SkillRegistry.SKILLS.getIds().stream().filter(id -> id.getNamespace().equals(TensuraExtras.MOD_ID)).toList());
        LOGGER.info("Attributes: Diablo {}, decoy {}", DefaultAttributes.hasSupplier(com.syvidor.registry.ExtrasEntityTypes.DIABLO.get()),
                DefaultAttributes.hasSupplier(com.syvidor.registry.ExtrasEntityTypes.DIABLO_DECOY.get()));
        TAB_ENTRIES.forEach((key, stacks) -> LOGGER.info("Creative tab {}: {}", key.location(),
                stacks.stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem())).toList()));
        LOGGER.info("Renderers: {} entity types, {} block entity types",
                Minecraft.getInstance().getEntityRenderDispatcher().renderers.size(), BLOCK_ENTITY_RENDERERS.size());

        MinecraftServer server = startServer(gameDir.resolve("saves").resolve("world"), 20261217L);
        LOGGER.info("Levels: {}", server.levelKeys().stream().map(ResourceKey::location).toList());
        LOGGER.info("Commands: {}", server.getCommands().getDispatcher().getRoot().getChildren().stream().map(node -> node.getName()).toList());
        ServerPlayer player = join(server, UUID.nameUUIDFromBytes("Player".getBytes()), "Player");
        LOGGER.info("{} joined {} at {}", player.getName().getString(), player.level().dimension().location(), player.blockPosition());
        tick(server, 100);
        LOGGER.info("Ticked to game time {}; {} stands at {}", server.overworld().getGameTime(), player.getName().getString(), player.blockPosition());
        stop(server);
        LOGGER.info("Reincarnation pool: {} ({} config saves)", ConfigRegistry.getConfig(ReincarnationConfig.class).Skills.startingSkills,
                ConfigRegistry.getSaveCount());
    }
}
