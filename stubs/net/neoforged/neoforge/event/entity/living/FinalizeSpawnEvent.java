// Stand-in for NeoForge's event fired before a mob's finalizeSpawn (cancelling skips it; spawn-cancelled drops the mob).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Spawn-cancelled is a field of its own in this stub and reaches the mob only through
 * EventHooks.finalizeMobSpawn after posting; NeoForge's event sets the mob's flag directly.
 */
public class FinalizeSpawnEvent extends EntityEvent implements ICancellableEvent {
    private final Mob mob;
    private final ServerLevelAccessor level;
    private DifficultyInstance difficulty;
    private final MobSpawnType spawnType;
    @Nullable private SpawnGroupData spawnData;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        super(mob);
        this.mob = mob;
        this.level = level;
        this.difficulty = difficulty;
        this.spawnType = spawnType;
        this.spawnData = spawnData;
    }

    @Override public Mob getEntity() { return mob; }
    public ServerLevelAccessor getLevel() { return level; }
    public DifficultyInstance getDifficulty() { return difficulty; }
    public void setDifficulty(DifficultyInstance difficulty) { this.difficulty = difficulty; }
    public MobSpawnType getSpawnType() { return spawnType; }
    @Nullable public SpawnGroupData getSpawnData() { return spawnData; }
    public void setSpawnData(@Nullable SpawnGroupData spawnData) { this.spawnData = spawnData; }
    public boolean isSpawnCancelled() { return spawnCancelled; }
    public void setSpawnCancelled(boolean spawnCancelled) { this.spawnCancelled = spawnCancelled; }
}
