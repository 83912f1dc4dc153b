/*
 * Holds one satellite on a pad and runs its launch. interact loads, unloads or arms the pad for
 * the player stored as loader. serverTick counts an armed pad down and, at zero, registers the
 * satellite through Satellites.register and spawns a SatLaunchEntity. clientTick eases the arms
 * and runs a local copy of the countdown between syncs. The loaded, relay, mega, loader and
 * countdown fields are the shared state; each change the client must see is followed by sync(),
 * and the four fields other than relay's consumers are written to NBT along with relay.
 */
package com.dravoro.metromanlives.satellite;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public class LaunchPadBlockEntity extends SatBlockEntity {

    /** Ticks the rocket sits lit on the pad before it flies (3 seconds). */
    public static final int COUNTDOWN = 60;

    /**
     * Set by a successful load and cleared by unload, launch or dropLoad; relay and mega describe
     * the loaded item only while this is true.
     */
    private boolean loaded;
    private boolean relay;
    private boolean mega;
    /**
     * Only this player may unload or arm the pad, and serverTick aborts the countdown when this
     * UUID is not found in the server's player list.
     */
    @Nullable private UUID loader;
    /** Launch countdown, or -1 when no launch is running. */
    private int countdown = -1;

    /** Eased 0..1 for the support arms, plus last tick's value for
     * smooth rendering. Driven by {@link #clientTick}. */
    public float arms;
    public float arms0;

    public LaunchPadBlockEntity(BlockPos pos, BlockState state) {
        super(ModSatellite.LAUNCH_PAD_BE.get(), pos, state);
    }

    public boolean loaded() {
        return loaded;
    }

    /** Ticks left in the launch countdown, for the renderer (-1 if idle). */
    public int countdown() {
        return countdown;
    }

    /**
     * Server side only, since f_58857_ is cast to ServerLevel without a check. An empty pad
     * accepts a SatelliteItem only from a player whose tag set contains ModSatellite.TAG; any
     * other held item gets the pad_empty message.
     */
    void interact(Player player, ItemStack held) {
        ServerLevel level = (ServerLevel) f_58857_;

        if (!loaded) {
            if (held.m_41720_() instanceof SatelliteItem satelliteItem) {
                if (!player.m_19880_().contains(ModSatellite.TAG)) {
                    player.m_5661_(
                            Component.m_237115_("satellite.metromanlives.not_genius")
                                    .m_130940_(ChatFormatting.BLUE), true);
                    return;
                }
                loaded = true;
                relay = satelliteItem.relay;
                mega = satelliteItem.mega;
                loader = player.m_20148_();
                // Takes one item from the held stack unless the player's f_35937_ ability flag is
                // set.
                if (!player.m_150110_().f_35937_) held.m_41774_(1);
                level.m_5594_(null, f_58858_, SoundEvents.f_12055_, SoundSource.BLOCKS, 1f, 0.6f);
                level.m_5594_(null, f_58858_, SoundEvents.f_12312_, SoundSource.BLOCKS, 0.8f, 0.7f);
                sync();
            } else {
                player.m_5661_(Component.m_237115_("satellite.metromanlives.pad_empty"), true);
            }
            return;
        }

        // A satellite is loaded (mid-countdown or ready to launch).
        if (countdown >= 0) return;
        // Once a countdown runs, every click is ignored above, so arming cannot be undone from
        // here; past that, anyone but the loader is refused.
        if (!player.m_20148_().equals(loader)) {
            player.m_5661_(
                    Component.m_237115_("satellite.metromanlives.not_yours").m_130940_(ChatFormatting.RED), true);
            return;
        }
        // An empty hand is needed both to unload and to arm. Unloading hands back a new stack from
        // item(), so the returned satellite matches the stored kind rather than being the original
        // stack.
        if (player.m_6144_() && held.m_41619_()) {
            // Unload back to the hero's inventory.
            loaded = false;
            loader = null;
            player.m_150109_().m_150079_(item());
            sync();
            return;
        }
        // A loaded pad clicked with anything in hand only answers with the ready message.
        if (!held.m_41619_()) {
            player.m_5661_(Component.m_237115_("satellite.metromanlives.pad_ready"), true);
            return;
        }
        // The block directly above the pad must see the sky before a launch can be armed.
        if (!level.m_45527_(f_58858_.m_7494_())) {
            player.m_5661_(
                    Component.m_237115_("satellite.metromanlives.no_sky").m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Constellation caps, per type — megas have their own budget.
        int max = level.m_46469_().m_46215_(mega ? ModSatellite.MAX_MEGA : ModSatellite.MAX_SATELLITES);
        // Counts only this player's satellites whose mega and relay flags both match, so each of
        // the four kinds has its own budget. Under default rules, 16 plain satellites do not block
        // a relay, and 4 mega relays do not block a plain mega.
        long have = SatelliteData.get(level).of(player.m_20148_()).stream()
                .filter(s -> s.mega == mega && s.relay == relay).count();
        if (have >= max) {
            // Picks the message by kind (mega with relay gives too_many_mega_relay) and passes max
            // as its argument.
            String key = mega ? (relay ? "too_many_mega_relay" : "too_many_mega")
                    : (relay ? "too_many_relay" : "too_many");
            player.m_5661_(
                    Component.m_237110_("satellite.metromanlives." + key, max)
                            .m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (mega) {}
        // Mega payloads take three times as long to prime.
        countdown = mega ? 180 : COUNTDOWN;
        level.m_5594_(null, f_58858_, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.5f, 1.4f);
        sync();
    }

    /**
     * Each call handles one tick in a fixed order: the abort check, the once-per-second
     * announcement, the particles, and then the decrement that may launch.
     */
    static void serverTick(Level level, BlockPos pos, BlockState state, LaunchPadBlockEntity blockEntity) {
        if (blockEntity.countdown < 0 || !(level instanceof ServerLevel serverLevel)) return;

        // Looked up fresh each tick, so a loader who leaves mid-countdown aborts it. The satellite
        // stays loaded and can be armed again.
        ServerPlayer owner = blockEntity.loader == null ? null :
                serverLevel.m_7654_().m_6846_().m_11259_(blockEntity.loader);
        if (owner == null || !blockEntity.loaded) { // hero left / aborted
            blockEntity.countdown = -1;
            blockEntity.sync();
            return;
        }

        // Fires at 60, 40 and 20 for a normal launch (showing 3, 2, 1), and at 180 down to 20 for
        // a mega (9 to 1). A value of 0 never reaches here, because the decrement below launches
        // first.
        if (blockEntity.countdown % 20 == 0 && blockEntity.countdown > 0) {
            int secondsLeft = blockEntity.countdown / 20;
            // The pitch rises 0.7, 0.95, 1.2 for seconds 3, 2, 1. For mega seconds above 3 the
            // formula drops below 0.5 (second 9 gives -0.8), so Math.max holds it at 0.5. The
            // extra mega sound climbs from 0.5 at second 9 to 1.3 at second 1.
            serverLevel.m_5594_(null, pos, SoundEvents.f_12216_.get(), SoundSource.BLOCKS, 2f, Math.max(0.5f, 0.7f + (3 - secondsLeft) * 0.25f));
            if (blockEntity.mega) // a second, louder sound for mega launches
                serverLevel.m_5594_(null, pos, SoundEvents.f_11737_, SoundSource.BLOCKS, 3f, 0.5f + (9 - secondsLeft) * 0.1f);
            // Every player in this level within 48 blocks, or 96 for a mega, sees the number; the
            // test compares squared distances.
            for (ServerPlayer p : serverLevel.m_6907_())
                if (p.m_20238_(pos.m_252807_()) < (blockEntity.mega ? 96 * 96 : 48 * 48))
                    p.m_5661_(Component.m_237113_(String.valueOf(secondsLeft))
                            .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
        }
        serverLevel.m_8767_(ParticleTypes.f_123777_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.4, pos.m_123343_() + 0.5,
                blockEntity.mega ? 6 : 2, blockEntity.mega ? 1.5 : 0.6, 0.05, blockEntity.mega ? 1.5 : 0.6, 0.01);

        // The launch happens on the tick that began at 1. The pad is emptied before
        // Satellites.register and the spawn, and mega is still read by register and setup before
        // being reset.
        if (--blockEntity.countdown == 0) {
            blockEntity.countdown = -1;
            blockEntity.loaded = false;
            blockEntity.loader = null;
            Sat sat = Satellites.register(serverLevel, owner, pos, blockEntity.relay, blockEntity.mega);
            SatLaunchEntity launch = new SatLaunchEntity(ModSatellite.LAUNCH.get(), serverLevel);
            launch.setup(pos.m_123341_() + 0.5, pos.m_123342_() + 0.375, pos.m_123343_() + 0.5, false, blockEntity.relay, blockEntity.mega);
            blockEntity.mega = false;
            serverLevel.m_7967_(launch);
            owner.m_5661_(
                    Component.m_237110_("satellite.metromanlives.launched", sat.number)
                            .m_130940_(ChatFormatting.AQUA), true);
            blockEntity.sync();
        } else if (blockEntity.countdown % 20 == 0) {
            blockEntity.sync(); // keep the renderer's countdown roughly live
        }
    }

    /** Client render tick — eases the gantry arms and runs the countdown down
     * locally between syncs. Logical client only. */
    static void clientTick(Level level, BlockPos pos, BlockState state, LaunchPadBlockEntity blockEntity) {
        // Keeps last tick's value so the renderer can interpolate between arms0 and arms.
        blockEntity.arms0 = blockEntity.arms;
        // Arms open while counting down or when the pad is empty; they close around an idle loaded rocket.
        boolean open = blockEntity.countdown >= 0 || !blockEntity.loaded;
        // At 0.04 per tick, a full swing between 0 and 1 takes 25 ticks.
        blockEntity.arms = open
                ? Math.min(1f, blockEntity.arms + 0.04f)
                : Math.max(0f, blockEntity.arms - 0.04f);
        // The local copy stops at 0 instead of going negative and stays there until the server's
        // launch sync sets it to -1.
        if (blockEntity.countdown >= 0) blockEntity.countdown = Math.max(0, blockEntity.countdown - 1);
    }

    /** Returns a loaded satellite to the world (e.g. if the pad breaks). */
    void dropLoad() {
        // Acts only when a level is present and its f_46443_ flag is false. It drops a freshly
        // built stack of the stored kind at the block centre; loader, relay and mega are left
        // unchanged.
        if (loaded && f_58857_ != null && !f_58857_.f_46443_) {
            Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5,
                    f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5, item());
            loaded = false;
        }
    }

    /**
     * Builds a new single item for the stored relay and mega flags via ModSatellite.itemFor.
     */
    private ItemStack item() {
        return new ItemStack(ModSatellite.itemFor(relay, mega));
    }

    /**
     * Loader is written only when it is set, and load reads its absence back as null.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("Loaded", loaded);
        tag.m_128379_("Relay", relay);
        tag.m_128379_("Mega", mega);
        if (loader != null) tag.m_128362_("Loader", loader);
        tag.m_128405_("Countdown", countdown);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        loaded = tag.m_128471_("Loaded");
        relay = tag.m_128471_("Relay");
        mega = tag.m_128471_("Mega");
        loader = tag.m_128403_("Loader") ? tag.m_128342_("Loader") : null;
        // A save without Countdown data loads as -1, so the pad comes back idle.
        countdown = tag.m_128441_("Countdown") ? tag.m_128451_("Countdown") : -1;
    }

    /** Cover the whole gantry tower — loaded rocket and all — for frustum culling. */
    @Override
    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_).m_82377_(1.5, 0, 1.5).m_82363_(0, 4, 0);
    }
}
