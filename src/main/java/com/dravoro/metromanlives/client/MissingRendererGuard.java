package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.MetroManLives;
import com.dravoro.metromanlives.engineer.ModEngineer;
import com.dravoro.metromanlives.engineer.NaniteBladeEntity;
import com.dravoro.metromanlives.engineer.NaniteSphereEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only safety net: no entity is ever rendered without a renderer.
 *
 * <p>When an entity joins a client level and the dispatcher has no renderer for it:
 * <ul>
 *   <li>a provider is known (ours, or one in {@link EntityRenderers}' static map) -> put the renderer back
 *   (logged) and keep rendering;</li>
 *   <li>otherwise -> cancel the join so the entity is never rendered, and log an error.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class MissingRendererGuard {

    /**
     * Types already reported. The set is never cleared, so each missing type is logged and
     * announced to the player at most once, however often its entities join.
     */
    private static final Set<EntityType<?>> REPORTED = new HashSet<>();

    /** The context from the last renderer reload, reused when putting renderers back. */
    private static EntityRendererProvider.Context lastCtx;

    private MissingRendererGuard() {}

    /**
     * Builds a fresh map on every call from the registry objects, so it is only usable after
     * registration. Insertion order makes Setup restore the blade before the sphere.
     */
    private static Map<EntityType<?>, EntityRendererProvider<?>> ours() {
        Map<EntityType<?>, EntityRendererProvider<?>> m = new LinkedHashMap<>();
        EntityRendererProvider<NaniteBladeEntity> blade = NaniteBladeRenderer::new;
        EntityRendererProvider<NaniteSphereEntity> sphere = NaniteSphereRenderer::new;
        m.put(ModEngineer.BLADE.get(), blade);
        m.put(ModEngineer.SPHERE.get(), sphere);
        return m;
    }

    /**
     * After the renderers are rebuilt, put ours back if they are missing from the dispatcher's map.
     */
    @Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD,
            value = Dist.CLIENT)
    public static final class Setup {
        private Setup() {}

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void afterReload(EntityRenderersEvent.AddLayers event) {
            // Stored before any restore so that restore() builds renderers with this reload's
            // context rather than assembling one itself.
            lastCtx = event.getContext();
            for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> en : ours().entrySet()) {
                // Read inside the loop because restore() swaps the field for a new map, so a map
                // read before the first restore would not show it.
                Map<?, ?> m = rendererMap();
                // A null map means the field could not be found, and then nothing is restored.
                if (m != null && m.get(en.getKey()) == null) {
                    restore(en.getKey(), en.getValue());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onJoin(EntityJoinLevelEvent event) {
        // Runs at LOWEST priority, so a join another listener already cancelled is left alone.
        if (!event.getLevel().f_46443_ || event.isCanceled()) return;
        Entity e = event.getEntity();
        Minecraft mc = Minecraft.m_91087_();
        // The local player is never hidden or given a renderer here.
        if (e == mc.f_91074_) return;

        if (mc.m_91290_().m_114382_(e) != null) return; // has one already: all good

        // Our own providers win over anything found in the registration maps.
        EntityRendererProvider<?> p = ours().get(e.m_6095_());
        if (p == null) {
            p = provider(e.m_6095_()); // fall back to the registered provider
        }
        // A successful restore is not taken on trust: the renderer is looked up again, and if it
        // is still missing the join is cancelled below.
        if (p != null && restore(e.m_6095_(), p)) {
            if (mc.m_91290_().m_114382_(e) != null) return; // put back, render
        }

        // No renderer could be installed: cancel the join so it is never rendered.
        event.setCanceled(true);
        // add() returns false for a type already seen, so the error and chat line appear once per
        // type.
        if (REPORTED.add(e.m_6095_())) {
            String id = String.valueOf(BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()));
            MetroManLives.LOGGER.error("No renderer for entity type {} ({}); hiding it on the client to avoid a "
                    + "crash", id, e.getClass().getName());
            // Until the player exists, only the log entry is written.
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(
                        Component.m_237113_("[Metro Man Lives] Hid an entity with no renderer: " + id), false);
            }
        }
    }

    /** Best-effort provider lookup in the static registration maps of {@link EntityRenderers}. */
    @SuppressWarnings("unchecked")
    private static EntityRendererProvider<?> provider(EntityType<?> type) {
        // Returns the first static Map field that maps the type to a provider. Maps holding the
        // type with another kind of value are skipped. Any reflection failure is logged and counts
        // as no provider.
        try {
            for (Field f : EntityRenderers.class.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && Map.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object v = ((Map<?, ?>) f.get(null)).get(type);
                    if (v instanceof EntityRendererProvider<?> p) {
                        return p;
                    }
                }
            }
        } catch (Exception ex) {
            MetroManLives.LOGGER.warn("Couldn't read EntityRenderers providers", ex);
        }
        return null;
    }

    /** The dispatcher's renderer map field: the instance map that holds a renderer for the pig. */
    @SuppressWarnings("unchecked")
    private static Field mapField() throws IllegalAccessException {
        EntityRenderDispatcher d = Minecraft.m_91087_().m_91290_();
        // The renderer map is told apart from other instance maps because it already contains a
        // renderer for a known built-in type. Returns null if no such map is filled yet. The field
        // is searched again on every call.
        for (Field f : EntityRenderDispatcher.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && Map.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                Map<?, ?> m = (Map<?, ?>) f.get(d);
                if (m != null && m.containsKey(EntityType.f_20510_)) {
                    return f;
                }
            }
        }
        return null;
    }

    private static Map<?, ?> rendererMap() {
        try {
            Field f = mapField();
            return f == null ? null : (Map<?, ?>) f.get(Minecraft.m_91087_().m_91290_());
        } catch (Exception ex) {
            MetroManLives.LOGGER.warn("Couldn't read the entity renderer map", ex);
            return null;
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean restore(EntityType<?> type, EntityRendererProvider<?> p) {
        Minecraft mc = Minecraft.m_91087_();
        EntityRenderDispatcher d = mc.m_91290_();
        String id = String.valueOf(BuiltInRegistries.f_256780_.m_7981_(type));
        try {
            Field f = mapField();
            if (f == null) return false;
            // Used when no reload has been seen yet: the context is then built from the current
            // client.
            EntityRendererProvider.Context ctx = lastCtx != null ? lastCtx : new EntityRendererProvider.Context(
                    d, mc.m_91291_(), mc.m_91289_(), d.m_234586_(),
                    mc.m_91098_(), mc.m_167973_(), mc.f_91062_);
            EntityRenderer<?> r = p.m_174009_(ctx);
            // The map is copied, changed and written back rather than changed in place, so this
            // works even if the held map refuses puts.
            Map copy = new HashMap<>((Map) f.get(d));
            copy.put(type, r);
            f.set(d, copy);
            // Also calls provider() again to report whether a registered provider exists.
            // Returning true only means a renderer was installed.
            MetroManLives.LOGGER.warn("Renderer for {} was missing after the renderer reload (provider "
                    + "registered: {}); put it back", id, provider(type) != null);
            return true;
        } catch (Exception ex) {
            MetroManLives.LOGGER.error("Couldn't put back the renderer for {}", id, ex);
            return false;
        }
    }
}
