// Stand-in for dev.kosmx.playerAnim.api.layered.IAnimation (host): only the members this mod calls.
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
}
