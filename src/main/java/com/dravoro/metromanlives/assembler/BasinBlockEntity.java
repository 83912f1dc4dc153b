/*
 * Runs a crafting station made of a basin with nine ingredient slots and one result slot, which
 * only counts as formed while a Spinner Head hangs 10 to 18 blocks above it with open air between.
 * A craft starts in tryStart, from a rising redstone edge or a player, which picks the first
 * matching recipe in id order and stores its id and time. tickServer then re-checks the structure
 * every ten ticks, advances progress, plays rising sound cues and calls finish or abort. The
 * client copies progress forward between syncs to drive particles, and the EVENT_FLASH block event
 * draws the completion burst. State changes go through sync, which marks the entity dirty and
 * pushes an update so clients see the same values.
 */
package com.dravoro.metromanlives.assembler;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.compat.Kinetics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * The Assembly Basin.
 *
 * Ingredients go onto the Basin; a Spinner Head hung above it forms the machine.
 * A rising redstone edge or a player starts a craft. If the structure breaks,
 * crafting stops.
 */
public class BasinBlockEntity extends BlockEntity implements Container {

    /**
     * Ingredient slot count; indices 0 to 8 live in items.
     */
    public static final int SLOTS   = 9;
    /**
     * Container index of the result slot, one past the last ingredient; the Container methods send
     * this index to the separate result field instead of items.
     */
    public static final int RESULT  = 9;

    /** Min/max gap from the Basin to a Spinner Head. */
    public static final int HEAD_MIN = 10;
    /**
     * findHead scans up to HEAD_MAX; a head found closer than HEAD_MIN makes findHead return 0, so
     * it does not form the machine.
     */
    public static final int HEAD_MAX = 18;

    /** The swell window at the end of a craft, in ticks from completion. */
    public static final int DROP_SWELL = 40;
    /**
     * Ticks before completion at which the impact cue plays; with DROP_SWELL at 40, a 200 tick
     * craft swells at progress 160 and hits at 186.
     */
    public static final int DROP_FALL  = 14;

    /**
     * Block event id sent by finish and handled in the block event override below, where the
     * client draws the flash.
     */
    private static final int EVENT_FLASH = 1;

    /** Render scale of the Spinner Head. */
    public static final float HEAD_SCALE = 3f;

