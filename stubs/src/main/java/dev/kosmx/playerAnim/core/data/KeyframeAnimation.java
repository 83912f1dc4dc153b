// Stand-in for dev.kosmx.playerAnim.core.data.KeyframeAnimation (host): only the members this mod calls.
package dev.kosmx.playerAnim.core.data;

public class KeyframeAnimation {
}
