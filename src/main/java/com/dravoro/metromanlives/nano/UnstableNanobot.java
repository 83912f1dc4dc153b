package com.dravoro.metromanlives.nano;

import com.dravoro.metromanlives.safety.WorldSafety;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * A speck of unstable nanites that flies to a nearby block, chews through it,
 * and buds a sibling on the spot, so one release grows into a swarm. Bots with
 * nothing to eat drift for a while and then fizzle out.
 */
public class UnstableNanobot extends Entity {

    /**
     * The default per-player cap on live bots, exposed as a gamerule. The global
     * ceiling is at least twice this; see {@link #maxTotal}.
     */
    public static final int MAX_PER_OWNER = 8192;

    public static final GameRules.Key<GameRules.IntegerValue> MAX_BOTS_RULE =
            GameRules.m_46189_("nanobotMaxPerPlayer", GameRules.Category.MISC,
                    GameRules.IntegerValue.m_46312_(MAX_PER_OWNER));

    /** Global cap: twice the per-player rule, but never below twice the default. */
    private static int maxTotal(ServerLevel sl) {
        // Worked example: a rule of 100 still gives a global cap of 16384, while a rule of 10000
        // raises it to 20000.
        return Math.max(MAX_PER_OWNER * 2, perOwner(sl) * 2);
    }

    private static int perOwner(ServerLevel sl) {
        // A negative gamerule value is treated as 0, so the player can bud no clones; only release
        // sprays can happen.
        return Math.max(0, sl.m_46469_().m_46215_(MAX_BOTS_RULE));
    }
    /** Up to this many live bots every effect plays in full; above it effects
     *  are thinned so the total stays around this budget. */
    private static final int FX_BUDGET = 40;

    /** Ticks of wandering with no target before an unfiltered bot gives up and dies. */
    private static final int STARVE_TICKS = 200;
    /** World blocks per tick of flight. Fast enough to read as hunting. */
    private static final double SPEED = 0.22;

    public static void init() {
    }

    private static final EntityDataAccessor<Boolean> EATING =
            SynchedEntityData.m_135353_(UnstableNanobot.class, EntityDataSerializers.f_135035_);

    /** Every live bot server-side: feeds the global cap and the effect budget. */
    private static final Set<UnstableNanobot> LIVE = new HashSet<>();
    /** Blocks some bot is already targeting: two bots never share a bite. */
    private static final Set<Long> CLAIMED = new HashSet<>();
    /** Live bots per owner: the fast lookup behind the per-player cap (keyed by a fixed
     *  id for ownerless bots). */
    private static final Map<UUID, Integer> OWNED = new HashMap<>();
    private static final UUID NOBODY = new UUID(0L, 0L);

    /** How many bots a single release sprays out. */
    private static final int RELEASE_COUNT = 8;
    /** Ticks of tumble after release before a bot starts hunting. */
    private static final int LAUNCH_TICKS = 14;

    @Nullable
    private UUID owner;
    @Nullable
    private BlockPos target;
    private int chew;
    private int chewNeeded;
    private int hungry;
    /** If set: only bite blocks in this set, and roam in straight lines while
     *  looking for them. Null for every indiscriminate swarm. */
    @Nullable
    private Set<Block> filter;
    /** Free-flight heading for filtered hunts. */
    private Vec3 roam = Vec3.f_82478_;
    /** Ticks of post-release tumble before the bot may hunt. */
    private int launch;
    /** A kill-switch condemned this bot: it holds still until its scheduled
     *  fizzle, and whatever it was biting stays unchewed. */
    private boolean dying;

