/*
 * Generates setters for the x, y and z fields of ServerboundMovePlayerPacket. @Mutable lets them
 * write those fields even though the target declares them final, so a packet's position can be
 * rewritten after it is built.
 */
package com.syvidor.mixin;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ServerboundMovePlayerPacket.class)
public interface ServerboundMovePlayerPacketAccessor {

    @Mutable
    @Accessor("x")
    void syvidor$setX(double x);

    @Mutable
    @Accessor("y")
    void syvidor$setY(double y);

    @Mutable
    @Accessor("z")
    void syvidor$setZ(double z);
}
