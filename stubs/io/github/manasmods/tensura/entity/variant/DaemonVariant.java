// Stand-in for Tensura's daemon variants (lineage colour).
package io.github.manasmods.tensura.entity.variant;

public class DaemonVariant {
    public enum Linage { BLACK }
}
