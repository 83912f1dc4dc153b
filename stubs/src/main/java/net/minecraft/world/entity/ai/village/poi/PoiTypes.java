// Stand-in for net.minecraft.world.entity.ai.village.poi.PoiTypes (host): only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

public class PoiTypes {
}
