// Stand-in for net.minecraft.tags.DamageTypeTags (host): only the members this mod calls.
package net.minecraft.tags;

public class DamageTypeTags {
}
