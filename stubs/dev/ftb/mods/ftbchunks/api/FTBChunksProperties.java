// Stand-in for FTB Chunks' team properties: the privacy modes that guard claimed chunks.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbteams.api.property.PrivacyMode;
import dev.ftb.mods.ftbteams.api.property.PrivacyProperty;
import net.minecraft.resources.ResourceLocation;

public class FTBChunksProperties {
    public static final PrivacyProperty BLOCK_EDIT_MODE = new PrivacyProperty(ResourceLocation.fromNamespaceAndPath("ftbchunks", "block_edit_mode"), PrivacyMode.ALLIES);
}
