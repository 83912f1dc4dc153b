// Stand-in for Minecraft 1.20.1's DamageSources (host): only the members this mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registryAccess) {
        this.damageTypes = registryAccess.m_175515_(Registries.f_268580_);
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }

    /**
     * Each call builds a new DamageSource; the real DamageSources builds entity-free sources such
     * as fall or drown once and returns that same object.
     */
    private DamageSource source(String type) {
        return new DamageSource(damageTypes.m_246971_(key(type)));
    }

    private DamageSource source(String type, @Nullable Entity entity) {
        return new DamageSource(damageTypes.m_246971_(key(type)), entity);
    }

    private DamageSource source(String type, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(damageTypes.m_246971_(key(type)), direct, causing);
    }

    public DamageSource m_269548_() {
        return source("lightning_bolt");
    }

    public DamageSource m_269063_() {
        return source("drown");
    }

    public DamageSource m_268989_() {
        return source("fall");
    }

    public DamageSource m_269515_() {
        return source("fly_into_wall");
    }

    public DamageSource m_269264_() {
        return source("generic");
    }

    public DamageSource m_269425_() {
        return source("magic");
    }

    public DamageSource m_269109_() {
        return source("freeze");
    }

    public DamageSource m_269564_(Entity entity) {
        return source("falling_block", entity);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return source("mob_attack", mob);
    }

    public DamageSource m_269075_(Player player) {
        return source("player_attack", player);
    }

    public DamageSource m_269418_(AbstractArrow arrow, @Nullable Entity owner) {
        return source("arrow", arrow, owner);
    }

    public DamageSource m_269299_(Entity projectile, @Nullable LivingEntity owner) {
        return source("mob_projectile", projectile, owner);
    }

    public DamageSource m_269390_(Entity projectile, @Nullable Entity owner) {
        return source("thrown", projectile, owner);
    }

    public DamageSource m_269104_(Entity direct, @Nullable Entity causing) {
        return source("indirect_magic", direct, causing);
    }

    public DamageSource m_269036_(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing != null && direct != null ? "player_explosion" : "explosion", direct, causing);
    }

    public DamageSource m_269285_(Entity entity) {
        return source("sonic_boom", entity);
    }
}
