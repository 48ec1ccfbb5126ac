// Stand-in for Tensura's subordinate interface: a mob with an owner that can be tamed and released.
package io.github.manasmods.tensura.entity.template.subclass;

import java.util.UUID;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public interface ISubordinate {
    int BEHAVIOUR_NEUTRAL = 0;
    int BEHAVIOUR_PASSIVE = 1;
    int BEHAVIOUR_PROTECT = 2;
    int BEHAVIOUR_AGGRESSIVE = 3;

    int getBehaviour();

    void setBehaviour(int behaviour);

    @Nullable UUID getOwnerUUID();

    void tame(Player player);

    void resetOwner(@Nullable UUID owner);
}
