/*
 * Builds the Brigadier trees for the raid and lair commands, each gated on permission level 2. The
 * executors turn the calling player's position into calls on BrainbotRaid and LairBuilder.
 * Handlers return 1 on success and 0 on refusal, except stop, which returns how many raids it
 * called off. Refusals are reported to the source as error messages; a CommandSyntaxException
 * raised while resolving the player propagates instead.
 */
package com.dravoro.metromanlives.scheme;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** {@code raid start [boss] | stop} and {@code lair} commands, both requiring permission level 2. */
public final class SchemeCommand {

    private SchemeCommand() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> raid() {
        // Without an argument, start passes a null boss; with one, the selected player is handed
        // to BrainbotRaid.start as the boss.
        return Commands.m_82127_("raid")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("start").executes(c -> start(c, null))
                        .then(Commands.m_82129_("boss", EntityArgument.m_91466_())
                                .executes(c -> start(c, EntityArgument.m_91474_(c, "boss")))))
                .then(Commands.m_82127_("stop").executes(SchemeCommand::stop));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> lair() {
        return Commands.m_82127_("lair")
                .requires(s -> s.m_6761_(2))
                .executes(SchemeCommand::lair);
    }

    private static int start(CommandContext<CommandSourceStack> c, @Nullable ServerPlayer boss) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel level = p.m_284548_();

        if (!BrainbotRaid.nearVillage(level, p.m_20183_())) {
            c.getSource().m_81352_(Component.m_237113_("Stand in a village to start a Brainbot Raid."));
            return 0;
        }

        BrainbotRaid r = BrainbotRaid.start(level, p.m_20183_(), boss, p);

        // A null raid ends the command with 0 and no message of its own.
        if (r == null) return 0;
        c.getSource().m_288197_(() -> Component.m_237113_("Megamind Presents... a Brainbot Raid.")
                .m_130940_(ChatFormatting.AQUA), true);
        return 1;
    }

    private static int stop(CommandContext<CommandSourceStack> c) {
        int n = BrainbotRaid.stopNear(c.getSource().m_81372_(),
                BlockPos.m_274446_(c.getSource().m_81371_()), 200);
        // With n = 1 the text reads "Called off 1 raid."; any other count, 0 included, gets the
        // plural.
        c.getSource().m_288197_(() -> Component.m_237113_("Called off " + n + " raid" + (n == 1 ? "" : "s") + "."), true);

        // Returning n makes the command's result the number of raids stopped within the radius of
        // 200 given to stopNear.
        return n;
    }

    /** Build the lair 3 blocks in front of the caller, one block below their feet. */
    private static int lair(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel level = p.m_284548_();
        Direction facing = p.m_6350_();
        BlockPos origin = p.m_20183_().m_7495_().m_5484_(facing, 3);

        // The check keeps 20 blocks (17 plus 3) between the origin and the world's bottom. For a
        // bottom at 0, an origin at y 19 is refused and one at y 20 is built.
        if (origin.m_123342_() - 17 - 3 < level.m_141937_()) {
            c.getSource().m_81352_(Component.m_237113_("Too close to the bottom of the world for a lair."));
            return 0;
        }

        LairBuilder.build(level, LairBuilder.box(origin, facing), origin, facing, level.m_213780_().m_188505_());
        c.getSource().m_288197_(() -> Component.m_237113_("Evil Lair built. The rock door is in front of you.")
                .m_130940_(ChatFormatting.AQUA), true);

        return 1;
    }
}
