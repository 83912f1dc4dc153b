// Stand-in for Forge 47's GameData (host): only the members this mod calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class GameData {
    // Fires one RegisterEvent per registry on the mod bus: blocks, then items, then the rest in
    // the root registry's order.
    public static void postRegisterEvents() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        List<Registry<?>> order = new ArrayList<>();
        for (Registry<?> r : BuiltInRegistries.f_257047_) {
            if (r.m_123023_().equals(ForgeRegistries.BLOCKS.getRegistryKey())) order.add(0, r);
        }
        for (Registry<?> r : BuiltInRegistries.f_257047_) {
            if (r.m_123023_().equals(ForgeRegistries.ITEMS.getRegistryKey())) order.add(r);
        }
        for (Registry<?> r : BuiltInRegistries.f_257047_) {
            if (!order.contains(r)) order.add(r);
        }
        for (Registry<?> r : order) bus.post(new RegisterEvent(r.m_123023_(), r));
    }
}
