// Stand-in for Minecraft 1.20.1's Scoreboard (host): only the members this mod calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectivesByName = new LinkedHashMap<>();
    private final Map<String, Map<Objective, Score>> playerScores = new HashMap<>();

    @Nullable
    public Objective m_83477_(@Nullable String name) { return objectivesByName.get(name); }

    public Objective m_83436_(String name, ObjectiveCriteria criteria, Component displayName,
                              ObjectiveCriteria.RenderType renderType) {
        if (objectivesByName.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        // Unlike the game's Scoreboard, which also files a new objective under its criteria and
        // calls its objective-added hook, this stub only records it by name.
        Objective objective = new Objective(this, name, criteria, displayName, renderType);
        objectivesByName.put(name, objective);
        return objective;
    }

    public boolean m_83461_(String owner, Objective objective) {
        Map<Objective, Score> scores = playerScores.get(owner);
        return scores != null && scores.containsKey(objective);
    }

    public Score m_83471_(String owner, Objective objective) {
        return playerScores.computeIfAbsent(owner, k -> new HashMap<>())
                .computeIfAbsent(objective, o -> new Score(this, o, owner));
    }

    public void m_5734_(Score score) {}
}
