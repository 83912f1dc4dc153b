// Stand-in for Minecraft 1.20.1's Screenshot (host): only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;

public class Screenshot {
    public static void m_92295_(File gameDirectory, @Nullable String name, RenderTarget target,
                                Consumer<Component> messageConsumer) {
    }
}
