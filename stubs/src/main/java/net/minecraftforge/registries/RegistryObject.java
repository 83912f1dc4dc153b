// Stand-in for net.minecraftforge.registries.RegistryObject (host): only the members this mod calls.
package net.minecraftforge.registries;

public class RegistryObject {
}
