/*
 * Moves a spawned pod along a fixed per-tick velocity, ray-casting from its position to the next
 * one until a block or fluid is hit. It then records the landing tick in synced data, so both
 * sides compute the same age since landing. From that age the server plays hatch effects at
 * HATCH_AT, spawns each cargo entry as a mob at UNLOAD_AT, and calls Raiders.powerDown from
 * GONE_AT on, while the client draws flight-trail or venting particles. A pod with a nonzero raid
 * id is powered down as soon as BrainbotRaid reports that raid inactive, and its spawned mobs are
 * registered with that raid. launch sets all state; launchAlly also records a player, to whom
 * tamable cargo is tamed instead of being made hostile.
 */
package com.dravoro.metromanlives.scheme;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.megamind.BrainbotEntity;
import com.dravoro.metromanlives.megamind.MinionEntity;
import com.dravoro.metromanlives.megamind.ModMegamind;
import com.dravoro.metromanlives.megamind.SpiderBotEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A drop pod. It flies in a straight line until it hits a block, lands with a
 * blast that hurts and knocks back nearby entities, opens its hatch, lets the
 * cargo out and powers down after a while.
 */
public class DropPodEntity extends Entity {
    /**
     * Holds the pod's tick count at landing, or -1 while it is still flying. It is synced so the
     * client's landedAge matches the server's.
     */
    private static final EntityDataAccessor<Integer> LANDED_AT = SynchedEntityData.m_135353_(DropPodEntity.class,
            EntityDataSerializers.f_135028_);
    /**
     * This is set from whether the cargo contains "mega". It widens the landing blast from 4 to 6
     * blocks.
     */
    private static final EntityDataAccessor<Boolean> BIG = SynchedEntityData.m_135353_(DropPodEntity.class,
            EntityDataSerializers.f_135035_);

    /**
     * These are ages in ticks after landing: 22 for the hatch, 32 for spawning the cargo, and 220
     * onward for powering down.
     */
    public static final int HATCH_AT = 22;
    public static final int UNLOAD_AT = 32;
    public static final int GONE_AT = 220;

    /**
     * Holds the distance fall moves the pod each tick. launch sets it to 1.7 blocks per tick along
     * the launch direction, and it is saved and restored with the pod.
     */
    private Vec3 velocity = Vec3.f_82478_;
    /** "brainbot", "mega", "minion" or "spider:" followed by a variant id */
    private final List<String> cargo = new ArrayList<>();
    /**
     * A value of 0 skips the active-raid check in the tick method; launchAlly always passes 0.
     */
    private long raid;
    @Nullable
    private UUID boss;
    /**
     * This is passed to makeHostile for each hostile mob. For ally pods it is the block at the
     * launch target.
     */
    private BlockPos home = BlockPos.f_121853_;
    /**
     * This is passed to the brainbot and spider setup when cargo is made; launch and load
     * overwrite the default 2.
     */
    private int tier = 2;
    /** Player a friendly pod's tamable cargo is tamed to. */
    @Nullable
    private UUID ally;

