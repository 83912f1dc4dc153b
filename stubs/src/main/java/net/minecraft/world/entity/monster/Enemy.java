// Stand-in for Minecraft 1.20.1's Enemy (host): only the members this mod calls.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
