// Stand-in for net.minecraft.client.renderer.item.ItemProperties (host): only the members this mod calls.
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
