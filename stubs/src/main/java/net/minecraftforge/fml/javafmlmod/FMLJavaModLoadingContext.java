// Stand-in for net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext (host): only the members this mod calls.
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
