// Stand-in for Minecraft 1.20.1's HumanoidModel (host): only the members this mod calls. setupAnim poses the parts.
package net.minecraft.client.model;

import java.util.List;
import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends AgeableListModel<T> implements ArmedModel, HeadedModel {
    private static final float PI = (float) Math.PI;
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;
    public boolean f_102817_;
    public float f_102818_;

    public HumanoidModel(ModelPart root) {
        this(root, RenderType::m_110458_);
    }

    public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        this.f_102808_ = root.m_171324_("head");
        this.f_102809_ = root.m_171324_("hat");
        this.f_102810_ = root.m_171324_("body");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
        this.f_102813_ = root.m_171324_("right_leg");
        this.f_102814_ = root.m_171324_("left_leg");
    }

    public static MeshDefinition m_170681_(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, grow), PartPose.m_171419_(0.0F, yOffset, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_().m_171514_(32, 0)
                .m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, grow.m_171469_(0.5F)),
                PartPose.m_171419_(0.0F, yOffset, 0.0F));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 16)
                .m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, grow), PartPose.m_171419_(0.0F, yOffset, 0.0F));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16)
                .m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, grow),
                PartPose.m_171419_(-5.0F, 2.0F + yOffset, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171480_()
                .m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, grow),
                PartPose.m_171419_(5.0F, 2.0F + yOffset, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16)
                .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, grow),
                PartPose.m_171419_(-1.9F, 12.0F + yOffset, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171480_()
                .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, grow),
                PartPose.m_171419_(1.9F, 12.0F + yOffset, 0.0F));
        return mesh;
    }

    @Override
    protected Iterable<ModelPart> m_5607_() {
        return List.of(f_102808_);
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        return List.of(f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                        float headPitch) {
        f_102808_.f_104204_ = netHeadYaw * (PI / 180.0F);
        // Head pitch always follows headPitch here; Minecraft overrides it while fall-flying (to
        // -PI/4) or swimming.
        f_102808_.f_104203_ = headPitch * (PI / 180.0F);
        f_102810_.f_104204_ = 0.0F;
        f_102811_.f_104202_ = 0.0F;
        f_102811_.f_104200_ = -5.0F;
        f_102812_.f_104202_ = 0.0F;
        f_102812_.f_104200_ = 5.0F;
        // Arm and leg swing are never divided by the speed factor that Minecraft applies while
        // fall-flying.
        f_102811_.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + PI) * 2.0F * limbSwingAmount * 0.5F;
        f_102812_.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        f_102811_.f_104205_ = 0.0F;
        f_102812_.f_104205_ = 0.0F;
        f_102813_.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        f_102814_.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + PI) * 1.4F * limbSwingAmount;
        f_102813_.f_104204_ = 0.005F;
        f_102814_.f_104204_ = -0.005F;
        f_102813_.f_104205_ = 0.005F;
        f_102814_.f_104205_ = -0.005F;
        if (f_102609_) {
            f_102811_.f_104203_ += -PI / 5.0F;
            f_102812_.f_104203_ += -PI / 5.0F;
            f_102813_.f_104203_ = -1.4137167F;
            f_102813_.f_104204_ = PI / 10.0F;
            f_102813_.f_104205_ = 0.07853982F;
            f_102814_.f_104203_ = -1.4137167F;
            f_102814_.f_104204_ = -PI / 10.0F;
            f_102814_.f_104205_ = -0.07853982F;
        }
        // Item-holding arm poses such as bow, crossbow, blocking and spyglass are not applied
        // here; Minecraft sets them between these resets and the attack swing.
        f_102811_.f_104204_ = 0.0F;
        f_102812_.f_104204_ = 0.0F;
        if (f_102608_ > 0.0F) {
            float swing = f_102608_;
            // The swing always moves the right arm and never negates body yaw for a left attacking
            // arm, whereas Minecraft uses the entity's attacking arm.
            f_102810_.f_104204_ = Mth.m_14031_((float) Math.sqrt(swing) * (PI * 2.0F)) * 0.2F;
            f_102811_.f_104202_ = Mth.m_14031_(f_102810_.f_104204_) * 5.0F;
            f_102811_.f_104200_ = -Mth.m_14089_(f_102810_.f_104204_) * 5.0F;
            f_102812_.f_104202_ = -Mth.m_14031_(f_102810_.f_104204_) * 5.0F;
            f_102812_.f_104200_ = Mth.m_14089_(f_102810_.f_104204_) * 5.0F;
            f_102811_.f_104204_ += f_102810_.f_104204_;
            f_102812_.f_104204_ += f_102810_.f_104204_;
            f_102812_.f_104203_ += f_102810_.f_104204_;
            float f = 1.0F - swing;
            f = f * f;
            f = f * f;
            f = 1.0F - f;
            float lift = Mth.m_14031_(f * PI);
            float turn = Mth.m_14031_(swing * PI) * -(f_102808_.f_104203_ - 0.7F) * 0.75F;
            f_102811_.f_104203_ -= lift * 1.2F + turn;
            f_102811_.f_104204_ += f_102810_.f_104204_ * 2.0F;
            f_102811_.f_104205_ += Mth.m_14031_(swing * PI) * -0.4F;
        }
        if (f_102817_) {
            f_102810_.f_104203_ = 0.5F;
            f_102811_.f_104203_ += 0.4F;
            f_102812_.f_104203_ += 0.4F;
            f_102813_.f_104202_ = 4.0F;
            f_102814_.f_104202_ = 4.0F;
            f_102813_.f_104201_ = 12.2F;
            f_102814_.f_104201_ = 12.2F;
            f_102808_.f_104201_ = 4.2F;
            f_102810_.f_104201_ = 3.2F;
            f_102812_.f_104201_ = 5.2F;
            f_102811_.f_104201_ = 5.2F;
        } else {
            f_102810_.f_104203_ = 0.0F;
            f_102813_.f_104202_ = 0.1F;
            f_102814_.f_104202_ = 0.1F;
            f_102813_.f_104201_ = 12.0F;
            f_102814_.f_104201_ = 12.0F;
            f_102808_.f_104201_ = 0.0F;
            f_102810_.f_104201_ = 0.0F;
            f_102812_.f_104201_ = 2.0F;
            f_102811_.f_104201_ = 2.0F;
        }
        // Both arms always bob here; Minecraft skips bobbing for an arm in the spyglass pose.
        bob(f_102811_, ageInTicks, 1.0F);
        bob(f_102812_, ageInTicks, -1.0F);
        // Swimming poses driven by swimAmount are never applied here; Minecraft blends them in
        // before the hat copies the head.
        f_102809_.m_104315_(f_102808_);
    }

    private static void bob(ModelPart part, float ageInTicks, float scale) {
        part.f_104205_ += scale * (Mth.m_14089_(ageInTicks * 0.09F) * 0.05F + 0.05F);
        part.f_104203_ += scale * Mth.m_14031_(ageInTicks * 0.067F) * 0.05F;
    }

    public void m_102872_(HumanoidModel<T> other) {
        super.m_102624_(other);
        other.f_102817_ = this.f_102817_;
        other.f_102808_.m_104315_(f_102808_);
        other.f_102809_.m_104315_(f_102809_);
        other.f_102810_.m_104315_(f_102810_);
        other.f_102811_.m_104315_(f_102811_);
        other.f_102812_.m_104315_(f_102812_);
        other.f_102813_.m_104315_(f_102813_);
        other.f_102814_.m_104315_(f_102814_);
    }

    public void m_8009_(boolean visible) {
        f_102808_.f_104207_ = visible;
        f_102809_.f_104207_ = visible;
        f_102810_.f_104207_ = visible;
        f_102811_.f_104207_ = visible;
        f_102812_.f_104207_ = visible;
        f_102813_.f_104207_ = visible;
        f_102814_.f_104207_ = visible;
    }

    protected ModelPart m_102851_(HumanoidArm arm) {
        return arm == HumanoidArm.LEFT ? f_102812_ : f_102811_;
    }

    @Override
    public void m_6002_(HumanoidArm arm, PoseStack poseStack) {
        m_102851_(arm).m_104299_(poseStack);
    }

    @Override
    public ModelPart m_5585_() {
        return f_102808_;
    }
}
