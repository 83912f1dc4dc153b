// Stand-in for Palladium's AbilityUtil: the three queries this mod makes by reflection, answered from EntityPowers.
package net.threetag.palladium.power.ability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.EntityPowers;
import net.threetag.palladium.power.PowerHolder;

public final class AbilityUtil {
    private AbilityUtil() {}

    public static boolean hasPower(LivingEntity entity, ResourceLocation power) {
        return EntityPowers.get(entity.m_20148_(), power) != null;
    }

    public static boolean isUnlocked(LivingEntity entity, ResourceLocation power, String ability) {
        PowerHolder holder = EntityPowers.get(entity.m_20148_(), power);
        return holder != null && holder.isUnlocked(ability);
    }

    public static boolean isEnabled(LivingEntity entity, ResourceLocation power, String ability) {
        PowerHolder holder = EntityPowers.get(entity.m_20148_(), power);
        return holder != null && holder.isEnabled(ability);
    }
}
