// Stand-in for Minecraft 1.20.1's BlockState (host): only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState m_7160_() { return this; }

    public SoundType getSoundType(LevelReader level, BlockPos pos, @Nullable Entity entity) {
        return m_60734_().getSoundType(this, level, pos, entity);
    }
}
