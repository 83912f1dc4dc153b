// Stand-in for dev.kosmx.playerAnim.core.util.Ease (host): only the members this mod calls.
package dev.kosmx.playerAnim.core.util;

public enum Ease {
}
