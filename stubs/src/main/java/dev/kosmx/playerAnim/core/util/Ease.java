// Stand-in for playerAnimator's Ease (host): only the members this mod calls.
package dev.kosmx.playerAnim.core.util;

public enum Ease {
    LINEAR, CONSTANT, INSINE, OUTSINE, INOUTSINE
}
