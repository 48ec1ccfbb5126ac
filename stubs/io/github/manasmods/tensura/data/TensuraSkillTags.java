// Stand-in for Tensura's skill tags (membership is kept by ManasCore's SkillRegistry).
package io.github.manasmods.tensura.data;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class TensuraSkillTags {
    public static final TagKey<ManasSkill> MAGIC = tag("magic");
    public static final TagKey<ManasSkill> COPIABLE_MAGIC = tag("copiable_magic");
    public static final TagKey<ManasSkill> NO_PLUNDERING = tag("no_plundering");

    private static TagKey<ManasSkill> tag(String name) {
        return TagKey.create(SkillRegistry.KEY, ResourceLocation.fromNamespaceAndPath("tensura", name));
    }
}
