// Stand-in for Tensura's aura particle options: colour, alpha, scale, rise speed and lifetime.
package io.github.manasmods.tensura.particle.option;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

public record SimpleAuraParticleOptions(float red, float green, float blue, float alpha, float scale, float speed, int lifetime)
        implements ParticleOptions {
    public static final ParticleType<SimpleAuraParticleOptions> TYPE =
            Registry.register(BuiltInRegistries.PARTICLE_TYPE, "tensura:simple_aura", new ParticleType<SimpleAuraParticleOptions>(false) {});

    @Override
    public ParticleType<?> getType() { return TYPE; }
}
