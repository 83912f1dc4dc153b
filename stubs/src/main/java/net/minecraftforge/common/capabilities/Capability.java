// Stand-in for net.minecraftforge.common.capabilities.Capability (host): only the members this mod calls.
package net.minecraftforge.common.capabilities;

public class Capability {
}
