/*
 * Simulates a thrown grenade that arcs under gravity, bounces off block faces and at most once off
 * an entity, then, when its fuse runs out, either bursts into shrapnel plus a blast that breaks no
 * blocks or, for the gas variant, vents a dust cloud before removing itself. Movement runs each
 * tick on both sides. The client only draws smoke, while the server counts down the fuse and then
 * the vent. The gas flag lives in synced entity data, so both sides agree on the item shown and on
 * the detonation branch. Fuse and vent are saved and restored, so a reloaded grenade resumes its
 * countdown.
 */
package com.dravoro.metromanlives.grenade;

import com.dravoro.metromanlives.dust.DustCloud;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Thrown copper grenade. Parabolic arc from gravity, drag, and 3-axis block-face bounces.
 *  3 s fuse. */
public class CopperGrenadeEntity extends Projectile implements ItemSupplier
{
	/**
	 * Synced so the client knows which item to render.
	 */
	private static final EntityDataAccessor<Boolean> GAS =
		SynchedEntityData.m_135353_(CopperGrenadeEntity.class, EntityDataSerializers.f_135035_);

	/**
	 * Used both as the server countdown start and as the limit on the client's tick age, so client
	 * smoke stops at about the time the fuse would run out.
	 */
	static final int FUSE = 60;
	private static final int VENT = 100;    // 5 seconds of dispersion
	private static final int GAS_PUFFS = 3; // per tick
	private static final double GAS_SPEED = 0.24;
	private static final int SHARDS = 40;
	private static final double SHARD_RANGE = 8;
	private static final float BLAST = 2.5F;

	private int fuse = FUSE;
	/**
	 * -1 means not venting. Detonating a gas grenade sets this to VENT, after which the tick
	 * counts this down instead of the fuse.
	 */
	private int vent = -1;
	/** Set after the first bounce off an entity; later entity hits are ignored. */
	private boolean bouncedOffMob;

	public CopperGrenadeEntity(EntityType<? extends CopperGrenadeEntity> type, Level level)
	{
		super(type, level);
	}

