// Stand-in for Minecraft 1.20.1's OwnableEntity (host): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;

public interface OwnableEntity {
    @Nullable
    UUID m_21805_();

    @Nullable
    default LivingEntity m_269323_() {
        UUID id = m_21805_();
        if (id == null || !(this instanceof Entity self)) return null;
        return self.m_9236_().m_46003_(id);
    }
}
