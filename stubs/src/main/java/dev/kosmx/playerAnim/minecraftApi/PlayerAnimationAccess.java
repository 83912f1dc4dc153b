// Stand-in for playerAnimator's PlayerAnimationAccess (host): only the members this mod calls.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.Map;
import java.util.WeakHashMap;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import net.minecraft.client.player.AbstractClientPlayer;

public final class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, AnimationStack> STACKS = new WeakHashMap<>();

    private PlayerAnimationAccess() {}

    public static AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) {
        // Here each player's stack lives in a weak map; playerAnimator keeps it on the player
        // itself.
        return STACKS.computeIfAbsent(player, p -> new AnimationStack());
    }
}
