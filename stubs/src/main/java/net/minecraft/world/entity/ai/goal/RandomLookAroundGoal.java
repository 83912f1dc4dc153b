// Stand-in for net.minecraft.world.entity.ai.goal.RandomLookAroundGoal (host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

public class RandomLookAroundGoal {
}
