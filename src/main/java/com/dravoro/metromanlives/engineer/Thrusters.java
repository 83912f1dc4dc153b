package com.dravoro.metromanlives.engineer;

import com.dravoro.metromanlives.MetroManLives;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * Aux thrusters: a 0–100% throttle per player.
 *
 * It reads whether Palladium thinks you are flying, fires exhaust particles of
 * its own underneath, and adds a bonus to Palladium's Flight Speed attribute
 * that grows with the throttle and the power's tier.
 *
 * The throttle is a per player persistent number on the server and is sent to
 * clients whenever the thrust state changes, and every 100 ticks.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class Thrusters {
    private Thrusters() {}

    static final String KEY = "MmlEngThrust";
    // Speed ceiling by tier; BASE is taken off it before the throttle scales it.
    static final float BASE = 0.08F;
    /**
     * Indexed by tier, so index 0 is only a placeholder; tick never reads CAP when tier is 0.
     */
    static final float[] CAP = {0F, 0.50F, 0.80F, 1.30F};

    private static final UUID MOD_ID = UUID.fromString("6f0a4d0e-3b1e-4f6a-9d6b-1e0c8a1a0020");
    private static final ResourceLocation FLIGHT_SPEED =
            new ResourceLocation("palladium", "flight_speed");
    /** Fine particles run below this throttle, at or above it you leave flames. */
    public static final int MERGE = 60;

    private static final Map<UUID, Integer> SENT = new HashMap<>();
    private static final Map<UUID, Float> APPLIED = new HashMap<>();
    // People we last saw flying, so we can spot the tick they land.
    private static final Set<UUID> AIRBORNE = new HashSet<>();

    // Palladium's flight check, resolved once. Read via reflection so the mod
    // still runs fine when Palladium isn't there.
    private static Method flightHandler, flightType, isNull;
    /**
     * flightLookup makes the reflection lookup run once; flightFailed then sends every later call
     * straight to the movement guess.
     */
    private static boolean flightLookup, flightFailed;

    // --- throttle ----------------------------------------------------------

    public static int percent(ServerPlayer p) { return p.getPersistentData().m_128451_(KEY); }

    static void adjust(ServerPlayer p, int delta) {
        if (!EngPower.works(p) || EngPower.tier(p, "Thrusters", 3) == 0 || delta == 0) return;
        // One percent per call, whatever the size of the delta
        int step = delta > 0 ? 1 : -1;
        int next = Mth.m_14045_(percent(p) + step, 0, 100);
        p.getPersistentData().m_128405_(KEY, next);
    }

    // --- is flying ----------------------------------------------------------------

    /** True when Palladium considers this player to be flying. */
    public static boolean flying(Player p) {
        // Grounded or otherwise non-flying states return before any reflection is attempted.
        if (p.m_20096_() || p.m_20159_() || p.m_21255_() || p.m_5833_()) return false;
        if (!flightLookup) {
            flightLookup = true;
            try {
                Class<?> ext = Class.forName("net.threetag.palladium.entity.PalladiumPlayerExtension");
                flightHandler = ext.getMethod("palladium$getFlightHandler");
                Class<?> handler = Class.forName("net.threetag.palladium.entity.FlightHandler");
                flightType = handler.getMethod("getFlightType");
                isNull = Class.forName("net.threetag.palladium.entity.FlightHandler$FlightType")
                        .getMethod("isNull");
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                flightFailed = true;
                MetroManLives.LOGGER.warn(
                        "Engineer: can't read Palladium's flight state, guessing from movement", e);
            }
        }
        if (!flightFailed) {
            try {
                Object h = flightHandler.invoke(p);
                Object type = h == null ? null : flightType.invoke(h);
                // A missing handler or flight type counts as not flying.
                return type != null && !(Boolean) isNull.invoke(type);
            } catch (ReflectiveOperationException | RuntimeException e) {
                // Palladium changed shape under us; stop trying and keep going.
                flightFailed = true;
                MetroManLives.LOGGER.warn(
                        "Engineer: Palladium's flight state stopped working, guessing from movement", e);
            }
        }
        // Movement guess, for when Palladium can't be read for any reason.
        return !p.m_20069_() && p.f_19789_ < 1F && p.m_20184_().f_82480_ > -0.3 && !p.m_150110_().f_35935_;
    }

    // --- per-tick -------------------------------------------------------------

    static void tick(ServerPlayer p, ServerLevel level, boolean works) {
        int tier = works ? EngPower.tier(p, "Thrusters", 3) : 0;
        int pct = percent(p);
        // At tier 2 and 50%, the bonus is (0.80 - 0.08) * 50 / 100 = 0.36 added to flight speed.
        float bonus = tier == 0 ? 0F : Math.max(0F, CAP[tier] - BASE) * pct / 100F;

        Float had = APPLIED.get(p.m_20148_());
        // The attribute is touched only when the bonus changes.
        if (had == null || had != bonus) {
            Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(FLIGHT_SPEED);
            AttributeInstance inst = attr == null ? null : p.m_21051_(attr);
            if (inst != null) {
                // The modifier is removed by its fixed UUID first, so it never stacks, and a zero
                // bonus leaves no modifier at all.
                inst.m_22120_(MOD_ID);
                if (bonus > 0F) inst.m_22118_(new AttributeModifier(MOD_ID, "Engineer thrusters", bonus,
                        AttributeModifier.Operation.ADDITION));
                // This is recorded only when the attribute instance exists, so a missing attribute
                // is looked up again on every tick.
                APPLIED.put(p.m_20148_(), bonus);
            }
        }

        boolean fly = tier > 0 && flying(p);
        // Touching down after a flight empties the throttle
        if (fly) AIRBORNE.add(p.m_20148_());
        else if (p.m_20096_() && AIRBORNE.remove(p.m_20148_()) && pct != 0) {
            p.getPersistentData().m_128405_(KEY, 0);
            pct = 0;
        }
        // 0 means not flying; in flight pct + 1 is sent, so 0% throttle while flying (1) stays
        // distinct from off.
        int state = fly ? pct + 1 : 0;
        Integer sent = SENT.get(p.m_20148_());
        // Resending every 100 ticks, and whenever SENT is cleared, keeps clients in step with
        // missed or late packets.
        if (sent == null || sent != state || p.f_19797_ % 100 == 0) {
            SENT.put(p.m_20148_(), state);
            EngNet.sendThrust(p, state);
        }

        // Our own exhaust, every other tick while flying.
        if (fly && p.f_19797_ % 2 == 0) exhaust(p, level, pct);
    }

    /** Removes the speed bonus and tells clients the thrusters are off. */
    static void clear(ServerPlayer p) {
        Float had = APPLIED.remove(p.m_20148_());
        // There is nothing to remove when no positive bonus was applied.
        if (had != null && had != 0F) {
            Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(FLIGHT_SPEED);
            AttributeInstance inst = attr == null ? null : p.m_21051_(attr);
            if (inst != null) inst.m_22120_(MOD_ID);
        }
        Integer sent = SENT.remove(p.m_20148_());
        // Clients are told only if the last state they got was non-zero.
        if (sent != null && sent != 0) EngNet.sendThrust(p, 0);
    }

    private static void exhaust(ServerPlayer p, ServerLevel level, int pct) {
        float yaw = p.f_20883_ * ((float)Math.PI / 180F);
        // Nozzle spacing follows the player's height
        float s = p.m_20206_() / 1.8F;
        float[] rgb = Engineering.crackRgb(p);
        Vector3f color = new Vector3f(rgb[0], rgb[1], rgb[2]);
        DustParticleOptions glow = new DustParticleOptions(color, 0.6F);
        // The glowing bit stretches out as you throttle up
        double down = 0.15 + 0.5 * pct / 100;

        // At 60% and above, the two nozzles give way to a single plume.
        if (pct >= MERGE) {
            // One plume of flames under the feet
            double x = p.m_20185_(), y = p.m_20186_() - 0.05, z = p.m_20189_();
            level.m_8767_(ParticleTypes.f_123744_, x, y, z, 3, 0.06, 0.02, 0.06, 0.02);
            level.m_8767_(ParticleTypes.f_123796_, x, y - 0.4, z, 1, 0.08, 0.1, 0.08, 0.02);
            level.m_8767_(glow, x, y - 0.2, z, 2, 0.08, down, 0.08, 0);
            if (p.f_19797_ % 4 == 0)
                level.m_8767_(ParticleTypes.f_123762_, x, y - 0.8, z, 2, 0.15, 0.1, 0.15, 0.01);
            return;
        }

        // Two nozzles, one either side
        for (int side = -1; side <= 1; side += 2) {
            // Each nozzle sits 0.12 * s blocks to one side, along (cos yaw, sin yaw).
            double ox = Mth.m_14089_(yaw) * 0.12 * side * s;
            double oz = Mth.m_14031_(yaw) * 0.12 * side * s;
            double x = p.m_20185_() + ox, y = p.m_20186_() + 0.02, z = p.m_20189_() + oz;
            level.m_8767_(ParticleTypes.f_175834_, x, y, z, 1, 0.02, 0, 0.02, 0.01);
            level.m_8767_(glow, x, y - 0.1, z, 1, 0.03, down * 0.5, 0.03, 0);
            if (p.f_19797_ % 6 == 0)
                level.m_8767_(ParticleTypes.f_123762_, x, y - 0.3, z, 1, 0.03, 0.03, 0.03, 0.01);
        }
    }

    // --- housekeeping ------------------------------------------------------------

    @SubscribeEvent public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // All per-player state is keyed by UUID, so it is dropped here.
        SENT.remove(e.getEntity().m_20148_());
        APPLIED.remove(e.getEntity().m_20148_());
        AIRBORNE.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        // A new entity, so the speed bonus has to be applied again
        APPLIED.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent public static void onTracking(PlayerEvent.StartTracking e) {
        // Forgetting what was sent makes the next tick resend it, so the newly tracking client
        // learns the state.
        SENT.remove(e.getTarget().m_20148_());
    }
}
