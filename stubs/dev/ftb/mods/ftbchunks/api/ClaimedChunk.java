// Stand-in for FTB Chunks' claimed chunk: its position and the claiming team.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

public class ClaimedChunk {
    private final ChunkDimPos pos;
    private final ChunkTeamData teamData;

    public ClaimedChunk(ChunkDimPos pos, ChunkTeamData teamData) { this.pos = pos; this.teamData = teamData; }
    public ChunkDimPos getPos() { return pos; }
    public ChunkTeamData getTeamData() { return teamData; }
}
