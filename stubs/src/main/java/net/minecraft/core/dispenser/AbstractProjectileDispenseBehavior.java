// Stand-in for net.minecraft.core.dispenser.AbstractProjectileDispenseBehavior (host): only the members this mod calls.
package net.minecraft.core.dispenser;

public class AbstractProjectileDispenseBehavior {
}
