/*
 * Checks High Quality Honey, which comes from using an empty bucket on an Army Wasp, and what
 * drinking it does. On the server, a bucket used on a wasp turns into honey, wakes the wasp and
 * angers it at the player. It also stores a per-wasp game time 14,400 ticks ahead, before which
 * that wasp gives no more honey; this attachment survives a save and load. On cooldown the
 * interaction still returns CONSUME but keeps the bucket. Drinking at full hunger cures some
 * effects, keeps others, clears neutral targets, raises magicule and aura, adds Regeneration and
 * leaves a bucket. Each test loads Start from a temporary directory, runs a server in its "w"
 * subfolder and stops it in a finally block.
 */
package com.syvidor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvidor.registry.ExtrasAttachments;
import com.syvidor.registry.ExtrasItems;
import com.syvidor.start.Start;

import io.github.manasmods.tensura.entity.monster.ArmyWaspEntity;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HighQualityHoneyTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    @TempDir
    Path tmp;

    /**
     * Sets all three rest states so the test can assert that the bucket clears each of them.
     */
    private static ArmyWaspEntity sleepingWasp(ServerLevel level, double x) {
        ArmyWaspEntity wasp = MonsterEntityTypes.ARMY_WASP.get().create(level);
        wasp.moveTo(x, 63, 3);
        wasp.setSleeping(true);
        wasp.setOrderedToSit(true);
        wasp.setInSittingPose(true);
        level.addFreshEntity(wasp);
        return wasp;
    }

    /**
     * Counts matching stacks, not item counts, and adds 1 when the main hand holds honey.
     */
    private static int honeyIn(ServerPlayer player) {
        return (player.getMainHandItem().is(ExtrasItems.HIGH_QUALITY_HONEY.get()) ? 1 : 0)
                + (int) player.getInventory().items.stream().filter(s -> s.is(ExtrasItems.HIGH_QUALITY_HONEY.get())).count();
    }

    @Test
    void aBucketOnAWaspGivesHoneyAngersItAndThatWaspGivesNoneForTwelveMinutes() {
        Start.load(tmp);
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerLevel level = server.overworld();
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Keeper");
            ArmyWaspEntity first = sleepingWasp(level, 2), second = sleepingWasp(level, 4);

            // With an empty hand the interaction passes and the wasp sleeps on.
            assertEquals(InteractionResult.PASS, player.interactOn(first, HAND));
            assertTrue(first.isSleeping());

            // Two buckets: the first use leaves one bucket in hand and puts the honey elsewhere;
            // the second empties the stack, so honey takes the hand slot.
            player.setItemInHand(HAND, new ItemStack(Items.BUCKET, 2));
            // A freshly created monster of another type passes without using a bucket.
            assertEquals(InteractionResult.PASS, player.interactOn(MonsterEntityTypes.ARCH_DAEMON.get().create(level), HAND));
            // The client player reports SUCCESS, yet its bucket and the wasp are unchanged; the
            // real effects happen only on the server player.
            LocalPlayer client = Minecraft.getInstance().player;
            client.setItemInHand(HAND, new ItemStack(Items.BUCKET));
            assertEquals(InteractionResult.SUCCESS, client.interactOn(first, HAND));
            assertTrue(client.getMainHandItem().is(Items.BUCKET) && first.isSleeping());

            assertEquals(InteractionResult.CONSUME, player.interactOn(first, HAND));
            assertEquals(1, player.getMainHandItem().getCount());
            assertEquals(1, honeyIn(player));
            // Taking the honey clears sleeping, sitting and ordered-to-sit together.
            assertFalse(first.isSleeping() || first.isOrderedToSit() || first.isInSittingPose());
            assertEquals(player.getUUID(), first.getPersistentAngerTarget());
            assertTrue(first.getRemainingPersistentAngerTime() > 0);
            assertSame(player, first.getTarget());
            // 14,400 ticks is 720 seconds, the twelve minutes in the test name, counted from the
            // game time of the harvest.
            long next = level.getGameTime() + 14_400;
            assertEquals(next, first.getData(ExtrasAttachments.NEXT_HIGH_QUALITY_HONEY_TIME.get()));

            // The cooldown belongs to each wasp, so a second wasp gives honey at once.
            assertEquals(InteractionResult.CONSUME, player.interactOn(second, HAND));
            assertTrue(player.getMainHandItem().is(ExtrasItems.HIGH_QUALITY_HONEY.get()));
            assertEquals(2, honeyIn(player));

            // After a fresh bucket is handed over, the ticks stop one short of next: for example,
            // at game time T, next - T - 1 ticks leave time at next - 1, still on cooldown.
            player.setItemInHand(HAND, new ItemStack(Items.BUCKET));
            Start.tick(server, (int) (next - level.getGameTime() - 1));
            // Even on cooldown the result is CONSUME, but the bucket stays a bucket.
            assertEquals(InteractionResult.CONSUME, player.interactOn(first, HAND));
            assertTrue(player.getMainHandItem().is(Items.BUCKET));

            // Saving to NBT and loading into a new wasp keeps the stored time, so the cooldown
            // persists.
            CompoundTag saved = first.saveWithoutId(new CompoundTag());
            ArmyWaspEntity reloaded = MonsterEntityTypes.ARMY_WASP.get().create(level);
            reloaded.load(saved);
            assertEquals(next, reloaded.getData(ExtrasAttachments.NEXT_HIGH_QUALITY_HONEY_TIME.get()));

            // One more tick brings game time to next, and honey is given again, so the cooldown
            // ends at next itself.
            Start.tick(server, 1);
            assertEquals(InteractionResult.CONSUME, player.interactOn(first, HAND));
            assertTrue(player.getMainHandItem().is(ExtrasItems.HIGH_QUALITY_HONEY.get()));
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void drinkingAtFullHungerCuresHarmAndTensurasEffectsRestoresFivePercentAndLeavesABucket() {
        Start.load(tmp);
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Drinker");
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            // Magicule starts at 0 and aura at 10, so the 5-point rise in each shows up as 5 and
            // 15.
            existence.setMagicule(0);
            existence.setAura(10);
            UUID foe = UUID.randomUUID();
            // The neutral target is added so the test can show drinking removes it.
            existence.addNeutralTarget(foe);
            // Three harmful effects are expected to be removed, while Haki Coat is expected to
            // stay.
            player.addEffect(new MobEffectInstance(TensuraMobEffects.MAGICULE_POISON, 600));
            player.addEffect(new MobEffectInstance(MobEffects.BAD_OMEN, 600));
            player.addEffect(new MobEffectInstance(MobEffects.TRIAL_OMEN, 600));
            player.addEffect(new MobEffectInstance(TensuraMobEffects.HAKI_COAT, 600));
            player.setItemInHand(HAND, new ItemStack(ExtrasItems.HIGH_QUALITY_HONEY.get()));

            // Full hunger is checked first: the honey must still be drinkable when no food is
            // needed.
            assertFalse(player.getFoodData().needsFood());
            assertEquals(InteractionResult.CONSUME, player.getMainHandItem().getItem().use(player.level(), player, HAND));
            // After 31 ticks the drink has not finished, and the poison is still on; tick 32
            // completes it.
            Start.tick(server, 31);
            assertTrue(player.getMainHandItem().is(ExtrasItems.HIGH_QUALITY_HONEY.get()));
            assertTrue(player.hasEffect(TensuraMobEffects.MAGICULE_POISON));
            Start.tick(server, 1);

            assertTrue(player.getMainHandItem().is(Items.BUCKET));
            assertFalse(player.hasEffect(TensuraMobEffects.MAGICULE_POISON));
            assertFalse(player.hasEffect(MobEffects.BAD_OMEN));
            assertFalse(player.hasEffect(MobEffects.TRIAL_OMEN));
            assertTrue(player.hasEffect(TensuraMobEffects.HAKI_COAT));
            assertFalse(existence.isTargetNeutral(foe));
            assertEquals(5, existence.getMagicule(), 1.0E-9);
            assertEquals(15, existence.getAura(), 1.0E-9);
            // Regeneration has amplifier 2, and its duration is checked loosely, above 115 and at
            // most 120, to allow a few ticks of countdown.
            MobEffectInstance regeneration = player.getEffect(MobEffects.REGENERATION);
            assertEquals(2, regeneration.getAmplifier());
            assertTrue(regeneration.getDuration() > 115 && regeneration.getDuration() <= 120);
        } finally {
            Start.stop(server);
        }
    }
}
