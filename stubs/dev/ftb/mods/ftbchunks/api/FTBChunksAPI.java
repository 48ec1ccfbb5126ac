// Stand-in for FTB Chunks' API entry point: gives the claim manager once it is loaded.
package dev.ftb.mods.ftbchunks.api;

import org.jetbrains.annotations.Nullable;

public class FTBChunksAPI {
    private static final API INSTANCE = new API();

    public static API api() { return INSTANCE; }

    public static class API {
        @Nullable private ClaimedChunkManager manager;

        public boolean isManagerLoaded() { return manager != null; }
        public ClaimedChunkManager getManager() { if (manager == null) throw new IllegalStateException("Claim manager not loaded"); return manager; }
        public void setManager(@Nullable ClaimedChunkManager manager) { this.manager = manager; }
    }
}
