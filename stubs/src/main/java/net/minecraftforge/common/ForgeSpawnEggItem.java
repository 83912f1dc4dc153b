// Stand-in for net.minecraftforge.common.ForgeSpawnEggItem (host): only the members this mod calls.
package net.minecraftforge.common;

public class ForgeSpawnEggItem {
}
