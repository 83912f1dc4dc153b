// Stand-in for Minecraft 1.20.1's EntityRenderers (host): only the members this mod calls; vanilla types get a plain humanoid renderer.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    static {
        EntityType<Player> player = EntityType.f_20532_;
        for (EntityType<?> type : BuiltInRegistries.f_256780_) {
            ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(type);
            if (id != null && "minecraft".equals(id.m_135827_()) && type != player) {
                // Every vanilla type except the player gets the same plain humanoid renderer here,
                // whereas Minecraft registers a dedicated renderer for each type.
                PROVIDERS.put(type, EntityRenderers::plain);
            }
        }
    }

    /** Vanilla entities get a plain humanoid mob renderer, which draws nothing here. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static EntityRenderer plain(EntityRendererProvider.Context context) {
        return new HumanoidMobRenderer(context, new HumanoidModel(context.m_174023_(ModelLayers.f_171236_)), 0.5F) {
            @Override
            public ResourceLocation m_5478_(Entity entity) {
                return new ResourceLocation("textures/entity/skeleton/skeleton.png");
            }
        };
    }

    public static <T extends Entity> void m_174036_(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    public static Map<EntityType<?>, EntityRenderer<?>> m_174049_(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
        // Unlike Minecraft, the map stays mutable and provider failures are not wrapped in an
        // IllegalStateException.
        PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
        return renderers;
    }

    public static Map<String, EntityRenderer<? extends Player>> m_174051_(EntityRendererProvider.Context context) {
        Map<String, EntityRenderer<? extends Player>> renderers = new HashMap<>();
        renderers.put("default", new PlayerRenderer(context, false));
        renderers.put("slim", new PlayerRenderer(context, true));
        return renderers;
    }
}
