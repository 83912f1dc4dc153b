/*
 * Registers the /landmark command tree, whose museum and statue branches both run build with a
 * flag. build places a StatuePiece 56 blocks along the player's facing and, for museum, a
 * MuseumPiece offset from it via Layout.at. ground snaps each position to the terrain, and the
 * second build overload places a piece in one call.
 */
package com.dravoro.metromanlives.museum;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/**
 * {@code /landmark museum} and {@code /landmark statue} — builds the landmark straight away
 * in front of the player.
 */
public final class MuseumCommand {
    private MuseumCommand() {}

    public static LiteralArgumentBuilder<CommandSourceStack> command() {
        return Commands.m_82127_("landmark")
                .then(Commands.m_82127_("museum").executes(c -> build(c, true)))
                .then(Commands.m_82127_("statue").executes(c -> build(c, false)));
    }

    private static int build(CommandContext<CommandSourceStack> context, boolean museum) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        ServerLevel level = player.m_284548_();
        Direction dir = player.m_6350_();
        Rotation rot = Layout.facing(dir.m_122424_());
        // the statue stands 56 blocks out in front of the player, on the ground
        BlockPos plaza = ground(level, player.m_20183_().m_5484_(dir, 56));
        // One seed is drawn and handed to both pieces, so a statue and museum built together share
        // it.
        long seed = level.f_46441_.m_188505_();
        build(level, new StatuePiece(plaza, rot, seed));
        if (museum) {
            // The museum spot is offset (0, 0, 65) from plaza under the same rotation, then
            // grounded on its own, so its height follows the terrain there rather than the
            // statue's.
            BlockPos at = Layout.at(plaza, rot, 0, 0, 65);
            build(level, new MuseumPiece(ground(level, at), rot, seed));
        }
        context.getSource().m_288197_(
                () -> Component.m_237113_(museum
                        ? "Built the Metro Man Museum and statue ahead of you."
                        : "Built the Metro Man statue ahead of you."), true);
        return 1;
    }

    private static BlockPos ground(ServerLevel level, BlockPos at) {
        // If the heightmap query returns 64 for this column, the result sits at y 63, one below
        // it.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.m_123341_(), at.m_123343_());
        return at.m_175288_(y - 1);
    }

    private static void build(ServerLevel level, StructurePiece piece) {
        // The chunk position and last argument both come from m_162394_ on the piece's box, and
        // that box is passed as the bounds, so the whole piece is placed at once rather than per
        // chunk.
        BlockPos origin = piece.m_73547_().m_162394_();
        piece.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(),
                level.f_46441_, piece.m_73547_(), new ChunkPos(origin), origin);
    }
}
