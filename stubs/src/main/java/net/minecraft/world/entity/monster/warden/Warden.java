// Stand-in for net.minecraft.world.entity.monster.warden.Warden (host): only the members this mod calls.
package net.minecraft.world.entity.monster.warden;

public class Warden {
}
