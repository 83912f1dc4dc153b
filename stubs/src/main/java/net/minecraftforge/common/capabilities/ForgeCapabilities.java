// Stand-in for net.minecraftforge.common.capabilities.ForgeCapabilities (host): only the members this mod calls.
package net.minecraftforge.common.capabilities;

public class ForgeCapabilities {
}
