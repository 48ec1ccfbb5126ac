/*
 * Tests of Time Traveler on the shared client and server. A press returns a singleplayer save to
 * the world's beginning while keeping the player's items, stats and skills, then the skill cools
 * down. start() prepares the game in a temporary folder, silences sounds from earlier tests,
 * starts world "w" with seed 1234 and joins one fixed player who has learned the skill. Start.play
 * advances client frames and returns how many drew the HUD, which playUntil sums while waiting for
 * TimeTravelManager to finish a pending reset. After each test, any scheduled reset is cancelled
 * and the client's current singleplayer server is stopped, since a press replaces the server.
 */
package com.syvidor.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvidor.network.LooterPackets;
import com.syvidor.registry.ExtrasSkills;
import com.syvidor.start.Start;
import com.syvidor.util.TimeTravelManager;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.entity.monster.ArmyWaspEntity;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimeTravelerTest {
    /**
     * The fixed ID makes the player file keep the same name across restarts and resets, so the
     * rejoined player is the same one.
     */
    private static final UUID ID = UUID.randomUUID();
    @TempDir
    Path tmp;

    private MinecraftServer start() {
        Start.load(tmp);
        // The client is one per JVM: sounds left by other tests are stopped.
        Minecraft.getInstance().getSoundManager().stop();
        // Seed 1234 is what the reset test expects the reopened world to keep.
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1234L);
        SkillAPI.getSkillsFrom(Start.join(server, ID, "Traveller")).learnSkill(ExtrasSkills.TIME_TRAVELER.get());
        return server;
    }

    /** Presses and releases Time Traveler; returns whether the press was taken. */
    private static boolean press(ServerPlayer player) {
        // The returned flag is startHoldSkill's answer, which shows whether the press was
        // accepted.
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        ManasSkillInstance instance = storage.getSkill(ExtrasSkills.TIME_TRAVELER.get()).orElseThrow();
        boolean taken = storage.startHoldSkill(instance, 0, 0);
        storage.handleSkillRelease(instance, 0, 0, false);
        return taken;
    }

    /** Plays until the condition holds; returns the frames that drew the HUD meanwhile. */
    private static int playUntil(BooleanSupplier done) {
        int hud = 0;
        // The 400-frame cap ends the wait, and then the assertion fails the test if the condition
        // still does not hold.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            hud += Start.play(1);
        }
        assertTrue(done.getAsBoolean());
        return hud;
    }

    private static List<String> sounds() {
        // Lists the resource locations of the sounds now playing, which is how the music and
        // time_space sound are compared.
        return Minecraft.getInstance().getSoundManager().getPlaying().stream().map(sound -> sound.getLocation().toString()).toList();
    }

    @AfterEach
    void leave() {
        // One frame after cancelling lets the client settle before the server it currently holds,
        // which may be a reopened one, is stopped.
        TimeTravelManager.cancelClientReset();
        Start.play(1);
        if (Minecraft.getInstance().getSingleplayerServer() != null) {
            Start.stop(Minecraft.getInstance().getSingleplayerServer());
        }
    }

    /**
     * The save and player survive an ordinary restart. A press then stops the server, strips the
     * world folder down to level.dat and the player file, and reopens a fresh world with the same
     * seed at spawn. The player keeps what they carry and are, minus active Looter shadows, and
     * the skill is left with 5 mastery and about an 1800 cooldown, during which a press is
     * refused.
     */
    @Test
    void aRestartKeepsTheWorldAndThePlayerAndAPressTakesThemBackToTheWorldsBeginningWithWhatTheyAreAndThenTheSkillCoolsDown() throws Exception {
        MinecraftServer server = start();
        ServerPlayer player = server.getPlayerList().getPlayer(ID);
        BlockPos pos = new BlockPos(3, 63, 0);
        server.overworld().setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) server.overworld().getBlockEntity(pos)).setItem(4, new ItemStack(Items.BUCKET, 5));
        // Two kills stored by Looter; the first rises as a shadow of 987 magicules.
        SkillAPI.getSkillsFrom(player).learnSkill(ExtrasSkills.LOOTER.get());
        // Damage 1000 kills each wasp in one hit, so Looter stores both kills.
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1000);
        for (int i = 0; i < 2; i++) {
            ArmyWaspEntity wasp = MonsterEntityTypes.ARMY_WASP.get().create(server.overworld());
            wasp.moveTo(2, 63, 2);
            server.overworld().addFreshEntity(wasp);
            TensuraStorages.getExistenceFrom(wasp).setMagicule(987);
            player.attack(wasp);
        }
        CompoundTag looter = player.getPersistentData().getCompound("syvidor_looter");
        // The first stored entry is selected as a shadow through the client-to-server packet,
        // which makes it an active shadow after the restart.
        NetworkManager.sendToServer(new LooterPackets.SelectShadowPayload(looter.getList("entries", Tag.TAG_COMPOUND).getCompound(0).getUUID("id").toString()));
        // A copy of the entries is taken before the reset, so it can be compared with what the
        // player keeps afterwards.
        Tag entries = looter.get("entries").copy();
        player.getInventory().add(new ItemStack(Items.CHEST, 2));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SPYGLASS));
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.setSouls(4);
        existence.setAlignment(Alignment.MAJIN);
        existence.setOriginalAlignment(Alignment.MAJIN);
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // Using Day Night Inversion after setting MAJIN is what leads assertCarried to expect HOLY
        // for both alignments.
        ManasSkillInstance inversion = ExtrasSkills.DAY_NIGHT_INVERSION.get().createDefaultInstance();
        skills.learnSkill(inversion, null);
        skills.startHoldSkill(inversion, 0, 0);
        skills.handleSkillRelease(inversion, 0, 0, false);
        existence.setMagicule(4321);
        player.setHealth(12.0F);
        // Ten seconds of ticks make the game time clearly above the under-100 check made after the
        // reset.
        Start.tick(server, 200);

        Start.stop(server);
        server = Start.startServer(tmp.resolve("w"), 1234L);
        player = Start.join(server, ID, "Traveller");
        assertStack(Items.BUCKET, 5, ((ChestBlockEntity) server.overworld().getBlockEntity(pos)).getItem(4));
        CompoundTag active = player.getPersistentData().getCompound("syvidor_looter").getList("active_shadows", Tag.TAG_COMPOUND).getCompound(0);
        Mob shadow = (Mob) server.overworld().getEntity(active.getUUID("id"));
        assertEquals(987, TensuraStorages.getExistenceFrom(shadow).getMagicule());
        assertCarried(player);
        // Moving away from spawn makes the later check that the player is back at 0.5, 63, 0.5
        // meaningful.
        player.moveTo(40.5, 63, -20.5);

        assertTrue(press(player));
        assertFalse(server.isRunning());
        Path world = tmp.resolve("w");
        try (Stream<Path> files = Files.walk(world)) {
            // Every other world file, including region data, is removed by the press.
            assertEquals(Set.of(world.resolve("level.dat"), world.resolve("playerdata").resolve(ID + ".dat")),
                    files.filter(Files::isRegularFile).collect(Collectors.toSet()));
        }
        // Without the "initialized" flag in level.dat, the reopened world is set up again as new.
        assertFalse(NbtIo.readCompressed(world.resolve("level.dat"), NbtAccounter.unlimitedHeap()).getCompound("Data").contains("initialized"));
        playUntil(() -> !TimeTravelManager.isPending());

        MinecraftServer reopened = Minecraft.getInstance().getSingleplayerServer();
        assertNotSame(server, reopened);
        assertEquals(1234L, reopened.getWorldSeed());
        // Under 100 ticks means the world restarted from its beginning instead of continuing from
        // the 200 ticks played earlier.
        assertTrue(reopened.overworld().getGameTime() < 100);
        assertTrue(reopened.overworld().getBlockState(pos).isAir());
        ServerPlayer back = reopened.getPlayerList().getPlayer(ID);
        assertEquals(List.<Entity>of(back), reopened.overworld().getAllEntities());
        assertEquals(new Vec3(0.5, 63, 0.5), back.position());
        assertCarried(back);
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(back).getSkill(ExtrasSkills.TIME_TRAVELER.get()).orElseThrow();
        assertEquals(5.0, instance.getMastery());
        // The cooldown starts at 1800 and a few ticks have passed since the reopen, so it lies
        // just below that.
        assertTrue(instance.getCoolDown(0) > 1795 && instance.getCoolDown(0) <= 1800);
        assertTrue(SkillAPI.getSkillsFrom(back).getSkill(ExtrasSkills.LOOTER.get()).isPresent());
        assertEquals(entries, back.getPersistentData().getCompound("syvidor_looter").get("entries"));
        assertFalse(back.getPersistentData().getCompound("syvidor_looter").contains("active_shadows"));

        // On cooldown, a press does nothing.
        assertFalse(press(back));
        assertTrue(reopened.isRunning());
        assertFalse(TimeTravelManager.isPending());
    }

    /** What the player carries and is, kept over a restart and a Time Traveler use. */
    private static void assertCarried(ServerPlayer player) {
        // The carried checks cover the inventory, held item, health, magicules, souls, both
        // alignments and the Day Night Inversion skill.
        assertStack(Items.CHEST, 2, player.getInventory().items.getFirst());
        assertStack(Items.SPYGLASS, 1, player.getMainHandItem());
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        assertEquals(12.0F, player.getHealth());
        assertEquals(4321, existence.getMagicule());
        assertEquals(4, existence.getSouls());
        assertEquals(Alignment.HOLY, existence.getAlignment());
        assertEquals(Alignment.HOLY, existence.getOriginalAlignment());
        assertTrue(SkillAPI.getSkillsFrom(player).getSkill(ExtrasSkills.DAY_NIGHT_INVERSION.get()).isPresent());
    }

    private static void assertStack(Item item, int count, ItemStack stack) {
        assertEquals(item, stack.getItem());
        assertEquals(count, stack.getCount());
    }

    /**
     * Right after the press, the HUD stops drawing and the time_space sound replaces the music.
     * The save reopens no sooner than 1.2 seconds later, and HUD frames stay absent through a fade
     * back lasting 1 to 8 seconds. Normal frames and music then return.
     */
    @Test
    void theClientFadesToWhiteWithTimeSpaceReopensTheSaveOnceResetAndFadesBack() {
        MinecraftServer server = start();
        // Both frames draw the HUD before the press, the baseline for the fade.
        assertEquals(2, Start.play(2));
        assertEquals(List.of("minecraft:music.game"), sounds());

        long pressed = System.nanoTime();
        assertTrue(press(server.getPlayerList().getPlayer(ID)));
        // The frame right after the press already draws no HUD.
        assertFalse(Start.frame());
        assertEquals(List.of("syvidor:time_space"), sounds());
        assertEquals(0, playUntil(() -> Minecraft.getInstance().getSingleplayerServer() != server && Minecraft.getInstance().level != null));
        long reopened = System.nanoTime();
        assertTrue(reopened - pressed >= 1_200_000_000L);
        assertEquals(List.of("syvidor:time_space"), sounds());

        assertEquals(0, playUntil(() -> !TimeTravelManager.isPending()));
        long faded = System.nanoTime() - reopened;
        assertTrue(faded >= 1_000_000_000L && faded < 8_000_000_000L, "fade-out took " + faded);
        assertEquals(2, Start.play(2));
        assertEquals(List.of("minecraft:music.game"), sounds());
    }

    /**
     * Learning the skill stores the world seed under TimeTravelSeed. A press is refused while
     * another player is present or the world is open to LAN, and the server keeps running with no
     * reset pending.
     */
    @Test
    void withASecondPlayerOrOpenToLanAPressDoesNothing() {
        MinecraftServer server = start();
        ServerPlayer player = server.getPlayerList().getPlayer(ID);
        assertEquals(1234L, SkillAPI.getSkillsFrom(player).getSkill(ExtrasSkills.TIME_TRAVELER.get()).orElseThrow().getTag().getLong("TimeTravelSeed"));
        ServerPlayer guest = Start.join(server, UUID.randomUUID(), "Guest");
        assertFalse(press(player));
        server.getPlayerList().remove(guest);
        server.setPublished(true);
        assertFalse(press(player));
        assertTrue(server.isRunning());
        assertFalse(TimeTravelManager.isPending());
    }

    /**
     * The reset is ready at once after the press; deleting level.dat before the reopen makes the
     * reopen fail. The client then ends with no singleplayer server and no level, and the menu
     * music plays again.
     */
    @Test
    void aSaveThatCannotBeReopenedReturnsTheClientToNormal() throws Exception {
        MinecraftServer server = start();
        assertTrue(press(server.getPlayerList().getPlayer(ID)));
        assertTrue(TimeTravelManager.isResetReady());
        Files.delete(tmp.resolve("w/level.dat"));

        playUntil(() -> !TimeTravelManager.isPending());
        assertFalse(Minecraft.getInstance().hasSingleplayerServer());
        assertNull(Minecraft.getInstance().level);
        Start.play(1);
        assertEquals(List.of("minecraft:music.game"), sounds());
    }
}
