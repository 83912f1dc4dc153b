// Stand-in for playerAnimator's ModifierLayer (host): only the members this mod calls.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private T animation;

    public T getAnimation() {
        return animation;
    }

    public void replaceAnimationWithFade(AbstractFadeModifier fade, T animation) {
        // Ignores the fade and swaps at once; playerAnimator blends the old animation out over the
        // fade.
        this.animation = animation;
    }

    @Override
    public boolean isActive() {
        return animation != null && animation.isActive();
    }

    @Override
    public void tick() {
        if (animation != null) animation.tick();
    }
}
