// Stand-in for net.minecraft.stats.Stats (host): only the members this mod calls.
package net.minecraft.stats;

public class Stats {
}
