// Stand-in for Create's BlockStressValues (host): only the members this mod calls.
package com.simibubi.create.api.stress;

import java.util.HashMap;
import java.util.Map;
import java.util.function.DoubleSupplier;

import net.minecraft.world.level.block.Block;

public final class BlockStressValues {
    public static final Registry IMPACTS = new Registry();

    private BlockStressValues() {}

    public static final class Registry {
        private final Map<Block, DoubleSupplier> values = new HashMap<>();

        public void register(Block block, DoubleSupplier value) {
            values.put(block, value);
        }

        public double get(Block block) {
            DoubleSupplier s = values.get(block);
            return s == null ? 0 : s.getAsDouble();
        }
    }
}
