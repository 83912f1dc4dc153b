package com.dravoro.metromanlives.grenade;

import com.dravoro.metromanlives.darts.Knockout;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The grenade bursts into copper shards: flung shard and crit particles, stuck shards on nearby
 *  surfaces, and shard hits on exposed living entities in range. Metro Man's hits go to Knockout,
 *  everyone else takes damage; every hit entity keeps the shards embedded. */
public final class Shrapnel
{
	/** Damage per shard, by tier. */
	private static final float[] SHARD_DAMAGE = {0.6F, 0.9F, 1.3F};
	/**
	 * Caps the stuck shard entities spawned per blast; later shards are still drawn as particles.
	 */
	private static final int MAX_STUCK = 32;

	private Shrapnel() {}

	public static void blast(ServerLevel level, Vec3 pos, int shards, double range, @Nullable Entity owner)
	{
		blast(level, pos, shards, range, owner, 0);
	}

	/** @param tier damage tier, clamped to 0..2 */
	public static void blast(ServerLevel level, Vec3 pos, int shards, double range, @Nullable Entity owner, int tier)
	{
		tier = Mth.m_14045_(tier, 0, 2);
		RandomSource r = level.f_46441_;
		ItemParticleOption shard = new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(ModGrenades.COPPER_SHARD.get()));
		int stuck = 0;
		for (int i = 0; i < shards; i++)
		{
			Vec3 d = randomDir(r);
			if (stuck < MAX_STUCK)
			{
				// Each shard ray is cast to full range; only block hits spawn a stuck shard.
				BlockHitResult hit = level.m_45547_(new ClipContext(pos, pos.m_82549_(d.m_82490_(range)),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
				if (hit.m_6662_() == HitResult.Type.BLOCK)
				{
					level.m_7967_(new StuckShardEntity(level,
						hit.m_82450_().m_82546_(d.m_82490_(0.02)), d));
					stuck++;
				}
			}
			level.m_8767_(shard, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, d.f_82479_, d.f_82480_, d.f_82481_, 0.9);
			// Crit particles on every third shard only, to thin the effect.
			if (i % 3 == 0)
				level.m_8767_(ParticleTypes.f_123797_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, d.f_82479_, d.f_82480_, d.f_82481_, 1.2);
		}

		for (LivingEntity e : level.m_45976_(LivingEntity.class, new AABB(pos, pos).m_82400_(range)))
		{
			if (!e.m_6084_() || e.m_5833_()) continue;
			AABB bb = e.m_20191_();
			// Distance is measured to the nearest point of the hitbox, so large mobs are hit from
			// their edge.
			Vec3 near = new Vec3(
				Mth.m_14008_(pos.f_82479_, bb.f_82288_, bb.f_82291_),
				Mth.m_14008_(pos.f_82480_, bb.f_82289_, bb.f_82292_),
				Mth.m_14008_(pos.f_82481_, bb.f_82290_, bb.f_82293_));
			double dist = near.m_82554_(pos);
			if (dist > range || !exposed(level, pos, e)) continue;
			// closer entities take more shards; the random term rounds the fraction up by chance
			int hits = (int) Math.floor(shards * 0.5
				* Math.pow(1 - dist / range, 1.5) + r.m_188500_());
			if (hits <= 0) continue;
			// Tier and hit count go to Knockout instead of damage for players tagged "mm".
			if (e instanceof ServerPlayer p && p.m_19880_().contains("mm")) Knockout.shrapnelHit(p, tier, hits);
			else
			{
				e.m_6469_(level.m_269111_().m_269036_(null, owner), hits * SHARD_DAMAGE[tier]);
				e.f_19802_ = 0; // reset the hurt cooldown so further hits aren't swallowed
			}
			// shards stick in every entity that was hit
			Embedded.add(e, hits);
		}
	}

	private static Vec3 randomDir(RandomSource r)
	{
		// Uniform y with a uniform angle gives directions spread evenly over the sphere.
		double y = r.m_188500_() * 2 - 1;
		double a = r.m_188500_() * Math.PI * 2;
		double h = Math.sqrt(1 - y * y);
		return new Vec3(Math.cos(a) * h, y, Math.sin(a) * h);
	}

	private static boolean exposed(ServerLevel level, Vec3 from, LivingEntity e)
	{
		// Visible if either the eyes or the box centre has a clear line; blocks in between give
		// full cover.
		for (Vec3 to : new Vec3[] {e.m_146892_(), e.m_20191_().m_82399_()})
			if (level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, e)).m_6662_() == HitResult.Type.MISS)
				return true;
		return false;
	}
}
