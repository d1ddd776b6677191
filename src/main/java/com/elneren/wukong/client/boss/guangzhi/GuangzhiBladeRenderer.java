package com.elneren.wukong.client.boss.guangzhi;

import com.elneren.wukong.boss.guangzhi.GuangzhiBladeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders a thrown Guangzhi blade: the spinning weapon model with its glow layer, small flames along
 * both halves of the blade, and a fading fire trail behind each tip.
 */
public class GuangzhiBladeRenderer extends EntityRenderer<GuangzhiBladeEntity> {
    /**
     * Built once and shared by every blade this renderer draws.
     */
    private static final RenderType GLOW =
            RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/guangzhi/guangzhi_glow.png"));

    /** The blade's spin rate (degrees per tick) and its tilt (degrees). */
    private static final float SPIN = 62.0F;
    /**
     * The tilt is applied before the spin, so the blade spins about an axis leaning TILT degrees
     * off vertical.
     */
    private static final float TILT = 28.0F;

    /**
     * One part is shared by every blade, so its state is reset before each draw rather than
     * trusted from the last one.
     */
    private final ModelPart weapon;

    /** Per-blade fire trails, one for each half of the blade. */
    private final Map<GuangzhiBladeEntity, GuangzhiFireArt.Trail[]> trails = new WeakHashMap<>();

