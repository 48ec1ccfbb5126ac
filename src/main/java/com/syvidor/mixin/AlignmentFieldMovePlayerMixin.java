package com.syvidor.mixin;

import com.syvidor.util.AlignmentFieldManager;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class AlignmentFieldMovePlayerMixin {

    /**
     * A player's position comes from its client, so the target it sends is clipped at the edge of
     * the alignment fields before the server moves the player there.
     */
    @Inject(
            method = "handleMovePlayer",
            at = @At("HEAD")
    )
    private void extras$clipFieldMovement(ServerboundMovePlayerPacket packet, CallbackInfo ci) {
        ServerPlayer player = ((ServerGamePacketListenerImpl) (Object) this).player;
        // A packet without a position falls back to where the player is, which is never clipped.
        Vec3 target = new Vec3(packet.getX(player.getX()), packet.getY(player.getY()), packet.getZ(player.getZ()));
        Vec3 clipped = AlignmentFieldManager.clipPlayerTarget(player, target);
        if (clipped.equals(target)) return;

        ServerboundMovePlayerPacketAccessor accessor = (ServerboundMovePlayerPacketAccessor) packet;
        accessor.syvidor$setX(clipped.x);
        accessor.syvidor$setY(clipped.y);
        accessor.syvidor$setZ(clipped.z);
    }
}
