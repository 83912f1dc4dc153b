package com.dravoro.metromanlives.warsuit;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.station.GaragePartBlock;
import com.dravoro.metromanlives.station.GarageShape;
import com.dravoro.metromanlives.station.MechStationBlockEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * The garage bots put Warsuit pieces on a player or take them off. A right-click in a garage bay
 * starts a job: the player is held at the stand point while a server-side timeline runs. After a
 * lead-in, each piece gets one step with its own sounds and is moved between pack and slot at a
 * fixed tick of that step; a short closing sequence follows, and a fitting tops up the suit's
 * charge from the station's energy.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class Fitting {
    /** Ticks before the first piece is handled. */
    public static final int LAUNCH = 25;
    /** Ticks per piece. */
    public static final int PER = 22;
    /** Tick within a piece's step at which it is put on or taken off. */
    public static final int ARRIVE = 14;
    /** Ticks after the last piece before the job ends. */
    public static final int FINISH = 30;
    /** Station FE per point of suit charge. */
    static final int FE_PER_CHARGE = 20;
    /** Distance from the station core to where the player stands in the bay. */
    public static final double STAND_D = 2.1;
    /** Slots in fitting order. */
    public static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

    /**
     * One fitting in flight. Keeps the bay's core and facing from the moment the player
     * right-clicked.
     */
    private static final class Job {
        final ServerLevel level;
        final BlockPos core;
        final Direction facing;
        final UUID player;
        final boolean off;
        /** Slot index per step, in the order the pieces are handled. */
        final byte[] steps;
        /** Ticks since the job started. Past {@link #length} the job is done. */
        int age;

        Job(final ServerLevel level, final BlockPos core, final Direction facing,
                final UUID player, final boolean off, final byte[] steps) {
            this.level = level;
            this.core = core;
            this.facing = facing;
            this.player = player;
            this.off = off;
            this.steps = steps;
        }

        /** Total ticks of this job. */
        int length() {
            // Example: two pieces give 25 + 22 * 2 + 30 = 99 ticks, and tick() reports done once
            // age reaches that value, so the job runs one tick past it.
            return LAUNCH + PER * steps.length + FINISH;
        }
    }

    /**
     * Only ever read and changed from the server tick and right-click handlers; a job leaves this
     * list when it finishes or when its player, station or bay stops qualifying.
     */
    private static final java.util.List<Job> JOBS = new java.util.ArrayList<>();

    private Fitting() {
    }

    /** Total ticks of a job with this many pieces. */
    public static int length(final int steps) {
        return LAUNCH + PER * steps + FINISH;
    }

    /** True while a job is running for this player. */
    public static boolean fitting(final Player p) {
        for (final Job j : JOBS) {
            if (j.player.equals(p.m_20148_())) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static MechStationBlockEntity station(final Level level, final BlockPos pos) {
        final BlockState st = level.m_8055_(pos);
        // A click on any part block of the garage resolves to its core, so every bay block reaches
        // the same station.
        final BlockPos core = st.m_60734_() instanceof GaragePartBlock
                ? GaragePartBlock.corePos(pos, st) : pos;
        return level.m_7702_(core) instanceof final MechStationBlockEntity be && be.garage()
                ? be : null;
    }

    /** Whether the player stands inside the bay. */
    private static boolean inside(final MechStationBlockEntity be, final Player p) {
        final double[] l = GarageShape.local(be.m_58899_(), be.facing(), p.m_20182_());
        // Bounds are in the bay's local frame: within 2.2 to either side, 0.2 to 4.3 along the
        // bay, and from just below the floor to 3 blocks up.
        return Math.abs(l[0]) < 2.2 && l[1] > 0.2 && l[1] < 4.3 && l[2] > -0.5 && l[2] < 3.0;
    }

    private static boolean busy(final MechStationBlockEntity be) {
        for (final Job j : JOBS) {
            // Both core and level must match, because the same position can hold a station in
            // another dimension.
            if (j.core.equals(be.m_58899_()) && j.level == be.m_58904_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Right-click in the bay with a Warsuit piece in hand starts a fitting; shift + empty hand
     * takes the worn pieces off. The event is cancelled in either case.
     */
    @SubscribeEvent
    public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
        final Player p = event.getEntity();
        final Level level = p.m_9236_();
        final MechStationBlockEntity be = station(level, event.getPos());
        if (be == null || !inside(be, p)) {
            return;
        }
        final ItemStack held = event.getItemStack();
        final boolean on = WarsuitItem.is(held) && !p.m_6144_();
        final boolean off = held.m_41619_() && p.m_6144_() && Warsuit.pieces(p) > 0;
        if (!on && !off) {
            return;
        }
        // The event is cancelled on both sides so the client never runs the block's own use action
        // or places the held item, even when the server later refuses the job.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
        if (level.f_46443_ || !(p instanceof ServerPlayer sp)) {
            return;
        }
        // One job per station and one per player; a bay value other than zero also counts as busy.
        if (be.bay() != 0 || busy(be) || fitting(sp)) {
            sp.m_5661_(Component.m_237113_("The garage bots are busy.")
                    .m_130938_(s -> s.m_178520_(0xFF5A3D)), true);
            return;
        }
        final byte[] steps = on ? stepsOn(sp) : stepsOff(sp);
        // An empty step list only happens when putting on, because off already requires at least
        // one worn piece.
        if (steps.length == 0) {
            sp.m_5661_(Component.m_237113_("You're already wearing every Warsuit piece you carry.")
                    .m_130938_(s -> s.m_178520_(0xFF5A3D)), true);
            return;
        }
        // The core position is stored as an immutable copy so the job keeps it even if the block
        // entity's position object is reused.
        final Job j = new Job(sp.m_284548_(), be.m_58899_().m_7949_(),
                be.facing(), sp.m_20148_(), off, steps);
        JOBS.add(j);
        // The first pin turns the player to face along the bay with a level pitch; later pins keep
        // whatever pitch they have.
        pin(j, sp, true);
        WarsuitNet.toNear(j.level, j.core,
                new WarsuitNet.Fit(j.core, sp.m_19879_(), off, steps));
        sp.m_5661_(Component.m_237113_(off
                ? "Hold still: the bots are unbolting the Warsuit."
                : "Hold still: the bots are suiting you up.")
                .m_130938_(s -> s.m_178520_(0x41C9B4)), true);
        final Vec3 c = GarageShape.world(j.core, j.facing, 0, Fitting.STAND_D, 1);
        j.level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.MECH_SERVO.get(),
                SoundSource.BLOCKS, 0.6f, 1.9f);
        j.level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11736_,
                SoundSource.BLOCKS, 0.4f, 1.8f);
    }

    /** Slots without a worn Warsuit piece that the player carries one for, in fitting order. */
    private static byte[] stepsOn(final ServerPlayer p) {
        final java.util.List<Byte> out = new java.util.ArrayList<>();
        // Slots already holding a Warsuit piece are skipped, and so is any slot the player carries
        // no matching piece for.
        for (byte i = 0; i < SLOTS.length; i++) {
            if (!WarsuitItem.is(p.m_6844_(SLOTS[i])) && find(p, SLOTS[i]) >= 0) {
                out.add(i);
            }
        }
        final byte[] b = new byte[out.size()];
        for (int i = 0; i < b.length; i++) {
            b[i] = out.get(i);
        }
        return b;
    }

    /** Worn slots, head down to feet — the reverse of fitting. */
    private static byte[] stepsOff(final ServerPlayer p) {
        final java.util.List<Byte> out = new java.util.ArrayList<>();
        for (int i = SLOTS.length - 1; i >= 0; i--) {
            if (WarsuitItem.is(p.m_6844_(SLOTS[i]))) {
                out.add((byte) i);
            }
        }
        final byte[] b = new byte[out.size()];
        for (int i = 0; i < b.length; i++) {
            b[i] = out.get(i);
        }
        return b;
    }

    /** Selected slot first, so the piece the player is holding is the one that moves. */
    private static int find(final Player p, final EquipmentSlot slot) {
        final Inventory inv = p.m_150109_();
        final int sel = inv.f_35977_;
        // The selected hotbar slot is tried first; only then is the main inventory scanned from
        // index 0.
        if (fits(inv.m_8020_(sel), slot)) {
            return sel;
        }
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            if (fits(inv.f_35974_.get(i), slot)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean fits(final ItemStack st, final EquipmentSlot slot) {
        return st.m_41720_() instanceof final WarsuitItem w
                && w.m_266204_().m_266308_() == slot;
    }

    // -- holding the player ---------------------------------------------------------------------------

    /** Keeps the player at the stand point, teleporting them back when they drift; with turn set
     *  they are also faced along the bay with a level pitch. */
    private static void pin(final Job j, final ServerPlayer p, final boolean turn) {
        final Vec3 at = GarageShape.world(j.core, j.facing, 0, STAND_D, 0.125);
        final float yaw = j.facing.m_122435_();
        final double dx = p.m_20185_() - at.f_82479_;
        final double dz = p.m_20189_() - at.f_82481_;
        // A teleport is sent only when turning or on drift of more than about 0.055 blocks
        // sideways (0.003 squared) or 0.3 vertically, so a standing player is not resent every
        // tick.
        if (turn || dx * dx + dz * dz > 0.003 || Math.abs(p.m_20186_() - at.f_82480_) > 0.3) {
            p.f_8906_.m_9774_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, turn ? 0f : p.m_146909_());
        }
        // Clearing motion and fall distance each tick stops momentum from carrying the player out
        // and stops fall damage from building up while pinned.
        p.m_20256_(Vec3.f_82478_);
        p.f_19789_ = 0f;
    }

    // -- timeline ------------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(final TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) {
            return;
        }
        final java.util.Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            final Job j = it.next();
            final ServerPlayer p = j.level.m_7654_().m_6846_().m_11259_(j.player);
            final MechStationBlockEntity be = j.level.m_46749_(j.core)
                    && j.level.m_7702_(j.core) instanceof final MechStationBlockEntity b
                    && b.garage() ? b : null;
            // Any broken condition drops the job and sends an empty step list to nearby clients,
            // so they stop the fitting animation; -1 stands for an absent player.
            if (p == null || !p.m_6084_() || p.m_9236_() != j.level || be == null
                    || be.bay() != 0 || p.m_20182_().m_82554_(
                            GarageShape.world(j.core, j.facing, 0, STAND_D, 0)) > 3) {
                it.remove();
                WarsuitNet.toNear(j.level, j.core,
                        new WarsuitNet.Fit(j.core, p != null ? p.m_19879_() : -1, j.off, new byte[0]));
                continue;
            }
            if (tick(j, p, be)) {
                it.remove();
            }
        }
    }

    /** One tick of the job. True when the job is finished. */
    private static boolean tick(final Job j, final ServerPlayer p,
            final MechStationBlockEntity be) {
        // Post-increment: t counts from 0, so the first tick of the job is t = 0.
        final int t = j.age++;
        pin(j, p, false);
        final Vec3 c = GarageShape.world(j.core, j.facing, 0, STAND_D, 1);
        // lead-in: two servo beats
        if (t == 2 || t == 12) {
            j.level.m_6263_(null, c.f_82479_, c.f_82480_ + 1, c.f_82481_, ModSounds.MECH_SERVO.get(),
                    SoundSource.BLOCKS, 0.4f, 2f);
        }
        // Example: t = 61 gives k = (61 - 25) / 22 = 1 and u = 14, so the second piece swaps on
        // this tick. For t below LAUNCH these values are negative, which the t >= LAUNCH check
        // excludes.
        final int k = (t - LAUNCH) / PER;
        final int u = (t - LAUNCH) % PER;
        if (t >= LAUNCH && k < j.steps.length) {
            final EquipmentSlot slot = SLOTS[j.steps[k]];
            // Height rises by half a block per slot index, from 0.375 at the feet to 1.875 at the
            // head.
            final Vec3 at = GarageShape.world(j.core, j.facing, 0, STAND_D, 0.375 + 0.5 * j.steps[k]);
            if (u == 1) { // start of the piece's step
                j.level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.MECH_SERVO.get(),
                        SoundSource.BLOCKS, 0.35f, 1.8f);
            }
            if (u == ARRIVE - 3 || u == ARRIVE + 3) { // welds before and after the swap
                j.level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.MICROBOT_WELD.get(),
                        SoundSource.BLOCKS, 0.6f, 1.1f);
            }
            if (u == ARRIVE) { // the piece moves between pack and slot
                if (j.off) {
                    takeOff(p, slot);
                } else {
                    putOn(p, slot);
                }
                j.level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 10,
                        0.25, 0.15, 0.25, 0.05);
            }
        }
        // fin counts ticks after the last piece's step, so the closing cues at 2, 10 and 12 all
        // fall before the job ends at fin = 30.
        final int fin = t - LAUNCH - PER * j.steps.length;
        if (fin == 2 && !j.off) {
            j.level.m_6263_(null, c.f_82479_, c.f_82480_ + 0.7, c.f_82481_, ModSounds.MECH_HYDRAULIC.get(),
                    SoundSource.PLAYERS, 0.8f, 1.5f);
        }
        if (fin == 10 && !j.off) {
            j.level.m_6263_(null, c.f_82479_, c.f_82480_ - 1, c.f_82481_, SoundEvents.f_11874_,
                    SoundSource.PLAYERS, 0.6f, 1.4f);
            j.level.m_6263_(null, c.f_82479_, c.f_82480_ + 0.7, c.f_82481_, ModSounds.MECH_HUD_BEEP.get(),
                    SoundSource.PLAYERS, 0.7f, 1.2f);
            final Vec3 f = GarageShape.world(j.core, j.facing, 0, STAND_D, 0.175);
            j.level.m_8767_(ParticleTypes.f_123744_, f.f_82479_, f.f_82480_, f.f_82481_, 12, 0.2, 0.02, 0.2, 0.02);
        }
        if (fin == 12) {
            // Charge is only topped up when putting on; taking off reports no charge.
            final int topped = j.off ? 0 : topUp(p, be);
            p.m_5661_(Component.m_237113_(j.off ? "Warsuit off. The pieces are in your pack."
                    : topped > 0 ? "Warsuit fitted. The station charged the cell (+" + topped + ")."
                            : "Warsuit fitted.").m_130938_(s -> s.m_178520_(0x41C9B4)), true);
        }
        return t >= j.length();
    }

    /**
     * Moves one piece from the pack into its slot; whatever was worn there goes to the pack or is
     * dropped.
     */
    private static void putOn(final ServerPlayer p, final EquipmentSlot slot) {
        final int i = find(p, slot);
        // The check runs again at swap time because the inventory or worn slot may have changed
        // since the job was planned; if so, the step does nothing.
        if (i < 0 || WarsuitItem.is(p.m_6844_(slot))) {
            return;
        }
        final Inventory inv = p.m_150109_();
        // Only one item is split off the stack, so a stack of several pieces keeps the rest in
        // place.
        final ItemStack piece = inv.m_8020_(i).m_41620_(1);
        final ItemStack old = p.m_6844_(slot);
        p.m_8061_(slot, piece);
        // The previously worn non-Warsuit item goes back to the pack, or is dropped if the pack is
        // full, so it is never lost.
        if (!old.m_41619_() && !inv.m_36054_(old)) {
            p.m_36176_(old, false);
        }
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                SoundEvents.f_11679_, SoundSource.PLAYERS, 1f, 1f);
    }

    /**
     * Moves a worn piece into the pack, or drops it if the pack is full. The suit state is saved
     * before the chest piece comes off.
     */
    private static void takeOff(final ServerPlayer p, final EquipmentSlot slot) {
        final ItemStack worn = p.m_6844_(slot);
        if (!WarsuitItem.is(worn)) {
            return;
        }
        if (slot == EquipmentSlot.CHEST) {
            // Saved while the chest piece is still worn, before the slot is emptied.
            Warsuit.save(p);
        }
        p.m_8061_(slot, ItemStack.f_41583_);
        if (!p.m_150109_().m_36054_(worn)) {
            p.m_36176_(worn, false);
        }
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                SoundEvents.f_11677_, SoundSource.PLAYERS, 1f, 0.8f);
    }

    /**
     * Charges the suit from the station's energy buffer, FE_PER_CHARGE FE per point, up to what
     * the suit is missing. Returns the charge added.
     */
    private static int topUp(final ServerPlayer p, final MechStationBlockEntity be) {
        // The cap of stored FE / 20 rounds down. Example: 990 FE against 60 missing charge allows
        // 49 points, using 980 FE.
        final int want = Math.min(Warsuit.missingCharge(p), be.energy.getEnergyStored() / FE_PER_CHARGE);
        // Charge is added only if use() accepts the whole amount; otherwise nothing is added and 0
        // is returned.
        if (want > 0 && be.energy.use(want * FE_PER_CHARGE)) {
            return Warsuit.addCharge(p, want);
        }
        return 0;
    }
}
