/*
 * Lets a player fill a bucket with high-quality honey from an Army Wasp, at most once every 14,400
 * game ticks per wasp. The next allowed harvest time is stored on the wasp as a data attachment.
 * Each successful harvest also wakes the wasp, stands it up and turns it against the harvesting
 * player.
 */
package com.syvidor.event;

import com.syvidor.registry.ExtrasAttachments;
import com.syvidor.registry.ExtrasItems;

import io.github.manasmods.tensura.entity.monster.ArmyWaspEntity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.tslat.smartbrainlib.util.BrainUtils;

public final class HighQualityHoneyEvents {
    private static final long HARVEST_COOLDOWN_TICKS = 14_400L;

    private HighQualityHoneyEvents() {
    }

    public static void onEntityInteract(PlayerInteractEvent.EntityInteractSpecific event) {
        // Only a bucket used on an Army Wasp is handled; any other interaction passes through
        // untouched.
        if (!(event.getTarget() instanceof ArmyWaspEntity wasp) || !event.getItemStack().is(Items.BUCKET)) {
            return;
        }

        // Cancelled on both sides, even while on cooldown, so the bucket never falls through to
        // the wasp's own interaction. sidedSuccess gives SUCCESS on the client and CONSUME on the
        // server.
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
        event.setCanceled(true);

        if (event.getLevel().isClientSide()) {
            return;
        }

        long gameTime = event.getLevel().getGameTime();
        // Harvesting at game time 1000 stores 15,400, so a bucket at 15,399 does nothing and one
        // at 15,400 harvests.
        if (gameTime < wasp.getData(ExtrasAttachments.NEXT_HIGH_QUALITY_HONEY_TIME.get())) {
            return;
        }

        wasp.setData(ExtrasAttachments.NEXT_HIGH_QUALITY_HONEY_TIME.get(), gameTime + HARVEST_COOLDOWN_TICKS);

        Player player = event.getEntity();
        ItemStack honey = new ItemStack(ExtrasItems.HIGH_QUALITY_HONEY.get());
        // ItemUtils swaps one bucket for the honey, handling stacks of buckets and creative mode.
        player.setItemInHand(event.getHand(), ItemUtils.createFilledResult(event.getItemStack(), player, honey));
        player.playSound(SoundEvents.COW_MILK, 1.0F, 1.0F);

        // Anger is set both as persistent anger and as the brain's attack target, so the wasp goes
        // after the harvester.
        wasp.setSleeping(false);
        wasp.setOrderedToSit(false);
        wasp.setInSittingPose(false);
        wasp.setPersistentAngerTarget(player.getUUID());
        wasp.startPersistentAngerTimer();
        BrainUtils.setTargetOfEntity(wasp, player);
    }
}
