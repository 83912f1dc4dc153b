// Stand-in for Minecraft 1.20.1's DispenserBlock (host): only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class DispenserBlock {
    public static final DirectionProperty f_52659_ = DirectionProperty.m_61546_("facing", d -> true);
    private static final Map<Item, DispenseItemBehavior> DISPENSER_REGISTRY = new HashMap<>();

    public static void m_52672_(ItemLike item, DispenseItemBehavior behavior) {
        synchronized (DISPENSER_REGISTRY) {
            DISPENSER_REGISTRY.put(item.m_5456_(), behavior);
        }
    }
}
