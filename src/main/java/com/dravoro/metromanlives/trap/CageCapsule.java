package com.dravoro.metromanlives.trap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Cage Capsule projectile: on hitting a living entity it seals that entity
 * in a capsule cage; on hitting a block the cage forms against the face it
 * struck. It shows the {@link CageCapsuleItem} sprite.
 */
public class CageCapsule extends ThrowableItemProjectile {

    public CageCapsule(EntityType<? extends CageCapsule> type, Level level) {
        super(type, level);
    }

    public CageCapsule(Level level, LivingEntity thrower) {
        super(ModTraps.CAGE_CAPSULE_ENTITY.get(), thrower, level);
    }

    public CageCapsule(Level level, double x, double y, double z) {
        super(ModTraps.CAGE_CAPSULE_ENTITY.get(), x, y, z, level);
    }

    @Override
    protected Item m_7881_() {
        return ModTraps.CAGE_CAPSULE.get();
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // Cages are built only on the server; the client copy just uses the parent's behaviour.
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        if (result.m_82443_() instanceof LivingEntity le) {
            // The cage is centred on the block at the entity's feet.
            CageBuilder.build(sl, le.m_20183_(), CageBuilder.Kind.CAPSULE);
            // Discarded only when a living entity was hit; other entity hits leave the projectile
            // alive.
            m_146870_();
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        // Steps one block out from the struck face, so the cage's feet sit in the open space in
        // front of it.
        BlockPos at = result.m_82425_().m_121945_(result.m_82434_());
        CageBuilder.build(sl, at, CageBuilder.Kind.CAPSULE);
        m_146870_();
    }
}
