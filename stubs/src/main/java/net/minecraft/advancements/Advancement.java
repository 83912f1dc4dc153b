// Stand-in for net.minecraft.advancements.Advancement (host): only the members this mod calls.
package net.minecraft.advancements;

public class Advancement {
}
