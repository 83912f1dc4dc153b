// Stand-in for net.minecraft.world.entity.ai.memory.MemoryModuleType (host): only the members this mod calls.
package net.minecraft.world.entity.ai.memory;

public class MemoryModuleType {
}
