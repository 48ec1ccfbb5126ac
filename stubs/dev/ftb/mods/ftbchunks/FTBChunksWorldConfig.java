// Stand-in for FTB Chunks' world config: the server-wide switch that disables claim protection.
package dev.ftb.mods.ftbchunks;

import dev.ftb.mods.ftblibrary.snbt.config.BooleanValue;

public class FTBChunksWorldConfig {
    public static final BooleanValue DISABLE_PROTECTION = new BooleanValue(false);
}
