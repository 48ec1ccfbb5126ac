// Stand-in for Tensura's mob effect registry: each effect registered under "tensura" in the built-in registry.
package io.github.manasmods.tensura.registry.effect;

import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class TensuraMobEffects {
    public static final Holder<MobEffect> ANTI_MAGIC = register("anti_magic", MobEffectCategory.HARMFUL, 0x5A5A9A);
    public static final Holder<MobEffect> FEAR = register("fear", MobEffectCategory.HARMFUL, 0x3B1E4F);
    public static final Holder<MobEffect> HAKI_COAT = register("haki_coat", MobEffectCategory.BENEFICIAL, 0x2B0F3A);
    public static final Holder<MobEffect> HOLY_DAMAGE = register("holy_damage", MobEffectCategory.HARMFUL, 0xFFF1A8);
    public static final Holder<MobEffect> LUST_EMBRACEMENT = register("lust_embracement", MobEffectCategory.HARMFUL, 0xE05C9B);
    public static final Holder<MobEffect> MAGICULE_POISON = register("magicule_poison", MobEffectCategory.HARMFUL, 0x6A2C8E);
    public static final Holder<MobEffect> MAGIC_BARRIER = register("magic_barrier", MobEffectCategory.BENEFICIAL, 0x7FD3FF);
    public static final Holder<MobEffect> MOVEMENT_INTERFERENCE = register("movement_interference", MobEffectCategory.HARMFUL, 0x4C4C4C);
    public static final Holder<MobEffect> RAMPAGE = register("rampage", MobEffectCategory.HARMFUL, 0xB01E1E);

    private static Holder<MobEffect> register(String name, MobEffectCategory category, int color) {
        return BuiltInRegistries.MOB_EFFECT.register(ResourceLocation.fromNamespaceAndPath("tensura", name), new TensuraMobEffect(category, color));
    }

    public static Holder<MobEffect> getReference(Holder<MobEffect> effect) { return effect; }
}
