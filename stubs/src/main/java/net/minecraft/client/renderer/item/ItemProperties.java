// Stand-in for Minecraft 1.20.1's ItemProperties (host): only the members this mod calls. Properties kept per item.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static ItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, k -> new HashMap<>()).put(name, property);
        return property;
    }

    /**
     * Only the per-item map is searched. Minecraft first checks the damage properties and the
     * properties shared by every item.
     */
    public static ItemPropertyFunction m_117829_(ItemStack stack, ResourceLocation name) {
        Map<ResourceLocation, ItemPropertyFunction> map = PROPERTIES.get(stack.m_41720_());
        return map == null ? null : map.get(name);
    }
}
