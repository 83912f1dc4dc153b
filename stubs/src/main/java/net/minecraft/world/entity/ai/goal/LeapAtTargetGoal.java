// Stand-in for net.minecraft.world.entity.ai.goal.LeapAtTargetGoal (host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

public class LeapAtTargetGoal {
}
