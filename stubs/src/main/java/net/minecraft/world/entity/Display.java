// Stand-in for net.minecraft.world.entity.Display (host): only the members this mod calls.
package net.minecraft.world.entity;

public class Display {
}
