package com.dravoro.metromanlives.engineer;

import com.dravoro.metromanlives.MetroManLives;

import java.lang.reflect.Method;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * The Engineer's powers, read from Palladium through reflection. If Palladium can't be reached,
 * every ability question answers false.
 */
public final class EngPower {

    private EngPower() {}

    public static final ResourceLocation POWER = new ResourceLocation("metromanlives", "engineer");

    // a separate power that carries the colour settings
    public static final ResourceLocation COLORS_POWER = new ResourceLocation("metromanlives", "engineer_colors");

    // player tags: the Engineer mark, and two that switch his powers off (see works)
    public static final String TAG = "eng";
    public static final String TAG_DAMPENED = "eng_dampened";
    public static final String TAG_SCRAMBLED = "eng_scrambled";

    // Palladium ability names
    public static final String ARMOR = "Armor Form";
    public static final String CANNON = "Arm Cannon";
    public static final String SAWS = "Saw Arms";
    public static final String SMOTHER = "Smother";

    /**
     * All three are filled together once and then reused.
     */
    private static Method isUnlocked, hasPower;
    private static volatile Method isEnabled; // set last: non-null means all three are there
    private static boolean failed;

    private static boolean lookup() {
        // A failed lookup is never retried, so the error is logged only once and every later query
        // answers false.
        if (failed) return false;
        if (isEnabled == null) {
            try {
                Class<?> util = Class.forName("net.threetag.palladium.power.ability.AbilityUtil");
                isUnlocked = util.getMethod("isUnlocked", LivingEntity.class, ResourceLocation.class, String.class);
                hasPower = util.getMethod("hasPower", LivingEntity.class, ResourceLocation.class);
                isEnabled = util.getMethod("isEnabled", LivingEntity.class, ResourceLocation.class, String.class);
            } catch (ReflectiveOperationException | LinkageError e) {
                failed = true;
                MetroManLives.LOGGER.error("[EngPower] Can't reach Palladium's AbilityUtil; The Engineer's powers stay off", e);
                return false;
            }
        }
        return true;
    }

    public static boolean has(LivingEntity e) {
        if (!lookup()) return false;
        // Any exception from Palladium answers false. A null result fails the unboxing with a
        // RuntimeException, so it also answers false.
        try { return (Boolean) hasPower.invoke(null, e, POWER); }
        catch (ReflectiveOperationException | RuntimeException ex) { return false; }
    }

    public static boolean enabled(LivingEntity e, String ability) {
        if (!lookup()) return false;
        try { return (Boolean) isEnabled.invoke(null, e, POWER, ability); }
        catch (ReflectiveOperationException | RuntimeException ex) { return false; }
    }

    /**
     * Whether the ability is unlocked, as opposed to {@link #enabled}.
     */
    public static boolean unlocked(LivingEntity e, String ability) {
        if (!lookup()) return false;
        try { return (Boolean) isUnlocked.invoke(null, e, POWER, ability); }
        catch (ReflectiveOperationException | RuntimeException ex) { return false; }
    }

    /**
     * The highest tier, from max down, whose roman-numbered ability ("name II") is unlocked; 0 if none.
     */
    public static int tier(LivingEntity e, String name, int max) {
        // max must be at most 5 or roman[t - 1] runs past the array. A max below 1 returns 0
        // without asking. For example, with max 3, "Saw Arms III" locked and "Saw Arms II"
        // unlocked, the result is 2.
        String[] roman = {"I", "II", "III", "IV", "V"};
        for (int t = max; t >= 1; t--) if (unlocked(e, name + " " + roman[t - 1])) return t;
        return 0;
    }

    /**
     * Whether the player carries the Engineer tag and is neither dampened nor scrambled.
     */
    public static boolean works(Player p) {
        // Only tags are read here; Palladium is not asked whether the power is held.
        Set<String> tags = p.m_19880_();
        return tags.contains(TAG) && !tags.contains(TAG_DAMPENED) && !tags.contains(TAG_SCRAMBLED);
    }
}
