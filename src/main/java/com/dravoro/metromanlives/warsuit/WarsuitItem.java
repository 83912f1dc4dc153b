/*
 * Implements all four warsuit armor pieces on one shared material, and adds static helpers that
 * read a chestplate's tag for its cell tier, capacity and charge. The bar and tooltip overrides
 * use those helpers only when the piece's type is CHESTPLATE; the other pieces fall back to the
 * ArmorItem behavior or show a single description line. On the client, every piece hands the armor
 * renderer the same model, whose draw method is empty, and names a stock texture only so the
 * renderer has a path to bind. Durability and defense come from per-slot tables inside MATERIAL.
 */
package com.dravoro.metromanlives.warsuit;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dravoro.metromanlives.mech.MechUpgrades;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Copper Warsuit: an armor set (helmet / chest / legs / boots).
 *
 * <p>The chestplate holds a power cell whose charge is shown on the item's bar; the other pieces
 * are plain armor. The suit itself renders with an invisible model.</p>
 */
public class WarsuitItem extends ArmorItem {

    // ---- per-piece data keys (CompoundTag on the stack) ----
    public static final String TAG_CELL      = "WarCell";      // battery tier 0..MAX_BATTERY
    /**
     * A chestplate with no value under this key reads as fully charged (see charge).
     */
    public static final String TAG_CHARGE    = "WarCharge";    // current charge
    public static final String TAG_DUST      = "WarDust";      // loaded Duster dust
    public static final String TAG_DARTS     = "WarDarts";     // loaded dart count
    public static final String TAG_DART_TIER = "WarDartTier";  // loaded dart tier

    /**
     * Every piece shares MATERIAL, and type picks the slot. MATERIAL is a static field, so it is
     * set during class initialization, before any constructor runs, even though it is declared
     * further down.
     */
    public WarsuitItem(Type type, Properties props) {
        super(MATERIAL, type, props);
    }

    // ------------------------------------------------------------------
    // Piece + power queries
    // ------------------------------------------------------------------

    public static boolean is(ItemStack stack) {
        // Checks the item's class only, so any piece matches, whatever its type.
        return stack.m_41720_() instanceof WarsuitItem;
    }

    /** Installed battery tier (0..MAX_BATTERY). */
    public static int cellTier(ItemStack chest) {
        // A stack with no tag reads as tier 0. A stored tier is kept within 0..MAX_BATTERY, so
        // callers can index MechUpgrades arrays with the result.
        return chest.m_41783_() != null
                ? Mth.m_14045_(chest.m_41783_().m_128451_(TAG_CELL), 0, MechUpgrades.MAX_BATTERY) : 0;
    }

    /** Max charge of the installed cell. */
    public static int capacity(ItemStack chest) {
        // cellTier has already bounded the index, so a bad tag value cannot push this lookup below
        // index 0.
        return MechUpgrades.CAPACITY[cellTier(chest)];
    }

    /**
     * Applies the same bound as cellTier to a tier the caller supplies. For example, -1 resolves
     * to the tier-0 capacity.
     */
    public static int capacityFor(int batteryTier) {
        return MechUpgrades.CAPACITY[Mth.m_14045_(batteryTier, 0, MechUpgrades.MAX_BATTERY)];
    }

    /** Current charge, clamped to the installed cell's capacity; a missing value counts as full. */
    public static int charge(ItemStack chest) {
        // A missing tag or key counts as full. A fresh chestplate therefore reports its whole
        // capacity until TAG_CHARGE is written.
        if (chest.m_41783_() == null || !chest.m_41783_().m_128441_(TAG_CHARGE)) return capacity(chest);
        // A stored charge above the current capacity, such as one left over after a cell swap,
        // reads back as the capacity.
        return Mth.m_14045_(chest.m_41783_().m_128451_(TAG_CHARGE), 0, capacity(chest));
    }

    // ------------------------------------------------------------------
    // Charge bar on the chestplate item icon (durability-bar slot).
    // ------------------------------------------------------------------

    @Override
    public boolean m_142522_(ItemStack stack) {
        // The chestplate always shows its cell's charge.
        return f_265916_ == Type.CHESTPLATE || super.m_142522_(stack);
    }

    /**
     * Scales charge onto 0..13 for the chestplate. For example, 50 of 100 gives round(6.5) = 7 and
     * 0 of 100 gives 0. If capacity were 0, the float division would give NaN, and Math.round
     * returns 0 for NaN.
     */
    @Override
    public int m_142158_(ItemStack stack) {
        return f_265916_ == Type.CHESTPLATE
                ? Math.round(13F * charge(stack) / capacity(stack)) : super.m_142158_(stack);
    }

    /**
     * Uses the same teal as the tooltip header at the top of m_7373_.
     */
    @Override
    public int m_142159_(ItemStack stack) {
        return f_265916_ == Type.CHESTPLATE ? 0x41C9B4 : super.m_142159_(stack); // teal
    }

