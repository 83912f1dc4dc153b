// Stand-in for net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal (host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

public class WaterAvoidingRandomFlyingGoal {
}
