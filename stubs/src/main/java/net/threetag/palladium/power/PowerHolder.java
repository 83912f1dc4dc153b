// Stand-in for Palladium's power holder: one power an entity holds, with the abilities unlocked and switched on.
package net.threetag.palladium.power;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class PowerHolder {
    private final Power power;
    private final Set<String> unlocked = new HashSet<>();
    private final Set<String> switchedOn = new HashSet<>();
    /** Every ability of the power unlocked at once; the power's list of abilities lies outside this host. */
    private boolean allUnlocked;

    public PowerHolder(ResourceLocation power) {
        this.power = new Power(power);
    }

    public Power getPower() {
        return power;
    }

    public synchronized boolean isUnlocked(String ability) {
        return allUnlocked || unlocked.contains(ability);
    }

    /** An ability is enabled while it is unlocked and switched on. */
    public synchronized boolean isEnabled(String ability) {
        return isUnlocked(ability) && switchedOn.contains(ability);
    }

    /** Unlocks the named ability, or every ability of the power for {@code all}; false when it already was. */
    public synchronized boolean unlock(String ability) {
        if (allUnlocked) return false;
        if (!ability.equals("all")) return unlocked.add(ability);
        allUnlocked = true;
        return true;
    }

    /** Switches an unlocked ability on or off; false when nothing changed. */
    public synchronized boolean switchTo(String ability, boolean on) {
        if (!on) return switchedOn.remove(ability);
        return isUnlocked(ability) && switchedOn.add(ability);
    }
}
