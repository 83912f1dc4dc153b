// Stand-in for dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess (host): only the members this mod calls.
package dev.kosmx.playerAnim.minecraftApi;

public class PlayerAnimationAccess {
}
