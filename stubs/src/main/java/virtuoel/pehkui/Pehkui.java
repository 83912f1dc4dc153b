// Stand-in for Pehkui (the entity scaling mod) as Forge loads it: registers its scale command.
package virtuoel.pehkui;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import virtuoel.pehkui.command.ScaleCommand;

@Mod(Pehkui.MOD_ID)
public final class Pehkui {
    public static final String MOD_ID = "pehkui";

    public Pehkui() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RegisterCommandsEvent.class,
                e -> ScaleCommand.register(e.getDispatcher()));
    }
}
