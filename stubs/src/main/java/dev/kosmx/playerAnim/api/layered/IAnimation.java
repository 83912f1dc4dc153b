// Stand-in for playerAnimator's IAnimation (host): only the members this mod calls.
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
    boolean isActive();

    default void tick() {}
}
