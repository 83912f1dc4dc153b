// Stand-in for Palladium (the superpower mod) as Forge loads it: its attributes, two circuits and its commands.
package net.threetag.palladium;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.threetag.palladium.command.AbilityCommand;
import net.threetag.palladium.command.SuperpowerCommand;

@Mod(Palladium.MOD_ID)
public final class Palladium {
    public static final String MOD_ID = "palladium";

    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, MOD_ID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

    /** Plain ranged attributes every player has; powers add modifiers to them. */
    private static final List<RegistryObject<Attribute>> PLAYER_ATTRIBUTES = List.of(
            attribute("flight_speed", 0.08),
            attribute("punch_damage", 0.0),
            attribute("leaping", 0.0),
            attribute("jump_power", 0.0),
            attribute("destroy_speed", 0.0));

    static {
        for (String circuit : new String[]{"quartz_circuit", "lead_circuit"}) ITEMS.register(circuit, () -> new Item(new Item.Properties()));
    }

    public Palladium() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ATTRIBUTES.register(bus);
        ITEMS.register(bus);
        bus.addListener(EventPriority.NORMAL, false, EntityAttributeModificationEvent.class,
                e -> PLAYER_ATTRIBUTES.forEach(a -> e.add(EntityType.f_20532_, a.get())));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RegisterCommandsEvent.class, e -> {
            SuperpowerCommand.register(e.getDispatcher());
            AbilityCommand.register(e.getDispatcher());
        });
    }

    private static RegistryObject<Attribute> attribute(String name, double defaultValue) {
        return ATTRIBUTES.register(name, () -> new RangedAttribute("attribute.name." + MOD_ID + "." + name, defaultValue, 0.0, 2048.0));
    }
}
