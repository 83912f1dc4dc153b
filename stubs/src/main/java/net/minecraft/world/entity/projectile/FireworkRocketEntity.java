// Stand-in for Minecraft 1.20.1's FireworkRocketEntity (host): only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Rises 0.04 faster and spreads 1.15 times wider sideways each tick. It lasts 10 ticks per flight
 * level plus 0 to 11 random ticks, and is then only discarded, without the game's explosion damage
 * or elytra boost.
 */
public class FireworkRocketEntity extends Projectile implements ItemSupplier {
    private ItemStack item = ItemStack.f_41583_;
    private int life;
    private int lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.f_20451_, level);
        m_6034_(x, y, z);
        this.item = stack.m_41777_();
        int flight = 1;
        CompoundTag tag = stack.m_41783_();
        if (tag != null) flight += tag.m_128469_("Fireworks").m_128445_("Flight");
        m_20334_(f_19796_.m_188583_() * 0.001, 0.05, f_19796_.m_188583_() * 0.001);
        this.lifetime = 10 * flight + f_19796_.m_188503_(6) + f_19796_.m_188503_(7);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 motion = m_20184_();
        m_20334_(motion.f_82479_ * 1.15, motion.f_82480_ + 0.04, motion.f_82481_ * 1.15);
        motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        m_37283_();
        if (++life > lifetime && !m_9236_().f_46443_) m_146870_();
    }

    @Override
    public ItemStack m_7846_() {
        return item;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Life", life);
        tag.m_128405_("LifeTime", lifetime);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.life = tag.m_128451_("Life");
        this.lifetime = tag.m_128451_("LifeTime");
    }
}
