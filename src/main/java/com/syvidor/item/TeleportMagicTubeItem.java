package com.syvidor.item;

import com.syvidor.compat.ProtectionCompat;
import com.syvidor.data.BoundCargo;
import com.syvidor.registry.ExtrasDataComponents;
import com.syvidor.util.CargoTeleportHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Used on a chest, it binds that chest. Dropped, once it rests on the ground, the bound chest is
 * pulled to it.
 */
public class TeleportMagicTubeItem extends Item {

    public TeleportMagicTubeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        if (player == null || !CargoTeleportHandler.isCargoChest(level, pos) || !ProtectionCompat.mayBind(player, pos)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            context.getItemInHand().set(ExtrasDataComponents.BOUND_CARGO.get(),
                    new BoundCargo(level.dimension(), pos.immutable(), player.getUUID()));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // Delivery is only asked on the server, once the tube lies on the ground.
        if (!entity.level().isClientSide() && entity.onGround() && stack.has(ExtrasDataComponents.BOUND_CARGO.get())) {
            CargoTeleportHandler.deliver(entity, stack);
        }
        return false;
    }
}
