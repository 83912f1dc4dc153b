package com.dravoro.metromanlives.mech;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Nameable;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Runtime state of a placed {@link FoldedMechBlock}: the folded mech's health, charge, structure
 * damage, fitted upgrades, custom name and owner.
 */
public class FoldedMechBlockEntity extends BlockEntity implements Nameable {

    /** -1 means "no stored health" (full health). */
    float health = -1f;
    /** -1 means "no stored charge yet" (full battery). */
    int charge = -1;
    @Nullable
    Component name;
    /** Fitted upgrades; null means none stored (treated as the base frame). */
    @Nullable
    MechUpgrades upgrades;
    /** Structure damage bits, handed to the mech's battle state. */
    int damage;
    /** Owner UUID, carried from the core item. */
    @Nullable
    UUID owner;

    public FoldedMechBlockEntity(BlockPos pos, BlockState state) {
        super(ModMech.FOLDED_MECH_BE.get(), pos, state);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Negative health and charge are left out of the tag, so "full" survives a save and load.
        if (health >= 0f) {
            tag.m_128350_("MechHealth", health);
        }
        if (charge >= 0) {
            tag.m_128405_("MechCharge", charge);
        }
        if (name != null) {
            tag.m_128359_("CustomName", Component.Serializer.m_130703_(name));
        }
        if (upgrades != null) {
            upgrades.save(tag);
        }
        if (damage != 0) {
            tag.m_128405_("MechDamage", damage);
        }
        if (owner != null) {
            tag.m_128362_("MechOwner", owner);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        health = tag.m_128441_("MechHealth") ? tag.m_128457_("MechHealth") : -1f;
        charge = tag.m_128441_("MechCharge") ? tag.m_128451_("MechCharge") : -1;
        // Type 8 is the NBT string tag; any other type leaves the name null.
        name = tag.m_128425_("CustomName", 8) ? Component.Serializer.m_130701_(tag.m_128461_("CustomName")) : null;
        damage = tag.m_128451_("MechDamage");
        // With no upgrade data, stored charge loads as LEGACY; with neither, upgrades stays null
        // and getUpgrades returns BASE.
        upgrades = MechUpgrades.load(tag, charge >= 0 ? MechUpgrades.LEGACY : null);
        owner = tag.m_128403_("MechOwner") ? tag.m_128342_("MechOwner") : null;
    }

    public MechUpgrades getUpgrades() {
        return upgrades != null ? upgrades : MechUpgrades.BASE;
    }

    public void setUpgrades(MechUpgrades u) {
        this.upgrades = u;
        // A smaller battery clamps stored charge to its capacity; -1 ("full") is left as is.
        if (charge > u.capacity()) {
            charge = u.capacity();
        }
        m_6596_();
    }

    public int getCharge() {
        // Unset charge reads as a full battery of the current capacity.
        return charge < 0 ? getUpgrades().capacity() : charge;
    }

    public void setCharge(int value) {
        // Charge is kept in the range 0 to capacity; e.g. 700 on a 600 battery stores 600.
        this.charge = Math.max(0, Math.min(getMaxCharge(), value));
        m_6596_();
    }

    public int getMaxCharge() {
        return getUpgrades().capacity();
    }

    /** Adds charge up to the maximum (negative amounts add nothing); returns the amount actually added. */
    public int addCharge(int amount) {
        int before = getCharge();
        // Starts from the effective charge, so unset (-1) counts as full and adds nothing.
        this.charge = Math.min(getMaxCharge(), before + Math.max(0, amount));
        m_6596_();
        return charge - before;
    }

    public float getHealth() {
        // Stored health above the maximum is capped on read; unset reads as 500.
        return health < 0f ? getMaxHealth() : Math.min(health, getMaxHealth());
    }

    @Nullable
    public UUID getOwnerId() {
        return owner;
    }

    public float getMaxHealth() {
        return 500.0F;
    }

    /** Clamps repairs to full. */
    public void repair(float amount) {
        // Unset health already counts as full, so repair then stores 500 explicitly.
        this.health = Math.min(getMaxHealth(), getHealth() + Math.max(0f, amount));
        m_6596_();
    }

    /** Two blocks tall: the default AABB (just the targeted block) would cull the upper half. */
    @Override
    public AABB getRenderBoundingBox() {
        // Stretched one block up and grown by 0.5 on every side, so both halves stay in view.
        return new AABB(f_58858_).m_82363_(0, 1, 0).m_82400_(0.5);
    }

    @Override
    public Component m_7755_() {
        return name != null ? name : Component.m_237115_("block.metromanlives.folded_copper_mech");
    }

    @Nullable
    @Override
    public Component m_7770_() {
        return name;
    }
}
