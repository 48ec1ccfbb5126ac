// Stand-in for Tensura's magic circle looks (element of the circle).
package io.github.manasmods.tensura.entity.variant;

public enum MagicCircleVariant {
    BARRIER, DARK, EARTH, FLAME, ICE, LIGHTNING, WATER, WIND
}
