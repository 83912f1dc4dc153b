// Stand-in for Minecraft 1.20.1's DefaultAttributes (host): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeHooks;

public class DefaultAttributes {
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = ForgeHooks.getAttributesView().get(type);
        // The fallback to player or mob defaults belongs to this stub only; Minecraft returns just
        // the supplier registered for the type, or null.
        if (supplier != null) return supplier;
        if (type == EntityType.f_20532_) return Player.m_36340_().m_22265_();
        return Mob.m_21552_().m_22265_();
    }

}
