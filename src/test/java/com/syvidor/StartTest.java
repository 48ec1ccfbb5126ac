/*
 * Loads the mod through the Start harness and checks what it leaves behind: how many entries it
 * adds to each game registry and to the skill registry, entity attribute defaults, creative-tab
 * contents and the starting-skill pool in the reincarnation config. Each test calls Start.load
 * first. The first test then starts a server, joins a player and sends Looter packets both ways
 * before stopping the server.
 */
package com.syvidor;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvidor.client.LooterScreen;
import com.syvidor.config.ExtrasConfig;
import com.syvidor.network.LooterPackets;
import com.syvidor.registry.ExtrasEntityTypes;
import com.syvidor.start.Start;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.config.ReincarnationConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    /**
     * Static, so every test in the class loads into the same temporary directory.
     */
    @TempDir
    static Path game;

    /**
     * Counts the syvidor ids in each built-in registry, keyed by the registry's path such as
     * "item". Registries with none are left out, so the map can be compared as a whole.
     */
    private static Map<String, Long> ownEntries() {
        Map<String, Long> counts = new java.util.TreeMap<>();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            long own = registry.keySet().stream().filter(id -> id.getNamespace().equals("syvidor")).count();
            if (own > 0) {
                counts.put(registry.key().location().getPath(), own);
            }
        }
        return counts;
    }

    @Test
    void loadRegistersEverythingAndTheListenersFire() {
        Start.load(game);
        // An extra registry or a wrong count fails this check. Order does not matter, because Map
        // equality ignores it.
        assertEquals(Map.of("item", 4L, "block", 1L, "block_entity_type", 1L, "data_component_type", 1L, "entity_type", 6L,
                "mob_effect", 1L, "sound_event", 1L, "attachment_types", 1L), ownEntries());
        // Skills are counted in their own registry, apart from the built-in ones above.
        assertEquals(9, SkillRegistry.SKILLS.getIds().stream().filter(id -> id.getNamespace().equals("syvidor")).count());
        assertTrue(DefaultAttributes.getSupplier(ExtrasEntityTypes.DIABLO.get()).hasAttribute(Attributes.MAX_HEALTH));
        assertTrue(DefaultAttributes.hasSupplier(ExtrasEntityTypes.DIABLO_DECOY.get()));

        MinecraftServer server = Start.startServer(game.resolve("saves/load"), 1L);
        ServerPlayer player = Start.join(server, UUID.randomUUID(), "Loader");
        // A player who has just joined is expected to count one visited dimension already.
        assertEquals(1, player.getPersistentData().getInt("syvidor.realm_spear.visited_dimensions"));
        NetworkManager.sendToPlayer(player, new LooterPackets.OpenScreenPayload(""));
        // The check follows the send directly, so the payload must be handled before sendToPlayer
        // returns.
        assertInstanceOf(LooterScreen.class, Minecraft.getInstance().screen);
        assertDoesNotThrow(() -> LooterPackets.sendShadowState(List.of(player), player.getUUID(), false));
        // A selection whose id is not a UUID must not throw back at the sender.
        assertDoesNotThrow(() -> NetworkManager.sendToServer(new LooterPackets.SelectShadowPayload("not-a-uuid")));
        Start.stop(server);
    }

    @Test
    void creativeTabsGetTheirItemsAndNoOtherTabDoes() {
        Start.load(game);
        // Turns the recorded entries into tab id strings, each mapped to the ids of the items
        // added to it, in order.
        Map<String, List<ResourceLocation>> tabs = Start.TAB_ENTRIES.entrySet().stream().collect(Collectors.toMap(
                entry -> entry.getKey().location().toString(),
                entry -> entry.getValue().stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem())).toList()));
        // The Diablo egg goes to both the mod's spawn-egg tab and the vanilla one. The ordered
        // lists also fix the tube before the camera.
        assertEquals(Map.of(
                "tensura:05-consumables", List.of(TensuraExtras.id("high_quality_honey")),
                "tensura:08-miscellaneous", List.of(TensuraExtras.id("teleport_magic_tube"), TensuraExtras.id("magic_camera")),
                "tensura:09-spawn_eggs", List.of(TensuraExtras.id("diablo_spawn_egg")),
                CreativeModeTabs.SPAWN_EGGS.location().toString(), List.of(TensuraExtras.id("diablo_spawn_egg"))), tabs);
        BuildCreativeModeTabContentsEvent other = new BuildCreativeModeTabContentsEvent(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace("tools_and_utilities")));
        // The value load returns is used as the event bus, and a tab the mod does not fill must
        // stay empty.
        Start.load(game).post(other);
        assertTrue(other.getEntries().isEmpty());
    }

    @Test
    void theReincarnationPoolGetsEachIdOnceAndIsSavedOnlyWhenChanged() {
        Start.load(game);
        ReincarnationConfig config = ConfigRegistry.getConfig(ReincarnationConfig.class);
        assertEquals(List.of("syvidor:all_rounder", "syvidor:optimist", "syvidor:looter", "syvidor:time_traveler", "syvidor:seducer"),
                config.Skills.startingSkills.stream().filter(id -> id.startsWith("syvidor:")).toList());
        // Calling again with all five ids already present must not save the config.
        int saves = ConfigRegistry.getSaveCount();
        ExtrasConfig.addUniqueSkillsToReincarnationPool();
        assertEquals(saves, ConfigRegistry.getSaveCount());

        // With looter already in the pool, only the four missing ids are appended after the
        // existing entries, in their usual order, with a single save.
        config.Skills.startingSkills = new ArrayList<>(List.of("tensura:great_sage", "syvidor:looter"));
        ExtrasConfig.addUniqueSkillsToReincarnationPool();
        assertEquals(List.of("tensura:great_sage", "syvidor:looter", "syvidor:all_rounder", "syvidor:optimist",
                "syvidor:time_traveler", "syvidor:seducer"), config.Skills.startingSkills);
        assertEquals(saves + 1, ConfigRegistry.getSaveCount());
    }
}
