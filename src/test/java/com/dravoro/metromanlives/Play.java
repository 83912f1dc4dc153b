package com.dravoro.metromanlives;

import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import standin.Game;

/**
 * Test helper: the one game of the test run (loaded by the same code as the launcher), fresh
 * players on their own patch of floor, and the host's ways of using items and blocks.
 */
public final class Play {
    private static int players;

    private Play() {}

    public static Game game() {
        return Game.get();
    }

    public static ServerLevel level() {
        return game().level;
    }

    /** A new player on a 17x17 stone floor of its own, 300 blocks from any other test's. */
    public static ServerPlayer player(boolean op) {
        int n = ++players;
        ServerPlayer p = game().join("Tester" + n, op);
        BlockPos centre = new BlockPos(300 * n, 63, 300);
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 8; z++) level().m_7731_(centre.m_7918_(x, 0, z), Blocks.f_50069_.m_49966_(), 3);
        p.m_6021_(centre.m_123341_() + 0.5, 64, centre.m_123343_() + 0.5);
        return p;
    }

    /** An operator player, as the launcher's. */
    public static ServerPlayer player() {
        return player(true);
    }

    /** The player's score in the objective; 0 without the objective or a score in it. */
    public static int score(ServerPlayer p, String objective) {
        Objective o = p.m_36329_().m_83477_(objective);
        return o == null || !p.m_36329_().m_83461_(p.m_6302_(), o) ? 0 : p.m_36329_().m_83471_(p.m_6302_(), o).m_83400_();
    }

    /** A dispenser at pos facing up holding the stack, powered by a redstone block put beside it. */
    public static void poweredDispenser(BlockPos pos, ItemStack stack) {
        level().m_7731_(pos, Blocks.f_50061_.m_49966_().m_61124_(DispenserBlock.f_52659_, Direction.UP), 3);
        ((DispenserBlockEntity) level().m_7702_(pos)).m_6836_(0, stack);
        level().m_7731_(pos.m_7918_(1, 0, 0), Blocks.f_50330_.m_49966_(), 3);
    }

    /** Logs the in-process client in as p (as p's own game would be), its local player where p stands; gives the one before. */
    private static LocalPlayer logIn(ServerPlayer p) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer before = mc.f_91074_;
        mc.f_91074_ = new LocalPlayer(mc, mc.f_91073_, new ClientPacketListener(mc, p.m_36316_()));
        mc.f_91074_.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_());
        return before;
    }

    /** Runs client code (packets, key presses, client ticks) with the client logged in as p. */
    public static void asClient(ServerPlayer p, Runnable r) {
        LocalPlayer before = logIn(p);
        try {
            r.run();
        } finally {
            Minecraft.m_91087_().f_91074_ = before;
        }
    }

    /** The client's copy of a server player, under the same entity id, as the client makes it. */
    public static AbstractClientPlayer onClient(ServerPlayer p) {
        AbstractClientPlayer c = new AbstractClientPlayer(Minecraft.m_91087_().f_91073_, p.m_36316_()) {};
        c.m_20234_(p.m_19879_());
        return c;
    }

    /** The client logged in as p until closed; closing also shuts any screen left open. */
    public static AutoCloseable clientOf(ServerPlayer p) {
        LocalPlayer before = logIn(p);
        return () -> {
            Minecraft.m_91087_().m_91152_(null);
            Minecraft.m_91087_().f_91074_ = before;
        };
    }

    public static int command(ServerPlayer p, String line) {
        return game().command(p, line);
    }

    public static void tick(int ticks) {
        game().tick(ticks);
    }

    /** Right-click in the air with the stack in the main hand. */
    public static InteractionResult use(ServerPlayer p, ItemStack stack) {
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        return p.f_8941_.m_6261_(p, p.m_9236_(), stack, InteractionHand.MAIN_HAND);
    }

    /** Right-click on a face of the block at pos with the stack in the main hand. */
    public static InteractionResult useOn(ServerPlayer p, ItemStack stack, BlockPos pos, Direction face) {
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        Vec3 at = Vec3.m_82512_(pos).m_82549_(Vec3.m_82528_(face.m_122436_()).m_82490_(0.5));
        return p.f_8941_.m_7179_(p, p.m_9236_(), stack, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false));
    }

    /** Everything sent to the player so far, chat and action bar, one line each. */
    public static String said(ServerPlayer p) {
        return java.util.stream.Stream.concat(p.receivedMessages().stream(), p.receivedActionBar().stream())
                .map(Component::getString).collect(Collectors.joining("\n"));
    }
}
