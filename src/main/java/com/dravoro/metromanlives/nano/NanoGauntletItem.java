/*
 * Implements a tiered block tool whose current mode is an index stored in the stack's tag. A plain
 * use either starts a held dissolve or places a build pattern at once, and sneak-use cycles the
 * mode. Each tick of a held dissolve advances that player's Dig record toward 1, then filters the
 * affected area and queues its removal through NanoWorks. Item damage doubles as the nanite
 * reserve: each dissolved or placed block adds one damage, and the inventory tick removes one
 * every regenTicks. Static UUID-keyed state (DIGS, HOLDING) is dropped by stopDig or clearAll.
 */
package com.dravoro.metromanlives.nano;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The nano gauntlet.
 *
 * <b>Dissolve:</b> hold use while aiming at a block and the swarm eats the targeted pattern.
 * Harder blocks and larger patterns take longer; a crack overlay shows the progress.
 *
 * <b>Build:</b> a plain use places a pattern of blocks drawn from the player's inventory.
 * Sneak-use cycles through the tier's modes. Both spend nanites, which regenerate over time.
 */
public class NanoGauntletItem extends Item {

    /**
     * Tag key holding the mode's index into tier.modes.
     */
    private static final String MODE_TAG = "NanoMode";

    // --- the dig ---------------------------------------------------------------------------

    private static final class Dig {
        /**
         * The block being eaten; null after a miss or a finished dig, so the next aimed tick
         * starts from zero.
         */
        BlockPos pos;
        /**
         * Accumulated work; the dig completes once this reaches 1.
         */
        float progress;
        /**
         * How many crack overlay ids were used, so clearCracks can reset each of them.
         */
        int cracks;
        /**
         * Set after the first too-hard or empty warning so the message is sent once per target
         * block.
         */
        boolean warned;
    }

    /**
     * Server-side dig state per player UUID, created on the first use tick and removed when use
     * stops.
     */
    private static final Map<UUID, Dig> DIGS = new HashMap<>();

    /** Maximum number of blocks taken by a vein dissolve. */
    private static final int VEIN_MAX = 64;

    /**
     * Supplies the mode list, reach, speed, hardness limit, regen interval and the mark shown in
     * the tooltip.
     */
    public final NanoTier tier;

    public NanoGauntletItem(Properties props, NanoTier tier) {
        super(props);
        this.tier = tier;
    }

    // --- modes -----------------------------------------------------------------------------

    public NanoMode mode(ItemStack stack) {
        // With no tag the first mode is used; the clamp makes a stored index outside the list,
        // e.g. 7 on a tier with three modes, fall back to the last mode instead of throwing.
        int i = stack.m_41783_() == null ? 0 : stack.m_41783_().m_128451_(MODE_TAG);
        return tier.modes.get(Mth.m_14045_(i, 0, tier.modes.size() - 1));
    }

