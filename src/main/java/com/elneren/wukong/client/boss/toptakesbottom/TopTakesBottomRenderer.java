/*
 * Draws one of the two yaksha looks, picked when the renderer is built, in a way that depends on
 * the entity's form number. Form 3 draws nothing, and form 2 draws a rolling ball whose heading
 * and spin are kept per entity in a weak map between frames. Other forms draw the scaled model,
 * with ShellLayer adding the shell dome and then flame sprites along the sword bone. Bone points
 * reach the flame sprites through a fresh stack built by toEntity and read out by point.
 */
package com.elneren.wukong.client.boss.toptakesbottom;

import com.elneren.wukong.boss.toptakesbottom.TopTakesBottomYaksha;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Renders the Top-Takes-Bottom yaksha pair. Depending on the yaksha's form it
 * draws nothing, a rolling shell ball, or the model with its shell layer and,
 * while the action calls for it, a burning sword.
 */
public class TopTakesBottomRenderer
        extends MobRenderer<TopTakesBottomYaksha, TopTakesBottomModel> {

    /**
     * Uniform model scale; toEntity reuses it so that bone points match the drawn model.
     */
    public static final float SCALE = 1.5F;

    private static final ResourceLocation HUSBAND =
            ResourceLocation.fromNamespaceAndPath("wukong",
                    "textures/entity/top_takes_bottom/husband.png");
    private static final ResourceLocation WIFE =
            ResourceLocation.fromNamespaceAndPath("wukong",
                    "textures/entity/top_takes_bottom/wife.png");

    private static final float DOME = 1.1333333F;
    private static final float BOWL_RIM = 16.32F;

    /**
     * Per-entity ball state across frames: heading in degrees, accumulated spin, and last x and z.
     * Weak keys drop an entry once its entity is no longer referenced elsewhere.
     */
    private static final Map<TopTakesBottomYaksha, double[]> ROLLING = new WeakHashMap<>();

    private final TopTakesBottomShapes.Look look;

    public TopTakesBottomRenderer(EntityRendererProvider.Context context,
                                  TopTakesBottomShapes.Look look) {
        // The baked model layer follows the look; 0.9 is only the starting shadow size, since
        // every render call overwrites it per form.
        super(context,
                new TopTakesBottomModel(context.m_174023_(look
                        == TopTakesBottomShapes.Look.HUSBAND
                        ? TopTakesBottomModel.HUSBAND_LAYER
                        : TopTakesBottomModel.WIFE_LAYER), look),
                0.9F);
        this.look = look;
        m_115326_(new ShellLayer(this));
    }

    public static TopTakesBottomRenderer husband(EntityRendererProvider.Context c) {
        return new TopTakesBottomRenderer(c, TopTakesBottomShapes.Look.HUSBAND);
    }

    public static TopTakesBottomRenderer wife(EntityRendererProvider.Context c) {
        return new TopTakesBottomRenderer(c, TopTakesBottomShapes.Look.WIFE);
    }

    @Override
    public ResourceLocation m_5478_(TopTakesBottomYaksha e) {
        return look == TopTakesBottomShapes.Look.HUSBAND ? HUSBAND : WIFE;
    }

    @Override
    protected void m_7546_(TopTakesBottomYaksha e, PoseStack poseStack, float partialTick) {
        // Scales evenly on all three axes, so a 1-unit model part draws 1.5 units.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(TopTakesBottomYaksha e, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        int form = e.getForm();
        // The shadow is zeroed too, so nothing at all shows for this form.
        if (form == 3) {
            f_114477_ = 0f;
            return; // nothing is drawn in this form
        }
        if (form == 2) {
            f_114477_ = 1.8f;
            renderBall(e, partialTick, poseStack, buffers, packedLight);
            return;
        }
        // Shadow size depends on the remaining forms.
        f_114477_ = form == 1 ? 1.6f : 1.1f;

        super.m_7392_(e, entityYaw, partialTick, poseStack, buffers, packedLight);

        // No sword fire while dying.
        if (e.f_20919_ > 0) return;
        float fire = TopTakesBottomYaksha.swordFire(e.getAction(), e.actionAge(partialTick));
        // A fire value of 0.02 or less draws no flames, and neither does a sword reported as out.
        if (fire > 0.02F && !e.swordOut()) {
            float bodyYaw = Mth.m_14189_(partialTick, e.f_20884_, e.f_20883_);
            PoseStack toEntity = toEntity(bodyYaw);
            TopTakesBottomFireArt fireArt = new TopTakesBottomFireArt(buffers, poseStack);
            VertexConsumer flames = fireArt.flames();
            float time = (e.f_19797_ + partialTick) * 0.6F;
            // Six flames run down the sword bone from z -3.5 to -13.5 pixels, in 2-pixel steps.
            // Size grows from 0.42 to 0.57 while strength falls from 0.95 to 0.65 of fire, and
            // each flame's time is offset by its index.
            for (int i = 0; i < 6; i++) {
                float z = -3.5F - i * 2.0F;
                Vec3 at = point(toEntity, "sword", 0, 0, z);
                fireArt.flameSprite(flames, at, 0.42 + i * 0.03,
                        time + i, fire * (0.95F - i * 0.06F));
            }
            // A single glow sits at -8.5 pixels, near the middle of the flame run.
            Vec3 mid = point(toEntity, "sword", 0, 0, -8.5F);
            fireArt.glowSprite(mid, 1.6, 255, 120, 40, 0.45F * fire);
        }
    }

    /**
     * Rebuilds the body yaw rotation, a flip of x and y, the 1.5 scale and a shift of -1.501. The
     * result is a matrix that maps model space into a space relative to the entity, in which the
     * fire sprites are placed.
     */
    private static PoseStack toEntity(float bodyYaw) {
        PoseStack toEntity = new PoseStack();
        toEntity.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw));
        toEntity.m_85841_(-SCALE, -SCALE, SCALE);
        toEntity.m_252880_(0.0F, -1.501F, 0.0F);
        return toEntity;
    }

    /** A bone-local point (in model pixels) transformed into entity space. */
    private Vec3 point(PoseStack toEntity, String bone, float x, float y, float z) {
        PoseStack stack = new PoseStack();
        f_115290_.translateTo(bone, stack);
        // Dividing by 16 turns model pixels into units. For example, z -8.5 becomes -0.53125
        // before the bone transform applies.
        Vector3f p = stack.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16f, y / 16f, z / 16f));
        p = toEntity.m_85850_().m_252922_().transformPosition(p);
        return new Vec3(p.x, p.y, p.z);
    }

    /** The rolling ball: its heading and spin follow how far the body moved
     *  since the last frame. */
    private void renderBall(TopTakesBottomYaksha e, float partialTick,
                            PoseStack poseStack, MultiBufferSource buffers, int light) {
        double x = Mth.m_14139_(partialTick, e.f_19854_, e.m_20185_());
        double z = Mth.m_14139_(partialTick, e.f_19856_, e.m_20189_());
        // The first frame seeds the heading from the entity's yaw and stores the current position,
        // so that frame moves zero and adds no spin.
        double[] state = ROLLING.computeIfAbsent(e, k -> new double[]{e.m_146908_(), 0, x, z});
        double dx = x - state[2];
        double dz = z - state[3];
        double moved = Math.sqrt(dx * dx + dz * dz);
        // Moves under 0.001 keep the last heading, so a resting ball does not snap round. A jump
        // of 4 or more is taken as a reposition and changes neither heading nor spin, though the
        // position is still stored below.
        if (moved > 1e-3 && moved < 4) {
            // Moving straight along +z gives dx 0 and dz positive, so the heading is 0 degrees.
            state[0] = Math.toDegrees(Math.atan2(-dx, dz));
            // Distance over the 1.7 radius is the angle rolled in radians. Moving 0.85 adds 0.5.
            state[1] += moved / 1.7F;
        }
        state[2] = x;
        state[3] = z;

        // The glow never drops below 0.55, so the ball stays lit between actions.
        float glow = Math.max(0.55F,
                TopTakesBottomYaksha.shellGlow(e.getAction(), e.actionAge(partialTick)));
        poseStack.m_85836_();
        // Lifts the centre by the 1.7 radius so the ball rests on the ground.
        poseStack.m_85837_(0, 1.7F, 0);
        poseStack.m_252781_(Axis.f_252436_.m_252977_((float) (90 - state[0])));
        poseStack.m_252781_(Axis.f_252403_.m_252961_((float) state[1]));
        TopTakesBottomShellArt.ball(poseStack, buffers,
                1.7F, light,
                glow * (0.85F + 0.15F * Mth.m_14031_((e.f_19797_ + partialTick) * 0.4F)));
        poseStack.m_85849_();

        // The halo is drawn after the pop, so it sits at the unrotated ball centre, 1.7 up.
        TopTakesBottomFireArt fireArt = new TopTakesBottomFireArt(buffers, poseStack);
        fireArt.glowSprite(new Vec3(0, 1.7F, 0),
                6.0, 255, 110, 40, 0.35F * glow);
    }

    /** The shell on the back, or turned over into a bowl while the action
     *  calls for it. */
    private static class ShellLayer
            extends RenderLayer<TopTakesBottomYaksha, TopTakesBottomModel> {

        ShellLayer(RenderLayerParent<TopTakesBottomYaksha, TopTakesBottomModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                            TopTakesBottomYaksha e, float limbSwing, float limbSwingAmount,
                            float mixedPartialTick, float tickCount, float yRot, float xRot) {
            int form = e.getForm();
            // These forms get no shell here, matching the early returns in the main render method.
            if (form == 2
                    || form == 3) return;
            int action = e.getAction();
            float age = e.actionAge(mixedPartialTick);
            float glow = TopTakesBottomYaksha.shellGlow(action, age);

            poseStack.m_85836_();
            if (TopTakesBottomYaksha.inBowl(action, age)) {
                // In the bowl pose the dome is lifted 0.48 and tipped -90 degrees about the x axis
                // instead of following the shell bone, so it no longer rides the model's back.
                poseStack.m_252880_(0.0F, 0.48000002F, 0.0F);
                // Turn the shell over into a bowl.
                poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
            } else {
                ((TopTakesBottomModel) m_117386_()).translateTo("shell", poseStack);
            }
            // The dome uses the DOME size in both poses, and only the pose differs.
            TopTakesBottomShellArt.dome(poseStack, buffers, DOME, light, glow);
            poseStack.m_85849_();
        }
    }
}
