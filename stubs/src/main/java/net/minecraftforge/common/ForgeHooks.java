// Stand-in for Forge 47's ForgeHooks (host): only the members this mod calls.
package net.minecraftforge.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ForgeHooks {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> FORGE_ATTRIBUTES = new LinkedHashMap<>();

    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributesView() {
        return Collections.unmodifiableMap(FORGE_ATTRIBUTES);
    }

    // Fires EntityAttributeCreationEvent, then EntityAttributeModificationEvent, on the mod bus; what
    // they collect backs getAttributesView().
    public static void modifyAttributes() {
        FMLJavaModLoadingContext.get().getModEventBus().post(new EntityAttributeCreationEvent(FORGE_ATTRIBUTES));
        Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> added = new LinkedHashMap<>();
        FMLJavaModLoadingContext.get().getModEventBus().post(new EntityAttributeModificationEvent(added));
        added.forEach((type, extra) -> {
            AttributeSupplier.Builder all = new AttributeSupplier.Builder(DefaultAttributes.m_22297_(type));
            all.combine(extra);
            FORGE_ATTRIBUTES.put(type, all.m_22265_());
        });
    }

    public static int getBurnTime(ItemStack stack, RecipeType<?> recipeType) {
        if (stack.m_41619_()) return 0;
        // recipeType is ignored here; Forge also consults the item's own burn time and fires a
        // fuel event.
        return AbstractFurnaceBlockEntity.m_58423_().getOrDefault(stack.m_41720_(), 0);
    }

    public static int onBlockBreakEvent(Level level, GameType gameType, ServerPlayer entityPlayer, BlockPos pos) {
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), entityPlayer);
        // Only spectators start canceled here; Forge also pre-cancels when the main-hand item or
        // adventure mode forbids breaking.
        event.setCanceled(gameType == GameType.SPECTATOR);
        MinecraftForge.EVENT_BUS.post(event);
        return event.isCanceled() ? -1 : event.getExpToDrop();
    }
}
