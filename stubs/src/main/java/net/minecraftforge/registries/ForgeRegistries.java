// Stand-in for net.minecraftforge.registries.ForgeRegistries (host): only the members this mod calls.
package net.minecraftforge.registries;

public class ForgeRegistries {
}
