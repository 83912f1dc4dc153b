// Stand-in for Minecraft 1.20.1's Explosion (host): only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final DamageSource damageSource;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
        this.damageSource = level.m_269111_().m_269036_(source, this.m_252906_());
    }

    public void m_46061_() {
        Set<BlockPos> blocks = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
                    double dx = i / 15.0F * 2.0F - 1.0F;
                    double dy = j / 15.0F * 2.0F - 1.0F;
                    double dz = k / 15.0F * 2.0F - 1.0F;
                    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx /= len;
                    dy /= len;
                    dz /= len;
                    float power = this.radius * (0.7F + this.level.f_46441_.m_188501_() * 0.6F);
                    double px = this.x, py = this.y, pz = this.z;
                    for (; power > 0.0F; power -= 0.22500001F) {
                        BlockPos pos = BlockPos.m_274561_(px, py, pz);
                        if (!this.level.m_46739_(pos)) break;
                        BlockState state = this.level.m_8055_(pos);
                        FluidState fluid = this.level.m_6425_(pos);
                        if (!state.m_60795_() || !fluid.m_76178_()) {
                            float resistance = Math.max(state.m_60734_().m_7325_(), fluid.m_76178_() ? 0.0F : 100.0F);
                            power -= (resistance + 0.3F) * 0.3F;
                        }
                        // Air positions are never recorded, unlike the game, which records every
                        // position the ray still has power at, so the fire pass in m_46075_ can
                        // only light positions that held a block.
                        if (power > 0.0F && !state.m_60795_()) blocks.add(pos);
                        px += dx * 0.3;
                        py += dy * 0.3;
                        pz += dz * 0.3;
                    }
                }
            }
        }
        this.toBlow.addAll(blocks);

        float diameter = this.radius * 2.0F;
        AABB area = new AABB(Mth.m_14107_(this.x - diameter - 1.0), Mth.m_14107_(this.y - diameter - 1.0), Mth.m_14107_(this.z - diameter - 1.0),
                Mth.m_14107_(this.x + diameter + 1.0), Mth.m_14107_(this.y + diameter + 1.0), Mth.m_14107_(this.z + diameter + 1.0));
        Vec3 center = new Vec3(this.x, this.y, this.z);
        for (Entity e : this.level.m_45933_(this.source, area)) {
            double dist = Math.sqrt(e.m_20238_(center)) / diameter;
            if (dist > 1.0) continue;
            // Direction uses eye height for every entity, and the push below is not reduced by
            // blast protection nor are hit players recorded, all of which the game does, using
            // feet height for primed TNT.
            double ex = e.m_20185_() - this.x;
            double ey = e.m_20188_() - this.y;
            double ez = e.m_20189_() - this.z;
            double len = Math.sqrt(ex * ex + ey * ey + ez * ez);
            if (len == 0.0) continue;
            ex /= len;
            ey /= len;
            ez /= len;
            double impact = (1.0 - dist) * m_46064_(center, e);
            e.m_6469_(this.damageSource, (float) ((int) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0)));
            Vec3 push = new Vec3(ex * impact, ey * impact, ez * impact);
            e.m_20256_(e.m_20184_().m_82549_(push));
        }
    }

    public static float m_46064_(Vec3 center, Entity entity) {
        AABB box = entity.m_20191_();
        double sx = 1.0 / ((box.f_82291_ - box.f_82288_) * 2.0 + 1.0);
        double sy = 1.0 / ((box.f_82292_ - box.f_82289_) * 2.0 + 1.0);
        double sz = 1.0 / ((box.f_82293_ - box.f_82290_) * 2.0 + 1.0);
        double ox = (1.0 - Math.floor(1.0 / sx) * sx) / 2.0;
        double oz = (1.0 - Math.floor(1.0 / sz) * sz) / 2.0;
        if (sx < 0.0 || sy < 0.0 || sz < 0.0) return 0.0F;
        int clear = 0;
        int total = 0;
        for (double a = 0.0; a <= 1.0; a += sx) {
            for (double b = 0.0; b <= 1.0; b += sy) {
                for (double c = 0.0; c <= 1.0; c += sz) {
                    Vec3 from = new Vec3(box.f_82288_ + (box.f_82291_ - box.f_82288_) * a + ox, box.f_82289_ + (box.f_82292_ - box.f_82289_) * b,
                            box.f_82290_ + (box.f_82293_ - box.f_82290_) * c + oz);
                    if (entity.m_9236_().m_45547_(new ClipContext(from, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).m_6662_() == HitResult.Type.MISS) {
                        clear++;
                    }
                    total++;
                }
            }
        }
        return total == 0 ? 0.0F : (float) clear / total;
    }

    /**
     * spawnParticles is ignored and no sound or particles are made, unlike the game.
     */
    public void m_46075_(boolean spawnParticles) {
        if (this.blockInteraction != BlockInteraction.KEEP && !this.level.f_46443_) {
            for (BlockPos pos : this.toBlow) {
                BlockState state = this.level.m_8055_(pos);
                if (state.m_60795_()) continue;
                Block block = state.m_60734_();
                if (block.m_6903_(this) && this.level instanceof ServerLevel sl) {
                    BlockEntity be = state.m_155947_() ? this.level.m_7702_(pos) : null;
                    boolean decay = this.blockInteraction == BlockInteraction.DESTROY_WITH_DECAY;
                    // Drops here are all or nothing with chance 1 / radius per block, where the
                    // game passes the radius to the loot table so each drop is decided on its own.
                    if (!decay || this.level.f_46441_.m_188501_() <= 1.0F / this.radius) {
                        for (ItemStack stack : Block.m_49874_(state, sl, pos, be, this.source, ItemStack.f_41583_)) Block.m_49840_(this.level, pos, stack);
                    }
                }
                this.level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                block.m_7592_(this.level, pos, this);
            }
        }
        if (this.fire && !this.level.f_46443_) {
            for (BlockPos pos : this.toBlow) {
                if (this.level.f_46441_.m_188503_(3) == 0 && this.level.m_8055_(pos).m_60795_()
                        && this.level.m_8055_(pos.m_7495_()).m_60804_(this.level, pos.m_7495_())) {
                    this.level.m_46597_(pos, BaseFireBlock.m_49245_(this.level, pos));
                }
            }
        }
    }

    /**
     * A primed TNT source gives null here; the game returns that TNT's owner.
     */
    @Nullable
    public LivingEntity m_252906_() {
        if (this.source == null) return null;
        if (this.source instanceof LivingEntity living) return living;
        if (this.source instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity owner) return owner;
        return null;
    }

    public Vec3 getPosition() { return new Vec3(this.x, this.y, this.z); }

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY
    }
}
