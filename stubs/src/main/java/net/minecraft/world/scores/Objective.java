// Stand-in for net.minecraft.world.scores.Objective (host): only the members this mod calls.
package net.minecraft.world.scores;

public class Objective {
}
