package com.dravoro.metromanlives;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Curios slots, reached by reflection so the mod runs without Curios. Works on both sides.
 */
public final class Curio {
    private Curio() {}

    private static Method getCuriosInventory;
    private static Method findFirstCurio;
    private static volatile boolean checked;

    /** Whether the entity wears the item in any Curios slot; false when Curios is absent. */
    public static boolean wearing(LivingEntity e, Item item) {
        // Looked up once; a failed lookup leaves getCuriosInventory null for good.
        if (!checked) {
            try {
                Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
                Class<?> handler =
                        Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
                getCuriosInventory = api.getMethod("getCuriosInventory", LivingEntity.class);
                findFirstCurio = handler.getMethod("findFirstCurio", Item.class);
            } catch (ReflectiveOperationException | LinkageError ex) {
                getCuriosInventory = null;
            }
            checked = true;
        }
        if (getCuriosInventory == null) {
            return false;
        }
        try {
            var inv = ((LazyOptional<?>) getCuriosInventory.invoke(null, e)).resolve();
            return inv.isPresent() && ((Optional<?>) findFirstCurio.invoke(inv.get(), item)).isPresent();
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return false;
        }
    }
}
