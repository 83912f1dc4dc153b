// Stand-in for Forge 47's EntityAttributeModificationEvent (host): other mods add attributes to existing entity types.
package net.minecraftforge.event.entity;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeModificationEvent extends Event {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> added;

    public EntityAttributeModificationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> added) {
        this.added = added;
    }

    /**
     * Forge also has an add overload with an explicit value, absent here.
     */
    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute) {
        added.computeIfAbsent(entityType, t -> AttributeSupplier.m_22244_()).m_22266_(attribute);
    }
}