    /**
     * Fixed list of SLOTS entries; empty slots hold the empty stack, never null.
     */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);
    /**
     * Finished item, kept apart from items; while it is non-empty tryStart refuses to start and
     * use hands it out before anything else.
     */
    private ItemStack result = ItemStack.f_41583_;

    // craft state
    private boolean running;
    /**
     * progress counts up toward total, which is copied from the recipe time when a craft starts.
     */
    private int progress, total;
    /**
     * Id of the recipe chosen at start; finish looks it up again and re-checks it against items.
     * Written only in the full save, not in the update tag.
     */
    @Nullable private ResourceLocation recipeId;

    // structure
    private boolean formed;

    /** Distance up to the head, or 0 if no head is hanging. */
    private int headDy;

    /**
     * Last redstone input, kept so redstone can tell a rising edge; saved under Powered.
     */
    private boolean powered;
    /**
     * Client countdown set to 14 by the flash event and lowered by one each client tick.
     */
    public int flashTicks;

    /** Menu data: progress, total, running flag, formed flag. */
    public final ContainerData data = new ContainerData() {
        // Indices 0 and 1 give progress and total, booleans are sent as 1 or 0, and any other
        // index reads 0.
        @Override
        public int m_6413_(int i) {
            return switch (i) {
                case 0 -> BasinBlockEntity.this.progress;
                case 1 -> BasinBlockEntity.this.total;
                case 2 -> BasinBlockEntity.this.running ? 1 : 0;
                case 3 -> BasinBlockEntity.this.formed ? 1 : 0;
                default -> 0;
            };
        }

        // Writes are ignored, so the menu can only read these values.
        @Override
        public void m_8050_(int i, int v) {}

        // Four values, matching indices 0 to 3 above.
        @Override
        public int m_6499_() { return 4; }
    };

    public BasinBlockEntity(BlockPos pos, BlockState state) {
        super(ModAssembler.BASIN_BE.get(), pos, state);
    }

    //--------------------------------------------------------------- queries

    public NonNullList<ItemStack> items() { return items; }
    public ItemStack result() { return result; }
    public boolean running() { return running; }
    public boolean formed() { return formed; }
    public int headDy() { return headDy; }

    /** Craft progress in 0..1, or 0 when idle. */
    public float charge(float partial) {
        // Adds the partial tick for smooth motion between ticks and clamps to 1 because the client
        // may run ahead. Example: progress 50, partial 0.5, total 200 gives 0.2525. The total > 0
        // test avoids a division by zero before any craft has set it.
        return running && total > 0 ? Mth.m_14036_((progress + partial) / total, 0f, 1f) : 0f;
    }

    public int progress() { return progress; }
    public int total() { return total; }

    /** Recipes sorted by id. */
    public static List<AssemblingRecipe> sortedRecipes(RecipeManager manager) {
        // Copies into a new ArrayList, so the sort below changes only this list.
        List<AssemblingRecipe> list = new ArrayList<>(manager.m_44013_(ModAssembler.ASSEMBLING.get()));
        // Sorting by the id string fixes the order, so findRecipe picks the same recipe each time
        // when several match the same ingredients.
        list.sort(Comparator.comparing(r -> r.m_6423_().toString()));
        return list;
    }

    //-------------------------------------------------------------- structure

    /** Distance up to a Spinner Head hanging over this Basin with open air below it, or 0. */
    private int findHead() {
        Level level = f_58857_;
        if (level == null) return 0;
        // Starts two blocks up. Example: open air up to a head at dy 12 returns 12, a head at dy 8
        // returns 0 because it is under HEAD_MIN, and no head by dy 18 returns 0.
        for (int dy = 2; dy <= HEAD_MAX; dy++) {
            BlockPos p = f_58858_.m_6630_(dy);
            BlockState s = level.m_8055_(p);
            // The first head found decides, so a head too close ends the search even if a higher
            // one exists.
            if (s.m_60713_(ModAssembler.SPINNER_HEAD.get())) return dy >= HEAD_MIN ? dy : 0;
            // Any block with a non-empty collision shape in the column breaks the line and returns
            // 0; blocks with no collision, such as air, let the scan go on.
            if (!s.m_60812_(level, p).m_83281_()) return 0;
        }
        return 0;
    }

    /** @return null if the structure is fine, otherwise what to tell the player. */
    @Nullable
    private String structureProblem() {
        // The head is the only check, so this returns null exactly when findHead finds a usable
        // head; callers treat null as formed.
        if (findHead() == 0)
            return "Hang a Spinner Head " + HEAD_MIN + " to " + HEAD_MAX
                    + " blocks straight above the Basin's centre, with open air between.";

        return null;
    }

    //-------------------------------------------------------------- tick

    public static void serverTick(Level level, BlockPos pos, BlockState state, BasinBlockEntity be) {
        // The cast throws if called with a client level, so this ticker must only run on the
        // server.
        be.tickServer((ServerLevel) level);
    }

    private void tickServer(ServerLevel level) {
        long t = level.m_46467_();

        // structure re-check
        if (t % 10 == (f_58858_.m_121878_() & 7)) {
            // Runs once every ten ticks; the 0 to 7 offset from the low bits of the packed
            // position spreads basins over different ticks so they do not all rescan together.
            boolean nowFormed = structureProblem() == null;
            int dy = nowFormed ? findHead() : 0;
            // Acts only on a change, formed flipping or the head moving to another height, so sync
            // is not sent on every check.
            if (nowFormed != formed || dy != headDy) {
                // Effects play only when formed goes from false to true, at the basin and at the
                // head height dy.
                if (nowFormed && !formed) { // rigging completed.
                    level.m_5594_(null, f_58858_, SoundEvents.f_276532_, SoundSource.BLOCKS, 1.5f, 1.0f);
                    level.m_5594_(null, f_58858_.m_6630_(dy), SoundEvents.f_11736_, SoundSource.BLOCKS, 1.0f, 1.2f);
                    level.m_8767_(ParticleTypes.f_175828_,
                            f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.875,
                            f_58858_.m_123343_() + 0.5, 60, 1.2, 0.3, 1.2, 0.05);
                    level.m_8767_(ParticleTypes.f_175828_,
                            f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + dy - 1,
                            f_58858_.m_123343_() + 0.5, 50, 1.2, 1.0, 1.2, 0.05);
                }
                this.formed = nowFormed;
                this.headDy = dy;
                // Losing the structure mid-craft aborts, which resets progress and tells the
                // nearest player.
                if (!nowFormed && running) abort("The machine came apart and powered down.");
                sync();
            }
        }

        // Idle basins stop here, after the structure check, so formed stays current even without a
        // craft.
        if (!running) return;

        // advance the craft; a turning shaft doubles the pace
        progress++;
        // With the boost progress gains two per tick; shaftBoost turns it off before the last
        // DROP_SWELL ticks.
        if (shaftBoost()) progress++;

        // frac runs from 0 to 1 over the craft and scales tempo, pitch and crackle chance below.
        float frac = (float) progress / total;
        double x = f_58858_.m_123341_() + 0.5;
        double y = f_58858_.m_123342_();
        double z = f_58858_.m_123343_() + 0.5;
        // Sounds come from two blocks below the head.
        double hy = y + headDy - 2.0;

        // the hum quickens: every 24 ticks down to every 6
        int hum = Math.max(6, 24 - (int) (frac * 18));
        // Example: at frac 0 the hum sounds every 24 ticks, at 0.5 every 24 - 9 = 15, at 1 every
        // 6; the max keeps the interval from going under 6.
        if (progress % hum == 0) {
            level.m_6263_(null, x, hy, z, SoundEvents.f_11737_,
                    SoundSource.BLOCKS, 2.0f, 0.5f + frac * 1.3f);

            level.m_6263_(null, x, hy, z, ModSounds.ASSEMBLER_GEARS.get(),
                    SoundSource.BLOCKS, 1.2f, 0.7f + frac * 0.8f);
        }

        // random crackle that grows denser as the craft goes on.
        if (level.f_46441_.m_188501_() < 0.1f + frac * 0.3f)
            level.m_6263_(null, x, hy - 1, z, SoundEvents.f_11934_,
                    SoundSource.BLOCKS, 0.35f + frac * 0.4f, 1.3f + level.f_46441_.m_188501_() * 0.5f);

        // swell cue, DROP_SWELL ticks before completion
        if (progress == total - DROP_SWELL)
            level.m_6263_(null, x, hy - 3, z, SoundEvents.f_11739_, SoundSource.BLOCKS, 1.5f, 0.6f);

        // impact cue, DROP_FALL ticks before completion
        if (progress == total - DROP_FALL)
            level.m_6263_(null, x, hy - 4, z, SoundEvents.f_144127_, SoundSource.BLOCKS, 3.0f, 0.5f);

        // Reaching total ends the craft; finish decides between a result and an abort.
        if (progress >= total) finish(level);
    }

    /** Double speed while a shaft at the head turns, until the swell begins. */
    private boolean shaftBoost() {
        // Checked after the first increment, so boosted progress never goes past total -
        // DROP_SWELL - 1. Example: total 200, progress 158 gives 159 + 1 < 160 false, so no boost;
        // the final 40 ticks step by one and the exact-match cues at total - 40 and total - 14 are
        // always hit. Any positive shaft speed Kinetics reports at the head counts.
        return headDy > 0 && progress + 1 < total - DROP_SWELL && f_58857_ != null
                && Kinetics.shaftRpm(f_58857_, f_58858_.m_6630_(headDy)) > 0;
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, BasinBlockEntity be) {
        // Called on the client to copy progress forward and draw spin particles.
        be.tickClient(level);
    }

    private void tickClient(Level level) {
        if (flashTicks > 0) flashTicks--;

        // Nothing is drawn unless a craft runs with a known head height; the flash countdown above
        // still runs.
        if (!running || headDy == 0) return;

        // spins at the same pace as the craft. Shaft boost keeps both in lockstep.
        if (progress < total) { // mirror the server to smooth between syncs.
            // Advances progress locally with the same boost rule so particles follow the server
            // between sync packets; it stops at total and the next sync overwrites it.
            progress++;
            if (shaftBoost()) progress++;
        }
        // The max of 1 guards against a zero total before the first sync arrives.
        float frac = (float) progress / Math.max(1, total);
        RandomSource r = level.f_46441_;
        double cx = f_58858_.m_123341_() + 0.5;
        double cz = f_58858_.m_123343_() + 0.5;
        // Height of the spinning rim, a little under the head.
        double hy = f_58858_.m_123342_() + headDy + 1 - 2.25;

        // sparks fly off the spinning rim more as it ramps up
        int sparks = 2 + (int) (frac * 10);
        // Sparks rise from 2 at the start to 12 at the end, placed 0.6 to 1.95 blocks from the
        // centre and up to 2.7 below the rim, flying outward and downward.
        for (int i = 0; i < sparks; i++) {
            double a = r.m_188500_() * Math.PI * 2;
            double rad = (0.2 + r.m_188500_() * 0.45) * 3.0;
            double sx = cx + Math.cos(a) * rad;
            double sz = cz + Math.sin(a) * rad;
            double sy = hy - r.m_188500_() * 0.9 * 3.0;
            level.m_7106_(ParticleTypes.f_175830_, sx, sy, sz,
                    Math.cos(a) * 0.15, -0.3 - r.m_188500_() * 0.4, Math.sin(a) * 0.15);
        }

        // Chance grows from 0.3 to 0.9 over the craft.
        if (r.m_188501_() < 0.3f + frac * 0.6f)
            level.m_7106_(ParticleTypes.f_123756_,
                    cx + (r.m_188500_() - 0.5) * 2.4, hy - 0.5, cz + (r.m_188500_() - 0.5) * 2.4,
                    0, 0, 0);

        // froth rolls up toward the end.
        if (r.m_188501_() < frac)
            level.m_7106_(ParticleTypes.f_175828_,
                    cx + (r.m_188500_() - 0.5) * 3.0, f_58858_.m_123342_() + 1.875,
                    cz + (r.m_188500_() - 0.5) * 3.0, 0, 0.05, 0);
    }

    @Override
    public boolean m_7531_(int id, int value) {
        // Claims EVENT_FLASH by returning true on both sides; other ids go to the parent.
        if (id == EVENT_FLASH) {
            // Only a client level draws; on the server the event is accepted and nothing happens
            // here.
            if (f_58857_ != null && f_58857_.f_46443_) {
                flashTicks = 14;
                double x = f_58858_.m_123341_() + 0.5, y = f_58858_.m_123342_() + 1.875, z = f_58858_.m_123343_() + 0.5;
                f_58857_.m_7106_(ParticleTypes.f_123747_, x, y + 0.5, z, 0, 0, 0); // the boom

                RandomSource r = f_58857_.f_46441_;
                // 120 sparks burst outward in random directions at speed 0.3 to 1.1, each with an
                // upward push of 0 to 0.6.
                for (int i = 0; i < 120; i++) { // sky-bound stars.
                    double a = r.m_188500_() * Math.PI * 2;
                    double s = 0.3 + r.m_188500_() * 0.8;
                    f_58857_.m_7106_(ParticleTypes.f_175830_, x, y, z,
                            Math.cos(a) * s, r.m_188500_() * 0.6, Math.sin(a) * s);
                }

                for (int i = 0; i < 40; i++) // a bigger plume, drifting skyward
                    f_58857_.m_7106_(ParticleTypes.f_123810_, x, y, z,
                            (r.m_188500_() - 0.5) * 0.5, r.m_188500_() * 0.4, (r.m_188500_() - 0.5) * 0.5);
            }

            return true;
        }

        return super.m_7531_(id, value);
    }

    /** Starts a craft on a rising redstone edge. */
    public void redstone(boolean nowPowered) {
        // A rising edge is off to on. Example: false then true starts one attempt; true then true
        // or true then false only stores the new level.
        boolean rising = nowPowered && !powered;
        powered = nowPowered;
        // Marks dirty so the stored level is saved.
        m_6596_();
        // No player is known here, so tryStart reports failures to the nearest player.
        if (rising) tryStart(null);
    }

    /**
     * Tries to start a craft. Failures are reported to the given player,
     * or to the nearest one.
     */
    public void tryStart(@Nullable Player who) {
        // Ignored while running and on the client; the pattern variable gives the server level
        // used below.
        if (running || !(f_58857_ instanceof ServerLevel sl)) return;

        // The check order picks the message: result first, then structure, then recipe.
        if (!result.m_41619_()) { fizzle(who, "Take the finished item off the Basin first."); return; }

        String problem = structureProblem();
        if (problem != null) { fizzle(who, problem); return; }

        Optional<AssemblingRecipe> recipe = findRecipe(sl);

        if (recipe.isEmpty()) {
            // Tells an empty basin apart from ingredients that match no recipe.
            fizzle(who, noIngredients() ? "Put the ingredients on the Basin first." : "Those ingredients don't make anything.");
            return;
        }

        // Sets formed and headDy at once because the structure just passed, so the craft has a
        // head height without waiting for the next ten-tick check.
        formed = true;
        headDy = findHead();

        running = true;
        progress = 0;
        // Only the time and id are kept; finish looks the recipe up again by id.
        total = recipe.get().time();
        recipeId = recipe.get().m_6423_();
        // spin-up roar from the head.
        sl.m_5594_(null, f_58858_.m_6630_(headDy), ModSounds.ASSEMBLER_SPINUP.get(), SoundSource.BLOCKS, 2.0f, 1f);
        sl.m_5594_(null, f_58858_.m_6630_(headDy), SoundEvents.f_12312_, SoundSource.BLOCKS, 1.5f, 0.4f);
        // Pushes running and total to clients so their tick starts copying progress.
        sync();
    }

    private Optional<AssemblingRecipe> findRecipe(ServerLevel level) {
        // First match in id order wins; the list is rebuilt and sorted on each call.
        for (AssemblingRecipe r : sortedRecipes(level.m_7465_()))
            if (r.matches(items)) return Optional.of(r);

        return Optional.empty();
    }

    private void finish(ServerLevel level) {
        // Cleared first so both the result path and the abort path leave the basin stopped.
        running = false;

        AssemblingRecipe recipe = null;
        if (recipeId != null) {
            // The recipe must still exist, be an AssemblingRecipe and still match items, since the
            // Container slot methods below do not check running and can change items mid-craft.
            Optional<? extends Recipe<?>> found = level.m_7465_().m_44043_(recipeId);
            if (found.isPresent() && found.get() instanceof AssemblingRecipe ar && ar.matches(items))
                recipe = ar;
        }

        // Cleared before the possible abort so no stale id is saved.
        recipeId = null;

        if (recipe == null) { abort("The ingredients changed while it was spinning."); return; }

        // Ingredients are consumed first, then a copy of the recipe output becomes the result, so
        // later changes to result do not touch the recipe's stack.
        recipe.consume(items);
        result = recipe.result().m_41777_();

        // Every server player inside the block's box grown by 16 in each direction gets the award.
        for (ServerPlayer sp : level.m_45976_(ServerPlayer.class, new AABB(f_58858_).m_82400_(16)))
            Chronicle.award(sp, "tech/create_a_hero");

        double x = f_58858_.m_123341_() + 0.5, y = f_58858_.m_123342_() + 1.875, z = f_58858_.m_123343_() + 0.5;
        level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.BLOCKS, 1.0f, 1.3f);
        level.m_6263_(null, x, y, z, SoundEvents.f_11739_, SoundSource.BLOCKS, 2.0f, 1.4f);
        level.m_6263_(null, x, y, z, ModSounds.ASSEMBLER_DING.get(), SoundSource.BLOCKS, 3.0f, 1.0f);

        // client-side flash and particle burst
        level.m_7696_(f_58858_, m_58900_().m_60734_(), EVENT_FLASH, 0);
        // The block event draws the burst on clients, while sync sends running false and the new
        // result.
        sync();
    }

    private void abort(String why) {
        // Resets progress and recipeId but keeps total and items; the message goes to the nearest
        // player because no player is known here.
        running = false;
        recipeId = null;
        progress = 0;
        if (f_58857_ != null) {
            f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11937_, SoundSource.BLOCKS, 1.0f, 0.8f);
            f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11738_, SoundSource.BLOCKS, 1.0f, 0.8f);
        }

        tell(null, why);
        sync();
    }

    /**
     * Failed start feedback only: a sound, particles on the server and a message, with no change
     * to craft state.
     */
    private void fizzle(@Nullable Player who, String why) {
        if (f_58857_ != null) {
            f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.6f, 1.4f);
            if (f_58857_ instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_123762_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.875,
                        f_58858_.m_123343_() + 0.5, 12, 0.5, 0.1, 0.5, 0.01);
        }

        tell(who, why);
    }

    private void tell(@Nullable Player who, String msg) {
        if (f_58857_ == null) { return; }
        // Without a given player it picks the nearest one within 16 blocks of the basin centre; if
        // none is there the message is dropped.
        Player p = who != null ? who : f_58857_.m_45924_(
                f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5, 16, false);
        if (p != null) p.m_5661_(Component.m_237113_(msg).m_130940_(ChatFormatting.GOLD), true);
    }

    private boolean noIngredients() {
        // True when every ingredient slot is empty; result is not looked at.
        for (ItemStack s : items) if (!s.m_41619_()) return false;
        return true;
    }

    //------------------------------------------------------------- interaction

    /**
     * Right-click the Basin.
     *  - empty hand: open the recipe screen.
     *  - sneak with empty hand: take the result, or take every ingredient back.
     *  - item in hand: take the result if there is one, otherwise put the item on the Basin.
     */
    public void use(Player player, InteractionHand hand) {
        // Order matters: menu first, then the running guard, then result, taking ingredients and
        // placing.
        ItemStack held = player.m_21120_(hand);

        // An empty hand without sneaking opens the menu even mid-craft, because this check comes
        // before the running guard.
        if (held.m_41619_() && !player.m_6144_()) {
            // open the recipe picker. Works empty or loaded.
            player.m_5893_(new SimpleMenuProvider(
                    (id, inv, p) -> new BasinMenu(id, inv, this, data),
                    Component.m_237113_("Assembly Basin")));
            return;
        }

        // Everything past here changes items or result, so it is blocked during a craft.
        if (running) {
            player.m_5661_(
                    Component.m_237113_("It's spinning! Wait for it to finish.").m_130940_(ChatFormatting.GOLD), true);
            return;
        }

        // A waiting result comes before both taking ingredients and placing items.
        if (!result.m_41619_()) {
            give(player, result);
            result = ItemStack.f_41583_;
            pickupSound();
            sync();
            return;
        }

        // Sneaking with an empty hand returns every ingredient, dropping what the inventory cannot
        // hold.
        if (held.m_41619_()) {
            // snatch all ingredients at once.
            boolean any = false;
            for (int i = 0; i < SLOTS; i++) {
                if (items.get(i).m_41619_()) continue;
                give(player, items.get(i));
                items.set(i, ItemStack.f_41583_);
                any = true;
            }

            if (any) { pickupSound(); sync(); }
            return;
        }

        // Inserts a copy, so the held stack is only replaced once we know how much fit.
        ItemStack left = insert(held.m_41777_());

        // nothing got in: the Basin is full.
        if (left.m_41613_() == held.m_41613_()) {
            // An equal count means not one item fit.
            player.m_5661_(
                    Component.m_237113_("The Basin is full.").m_130940_(ChatFormatting.GOLD), true);
            return;
        }

        // Creative players keep their held stack as it is; others get the remainder. Example:
        // holding 64 with room for 40 leaves 24 in hand.
        if (!player.m_150110_().f_35937_) player.m_21008_(hand, left);
        placeSound();
        sync();
    }

    /**
     * Two passes: merge into matching stacks below their max size, then place the rest in the
     * first empty slot. Returns the same stack, shrunk to what did not fit. Example: 10 coal with
     * a slot of 60 coal (max 64) and an empty slot puts 4 in the first, 6 in the empty one, and
     * returns an empty stack.
     */
    private ItemStack insert(ItemStack stack) {
        // top up existing stacks
        for (int i = 0; i < SLOTS && !stack.m_41619_(); i++) {
            ItemStack s = items.get(i);
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack) && s.m_41613_() < s.m_41741_()) {
                int n = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                s.m_41769_(n);
                stack.m_41774_(n);
            }
        }

        // then the first empty slot
        for (int i = 0; i < SLOTS && !stack.m_41619_(); i++) {
            if (!items.get(i).m_41619_()) continue;
            items.set(i, stack.m_41777_());
            // Zeroing the count ends the loop after one empty slot, since the rest goes in as one
            // stack.
            stack.m_41764_(0);
        }

        return stack;
    }

    /**
     * Auto-fill for the chosen recipe.
     *
     * Hands back anything the recipe doesn't use, counts what the Basin already holds
     * and pulls the remainder from the player's inventory. Whatever the inventory
     * can't cover is named back.
     */
    public void autoFill(Player player, AssemblingRecipe recipe) {
        // Does nothing during a craft or without a level.
        if (running || f_58857_ == null) return;
        // dump whatever isn't part of this recipe back to the player.
        for (int i = 0; i < SLOTS; i++) {
            ItemStack s = items.get(i);
            // Stacks the recipe does not use go back to the player; what counts as used is up to
            // recipe.uses.
            if (s.m_41619_() || recipe.uses(s)) continue;
            give(player, s);
            items.set(i, ItemStack.f_41583_);
        }

        Inventory inv = player.m_150109_();
        List<String> missing = new ArrayList<>();

        for (AssemblingRecipe.Entry e : recipe.entries()) {
            // Sums every basin stack this entry's ingredient accepts.
            int have = 0;
            for (ItemStack s : items)
                if (!s.m_41619_() && e.ingredient().test(s)) have += s.m_41613_();

            // need may go zero or below when the basin already holds enough; the inventory loop
            // then does not run.
            int need = e.count() - have;

            // Walks inventory slots in order, taking at most need from each. Example: need 5, a
            // slot of 3 gives 3, the next slot of 8 gives 2.
            for (int i = 0; i < inv.m_6643_() && need > 0; i++) {
                ItemStack s = inv.m_8020_(i);
                if (s.m_41619_() || !e.ingredient().test(s)) continue;
                ItemStack take = s.m_41777_();
                take.m_41764_(Math.min(need, s.m_41613_()));
                int before = take.m_41613_();
                ItemStack left = insert(take);
                int moved = before - left.m_41613_();
                // The inventory stack shrinks only by what actually went in.
                s.m_41774_(moved);
                need -= moved;
                // Nothing moved means the basin has no room left for this ingredient.
                if (moved == 0) break; // Basin is full
            }

            // Still short.
            if (need > 0) {
                ItemStack[] options = e.ingredient().m_43908_();
                // Names the shortfall with the first listed option's name, or "?" when the
                // ingredient lists none; for example a shortfall of 3 reads "3x " and that name.
                missing.add(need + "x " + (options.length > 0 ? options[0].m_41786_().getString() : "?"));
            }
        }

        // Inventory stacks were shrunk directly, so the inventory is marked changed here.
        inv.m_6596_();

        if (!missing.isEmpty())
            player.m_5661_(Component.m_237113_("Missing: " + String.join(", ", missing))
                    .m_130940_(ChatFormatting.RED), true);
        else
            placeSound();

        // Syncs in both cases, since returned items and partial fills change the basin.
        sync();
    }

    /**
     * Tries the player's inventory first; if that reports failure, the stack is dropped at the
     * player.
     */
    private static void give(Player player, ItemStack stack) {
        if (!player.m_150109_().m_36054_(stack))
            player.m_36176_(stack, false);
    }

    /**
     * Sounds play at the basin for all nearby players, since no player is left out.
     */
    private void placeSound() { f_58857_.m_5594_(null, f_58858_, SoundEvents.f_12013_, SoundSource.BLOCKS, 1f, 1f); }
    private void pickupSound() { f_58857_.m_5594_(null, f_58858_, SoundEvents.f_12019_, SoundSource.BLOCKS, 0.5f, 1.2f); }

    /** Pops everything out into the world. */
    public void dropAll() {
        // Ingredients drop one block above the basin; a non-empty result drops at the corner one
        // block up and is then cleared.
        if (f_58857_ == null) return;
        Containers.m_19010_(f_58857_, f_58858_.m_7494_(), items);
        if (!result.m_41619_()) {
            Containers.m_18992_(f_58857_, f_58858_.m_123341_(), f_58858_.m_123342_() + 1, f_58858_.m_123343_(), result);
            result = ItemStack.f_41583_;
        }
    }

    //-------------------------------------------------- Container

    /** 9 ingredients + 1 result. */
    @Override public int m_6643_() { return SLOTS + 1; }
    /**
     * Empty only when all ingredient slots and the result are empty.
     */
    @Override public boolean m_7983_() { return noIngredients() && result.m_41619_(); }

    @Override
    public ItemStack m_8020_(int slot) { return slot == RESULT ? result : items.get(slot); }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        // The result is split in place; ingredient slots go through ContainerHelper. Sync runs
        // only when something came out.
        ItemStack out = slot == RESULT ? result.m_41620_(count) : ContainerHelper.m_18969_(items, slot, count);
        if (!out.m_41619_()) sync();
        return out;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        // Takes the whole slot; for RESULT the field is reset to empty.
        ItemStack out = slot == RESULT ? result : ContainerHelper.m_18966_(items, slot);
        if (slot == RESULT) result = ItemStack.f_41583_;
        return out;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // RESULT goes to the result field, other indices to items.
        if (slot == RESULT) result = stack; else items.set(slot, stack);
        sync();
    }

    /** Only ingredient slots accept items, and only while idle. */
    @Override public boolean m_7013_(int slot, ItemStack stack) { return slot != RESULT && !running; }
    /**
     * Valid while this is still the block entity at its position and the player is within 10
     * blocks, a squared distance under 100, of the point one block above the basin centre.
     */
    @Override public boolean m_6542_(Player player) {
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1, f_58858_.m_123343_() + 0.5) < 100;
    }
    @Override public void m_6211_() {
        // Clears all ingredient slots and the result but leaves craft state alone.
        for (int i = 0; i < SLOTS; i++) items.set(i, ItemStack.f_41583_);
        result = ItemStack.f_41583_;
    }

    /**
     * Public way for other code to trigger sync.
     */
    public void markForSync() { sync(); }

    private void sync() {
        // Marks dirty for saving; on the server it also sends a block update with flag 3 so
        // clients get the update tag.
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    //-------------------------------------------------------- persistence

    @Override
    protected void m_183515_(CompoundTag tag) {
        // The full save adds Powered and Recipe to the shared fields; clients never get these two.
        super.m_183515_(tag);
        writeShared(tag);
        tag.m_128379_("Powered", powered);
        if (recipeId != null) tag.m_128359_("Recipe", recipeId.toString());
    }

    private void writeShared(CompoundTag tag) {
        CompoundTag inv = new CompoundTag();
        ContainerHelper.m_18976_(inv, items, true);
        tag.m_128365_("Inv", inv);
        // Result is written only when non-empty; loading treats a missing key as empty.
        if (!result.m_41619_()) tag.m_128365_("Result", result.m_41739_(new CompoundTag()));
        tag.m_128379_("Running", running);
        tag.m_128405_("Progress", progress);
        tag.m_128405_("Total", total);
        tag.m_128379_("Formed", formed);
        tag.m_128405_("HeadDy", headDy);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        // Update tags lack Powered and Recipe, so on load from one powered keeps its value while
        // recipeId becomes null.
        super.m_142466_(tag);
        // clear first so slots missing from the tag end up empty.
        for (int i = 0; i < SLOTS; i++) items.set(i, ItemStack.f_41583_);
        // Fills only the slots present in the tag.
        ContainerHelper.m_18980_(tag.m_128469_("Inv"), items);
        result = tag.m_128441_("Result") ? ItemStack.m_41712_(tag.m_128469_("Result")) : ItemStack.f_41583_;
        running = tag.m_128471_("Running");
        progress = tag.m_128451_("Progress");
        total = tag.m_128451_("Total");
        formed = tag.m_128471_("Formed");
        headDy = tag.m_128451_("HeadDy");

        if (tag.m_128441_("Powered")) powered = tag.m_128471_("Powered");

        // A missing Recipe key leaves no recipe to check again, so finish would abort.
        recipeId = tag.m_128441_("Recipe") ? ResourceLocation.m_135820_(tag.m_128461_("Recipe")) : null;
    }

    @Override
    public CompoundTag m_5995_() {
        // Update tag: the shared fields only, without Powered and Recipe.
        CompoundTag tag = new CompoundTag();
        writeShared(tag);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // The packet carries this entity's update tag to clients.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Box spans 6 blocks each way and 20 up, enough to keep a head at HEAD_MAX of 18 in view.
     */
    @Override
    public AABB getRenderBoundingBox() {
        // the head floats up to HEAD_MAX above us.
        return new AABB(f_58858_.m_7918_(-6, 0, -6), f_58858_.m_7918_(7, 20, 7));
    }
}
