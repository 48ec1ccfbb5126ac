// Stand-in for FTB Chunks' kinds of protected action, each guarded by a team privacy property.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbteams.api.property.PrivacyProperty;

public enum Protection {
    EDIT_BLOCK(FTBChunksProperties.BLOCK_EDIT_MODE);

    private final PrivacyProperty property;

    Protection(PrivacyProperty property) { this.property = property; }
    public PrivacyProperty property() { return property; }
}