	/**
	 * Spawns just below the thrower's eye height with no velocity. The caller sets the motion, as
	 * the item does.
	 */
	public CopperGrenadeEntity(Level level, LivingEntity thrower, boolean gas)
	{
		this(ModGrenades.GRENADE_ENTITY.get(), level);
		m_5602_(thrower);
		m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.1, thrower.m_20189_());
		f_19804_.m_135381_(GAS, gas);
	}

	/** Dispenser / code spawn. */
	public CopperGrenadeEntity(Level level, double x, double y, double z, boolean gas)
	{
		this(ModGrenades.GRENADE_ENTITY.get(), level);
		m_6034_(x, y, z);
		f_19804_.m_135381_(GAS, gas);
	}

	@Override
	protected void m_8097_()
	{
		// Registers the flag with a default of false. The throw and dispenser constructors
		// overwrite it right after.
		f_19804_.m_135372_(GAS, false);
	}

	public boolean isGas()
	{
		return f_19804_.m_135370_(GAS);
	}

	@Override public ItemStack m_7846_()
	{
		return new ItemStack(isGas() ? ModGrenades.GAS_GRENADE.get() : ModGrenades.GRENADE.get());
	}

	@Override public void m_8119_()
	{
		super.m_8119_();
		move();
		if (m_9236_().f_46443_)
		{
			// Smoke every third tick of age while age is below FUSE.
			if (f_19797_ < FUSE && f_19797_ % 3 == 0)
				m_9236_().m_7106_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 0.2, m_20189_(), 0, 0.02, 0);
			return;
		}
		ServerLevel sl = (ServerLevel) m_9236_();
		// Venting takes priority. Once vent is set, the fuse is no longer decremented, so detonate
		// runs only once.
		if (vent >= 0)
		{
			DustCloud.burst(sl, m_20182_().m_82520_(0, 0.3, 0), GAS_PUFFS, GAS_SPEED);
			// The check runs before the decrement, so with VENT 100 the hiss plays at 100, 80, 60,
			// 40 and 20.
			if (vent % 20 == 0) sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
				SoundEvents.f_11937_, SoundSource.PLAYERS, 0.7F, 0.5F);
			if (--vent <= 0) m_146870_();
		}
		else if (--fuse <= 0)
		{
			detonate(sl);
		}
	}

	private void move()
	{
		Vec3 v = m_20184_();
		// Gravity is added before the entity sweep, so the sweep covers the falling path.
		if (!m_20068_()) v = v.m_82520_(0, -0.04, 0);
		// Bounce back off the first entity in the path, once
		if (!m_9236_().f_46443_ && !bouncedOffMob && v.m_82556_() > 0.01)
		{
			// Server only, and only above a squared speed of 0.01 (speed 0.1). Searches the box
			// stretched along this tick's motion and grown by 1 for the first entity that m_5603_
			// accepts.
			EntityHitResult hit = ProjectileUtil.m_37304_(m_9236_(), this, m_20182_(),
				m_20182_().m_82549_(v), m_20191_().m_82369_(v).m_82400_(1),
				this::m_5603_);
			if (hit != null)
			{
				bouncedOffMob = true;
				// Reverses the motion at 30%, but always gives at least 0.1 upward. Example: (0.5,
				// -0.2, 0) becomes (-0.15, 0.1, 0).
				v = new Vec3(-v.f_82479_ * 0.3, Math.max(0.1, -v.f_82480_ * 0.3), -v.f_82481_ * 0.3);
				m_5496_(SoundEvents.f_144120_, 0.8F, 1.2F);
			}
		}
		m_20256_(v);
		// The move zeroes any motion component blocked by a block. Comparing the result with the
		// pre-move v shows which axis hit.
		m_6478_(MoverType.SELF, v);
		Vec3 after = m_20184_();
		double vx = after.f_82479_, vy = after.f_82480_, vz = after.f_82481_;
		boolean bounced = false;
		// A horizontal axis that was zeroed while moving faster than 1e-4 reflects at 45%. For
		// example, 0.3 becomes -0.135. The sound plays only above 0.12.
		if (f_19862_)
		{
			if (after.f_82479_ == 0 && Math.abs(v.f_82479_) > 1.0E-4) { vx = -v.f_82479_ * 0.45; bounced |= Math.abs(v.f_82479_) > 0.12; }
			if (after.f_82481_ == 0 && Math.abs(v.f_82481_) > 1.0E-4) { vz = -v.f_82481_ * 0.45; bounced |= Math.abs(v.f_82481_) > 0.12; }
		}
		if (f_19863_)
		{
			// Vertical hits reflect at 40%, and rebounds under 0.1 snap to 0 so the grenade
			// settles. For example, -0.5 becomes 0.2, while -0.2 gives 0.08, which snaps to 0.
			vy = -v.f_82480_ * 0.4;
			bounced |= Math.abs(v.f_82480_) > 0.15;
			if (Math.abs(vy) < 0.1) vy = 0;
		}
		// On the ground, only horizontal speed is cut, by 25%. In the air, all three axes keep
		// 98%, or 80% in water.
		if (m_20096_()) { vx *= 0.75; vz *= 0.75; }
		else { double drag = m_20069_() ? 0.8 : 0.98; vx *= drag; vy *= drag; vz *= drag; }
		m_20334_(vx, vy, vz);
		if (bounced && !m_9236_().f_46443_) m_5496_(SoundEvents.f_144120_, 0.6F, 1.4F);
	}

	private void detonate(ServerLevel sl)
	{
		// Burst centre is raised 0.25 above the entity position.
		Vec3 c = m_20182_().m_82520_(0, 0.25, 0);
		if (isGas())
		{
			// The gas branch deals no damage and keeps the entity alive to vent.
			vent = VENT;
			sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 1, 0.6F);
			return;
		}
		// The shrapnel goes out before the blast, with the owner passed along so its damage is
		// attributed.
		Shrapnel.blast(sl, c, SHARDS, SHARD_RANGE, m_19749_());
		// explosion without block damage
		sl.m_254849_(this, c.f_82479_, c.f_82480_, c.f_82481_, BLAST, Level.ExplosionInteraction.NONE);
		m_146870_();
	}

	@Override
	protected void m_7380_(CompoundTag tag)
	{
		super.m_7380_(tag);
		tag.m_128379_("Gas", isGas());
		tag.m_128405_("Fuse", fuse);
		tag.m_128405_("Vent", vent);
	}

	@Override
	protected void m_7378_(CompoundTag tag)
	{
		super.m_7378_(tag);
		f_19804_.m_135381_(GAS, tag.m_128471_("Gas"));
		// Missing keys fall back to a full fuse and to not venting.
		fuse = tag.m_128441_("Fuse") ? tag.m_128451_("Fuse") : FUSE;
		vent = tag.m_128441_("Vent") ? tag.m_128451_("Vent") : -1;
	}
}
