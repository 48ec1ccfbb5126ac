// Stand-in for Tensura's other tags (mob effect tags).
package io.github.manasmods.tensura.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;

public class TensuraTags {
    public static class MobEffects {
        public static final TagKey<MobEffect> SKILL_DEBUFF = TagKey.create(Registries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath("tensura", "skill_debuff"));
    }
}
