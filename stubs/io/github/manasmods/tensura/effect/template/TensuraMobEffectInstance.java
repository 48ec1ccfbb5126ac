// Stand-in for Tensura's effect-instance extension (mixed into MobEffectInstance): who applied it and from which ability.
package io.github.manasmods.tensura.effect.template;

import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import java.util.UUID;
import org.jetbrains.annotations.Nullable;

public interface TensuraMobEffectInstance {
    @Nullable UUID tensura$getSource();

    void tensura$setSource(@Nullable UUID source);

    @Nullable AbilitySlot tensura$getSourceAbility();

    void tensura$setSourceAbility(@Nullable AbilitySlot ability);
}
