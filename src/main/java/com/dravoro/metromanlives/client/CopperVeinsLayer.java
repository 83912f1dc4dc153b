/*
 * Draws a vein texture over players whose synced radiation passes a threshold, both on the
 * third-person model and on the first-person arm. onSync stores a target level and a suit flag per
 * entity id. onClientTick eases a shown level toward that target and drops entries once they
 * settle. The render and arm code interpolate between the last two shown levels, turn the result
 * into a spread fraction and a texture stage, and brighten the light with a heartbeat pulse.
 * Unsuited players get the skin's outer parts redrawn with the stage texture. Suited players get a
 * model built once from a geometry json and cached.
 */
package com.dravoro.metromanlives.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dravoro.metromanlives.MetroManLives;

import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Glowing copper veins drawn over the player, in third person and on the first-person arm.
 * One of 20 texture stages is picked by how far the veins have spread, which follows the
 * smoothed radiation level, and the veins pulse with a heartbeat. Suited players get the
 * buff model, built from its geometry json, with the buff vein textures.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CopperVeinsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final int STAGES = 20;
    private static final ResourceLocation[] WIDE = stages("wide");
    private static final ResourceLocation[] SLIM = stages("slim");
    private static final ResourceLocation[] BUFF = stages("buff");
    private static final ResourceLocation BUFF_GEO = new ResourceLocation("metromanlives",
            "palladium/model_layers/metroman_buff/humanoid.json");
    // Radiation below which no veins show.
    private static final int START = 50;

    /**
     * Builds twenty paths numbered 01 to 20, such as wide_01.png through wide_20.png under
     * textures/entity/copper_veins.
     */
    private static ResourceLocation[] stages(String model) {
        ResourceLocation[] out = new ResourceLocation[STAGES];
        for (int i = 0; i < STAGES; i++) {
            out[i] = new ResourceLocation("metromanlives",
                    String.format("textures/entity/copper_veins/%s_%02d.png", model, i + 1));
        }
        return out;
    }
    private static ResourceLocation stage(ResourceLocation[] set, float spread) {
        // Maps spread to an index by taking the ceiling. Spread 0.5 gives ceil(10) - 1 = 9 (file
        // 10), 0.01 gives ceil(0.2) - 1 = 0, and 1.0 gives 19. The bounds 0 and 19 keep the index
        // inside the array.
        int step = Mth.m_14045_((int) Math.ceil(spread * STAGES) - 1, 0, STAGES - 1);
        return set[step];
    }
    /**
     * target is the last synced radiation, shown is the eased level, and prev is shown as it was
     * one tick earlier, used for frame interpolation.
     */
    private static final class State {
        int target;
        boolean suit;
        float shown, prev;
    }
    /**
     * Keyed by entity id, filled by onSync, emptied on logout and trimmed by onClientTick.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();
    /**
     * Together with buffFailed, this makes buffModel attempt the build at most once per addLayers
     * call.
     */
    private static HumanoidModel<AbstractClientPlayer> buff;
    private static boolean buffFailed;
    private static boolean listening;
    /**
     * Set on the first arm failure so the error is logged once. The arm pass is still attempted on
     * later frames.
     */
    private static boolean armFailed;

    public CopperVeinsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            if (renderer != null) renderer.m_115326_(new CopperVeinsLayer(renderer));
        }
        if (!listening) {
            listening = true;
            MinecraftForge.EVENT_BUS.addListener(CopperVeinsLayer::onClientTick);
            // Low priority, so handlers that cancel the arm render run first.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, CopperVeinsLayer::onRenderArm);
            MinecraftForge.EVENT_BUS.addListener(
                    (ClientPlayerNetworkEvent.LoggingOut e) -> STATES.clear());
        }
        // Cleared on every layer registration, so the suit model is rebuilt, and a failed build is
        // retried, against the resources current at that time.
        buff = null;
        buffFailed = false;
    }

    public static void onSync(int entityId, int radiation, boolean suit) {
        // Creates the entry on the first sync. Later syncs only replace target and suit, so shown
        // moves toward the new value over the following ticks instead of jumping.
        State state = STATES.computeIfAbsent(entityId, id -> new State());
        state.target = radiation;
        state.suit = suit;
    }
    private static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().m_91104_()) return;
        Iterator<Map.Entry<Integer, State>> it = STATES.entrySet().iterator();
        while (it.hasNext()) {
            State state = it.next().getValue();
            state.prev = state.shown;
            // Ease the shown level toward the synced target with a capped step per tick;
            // it falls faster than it rises.
            float gap = state.target - state.shown;
            // Worked steps: going from shown 0 to target 1000, the cap is max(20, 40) = 40, so
            // shown becomes 40. Going from 1000 to 0, the cap is max(40, 80) = 80, so shown
            // becomes 920. For a gap of 10 the cap is 20, and the clamp lands exactly on the
            // target.
            float cap = gap > 0 ? Math.max(20.0F, gap * 0.04F) : Math.max(40.0F, -gap * 0.08F);
            state.shown += Mth.m_14036_(gap, -cap, cap);
            // Drop the entry only once it is at zero and no suit is worn.
            if (state.target <= 0 && state.shown <= 0.0F && !state.suit) it.remove();
        }
    }
    /**
     * Returns 0 below 50. Otherwise it returns (radiation / 10000)^0.7. At 50 this is 0.005^0.7 ≈
     * 0.0245, which gives stage file 01. At 5000 it is 0.5^0.7 ≈ 0.616, which gives ceil(12.3) - 1
     * = 12, file 13. At 10000 and above it is 1.
     */
    private static float spread(float radiation) {
        if (radiation < START) return 0.0F;
        float progress = Math.min(1.0F, radiation / 10_000.0F); // caps at 10000
        return (float) Math.pow(progress, 0.7);
    }
    /**
     * Callers pass radiation / 10000 as the level. Two Gaussian bumps, at phase 0.02 with height 1
     * and at phase 0.2 with height 0.6, give a double beat. Each bump falls to about 0.37 at 0.055
     * from its centre. At level 0.5 the period is 19.5 ticks.
     */
    private static float beat(float radiation, float ticks) {
        // Heartbeat period in ticks, shortening as radiation rises.
        float period = Mth.m_14179_(radiation, 28.0F, 11.0F);
        float phase = (ticks % period) / period;
        float first = (float) Math.exp(-((phase - 0.02F) * (phase - 0.02F)) / 0.003F);
        float second = 0.6F * (float) Math.exp(-((phase - 0.2F) * (phase - 0.2F)) / 0.003F);
        return Math.max(first, second);
    }
    private static int glowLight(int light, float level, float beat) {
        // Only the block-light channel rises; sky light is kept as it was.
        int block = Math.round(7.0F + 3.0F * level + beat * (2.0F + 3.0F * level));
        block = Math.max(LightTexture.m_109883_(light), Math.min(15, block));
        return LightTexture.m_109885_(block, LightTexture.m_109894_(light));
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        State state = STATES.get(player.m_19879_());
        if (state == null || player.m_20145_()) return; // invisible: never show them
        // Blends prev and shown by the frame's partial tick, so the level changes smoothly between
        // ticks.
        float radiation = Mth.m_14179_(partialTick, state.prev, state.shown);
        float spread = spread(radiation);
        if (spread <= 0.0F) return; // nothing painted at all
        // Unlike spread, this ratio is not capped and passes 1 once radiation is above 10000.
        float rads = radiation / 10_000.0F;
        // Offset the beat per entity so players don't pulse in sync.
        float beat = beat(rads, ageInTicks + (player.m_19879_() & 15) * 1.7F);
        // Tints the texture from 0.8 at rest up to 1.0 at the peak of the beat.
        float mul = 0.8F + 0.2F * beat;
        int lightOut = glowLight(light, rads, beat);

        int overlay = LivingEntityRenderer.m_115338_(player, 0.0F);
        PlayerModel<AbstractClientPlayer> model = m_117386_();
        if (state.suit) {
            HumanoidModel<AbstractClientPlayer> buffModel = buffModel();
            // A failed suit build means suited players show no veins at all, rather than falling
            // back to the normal model.
            if (buffModel == null) return;
            model.m_102872_(buffModel); // copy the player's pose onto the suit model
            buffModel.f_102809_.f_104207_ = false; // no hat layer
            VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(stage(BUFF, spread)));
            buffModel.m_7695_(ps, vc, lightOut, overlay, mul, mul, mul, 1.0F);
        } else {
            // Saves the twelve visibility flags of the parent renderer's model so they can be put
            // back exactly as found after this pass. The index order must match the restore below.
            boolean[] was = new boolean[] {
                    model.f_102808_.f_104207_, model.f_102810_.f_104207_,
                    model.f_102812_.f_104207_, model.f_102811_.f_104207_,
                    model.f_102814_.f_104207_, model.f_102813_.f_104207_,
                    model.f_102809_.f_104207_, model.f_103378_.f_104207_,
                    model.f_103374_.f_104207_, model.f_103375_.f_104207_,
                    model.f_103376_.f_104207_, model.f_103377_.f_104207_
            };
            // Veins pass: draw only the outer layer parts (hat, jacket, sleeves, pants).
            model.f_102808_.f_104207_ = false;
            model.f_102810_.f_104207_ = false;
            model.f_102812_.f_104207_ = false;
            model.f_102811_.f_104207_ = false;
            model.f_102814_.f_104207_ = false;
            model.f_102813_.f_104207_ = false;
            model.f_102809_.f_104207_ = true;
            model.f_103378_.f_104207_ = true;
            model.f_103374_.f_104207_ = true;
            model.f_103375_.f_104207_ = true;
            model.f_103376_.f_104207_ = true;
            model.f_103377_.f_104207_ = true;

            // A model name of "slim" selects the slim textures, and any other name uses the wide
            // ones.
            ResourceLocation[] set = "slim".equals(player.m_108564_()) ? SLIM : WIDE;
            VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(stage(set, spread)));
            model.m_7695_(ps, vc, lightOut, overlay, mul, mul, mul, 1.0F);

            // Restores the flags in the same index order they were saved in.
            model.f_102808_.f_104207_ = was[0];
            model.f_102810_.f_104207_ = was[1];
            model.f_102812_.f_104207_ = was[2];
            model.f_102811_.f_104207_ = was[3];
            model.f_102814_.f_104207_ = was[4];
            model.f_102813_.f_104207_ = was[5];
            model.f_102809_.f_104207_ = was[6];
            model.f_103378_.f_104207_ = was[7];
            model.f_103374_.f_104207_ = was[8];
            model.f_103375_.f_104207_ = was[9];
            model.f_103376_.f_104207_ = was[10];
            model.f_103377_.f_104207_ = was[11];
        }
    }
    /**
     * Keeps any exception in the arm pass from leaving this handler, and logs only the first one.
     */
    private static void onRenderArm(RenderArmEvent event) {
        try {
            renderArm(event);
        } catch (Throwable t) {
            if (!armFailed) {
                armFailed = true;
                MetroManLives.LOGGER.error("Copper veins: first-person arm failed, skipping it", t);
            }
        }
    }
    private static void renderArm(RenderArmEvent event) {
        // Respects cancellation by earlier handlers, which is why this listener runs at low
        // priority.
        if (event.isCanceled()) return;
        AbstractClientPlayer player = event.getPlayer();
        State state = STATES.get(player.m_19879_());
        // Suited players get no veins in first person.
        if (state == null || state.suit || player.m_20145_()) return;
        float pt = Minecraft.m_91087_().m_91296_();
        float radiation = Mth.m_14179_(pt, state.prev, state.shown);
        if (spread(radiation) <= 0.0F) return; // below the visible threshold: no geometry at all
        // Proceeds only when the entity's renderer is a PlayerRenderer, which the arm and model
        // calls below need.
        if (!(Minecraft.m_91087_().m_91290_().m_114382_(player) instanceof PlayerRenderer renderer)) return;

        boolean right = event.getArm() == HumanoidArm.RIGHT;
        PoseStack ps = event.getPoseStack();
        MultiBufferSource buf = event.getMultiBufferSource();
        int light = event.getPackedLight();
        // Draw the vanilla arm ourselves, cancel the event, then paint the veins sleeve over it.
        if (right) renderer.m_117770_(ps, buf, light, player);
        else renderer.m_117813_(ps, buf, light, player);
        // Cancels after drawing the arm here, so the arm appears only once.
        event.setCanceled(true);

        PlayerModel<AbstractClientPlayer> model = renderer.m_7200_();
        ModelPart sleeve = right ? model.f_103375_ : model.f_103374_;
        // The sleeve's visibility flag is saved here and put back after drawing.
        boolean was = sleeve.f_104207_;
        sleeve.f_104207_ = true;
        sleeve.f_104203_ = 0.0F;
        float rads = radiation / 10_000.0F;
        // Uses the same per-entity beat offset as the third-person pass.
        float beat = beat(rads, player.f_19797_ + pt + (player.m_19879_() & 15) * 1.7F);
        float mul = 0.8F + 0.2F * beat;
        ResourceLocation[] set = "slim".equals(player.m_108564_()) ? SLIM : WIDE;
        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(stage(set, spread(radiation))));
        sleeve.m_104306_(ps, vc, glowLight(light, rads, beat),
                OverlayTexture.f_118083_, mul, mul, mul, 1.0F);
        sleeve.f_104207_ = was;
    }
    /**
     * Builds the suit model from its geometry json. Pivots and cube origins are given with
     * y up; they are flipped to model space (24 - y), and each bone's pose is its pivot
     * relative to its parent's pivot. Returns null if the model couldn't be built.
     */
    private static HumanoidModel<AbstractClientPlayer> buffModel() {
        // Returns the cached model, or null after a failed attempt, without retrying until
        // addLayers clears both fields.
        if (buff != null || buffFailed) return buff;
        try {
            Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(BUFF_GEO);
            // A missing file goes to the catch below, which marks the build as failed.
            if (res.isEmpty()) throw new IllegalStateException("missing " + BUFF_GEO);
            JsonObject geo;
            try (Reader reader = res.get().m_215508_()) {
                // Only the first entry of the geometry array is used.
                geo = JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            }
            JsonObject desc = geo.getAsJsonObject("description");

            MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
            PartDefinition root = mesh.m_171576_();
            Map<String, PartDefinition> parts = new HashMap<>();
            Map<String, float[]> pivots = new HashMap<>();
            for (JsonElement el : geo.getAsJsonArray("bones")) {
                JsonObject bone = el.getAsJsonObject();
                String name = bone.get("name").getAsString();
                float[] pivot = floats(bone.getAsJsonArray("pivot"));
                float[] w = { pivot[0], 24.0F - pivot[1], pivot[2] };
                pivots.put(name, w);
                String parentName = bone.has("parent") ? bone.get("parent").getAsString() : null;
                // A parent is found only if it appears earlier in the bones array. If it doesn't,
                // the bone is placed on the root with a zero parent pivot, because both maps are
                // checked the same way.
                PartDefinition parent = parentName != null && parts.containsKey(parentName)
                        ? parts.get(parentName) : root;
                float[] parentPivot = parentName != null && pivots.containsKey(parentName)
                        ? pivots.get(parentName) : new float[] { 0, 0, 0 };

                CubeListBuilder cubes = CubeListBuilder.m_171558_();
                if (bone.has("cubes")) {
                    for (JsonElement ce : bone.getAsJsonArray("cubes")) {
                        JsonObject cube = ce.getAsJsonObject();
                        float[] o = floats(cube.getAsJsonArray("origin"));
                        float[] s = floats(cube.getAsJsonArray("size"));
                        float[] uv = floats(cube.getAsJsonArray("uv"));
                        float grow = cube.has("inflate") ? cube.get("inflate").getAsFloat() : 0.0F;
                        // The json cube origin is its lower corner with y up, so the top in model
                        // space is 24 - o.y - s.y. Coordinates are then made relative to the
                        // bone's pivot. For origin y 12, size 12 and flipped pivot y 0, this gives
                        // 24 - 12 - 12 - 0 = 0.
                        cubes.m_171514_((int) uv[0], (int) uv[1]).m_171488_(
                                o[0] - w[0], 24.0F - o[1] - s[1] - w[1], o[2] - w[2],
                                s[0], s[1], s[2], new CubeDeformation(grow));
                    }
                }
                float[] rot = bone.has("rotation") ? floats(bone.getAsJsonArray("rotation")) : new float[3];
                // The pose offset is the pivot minus the parent's pivot, so a child at (5, 2, 0)
                // under a parent at (0, 0, 0) sits at (5, 2, 0). Rotations go from degrees to
                // radians by π/180, with x and y negated and z kept.
                PartPose pose = PartPose.m_171423_(w[0] - parentPivot[0], w[1] - parentPivot[1],
                        w[2] - parentPivot[2], -rot[0] * 0.017453292F,
                        -rot[1] * 0.017453292F, rot[2] * 0.017453292F);
                // A repeated bone name replaces the earlier entry in both maps.
                parts.put(name, parent.m_171599_(name, cubes, pose));
            }
            // The texture size is read from the geometry description.
            ModelPart baked = LayerDefinition.m_171565_(mesh, desc.get("texture_width").getAsInt(),
                            desc.get("texture_height").getAsInt()).m_171564_();
            buff = new HumanoidModel<>(baked);
        } catch (Exception e) {
            buffFailed = true;
            MetroManLives.LOGGER.warn("Copper veins: couldn't build the suit model, no veins while suited: {}",
                    e.toString());
        }
        return buff;
    }
    private static float[] floats(JsonArray array) {
        float[] out = new float[array.size()];
        // Reads every element as a float, in array order.
        for (int i = 0; i < out.length; i++) out[i] = array.get(i).getAsFloat();
        return out;
    }
}
