// Stand-in for Minecraft 1.20.1's PoiType (host): only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

public class PoiType {
}
