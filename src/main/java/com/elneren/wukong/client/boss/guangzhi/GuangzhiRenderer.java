/*
 * Draws the Guangzhi boss with its model, texture and a flickering emissive layer, then adds fire
 * effects to the glaive on each frame where glaiveThrown() is false and f_20919_ is at most zero.
 * burningGlaive maps blade points from model space through toEntity into offsets from the boss. It
 * places camera-facing flames and glows at those points and feeds tip and inner points into two
 * Trail objects per boss, held in a weak map. When the condition fails, those trails are cleared,
 * so the next burning contrail starts from fresh samples.
 */
package com.elneren.wukong.client.boss.guangzhi;

import com.elneren.wukong.boss.guangzhi.GuangzhiEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Guangzhi at 1.5× scale. While he holds his glaive and is alive, each blade carries small
 * flames at points along it, a glow at its middle, and a contrail that follows its swing.
 */
public class GuangzhiRenderer extends MobRenderer<GuangzhiEntity, GuangzhiModel> {

    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/guangzhi/guangzhi.png");

    /** The emissive mask, drawn by {@link GlowLayer}. */
    private static final RenderType GLOW = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/guangzhi/guangzhi_glow.png"));

    /** The boss is drawn at this multiple of a vanilla mob. */
    public static final float SCALE = 1.5F;

    /**
     * How long contrail samples are kept and drawn, passed alongside age to Trail.add and
     * Trail.draw and so measured in the same ticks.
     */
    private static final float TRAIL_KEEP = 3.5F;

    /** Where along each blade the small flames burn. */
    private static final float[] FLAMES_ALONG = {7.8F, 10.3F, 12.7F, 14.7F};

    /** One contrail per blade, per boss. */
    private final Map<GuangzhiEntity, GuangzhiFireArt.Trail[]> trails = new WeakHashMap<>();

