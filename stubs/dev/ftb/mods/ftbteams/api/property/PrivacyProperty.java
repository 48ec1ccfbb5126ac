// Stand-in for FTB Teams' team setting whose value is a privacy mode.
package dev.ftb.mods.ftbteams.api.property;

import net.minecraft.resources.ResourceLocation;

public record PrivacyProperty(ResourceLocation id, PrivacyMode defaultValue) {}
