// Stand-in for Tensura's alignment of an entity's existence.
package io.github.manasmods.tensura.storage;

public enum Alignment {
    DEFAULT, HOLY, MAJIN
}
