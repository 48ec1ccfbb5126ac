// Stand-in for Tensura's reincarnation config: the list of skill ids offered at reincarnation.
package io.github.manasmods.tensura.config;

import java.util.ArrayList;
import java.util.List;

public class ReincarnationConfig {
    public Skills Skills = new Skills();

    public static class Skills {
        public List<String> startingSkills = new ArrayList<>();
    }
}
