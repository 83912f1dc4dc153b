package com.dravoro.metromanlives.engineer;

import com.dravoro.metromanlives.chronicle.Chronicle;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The Engineer's lifecycle: granting and extraction through Palladium's superpower commands,
 * machine detection, and the per-player machine colours.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class Engineering {

    private Engineering() {}

    // persistent-data keys for the metal and crack colours
    private static final String KEY_METAL = "EngMetal", KEY_CRACK = "EngCrack";

    /** Runs a command as the player with permission level 4 and suppressed output. */
    static void run(ServerPlayer p, String command) {
        CommandSourceStack source = p.m_20203_().m_81325_(4).m_81324_();
        p.f_8924_.m_129892_().m_230957_(source, command);
    }

    // ---- granting and extraction ----

    public static void grant(ServerPlayer p) {
        // Colours are broadcast after the power is added, so other clients learn this player's
        // stored or default colours straight away.
        run(p, "superpower add " + EngPower.POWER);
        Chronicle.award(p, "engineer/not_entirely_human");
        EngNet.sendColorsToAll(p);
    }

    /**
     * Removes the Engineer: resets the size, releases puppets, removes both powers and clears the Engineer tags.
     */
    public static void extract(ServerPlayer p) {
        Resize.reset(p);
        Puppets.releaseAll(p);
        run(p, "superpower remove " + EngPower.POWER);
        // The tick check would also drop the colours power within 40 ticks; removing it here makes
        // that immediate.
        run(p, "superpower remove " + EngPower.COLORS_POWER);
        // All three tags go, so no dampened or scrambled mark outlives the power.
        p.m_20137_(EngPower.TAG);
        p.m_20137_(EngPower.TAG_DAMPENED);
        p.m_20137_(EngPower.TAG_SCRAMBLED);
    }

    // ---- machine read model ----

    /**
     * A machine: any golem, or a metromanlives entity whose id names machinery.
     */
    public static boolean isMachine(LivingEntity e) {
        if (e instanceof AbstractGolem) return true;
        // getKey may return null for an unregistered type, which counts as not a machine.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        if (id == null || !"metromanlives".equals(id.m_135827_())) return false;
        String path = id.m_135815_();
        // These are substring matches, so any metromanlives path containing them counts, for
        // example one containing "robot". Other namespaces never match here.
        return path.contains("mech") || path.contains("bot")
                || path.contains("minion") || path.contains("drone");
    }

    /**
     * One player's stored machine colours as {metal, crack}, or the defaults.
     */
    public static int[] colors(ServerPlayer p) {
        CompoundTag d = p.getPersistentData();
        // Each colour falls back to its own default separately when its key is missing.
        return new int[]{
                d.m_128441_(KEY_METAL) ? d.m_128451_(KEY_METAL) : EngNet.DEFAULT_METAL,
                d.m_128441_(KEY_CRACK) ? d.m_128451_(KEY_CRACK) : EngNet.DEFAULT_CRACK};
    }

    /** Stores a player's colours and broadcasts them. */
    static void setColors(ServerPlayer p, int metal, int crack) {
        p.getPersistentData().m_128405_(KEY_METAL, metal);
        p.getPersistentData().m_128405_(KEY_CRACK, crack);
        EngNet.sendColorsToAll(p);
    }

    /** A player's crack colour as 0-1 RGB. */
    static float[] crackRgb(ServerPlayer p) {
        int c = colors(p)[1];
        // For example, 0xF2F6FF gives 242/255, 246/255 and 255/255, about 0.95, 0.96 and 1.0.
        return new float[]{(c >> 16 & 0xFF) / 255f, (c >> 8 & 0xFF) / 255f, (c & 0xFF) / 255f};
    }

    /** A player's metal colour as 0-1 RGB. */
    static float[] metalRgb(ServerPlayer p) {
        int c = colors(p)[0];
        return new float[]{(c >> 16 & 0xFF) / 255f, (c >> 8 & 0xFF) / 255f, (c & 0xFF) / 255f};
    }

    // ---- server events ----

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // the joining player learns everyone's colours, and everyone else learns his
        if (!(event.getEntity() instanceof ServerPlayer joined)) return;
        // The list includes the joining player, so he is sent his own colours once; the check
        // below stops a second copy.
        for (ServerPlayer other : joined.f_8924_.m_6846_().m_11314_()) {
            EngNet.sendColorsTo(joined, other);
            if (other != joined) EngNet.sendColorsTo(other, joined);
        }
    }

    /**
     * Every 40 ticks, keeps the colours power in step with the Engineer power, and resets a leftover
     * resize once the Engineer power is gone.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        // This runs only on ticks 7, 47, 87 and so on, which keeps the reflection and commands off
        // most ticks.
        if (p.f_19797_ % 40 != 7) return;

        // If Palladium is unreachable, both values read false and no command is issued.
        boolean eng = EngPower.has(p);
        boolean tab = hasPower(p, EngPower.COLORS_POWER);
        if (eng && !tab) run(p, "superpower add " + EngPower.COLORS_POWER);
        else if (!eng && tab) run(p, "superpower remove " + EngPower.COLORS_POWER);

        // Only a player without the Engineer power who still carries the EngScale key is reset.
        if (!eng && p.getPersistentData().m_128441_(Resize.KEY)) Resize.reset(p);
    }

    /** Whether the player holds the given Palladium power, asked through reflection. */
    private static boolean hasPower(ServerPlayer p, ResourceLocation id) {
        try {
            // Unlike EngPower, the method is looked up again on every call; the 40-tick guard
            // keeps that infrequent.
            Class<?> util = Class.forName("net.threetag.palladium.power.ability.AbilityUtil");
            return (Boolean) util.getMethod("hasPower", LivingEntity.class, ResourceLocation.class)
                    .invoke(null, p, id);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            return false;
        }
    }
}