    public DropPodEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true); // moves itself along its velocity
    }

    static DropPodEntity launch(ServerLevel level, Vec3 from, Vec3 to, List<String> cargo,
                                long raid, @Nullable UUID boss, BlockPos home, int tier) {
        DropPodEntity pod = new DropPodEntity(ModScheme.DROP_POD.get(), level);
        // Worked example: from (0,100,0) to (0,70,40) gives a difference of (0,-30,40). That
        // normalises to (0,-0.6,0.8), so the velocity is (0,-1.02,1.36) per tick.
        Vec3 dir = to.m_82546_(from).m_82541_();
        pod.velocity = dir.m_82490_(1.7);
        pod.m_20256_(pod.velocity);
        pod.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_,
                (float) (Mth.m_14136_(dir.f_82479_, dir.f_82481_) * 57.2957763671875), 0.0f);
        pod.cargo.addAll(cargo);
        pod.raid = raid;
        pod.boss = boss;
        pod.home = home;
        pod.tier = tier;
        // BIG is set before the pod is added to the level, so it is already set when the pod is
        // added.
        pod.f_19804_.m_135381_(BIG, cargo.contains("mega"));
        level.m_7967_(pod);
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_,
                (SoundEvent) ModSounds.MECH_THRUSTER.get(), SoundSource.HOSTILE, 4.0f, 0.6f);
        return pod;
    }

    public static DropPodEntity launchAlly(ServerLevel level, Vec3 from, Vec3 to,
                                           List<String> cargo, Player ally, int tier) {
        // An ally pod passes raid 0, uses the player's UUID as the boss, and uses the target's
        // block position as home.
        DropPodEntity pod = launch(level, from, to, cargo, 0L, ally.m_20148_(), BlockPos.m_274446_(to), tier);
        pod.ally = ally.m_20148_();
        return pod;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(LANDED_AT, -1);
        this.f_19804_.m_135372_(BIG, false);
    }

    public boolean big() {
        return this.f_19804_.m_135370_(BIG);
    }

    public int landedAge() {
        int at = this.f_19804_.m_135370_(LANDED_AT);
        // Example: if the pod landed at tick 40 and is now at tick 62, the age is 22, which is the
        // hatch tick.
        return at < 0 ? -1 : this.f_19797_ - at;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        int age = landedAge();
        // The client only draws effects and returns; all movement, damage, spawning and power-down
        // happen on the server.
        if (this.m_9236_().f_46443_) {
            clientFx(age);
            return;
        }
        ServerLevel server = (ServerLevel) this.m_9236_();
        // This check runs before the flight step too, so a pod whose raid has ended powers down
        // even mid-air.
        if (this.raid != 0 && !BrainbotRaid.isActive(this.raid)) {
            Raiders.powerDown(server, this);
            return;
        }

        if (age < 0) {
            fall(server);
            return;
        }
        // Landed: the hatch opens, then the cargo comes out.
        if (age == HATCH_AT) {
            server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12012_, SoundSource.HOSTILE, 1.5f, 0.6f);
            server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11937_, SoundSource.HOSTILE, 1.2f, 0.7f);
            server.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 1.6,
                    this.m_20189_(), 25, 0.4, 0.2, 0.4, 0.08);
        }
        // Both equality checks fire once, because the age rises by one per tick. Reloading keeps
        // them aligned, because the read method restores both the tick counter and LandedAt.
        if (age == UNLOAD_AT) {
            unload(server);
        }
        // Raiders.powerDown is called on every tick from GONE_AT onward.
        if (age >= GONE_AT) {
            Raiders.powerDown(server, this);
        }
    }

    private void fall(ServerLevel server) {
        // After more than 400 ticks without a hit the pod is discarded, with no landing and no
        // cargo. At 1.7 blocks per tick that is roughly 680 blocks of flight.
        if (this.f_19797_ > 400) {
            this.m_146870_();
            return;
        }
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(this.velocity);
        // Clipping the segment from the current to the next position catches blocks the 1.7-block
        // step would jump over. ClipContext.Fluid.ANY makes any fluid count as a landing surface.
        BlockHitResult hit = server.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY, this));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            Vec3 at = hit.m_82450_();
            // The pod snaps to the exact hit point before landing, instead of moving the full
            // step.
            this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            land(server);
            return;
        }
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        // The whoosh sound plays every sixth tick while the pod flies.
        if (this.f_19797_ % 6 == 0) {
            server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    (SoundEvent) ModSounds.FLIGHT_WHOOSH.get(), SoundSource.HOSTILE, 3.0f, 0.5f);
        }
    }

    private void land(ServerLevel server) {
        // Storing the current tick makes landedAge 0 now, and that starts the hatch and unload
        // countdown.
        this.f_19804_.m_135381_(LANDED_AT, this.f_19797_);
        this.m_20256_(Vec3.f_82478_);
        double x = this.m_20185_(), y = this.m_20186_(), z = this.m_20189_();
        server.m_8767_(ParticleTypes.f_123813_, x, y + 0.5, z, 4, 1.0, 0.3, 1.0, 0.0);
        server.m_8767_(ParticleTypes.f_123777_, x, y + 0.3, z, 30, 1.5, 0.3, 1.5, 0.04);
        server.m_8767_(ParticleTypes.f_123756_, x, y + 0.3, z, 20, 0.8, 0.2, 0.8, 0.0);
        server.m_8767_(ParticleTypes.f_175830_, x, y + 0.6, z, 40, 0.8, 0.4, 0.8, 0.3);
        server.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.HOSTILE, 3.0f, 0.75f);
        server.m_6263_(null, x, y, z, (SoundEvent) ModSounds.HEAVY_LANDING.get(), SoundSource.HOSTILE, 3.0f, 0.9f);
        double r = big() ? 6.0 : 4.0;
        // The box inflated by r gathers the candidates; the squared-distance check then keeps only
        // those within a sphere of radius r.
        for (LivingEntity e : server.m_45976_(LivingEntity.class, this.m_20191_().m_82400_(r))) {
            // Only entities that are both bots and hostile are spared. Any other living entity in
            // range is hurt, including friendly bots.
            if (Raiders.isBot(e) && Raiders.isHostile(e)) continue;
            if (e.m_20280_(this) <= r * r) {
                // Worked example: with r = 4 and an entity 2 blocks away, f is 0.5. Damage is 3 +
                // 2.5 = 5.5, the horizontal push has length 0.55, and the upward push is 0.225.
                float f = (float) (1.0 - Math.sqrt(e.m_20280_(this)) / r);
                e.m_6469_(this.m_269291_().m_269515_(), 3 + 5 * f);
                Vec3 push = e.m_20182_().m_82546_(this.m_20182_())
                        .m_82542_(1, 0, 1).m_82541_().m_82490_(1.1 * f);
                e.m_5997_(push.f_82479_, 0.45 * f, push.f_82481_);
                e.f_19864_ = true;
            }
        }
    }

    private void unload(ServerLevel server) {
        // r is null when BrainbotRaid has no raid for this id. In that case, the mobs are not
        // registered and podUnloaded is not called.
        BrainbotRaid r = BrainbotRaid.get(this.raid);
        float yaw = this.m_146908_();
        int n = this.cargo.size();
        for (int i = 0; i < n; i++) {
            Mob m = make(server, this.cargo.get(i));
            // A cargo entry that make cannot turn into a mob is skipped, but its index still
            // counts in the fan spacing, so it leaves a gap.
            if (m == null) continue;
            // The mobs fan out around the pod's yaw in steps of 0.9 radians, centred on the middle
            // entry. For n = 3, the offsets are -0.9, 0 and 0.9. Each mob starts 0.8 blocks out
            // and 0.6 up, faces outward, and is then pushed out at 0.5 and up at 0.45.
            double a = Math.toRadians(yaw) + (i - (n - 1) / 2.0) * 0.9;
            Vec3 out = new Vec3(-Math.sin(a), 0.0, Math.cos(a));
            m.m_7678_(this.m_20185_() + out.f_82479_ * 0.8, this.m_20186_() + 0.6,
                    this.m_20189_() + out.f_82481_ * 0.8, (float) Math.toDegrees(-a), 0.0f);
            m.m_6518_(server, server.m_6436_(m.m_20183_()), MobSpawnType.EVENT, null, null);
            // Each mob repeats the ally lookup. If no player is found, tamable cargo is made
            // hostile like any other.
            Player friend = this.ally == null ? null : server.m_46003_(this.ally);
            // In an ally pod, cargo that is not a TamableAnimal still goes through makeHostile,
            // with the ally's UUID as the boss.
            if (friend != null && m instanceof TamableAnimal pet) {
                Raiders.tameOver(pet, friend);
            } else {
                Raiders.makeHostile(m, this.raid, this.boss, this.home, 20);
            }
            m.m_20334_(out.f_82479_ * 0.5, 0.45, out.f_82481_ * 0.5);
            server.m_7967_(m);
            server.m_8767_(ParticleTypes.f_175830_, m.m_20185_(), m.m_20227_(0.5), m.m_20189_(),
                    12, 0.3, 0.3, 0.3, 0.15);
            if (r != null) r.addRaider(m);
        }
        server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                (SoundEvent) ModSounds.BRAINBOT_CHATTER.get(), SoundSource.HOSTILE, 2.0f, 1.0f);
        if (r != null) r.podUnloaded();
    }

    @Nullable
    private Mob make(ServerLevel server, String kind) {
        if (kind.equals("brainbot")) {
            BrainbotEntity b = ModMegamind.BRAINBOT_ENTITY.get().m_20615_(server);
            if (b != null) b.setupRaider(this.tier);
            return b;
        }
        if (kind.equals("mega")) {
            // The "mega" kind gets no setup call, so tier does not apply to it.
            return ModScheme.MEGA_BRAINBOT.get().m_20615_(server);
        }
        if (kind.equals("minion")) {
            MinionEntity m = ModMegamind.MINION_ENTITY.get().m_20615_(server);
            if (m != null) m.setupRaider();
            return m;
        }
        if (kind.startsWith("spider:")) {
            // substring(7) removes the seven-character "spider:" prefix. If no variant id matches,
            // the spider is returned without setupRaider.
            String id = kind.substring(7);
            SpiderBotEntity s = ModMegamind.SPIDER_BOT_ENTITY.get().m_20615_(server);
            if (s != null) {
                for (SpiderBotEntity.Variant v : SpiderBotEntity.Variant.values()) {
                    if (v.id.equals(id)) s.setupRaider(v, this.tier);
                }
            }
            return s;
        }
        return null;
    }

    private void clientFx(int age) {
        double x = this.m_20185_(), y = this.m_20186_(), z = this.m_20189_();
        if (age < 0) {
            // If the synced motion is almost zero, the trail direction falls back to a vector
            // built from 60 and the pod's yaw.
            Vec3 v = this.m_20184_().m_82556_() > 0.01 ? this.m_20184_()
                    : Vec3.m_82498_(60.0f, this.m_146908_());
            // back points against the direction of travel. The four particles scatter up to 1.5
            // blocks behind, the other two sit 2 and 3 blocks back, and all are raised by 0.9.
            Vec3 back = v.m_82541_().m_82490_(-1.0);
            for (int i = 0; i < 4; i++) {
                double k = this.f_19796_.m_188500_() * 1.5;
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                        x + back.f_82479_ * k + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        y + 0.9 + back.f_82480_ * k,
                        z + back.f_82481_ * k + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        back.f_82479_ * 0.1, back.f_82480_ * 0.1, back.f_82481_ * 0.1);
            }
            this.m_9236_().m_7106_(ParticleTypes.f_123755_, x + back.f_82479_ * 2.0,
                    y + 0.9 + back.f_82480_ * 2.0, z + back.f_82481_ * 2.0, 0.0, 0.02, 0.0);
            this.m_9236_().m_7106_(ParticleTypes.f_123777_, x + back.f_82479_ * 3.0,
                    y + 0.9 + back.f_82480_ * 3.0, z + back.f_82481_ * 3.0, 0.0, 0.01, 0.0);
        } else if (age < GONE_AT) {
            // Rising particles while it sits open, thinning out after a while
            if (this.f_19796_.m_188503_(age < 60 ? 1 : 4) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123762_, x + (this.f_19796_.m_188500_() - 0.5), y + 1.2,
                        z + (this.f_19796_.m_188500_() - 0.5), 0.0, 0.05, 0.0);
            }
            // This fires for ages 23 through 33, from just after the hatch opens until two ticks
            // after unloading.
            if (age > HATCH_AT && age < UNLOAD_AT + 2) {
                this.m_9236_().m_7106_(ParticleTypes.f_123796_,
                        x, y + 1.6, z, (this.f_19796_.m_188500_() - 0.5) * 0.2, 0.15,
                        (this.f_19796_.m_188500_() - 0.5) * 0.2);
            }
        }
    }

    // Entity boilerplate

    @Override
    public boolean m_6783_(double d) {
        return d < 65536.0;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Missing numeric or boolean keys read as 0 or false. Boss and Ally are only read when
        // they are stored as UUIDs.
        this.raid = tag.m_128454_("Raid");
        if (tag.m_128403_("Boss")) this.boss = tag.m_128342_("Boss");
        this.home = BlockPos.m_122022_(tag.m_128454_("Home"));
        this.tier = tag.m_128451_("Tier");
        this.ally = tag.m_128403_("Ally") ? tag.m_128342_("Ally") : null;
        this.velocity = new Vec3(tag.m_128459_("VelX"), tag.m_128459_("VelY"), tag.m_128459_("VelZ"));
        // The landing tick counts the pod's own ticks, so those come back with it.
        this.f_19797_ = tag.m_128451_("Ticks");
        // The save method always writes LandedAt, including -1 for a pod still flying, so a pod
        // saved mid-flight resumes flying.
        if (tag.m_128441_("LandedAt")) this.f_19804_.m_135381_(LANDED_AT, tag.m_128451_("LandedAt"));
        this.f_19804_.m_135381_(BIG, tag.m_128471_("Big"));
        this.cargo.clear();
        // Type 8 selects string entries, which matches the StringTag values written by the save
        // method.
        for (Tag t : tag.m_128437_("Cargo", 8)) this.cargo.add(t.m_7916_());
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128356_("Raid", this.raid);
        if (this.boss != null) tag.m_128362_("Boss", this.boss);
        // The home position is packed into one long here and unpacked with BlockPos.m_122022_ on
        // load.
        tag.m_128356_("Home", this.home.m_121878_());
        tag.m_128405_("Tier", this.tier);
        if (this.ally != null) tag.m_128362_("Ally", this.ally);
        tag.m_128347_("VelX", this.velocity.f_82479_);
        tag.m_128347_("VelY", this.velocity.f_82480_);
        tag.m_128347_("VelZ", this.velocity.f_82481_);
        tag.m_128405_("Ticks", this.f_19797_);
        tag.m_128405_("LandedAt", this.f_19804_.m_135370_(LANDED_AT));
        tag.m_128379_("Big", big());
        ListTag list = new ListTag();
        this.cargo.forEach(c -> list.add(StringTag.m_129297_(c)));
        tag.m_128365_("Cargo", list);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return (Packet<ClientGamePacketListener>) new ClientboundAddEntityPacket(this);
    }
}
