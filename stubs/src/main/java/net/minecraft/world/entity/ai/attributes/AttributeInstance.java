// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeInstance (host): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
