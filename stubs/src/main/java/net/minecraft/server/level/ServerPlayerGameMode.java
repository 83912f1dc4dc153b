// Stand-in for Minecraft 1.20.1's ServerPlayerGameMode (host): the player's game mode and the server's part of using items and breaking blocks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /**
     * Unlike Minecraft, this stub keeps no previous mode and sends clients no ability or game-mode
     * update.
     */
    public boolean m_143473_(GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        type.m_46398_(player.m_150110_());
        return true;
    }

    public GameType m_9290_() { return gameModeForPlayer; }

    /** Right-click with an item in the air. */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // Creative mode keeps the used stack's new count and damage here, whereas Minecraft
        // restores both.
        if (gameModeForPlayer == GameType.SPECTATOR || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> result = stack.m_41682_(level, player, hand);
        ItemStack after = result.m_19095_();
        if (after != stack || player.m_21120_(hand) != stack) player.m_21008_(hand, after);
        return result.m_19089_();
    }

    /** Right-click on a block: the block's use first (unless sneaking with an item), then the item's. */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        // Spectators always get PASS, whereas Minecraft lets one open a block's menu, such as a
        // chest.
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        // Only cancellation counts here, whereas Forge also honours the event's separate deny
        // results for block use and item use.
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        boolean holding = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
        if (!(player.m_6144_() && holding)) {
            InteractionResult used = level.m_8055_(pos).m_60664_(level, player, hand, hit);
            if (used.m_19077_()) return used;
        }
        if (stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        return stack.m_41661_(new UseOnContext(player, hand, hit));
    }

    /** Left-click on a block: attacks it, and breaks it at once in creative mode. */
    public void m_214168_(BlockPos pos, Direction face) {
        PlayerInteractEvent.LeftClickBlock event = new PlayerInteractEvent.LeftClickBlock(player, pos, face,
                PlayerInteractEvent.LeftClickBlock.Action.START);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        player.m_9236_().m_8055_(pos).m_60686_(player.m_9236_(), pos, player);
        if (gameModeForPlayer == GameType.CREATIVE) m_9280_(pos);
    }

    /** Breaks the block as the player: the break event, then removal and (outside creative) its drops. */
    public boolean m_9280_(BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (ForgeHooks.onBlockBreakEvent(level, gameModeForPlayer, player, pos) < 0) return false;
        BlockEntity be = level.m_7702_(pos);
        state.m_60734_().m_5707_(level, pos, state, player);
        if (!level.m_7471_(pos, false)) return false;
        if (gameModeForPlayer != GameType.CREATIVE) {
            ItemStack tool = player.m_21205_();
            state.m_60734_().m_6240_(level, player, pos, state, be, tool.m_41777_());
        }
        return true;
    }
}
