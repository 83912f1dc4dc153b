// Stand-in for dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier (host): only the members this mod calls.
package dev.kosmx.playerAnim.api.layered.modifier;

public class AbstractFadeModifier {
}
