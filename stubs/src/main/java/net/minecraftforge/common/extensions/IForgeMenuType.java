// Stand-in for net.minecraftforge.common.extensions.IForgeMenuType (host): only the members this mod calls.
package net.minecraftforge.common.extensions;

public interface IForgeMenuType {
}
