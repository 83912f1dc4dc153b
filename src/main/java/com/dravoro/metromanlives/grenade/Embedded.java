package com.dravoro.metromanlives.grenade;

import com.dravoro.metromanlives.darts.Knockout;
import com.dravoro.metromanlives.impact.ImpactNet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Keeps a count of shrapnel shards stuck in each living entity. One shard falls out about every
 *  FALL_OUT ticks; the count drives Metro Man's shard drip and is synced to clients.
 *  Server-authoritative. */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class Embedded
{
	public static final int MAX = 12;
	/**
	 * In ticks: 50 ticks is 2.5 s at 20 ticks per second.
	 */
	private static final int FALL_OUT = 50; // 2.5 s per shard

	/**
	 * Holds the entity reference so the ticker can check liveness without looking it up by UUID.
	 */
	private static final class Stuck
	{
		final LivingEntity entity;
		int count;
		int fallIn = FALL_OUT;
		Stuck(LivingEntity entity) { this.entity = entity; }
	}

	private static final Map<UUID, Stuck> STUCK = new HashMap<>();

	private Embedded() {}

	/** Adds shards to the entity's count (capped at MAX), restarts the fall-out timer and syncs
	 *  the new count if it changed. */
	public static void add(LivingEntity e, int shards)
	{
		Stuck s = STUCK.get(e.m_20148_());
		// A different object under the same UUID, such as a respawned player, starts a new count
		// rather than inheriting the old one.
		if (s == null || s.entity != e)
		{
			s = new Stuck(e);
			STUCK.put(e.m_20148_(), s);
		}
		int before = s.count;
		s.count = Math.min(MAX, s.count + shards);
		s.fallIn = FALL_OUT;
		// Only a real change is synced; adding to an entity already at MAX sends nothing.
		if (s.count != before) ImpactNet.sendEmbed(e, s.count);
	}

	public static int count(LivingEntity e)
	{
		Stuck s = STUCK.get(e.m_20148_());
		return s == null ? 0 : s.count;
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event)
	{
		if (event.phase != TickEvent.Phase.END) return;
		// stuck shard entities get their end-of-tick update here as well
		StuckShardEntity.onServerTickEnd(event.getServer());
		if (STUCK.isEmpty()) return;
		Iterator<Stuck> it = STUCK.values().iterator();
		while (it.hasNext())
		{
			Stuck s = it.next();
			LivingEntity e = s.entity;
			// Dead or removed entities are dropped and clients are told the count is zero.
			if (e.m_213877_() || !e.m_6084_()) { it.remove(); ImpactNet.sendEmbed(e, 0); continue; }

			// Metro Man takes shard drip once a second
			if (e instanceof ServerPlayer p && p.m_19880_().contains("mm") && e.f_19797_ % 20 == 0)
				Knockout.shardDrip(p, s.count);

			if (--s.fallIn <= 0)
			{
				s.count--;
				// one drops, the rest settle a beat apart instead of popping out together
				s.fallIn = FALL_OUT + e.m_217043_().m_188503_(20);
				ImpactNet.sendEmbed(e, s.count);
				// The count is still synced before removal, so clients receive the zero.
				if (s.count <= 0) it.remove();
			}
		}
	}

	/** Sends the current count to a player who starts tracking an entity with shards in it. */
	@SubscribeEvent
	public static void onStartTracking(PlayerEvent.StartTracking event)
	{
		if (!(event.getTarget() instanceof LivingEntity e)
				|| !(event.getEntity() instanceof ServerPlayer viewer)) return;
		int n = count(e);
		// Entities without shards send nothing; the client default is assumed to be none.
		if (n > 0) ImpactNet.sendEmbedTo(viewer, e.m_19879_(), n);
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event)
	{
		// Logout clears the entry so a returning player does not keep stale shards.
		STUCK.remove(event.getEntity().m_20148_());
	}
}
