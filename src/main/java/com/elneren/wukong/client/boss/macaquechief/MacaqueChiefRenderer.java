/*
 * draws the Macaque Chief boss as the mob model scaled by SCALE, with a full-bright glow layer and
 * sword effects added after the base render. each frame the render method checks whether he is
 * vanished; if so it clears his trail and draws nothing. otherwise it draws the model and, unless
 * he is dying, calls blade. blade maps points on the model's blade through toEntity and feeds two
 * of them to a per-boss trail while a swinging action runs. while he is bursting, it also adds
 * camera-facing glows along the blade.
 */
package com.elneren.wukong.client.boss.macaquechief;

import com.elneren.wukong.boss.macaquechief.MacaqueChiefEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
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

public class MacaqueChiefRenderer extends MobRenderer<MacaqueChiefEntity, MacaqueChiefModel> {
    public static final ResourceLocation TEXTURE = tex("macaque_chief");
    /**
     * drawn by EyesLayer over the model with the glow texture.
     */
    private static final RenderType EYES = RenderType.m_110488_(tex("macaque_chief_glow"));
    /** model scale of the boss */
    public static final float SCALE = 1.5F;
    /** how long a blade trail point lingers */
    private static final float TRAIL_KEEP = 3.0F;
    /**
     * colours are 0xRRGGBB; white is the usual trail colour and red is the extra pass drawn only
     * when he is both winged and bursting.
     */
    private static final int WHITE_QI = 0xE6F6FF;
    private static final int RED_QI = 0xD8141C;

    /**
     * one trail per boss; weak keys let a boss that is no longer referenced elsewhere drop its
     * trail without an explicit remove.
     */
    private final Map<MacaqueChiefEntity, MacaqueChiefArt.Trail> trails = new WeakHashMap<>();

    public MacaqueChiefRenderer(EntityRendererProvider.Context context) {
        super(context, new MacaqueChiefModel(context.m_174023_(MacaqueChiefModel.LAYER)), 0.8F);
        m_115326_(new EyesLayer(this));
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/macaque_chief/" + name + ".png");
    }

    @Override public ResourceLocation m_5478_(MacaqueChiefEntity boss) { return TEXTURE; }

