// Stand-in for playerAnimator's KeyframeAnimation (host): only the members this mod calls.
package dev.kosmx.playerAnim.core.data;

public final class KeyframeAnimation {
    public final String name;
    public final int endTick;
    public final boolean isInfinite;

    public KeyframeAnimation(String name, int endTick, boolean isInfinite) {
        this.name = name;
        this.endTick = endTick;
        this.isInfinite = isInfinite;
    }
}