    private void cycleMode(ItemStack stack, Player player) {
        int i = stack.m_41784_().m_128451_(MODE_TAG);
        // Wraps after the last mode; with four modes, index 3 becomes 0.
        i = (i + 1) % tier.modes.size();
        stack.m_41784_().m_128405_(MODE_TAG, i);
        NanoMode m = tier.modes.get(i);
        showMode(stack, player);
        // Build modes click at a higher pitch than dissolve modes.
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12490_.m_203334_(),
                SoundSource.PLAYERS, 0.4f, m.build ? 1.8f : 1.4f);
    }

    /** Remember who we last showed a mode to, so the hint shows once per draw. */
    private static final Set<UUID> HOLDING = new HashSet<>();

    private void showMode(ItemStack stack, Player player) {
        NanoMode m = mode(stack);
        // Shown on the action bar, aqua for build modes and gold for dissolve modes.
        player.m_5661_(Component
                .m_237110_("nano.metromanlives.mode_set", Component.m_237115_(m.langKey()))
                .m_130940_(m.build ? ChatFormatting.AQUA : ChatFormatting.GOLD), true);
    }

    // --- use -------------------------------------------------------------------------------

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        // Returning PASS lets a click on a block go on to the plain use method below.
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Only the server changes the mode; sidedSuccess lets the client report success too.
        if (player.m_6144_()) {
            if (!level.f_46443_) cycleMode(stack, player);
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        BlockHitResult hit = aim(level, player);
        NanoMode mode = mode(stack);

        if (mode.build) {
            // Only the bridge may be built while aiming at nothing, since it is anchored on the
            // player rather than on a hit block.
            if (hit.m_6662_() == HitResult.Type.MISS && mode != NanoMode.BUILD_BRIDGE) {
                return InteractionResultHolder.m_19098_(stack);
            }
            if (!level.f_46443_) {
                buildPattern((ServerLevel) level, player, hand, stack, mode, hit);
            }
            // An 8-tick cooldown throttles repeated builds.
            player.m_36335_().m_41524_(this, 8);
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        // Dissolve modes eat over time — start using, let go to stop it.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    /**
     * 72000 ticks is long enough that a use lasts until the player lets go.
     */
    @Override public int m_8105_(ItemStack stack) { return 72000; }
    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    /**
     * Ray-casts from the eyes along the look vector for tier.range blocks against block outlines,
     * ignoring fluids; a miss still returns a result of type MISS.
     */
    private BlockHitResult aim(Level level, Player player) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(tier.range));
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, player));
    }

    // --- the dig ---------------------------------------------------------------------------

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        // Runs only on the server and only for players.
        if (level.f_46443_ || !(entity instanceof Player player)
                || !(level instanceof ServerLevel sl)) return;
        InteractionHand hand = player.m_7655_();
        Dig dig = DIGS.computeIfAbsent(player.m_20148_(), u -> new Dig());
        BlockHitResult hit = aim(level, player);
        // remaining counts down from the use duration, so age is ticks since the use began; it
        // paces particles and sounds.
        int age = m_8105_(stack) - remaining;

        // Aiming at nothing drops the target and its cracks, and sprays a short stream forward
        // every third tick.
        if (hit.m_6662_() == HitResult.Type.MISS) {
            clearCracks(sl, player, dig);
            dig.pos = null;
            if (age % 3 == 0) {
                Vec3 h = NanoWorks.handPos(player, hand);
                NanoWorks.stream(sl, NanoParticles.nanite(), h,
                        h.m_82549_(player.m_20154_().m_82490_(2.5)), 3, 0.8);
            }
            return;
        }

        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);

        // Re-aiming restarts the dig.
        if (!pos.equals(dig.pos)) {
            clearCracks(sl, player, dig);
            dig.pos = pos;
            dig.progress = 0f;
            dig.warned = false;
        }

        Vec3 h = NanoWorks.handPos(player, hand);
        if (age % 2 == 0) {
            NanoWorks.stream(sl, NanoParticles.nanite(), h, hit.m_82450_(), 4, 0.35);
        }

        // A block the tier cannot eat stalls the dig without adding progress; the warning is
        // skipped for air.
        if (!NanoWorks.edible(sl, pos, state, tier.maxHardness)) {
            if (!dig.warned && !state.m_60795_()) {
                dig.warned = true;
                player.m_5661_(Component
                        .m_237115_("nano.metromanlives.too_hard").m_130940_(ChatFormatting.RED), true);
                level.m_5594_(null, pos, SoundEvents.f_11668_, SoundSource.PLAYERS,
                        0.25f, 2.0f);
            }
            return;
        }
        // At least one spare nanite is needed to keep eating.
        if (!hasNanites(player, stack, 1)) {
            if (!dig.warned) {
                dig.warned = true;
                player.m_5661_(Component
                        .m_237115_("nano.metromanlives.empty").m_130940_(ChatFormatting.RED), true);
            }
            return;
        }

        NanoMode mode = mode(stack);
        List<BlockPos> preview = preview(mode, hit);
        // Work scales with how many blocks the pattern covers; a vein counts as sixteen.
        int size = mode == NanoMode.DISSOLVE_VEIN ? 16 : preview.size();
        // Hardness is floored at 0.3 so instant blocks still take a moment. Example: speed 20 on
        // hardness 1.5 in a 3x3 (size 9) gives 1 / 1.5 / 1.32 ≈ 0.505 per tick, so the dig
        // finishes on the second tick.
        float hard = Math.max(0.3f, state.m_60800_(level, pos));
        float rate = (tier.speed / 20f) / hard / (1f + (size - 1) * 0.04f);
        if (player.m_150110_().f_35937_) rate = Math.max(rate, 0.34f); // still visibly eats
        dig.progress += rate;

        // The swarm crawls over the blocks it is about to take, every few ticks.
        if (age % 3 == 0) {
            // Only the nine nearest previewed blocks get crawling particles.
            for (BlockPos pp : preview.size() > 9 ? preview.subList(0, 9) : preview) {
                NanoWorks.crawl(sl, NanoParticles.nanite(), pp, 2);
            }
        }
        if (age % 8 == 0) {
            level.m_5594_(null, pos, SoundEvents.f_215739_, SoundSource.PLAYERS, 0.5f,
                    1.7f + level.f_46441_.m_188501_() * 0.3f);
        }

        // Progress below 1 maps to crack stages 0 to 9, e.g. 0.47 gives stage 4.
        if (dig.progress < 1f) {
            // Crack overlay on up to 25 of the previewed blocks.
            int stage = (int) (dig.progress * 10f);
            int n = Math.min(preview.size(), 25);
            for (int i = 0; i < n; i++) {
                sl.m_6801_(crackId(player, i), preview.get(i), stage);
            }
            // Keeps the largest overlay count seen for this dig so every overlay shown is cleared
            // later.
            dig.cracks = Math.max(dig.cracks, n);
            return;
        }

        // The dig is complete: decide the affected blocks now and schedule their removal.
        clearCracks(sl, player, dig);
        dig.pos = null;
        dig.progress = 0f;
        // The area is worked out from the world only at completion, so vein search and permission
        // filtering apply to the blocks as they are then.
        List<BlockPos> area = dissolveArea(sl, player, mode, hit, state);
        int done = 0;
        BlockPos origin = pos;
        for (BlockPos p : area) {
            // Each block needs one nanite beyond those already committed; when the reserve runs
            // out, the rest of the area is left alone.
            if (!hasNanites(player, stack, done + 1)) {
                player.m_5661_(Component
                        .m_237115_("nano.metromanlives.empty").m_130940_(ChatFormatting.RED), true);
                break;
            }
            // Farther blocks go later, two ticks per block of distance: offset (2,1,0) gives √5·2
            // ≈ 4.47, rounded to 4 ticks.
            int delay = (int) Math.round(Math.sqrt(p.m_123331_(origin)) * 2.0);
            // An immutable copy for the deferred task.
            BlockPos at = p.m_7949_();
            NanoWorks.later(delay, () -> {
                BlockState s = sl.m_8055_(at);
                // Checked again when the task runs, since the block may have changed in the
                // meantime.
                if (NanoWorks.edible(sl, at, s, tier.maxHardness)) {
                    NanoWorks.dissolve(sl, at, player, hand);
                }
            });
            done++;
        }
        // Charged once for every queued block, whether or not each one later dissolves.
        spend(player, stack, done);
    }

    /** The pattern previewed while the swarm is eating. */
    private static List<BlockPos> preview(NanoMode mode, BlockHitResult hit) {
        BlockPos c = hit.m_82425_();
        // Vein and single modes preview only the hit block; planes lie across the hit face's axis,
        // and sorting nearest first makes the particle and crack limits favour blocks near the
        // crosshair.
        List<BlockPos> out = switch (mode) {
            case DISSOLVE_3X3 -> plane(c, hit.m_82434_().m_122434_(), 1);
            case DISSOLVE_5X5 -> plane(c, hit.m_82434_().m_122434_(), 2);
            default -> new ArrayList<>(List.of(c));
        };
        out.sort(Comparator.comparingDouble(p -> p.m_123331_(c)));
        return out;
    }

    private List<BlockPos> dissolveArea(ServerLevel level, Player player, NanoMode mode, BlockHitResult hit,
                                         BlockState target) {
        BlockPos c = hit.m_82425_();
        List<BlockPos> out = new ArrayList<>();
        switch (mode) {
            case DISSOLVE_3X3, DISSOLVE_5X5 -> {
                int r = mode == NanoMode.DISSOLVE_3X3 ? 1 : 2;
                for (BlockPos p : plane(c, hit.m_82434_().m_122434_(), r)) out.add(p);
            }
            case DISSOLVE_VEIN -> {
                Set<BlockPos> seen = new HashSet<>();
                ArrayDeque<BlockPos> q = new ArrayDeque<>();
                q.add(c);
                seen.add(c);
                // Breadth-first flood over all 26 neighbours, diagonals included, of blocks of the
                // same type as the target, stopping once 64 blocks have been taken.
                while (!q.isEmpty() && out.size() < VEIN_MAX) {
                    BlockPos p = q.poll();
                    out.add(p);
                    for (BlockPos n : BlockPos.m_121940_(p.m_7918_(-1, -1, -1), p.m_7918_(1, 1, 1))) {
                        // The neighbour iterator reuses one mutable position, so an immutable copy
                        // is stored.
                        BlockPos m = n.m_7949_();
                        if (seen.contains(m) || !level.m_8055_(m).m_60713_(target.m_60734_())) continue;
                        seen.add(m);
                        q.add(m);
                    }
                }
            }
            default -> out.add(c);
        }
        // Other blocks that are too hard or that the player may not break are dropped.
        out.removeIf(p -> {
            if (p.equals(c)) return false;   // the crosshair block is checked separately
            BlockState s = level.m_8055_(p);
            return !NanoWorks.edible(level, p, s, tier.maxHardness)
                    || !NanoWorks.mayBreak(level, p, s, player);
        });
        // The crosshair block is removed only when the player may not break it.
        if (!NanoWorks.mayBreak(level, c, target, player)) out.remove(c);
        out.sort(Comparator.comparingDouble(p -> p.m_123331_(c)));
        return out;
    }

    /** A square of blocks perpendicular to the given axis. */
    private static List<BlockPos> plane(BlockPos c, Direction.Axis normal, int r) {
        // (2r+1)² positions with the normal coordinate fixed; r = 1 gives 9, r = 2 gives 25.
        List<BlockPos> out = new ArrayList<>();
        for (int a = -r; a <= r; a++) {
            for (int b = -r; b <= r; b++) {
                out.add(switch (normal) {
                    case X -> c.m_7918_(0, a, b);
                    case Y -> c.m_7918_(a, 0, b);
                    case Z -> c.m_7918_(a, b, 0);
                });
            }
        }
        return out;
    }

    private static int crackId(Player p, int i) {
        // Each player gets 32 consecutive negative ids starting at -1000 - entityId·32, room for
        // the 25 overlays without overlapping another player's range.
        return -1000 - p.m_19879_() * 32 - i;
    }

    private static void clearCracks(ServerLevel level, Player player, Dig dig) {
        if (dig.pos == null) return;
        // Stage -1 removes an overlay; at least one id is reset even when no count was recorded.
        for (int i = 0; i < Math.max(1, dig.cracks); i++) {
            level.m_6801_(crackId(player, i), dig.pos, -1);
        }
        dig.cracks = 0;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int remaining) {
        stopDig(level, entity);
    }

    @Override
    public void onStopUsing(ItemStack stack, LivingEntity entity, int count) {
        stopDig(entity.m_9236_(), entity);
    }

    /**
     * Forgets the player's dig entirely and removes its overlays, whether use was released or
     * interrupted.
     */
    private static void stopDig(Level level, LivingEntity entity) {
        if (level instanceof ServerLevel sl && entity instanceof Player p) {
            Dig dig = DIGS.remove(p.m_20148_());
            if (dig != null) clearCracks(sl, p, dig);
        }
    }

    static void clearAll() {
        DIGS.clear();
        HOLDING.clear();
    }

    // --- the build -------------------------------------------------------------------------

    private void buildPattern(ServerLevel level, Player player, InteractionHand hand, ItemStack gauntlet,
                               NanoMode mode, BlockHitResult hit) {
        List<BlockPos> spots = new ArrayList<>();
        Direction face = hit.m_82434_();
        // Null only on a miss, which only bridge mode gets past the use check, and the bridge
        // never reads start.
        BlockPos start = hit.m_6662_() == HitResult.Type.MISS
                ? null      // bridge mode needs no target
                : hit.m_82425_().m_121945_(face);

        switch (mode) {
            case BUILD_PANEL_3X3 -> spots.addAll(plane(start, face.m_122434_(), 1));
            case BUILD_PANEL_5X5 -> spots.addAll(plane(start, face.m_122434_(), 2));
            case BUILD_PILLAR -> {
                // Five blocks outward from the clicked face, starting with the adjacent one.
                for (int i = 0; i < 5; i++) spots.add(start.m_5484_(face, i));
            }
            case BUILD_BRIDGE -> {
                // The floor the player is standing on, stretched out ahead, three blocks wide.
                Direction fwd = player.m_6350_();
                // Clockwise of forward; w from -1 to 1 makes the strip three wide.
                Direction side = fwd.m_122427_();
                // The block under the player's feet.
                BlockPos base = player.m_20183_().m_7495_();
                for (int i = 1; i <= 16; i++) {
                    for (int w = -1; w <= 1; w++) {
                        spots.add(base.m_5484_(fwd, i).m_5484_(side, w));
                    }
                }
                // Bridge blocks are placed as if against a top face.
                face = Direction.UP;
            }
            default -> spots.add(start);   // single block
        }

        // Sequenced by distance, except a plain single block which is placed at once.
        BlockPos origin = mode == NanoMode.BUILD_BRIDGE ? player.m_20183_() : start;
        spots.sort(Comparator.comparingDouble(p -> p.m_123331_(origin)));

        ItemStack source;
        boolean creative = player.m_150110_().f_35937_;
        int built = 0;
        boolean noBlocks = false;
        for (BlockPos p : spots) {
            // Only replaceable spots not reserved by NanoWorks are filled; skipped and forbidden
            // spots cost nothing.
            if (!level.m_8055_(p).m_247087_() || NanoWorks.reserved(p)) continue;
            if (!level.m_7966_(player, p) || !player.m_36204_(p, face, gauntlet)) continue;
            if (!hasNanites(player, gauntlet, built + 1)) {
                player.m_5661_(Component
                        .m_237115_("nano.metromanlives.empty").m_130940_(ChatFormatting.RED), true);
                break;
            }

            // Looked up again for each spot, so once a stack runs out the next block stack found
            // takes over.
            source = findBlock(player, hand);
            if (source.m_41619_()) {
                noBlocks = true;
                break;
            }
            BlockItem bi = (BlockItem) source.m_41720_();
            // The state this block would take when placed at this spot and face.
            BlockState state = placeState(level, player, hand, source, bi, p, face);
            if (state == null || !state.m_60710_(level, p) || !level.m_45752_(state, p, CollisionContext.m_82749_())) {
                continue;   // the block cannot stand here; skip it
            }

            ItemStack refund = ItemStack.f_41583_;
            // split(1) takes one item from the source now; creative players pay nothing and pass
            // an empty stack.
            if (!creative) refund = source.m_41620_(1);
            // A single block goes down with no delay; patterns wait 1.5 ticks per block of
            // distance, e.g. 4 blocks out gives 6 ticks.
            int delay = mode == NanoMode.BUILD ? 0
                    : (int) Math.round(Math.sqrt(p.m_123331_(origin)) * 1.5);
            NanoWorks.build(level, p.m_7949_(), state, player, hand, delay, refund);
            built++;
        }

        // Nanites are spent only for queued placements, and the no-blocks message shows only when
        // nothing was placed.
        if (built > 0) {
            spend(player, gauntlet, built);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_,
                    SoundSource.PLAYERS, 0.35f, 2.0f);
        } else if (noBlocks) {
            player.m_5661_(Component
                    .m_237115_("nano.metromanlives.no_blocks").m_130940_(ChatFormatting.RED), true);
        }
    }

    /** The other hand first, then the main inventory. */
    private static ItemStack findBlock(Player player, InteractionHand hand) {
        InteractionHand other = hand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack o = player.m_21120_(other);
        if (o.m_41720_() instanceof BlockItem && !o.m_41619_()) return o;
        Inventory inv = player.m_150109_();
        // Scans the main inventory list in slot order, so hotbar slots come first.
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            ItemStack s = inv.f_35974_.get(i);
            if (!s.m_41619_() && s.m_41720_() instanceof BlockItem) return s;
        }
        return ItemStack.f_41583_;
    }

    /** The state a block would actually place as, so stairs and logs orient as if placed by hand. */
    @Nullable
    private static BlockState placeState(Level level, Player player, InteractionHand hand, ItemStack stack,
                                          BlockItem bi, BlockPos p, Direction face) {
        // A hit at the spot's centre on the chosen face lets the block's own placement logic pick
        // its orientation.
        BlockPlaceContext ctx = new BlockPlaceContext(level, player, hand, stack,
                new BlockHitResult(Vec3.m_82512_(p), face, p, false));
        BlockState s = bi.m_40614_().m_5573_(ctx);
        // Falls back to the default state when the placement logic returns null.
        return s != null ? s : bi.m_40614_().m_49966_();
    }

    // --- nanites ---------------------------------------------------------------------------

    private static boolean hasNanites(Player player, ItemStack stack, int n) {
        if (player.m_150110_().f_35937_) return true;
        // One point of durability is always held back: with max 100 and damage 90, 9 nanites are
        // available.
        return stack.m_41776_() - stack.m_41773_() - 1 >= n;
    }

    private static void spend(Player player, ItemStack stack, int n) {
        if (player.m_150110_().f_35937_ || n <= 0) return;
        // Damage is capped one below the maximum, so spending cannot push it to the maximum.
        stack.m_41721_(Math.min(stack.m_41776_() - 1, stack.m_41773_() + n));
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (level.f_46443_) return;
        if (entity instanceof Player p) {
            // Counts as held in the selected slot or in the off hand.
            boolean held = selected || p.m_21206_() == stack;
            // add returns false while the UUID is already present, so the hint is not repeated
            // each tick.
            if (held && HOLDING.add(p.m_20148_())) {
                showMode(stack, p);
            } else if (!held && !(p.m_21205_().m_41720_() instanceof NanoGauntletItem)
                    && !(p.m_21206_().m_41720_() instanceof NanoGauntletItem)) {
                // Cleared only once neither hand holds any gauntlet, so swapping between gauntlets
                // does not show the hint again.
                HOLDING.remove(p.m_20148_());
            }
        }
        // Nothing to regenerate at zero damage.
        if (stack.m_41773_() <= 0) return;
        // Swarms do not self-repair mid-operation.
        if (entity instanceof LivingEntity le && le.m_6117_() && le.m_21211_() == stack) return;
        // Regains one nanite whenever game time is a multiple of regenTicks, which must be
        // positive.
        if (level.m_46467_() % tier.regenTicks == 0) {
            stack.m_41721_(stack.m_41773_() - 1);
        }
    }

    /** Only nanites repair it. */
    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repair) {
        // Only the item registered under this exact id counts as repair material.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(repair.m_41720_());
        return id != null && id.toString().equals("fsang:nanite");
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Damage changes from spending or regen keep the same item and slot, so they don't replay
        // the equip animation.
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_();
    }

    @Override
    public boolean m_8120_(ItemStack stack) { return false; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        NanoMode m = mode(stack);
        tip.add(Component.m_237110_("nano.metromanlives.tip.mode",
                Component.m_237115_(m.langKey()))
                .m_130940_(m.build ? ChatFormatting.AQUA : ChatFormatting.GOLD));
        // Reserve shown as remaining durability over maximum.
        tip.add(Component.m_237110_("nano.metromanlives.tip.reserve",
                stack.m_41776_() - stack.m_41773_(), stack.m_41776_())
                .m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("nano.metromanlives.tip.switch")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tip.add(Component.m_237115_("nano.metromanlives.tip.mk" + tier.mark)
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
