// Stand-in for net.minecraftforge.registries.DeferredRegister (host): only the members this mod calls.
package net.minecraftforge.registries;

public class DeferredRegister {
}
