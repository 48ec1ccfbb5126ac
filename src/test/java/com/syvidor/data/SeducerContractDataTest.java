/*
 * Checks how SeducerContractData keeps its subject-to-owner links. bind accepts fresh links,
 * refuses self-ownership and any link that would close a loop, and marks the data dirty. load
 * drops bad entries and stays dirty until a save and reload gives the same entries with no dirty
 * flag.
 */
package com.syvidor.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.junit.jupiter.api.Test;

class SeducerContractDataTest {
    private final UUID a = UUID.randomUUID();
    private final UUID b = UUID.randomUUID();
    private final UUID c = UUID.randomUUID();
    private final UUID d = UUID.randomUUID();

    /**
     * Builds a well-formed contract tag with both flags set, so only its subject and owner decide
     * whether load keeps it.
     */
    private static CompoundTag entry(UUID subject, UUID owner) {
        CompoundTag entry = new CompoundTag();
        entry.putUUID("subject", subject);
        entry.putUUID("owner", owner);
        entry.putBoolean("following", true);
        entry.putBoolean("was_persistent", false);
        return entry;
    }

    @Test
    void anOwnershipLoopIsRefused() {
        SeducerContractData data = new SeducerContractData();
        assertTrue(data.bind(a, b, false));
        assertTrue(data.bind(b, c, false));
        // After a→b and b→c, a link from c to a would close the loop a→b→c→a, so it is refused.
        assertFalse(data.bind(c, a, false));
        assertFalse(data.bind(b, a, false));
        assertFalse(data.bind(d, d, false));
        assertFalse(data.bind(d, b, false));
        // The two accepted binds leave the data dirty even though the later binds were refused.
        assertTrue(data.isDirty());
    }

    @Test
    void malformedSelfOwnedAndLoopingEntriesAreRepairedOnLoad() {
        ListTag contracts = new ListTag();
        contracts.add(entry(a, b));
        contracts.add(entry(b, c));
        contracts.add(entry(c, b));
        contracts.add(entry(d, d));
        CompoundTag noFlags = new CompoundTag();
        noFlags.putUUID("subject", d);
        noFlags.putUUID("owner", a);
        contracts.add(noFlags);
        CompoundTag tag = new CompoundTag();
        tag.put("contracts", contracts);

        // b→c and c→b form a loop, so both go; d→d is self-owned; the entry with no flags is
        // dropped too. Only a's contract survives.
        SeducerContractData data = SeducerContractData.load(tag, null);
        assertEquals(Set.of(a), data.entries().keySet());
        assertTrue(data.isDirty());

        // A save followed by a load is expected to keep every entry and report nothing to repair.
        SeducerContractData clean = SeducerContractData.load(data.save(new CompoundTag(), null), null);
        assertEquals(data.entries(), clean.entries());
        assertFalse(clean.isDirty());
    }
}
