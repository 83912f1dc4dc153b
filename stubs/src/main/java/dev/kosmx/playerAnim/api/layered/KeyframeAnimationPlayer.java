// Stand-in for dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer (host): only the members this mod calls.
package dev.kosmx.playerAnim.api.layered;

public class KeyframeAnimationPlayer {
}
