// Stand-in for ManasCore's view of an entity's learned skills.
package io.github.manasmods.manascore.skill.api;

import java.util.Collection;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public interface Skills {
    Collection<ManasSkillInstance> getLearnedSkills();

    Optional<ManasSkillInstance> getSkill(ManasSkill skill);

    Optional<ManasSkillInstance> getSkill(ResourceLocation id);

    boolean learnSkill(ManasSkillInstance instance, @Nullable Entity teacher);

    boolean forgetSkill(ManasSkill skill);

    void markDirty();
}
