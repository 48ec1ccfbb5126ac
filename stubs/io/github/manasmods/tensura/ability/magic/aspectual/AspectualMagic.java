// Stand-in for Tensura's aspectual magic (barrier and similar aspects).
package io.github.manasmods.tensura.ability.magic.aspectual;

import io.github.manasmods.tensura.ability.magic.Magic;

public class AspectualMagic extends Magic {
    public enum AspectualType { BARRIER }

    private final AspectualType aspectualType;

    public AspectualMagic(AspectualType type) {
        super(MagicType.ASPECTUAL);
        this.aspectualType = type;
    }

    public AspectualType getAspectualType() { return aspectualType; }
}
