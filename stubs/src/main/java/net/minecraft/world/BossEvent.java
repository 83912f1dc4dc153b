// Stand-in for net.minecraft.world.BossEvent (host): only the members this mod calls.
package net.minecraft.world;

public class BossEvent {
}
