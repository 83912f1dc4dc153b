// Stand-in for Forge's FMLJavaModLoadingContext (host): the loading mod's context and its mod event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;

    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    public static synchronized FMLJavaModLoadingContext get() {
        // Unset, this builds a fresh bus; Forge returns the loading mod's context.
        if (current == null) current = new FMLJavaModLoadingContext(BusBuilder.builder().build());
        return current;
    }

    public static synchronized void set(FMLJavaModLoadingContext context) {
        current = context;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