    /**
     * toEntity folds in the same SCALE, so the trail lines up with the blade as drawn.
     */
    @Override protected void m_7546_(MacaqueChiefEntity boss, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(MacaqueChiefEntity boss, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        // the check uses the interpolated action age, and the trail is cleared so old points don't
        // carry past the vanish.
        if (boss.isVanished(boss.actionAge(partialTick))) {
            var old = trails.get(boss);
            if (old != null) old.clear();
            return;   // vanished: nothing to draw
        }
        super.m_7392_(boss, entityYaw, partialTick, poseStack, buffers, packedLight);
        if (boss.f_20919_ > 0) return;   // dying: no blade effects
        blade(boss, partialTick, poseStack, buffers);
    }

    /** maps model space to entity-relative world space */
    private static Matrix4f toEntity(MacaqueChiefEntity boss, float partialTick) {
        // body yaw interpolated between the previous and current tick by partialTick, matching the
        // model drawn this frame.
        float cock = Mth.m_14189_(partialTick, boss.f_20884_, boss.f_20883_);
        PoseStack toEntity = new PoseStack();
        // turn by 180 minus the body yaw, flip X and Y while scaling by SCALE, then shift down
        // 1.501 model units, so a model-space point comes out as an offset from the entity origin.
        toEntity.m_252781_(Axis.f_252436_.m_252977_(180.0F - cock));
        toEntity.m_85841_(-SCALE, -SCALE, SCALE);
        toEntity.m_252880_(0.0F, -1.501F, 0.0F);
        return toEntity.m_85850_().m_252922_();
    }

    /**
     * only the listed action ids count as a swing; any other id, including an unknown one, makes
     * blade clear the trail.
     */
    private static boolean swinging(int action) {
        return switch (action) {
            case 2, 3, 4, 5, 6, 7, 13, 15, 18, 21, 23, 24, 25 -> true;
            default -> false;
        };
    }

    private void blade(MacaqueChiefEntity boss, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
        Matrix4f matrix = toEntity(boss, partialTick);
        float age = boss.f_19797_ + partialTick;
        // 18.4 and 5.6 along the blade give the outer and inner edges of the trail ribbon.
        Vector3f tipModel = ((MacaqueChiefModel) f_115290_).bladePoint(18.4F);
        Vector3f innerModel = ((MacaqueChiefModel) f_115290_).bladePoint(5.6F);
        var trail = trails.computeIfAbsent(boss, b -> new MacaqueChiefArt.Trail());
        // bladePoint can return null, and then the trail is emptied instead of keeping points it
        // cannot extend.
        if (tipModel == null || innerModel == null) {
            trail.clear();
            return;
        }
        // wild adds the red pass under the trail and switches the burst glows to red.
        boolean wild = boss.isWinged() && boss.isBurst();
        // world space, relative to the boss origin so the trail reanchors as he moves
        Vec3 origin = new Vec3(
                Mth.m_14139_(partialTick, boss.f_19790_, boss.m_20185_()),
                Mth.m_14139_(partialTick, boss.f_19791_, boss.m_20186_()),
                Mth.m_14139_(partialTick, boss.f_19792_, boss.m_20189_()));
        // these are offsets from the boss origin; origin is added before they are stored in the
        // trail.
        Vector3f tip = matrix.transformPosition(tipModel);
        Vector3f inner = matrix.transformPosition(innerModel);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        if (swinging(boss.getAction())) {
            trail.add(age, origin.m_82520_(tip.x, tip.y, tip.z), origin.m_82520_(inner.x, inner.y, inner.z),
                    TRAIL_KEEP);
            // when wild, the red tint pass goes first and the white pass drops from 0.8 to 0.5
            // alpha.
            if (wild) trail.draw(pose, buffers.m_6299_(MacaqueChiefArt.TINT), origin, age, TRAIL_KEEP,
                    RED_QI, 0.75F, 1.0F);
            trail.draw(pose, buffers.m_6299_(MacaqueChiefArt.GLOW), origin, age, TRAIL_KEEP,
                    WHITE_QI, wild ? 0.5F : 0.8F, 0.8F);
        } else trail.clear();
        if (boss.isBurst()) {
            // 0.017453292 turns degrees to radians; right is horizontal from the camera yaw and up
            // is vertical scaled by the cosine of the pitch, e.g. yaw 0 and pitch 0 give right
            // (1,0,0) and up (0,1,0).
            float cameraYaw = f_114476_.f_114358_.m_90590_();
            float cameraPitch = f_114476_.f_114358_.m_90589_();
            Vector3f right = new Vector3f(Mth.m_14089_(cameraYaw * 0.017453292F), 0,
                    Mth.m_14031_(cameraYaw * 0.017453292F));
            Vector3f up = new Vector3f(0, Mth.m_14089_(cameraPitch * 0.017453292F), 0);
            // w pulses between 0.7 and 1.0 with age, so the usual glow alpha of 0.65 swings
            // between 0.455 and 0.65.
            float w = 0.85F + 0.15F * Mth.m_14031_(age * 1.3F);
            VertexConsumer consumer = buffers.m_6299_(wild ? MacaqueChiefArt.TINT : MacaqueChiefArt.GLOW);
            // four glows along the blade; a null point is skipped, so the others still draw.
            for (float along : new float[] {5, 9.5F, 14, 17.5F}) {
                Vector3f p = ((MacaqueChiefModel) f_115290_).bladePoint(along);
                if (p == null) continue;
                Vector3f at = matrix.transformPosition(p);
                MacaqueChiefArt.glow(pose, consumer, at, right, up, wild ? 0.42F : 0.5F,
                        wild ? 0xE01A1A : 0xD6F0FF, (wild ? 0.55F : 0.65F) * w);
            }
        }
    }

    /** full-bright glow overlay, brighter while bursting */
    private static class EyesLayer extends RenderLayer<MacaqueChiefEntity, MacaqueChiefModel> {
        EyesLayer(RenderLayerParent<MacaqueChiefEntity, MacaqueChiefModel> parent) { super(parent); }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                            MacaqueChiefEntity boss, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // the same value is used for all three colour channels; 15728640 is the packed
            // full-bright light.
            float glow = boss.isBurst() ? 0.9F : 0.45F;
            m_117386_().m_7695_(poseStack, buffers.m_6299_(EYES), 15728640,
                    OverlayTexture.f_118083_, glow, glow, glow, 1.0F);
        }
    }
}
