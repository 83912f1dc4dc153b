/*
 * A thrown disc that flies straight from its launch point at 1.2 blocks per tick. Once it hits a
 * block or passes 22 blocks from that point, it turns back and homes on the owner at 1.44 until it
 * is close enough to vanish. All decisions happen on the server, and the client only moves it
 * along its current velocity. Each server tick it sweeps a box along this tick's step and damages
 * every living entity in it not yet struck on the current leg. It is removed when the owner is
 * gone or dead, or after 200 ticks.
 */
package com.dravoro.metromanlives.reanimen;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Circular Saw - a buzzing disc that goes OUT until it reaches its range
 * or hits a block and then comes back to its owner, hitting each entity at
 * most once per trip. It never hits its owner.
 */
public final class ReanimenSawEntity extends Projectile {

    static final double RANGE = 22.0;
    static final double SPEED = 1.2;

    /**
     * Entity ids struck so far; cleared at the turn, so an entity can be hit once going out and
     * once coming back.
     */
    private final Set<Integer> hit = new HashSet<>();
    private Vec3 start = Vec3.f_82478_;
    private boolean back;
    private float damage = 10.0f;
    private int life;

    public ReanimenSawEntity(EntityType<? extends ReanimenSawEntity> type, Level level) {
        super(type, level);
        // No physics: the default movement does not collide, and the position is set by hand each
        // tick.
        f_19794_ = true;
    }

    ReanimenSawEntity(Level level, LivingEntity owner, Vec3 from, Vec3 dir, float damage) {
        this(ModReanimen.SAW.get(), level);
        m_5602_(owner);
        m_146884_(from);
        start = from;
        this.damage = damage;
        // Launch velocity is the direction normalized and scaled to SPEED, whatever the length of
        // dir.
        m_20256_(dir.m_82541_().m_82490_(SPEED));
    }

    @Override
    protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 pos = m_20182_();
        Vec3 v = m_20184_();
        if (m_9236_().f_46443_) {
            m_146884_(pos.m_82549_(v));
            return;
        }
        Entity owner = m_19749_();
        if (owner == null || !owner.m_6084_() || ++life > 200) {
            m_146870_();
            return;
        }
        if (!back) {
            // The ray covers only this tick's step, against block colliders and ignoring fluids;
            // range is checked squared, 22 blocks being 484.
            BlockHitResult bh = m_9236_().m_45547_(new ClipContext(pos, pos.m_82549_(v),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this));
            if (bh.m_6662_() == HitResult.Type.BLOCK || pos.m_82557_(start) > RANGE * RANGE) {
                back = true;
                hit.clear();
                m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11668_,
                        SoundSource.HOSTILE, 0.3f, 1.8f);
            }
        } else {
            Vec3 home = owner.m_20182_().m_82520_(0.0, owner.m_20206_() * 0.62, 0.0);
            Vec3 to = home.m_82546_(pos);
            // Closer than one outward step counts as caught; the target point is 62% of the way up
            // the owner's height.
            if (to.m_82553_() < SPEED) {
                m_146870_();
                return;
            }
            v = to.m_82541_().m_82490_(1.44);
            m_20256_(v);
        }
        // Inflating the swept box by 0.4 on each side keeps a 1.2 or 1.44 step from skipping over
        // entities between ticks. Allies of a Reanimen owner are excluded.
        AABB sweep = m_20191_().m_82369_(v).m_82400_(0.4);
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, sweep,
                e -> e != owner && e.m_6084_()
                        && !(owner instanceof ReanimenEntity r && r.m_7307_(e))
                        && !hit.contains(e.m_19879_()))) {
            // Each target is marked before it is damaged, so a target whose hurt call fails is not
            // retried every tick of the leg.
            hit.add(e.m_19879_());
            // The owner is passed as attacker only when it is a LivingEntity; particles show only
            // when the damage landed.
            if (e.m_6469_(m_269291_().m_269299_(this, owner instanceof LivingEntity l ? l : null), damage)) {
                ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123797_, e.m_20185_(), e.m_20227_(0.5),
                        e.m_20189_(), 10, 0.3, 0.3, 0.3, 0.4);
            }
        }
        if (f_19797_ % 4 == 0) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12317_,
                    SoundSource.HOSTILE, 0.35f, 1.6f);
        }
        // Moving after the sweep means the sweep covers the step from pos to pos plus v.
        m_146884_(pos.m_82549_(v));
    }

    /**
     * Rendered only within 64 blocks.
     */
    @Override
    public boolean m_6783_(double d) { return d < 64.0 * 64.0; }

    @Override
    public boolean m_6087_() { return false; }
}
