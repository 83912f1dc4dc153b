// Stand-in for net.minecraftforge.client.extensions.common.IClientItemExtensions (host): only the members this mod calls.
package net.minecraftforge.client.extensions.common;

public interface IClientItemExtensions {
}