    public GuangzhiRenderer(EntityRendererProvider.Context context) {
        // The 0.8F is the shadow radius given to MobRenderer; the model is baked from
        // GuangzhiModel.LAYER.
        super(context, new GuangzhiModel(context.m_174023_(GuangzhiModel.LAYER)), 0.8F);
        // Registers the emissive layer once, so every boss this renderer draws gets the glow pass.
        this.m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(GuangzhiEntity boss) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(GuangzhiEntity boss, PoseStack pose, float partialTick) {
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(GuangzhiEntity boss, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        super.m_7392_(boss, entityYaw, partialTick, poseStack, buffers, packedLight);

        // The body and GlowLayer are already drawn by super; only the fire effects depend on the
        // glaive being in hand and f_20919_ being zero or below.
        if (!boss.glaiveThrown() && boss.f_20919_ <= 0) {
            burningGlaive(boss, partialTick, poseStack, buffers);
            return;
        }

        // No glaive in hand (or dying): drop any contrail left over.
        GuangzhiFireArt.Trail[] old = trails.get(boss);
        // Clearing keeps the arrays for reuse, so when the glaive burns again the trail does not
        // join old points to new ones across the gap.
        if (old != null) {
            old[0].clear();
            old[1].clear();
        }
    }

    // ── The burning blades ────────────────────────────────────────────────────

    private static Matrix4f toEntity(GuangzhiEntity boss, float partialTick) {
        // Blends f_20884_ toward f_20883_ by partialTick, so the blades follow the body smoothly
        // between ticks.
        float bodyYaw = Mth.m_14189_(partialTick, boss.f_20884_, boss.f_20883_);
        // Built on a fresh PoseStack, not the one being rendered, so the result maps model points
        // to offsets from the boss's position rather than to camera space.
        PoseStack toEntity = new PoseStack();
        toEntity.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        // The negative x and y scale mirrors model coordinates into the entity's frame while
        // applying the same SCALE as m_7546_; the y shift then lines the model origin up with the
        // entity.
        toEntity.m_85841_(-SCALE, -SCALE, SCALE);
        toEntity.m_252880_(0.0F, -1.501F, 0.0F);
        return toEntity.m_85850_().m_252922_();
    }

    private void burningGlaive(GuangzhiEntity boss, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers) {
        Matrix4f matrix = toEntity(boss, partialTick);
        float age = boss.f_19797_ + partialTick;
        boolean fierce = boss.fierce();
        float cameraYaw = this.f_114476_.f_114358_.m_90590_();

        // Small flames along both blades, larger when he is fierce.
        VertexConsumer fire = buffers.m_6299_(Sheets.m_110790_());
        // The flame animation frame advances every two ticks, e.g. age 9.7 gives frame 4.
        int frame = (int) (age / 2.0F);
        float size = fierce ? 1.3F : 1.0F;
        for (int side = 0; side < 2; side++) {
            boolean up = side == 0;
            for (int i = 0; i < FLAMES_ALONG.length; i++) {
                Vector3f at = matrix.transformPosition(((GuangzhiModel) this.f_115290_).bladePoint(up, FLAMES_ALONG[i]));
                // Phase offsets by i and side keep the eight flames from pulsing together.
                float flicker = 0.8F + 0.25F * Mth.m_14031_(age * 0.9F + i * 1.9F + side * 2.7F);
                // Flames shrink toward the tip: width runs 0.36, 0.32, 0.28, 0.24 for i = 0 to 3,
                // and fierce multiplies by 1.3, so the first becomes 0.468; height runs 0.58 down
                // to 0.40 before flicker.
                float width = (0.36F - i * 0.04F) * size;
                float height = (0.58F - i * 0.06F) * size * flicker;
                // Offsetting the frame by i + side * 3 shows different frames on neighbouring
                // flames, e.g. i = 2 on the second blade uses frame + 5.
                GuangzhiFireArt.flameAt(poseStack, fire, at, cameraYaw, width, height, frame + i + side * 3, 0.06F);
            }
        }

        // A flickering glow at the middle of each blade, facing the camera.
        VertexConsumer glow = buffers.m_6299_(GuangzhiFireArt.GLOW);
        // The glows and trails are drawn with this fixed render matrix, while the flames take the
        // PoseStack itself.
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        for (int side = 0; side < 2; side++) {
            Vector3f mid = matrix.transformPosition(((GuangzhiModel) this.f_115290_).bladePoint(side == 0, 8.6F));
            float flicker = 0.85F + 0.15F * Mth.m_14031_(age * 1.7F + side);
            // cameraYaw is in degrees; 0.017453292 converts it to radians, and the vector is the
            // camera's horizontal right axis, so the glow quad faces the viewer.
            Vector3f camRight = new Vector3f(Mth.m_14089_(cameraYaw * 0.017453292F), 0.0F,
                    Mth.m_14031_(cameraYaw * 0.017453292F));
            GuangzhiFireArt.glow(pose, glow, mid, camRight, new Vector3f(0, 1, 0),
                    (fierce ? 0.95F : 0.75F) * flicker, 0xFF5008, 0.30F);
        }

        // Keys are held weakly, so a pair lives only as long as its boss object does; the first
        // render creates it, index 0 for the upper blade.
        GuangzhiFireArt.Trail[] pair = trails.computeIfAbsent(boss,
                b -> new GuangzhiFireArt.Trail[] { new GuangzhiFireArt.Trail(), new GuangzhiFireArt.Trail() });
        // The boss position interpolated by partialTick; adding it to blade offsets stores trail
        // samples in world coordinates, so the contrail stays where the blade swung even as the
        // boss moves.
        Vec3 origin = new Vec3(Mth.m_14139_(partialTick, boss.f_19790_, boss.m_20185_()),
                Mth.m_14139_(partialTick, boss.f_19791_, boss.m_20186_()),
                Mth.m_14139_(partialTick, boss.f_19792_, boss.m_20189_()));
        for (int side = 0; side < 2; side++) {
            boolean up = side == 0;
            Vector3f tip = matrix.transformPosition(((GuangzhiModel) this.f_115290_).bladePoint(up, 15.3F));
            Vector3f inner = matrix.transformPosition(((GuangzhiModel) this.f_115290_).bladePoint(up, 6.0F));
            // Each sample is an edge from blade point 15.3 to 6.0, so the contrail is a ribbon
            // spanning the outer part of the blade.
            pair[side].add(age, origin.m_82520_(tip.x, tip.y, tip.z), origin.m_82520_(inner.x, inner.y, inner.z), TRAIL_KEEP);
        }

        VertexConsumer flame = buffers.m_6299_(GuangzhiFireArt.FLAME);
        // Both trails are drawn into one buffer fetched once, first with the flame type and the
        // true flag, then again with the glow type and false.
        for (GuangzhiFireArt.Trail trail : pair) {
            trail.draw(pose, flame, origin, age, TRAIL_KEEP, fierce ? 1.0F : 0.85F, true);
        }
        VertexConsumer trailGlow = buffers.m_6299_(GuangzhiFireArt.GLOW);
        for (GuangzhiFireArt.Trail trail : pair) {
            trail.draw(pose, trailGlow, origin, age, TRAIL_KEEP, fierce ? 1.0F : 0.85F, false);
        }
    }

    /** The emissive layer: the model drawn again with the glow mask, flickering. */
    private static class GlowLayer extends RenderLayer<GuangzhiEntity, GuangzhiModel> {

        GlowLayer(RenderLayerParent<GuangzhiEntity, GuangzhiModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                GuangzhiEntity boss, float limbSwing, float limbSwingAmount, float partialTick,
                float ageInTicks, float netHeadYaw, float headPitch) {
            // Two slow sines beat against each other so the glow flickers.
            float flicker = 0.8F + 0.2F * Mth.m_14031_(ageInTicks * 0.9F)
                    * Mth.m_14031_(ageInTicks * 0.37F + 1.0F);
            // Redraws the same model with the glow mask, tinted equally in red, green and blue by
            // flicker, which ranges from 0.6 to 1.0, at full alpha.
            this.m_117386_().m_7695_(poseStack,
                    buffers.m_6299_(GLOW),
                    // Fixed light, independent of the surroundings.
                    0xF00000, OverlayTexture.f_118083_,
                    flicker, flicker, flicker, 1.0F);
        }
    }
}
