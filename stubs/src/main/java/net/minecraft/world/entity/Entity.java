// Stand-in for Minecraft 1.20.1's Entity (host): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMountEvent;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;

    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public float f_19859_;
    public float f_19860_;
    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;
    private float maxUpStep;

    private boolean onGround;
    public boolean f_19862_;
    public boolean f_19863_;
    public boolean f_19864_;
    public boolean f_19812_;
    public boolean f_19794_;
    protected boolean wasTouchingWater;
    private boolean inLava;
    public float f_19787_;
    public float f_19788_;
    public float f_19789_;
    public int f_19797_;
    public int f_19802_;
    private int remainingFireTicks;
    private int airSupply = 300;
    private int ticksFrozen;

    private boolean noGravity;
    private boolean invulnerable;
    private byte sharedFlags;
    private boolean silent;
    @Nullable
    private Component customName;
    private boolean customNameVisible;

    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    @Nullable
    private Entity.RemovalReason removalReason;
    private boolean addedToWorld;

    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity vehicle;

    /**
     * Forge's constructor also posts EntityEvent.EntityConstructing; this stub posts no event.
     */
    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.bb = dimensions.m_20384_(0, 0, 0);
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
        this.eyeHeight = this.m_6431_(Pose.STANDING, this.dimensions);
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    // ---- identity ----

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public String m_20149_() {
        return uuid.toString();
    }

    public Level m_9236_() {
        return level;
    }

    protected void m_284535_(Level level) {
        this.level = level;
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    public void m_7350_(EntityDataAccessor<?> key) {
    }

    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public void onAddedToWorld() {
        addedToWorld = true;
    }

    public void onRemovedFromWorld() {
        addedToWorld = false;
    }

    // ---- names and tags ----

    public Component m_7755_() {
        return customName != null ? customName : m_5677_();
    }

    protected Component m_5677_() {
        return type.m_20676_();
    }

    public Component m_5446_() {
        // This gives the plain name; the real getDisplayName adds team formatting, a hover event
        // and UUID insertion.
        return m_7755_();
    }

    public boolean m_8077_() {
        return customName != null;
    }

    @Nullable
    public Component m_7770_() {
        return customName;
    }

    public void m_6593_(@Nullable Component name) {
        this.customName = name;
    }

    /**
     * The real method reads a synced flag alone; this stub also requires a custom name.
     */
    public boolean m_6052_() {
        return customNameVisible && customName != null;
    }

    public Set<String> m_19880_() {
        return tags;
    }

    public boolean m_20049_(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean m_20137_(String tag) {
        return tags.remove(tag);
    }

    // ---- position ----

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public double m_20227_(double scale) {
        return position.f_82480_ + m_20206_() * scale;
    }

    public double m_20208_(double scale) {
        return position.f_82479_ + m_20205_() * (2.0 * f_19796_.m_188500_() - 1.0) * scale;
    }

    public double m_20187_() {
        return m_20227_(f_19796_.m_188500_());
    }

    public double m_20262_(double scale) {
        return position.f_82481_ + m_20205_() * (2.0 * f_19796_.m_188500_() - 1.0) * scale;
    }

    public double m_20188_() {
        return position.f_82480_ + eyeHeight;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public BlockPos m_20183_() {
        return blockPosition;
    }

    public int m_146903_() {
        return blockPosition.m_123341_();
    }

    public int m_146907_() {
        return blockPosition.m_123343_();
    }

    /**
     * This always takes the block 0.2 below the feet; the real getOnPos prefers the tracked
     * supporting block when one is known.
     */
    public BlockPos m_20097_() {
        return BlockPos.m_274561_(position.f_82479_, position.f_82480_ - 0.2, position.f_82481_);
    }

    public Vec3 m_20318_(float partial) {
        return new Vec3(lerp(partial, f_19854_, m_20185_()), lerp(partial, f_19855_, m_20186_()),
                lerp(partial, f_19856_, m_20189_()));
    }

    public Vec3 m_146892_() {
        return new Vec3(m_20185_(), m_20188_(), m_20189_());
    }

    public Vec3 m_20299_(float partial) {
        return new Vec3(lerp(partial, f_19854_, m_20185_()), lerp(partial, f_19855_, m_20186_()) + eyeHeight,
                lerp(partial, f_19856_, m_20189_()));
    }

    /**
     * Unlike the real setPosRaw, no level callback is told of the move, so the level's
     * entity-section tracking is not updated.
     */
    public final void m_20343_(double x, double y, double z) {
        if (position.f_82479_ != x || position.f_82480_ != y || position.f_82481_ != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.m_274561_(x, y, z);
        }
    }

    public void m_6034_(double x, double y, double z) {
        m_20343_(x, y, z);
        m_20011_(m_142242_());
    }

    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_20343_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        m_146867_();
        m_6034_(x, y, z);
    }

    public void m_6027_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    public void m_20219_(Vec3 pos) {
        m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot);
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
        for (Entity passenger : passengers) m_7332_(passenger);
    }

    public void m_146867_() {
        f_19854_ = f_19790_ = m_20185_();
        f_19855_ = f_19791_ = m_20186_();
        f_19856_ = f_19792_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    // ---- rotation ----

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = xRot;
    }

    protected void m_19915_(float yRot, float xRot) {
        m_146922_(yRot % 360.0F);
        m_146926_(xRot % 360.0F);
    }

    public float m_6080_() {
        return 0.0F;
    }

    public float m_5675_(float partial) {
        return partial == 1.0F ? yRot : f_19859_ + (yRot - f_19859_) * partial;
    }

    public void m_5616_(float yHeadRot) {
    }

    public void m_5618_(float yBodyRot) {
    }

    public Direction m_6350_() {
        return Direction.m_122364_(yRot);
    }

    public Vec3 m_20154_() {
        return m_20252_(1.0F);
    }

    public Vec3 m_20252_(float partial) {
        float x = partial == 1.0F ? xRot : f_19860_ + (xRot - f_19860_) * partial;
        float y = partial == 1.0F ? yRot : f_19859_ + (yRot - f_19859_) * partial;
        return m_20171_(x, y);
    }

    protected final Vec3 m_20171_(float xRot, float yRot) {
        double pitch = xRot * (Math.PI / 180.0);
        double yaw = -yRot * (Math.PI / 180.0);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        return new Vec3(sinYaw * cosPitch, -Math.sin(pitch), cosYaw * cosPitch);
    }

    // ---- size ----

    public AABB m_20191_() {
        return bb;
    }

    public final void m_20011_(AABB bb) {
        this.bb = bb;
    }

    protected AABB m_142242_() {
        return dimensions.m_20393_(position);
    }

    public AABB m_6921_() {
        return m_20191_();
    }

    public EntityDimensions m_6972_(Pose pose) {
        return type.m_20680_();
    }

    protected float m_6431_(Pose pose, EntityDimensions dimensions) {
        return dimensions.f_20378_ * 0.85F;
    }

    /**
     * Unlike the real method, no Forge size event is posted and a grown entity is not nudged out
     * of blocks.
     */
    public void m_6210_() {
        EntityDimensions old = dimensions;
        EntityDimensions now = m_6972_(pose);
        this.dimensions = now;
        this.eyeHeight = m_6431_(pose, now);
        if (now.f_20377_ != old.f_20377_ || now.f_20378_ != old.f_20378_) m_20011_(m_142242_());
    }

    public float m_20205_() {
        return dimensions.f_20377_;
    }

    public float m_20206_() {
        return dimensions.f_20378_;
    }

    public Pose m_20089_() {
        return pose;
    }

    public void m_20124_(Pose pose) {
        this.pose = pose;
        m_6210_();
    }

    public float m_274421_() {
        return maxUpStep;
    }

    public void m_274367_(float step) {
        this.maxUpStep = step;
    }

    // ---- distances ----

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_());
    }

    public double m_20238_(Vec3 pos) {
        return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x;
        double dy = m_20186_() - y;
        double dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- motion ----

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
        this.f_19812_ = true;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void m_6478_(MoverType mover, Vec3 move) {
        if (f_19794_) {
            m_6034_(m_20185_() + move.f_82479_, m_20186_() + move.f_82480_, m_20189_() + move.f_82481_);
            return;
        }
        // Collision treats each block with m_280296_ true as a full cube and ignores entities,
        // step-up and the world border, all of which the real move handles.
        double startY = m_20186_();
        Vec3 done = collide(move);
        m_6034_(m_20185_() + done.f_82479_, m_20186_() + done.f_82480_, m_20189_() + done.f_82481_);
        this.f_19862_ = done.f_82479_ != move.f_82479_ || done.f_82481_ != move.f_82481_;
        this.f_19863_ = done.f_82480_ != move.f_82480_;
        this.onGround = f_19863_ && move.f_82480_ < 0.0;
        BlockPos on = m_20097_();
        m_7840_(done.f_82480_, onGround, level.m_8055_(on), on);
        if (f_19862_ || f_19863_) {
            m_20334_(done.f_82479_ != move.f_82479_ ? 0.0 : deltaMovement.f_82479_,
                    f_19863_ ? 0.0 : deltaMovement.f_82480_,
                    done.f_82481_ != move.f_82481_ ? 0.0 : deltaMovement.f_82481_);
        }
        double walked = Math.sqrt(done.f_82479_ * done.f_82479_ + done.f_82481_ * done.f_82481_);
        this.f_19787_ += (float) walked * 0.6F;
        // Vertical movement always counts here; the real move counts it only on climbable blocks
        // or powder snow.
        this.f_19788_ += (float) Math.sqrt(walked * walked + (m_20186_() - startY) * (m_20186_() - startY)) * 0.6F;
        if (onGround && walked > 0.0 && f_19788_ > m_6059_()) {
            m_7355_(on, level.m_8055_(on));
        }
        m_20101_();
    }

    /** Lets every block the box is in act on the entity (entityInside). */
    protected void m_20101_() {
        AABB box = m_20191_();
        BlockPos from = BlockPos.m_274561_(box.f_82288_ + 1.0E-7, box.f_82289_ + 1.0E-7, box.f_82290_ + 1.0E-7);
        BlockPos to = BlockPos.m_274561_(box.f_82291_ - 1.0E-7, box.f_82292_ - 1.0E-7, box.f_82293_ - 1.0E-7);
        for (BlockPos pos : BlockPos.m_121940_(from, to)) level.m_8055_(pos).m_60682_(level, pos, this);
    }

    private Vec3 collide(Vec3 move) {
        AABB box = m_20191_();
        double dy = clip(box, 1, move.f_82480_);
        box = box.m_82386_(0.0, dy, 0.0);
        double dx = clip(box, 0, move.f_82479_);
        box = box.m_82386_(dx, 0.0, 0.0);
        double dz = clip(box, 2, move.f_82481_);
        return new Vec3(dx, dy, dz);
    }

    private double clip(AABB box, int axis, double d) {
        if (d == 0.0) return 0.0;
        double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
        double[] lo = min.clone();
        double[] hi = max.clone();
        if (d > 0) hi[axis] += d; else lo[axis] += d;
        int x0 = (int) Math.floor(lo[0]), x1 = (int) Math.floor(hi[0] - 1.0E-7);
        int y0 = (int) Math.floor(lo[1]), y1 = (int) Math.floor(hi[1] - 1.0E-7);
        int z0 = (int) Math.floor(lo[2]), z1 = (int) Math.floor(hi[2] - 1.0E-7);
        // Above 32768 cells the move comes back unclipped, a cap the real game lacks.
        if ((long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1) > 32768L) return d;
        double allowed = d;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    int[] c = {x, y, z};
                    boolean overlaps = true;
                    for (int a = 0; a < 3; a++) {
                        if (a != axis && (c[a] + 1 <= min[a] + 1.0E-7 || c[a] >= max[a] - 1.0E-7)) overlaps = false;
                    }
                    if (!overlaps) continue;
                    if (!level.m_8055_(new BlockPos(x, y, z)).m_280296_()) continue;
                    if (d > 0 && c[axis] >= max[axis] - 1.0E-7) allowed = Math.min(allowed, c[axis] - max[axis]);
                    if (d < 0 && c[axis] + 1 <= min[axis] + 1.0E-7) allowed = Math.max(allowed, c[axis] + 1 - min[axis]);
                }
            }
        }
        return allowed;
    }

    protected float m_6059_() {
        return (float) ((int) f_19788_ + 1);
    }

    protected void m_7355_(BlockPos pos, BlockState state) {
    }

    /**
     * The real checkFallDamage goes through the landed-on block's fallOn, so blocks like hay or
     * slime change the damage, and emits a hit-ground event; this calls m_142535_ directly.
     */
    protected void m_7840_(double dy, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            if (f_19789_ > 0.0F) m_142535_(f_19789_, 1.0F, m_269291_().m_268989_());
            m_183634_();
        } else if (dy < 0.0) {
            f_19789_ -= (float) dy;
        }
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        for (Entity passenger : passengers) passenger.m_142535_(distance, multiplier, source);
        return false;
    }

    public void m_183634_() {
        this.f_19789_ = 0.0F;
    }

    // ---- ticking ----

    public void m_8119_() {
        m_6075_();
    }

    public void m_6075_() {
        // Here old position and rotation are reset inside baseTick; in the game the level does
        // this before tick, and the real baseTick copies only rotations.
        m_146867_();
        if (vehicle != null) vehicle.m_7332_(this);
        // Fluids are sampled at one feet block; the real game tests the whole box and pushes the
        // entity along flowing fluid.
        this.wasTouchingWater = level.m_6425_(blockPosition).m_205070_(FluidTags.f_13131_);
        this.inLava = level.m_6425_(blockPosition).m_205070_(FluidTags.f_13132_);
        if (wasTouchingWater) {
            remainingFireTicks = 0;
            f_19789_ = 0.0F;
        }
        if (remainingFireTicks > 0) {
            // Fire only counts down; the real baseTick also deals 1 fire damage every 20 ticks to
            // entities that are not fire immune and not in lava.
            remainingFireTicks = m_5825_() ? Math.max(0, remainingFireTicks - 4) : remainingFireTicks - 1;
        }
        // The real lavaHurt also deals 4 lava damage, and baseTick halves fall distance in lava.
        if (inLava && !m_5825_()) m_20254_(15);
        if (f_19802_ > 0) f_19802_--;
    }

    public void m_6083_() {
        m_20256_(Vec3.f_82478_);
        m_8119_();
        if (vehicle != null) vehicle.m_7332_(this);
    }

    // ---- state flags ----

    public boolean m_20069_() {
        return wasTouchingWater;
    }

    public boolean m_20071_() {
        return wasTouchingWater;
    }

    public boolean m_20077_() {
        return inLava;
    }

    /**
     * The real check also needs the eye, lowered slightly, to be below the fluid's surface height.
     */
    public boolean m_204029_(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid) {
        BlockPos eye = BlockPos.m_274561_(m_20185_(), m_20188_(), m_20189_());
        return level.m_6425_(eye).m_205070_(fluid);
    }

    /**
     * Flags sit in a plain byte, not synced entity data as in the game.
     */
    protected boolean m_20291_(int flag) {
        return (sharedFlags & 1 << flag) != 0;
    }

    protected void m_20115_(int flag, boolean set) {
        sharedFlags = (byte) (set ? sharedFlags | 1 << flag : sharedFlags & ~(1 << flag));
    }

    public boolean m_20145_() {
        return m_20291_(5);
    }

    public void m_6842_(boolean invisible) {
        m_20115_(5, invisible);
    }

    public boolean m_20147_() {
        return invulnerable;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_6144_() {
        return m_20291_(1);
    }

    public void m_20260_(boolean down) {
        m_20115_(1, down);
    }

    public boolean m_20142_() {
        return m_20291_(3);
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_5825_() {
        return type.m_20672_();
    }

    public boolean m_6060_() {
        return remainingFireTicks > 0 && !m_5825_();
    }

    /**
     * The real setSecondsOnFire first shortens the time for living entities by their Fire
     * Protection.
     */
    public void m_20254_(int seconds) {
        int ticks = seconds * 20;
        if (remainingFireTicks < ticks) remainingFireTicks = ticks;
    }

    public void m_20095_() {
        this.remainingFireTicks = 0;
    }

    public int m_20146_() {
        return airSupply;
    }

    public void m_20301_(int air) {
        this.airSupply = air;
    }

    public int m_6062_() {
        return 300;
    }

    public int m_146888_() {
        return ticksFrozen;
    }

    public void m_146917_(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int m_146891_() {
        return 140;
    }

    public boolean m_6087_() {
        return false;
    }

    public float m_6143_() {
        return 0.0F;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_6097_() {
        return true;
    }

    public boolean m_6072_() {
        return true;
    }

    public boolean m_6128_() {
        return false;
    }

    public boolean m_6783_(double distanceSqr) {
        AABB box = m_20191_();
        double size = ((box.f_82291_ - box.f_82288_) + (box.f_82292_ - box.f_82289_) + (box.f_82293_ - box.f_82290_)) / 3.0;
        if (Double.isNaN(size) || size == 0.0) size = 1.0;
        size *= 64.0;
        return distanceSqr < size * size;
    }

    /**
     * This is always false; the real isAlliedTo compares scoreboard teams.
     */
    public boolean m_7307_(Entity other) {
        return false;
    }

    public boolean m_142265_(Level level, BlockPos pos) {
        return true;
    }

    public boolean m_6109_() {
        LivingEntity controller = m_6688_();
        if (controller instanceof net.minecraft.world.entity.player.Player player) return player.m_7578_();
        return !level.f_46443_;
    }

    // ---- damage ----

    public boolean m_6673_(DamageSource source) {
        // The real check lets sources tagged to bypass invulnerability, and creative players,
        // through.
        return m_213877_() || invulnerable;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        this.f_19864_ = true;
        return false;
    }

    /**
     * The real thunderHit deals the bolt's own damage and sets fire by fire-tick count, not fire
     * immunity.
     */
    public void m_8038_(net.minecraft.server.level.ServerLevel level, LightningBolt bolt) {
        if (!m_5825_()) m_20254_(8);
        m_6469_(m_269291_().m_269548_(), 5.0F);
    }

    /**
     * The real makeStuckInBlock stores the factor for the next move instead of scaling current
     * motion once.
     */
    public void m_7601_(BlockState state, Vec3 motionFactor) {
        this.f_19789_ = 0.0F;
        m_20256_(new Vec3(deltaMovement.f_82479_ * motionFactor.f_82479_,
                deltaMovement.f_82480_ * motionFactor.f_82480_, deltaMovement.f_82481_ * motionFactor.f_82481_));
    }

    public void m_7822_(byte id) {
    }

    public void m_6123_(net.minecraft.world.entity.player.Player player) {
    }

    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player,
                                                         net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    // ---- sound and drops ----

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!silent) level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
    }

    public SoundSource m_5720_() {
        return SoundSource.NEUTRAL;
    }

    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        return m_5552_(stack, 0.0F);
    }

    @Nullable
    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        // Forge adds the item to a capture list while drops are captured; here it always spawns at
        // once.
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_() + yOffset, m_20189_(), stack);
        item.m_32010_(10);
        level.m_7967_(item);
        return item;
    }

    // ---- removal ----

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public void m_146870_() {
        m_142687_(Entity.RemovalReason.DISCARDED);
    }

    public void m_142687_(Entity.RemovalReason reason) {
        m_142467_(reason);
    }

    /**
     * The real setRemoved also tells the level callback, removing the entity from level tracking.
     */
    public void m_142467_(Entity.RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (removalReason.m_146965_()) m_8127_();
        for (Entity passenger : List.copyOf(passengers)) passenger.m_8127_();
    }

    /**
     * The real shouldBeSaved also refuses a vehicle whose only passenger is a player.
     */
    public boolean m_142391_() {
        if (removalReason != null && !removalReason.m_146966_()) return false;
        return !m_20159_();
    }

    // ---- riding ----

    public boolean m_20329_(Entity vehicle) {
        return m_7998_(vehicle, false);
    }

    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity e = vehicle; e.vehicle != null; e = e.vehicle) {
            if (e.vehicle == this) return false;
        }
        if (!force && (!m_7341_(vehicle) || !vehicle.m_7310_(this))) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true))) return false;
        if (m_20159_()) m_8127_();
        m_20124_(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.m_20348_(this);
        vehicle.m_7332_(this);
        return true;
    }

    /**
     * The real canRide also requires the boarding cooldown to be over.
     */
    protected boolean m_7341_(Entity vehicle) {
        return !m_6144_();
    }

    public void m_8127_() {
        m_6038_();
    }

    public void m_6038_() {
        if (vehicle != null) {
            Entity old = vehicle;
            if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, old, level, false))) return;
            this.vehicle = null;
            old.m_20351_(this);
        }
    }

    /**
     * The real addPassenger throws unless the passenger already names this as its vehicle, and on
     * the server puts a player first.
     */
    protected void m_20348_(Entity passenger) {
        passengers.add(passenger);
    }

    protected void m_20351_(Entity passenger) {
        passengers.remove(passenger);
    }

    protected boolean m_7310_(Entity passenger) {
        return passengers.isEmpty();
    }

    public void m_20153_() {
        for (Entity passenger : List.copyOf(passengers)) passenger.m_8127_();
    }

    public List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    @Nullable
    public Entity m_146895_() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    @Nullable
    public Entity m_20202_() {
        return vehicle;
    }

    public Entity m_20201_() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    public boolean m_20363_(Entity passenger) {
        return passengers.contains(passenger);
    }

    public boolean m_20365_(Entity other) {
        return m_20201_() == other.m_20201_();
    }

    @Nullable
    public LivingEntity m_6688_() {
        return null;
    }

    public double m_6048_() {
        return dimensions.f_20378_ * 0.75;
    }

    public double m_6049_() {
        return 0.0;
    }

    public void m_7332_(Entity passenger) {
        m_19956_(passenger, Entity::m_6034_);
    }

    protected void m_19956_(Entity passenger, Entity.MoveFunction move) {
        if (m_20363_(passenger)) {
            move.m_20372_(passenger, m_20185_(), m_20186_() + m_6048_() + passenger.m_6049_(), m_20189_());
        }
    }

    public Vec3 m_7688_(LivingEntity passenger) {
        return new Vec3(m_20185_(), m_20191_().f_82292_, m_20189_());
    }

    // ---- tracking hooks ----

    public void m_6452_(ServerPlayer player) {
    }

    public void m_6457_(ServerPlayer player) {
    }

    // ---- save and load ----

    @Nullable
    protected final String m_20078_() {
        if (!type.m_20654_()) return null;
        net.minecraft.resources.ResourceLocation key = EntityType.m_20613_(type);
        return key == null ? null : key.toString();
    }

    public boolean m_20086_(CompoundTag tag) {
        if (removalReason != null && !removalReason.m_146966_()) return false;
        String id = m_20078_();
        if (id == null) return false;
        tag.m_128359_("id", id);
        m_20240_(tag);
        return true;
    }

    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(m_20185_(), m_20186_(), m_20189_()));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.m_128566_(yRot));
        rotation.add(FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", f_19789_);
        // The real game writes Fire and Air as shorts; m_128451_ reads either back.
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128405_("Air", airSupply);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        // The real game stores the name as JSON text, not plain text.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (silent) tag.m_128379_("Silent", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (ticksFrozen > 0) tag.m_128405_("TicksFrozen", ticksFrozen);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        if (!passengers.isEmpty()) {
            ListTag list = new ListTag();
            for (Entity passenger : passengers) {
                CompoundTag sub = new CompoundTag();
                if (passenger.m_20086_(sub)) list.add(sub);
            }
            if (!list.isEmpty()) tag.m_128365_("Passengers", list);
        }
        return tag;
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.m_128500_(v));
        return list;
    }

    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        ListTag motion = tag.m_128437_("Motion", 6);
        ListTag rotation = tag.m_128437_("Rotation", 5);
        // The real load zeroes motion parts above 10, clamps position to the world limit and
        // rejects non-finite values.
        if (motion.size() == 3) m_20334_(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        if (pos.size() == 3) {
            m_20343_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
            m_20011_(m_142242_());
        }
        if (rotation.size() == 2) {
            m_146922_(rotation.m_128775_(0));
            m_146926_(rotation.m_128775_(1));
        }
        m_146867_();
        this.f_19789_ = tag.m_128457_("FallDistance");
        this.remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("Air")) this.airSupply = tag.m_128451_("Air");
        this.onGround = tag.m_128471_("OnGround");
        this.invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) this.uuid = tag.m_128342_("UUID");
        this.customName = tag.m_128425_("CustomName", 8) ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        this.customNameVisible = tag.m_128471_("CustomNameVisible");
        this.silent = tag.m_128471_("Silent");
        this.noGravity = tag.m_128471_("NoGravity");
        this.ticksFrozen = tag.m_128451_("TicksFrozen");
        if (tag.m_128425_("Tags", 9)) {
            tags.clear();
            ListTag list = tag.m_128437_("Tags", 8);
            // The real load keeps at most 1024 tags.
            for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        }
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    private static double lerp(float delta, double from, double to) {
        return from + delta * (to - from);
    }

    @FunctionalInterface
    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean m_146965_() {
            return destroy;
        }

        public boolean m_146966_() {
            return save;
        }
    }
}
