/*
 * Keeps the parts players lay on a reanimation table and runs a timed lightning ritual. The ritual
 * either raises a new reanimen from a full standard recipe or moves a nearby owned one up a tier.
 * use() accepts parts, capped per item by the largest count any recipe asks for, reports progress,
 * and tries to start if the block is already powered. checkPower starts the ritual on a fresh
 * power edge. tryStart checks recipes and spends one with take, then begin records the body and
 * tier and sets the ritual to 0. serverTick advances the ritual, strikes at tick 60 to apply the
 * tier, and resets at 100, while clientTick only counts ticks for display.
 */
package com.dravoro.metromanlives.reanimen;

import com.dravoro.metromanlives.chronicle.Chronicle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Per-table state: the parts laid in, and the lightning ritual when it fires. */
public class ReanimationTableBlockEntity extends BlockEntity {

    /**
     * serverTick resets once the count reaches this, so ritual ticks 0 to 99 run; clientTick stops
     * counting here.
     */
    static final int RITUAL = 100;  // total ritual length in ticks
    /**
     * Must stay below RITUAL: earlier ticks gather charge, later ones up to RITUAL show settling
     * embers.
     */
    static final int STRIKE = 60;   // tick the bolt lands on

    /**
     * use() merges a laid item into any matching stack, and take() removes stacks it empties.
     */
    private final List<ItemStack> parts = new ArrayList<>();
    @Nullable private UUID owner;       // the last player to lay a part
    private int ritual = -1;            // -1 idle, else ticks since ignition
    /**
     * Last seen power state, saved with the block, so checkPower reacts only to an
     * unpowered-to-powered change and a reload does not retrigger it.
     */
    private boolean wasPowered;

    // The reanimen this build is for, and which tier we are building.
    @Nullable private UUID body;
    /**
     * Set together with body by begin and cleared together when the ritual ends; null means no
     * build is in progress.
     */
    @Nullable private Tier building;

