/*
 * Persists Seducer contracts as saved data in the overworld's storage, mapping each subject UUID
 * to one Contract that holds its owner and two flags. A subject has at most one owner, while an
 * owner may hold many subjects. Owners form chains through their own contracts: canBind walks that
 * chain so a new bind cannot close a loop. load drops malformed, self-owned, duplicate and cyclic
 * entries and marks the data dirty so the cleaned form is written back. Mutating methods call
 * setDirty only when the map actually changes.
 */
package com.syvidor.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-wide Seducer contracts, keyed by subject, each naming the subject's owner. */
public final class SeducerContractData extends SavedData {
    private static final String DATA_NAME = "syvidor_seducer_contracts";
    private static final String CONTRACTS = "contracts";
    private static final String SUBJECT = "subject";
    private static final String OWNER = "owner";
    private static final String FOLLOWING = "following";
    private static final String WAS_PERSISTENT = "was_persistent";

    /**
     * The constructor supplies an empty store for a fresh save; load rebuilds the store from a
     * saved tag.
     */
    private static final Factory<SeducerContractData> FACTORY = new Factory<>(
        SeducerContractData::new,
        SeducerContractData::load
    );

    private final Map<UUID, Contract> contracts = new HashMap<>();

    public static SeducerContractData get(MinecraftServer server) {
        // Later calls return the instance already held by the overworld's data storage, so callers
        // share one map.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    @Nullable
    public Contract getContract(UUID subject) {
        return contracts.get(subject);
    }

    public boolean isBoundTo(UUID subject, UUID owner) {
        Contract contract = contracts.get(subject);
        return contract != null && contract.owner().equals(owner);
    }

    /**
     * Scans every contract, so the cost grows with the total number of contracts, not with this
     * owner's share.
     */
    public int countOwnedBy(UUID owner) {
        int count = 0;
        for (Contract contract : contracts.values()) {
            if (contract.owner().equals(owner)) {
                count++;
            }
        }
        return count;
    }

    public boolean canBind(UUID owner, UUID subject) {
        // Rejects a null id, binding to oneself, and any subject that already has an owner, even
        // the same owner.
        if (owner == null || subject == null || owner.equals(subject) || contracts.containsKey(subject)) {
            return false;
        }

        // Walk up the owner's chain so a bind can never close a loop.
        Set<UUID> visited = new HashSet<>();
        // Example: A is owned by B and B is owned by C. canBind(A, C) steps A, B, C, meets the
        // subject and refuses. The visited set stops the walk if stored data already loops.
        UUID current = owner;
        while (current != null) {
            if (current.equals(subject) || !visited.add(current)) {
                return false;
            }

            Contract ownerContract = contracts.get(current);
            current = ownerContract == null ? null : ownerContract.owner();
        }

        return true;
    }

    public boolean bind(UUID owner, UUID subject, boolean wasPersistent) {
        if (!canBind(owner, subject)) {
            return false;
        }

        // A new contract starts with following set to true.
        contracts.put(subject, new Contract(owner, true, wasPersistent));
        setDirty();
        return true;
    }

    public boolean release(UUID owner, UUID subject) {
        // Only the current owner can release a subject; a wrong owner or an unbound subject
        // returns false and changes nothing.
        if (!isBoundTo(subject, owner)) {
            return false;
        }

        remove(subject);
        return true;
    }

    public void remove(UUID subject) {
        if (contracts.remove(subject) != null) {
            setDirty();
        }
    }

    public boolean setFollowing(UUID owner, UUID subject, boolean following) {
        Contract contract = contracts.get(subject);
        if (contract == null || !contract.owner().equals(owner)) {
            return false;
        }

        // Contract is immutable, so changing a flag replaces the entry. An unchanged flag returns
        // true without marking the data dirty.
        if (contract.following() != following) {
            contracts.put(subject, new Contract(owner, following, contract.wasPersistent()));
            setDirty();
        }

        return true;
    }

    public boolean areRelated(UUID first, UUID second) {
        if (first == null || second == null) {
            return false;
        }

        Contract firstContract = contracts.get(first);
        Contract secondContract = contracts.get(second);
        // Related means one directly owns the other or both share an owner. If A is owned by B and
        // B by C, then A and C are not related.
        return (firstContract != null && firstContract.owner().equals(second))
            || (secondContract != null && secondContract.owner().equals(first))
            || (firstContract != null
            && secondContract != null
            && firstContract.owner().equals(secondContract.owner()));
    }

    public Map<UUID, Contract> entries() {
        // Returns an unmodifiable snapshot, which neither reflects later binds or releases nor can
        // change the store.
        return Map.copyOf(contracts);
    }

    public static SeducerContractData load(CompoundTag tag, HolderLookup.Provider registries) {
        SeducerContractData data = new SeducerContractData();
        Tag rawContracts = tag.get(CONTRACTS);
        // A contracts tag of the wrong type yields an empty store marked dirty, so the bad tag is
        // overwritten on the next save. A missing tag just means a fresh store.
        if (!(rawContracts instanceof ListTag contracts)) {
            if (rawContracts != null) {
                data.setDirty();
            }
            return data;
        }

        boolean repaired = false;
        for (Tag rawContract : contracts) {
            if (!(rawContract instanceof CompoundTag entry)
                || !entry.hasUUID(SUBJECT)
                || !entry.hasUUID(OWNER)
                || !entry.contains(FOLLOWING, Tag.TAG_BYTE)
                || !entry.contains(WAS_PERSISTENT, Tag.TAG_BYTE)) {
                repaired = true;
                continue;
            }

            UUID subject = entry.getUUID(SUBJECT);
            UUID owner = entry.getUUID(OWNER);
            // The first entry for a subject wins; later duplicates and self-owned entries are
            // dropped as repairs.
            if (subject.equals(owner) || data.contracts.containsKey(subject)) {
                repaired = true;
                continue;
            }

            data.contracts.put(subject, new Contract(
                owner,
                entry.getBoolean(FOLLOWING),
                entry.getBoolean(WAS_PERSISTENT)
            ));
        }

        // removeCycles is the left operand, so it always runs, even when repairs were already
        // found.
        if (data.removeCycles() || repaired) {
            data.setDirty();
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag contracts = new ListTag();
        this.contracts.forEach((subject, contract) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID(SUBJECT, subject);
            entry.putUUID(OWNER, contract.owner());
            entry.putBoolean(FOLLOWING, contract.following());
            entry.putBoolean(WAS_PERSISTENT, contract.wasPersistent());
            contracts.add(entry);
        });
        tag.put(CONTRACTS, contracts);
        return tag;
    }

    /**
     * Follows each subject's owner chain until it reaches a UUID with no contract or a node
     * already cleared by an earlier walk. Example: A owned by B, B owned by A, C owned by A.
     * Starting at C, the path is C, A, B, then A again, so A and B are removed and C is kept.
     * Removal waits until the loop ends because the key set is being iterated. Returns true if any
     * contract was removed.
     */
    private boolean removeCycles() {
        Set<UUID> cleared = new HashSet<>();
        Set<UUID> removed = new HashSet<>();
        for (UUID start : contracts.keySet()) {
            Set<UUID> path = new HashSet<>();
            UUID current = start;
            while (contracts.containsKey(current) && !cleared.contains(current)) {
                if (!path.add(current)) {
                    // Revisited a node on this path: collect every member of the loop.
                    UUID cycleStart = current;
                    do {
                        removed.add(current);
                        current = contracts.get(current).owner();
                    } while (!current.equals(cycleStart));
                    break;
                }

                current = contracts.get(current).owner();
            }

            cleared.addAll(path);
        }

        removed.forEach(contracts::remove);
        return !removed.isEmpty();
    }

    public record Contract(UUID owner, boolean following, boolean wasPersistent) {
        /**
         * Rejecting a null owner here lets the other methods call owner().equals without a null
         * check.
         */
        public Contract {
            Objects.requireNonNull(owner, "owner");
        }
    }
}
