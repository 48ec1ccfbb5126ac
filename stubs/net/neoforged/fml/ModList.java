// Stand-in for FML's list of loaded mods: answers from a plain set of loaded mod ids.
package net.neoforged.fml;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return loaded.contains(modId); }
    public void setLoaded(Collection<String> modIds) { loaded.clear(); loaded.addAll(modIds); }
    public void addLoaded(String modId) { loaded.add(modId); }
    public Set<String> getLoaded() { return Set.copyOf(loaded); }
}