    public GuangzhiBladeRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Only the weapon part of the boss model is kept.
        GuangzhiModel model = new GuangzhiModel(context.m_174023_(GuangzhiModel.LAYER));
        this.weapon = model.weapon;
    }

    @Override
    public void m_7392_(GuangzhiBladeEntity blade, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        // Including partialTick keeps the spin smooth between ticks. For example, tick 10 at
        // partial 0.5 gives time 10.5 and spin 651 degrees.
        float time = blade.f_19797_ + partialTick;
        float spin = time * SPIN;
        float scale = 1.5F;

        // The same turns as the model pose below, but scaled to model pixels, so points given in model
        // pixels can be placed relative to the entity.
        float yaw = 180.0F - Mth.m_14189_(partialTick, blade.f_19859_, blade.m_146908_());
        // A separate stack, so flame and trail points avoid the mirroring scale below and stay
        // relative to the entity origin. These four turns must stay in the same order as the ones
        // at 68–71, or the flames drift off the blade.
        PoseStack spinFrame = new PoseStack();
        spinFrame.m_252781_(Axis.f_252436_.m_252977_(yaw));
        spinFrame.m_252781_(Axis.f_252403_.m_252977_(TILT));
        spinFrame.m_252781_(Axis.f_252436_.m_252977_(spin));
        spinFrame.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        // A scale of 1.5 / 16 is 0.09375 blocks per model pixel, so the 15.3-pixel tip sits about
        // 1.43 blocks from the centre.
        spinFrame.m_85841_(scale / 16.0F, scale / 16.0F, scale / 16.0F);
        Matrix4f algoToModel = spinFrame.m_85850_().m_252922_();

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(TILT));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        // X and Y are mirrored for the model.
        poseStack.m_85841_(-scale, -scale, scale);

        // Cleared and zeroed so that only the stack's turns place the shared part.
        this.weapon.m_233569_();
        this.weapon.m_104227_(0.0F, 0.0F, 0.0F);
        this.weapon.m_171327_(0.0F, 0.0F, 0.0F);
        this.weapon.f_104207_ = true;
        // Drawn at full brightness, then the glow layer over the same model.
        this.weapon.m_104301_(poseStack, buffers.m_6299_(RenderType.m_110458_(GuangzhiRenderer.TEXTURE)),
                GuangzhiFireArt.FULL_BRIGHT, OverlayTexture.f_118083_);
        this.weapon.m_104301_(poseStack, buffers.m_6299_(GLOW), GuangzhiFireArt.FULL_BRIGHT, OverlayTexture.f_118083_);
        // Popped before the flames, because their points already carry the blade's turns through
        // algoToModel.
        poseStack.m_85849_();

        // Small flames along the blade, drawn from the block atlas fire sprites.
        VertexConsumer fire = buffers.m_6299_(Sheets.m_110790_());
        // Used as flameAt's cameraYaw, so each flame sheet turns toward the camera.
        float toward = this.f_114476_.f_114358_.m_90590_();
        // The frame steps every two ticks. For example, time 7.9 gives frame 3.
        int frame = (int) (time / 2.0F);

        // Three flames per half, each on its own frame so they flicker out of step. ±Y runs along the
        // blade in model space.
        for (int end = 0; end < 2; end++) {
            float side = end == 0 ? -1.0F : 1.0F;
            for (int i = 0; i < 3; i++) {
                // The flames sit at 7.8, 10.6 and 13.4 pixels out, inside the 15.3-pixel tip, and
                // shrink toward the end. The end * 3 offset keeps the two halves out of step.
                Vector3f alongTheEdge = new Vector3f(0.0F, side * (7.8F + i * 2.8F), 0.0F);
                Vector3f base = algoToModel.transformPosition(alongTheEdge);
                GuangzhiFireArt.flameAt(poseStack, fire, base, toward,
                        0.60F - i * 0.08F, 0.90F - i * 0.10F, frame + i + end * 3, 0.05F);
            }
        }

        // 残影 fire-trail: a fading ribbon behind each end of the blade.
        Vec3 now = new Vec3(Mth.m_14139_(partialTick, blade.f_19790_, blade.m_20185_()),
                Mth.m_14139_(partialTick, blade.f_19791_, blade.m_20186_()),
                Mth.m_14139_(partialTick, blade.f_19792_, blade.m_20189_()));
        // Index 0 follows the −Y half and index 1 the +Y half. The pair is made on a blade's first
        // draw and reused afterward.
        GuangzhiFireArt.Trail[] ghost = this.trails.computeIfAbsent(blade, key -> new GuangzhiFireArt.Trail[]{
                new GuangzhiFireArt.Trail(), new GuangzhiFireArt.Trail()});
        // This is the entity-origin frame. Trail samples are kept in world coordinates and drawn
        // relative to `now`, so they stay where the blade passed.
        Matrix4f worldPose = poseStack.m_85850_().m_252922_();
        for (int end = 0; end < 2; end++) {
            // Sample the tip and an inner point of each half.
            float side = end == 0 ? -1.0F : 1.0F;
            Vector3f outerEnd = algoToModel.transformPosition(new Vector3f(0.0F, side * 15.3F, 0.0F));
            Vector3f ringHeart = algoToModel.transformPosition(new Vector3f(0.0F, side * 6.0F, 0.0F));
            // The maxAge of 3 here must match the 3.0F given to draw, or samples are dropped
            // before they fade out or linger at zero.
            ghost[end].add(time, now.m_82520_(outerEnd.x, outerEnd.y, outerEnd.z),
                    now.m_82520_(ringHeart.x, ringHeart.y, ringHeart.z), 3.0F);
        }
        // Both flame passes come first, then both glow passes, each filling one buffer.
        VertexConsumer trailFire = buffers.m_6299_(GuangzhiFireArt.FLAME);
        for (GuangzhiFireArt.Trail trail : ghost) {
            trail.draw(worldPose, trailFire, now, time, 3.0F, 1.0F, true);
        }
        VertexConsumer trailGlow = buffers.m_6299_(GuangzhiFireArt.GLOW);
        for (GuangzhiFireArt.Trail trail : ghost) {
            trail.draw(worldPose, trailGlow, now, time, 3.0F, 1.0F, false);
        }
        // A glow disc in the horizontal plane at the entity origin, 1.6 blocks across its radius,
        // with alpha 0.45 at the centre.
        GuangzhiFireArt.glow(worldPose, trailGlow, new Vector3f(),
                new Vector3f(1, 0, 0), new Vector3f(0, 0, 1), 1.60F, 0xFF5A10, 0.45F);

        super.m_7392_(blade, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(GuangzhiBladeEntity blade) {
        return GuangzhiRenderer.TEXTURE;
    }
}