    public UnstableNanobot(EntityType<? extends UnstableNanobot> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Sprays a ring of bots out of the hit point. If nanobot griefing is off in
     * this world, only a fizzle effect plays and the thrower is told so.
     */
    static void release(ServerLevel level, HitResult hit, @Nullable Entity thrower,
                        @Nullable Set<Block> filter) {
        Vec3 at = hit.m_82450_();
        if (hit instanceof BlockHitResult bh) {
            Direction d = bh.m_82434_();
            at = at.m_82520_(d.m_122429_() * 0.4, d.m_122430_() * 0.4, d.m_122431_() * 0.4);
        }
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11983_,
                SoundSource.BLOCKS, 1.0F, 0.7F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_215750_,
                SoundSource.BLOCKS, 0.5F, 2.0F);
        // The motes that fall out are purely cosmetic, so they play regardless of the grief gate.
        NanoWorks.burst(level, NanoParticles.unstable(), BlockPos.m_274446_(at), 30, 1.6);
        level.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.2, 0.2, 0.2, 0.03);
        if (!WorldSafety.nanobotGrief(level)) {
            level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 20, 0.3, 0.3, 0.3, 0.2);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11937_,
                    SoundSource.BLOCKS, 0.8F, 1.4F);
            if (thrower instanceof Player p) {
                p.m_5661_(Component.m_237113_("The nanites fizzle out. Nanobot griefing is off in this world."), true);
            }
            return;
        }
        // Release checks only the global cap, not the per-owner count, so a release can push an
        // owner past their own limit.
        for (int i = 0; i < RELEASE_COUNT && LIVE.size() < maxTotal(level); i++) {
            UnstableNanobot bot = ModNano.UNSTABLE_NANOBOT.get().m_20615_(level);
            if (bot == null) {
                return;
            }
            // Fan the spray: evenly spaced headings around a circle with a little
            // jitter, alternating slightly up and down.
            double ang = i * (Math.PI / 4) + level.f_46441_.m_188500_() * 0.3;
            double up = (i % 2 == 0 ? 0.25 : -0.15) + level.f_46441_.m_188500_() * 0.1;
            Vec3 v = new Vec3(Math.cos(ang), up, Math.sin(ang)).m_82541_().m_82490_(0.5);
            bot.m_7678_(at.f_82479_, at.f_82480_ - 0.1, at.f_82481_,
                    level.f_46441_.m_188501_() * 360.0F, 0.0F);
            // The pack is the owner's: their bots never sting them.
            bot.owner = thrower != null ? thrower.m_20148_() : null;
            bot.filter = filter;
            bot.m_20256_(v);
            bot.launch = LAUNCH_TICKS;
            level.m_7967_(bot);
        }
    }

    /**
     * The kill-switch. Condemns the player's bots (or every bot, when
     * {@code everyone} is set) and schedules their fizzles by distance, so the
     * nearest go first and the far ones follow over a few seconds.
     *
     * @return how many bots were condemned.
     */
    static int killSwitch(ServerLevel level, Player player, boolean everyone) {
        List<UnstableNanobot> hit = new ArrayList<>();
        for (UnstableNanobot b : LIVE) {
            if (!b.dying && (everyone || player.m_20148_().equals(b.owner))) {
                hit.add(b);
            }
        }
        // Nearest first: bots close to the player fizzle before the far ones.
        hit.sort(Comparator.comparingDouble(b -> b.m_20280_(player)));
        for (UnstableNanobot b : hit) {
            b.dying = true;
            int delay = 1 + (int) Math.min(60.0, Math.sqrt(b.m_20280_(player)) * 0.8)
                    + b.f_19796_.m_188503_(4);
            // The bot is already marked dying, so its tick holds it still and a second kill-switch
            // skips it until this fizzle runs.
            NanoWorks.later(delay, b::fizzle);
        }
        return hit.size();
    }

    /** Removes the bot with a small puff and, now and then, a fizz sound. */
    private void fizzle() {
        // A scheduled fizzle can arrive after the bot was removed some other way, and it must then
        // do nothing.
        if (m_213877_() || !(m_9236_() instanceof ServerLevel sl)) {
            return;
        }
        if (fx()) {
            sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_(), m_20189_(), 3, 0.1, 0.1, 0.1, 0.2);
            sl.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_(), m_20189_(), 2, 0.08, 0.08, 0.08, 0.02);
        }
        if (this.f_19796_.m_188503_(3) == 0) {
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11937_,
                    SoundSource.BLOCKS, 0.35F, 1.6F + this.f_19796_.m_188501_() * 0.4F);
        }
        m_146870_();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(EATING, false);
    }

    public boolean isEating() {
        return this.f_19804_.m_135370_(EATING);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            this.owner = tag.m_128342_("Owner");
        }
        if (tag.m_128441_("Filter")) {
            Set<Block> kinds = new HashSet<>();
            for (String s : tag.m_128461_("Filter").split(",")) {
                if (s.isEmpty()) {
                    continue;
                }
                ResourceLocation id = new ResourceLocation(s);
                if (ForgeRegistries.BLOCKS.containsKey(id)) {
                    kinds.add(ForgeRegistries.BLOCKS.getValue(id));
                }
            }
            this.filter = kinds;
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (this.owner != null) {
            tag.m_128362_("Owner", this.owner);
        }
        if (this.filter != null) {
            StringBuilder kinds = new StringBuilder();
            for (Block b : this.filter) {
                ResourceLocation id = ForgeRegistries.BLOCKS.getKey(b);
                if (id != null) {
                    if (kinds.length() > 0) {
                        kinds.append(',');
                    }
                    kinds.append(id);
                }
            }
            tag.m_128359_("Filter", kinds.toString());
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    /** Specks don't take hits: holding down break aims between dozens of them. */
    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // All bookkeeping is server-only; the client's copies never touch the shared sets.
        if (!this.m_9236_().f_46443_) {
            LIVE.add(this);
            // Ownerless bots are counted under NOBODY, so they share a single per-player budget.
            OWNED.merge(this.owner != null ? this.owner : NOBODY, 1, Integer::sum);
        }
    }

    @Override
    public void onRemovedFromWorld() {
        super.onRemovedFromWorld();
        if (!this.m_9236_().f_46443_) {
            // The owner count is decremented only when the bot really was in LIVE, so a second
            // removal cannot push OWNED out of step.
            if (LIVE.remove(this)) {
                OWNED.computeIfPresent(this.owner != null ? this.owner : NOBODY,
                        (k, n) -> n > 1 ? n - 1 : null);
            }
            // Whatever block the bot had claimed is freed here, so a removed bot never leaves a
            // claim or a crack stuck on it.
            dropTarget();
        }
    }

    static void clear() {
        LIVE.clear();
        CLAIMED.clear();
        OWNED.clear();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        // Condemned: hold still until the fizzle scheduled by the kill-switch.
        if (this.dying) {
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        ServerLevel sl = (ServerLevel) this.m_9236_();

        // Re-check the world's consent once a second: if nanobot griefing was
        // switched off, the bot fizzles instead of eating on.
        if ((this.f_19797_ + this.m_19879_()) % 20 == 0 && !WorldSafety.nanobotGrief(sl)) {
            fizzle();
            return;
        }

        // Post-release tumble: coast outward, slowing a little each tick, before hunting.
        if (this.launch > 0) {
            this.launch--;
            Vec3 v = this.m_20184_().m_82490_(0.94);
            this.m_20256_(v);
            this.m_6034_(this.m_20185_() + v.f_82479_, this.m_20186_() + v.f_82480_, this.m_20189_() + v.f_82481_);
            return;
        }

        if (this.target != null && !wants(sl, this.target, sl.m_8055_(this.target))) {
            dropTarget();
        }
        // Unfiltered bots search every 4 ticks and filtered ones every 10, since the filtered scan
        // walks a full 11x11x11 cube of 1331 blocks.
        if (this.target == null && (this.f_19797_ + this.m_19879_()) % (this.filter == null ? 4 : 10) == 0) {
            this.target = findTarget(sl);
            if (this.target != null) {
                // The claim stores the position as a packed long so that other bots skip this
                // block until dropTarget releases it.
                CLAIMED.add(this.target.m_121878_());
                this.chew = 0;
                // Harder blocks take longer to chew: between 6 and 80 ticks.
                BlockState ts = sl.m_8055_(this.target);
                // Liquids, and blocks with a hardness below 0.3, count as 0.3. Worked example:
                // hardness 1.5 gives 6 + 7 = 13 ticks, and anything of hardness 15 or more hits
                // the 80-tick cap.
                float h = ts.m_60734_() instanceof LiquidBlock ? 0.3f : Math.max(0.3f, ts.m_60800_(sl, this.target));
                this.chewNeeded = Mth.m_14045_((int) (6 + h * 5), 6, 80);
            }
        }
        if (this.target == null) {
            // Nothing reachable: drift around until something turns up or the bot starves.
            this.f_19804_.m_135381_(EATING, false);
            // Filtered bots may starve for 600 ticks instead of STARVE_TICKS, so they have time to
            // roam toward sparse blocks.
            if (++this.hungry > (this.filter == null ? STARVE_TICKS : 600)) {
                fizzle();
                return;
            }
            Vec3 v;
            if (this.filter != null) {
                // Filtered hunts fly in straight lines, picking a new heading every 60 ticks.
                if (this.roam == Vec3.f_82478_ || this.hungry % 60 == 1) {
                    double a = this.f_19796_.m_188500_() * Math.PI * 2;
                    this.roam = new Vec3(Math.cos(a), (this.f_19796_.m_188500_() - 0.6) * 0.6, Math.sin(a))
                            .m_82541_().m_82490_(0.15);
                }
                v = this.roam;
            } else {
                // Unfiltered drift decays the old velocity by 10% each tick, jitters it sideways
                // and sinks it slightly.
                v = this.m_20184_().m_82490_(0.9).m_82520_(
                        (this.f_19796_.m_188500_() - 0.5) * 0.04, -0.012, (this.f_19796_.m_188500_() - 0.5) * 0.04);
            }
            this.m_20256_(v);
            this.m_6034_(this.m_20185_() + v.f_82479_, this.m_20186_() + v.f_82480_, this.m_20189_() + v.f_82481_);
            return;
        }
        // Having a target resets the starvation count, so hunger only measures an unbroken idle
        // stretch.
        this.hungry = 0;

        Vec3 goal = Vec3.m_82512_(this.target);
        Vec3 to = goal.m_82546_(this.m_20182_().m_82520_(0, 0.1, 0));
        double dist = to.m_82553_();
        // Within 0.75 of the block centre the bot counts as at the wall and starts eating.
        if (dist > 0.75) {
            this.f_19804_.m_135381_(EATING, false);
            // The step is capped at SPEED, and dist is above 0.75 here, so the division is safe.
            Vec3 v = to.m_82490_(Math.min(SPEED, dist) / dist);
            this.m_20256_(v);
            this.m_6034_(this.m_20185_() + v.f_82479_, this.m_20186_() + v.f_82480_, this.m_20189_() + v.f_82481_);
            this.m_146922_((float) (Mth.m_14136_(v.f_82481_, v.f_82479_) * 57.2957763671875) - 90);
            return;
        }

        // At the wall: eat.
        this.m_20256_(Vec3.f_82478_);
        this.f_19804_.m_135381_(EATING, true);
        chewOn(sl);
        if (this.f_19797_ % 20 == 0) {
            sting(sl);
        }
    }

    private void chewOn(ServerLevel sl) {
        this.chew++;
        // Show the crack growing as the chew progresses.
        sl.m_6801_(this.m_19879_(), this.target, Math.min(9, this.chew * 10 / this.chewNeeded));
        boolean fx = fx();
        if (this.chew % 6 == 0 && fx) {
            NanoWorks.crawl(sl, NanoParticles.unstable(), this.target, 1);
        }
        if (this.chew % 10 == 0 && fx) {
            BlockState s = sl.m_8055_(this.target);
            Vec3 c = Vec3.m_82512_(this.target);
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, s),
                    c.f_82479_, c.f_82480_, c.f_82481_, 1, 0.3, 0.3, 0.3, 0.05);
            sl.m_5594_(null, this.target, s.m_60827_().m_56778_(), SoundSource.BLOCKS, 0.4F, 1.3F);
        }
        if (this.chew < this.chewNeeded) {
            return;
        }

        // Bite: the block is removed without drops.
        BlockPos eaten = this.target;
        // The target's state is read before dropTarget clears the claim and crack, because the
        // removal branch and the flying display both need the state as it was before the block
        // goes.
        BlockState s = sl.m_8055_(eaten);
        dropTarget();
        // A container's contents are spilled before the block is removed; otherwise they would be
        // lost with it.
        if (sl.m_7702_(eaten) instanceof Container c) {
            Containers.m_19002_(sl, eaten, c); // spill the container's contents
        }
        // Fluid sources are replaced with air directly, and every other block is destroyed without
        // drops.
        boolean fluid = !s.m_60819_().m_76178_() && s.m_60734_() instanceof LiquidBlock;
        if (fluid) {
            sl.m_7731_(eaten, Blocks.f_50016_.m_49966_(), 3);
        } else {
            sl.m_7471_(eaten, false);
        }
        // The bitten block flies off as a spinning block display. Only solids: fluids just vanish.
        Display.BlockDisplay d = fx() && !fluid ? NanoWorks.spawnDisplay(sl, eaten, s, 1.0f, 0.0f) : null;
        if (d != null) {
            NanoWorks.later(2, () -> NanoWorks.animate(d, 0.0f,
                    this.f_19796_.m_188499_() ? 240.0f : -240.0f, 8));
            NanoWorks.later(11, () -> NanoWorks.discard(d));
        }
        if (fx()) {
            sl.m_5594_(null, eaten, SoundEvents.f_215753_, SoundSource.BLOCKS, 0.6F,
                    1.2f + this.f_19796_.m_188501_() * 0.5f);
        }

        // Bud a sibling where the block was.
        cloneInto(sl, Vec3.m_82512_(eaten));
    }

    private void cloneInto(ServerLevel sl, Vec3 at) {
        // Both caps: the global total and the owner's own count.
        if (LIVE.size() >= maxTotal(sl) || countOwned(this.owner) >= perOwner(sl)) {
            return;
        }
        UnstableNanobot kid = ModNano.UNSTABLE_NANOBOT.get().m_20615_(sl);
        if (kid == null) {
            return;
        }
        kid.m_7678_(at.f_82479_, at.f_82480_ - 0.2, at.f_82481_, this.f_19796_.m_188501_() * 360, 0);
        kid.owner = this.owner;
        kid.filter = this.filter;
        kid.m_20334_((this.f_19796_.m_188500_() - 0.5) * 0.2, 0.05, (this.f_19796_.m_188500_() - 0.5) * 0.2);
        sl.m_7967_(kid);
        // Past the effect budget a split makes no particles and no sound.
        if (!fx()) {
            return;
        }
        NanoWorks.burst(sl, NanoParticles.unstable(), BlockPos.m_274446_(at), 3, 0.6);
        sl.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.2, 0.2, 0.2, 0.2);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144050_,
                SoundSource.BLOCKS, 0.5F, 1.8F);
    }

    /** How many live bots one player owns: the number the per-player cap gates. */
    private static int countOwned(@Nullable UUID owner) {
        return OWNED.getOrDefault(owner != null ? owner : NOBODY, 0);
    }

    /**
     * Picks the nearest edible block and rejects it if the owner may not break
     * it there.
     */
    @Nullable
    private BlockPos findTarget(ServerLevel sl) {
        BlockPos best = nearestTarget(sl);
        // Only blocks the owner could actually break here ever become food.
        return best != null && !WorldSafety.mayBreak(sl, best, WorldSafety.actor(sl, this.owner)) ? null : best;
    }

    @Nullable
    private BlockPos nearestTarget(ServerLevel sl) {
        // The bot's own cell, nudged up slightly.
        BlockPos base = BlockPos.m_274561_(m_20185_(), m_20186_() + 0.1, m_20189_());
        if (this.filter != null) {
            // Filtered hunts scan the whole cube within 5 blocks: nearest wanted block wins.
            BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            for (BlockPos p : BlockPos.m_121940_(base.m_7918_(-5, -5, -5), base.m_7918_(5, 5, 5))) {
                BlockState s = sl.m_8055_(p);
                if (this.filter.contains(s.m_60734_()) && !CLAIMED.contains(p.m_121878_())
                        && wants(sl, p, s)) {
                    double d = p.m_203198_(this.m_20185_(), this.m_20186_(), this.m_20189_());
                    if (d < bestD) {
                        bestD = d;
                        best = p.m_7949_();
                    }
                }
            }
            return best;
        }
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < 24; i++) {
            // The unfiltered search takes 24 random samples, not a full scan. The same cell may
            // come up twice, and it may return null even when food is nearby.
            int r = i < 12 ? 2 : 4;
            // Half the samples stay within 2 blocks of the bot, the rest reach out to 4.
            BlockPos p = base.m_7918_(
                    this.f_19796_.m_188503_(2 * r + 1) - r,
                    this.f_19796_.m_188503_(2 * r + 1) - r,
                    this.f_19796_.m_188503_(2 * r + 1) - r);
            if (CLAIMED.contains(p.m_121878_())) {
                continue;
            }
            BlockState s = sl.m_8055_(p);
            // Only blocks with at least one replaceable neighbour count, so unfiltered swarms eat
            // inward from open faces rather than jumping into solid rock.
            if (wants(sl, p, s) && exposed(sl, p)) {
                double d = p.m_203198_(this.m_20185_(), this.m_20186_(), this.m_20189_());
                if (d < bestD) {
                    bestD = d;
                    best = p.m_7949_();
                }
            }
        }
        return best;
    }

    private boolean wants(ServerLevel sl, BlockPos p, BlockState s) {
        return (this.filter == null || this.filter.contains(s.m_60734_())) && canEat(sl, p, s);
    }

    /** Fluids always qualify; solids must pass NanoWorks.edible and must not be copper. */
    private static boolean canEat(ServerLevel sl, BlockPos p, BlockState s) {
        if (s.m_60734_() instanceof LiquidBlock) {
            return true;
        }
        if (!NanoWorks.edible(sl, p, s, Float.MAX_VALUE)) {
            return false;
        }
        // Skip this block and anything whose registry path mentions copper.
        if (s.m_60713_(Blocks.f_152587_)) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(s.m_60734_());
        return id == null || !id.m_135815_().contains("copper");
    }

    /** Global budget for per-particle effects (worst case one burst per bot per
     *  tick): small swarms keep every mote, big ones thin themselves evenly. */
    private boolean fx() {
        int n = LIVE.size();
        // Worked example: with 400 live bots each effect fires with odds 40/400, so about 40 still
        // fire across the whole swarm.
        return n <= FX_BUDGET || this.f_19796_.m_188503_(n) < FX_BUDGET;
    }

    private static boolean exposed(ServerLevel sl, BlockPos p) {
        for (Direction d : Direction.values()) {
            if (sl.m_8055_(p.m_121945_(d)).m_247087_()) {
                return true;
            }
        }
        return false;
    }

    private void dropTarget() {
        if (this.target != null) {
            CLAIMED.remove(this.target.m_121878_());
            if (this.m_9236_() instanceof ServerLevel sl) {
                // Clear the crack: an interrupted chew must not leave it frozen on the block.
                sl.m_6801_(this.m_19879_(), this.target, -1);
            }
            this.target = null;
        }
    }

    /** Hurts living things next to the bot, except its owner. */
    private void sting(ServerLevel sl) {
        for (LivingEntity e : sl.m_45976_(LivingEntity.class, this.m_20191_().m_82400_(0.6))) {
            // Ownerless bots sting everyone nearby, including whoever is next to them.
            if (this.owner != null && this.owner.equals(e.m_20148_())) {
                continue;
            }
            e.m_6469_(sl.m_269111_().m_269425_(), 1.5f);
        }
    }
}
