package com.dravoro.metromanlives.safety;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import it.unimi.dsi.fastutil.longs.Long2BooleanOpenHashMap;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * World-safety policy: how much terrain this mod's explosives, nanobots and mech may remove.
 *
 * <p>This class is the single place the rest of the mod asks those questions, and every answer comes
 * from a {@link GameRules} rule.
 *
 * <ul>
 *   <li>{@code mmlCraterMode} - whether an explosion digs a real hole, a capped one, or none at all.
 *   <li>{@code mmlNanobotGrief} / {@code mmlExplosiveGrief} - whether Nanobots and copper bombs eat
 *       blocks.
 *   <li>{@code mmlMechBreaksBlocks} - whether the mech breaks blocks.
 *   <li>{@code mmlRespectClaims} - whether block-breaking stops at claims and spawn protection.
 * </ul>
 *
 * <p>Protection is checked through the level's own permission check and a Forge
 * {@link BlockEvent.BreakEvent} posted for a {@linkplain #actor(ServerLevel, Entity) player}, so any
 * mod listening to that event can veto the break. {@link Guard} caches those answers per column.
 */
public final class WorldSafety {

    private WorldSafety() {}

    /** Crater handling, as an {@code int} game rule: 0=full, 1=capped, 2=cosmetic. */
    public static final GameRules.Key<GameRules.IntegerValue> CRATER_MODE = GameRules.m_46189_(
            "mmlCraterMode",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(0));

    /** When {@code mmlCraterMode=1}, explosion radius is capped to this. */
    public static final GameRules.Key<GameRules.IntegerValue> CRATER_MAX_RADIUS = GameRules.m_46189_(
            "mmlCraterMaxRadius",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(16));

    /** Nanobots consuming blocks at all. */
    public static final GameRules.Key<GameRules.BooleanValue> NANOBOT_GRIEF = GameRules.m_46189_(
            "mmlNanobotGrief",
            GameRules.Category.MISC,
            GameRules.BooleanValue.m_46250_(true));

    /** Copper bombs destroying blocks. */
    public static final GameRules.Key<GameRules.BooleanValue> EXPLOSIVE_GRIEF = GameRules.m_46189_(
            "mmlExplosiveGrief",
            GameRules.Category.MISC,
            GameRules.BooleanValue.m_46250_(true));

    /** The mech breaking blocks. */
    public static final GameRules.Key<GameRules.BooleanValue> MECH_BREAKS_BLOCKS = GameRules.m_46189_(
            "mmlMechBreaksBlocks",
            GameRules.Category.MISC,
            GameRules.BooleanValue.m_46250_(true));

    /** Terrain damage never strays into a claim or spawn protection. */
    public static final GameRules.Key<GameRules.BooleanValue> RESPECT_CLAIMS = GameRules.m_46189_(
            "mmlRespectClaims",
            GameRules.Category.MISC,
            GameRules.BooleanValue.m_46250_(true));

    public static final int CRATER_FULL = 0;
    public static final int CRATER_CAPPED = 1;
    public static final int CRATER_COSMETIC = 2;

    public static void init() {
        // Calling this loads the class, which registers the game rules above.
    }

    public static int craterMode(ServerLevel level) {
        int mode = level.m_46469_().m_46215_(CRATER_MODE);
        // Any stored value outside 0..2 falls back to full craters, so a mistyped rule value never
        // switches craters off.
        return mode < CRATER_FULL || mode > CRATER_COSMETIC ? CRATER_FULL : mode;
    }

    /**
     * The radius an explosion may actually carve out: the requested radius, capped to
     * {@code mmlCraterMaxRadius} (at least 1) when craters are capped.
     */
    public static float craterRadius(ServerLevel level, float requested) {
        if (craterMode(level) != CRATER_CAPPED) {
            return requested;
        }
        // The configured cap is raised to at least 1, so a rule value of 0 or less never shrinks a
        // blast to nothing. For example, a request of 20 with a cap of 16 gives 16, and a request
        // of 8 gives 8.
        return Math.min(requested, Math.max(1, level.m_46469_().m_46215_(CRATER_MAX_RADIUS)));
    }

    public static boolean nanobotGrief(ServerLevel level) {
        // Nanobots also need the vanilla mobGriefing rule on, so turning that rule off stops them
        // even when mmlNanobotGrief is on.
        return level.m_46469_().m_46207_(NANOBOT_GRIEF) && level.m_46469_().m_46207_(GameRules.f_46132_);
    }

    public static boolean explosiveGrief(ServerLevel level) {
        return level.m_46469_().m_46207_(EXPLOSIVE_GRIEF);
    }

    public static boolean mechBreaksBlocks(ServerLevel level) {
        return level.m_46469_().m_46207_(MECH_BREAKS_BLOCKS);
    }

    public static boolean respectClaims(ServerLevel level) {
        return level.m_46469_().m_46207_(RESPECT_CLAIMS);
    }

    /**
     * Who the breaking is done for: the involved entity if it is a player, otherwise a fake player.
     */
    public static Player actor(ServerLevel level, @Nullable Entity involved) {
        if (involved instanceof Player player) {
            return player;
        }
        return FakePlayerFactory.getMinecraft(level);
    }

    public static Player actor(ServerLevel level, @Nullable UUID involved) {
        // A UUID of a player who is not online resolves to null and falls through to the fake
        // player.
        Player player = involved == null ? null : level.m_7654_().m_6846_().m_11259_(involved);
        return player != null ? player : FakePlayerFactory.getMinecraft(level);
    }

    /**
     * The gate. Checks the level's permission for the actor, then posts a break event that protection
     * mods can cancel. Air is reported as stone so the event always describes a real block.
     */
    public static boolean mayBreak(ServerLevel level, BlockPos pos, Player actor) {
        // With claims ignored, neither the permission check nor the event runs, so protection mods
        // are never consulted.
        if (!respectClaims(level)) {
            return true;
        }
        if (!level.m_7966_(actor, pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        // A cancelled event makes post return true, which means the break is refused.
        return !MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos,
                state.m_60795_() ? Blocks.f_50069_.m_49966_() : state, actor));
    }

    /**
     * A per-blast permission cache: each x/z column is asked about once, and every later check in the
     * same column shares that answer.
     */
    public static Guard guard(ServerLevel level, @Nullable Entity involved) {
        // The respect-claims rule is read once here, so a change to it does not reach a Guard that
        // already exists.
        return new Guard(level, actor(level, involved), respectClaims(level));
    }

    public static final class Guard {
        private final ServerLevel level;
        private final Player actor;
        private final boolean on;
        private final Long2BooleanOpenHashMap columns = new Long2BooleanOpenHashMap();
        private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        private Guard(ServerLevel level, Player actor, boolean on) {
            this.level = level;
            this.actor = actor;
            this.on = on;
        }

        public boolean column(int x, int y, int z) {
            if (!on) {
                return true;
            }
            // x fills the high 32 bits and z the low 32 bits, masked so that a negative z does not
            // sign-extend over x. For example, x=1 and z=-1 give 0x00000001FFFFFFFF.
            long key = ((long) x << 32) | ((long) z & 0xFFFFFFFFL);
            // The containsKey check is needed because get returns false for a missing key, which
            // would read as a refusal.
            if (columns.containsKey(key)) {
                return columns.get(key);
            }
            // Only the y of the first query in a column is checked. Every later y in that column
            // reuses the answer.
            boolean allowed = mayBreak(level, pos.m_122178_(x, y, z), actor);
            columns.put(key, allowed);
            return allowed;
        }
    }

    /** {@code /mml safety} - shows the world safety rules and sets them by preset. */
    public static LiteralArgumentBuilder<CommandSourceStack> command() {
        return Commands.m_82127_("safety")
                .executes(WorldSafety::show)
                .then(Commands.m_82127_("preset")
                        .then(Commands.m_82127_("full").executes(c -> preset(c, CRATER_FULL, true, true, true)))
                        .then(Commands.m_82127_("friendly").executes(c -> preset(c, CRATER_CAPPED, false, true, true)))
                        .then(Commands.m_82127_("safe").executes(c -> preset(c, CRATER_COSMETIC, false, false, false))))
                .then(Commands.m_82127_("craters")
                        .then(Commands.m_82127_("full").executes(c -> craters(c, CRATER_FULL, -1)))
                        .then(Commands.m_82127_("cosmetic")
                                .executes(c -> craters(c, CRATER_COSMETIC, -1)))
                        .then(Commands.m_82127_("capped")
                                .executes(c -> craters(c, CRATER_CAPPED, -1))
                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 128))
                                        .executes(c -> craters(c, CRATER_CAPPED,
                                                IntegerArgumentType.getInteger(c, "radius"))))));
    }

    private static int show(CommandContext<CommandSourceStack> ctx) {
        ServerLevel level = ctx.getSource().m_81372_();
        GameRules g = level.m_46469_();
        String crater = switch (craterMode(level)) {
            // The raw radius is shown here, although craterRadius applies at least 1.
            case CRATER_CAPPED -> "capped at radius " + g.m_46215_(CRATER_MAX_RADIUS);
            case CRATER_COSMETIC -> "cosmetic (no blocks removed)";
            default -> "full";
        };
        ctx.getSource().m_288197_(() -> Component.m_237113_("World Safety")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        line(ctx, "Craters (mmlCraterMode)", crater);
        line(ctx, "Nanobots eat blocks (mmlNanobotGrief)",
                onOff(g.m_46207_(NANOBOT_GRIEF))
                        + (g.m_46207_(GameRules.f_46132_) ? "" : ", but mobGriefing is off"));
        line(ctx, "Copper bombs break blocks (mmlExplosiveGrief)", onOff(g.m_46207_(EXPLOSIVE_GRIEF)));
        line(ctx, "Mech breaks blocks (mmlMechBreaksBlocks)", onOff(g.m_46207_(MECH_BREAKS_BLOCKS)));
        line(ctx, "Respect claims and spawn protection (mmlRespectClaims)", onOff(g.m_46207_(RESPECT_CLAIMS)));
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Presets: /mml safety preset full | friendly | safe")
                .m_130940_(ChatFormatting.GRAY), false);
        return 1;
    }

    private static void line(CommandContext<CommandSourceStack> ctx, String name, String value) {
        ctx.getSource().m_288197_(() -> Component.m_237113_("  " + name + ": ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(value).m_130940_(ChatFormatting.WHITE)), false);
    }

    private static String onOff(boolean flag) {
        return flag ? "on" : "off";
    }

    private static int preset(CommandContext<CommandSourceStack> ctx, int mode, boolean nanobots, boolean explosives, boolean mech) {
        MinecraftServer server = ctx.getSource().m_81377_();
        GameRules g = ctx.getSource().m_81372_().m_46469_();
        g.m_46170_(CRATER_MODE).m_151489_(mode, server);
        if (mode == CRATER_CAPPED) {
            // A capped preset always resets the radius to 12, which overwrites any radius set
            // earlier.
            g.m_46170_(CRATER_MAX_RADIUS).m_151489_(12, server);
        }
        g.m_46170_(NANOBOT_GRIEF).m_46246_(nanobots, server);
        g.m_46170_(EXPLOSIVE_GRIEF).m_46246_(explosives, server);
        g.m_46170_(MECH_BREAKS_BLOCKS).m_46246_(mech, server);
        // Every preset turns claim respect back on.
        g.m_46170_(RESPECT_CLAIMS).m_46246_(true, server);
        return show(ctx);
    }

    private static int craters(CommandContext<CommandSourceStack> ctx, int mode, int radius) {
        MinecraftServer server = ctx.getSource().m_81377_();
        GameRules g = ctx.getSource().m_81372_().m_46469_();
        g.m_46170_(CRATER_MODE).m_151489_(mode, server);
        // Callers pass -1 to mean "leave the radius alone".
        if (radius > 0) {
            g.m_46170_(CRATER_MAX_RADIUS).m_151489_(radius, server);
        }
        return show(ctx);
    }
}
