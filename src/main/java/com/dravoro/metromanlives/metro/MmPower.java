/*
 * Checks Metro Man abilities through Palladium's AbilityUtil, which is found by reflection on the
 * first check, and reads player tags. lookup resolves both methods once. If the class or either
 * method cannot be found, it sets failed and logs once, and every later enabled or unlocked call
 * returns false without trying again. enabled and unlocked pass the entity, the POWER id and the
 * ability name to the static method, and turn any reflective or runtime failure into false. tier
 * builds ability names with a Roman numeral suffix and asks unlocked; powersWork reads only entity
 * tags.
 */
package com.dravoro.metromanlives.metro;

import com.dravoro.metromanlives.MetroManLives;

import java.lang.reflect.Method;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Reaches Palladium's AbilityUtil reflectively, so that a missing Palladium turns
 * the powers off instead of crashing, and checks the Metro Man player tags.
 */
public final class MmPower {

    public static final ResourceLocation POWER =
            new ResourceLocation("metromanlives", "the_savoir_of_metrosity");

    public static final String TAG_MM = "mm";
    public static final String TAG_DUSTED = "mm_dusted";
    public static final String TAG_BLACKOUT = "mm_blackout";
    public static final String TAG_RETIRED = "mm_retired";

    private static volatile Method isEnabled; // set last: non-null means both are there

    /**
     * Written before isEnabled, so a thread that sees a non-null isEnabled through the volatile
     * read also sees this field set.
     */
    private static Method isUnlocked;

    /**
     * Once true, lookup never tries the class again for the rest of the run.
     */
    private static boolean failed;

    private MmPower() {
    }

    private static boolean lookup() {
        if (failed) {
            return false;
        }

        // Only isEnabled is tested because it is assigned last, after isUnlocked has already been
        // found.
        if (isEnabled == null) {
            try {
                Class<?> util = Class.forName("net.threetag.palladium.power.ability.AbilityUtil");
                isUnlocked = util.getMethod("isUnlocked", LivingEntity.class, ResourceLocation.class, String.class);
                isEnabled = util.getMethod("isEnabled", LivingEntity.class, ResourceLocation.class, String.class);
            } catch (ReflectiveOperationException | java.lang.LinkageError e) {
                failed = true;
                MetroManLives.LOGGER.error("[MmPower] Can't reach Palladium's AbilityUtil; "
                        + "Super Breath, Lift and Retirement Plan stay off", e);
                return false;
            }
        }

        return true;
    }

    public static boolean enabled(LivingEntity e, String ability) {
        if (!lookup()) {
            return false;
        }

        try {
            // The method is static, so the receiver is null. A target exception arrives wrapped as
            // a ReflectiveOperationException, and a null or non-Boolean result fails the unboxing
            // cast with a RuntimeException; both cases return false.
            return (boolean) isEnabled.invoke(null, e, POWER, ability);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return false;
        }
    }

    public static boolean unlocked(LivingEntity e, String ability) {
        if (!lookup()) {
            return false;
        }

        try {
            return (boolean) isUnlocked.invoke(null, e, POWER, ability);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return false;
        }
    }

    /** Highest unlocked tier of a numbered ability, 0 if none. */
    public static int tier(LivingEntity e, String name, int max) {
        // max must be no greater than 6 to stay inside this table. A max of 0 or less skips the
        // loop and returns 0.
        final String[] roman = {"I", "II", "III", "IV", "V", "VI"};

        // The loop counts down, so the first hit is the highest tier, and lower tiers need not be
        // unlocked. With name "Lift", max 3 and only "Lift II" unlocked, "Lift III" fails and
        // "Lift II" succeeds, giving 2.
        for (int t = max; t >= 1; t--) {
            if (unlocked(e, name + " " + roman[t - 1])) {
                return t;
            }
        }

        return 0;
    }

    /** Tagged as Metro Man and neither Dusted, Blacked out nor Retired. */
    public static boolean powersWork(Player p) {
        final Set<String> tags = p.m_19880_();

        // All four tags are checked, so the MM tag alone is not enough: any one of the three
        // blocking tags turns the powers off.
        return tags.contains(TAG_MM)
                && !tags.contains(TAG_DUSTED)
                && !tags.contains(TAG_BLACKOUT)
                && !tags.contains(TAG_RETIRED);
    }
}
