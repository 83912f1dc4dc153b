// Stand-in for net.minecraftforge.common.ForgeHooks (host): only the members this mod calls.
package net.minecraftforge.common;

public class ForgeHooks {
}
