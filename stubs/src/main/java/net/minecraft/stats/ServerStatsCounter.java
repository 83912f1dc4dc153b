// Stand-in for Minecraft 1.20.1's ServerStatsCounter (host): only the members this mod calls.
package net.minecraft.stats;

public class ServerStatsCounter extends StatsCounter {
}
