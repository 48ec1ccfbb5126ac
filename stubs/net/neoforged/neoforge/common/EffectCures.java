// Stand-in for NeoForge's built-in effect cures.
package net.neoforged.neoforge.common;

public final class EffectCures {
    public static final EffectCure MILK = EffectCure.get("milk");

    private EffectCures() {}
}
