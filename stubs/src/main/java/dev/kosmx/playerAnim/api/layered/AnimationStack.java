// Stand-in for playerAnimator's AnimationStack (host): only the members this mod calls.
package dev.kosmx.playerAnim.api.layered;

import java.util.Map;
import java.util.TreeMap;

public class AnimationStack implements IAnimation {
    private final Map<Integer, IAnimation> layers = new TreeMap<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        // A second layer at the same priority replaces the first here; playerAnimator keeps both.
        layers.put(priority, layer);
    }

    public IAnimation getLayer(int priority) {
        return layers.get(priority);
    }

    @Override
    public boolean isActive() {
        return layers.values().stream().anyMatch(IAnimation::isActive);
    }

    @Override
    public void tick() {
        layers.values().forEach(IAnimation::tick);
    }
}
