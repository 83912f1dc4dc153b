// Stand-in for Jade's IWailaClientRegistration (host): only the members this mod calls.
package snownee.jade.api;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import snownee.jade.api.callback.JadeRayTraceCallback;

public interface IWailaClientRegistration {
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);
    void registerEntityComponent(IEntityComponentProvider provider, Class<? extends Entity> entityClass);
    void addRayTraceCallback(JadeRayTraceCallback callback);
    BlockAccessor.Builder blockAccessor();
}
