// Stand-in for net.minecraftforge.api.distmarker.Dist (host): only the members this mod calls.
package net.minecraftforge.api.distmarker;

public enum Dist {
}