    public ReanimationTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModReanimen.TABLE_BE.get(), pos, state);
    }

    /**
     * Returns the live list, so callers see and change the table's contents directly.
     */
    public List<ItemStack> parts() { return parts; }
    /**
     * Idle is -1; on the client the count advances locally between the server's syncs.
     */
    public int ritual() { return ritual; }

    public Direction facing() {
        return m_58900_().m_61143_(ReanimationTableBlock.FACING);
    }

    /** Top of the slab. */
    Vec3 top() { return Vec3.m_82539_(f_58858_).m_82520_(0, 13.0 / 16, 0); }

    /** Where the bolt comes down, high above the table. */
    Vec3 rodTip() { return Vec3.m_82539_(f_58858_).m_82520_(0, 3.6, 0); }

    // ---- parts and recipes ----

    private int have(Tier.Part part) {
        // Sums across every matching stack, so split stacks add up, e.g. 3 and 2 of the same item
        // give 5.
        int n = 0;
        for (ItemStack s : parts) if (part.matches(s)) n += s.m_41613_();
        return n;
    }

    /** What one stack tops out at: the biggest count any recipe asks for of that item. */
    private static int wanted(ItemStack stack) {
        // Zero means no recipe uses the item, which use() treats as not a part. Example: one tier
        // asking 4 and another asking 6 of an item gives a cap of 6. Parts without an item are
        // skipped.
        int n = 0;
        for (Tier t : Tier.values())
            for (Tier.Part p : t.cost)
                if (p.item() != null && p.matches(stack))
                    n = Math.max(n, p.count());
        return n;
    }

    /**
     * Parts without an item are skipped, so they never block a recipe.
     */
    private boolean complete(Tier tier) {
        for (Tier.Part p : tier.cost)
            if (p.item() != null && have(p) < p.count()) return false;
        return true;
    }

    /** Spend one recipe's worth. Anything beyond that stays on the table. */
    private void take(Tier tier) {
        // Expects complete(tier) to hold, since it never checks that need reached zero. Matching
        // stacks drain in list order, e.g. needing 5 from stacks of 3 and 4 leaves 0 and 2.
        for (Tier.Part p : tier.cost) {
            if (p.item() == null) continue;
            int need = p.count();
            for (ItemStack s : parts) {
                if (need <= 0) break;
                if (!p.matches(s)) continue;
                int d = Math.min(need, s.m_41613_());
                s.m_41774_(d);
                need -= d;
            }
        }
        // Emptied stacks are removed so they do not linger as zero-count entries in status or the
        // saved list.
        parts.removeIf(ItemStack::m_41619_);
    }

    // ---- interaction ----

    void use(Player player, InteractionHand hand) {
        if (ritual >= 0) return; // mid-ritual: leave it be
        ItemStack held = player.m_21120_(hand);

        // An empty hand while sneaking returns every part, dropping whatever does not fit in the
        // inventory. An empty hand while not sneaking does nothing.
        if (held.m_41619_()) {
            if (player.m_6144_()) {
                for (ItemStack s : parts) {
                    if (!player.m_150109_().m_36054_(s)) player.m_36176_(s, false);
                }
                parts.clear();
                changed();
            }
            return;
        }

        // Only lay parts, and no more than any recipe asks for.
        int fits = wanted(held);
        if (fits <= 0) {
            player.m_5661_(Component.m_237115_("reanimen.metromanlives.table.not_part")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // The cap applies to what is already laid plus what is added, e.g. a cap of 6 with 4 laid
        // and 5 held takes 2.
        int have = 0;
        for (ItemStack s : parts) if (ItemStack.m_150942_(s, held)) have += s.m_41613_();
        int take = Math.min(held.m_41613_(), fits - have);
        // Already at the cap: nothing is taken and the player is told they have enough.
        if (take <= 0) {
            player.m_5661_(Component.m_237110_(
                    "reanimen.metromanlives.table.enough", held.m_41786_())
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }

        // A copy with the taken count is laid or merged; the held stack is shrunk afterwards, and
        // only when that ability flag is off.
        ItemStack add = held.m_255036_(take);
        boolean merged = false;
        for (ItemStack s : parts) {
            if (ItemStack.m_150942_(s, add)) {
                s.m_41769_(take);
                merged = true;
                break;
            }
        }
        if (!merged) parts.add(add);
        if (!player.m_150110_().f_35937_) held.m_41774_(take);

        // The last player to lay a part becomes the owner, whose limit, messages and award the
        // ritual uses.
        owner = player.m_20148_();
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_12470_, SoundSource.BLOCKS, 0.8f, 0.7f);
        changed();

        status(player);

        // A table that is already powered starts at once, because checkPower only reacts to a
        // change in power.
        if (ReanimationTableBlock.powered(f_58857_, f_58858_, m_58900_())) tryStart();
    }

    /**
     * Shows the laid parts, then what the closest build still needs, or that it is ready.
     */
    private void status(Player player) {
        var on = Component.m_237115_("reanimen.metromanlives.table.on");
        if (parts.isEmpty()) on.m_7220_(Component.m_237115_("reanimen.metromanlives.table.nothing"));
        for (int i = 0; i < parts.size(); i++) {
            on.m_130946_(i == 0 ? " " : ", ").m_130946_(parts.get(i).m_41613_() + " ").m_7220_(parts.get(i).m_41786_());
        }
        player.m_5661_(on.m_130940_(ChatFormatting.GRAY), false);

        // The closest build among the parts laid in; standard when nothing fits.
        Tier next = Tier.STANDARD;
        // A tier replaces the choice only when at least one of its parts is laid and it is missing
        // fewer items; the STANDARD clause seeds the choice only while nothing is set. Example:
        // STANDARD missing 3 with nothing laid, an upgrade missing 1 with 2 laid, so the upgrade
        // is shown.
        int bestMissing = Integer.MAX_VALUE;
        for (Tier t : Tier.values()) {
            int missing = 0, have = 0;
            for (Tier.Part p : t.cost) {
                if (p.item() == null) continue;
                missing += Math.max(0, p.count() - have(p));
                have += have(p);
            }
            if (have > 0 && missing < bestMissing || bestMissing == Integer.MAX_VALUE && t == Tier.STANDARD) {
                next = t; bestMissing = missing;
            }
        }
        Tier need = next;
        var nb = Component.m_237110_("reanimen.metromanlives.table.need",
                Component.m_237115_("entity.metromanlives.reanimen." + need.key()));
        boolean first = true;
        for (Tier.Part p : need.cost) {
            if (p.item() == null) continue;
            int miss = p.count() - have(p);
            if (miss <= 0) continue;
            // Parts whose id begins with # are shown under one shared armor label instead of an
            // item name.
            Component name = p.id().startsWith("#")
                    ? Component.m_237115_("reanimen.metromanlives.table.iron_armor")
                    : new ItemStack(p.item()).m_41786_();
            nb.m_130946_(first ? " " : ", ").m_130946_(miss + " ").m_7220_(name);
            first = false;
        }
        // If first is still true, no part is missing, so the ready message replaces the list and
        // shows in green rather than yellow.
        if (first) {
            nb = Component.m_237110_(need == Tier.STANDARD
                    ? "reanimen.metromanlives.table.ready"
                    : "reanimen.metromanlives.table.ready_upgrade",
                    Component.m_237115_("entity.metromanlives.reanimen." + need.key()));
        }
        player.m_5661_(nb.m_130940_(first ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
    }

    /**
     * Only the server spills items; the list is then cleared so nothing can drop twice.
     */
    void dropAll() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            for (ItemStack s : parts)
                Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1, f_58858_.m_123343_() + 0.5, s);
            parts.clear();
        }
    }

    /**
     * Starts only on a rising edge, so a table that stays powered never restarts itself.
     */
    void checkPower() {
        boolean powered = ReanimationTableBlock.powered(f_58857_, f_58858_, m_58900_());
        if (powered && !wasPowered) tryStart();
        wasPowered = powered;
    }

    // ---- the ritual ----

    private void say(String key, ChatFormatting color, Object... args) {
        // Reaches the owner only when online and close: the distance check is squared, so 4096
        // means 64 blocks.
        if (owner == null || f_58857_.m_7654_() == null) return;
        ServerPlayer p = f_58857_.m_7654_().m_6846_().m_11259_(owner);
        if (p != null && p.m_20238_(Vec3.m_82512_(f_58858_)) < 4096)
            p.m_5661_(Component.m_237110_(key, args).m_130940_(color), true);
    }

    private void tryStart() {
        // Does nothing while a ritual runs, when there is no owner, or off the server.
        if (ritual >= 0 || owner == null || !(f_58857_ instanceof ServerLevel sl)) return;
        ServerPlayer p = sl.m_7654_().m_6846_().m_11259_(owner);
        Vec3 rod = top();
        Direction facing = facing();
        // The body faces opposite the table's facing.
        float yaw = facing.m_122424_().m_122435_();

        // Standard: raise a new reanimen.
        if (complete(Tier.STANDARD)) {
            int cap = sl.m_46469_().m_46215_(ModReanimen.MAX_REANIMEN);
            // The limit is checked before anything is spent, so a refusal leaves the parts on the
            // table.
            if (ReanimenEntity.countOwned(sl, owner) >= cap) {
                say("reanimen.metromanlives.table.too_many", ChatFormatting.RED, cap);
                return;
            }
            if (p == null) { say("reanimen.metromanlives.table.no_owner", ChatFormatting.RED); return; }

            ReanimenEntity r = ModReanimen.REANIMEN.get().m_20615_(sl);
            // Parts are taken only once the entity exists, so a failed creation costs nothing.
            if (r == null) return;
            take(Tier.STANDARD);
            r.m_7678_(rod.f_82479_, rod.f_82480_, rod.f_82481_, yaw, 0);
            r.m_5616_(yaw); r.f_20883_ = yaw;
            r.setOwner(p);
            r.setTier(Tier.STANDARD);
            r.setWake(140);
            // The offset along facing is zero, so post is the block directly above the table.
            r.post = f_58858_.m_5484_(facing, 0).m_7494_();
            sl.m_7967_(r);
            begin(r, Tier.STANDARD);
            return;
        }

        // Otherwise we are raising a living reanimen a tier: find the nearest
        // one of the tier below close to the table.
        for (Tier next : Tier.values()) {
            // Tiers are tried in declaration order and the first complete one wins; the source
            // tier is the one declared just before it.
            if (next == Tier.STANDARD || !complete(next)) continue;
            Tier from = Tier.values()[next.ordinal() - 1];
            ReanimenEntity body = null;
            // 256 is 16 blocks squared, so the closest idle, living body of the right tier and
            // owner within 16 blocks of the slab top is chosen.
            double best = 256;
            for (ReanimenEntity r : sl.m_6443_(ReanimenEntity.class,
                    new AABB(f_58858_).m_82400_(16),
                    e -> e.m_6084_() && owner.equals(e.m_21805_()) && e.tier() == from && !e.busy())) {
                double d = r.m_20238_(rod);
                if (d < best) { best = d; body = r; }
            }
            // With no body nothing is taken, and the method returns instead of trying a later
            // complete tier.
            if (body == null) {
                say("reanimen.metromanlives.table.no_body", ChatFormatting.RED,
                        Component.m_237115_("entity.metromanlives.reanimen." + from.key()));
                return;
            }
            take(next);
            // A burst where he stood, then he is moved onto the table.
            sl.m_8767_(ParticleTypes.f_123760_, body.m_20185_(), body.m_20227_(0.5), body.m_20189_(),
                    30, 0.4, 0.8, 0.4, 0.3);
            body.m_7678_(rod.f_82479_, rod.f_82480_, rod.f_82481_, yaw, 0);
            body.m_5616_(yaw); body.f_20883_ = yaw;
            // Navigation, target and motion are cleared so the body stays on the table through the
            // ritual.
            body.m_21573_().m_26573_();
            body.m_6710_(null);
            body.m_20256_(Vec3.f_82478_);
            body.setWake(140);
            begin(body, next);
            return;
        }

        say("reanimen.metromanlives.table.incomplete", ChatFormatting.YELLOW);
    }

    /**
     * Ritual 0 makes serverTick run from its next call, and the change is synced so clients start
     * counting too.
     */
    private void begin(ReanimenEntity body, Tier building) {
        this.body = body.m_20148_();
        this.building = building;
        this.ritual = 0;
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.0f, 0.6f);
        changed();
    }

    // ---- ticking ----

    public static void serverTick(Level level, BlockPos pos, BlockState state, ReanimationTableBlockEntity be) {
        // Idle tables and client levels return at once. t holds the value before the increment, so
        // the first run sees 0.
        if (be.ritual < 0 || !(level instanceof ServerLevel sl)) return;
        int t = be.ritual++;
        Vec3 rod = be.rodTip();
        Direction facing = be.facing();

        if (t < STRIKE) {
            // Gathering charge: particles climb the posts and the rod, more as it builds.
            if (t % 4 == 0) {
                // Two posts at offsets -1 and +1 along facing; the particle height cycles every 20
                // ticks from 1 to 2.9 above the block.
                for (int side = -1; side <= 1; side += 2) {
                    Vec3 post = Vec3.m_82539_(pos.m_5484_(facing, side)).m_82520_(0, 1 + (t % 20) / 10.0, 0);
                    sl.m_8767_(ParticleTypes.f_175830_,
                            post.f_82479_, post.f_82480_, post.f_82481_, 4, 0.10, 0.2, 0.10, 0.05);
                }
                // The burst grows from 3 particles at tick 0 to 8 at tick 56.
                sl.m_8767_(ParticleTypes.f_175830_,
                        rod.f_82479_, rod.f_82480_, rod.f_82481_, 3 + t / 10, 0.10, 0.3, 0.10, 0.10);
            }
            if (t % 10 == 0) {
                // Pitch rises with the charge, from 0.5 at tick 0 to about 1.33 at tick 50.
                level.m_5594_(null, pos, SoundEvents.f_11698_, SoundSource.BLOCKS, 0.6f, 0.5f + t / (float) STRIKE);
                level.m_5594_(null, pos, SoundEvents.f_11737_, SoundSource.BLOCKS, 1.0f, 0.5f + t / (float) STRIKE);
            }
        } else if (t == STRIKE) {
            // The strike: a visual-only bolt at the rod tip.
            LightningBolt bolt = EntityType.f_20465_.m_20615_(sl);
            if (bolt != null) {
                bolt.m_6027_(rod.f_82479_, rod.f_82480_ - 0.5, rod.f_82481_);
                bolt.m_20874_(true);
                sl.m_7967_(bolt);
            }
            level.m_5594_(null, pos, SoundEvents.f_12089_, SoundSource.BLOCKS, 2.0f, 0.8f);
            Vec3 top = be.top();
            sl.m_8767_(ParticleTypes.f_175830_,
                    top.f_82479_, top.f_82480_ + 0.4, top.f_82481_, 80, 0.8, 0.3, 0.8, 0.5);
            sl.m_8767_(ParticleTypes.f_123755_,
                    top.f_82479_, top.f_82480_ + 0.3, top.f_82481_, 20, 0.6, 0.2, 0.6, 0.02);

            // He wakes at the tier being built.
            if (be.body != null && sl.m_8791_(be.body) instanceof ReanimenEntity r && be.building != null) {
                // A new standard body already has its tier, so only upgrades set the tier and the
                // shorter wake of 80.
                if (r.tier() != be.building) {
                    r.setTier(be.building);
                    r.setWake(80);
                }
                ServerPlayer p = be.owner == null ? null : sl.m_7654_().m_6846_().m_11259_(be.owner);
                if (p != null) {
                    p.m_5661_(Component.m_237110_("reanimen.metromanlives.table.alive", r.m_5446_())
                            .m_130940_(ChatFormatting.GREEN), true);
                    Chronicle.award(p, "villain/reanimen_" + be.building.key());
                }
            }
        } else if (t % 5 == 0 && t < RITUAL) {
            // Embers settling back.
            Vec3 top = be.top();
            sl.m_8767_(ParticleTypes.f_175830_,
                    top.f_82479_, top.f_82480_ + 0.3, top.f_82481_, 6, 0.6, 0.2, 0.6, 0.15);
        }

        // After tick 99 the count reaches 100 and the table returns to idle with no build.
        if (be.ritual >= RITUAL) {
            be.ritual = -1;
            be.body = null;
            be.building = null;
            be.changed();
        } else if (t == 0 || t == STRIKE) {
            be.changed(); // sync phase changes to the client
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, ReanimationTableBlockEntity be) {
        // The client only counts, stopping at RITUAL; returning to idle comes from the server's
        // sync.
        if (be.ritual >= 0 && be.ritual < RITUAL) be.ritual++;
    }

    /**
     * Marks the data dirty and sends a block update so clients receive the new parts and ritual
     * state.
     */
    private void changed() {
        m_6596_();
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    // ---- persistence / sync ----

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Body and building are stored, so a reload mid-ritual resumes at the saved tick.
        super.m_183515_(tag);
        ListTag list = new ListTag();
        for (ItemStack s : parts) list.add(s.m_41739_(new CompoundTag()));
        tag.m_128365_("Parts", list);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128405_("Ritual", ritual);
        tag.m_128379_("WasPowered", wasPowered);
        if (body != null) tag.m_128362_("Body", body);
        if (building != null) tag.m_128405_("Building", building.ordinal());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        parts.clear();
        // Type 10 reads compound entries only; empty stacks are skipped.
        for (Tag t : tag.m_128437_("Parts", 10)) {
            ItemStack s = ItemStack.m_41712_((CompoundTag) t);
            if (!s.m_41619_()) parts.add(s);
        }
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        // A tag without Ritual loads as idle.
        ritual = tag.m_128441_("Ritual") ? tag.m_128451_("Ritual") : -1;
        wasPowered = tag.m_128471_("WasPowered");
        body = tag.m_128403_("Body") ? tag.m_128342_("Body") : null;
        // Stored by ordinal, so reordering Tier changes the meaning of saved builds.
        building = tag.m_128441_("Building") ? Tier.of(tag.m_128451_("Building")) : null;
    }

    @Override
    public CompoundTag m_5995_() {
        // Carries only parts and ritual, so the client never receives the owner, body or build.
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (ItemStack s : parts) list.add(s.m_41739_(new CompoundTag()));
        tag.m_128365_("Parts", list);
        tag.m_128405_("Ritual", ritual);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Widened 2 blocks sideways and 4 upward so the posts, rod and effects still render near
        // the view's edge.
        return new AABB(f_58858_).m_82377_(2, 0, 2).m_82363_(0, 4, 0);
    }
}
