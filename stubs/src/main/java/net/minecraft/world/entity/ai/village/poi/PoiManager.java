// Stand-in for net.minecraft.world.entity.ai.village.poi.PoiManager (host): only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

public class PoiManager {
}
