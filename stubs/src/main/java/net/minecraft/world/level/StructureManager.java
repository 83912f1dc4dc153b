// Stand-in for Minecraft 1.20.1's StructureManager (host): only the members this mod calls.
package net.minecraft.world.level;

public class StructureManager {
    private final LevelAccessor level;

    public StructureManager(LevelAccessor level) {
        this.level = level;
    }
}
