// Stand-in for Forge 47's BuildCreativeModeTabContentsEvent (host): collects a creative tab's entries in order.
package net.minecraftforge.event;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event implements CreativeModeTab.Output {
    public static final MutableHashedLinkedMap.Strategy<ItemStack> ITEM_AND_TAG = new MutableHashedLinkedMap.Strategy<>() {
        @Override
        public int hashCode(ItemStack s) {
            return 31 * Objects.hashCode(s.m_41720_()) + Objects.hashCode(s.m_41783_());
        }

        @Override
        public boolean equals(ItemStack a, ItemStack b) {
            return a == b || (a != null && b != null && a.m_41720_() == b.m_41720_()
                    && Objects.equals(a.m_41783_(), b.m_41783_()));
        }
    };

    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final boolean hasPermissions;
    private final MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries;

    /**
     * Forge passes the tab's ItemDisplayParameters, exposing getFlags and getParameters; this stub
     * carries only the permissions flag.
     */
    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, boolean hasPermissions,
            MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries) {
        this.tab = tab;
        this.tabKey = tabKey;
        this.hasPermissions = hasPermissions;
        this.entries = entries;
    }

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, boolean hasPermissions) {
        this(tab, tabKey, hasPermissions, new MutableHashedLinkedMap<>(ITEM_AND_TAG));
    }

    public CreativeModeTab getTab() {
        return tab;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public boolean hasPermissions() {
        return hasPermissions;
    }

    public MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> getEntries() {
        return entries;
    }

    @Override
    public void m_246267_(ItemStack newEntry, CreativeModeTab.TabVisibility visibility) {
        if (newEntry.m_41613_() != 1) throw new IllegalArgumentException("The stack count must be 1");
        entries.put(newEntry, visibility);
    }

    public void m_246326_(ItemLike item) {
        m_246267_(new ItemStack(item), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    }

    public void accept(Supplier<? extends ItemLike> item, CreativeModeTab.TabVisibility visibility) {
        m_246267_(new ItemStack(item.get()), visibility);
    }

    public void accept(Supplier<? extends ItemLike> item) {
        accept(item, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    }
}