    // ------------------------------------------------------------------
    // Tooltip: what the piece does and where its charge stands.
    // ------------------------------------------------------------------

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines,
                                TooltipFlag flag) {
        // Lines are appended in a fixed order: the colored header, then the line or lines for this
        // piece's type, then the set lines that every piece shows.
        lines.add(Component.m_237113_("Copper Warsuit")
                .m_130938_(s -> s.m_178520_(0x41C9B4)));
        switch (f_265916_) {
            case HELMET -> lines.add(
                    Component.m_237113_("Glass dome with a visor HUD").m_130940_(ChatFormatting.GRAY));
            case CHESTPLATE -> {
                lines.add(Component.m_237113_("Power core, wrist mini-Duster, 3-dart shoulder launcher")
                        .m_130940_(ChatFormatting.GRAY));
                // BATTERY_NAMES is indexed by the bounded tier. The line reads like "Cell: <name>,
                // 40 / 100", with charge and capacity from the helpers above.
                lines.add(Component.m_237113_("Cell: " + MechUpgrades.BATTERY_NAMES[cellTier(stack)]
                        + ", " + charge(stack) + " / " + capacity(stack)).m_130940_(ChatFormatting.YELLOW));
                lines.add(Component.m_237113_("Sneak + use a Mech Cell while wearing it to swap cells.")
                        .m_130940_(ChatFormatting.DARK_GRAY));
            }
            case LEGGINGS -> lines.add(
                    Component.m_237113_("Servo-driven legs").m_130940_(ChatFormatting.GRAY));
            case BOOTS -> lines.add(
                    Component.m_237113_("Boot jets: hover and glide").m_130940_(ChatFormatting.GRAY));
        }
        // These set-bonus lines sit outside the switch, so they appear on every piece whatever its
        // type.
        lines.add(Component.m_237113_("Full set: copper aura (bad news for Metro Man),")
                .m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237113_("hover (hold jump in the air), Duster (Y), darts (U).")
                .m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237113_("Suit up in a Mech Station garage: right-click it holding a piece.")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    // ------------------------------------------------------------------
    // Model hookup: hand the armor renderer a model with no parts, so nothing draws.
    // ------------------------------------------------------------------

    @Nullable
    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
                                  String type) {
        // Any real PNG works; the hidden model draws nothing.
        return "minecraft:textures/models/armor/iron_layer_1.png";
    }

    /**
     * The same anonymous extension serves every entity, stack and slot. It ignores defaultModel
     * and always returns Hidden.MODEL.
     */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @NotNull
            @Override
            public Model getGenericArmorModel(
                    LivingEntity livingEntity, ItemStack stack, EquipmentSlot slot,
                    HumanoidModel<?> defaultModel) {
                // A single shared instance, so no model is allocated per render call.
                return Hidden.MODEL;
            }
        });
    }

    /** Shared no-op model (one instance, many armor pieces). */
    static final class Hidden {
        /**
         * The render-type function is passed to Model, but the draw override emits no vertices, so
         * nothing the texture path names is ever drawn.
         */
        static final Model MODEL =
                new Model(RenderType::m_110458_) {
                    @Override
                    public void m_7695_(PoseStack poseStack,
                            VertexConsumer buffer, int light, int overlay,
                            float red, float green, float blue, float alpha) { }
                };
        /**
         * Hidden is only a holder and is never instantiated. Java initializes MODEL when the field
         * is first read, which here happens inside getGenericArmorModel on the client.
         */
        private Hidden() { }
    }

    // ------------------------------------------------------------------
    // The material.
    // ------------------------------------------------------------------

    public static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        // Across the four slots these add up to 19 for a full set.
        private final int[] defense = {3, 6, 7, 3}; // indexed by slot index: feet, legs, chest, head

        // Multiplies a per-slot base by 30 and builds a new array on each call. For example, index
        // 2 gives 16 × 30 = 480 and index 3 gives 11 × 30 = 330.
        @Override public int m_266425_(Type type) {
            return new int[]{13, 15, 16, 11}[type.m_266308_().m_20749_()] * 30;
        }
        @Override public int m_7366_(Type type) {
            return defense[type.m_266308_().m_20749_()];
        }
        @Override public int m_6646_() { return 12; }
        @NotNull
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11679_; }
        @NotNull
        @Override public Ingredient m_6230_() {
            // Looks up the registry on every call. If the item is not registered, the code returns
            // Ingredient.f_43901_ rather than passing null to m_43929_.
            Item plating = ForgeRegistries.ITEMS.getValue(
                    new ResourceLocation("metromanlives", "patina_plating"));
            return plating == null ? Ingredient.f_43901_ : Ingredient.m_43929_(plating);
        }
        @NotNull
        @Override public String m_6082_() { return "metromanlives:warsuit"; }
        @Override public float m_6651_() { return 2.0F; }
        @Override public float m_6649_() { return 0.1F; }
    };
}
