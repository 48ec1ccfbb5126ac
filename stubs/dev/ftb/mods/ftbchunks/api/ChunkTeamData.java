// Stand-in for FTB Chunks' per-team claim data: owner, members, allies and privacy settings.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbteams.api.property.PrivacyMode;
import dev.ftb.mods.ftbteams.api.property.PrivacyProperty;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class ChunkTeamData {
    private final Set<UUID> members = new HashSet<>();
    private final Set<UUID> allies = new HashSet<>();
    private final Map<PrivacyProperty, PrivacyMode> settings = new HashMap<>();

    public ChunkTeamData(UUID owner) { members.add(owner); }

    public Set<UUID> getMembers() { return members; }
    public Set<UUID> getAllies() { return allies; }
    public void setProperty(PrivacyProperty property, PrivacyMode mode) { settings.put(property, mode); }
    public PrivacyMode getProperty(PrivacyProperty property) { return settings.getOrDefault(property, property.defaultValue()); }

    public boolean canPlayerUse(ServerPlayer player, PrivacyProperty property) {
        UUID id = player.getUUID();
        return switch (getProperty(property)) {
            case PUBLIC -> true;
            case ALLIES -> members.contains(id) || allies.contains(id);
            case PRIVATE -> members.contains(id);
        };
    }
}
