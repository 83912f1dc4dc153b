/*
 * A hatchery's block entity, holding the owner's UUID and the game time at which the running hatch
 * began. start records the current game time. serverTick waits until HATCH_TICKS have passed, then
 * clears the timer and calls hatch. hatch spawns a Brainbot set up for the owner's tier above the
 * block if the owner is in this level, or otherwise drops a Brainbot item there. Both fields are
 * saved and loaded, and progress gives a 0..1 fraction for drawing.
 */
package com.dravoro.metromanlives.scheme;

import com.dravoro.metromanlives.megamind.BrainbotEntity;
import com.dravoro.metromanlives.megamind.ModMegamind;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A Brainbot hatchery pod. Its owner starts a hatch; {@link #HATCH_TICKS} later a Brainbot of
 * the owner's Brainbot tier climbs out, tamed to them.
 */
public class HatcheryBlockEntity extends SyncedBlockEntity {

    /**
     * Measured in game ticks: 100 ticks is five seconds at the normal 20 ticks per second.
     */
    static final int HATCH_TICKS = 100;

    @Nullable
    private UUID owner;
    /** Game time the running hatch began, or -1 while idle. */
    private long hatchAt = -1;

    public HatcheryBlockEntity(BlockPos pos, BlockState state) {
        super(ModScheme.HATCHERY_BE.get(), pos, state);
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        sync();
    }

    boolean hatching() {
        return hatchAt >= 0;
    }

    void start() {
        // Needs the level to be set, because it reads the level's game time.
        hatchAt = f_58857_.m_46467_();
        sync();
    }

    /** 0..1 while hatching, negative while idle. */
    public float progress(float partial) {
        // Example: a hatch begun at game time 1000 and read at 1050 with partial 0.5 gives 50.5 /
        // 100 = 0.505.
        if (hatchAt < 0 || f_58857_ == null) return -1f;
        return Mth.m_14036_((f_58857_.m_46467_() - hatchAt + partial) / HATCH_TICKS, 0f, 1f);
    }

    static void serverTick(Level level, BlockPos pos, BlockState state, HatcheryBlockEntity be) {
        if (be.hatchAt < 0 || level.m_46467_() - be.hatchAt < HATCH_TICKS
                || !(level instanceof ServerLevel sl)) return;
        // The timer is cleared before hatching, so the next tick sees an idle hatchery and one
        // start yields one hatch.
        be.hatchAt = -1;
        be.sync();
        be.hatch(sl);
    }

    private void hatch(ServerLevel sl) {
        double x = f_58858_.m_123341_() + 0.5, y = f_58858_.m_123342_() + 1.4, z = f_58858_.m_123343_() + 0.5;
        // The owner is looked up only among this level's players, so an owner who is offline or in
        // another level gets the item instead.
        Player owner = this.owner == null ? null : sl.m_46003_(this.owner);
        BrainbotEntity bot = owner == null ? null : ModMegamind.BRAINBOT_ENTITY.get().m_20615_(sl);
        if (bot == null) {
            // With its owner away, the Brainbot comes out packed up.
            Containers.m_18992_(sl, x, y, z, new ItemStack(ModMegamind.BRAINBOT.get()));
            return;
        }
        // Random yaw from 0 to 360 degrees, with level pitch.
        bot.m_7678_(x, y, z, sl.f_46441_.m_188501_() * 360f, 0f);
        bot.m_6518_(sl, sl.m_6436_(bot.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
        bot.setupRaider(tier(owner));
        Raiders.tameOver(bot, owner);
        sl.m_7967_(bot);
        sl.m_8767_(ParticleTypes.f_175830_, x, y, z, 12, 0.3, 0.3, 0.3, 0.1);
        sl.m_6263_(null, x, y, z, SoundEvents.f_11736_, SoundSource.BLOCKS, 0.7f, 1.8f);
    }

    /** The owner's Brainbots tier, 1 at least. */
    private static int tier(Player p) {
        // Checks from 3 down, so the highest tag wins: tags mega_brainbot1 and mega_brainbot3 give
        // 3.
        for (int t = 3; t >= 1; t--) if (p.m_19880_().contains("mega_brainbot" + t)) return t;
        return 1;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128356_("HatchAt", hatchAt);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        // A missing HatchAt loads as idle; saving always writes it, -1 included.
        hatchAt = tag.m_128441_("HatchAt") ? tag.m_128454_("HatchAt") : -1;
    }
}
