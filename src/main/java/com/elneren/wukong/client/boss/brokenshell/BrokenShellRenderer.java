/*
 * Draws a boss entity whose look depends on its current action number and the age of that action:
 * body textures swap, an emissive gold overlay fades in and out, and the body rises and leans
 * during action 1's intro. Extra staff pieces and glow effects are added on top. The main render
 * method writes the partial tick, grounded state and death time into the shared model before the
 * superclass draws the body and the two registered layers, and the Effects layer reads those same
 * model fields back. Static curve helpers map action age to brightness, and geometry helpers turn
 * staff end points and side vectors into quads drawn through Glow. The glyph shapes are built once
 * into SIGNS when the class loads. drawTrail re-poses the shared model at earlier ages, so it must
 * put the current pose back before anything else uses the model.
 */
package com.elneren.wukong.client.boss.brokenshell;

import com.elneren.wukong.boss.brokenshell.BrokenShellCutscene;
import com.elneren.wukong.boss.brokenshell.BrokenShellEntity;
import com.elneren.wukong.boss.brokenshell.BrokenShellIntroFx;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class BrokenShellRenderer extends MobRenderer<BrokenShellEntity, BrokenShellModel<BrokenShellEntity>> {
    /**
     * Builds a texture location under the "wukong" namespace in one fixed folder, so "body"
     * becomes textures/entity/great_sage_broken_shell/body.png.
     */
    static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong",
                "textures/entity/great_sage_broken_shell/" + name + ".png");
    }

    /**
     * TEXTURE is the default body. m_5478_ swaps in STONE around actions 20 and 21, and SHELL
     * during the intro until age 152.
     */
    static final ResourceLocation TEXTURE = texture("body");
    static final ResourceLocation STONE = texture("body_stone");
    static final ResourceLocation SHELL = texture("body_shell");
    /**
     * Base shadow radius; m_7392_ shrinks it from this value while the intro lifts the body.
     */
    private static final float SHADOW = 0.6f;
    static final ResourceLocation GOLD_TEXTURE = texture("body_gold");
    static final ResourceLocation EYES = texture("glow");
    /**
     * Applied as a uniform scale to the body in m_7546_ and again to the staff drawn on its own in
     * plantedStaff and plantedStaffBeside.
     */
    public static final float SCALE = 1.2f;
    /**
     * Packed 0xRRGGBB colors shared by the staff glow helpers and the Effects layer; GOLD is also
     * the glow star color in plantedStaff.
     */
    static final int GOLD = 0xFFC23D;
    static final int PALE = 0xFFF0C0;
    static final int RED = 0xFF3018;
    /**
     * drawTrail samples at most 13 ages spaced 0.35 ticks apart, so the swept band reaches back at
     * most 12 × 0.35 = 4.2 ticks.
     */
    private static final int TRAIL_SAMPLES = 13;
    private static final float TRAIL_STEP = 0.35f;
    /**
     * Number of ticks at the start of action 57 over which the arrival trail shrinks to nothing.
     */
    private static final float ARRIVAL_FADE = 7f;
    /**
     * Intro age at which introGold's final fade reaches zero.
     */
    static final float GOLD_GONE = 780f;

    public BrokenShellRenderer(EntityRendererProvider.Context context) {
        // The model is baked from BrokenShellModel.LAYER, and SHADOW is passed as the starting
        // shadow radius.
        super(context, new BrokenShellModel<>(context.m_174023_(BrokenShellModel.LAYER)), SHADOW);
        // Glowing eyes, held back while the intro still shows the shell body.
        m_115326_(new EyesLayer<>(this) {
            // Eyes layer drawn with the glow texture; its render method below hides it during the
            // shell part of the intro.
            @Override
            public RenderType m_5708_() {
                return RenderType.m_110488_(EYES);
            }

            @Override
            public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, BrokenShellEntity boss,
                    float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                    float netHeadYaw, float headPitch) {
                // Age 152 is the same threshold where m_5478_ stops returning SHELL, so the eyes
                // appear on the same frame as the real body texture.
                if (boss.getAction() == 1 && boss.actionAge(partialTick) < 152f) {
                    return;
                }
                super.m_6494_(poseStack, buffers, light, boss, limbSwing, limbSwingAmount, partialTick,
                        ageInTicks, netHeadYaw, headPitch);
            }
        });
        // The Effects layer gets the item-in-hand renderer from the context so it can draw the
        // off-hand item.
        m_115326_(new Effects(this, context.m_234598_()));
    }

    /**
     * Runs once per frame. Partial tick, the standing flag and the interpolated death time are
     * written into the shared model before the superclass draws the body and layers, because the
     * model and the Effects layer read them while drawing. Staff pieces that sit outside the
     * body's pose are drawn after the superclass returns.
     */
    @Override
    public void m_7392_(BrokenShellEntity boss, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        ((BrokenShellModel<?>) f_115290_).partialTick = partialTick;
        ((BrokenShellModel<?>) f_115290_).standing = standing(boss);
        // The model reads the death time itself; vanilla's death roll is suppressed by clearing it while drawing.
        int death = boss.f_20919_;
        ((BrokenShellModel<?>) f_115290_).deathTicks = death > 0 ? death + partialTick : 0f;
        // The entity's death counter is zeroed only for the duration of the super call; the value
        // saved in death is written back in the finally block.
        boss.f_20919_ = 0;
        int action = boss.getAction();
        float age = boss.actionAge(partialTick);
        boolean intro = action == 1;
        // Outside action 1 the lift is zero, so reveal is zero and the shadow keeps its full
        // radius and strength.
        double lift = intro ? BrokenShellCutscene.rise(age) : 0.0;
        // The shadow shrinks and fades as the body rises during the intro.
        float reveal = (float) Mth.m_14008_(lift / 3.0, 0.0, 1.0);
        // Example: lift 1.5 gives reveal 0.5, radius 0.6 × 0.675 = 0.405 and strength 0.54. Any
        // lift of 3 or more bottoms out at radius 0.21 and strength 0.08.
        f_114477_ = SHADOW * (1.0f - 0.65f * reveal);
        f_114478_ = 1.0f - 0.92f * reveal;
        // The body is raised by lift before the superclass draws it; the finally block undoes this
        // only when it was applied, so the pose stack stays balanced.
        if (intro) {
            poseStack.m_85836_();
            poseStack.m_85837_(0.0, lift, 0.0);
        }
        // Keeping the restore in finally means an exception thrown while drawing cannot leave the
        // entity with a zeroed death counter or leave the pose stack unbalanced.
        try {
            super.m_7392_(boss, entityYaw, partialTick, poseStack, buffers, light);
        } finally {
            boss.f_20919_ = death;
            if (intro)
                poseStack.m_85849_();
        }
        // The staff stands under the boss from age 8 of action 44, through all of action 45, and
        // for the first 2 ticks of action 46, so it stays visible across the change between these
        // actions.
        if (action == 44 && age >= 8
                || action == 45
                || action == 46 && age < 2)
            plantedStaff(boss, poseStack, buffers, light);
        // The arrival trail only exists during the first ARRIVAL_FADE ticks of action 57.
        if (action == 57 && age < ARRIVAL_FADE)
            arrivalTrail(boss, poseStack, buffers, partialTick, age);
        // The staff stands beside the boss only between ages 6 and 22 of action 58.
        if (action == 58 && age >= 6 && age < 22)
            plantedStaffBeside(boss, poseStack, buffers, light);
    }

    /// A fading trail from the staff grip back through the arrival's recorded points.
    private void arrivalTrail(BrokenShellEntity boss, PoseStack poseStack, MultiBufferSource buffers,
            float partialTick, float age) {
        // Returns without drawing when the staff renderer has no arrival record for this boss or
        // the record holds no points.
        BrokenShellStaffRenderer.Arrival arrival = BrokenShellStaffRenderer.arrival(boss);
        if (arrival == null || arrival.points().length < 1)
            return;
        // The grip is the midpoint of the two staff ends, taken from the model as it was posed for
        // this frame and turned into the entity frame by BrokenShellIntroArt.toWorld using the
        // interpolated body yaw.
        Vec3[] ends = ((BrokenShellModel<?>) f_115290_).staffEnds();
        float yaw = Mth.m_14189_(partialTick, boss.f_20884_, boss.f_20883_);
        Vec3 grip = BrokenShellIntroArt.toWorld(ends[0].m_82549_(ends[1]).m_82490_(0.5), Vec3.f_82478_, yaw, 0);
        // The interpolated feet position is subtracted from each recorded point, so the points end
        // up relative to the render origin, the same frame as the grip.
        Vec3 feet = new Vec3(Mth.m_14139_(partialTick, boss.f_19854_, boss.m_20185_()),
                Mth.m_14139_(partialTick, boss.f_19855_, boss.m_20186_()),
                Mth.m_14139_(partialTick, boss.f_19856_, boss.m_20189_()));
        // At most five recorded points are used. The grip goes first, so the line has between two
        // and six vertices.
        int count = Math.min(arrival.points().length, 5);
        Vec3[] line = new Vec3[count + 1];
        line[0] = grip;
        for (int i = 0; i < count; i++)
            line[i + 1] = arrival.points()[i].m_82546_(feet);
        // k climbs from 0 to 1 over ARRIVAL_FADE ticks, and keep falls from 1 to 0, shrinking both
        // the brightness and the visible length.
        float k = Mth.m_14036_(age / ARRIVAL_FADE, 0f, 1f);
        float keep = 1f - k;
        org.joml.Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Vec3 eye = Glow.eye(matrix);
        float[] bodyW = new float[line.length];
        float[] body = new float[line.length];
        float[] threadW = new float[line.length];
        float[] thread = new float[line.length];
        for (int i = 0; i < line.length; i++) {
            float f = (float) i / (line.length - 1);
            // A vertex whose fraction f along the line is past keep is dark, so the trail pulls
            // back toward the grip. Example: age 3.5 gives keep 0.5; f = 0.2 gives (0.3 / 0.5) ×
            // 1.4 = 0.84, and f = 0.6 gives 0. The floor of 0.05 avoids dividing by zero as keep
            // reaches 0.
            float along = Mth.m_14036_((keep - f) / Math.max(0.05f, keep) * 1.4f, 0f, 1f);
            float lens = Glow.lens(line[i], eye, 2.2, 4.5);
            // a wide body line with a thin bright thread inside it
            bodyW[i] = 0.3f * (1f - 0.7f * f);
            // Both strips taper to 30% of their starting width at the far end; the body strip is
            // 0.3 wide at the grip and the thread 0.08.
            body[i] = 0.8f * along * keep * lens;
            threadW[i] = 0.08f * (1f - 0.7f * f);
            thread[i] = 0.95f * along * keep * lens;
        }
        // The wide body strip is emitted before the narrow, paler thread, so the thread is drawn
        // over it in the same CORE buffer.
        Glow.strip(matrix, buffers.m_6299_(Glow.CORE), eye, line, bodyW, body, 0xF5A623);
        Glow.strip(matrix, buffers.m_6299_(Glow.CORE), eye, line, threadW, thread, 0xFFE6A0);
    }

    /// On the ground this frame: on solid ground, or resting just above the top of a block with collision.
    static boolean standing(Entity entity) {
        // If m_20068_ is true the entity never counts as standing, even when it touches the
        // ground.
        if (entity.m_20068_())
            return false;
        // If m_20096_ is true the entity counts as standing with no block check.
        if (entity.m_20096_())
            return true;
        // above is the height past the nearest block boundary. The +0.001 makes a y just under a
        // whole number count as sitting on it. Example: y = 64.03 gives 0.03, which is under 0.06,
        // so the block at y - 0.05 (block 63) decides.
        double above = entity.m_20186_() - Math.floor(entity.m_20186_() + 0.001);
        BlockPos below = BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_() - 0.05, entity.m_20189_());
        // The entity counts as standing only when it is within 0.06 of a boundary and the block
        // just below has a non-empty collision shape.
        return above < 0.06 && !entity.m_9236_().m_8055_(below)
                .m_60812_(entity.m_9236_(), below).m_83281_();
    }

    /// The staff standing under the boss, stretched down to the ground below, with a glow at the top.
    private void plantedStaff(BrokenShellEntity boss, PoseStack poseStack, MultiBufferSource buffers,
            int light) {
        Vec3 feet = boss.m_20182_();
        // The ray starts 0.2 above the feet so it can find ground the feet sink slightly into. It
        // reaches 16 blocks down, tests block colliders only and ignores fluids.
        BlockHitResult hit = boss.m_9236_().m_45547_(new ClipContext(feet.m_82520_(0, 0.2, 0), feet.m_82492_(0, 16, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, boss));
        // If the ray finds nothing, the ground is placed 16 blocks below the feet, so the staff is
        // stretched to that depth.
        double ground = hit.m_6662_() == HitResult.Type.MISS ? feet.f_82480_ - 16 : hit.m_82450_().f_82480_;
        // height runs from the ground up to 0.35 above the feet. When the feet are less than 0.15
        // above the ground the result is under 0.5 and nothing is drawn.
        double height = feet.f_82480_ - ground + 0.35;
        if (height < 0.5)
            return;
        // The length factor treats 3.3 as the staff's full length (the same value
        // plantedStaffBeside uses), so a height of 3.3 draws it at normal length and 6.6 doubles
        // it.
        float length = (float) (height / 3.3f);
        poseStack.m_85836_();
        // Moves the staff's center to 0.35 - height/2, halfway between the point 0.35 above the
        // feet and the ground hit.
        poseStack.m_85837_(0, 0.35 - height / 2, 0);
        poseStack.m_85841_(SCALE, SCALE, SCALE);
        ((BrokenShellModel<?>) f_115290_).renderStaffAlone(poseStack,
                buffers.m_6299_(RenderType.m_110458_(TEXTURE)), light, OverlayTexture.f_118083_,
                length, 1, 1, 1, 1);
        poseStack.m_85849_();
        // flicker swings between 0.4 and 1.0 with the entity's tick count. The star uses the
        // matrix left after the staff pose was undone, so it sits 0.3 above the feet.
        float flicker = 0.7f + 0.3f * Mth.m_14031_(boss.f_19797_ * 1.3f);
        Glow.star(poseStack.m_85850_().m_252922_(), buffers.m_6299_(Glow.GLOW),
                new Vec3(0, 0.3, 0), 0.9f * flicker, BrokenShellRenderer.GOLD, 0.7f);
    }

    /// The full-length staff planted on the ground beside the boss.
    private void plantedStaffBeside(BrokenShellEntity boss, PoseStack poseStack, MultiBufferSource buffers,
            int light) {
        Vec3 feet = boss.m_20182_();
        BlockHitResult hit = boss.m_9236_().m_45547_(new ClipContext(feet.m_82520_(0, 0.2, 0), feet.m_82492_(0, 16, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, boss));
        double ground = hit.m_6662_() == HitResult.Type.MISS ? feet.f_82480_ - 16 : hit.m_82450_().f_82480_;
        // The staff is drawn at its normal length (factor 1), with 3.3 taken as that length,
        // offset 0.8 along negative x in the pose this method receives.
        double fullLength = 3.3f;
        double side = 0.8;
        poseStack.m_85836_();
        // The center is placed half a staff length above the ray's ground hit, measured from the
        // feet, so the lower end rests on the ground.
        poseStack.m_85837_(-side, ground - feet.f_82480_ + fullLength / 2, 0);
        poseStack.m_85841_(SCALE, SCALE, SCALE);
        ((BrokenShellModel<?>) f_115290_).renderStaffAlone(poseStack,
                buffers.m_6299_(RenderType.m_110458_(TEXTURE)), light, OverlayTexture.f_118083_,
                1, 1, 1, 1, 1);
        poseStack.m_85849_();
    }

    /// Facing only, without vanilla's death roll; during the intro the body leans about a point 1.5 blocks up.
    @Override
    protected void m_7523_(BrokenShellEntity boss, PoseStack poseStack, float ageInTicks, float rotationYaw,
            float partialTick) {
        // Only the yaw rotation is applied here; the superclass version is not called.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - rotationYaw));
        // A lean other than zero can only come from BrokenShellCutscene.lean during action 1.
        float lean = boss.getAction() == 1
                ? BrokenShellCutscene.lean(boss.actionAge(partialTick)) : 0;
        if (lean != 0) {
            // The body moves up 1.5, rotates and moves back down 1.5, so it pivots about the
            // raised point. Without the second move the body would be drawn 1.5 blocks too high.
            poseStack.m_85837_(0, 1.5, 0);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(lean));
            poseStack.m_85837_(0, -1.5, 0);
        }
    }

    @Override
    protected void m_7546_(BrokenShellEntity boss, PoseStack poseStack, float partialTick) {
        // The uniform scale sits in the pose the model and both layers draw with, so the overlays
        // and staff effects scale together with the body.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(BrokenShellEntity boss) {
        // Returns zero for every boss.
        return 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(BrokenShellEntity boss) {
        int action = boss.getAction();
        // This method gets no partial tick, so the age is read with 0.
        float age = boss.actionAge(0);
        // The shell body is used while the intro is younger than 152 ticks, the same cutoff the
        // eyes layer and chestCracks use.
        if (action == 1 && age < 152)
            return SHELL;
        // The stone body shows from age 3 of action 20 through the first 4 ticks of action 21,
        // bridging the change between the two actions.
        boolean stone = action == 20 && age >= 3
                || action == 21 && age < 4;
        return stone ? STONE : TEXTURE;
    }

    @Override
    @Nullable
    protected RenderType m_7225_(BrokenShellEntity boss, boolean bodyVisible, boolean translucent,
            boolean glowing) {
        // For a body that is not visible, a translucent flag picks one texture-based type and a
        // glowing flag another; with neither, null is returned and no body is drawn. A visible
        // body always gets m_110458_ of the current texture.
        if (!bodyVisible)
            return translucent ? RenderType.m_110467_(m_5478_(boss))
                    : glowing ? RenderType.m_110491_(m_5478_(boss)) : null;
        return RenderType.m_110458_(m_5478_(boss));
    }

    /// A swell that is 0 outside (a, b), rising to 1 at f and falling back to 0 at b
    private static float bump(float age, float a, float f, float b) {
        // Outside the open range (a, b) the result is 0, and it is 0 at both edges. Example:
        // bump(7.5, 3, 12, 22) = 4.5 / 9 = 0.5, and bump(17, 3, 12, 22) = 1 - 5/10 = 0.5.
        if (age <= a || age >= b)
            return 0;
        return age < f ? (age - a) / (f - a) : 1 - (age - f) / (b - f);
    }

    /// How strongly the gold body overlay shows, 0 - 1.
    static float goldAmount(BrokenShellEntity boss, float partialTick, float deathTicks) {
        // While dying, the gold overlay ignores the action. It ramps from 0 at 25 death ticks to
        // full at 55 and does not get the second-life floor below.
        if (deathTicks > 0)
            return Mth.m_14036_((deathTicks - 25) / 30f, 0, 1);
        float age = boss.actionAge(partialTick);
        // Each case is a curve over the action's age. For example, action 55 reaches 1 at age 60,
        // and action 56 holds 1 until age 6 and then reaches 0 at age 26.
        float gold = switch (boss.getAction()) {
            case 1 -> introGold(age);
            case 24 -> 0.9f * bump(age, 3f, 12f, 22f);
            case 27 -> 0.8f * bump(age, 3f, 12f, 18f);
            case 51 -> 0.7f * bump(age, 1f, 6f, 12f);
            case 55 -> Math.min(1f, age / 60f);
            case 56 -> Mth.m_14036_(1f - (age - 6f) / 20f, 0f, 1f);
            default -> 0f;
        };
        // the second life keeps a faint pulsing gold
        return boss.isSecondLife()
                ? Math.max(gold, 0.07f + 0.04f * Mth.m_14031_((boss.f_19797_ + partialTick) * 0.15f)) : gold;
    }

    /// The staff's glow: positive for the gold glow, negative for the red-hot glow, 0 for none.
    static float staffGlow(BrokenShellEntity boss, float partialTick) {
        // The sign selects the color mode the Effects layer draws. For example, action 10 goes
        // from -0.3 to -1.0 over its first 10 ticks. The second-life resting value 0.22 replaces
        // only an exact zero, so red-hot values are kept.
        float age = boss.actionAge(partialTick);
        float glow = switch (boss.getAction()) {
            case 1 -> introStaffGlow(age);
            case 5 -> age < 11 ? 0.7f : 0f;
            case 6 -> 0.8f;
            case 8 -> 0.6f;
            case 10 -> -(0.3f + 0.7f * Math.min(1f, age / 10f));
            case 11 -> age < 9 ? -1f : 0f;
            case 12 -> 0.9f;
            case 13 -> 0.6f;
            case 29 -> age < 14 ? -Math.min(1f, age / 10f) : 0f;
            case 34, 46, 50 -> 0.5f;
            case 37, 38 -> 0.9f;
            case 39 -> -(0.4f + 0.6f * Math.min(1f, age / 8f));
            case 40 -> age < 9 ? -1f : 0f;
            case 41 -> Math.min(1f, age / 6f);
            case 42 -> 0.7f;
            case 43 -> age < 12 ? -Math.min(1f, age / 8f) : 0f;
            case 56 -> age > 12 && age < 24 ? 0.8f : 0f;
            case 57 -> 0f;
            default -> 0f;
        };
        // the second life keeps a faint resting glow
        return glow == 0f && boss.isSecondLife() ? 0.22f : glow;
    }

    /// Which trail the staff draws for an action: 1 gold, 2 red, 0 none.
    static int trail(int action) {
        // The result goes to drawTrail as its kind: 1 draws the pale band and 2 the orange-red
        // band.
        return switch (action) {
            case 2, 3, 4, 5, 14, 15, 19, 34, 38, 42, 46, 50 -> 1;
            case 29, 40, 43 -> 2;
            default -> 0;
        };
    }

    /// smoothstep(0,1,t)
    private static float smooth(float t) {
        // Clamping first makes any input below 0 give 0 and any above 1 give 1. Example: t = 0.25
        // gives 0.0625 × 2.5 = 0.15625.
        float x = Mth.m_14036_(t, 0f, 1f);
        return x * x * (3 - 2 * x);
    }

    /// The gold overlay's curve over the intro.
    static float introGold(float age) {
        float flash = 152f;
        // Age 0 to 116 gives no gold. From 116 to 148 it eases up to 0.55 with a small shimmer,
        // and it holds there until the flash at 152.
        if (age < 116)
            return 0;
        if (age < flash)
            return 0.55f * smooth((age - 116) / 32f) * (0.85f + 0.15f * Mth.m_14031_(age * 1.3f));
        // After the flash it climbs to 0.85 by age 176, wavers by ±0.08 until 210, then settles to
        // 0.4 by 270.
        if (age < 176)
            return 0.55f + 0.3f * smooth((age - flash) / 24f);
        if (age < 210)
            return 0.85f + 0.08f * Mth.m_14031_(age * 0.5f);
        if (age < 270)
            return 0.85f - 0.45f * smooth((age - 210) / 60f);
        // From 270 the gold eases to 0.3 by RISE_END.
        if (age < BrokenShellIntroFx.RISE_END)
            return 0.4f - 0.1f * smooth((age - 270) / (BrokenShellIntroFx.RISE_END - 270));
        // smooth clamps at 0, so the gold stays at 0.3 until the STAND beat starts and then eases
        // to 0 at GOLD_GONE.
        float stand = BrokenShellCutscene.Beat.STAND.start;
        return 0.3f * (1 - smooth((age - stand) / (GOLD_GONE - stand)));
    }

    /// The staff's glow over the intro: a flash at the catch, a faint glow from the reveal, a flare at the plant.
    static float introStaffGlow(float age) {
        // Age 428 is also the zero point of the grabFlash call in the Effects layer, so the glow's
        // flash lines up with the grip burst.
        int catchTick = 428;
        if (age < catchTick)
            return 0;
        // The glow falls linearly from 0.9 to 0 over the 20 ticks after the catch.
        if (age < catchTick + 20f)
            return 0.9f * (1 - (age - catchTick) / 20f);
        if (age < BrokenShellCutscene.Beat.REVEAL.start)
            return 0;
        float plant = 660f;
        // base rises to 0.22 over the 20 ticks after the REVEAL beat and fades out between ages
        // 700 and 740.
        float base = 0.22f * smooth((age - BrokenShellCutscene.Beat.REVEAL.start) / 20f)
                * (1 - smooth((age - 700) / 40f));
        // At the plant, age 660, the glow jumps to 1 and decays over 16 ticks, and never drops
        // below base.
        if (age >= plant && age < plant + 16)
            return Math.max(base, 1 - (age - plant) / 16f);
        return base;
    }

    /// How far along the staff the intro's bands reach at [age]: 0.5 (the grip) to 0.97 (the ends).
    public static float introBandReach(float age) {
        // Example: a sweep of 0.5 gives 0.5 + 0.47 × 0.5 = 0.735. Sweeps past 1 are clamped, so
        // the reach tops out at 0.97.
        return 0.5f + 0.47f * Mth.m_14036_(introSweep(age), 0f, 1f);
    }

    /// The intro bands' sweep: 0 before it starts, eased up to 1, then growing past 1.
    static float introSweep(float age) {
        // The sweep starts BANDS_EARLY ticks before the GLOW beat and runs over BANDS_RUN ticks.
        float u = (age - (BrokenShellCutscene.Beat.GLOW.start - BANDS_EARLY)) / BANDS_RUN;
        if (u <= 0)
            return 0;
        // Eases out while u < 1, so u = 0.5 gives 0.75. Past 1 it keeps growing linearly, which
        // bands uses to fade the band heads out between 1 and 1.08.
        return u < 1 ? 1 - (1 - u) * (1 - u) : u;
    }

    /**
     * BANDS_EARLY and BANDS_RUN shape introSweep; MARKS_GONE is the age at which introBands stops
     * drawing.
     */
    private static final float BANDS_EARLY = 6;
    private static final float BANDS_RUN = 28;
    private static final float MARKS_GONE = 730;

    private static void introBands(org.joml.Matrix4f matrix, MultiBufferSource buffers,
                                   Vec3 eye, Vec3[] ends, Vec3[] sides, float age) {
        float start = BrokenShellCutscene.Beat.GLOW.start;
        float end = BrokenShellCutscene.Beat.TITLE.start;
        // Nothing is drawn before the sweep begins or from age 730 on.
        if (age < start - BANDS_EARLY || age >= MARKS_GONE)
            return;
        float sweep = introSweep(age);
        // after climbs from 0 to 1 between the GLOW and TITLE beats, raising the steady brightness
        // of marks the bands have already passed.
        float after = Mth.m_14036_((age - start) / (end - start), 0f, 1f);
        // fade dims to 0.55 between ages 540 and 575, then to 0 between 690 and 730, so it is
        // already zero when MARKS_GONE cuts drawing off.
        float fade = 1 - 0.45f * smooth((age - 540) / 35f);
        fade *= 1 - smooth((age - 690) / 40f);
        bands(matrix, buffers, eye, ends, sides, sweep, after, fade);
    }

    private static void introEnds(Matrix4f matrix, MultiBufferSource buffers, Vec3 eye, Vec3[] ends, float age,
                                  float flickerAge) {
        // g rises between ages 552 and 582 and falls between 700 and 740. Values of 0.01 or less
        // skip all drawing.
        float g = smooth((age - 552) / 30f) * (1 - smooth((age - 700) / 40f));
        if (g <= 0.01f)
            return;
        // The flicker runs on the caller's clock (ageInTicks from the Effects layer), while the
        // fade in and out runs on action age.
        float flicker = 0.85f + 0.15f * Mth.m_14031_(flickerAge * 1.7f);
        // Every end gets its CORE flare first; the GLOW buffer is then fetched once and reused for
        // all the glints.
        for (Vec3 end : ends)
            Glow.flare(matrix, buffers.m_6299_(Glow.CORE), eye, end, 0.3f, 0xFFB43A, 0.5f * g);
        VertexConsumer glow = buffers.m_6299_(Glow.GLOW);
        for (Vec3 end : ends)
            Glow.glint(matrix, glow, eye, end, 0.42f * flicker, 0xFFE0A0, 0.75f * g);
    }

    /// Fractions along the staff where the glyph marks sit.
    private static final float[] MARKS = {0.07f, 0.15f, 0.23f, 0.31f, 0.39f, 0.61f, 0.69f, 0.77f, 0.85f, 0.93f};
    /// Distance from the staff's axis to its faces.
    private static final double STAFF_FACE = 0.04775;

    /// Two bands sweeping from the grip toward the ends, lighting the glyph marks as they pass.
    static void bands(Matrix4f matrix, MultiBufferSource buffers, Vec3 eye, Vec3[] ends, Vec3[] sides, float sweep,
                      float after, float fade) {
        // The axis runs from ends[1] to ends[0]. A near-zero length, which would break the
        // normalization on the next lines, or a fade of zero returns with nothing drawn.
        Vec3 axis = ends[0].m_82546_(ends[1]);
        double length = axis.m_82553_();
        if (length < 1.0e-4 || fade <= 0)
            return;
        Vec3 dir = axis.m_82490_(1.0 / length);
        // out clamps the sweep, so each band sits at 0.5 ± 0.47 × out from ends[1] toward ends[0]:
        // both start at the middle and reach 0.03 and 0.97.
        float out = Mth.m_14036_(sweep, 0f, 1f);
        // Each entry pairs a face normal with the direction across that face: plus and minus
        // sides[0] use sides[1] as across, and plus and minus sides[1] use sides[0].
        Vec3[][] faces = {{sides[0], sides[1]}, {sides[0].m_82490_(-1), sides[1]},
                          {sides[1], sides[0]}, {sides[1].m_82490_(-1), sides[0]}};
        // Band heads are at full fade while the sweep is under 1 and fade linearly to zero by
        // 1.08. Example: a sweep of 1.04 gives half of fade. The marks keep drawing after the
        // heads are gone.
        float bandBright = sweep > 0 && sweep < 1.08f
                ? fade * (sweep < 1 ? 1f : 1f - (sweep - 1f) / 0.08f) : 0f;
        if (bandBright > 0) {
            // One bloom flare per band goes into the CORE buffer before the two passes.
            VertexConsumer bloom = buffers.m_6299_(Glow.CORE);
            for (int side = -1; side <= 1; side += 2) {
                Vec3 at = ends[1].m_165921_(ends[0], 0.5f + side * 0.47f * out);
                Glow.flare(matrix, bloom, eye, Glow.behind(at, eye, 0.09), 0.2f, 0xF5A020, 0.38f * bandBright);
            }
        }
        // Pass 0 draws to GLOW and pass 1 to CORE; band heads and glyph marks are each drawn in
        // both passes, the core pass on top.
        for (int pass = 0; pass < 2; pass++) {
            boolean core = pass == 1;
            VertexConsumer vc = buffers.m_6299_(core ? Glow.CORE : Glow.GLOW);
            if (bandBright > 0) {
                for (int side = -1; side <= 1; side += 2) {
                    float s = 0.5f + side * 0.47f * out;
                    Vec3 at = ends[1].m_165921_(ends[0], s);
                    Vec3 outward = dir.m_82490_(side);
                    for (Vec3[] face : faces) {
                        // facing scales each face by how directly it looks at the eye; faces
                        // turned away fall under 0.01 and are skipped.
                        float bright = bandBright * facing(face[0], at, eye);
                        if (bright <= 0.01f)
                            continue;
                        if (core) {
                            // The core stroke sits on the face, spanning from 0.008 behind the
                            // head to 0.004 ahead of it along the band's direction of travel.
                            Vec3 c = at.m_82549_(face[0].m_82490_(STAFF_FACE));
                            faceStroke(matrix, vc, c.m_82546_(outward.m_82490_(0.008)),
                                    c.m_82549_(outward.m_82490_(0.004)), face[1], 0.07, 0xFFF2C8, 0.9f * bright);
                        } else {
                            // The glow sits at 0.0482275 from the axis, a little farther out than
                            // the core strokes. A 0.3-long tail fades in toward the head and a
                            // 0.05 lip fades out ahead of it.
                            Vec3 c = at.m_82549_(face[0].m_82490_(0.0482275));
                            faceLight(matrix, vc, c.m_82546_(outward.m_82490_(0.3)), c, face[1], 0.08,
                                    0xFF9A18, 0f, 0.85f * bright);
                            faceLight(matrix, vc, c, c.m_82549_(outward.m_82490_(0.05)), face[1], 0.08,
                                    0xFFB030, 0.85f * bright, 0f);
                        }
                    }
                }
            }
            // The marks are checked in both passes, so each lit mark gets a glow glyph and a core
            // glyph.
            for (int m = 0; m < MARKS.length; m++) {
                float s = MARKS[m];
                // reach is the mark's distance from the middle in units of the band's 0.47
                // half-span. Example: s = 0.07 gives |1 - 0.14| / 0.94 ≈ 0.915.
                float reach = Math.abs(1f - s * 2f) / 0.94f;
                // lit ramps from 0 to 1 as out moves from reach - 0.06 to reach, so a mark lights
                // just before the band head arrives.
                float lit = Mth.m_14036_((out - reach) / 0.06f + 1f, 0f, 1f);
                if (lit <= 0)
                    continue;
                // flare is 1 with the head on the mark and fades as the head moves 0.25 past it.
                // Example: out = reach gives alpha = min(1, fade × (0.65 × after + 0.85)).
                float flare = Mth.m_14036_(1f - (out - reach) / 0.25f, 0f, 1f);
                float alpha = Math.min(1f, fade * lit * (after * 0.65f + 0.35f + 0.5f * flare));
                // Mark positions are measured from ends[0]; MARKS is symmetric about 0.5, so the
                // same set of positions results from either end.
                Vec3 c = ends[0].m_165921_(ends[1], s);
                for (Vec3[] face : faces) {
                    float a = alpha * facing(face[0], c, eye);
                    if (a > 0.01f)
                        glyph(matrix, vc, core, c.m_82549_(face[0].m_82490_(STAFF_FACE)), dir, face[1], face[0], m, a);
                }
            }
        }
    }

    /// One glyph from SIGNS painted flat on a staff face, with a soft glow behind it in the glow pass.
    private static void glyph(Matrix4f matrix, VertexConsumer vc, boolean core, Vec3 c, Vec3 dir, Vec3 across,
                              Vec3 normal, int n, float alpha) {
        double unit = 0.034;
        // Which sign a mark gets cycles with the mark index; with the four signs built by signs(),
        // marks 0 to 3 get signs 1, 0, 3 and 2.
        float[][] sign = SIGNS[(n * 3 + 1) % SIGNS.length];
        // Odd marks are mirrored across the face so neighbors do not look identical.
        double mirror = n % 2 == 0 ? 1.0 : -1.0;
        // In the glow pass a soft patch reaches 2.4 units (0.0816) each way along the staff and
        // fades to zero at both ends.
        if (!core) {
            faceLight(matrix, vc, c.m_82546_(dir.m_82490_(unit * 2.4)), c, across, unit * 2.4, 0xFF8A10, 0f,
                    0.22f * alpha);
            faceLight(matrix, vc, c, c.m_82549_(dir.m_82490_(unit * 2.4)), across, unit * 2.4, 0xFF8A10,
                    0.22f * alpha, 0f);
        }
        for (float[] line : sign) {
            int points = line.length / 2;
            Vec3[] at = new Vec3[points];
            double[] widths = new double[points];
            // Each polyline point is placed from its glyph-unit x across the face and its y along
            // the staff, both scaled by unit.
            for (int i = 0; i < points; i++) {
                at[i] = c.m_82549_(across.m_82490_(line[i * 2] * unit * mirror))
                        .m_82549_(dir.m_82490_(line[i * 2 + 1] * unit));
                // brush stroke: thin at the ends, full in the middle
                double brush = 0.4 + 0.6 * Math.sin((double) i / (points - 1) * Math.PI);
                // The core pass draws a 0.0075 line over a wider 0.019 glow line, which is also
                // drawn at 75% alpha.
                widths[i] = (core ? 0.0075 : 0.019) * brush;
            }
            faceLine(matrix, vc, at, normal, widths, core ? 0xFFF0B8 : 0xFFB030, core ? alpha : 0.75f * alpha);
        }
    }

    /// A polyline of varying width lying in the plane with the given normal.
    private static void faceLine(Matrix4f matrix, VertexConsumer vc, Vec3[] at, Vec3 normal, double[] widths,
                                 int color, float alpha) {
        int n = at.length;
        // A single point has no direction, so one-point or empty input draws nothing.
        if (n < 2)
            return;
        Vec3[] side = new Vec3[n];
        for (int i = 0; i < n; i++) {
            // Each point's direction comes from its two neighbors; the first and last points use
            // the one neighbor they have.
            Vec3 along = at[Math.min(n - 1, i + 1)].m_82546_(at[Math.max(0, i - 1)]);
            Vec3 s = normal.m_82537_(along);
            // The side direction is the normal crossed with that direction. If this is near zero
            // (repeated points), the previous side is reused, or the zero vector at the first
            // point.
            side[i] = s.m_82556_() < 1e-14 ? i > 0 ? side[i - 1] : Vec3.f_82478_ : s.m_82541_();
        }
        // Each segment's quad uses the two end points' offset sides, so neighboring quads share an
        // edge and leave no gaps at bends.
        for (int i = 0; i + 1 < n; i++) {
            Vec3 sa = side[i].m_82490_(widths[i] * 0.5);
            Vec3 sb = side[i + 1].m_82490_(widths[i + 1] * 0.5);
            Glow.quad(matrix, vc, at[i].m_82546_(sa), at[i].m_82549_(sa), at[i + 1].m_82549_(sb),
                    at[i + 1].m_82546_(sb), color, alpha, alpha, alpha, alpha);
        }
    }

    /// A quad from a to b, fading from alphaA to alphaB.
    private static void faceLight(Matrix4f matrix, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 widthWay, double width,
                                  int color, float alphaA, float alphaB) {
        // The quad runs from a to b with the given width across widthWay; the two corners at a
        // take alphaA and the two at b take alphaB.
        Vec3 half = widthWay.m_82490_(width * 0.5);
        Glow.quad(matrix, vc, a.m_82546_(half), a.m_82549_(half), b.m_82549_(half), b.m_82546_(half), color,
                alphaA, alphaA, alphaB, alphaB);
    }

    private static void faceStroke(Matrix4f matrix, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 widthWay, double width,
                                   int color, float alpha) {
        // Same quad as faceLight but with one alpha at all four corners.
        Vec3 half = widthWay.m_82490_(width * 0.5);
        Glow.quad(matrix, vc, a.m_82546_(half), a.m_82549_(half), b.m_82549_(half), b.m_82546_(half), color,
                alpha, alpha, alpha, alpha);
    }

    /// The flash at the grip when the staff is caught: a gathering glint before, then a flare, ring, streaks and sparks.
    static void grabFlash(org.joml.Matrix4f matrix, MultiBufferSource buffers,
                          Vec3 eye, Vec3[] ends, float since, float size, float decay, long seed) {
        // The effect starts 3 ticks before the catch (since = -3) and ends when since reaches
        // decay.
        if (since < -3 || since >= decay)
            return;
        Vec3 grip = ends[0].m_82549_(ends[1]).m_82490_(0.5);
        Vec3 dir = ends[0].m_82546_(ends[1]).m_82541_();
        Vec3 behind = Glow.behind(grip, eye, 0.15 * Math.max(1.0, size * 0.8));
        VertexConsumer glow = buffers.m_6299_(Glow.GLOW);
        if (since < 0) {
            // Before the catch only a glint is drawn, and it grows from nothing as gather goes
            // from 0 to 1.
            float gather = (since + 3) / 3f;
            Glow.glint(matrix, glow, eye, behind, size * (0.25f + 0.35f * gather),
                    0xFFE0A0, 0.75f * gather);
            return;
        }
        // k falls linearly and peak falls as its cube. Example: since 10 with decay 20 gives k =
        // 0.5 and peak = 0.125, so the glint has faded much more than the flares.
        float k = 1 - since / decay;
        float peak = k * k * k;
        Glow.flare(matrix, buffers.m_6299_(Glow.CORE), eye, behind,
                size * (0.2f + 0.3f * peak), 0xFFAE2A, 0.5f * k);
        glow = buffers.m_6299_(Glow.GLOW);
        Glow.flare(matrix, glow, eye, behind, size * (0.12f + 0.16f * peak),
                0xFFC050, 0.6f * k);
        Glow.glint(matrix, glow, eye, behind, size * (0.3f + 0.8f * peak),
                0xFFE2A0, 0.85f * peak);
        // a thin ring expanding from the grip across the staff
        float ringK = Mth.m_14036_(since / 6f, 0f, 1f);
        if (ringK < 1f) {
            Vec3[] across = Glow.sides(dir);
            double radius = size * (0.1 + 0.5 * Math.sqrt(ringK));
            float ringAlpha = 0.6f * (1 - ringK) * (1 - ringK);
            int segments = 28;
            Vec3[] ring = new Vec3[segments + 1];
            for (int i = 0; i <= segments; i++) {
                double a = i * Math.PI * 2.0 / segments;
                ring[i] = grip.m_82549_(across[0].m_82490_(Math.cos(a) * radius))
                        .m_82549_(across[1].m_82490_(Math.sin(a) * radius));
            }
            Glow.strip(matrix, buffers.m_6299_(Glow.CORE), eye, ring,
                    f -> 0.05f * size, f -> ringAlpha, 0xF2A830);
            // The GLOW consumer is fetched again after the ring's CORE strip, so the draws below
            // use a consumer obtained after the buffer switch.
            glow = buffers.m_6299_(Glow.GLOW);
        }
        // streaks running out from the grip along the staff in both directions
        double reach = 1.5 * (1 - k * k);
        Vec3 rim = Glow.behind(grip, eye, 0.12).m_82546_(grip);
        Glow.ribbon(matrix, glow, eye, grip.m_82549_(rim),
                grip.m_82549_(rim).m_82549_(dir.m_82490_(reach)),
                0.24f * size, 0.0f, 0xFFB030, 0.7f * k, 0.0f);
        Glow.ribbon(matrix, glow, eye, grip.m_82549_(rim),
                grip.m_82549_(rim).m_82546_(dir.m_82490_(reach)),
                0.24f * size, 0.0f, 0xFFB030, 0.7f * k, 0.0f);
        // 18 sparks with a fixed seed, so the pattern repeats each frame; their lifetime is capped
        // at 16 ticks even when decay is longer.
        BrokenShellSparks.burst(matrix, glow, eye, grip, since, 18, seed,
                0.17 * size, Math.min(decay, 16f), dir, 0.028f * size, 1.0f);
    }

    /// A short burst at the grip: a flare, an expanding ring, a glint and sparks.
    static void catchBurst(org.joml.Matrix4f matrix, MultiBufferSource buffers, Vec3 eye,
                           Vec3[] ends, float since, float size, long seed) {
        // The burst lasts CATCH_BURST ticks from since = 0.
        if (since < 0 || since >= CATCH_BURST)
            return;
        // e holds at 1 for the first tick, then falls as (1 - (since - 1)/5)^1.5 and reaches 0 at
        // 6. Example: since 3.5 gives 0.5^1.5 ≈ 0.354.
        float e = since < 1 ? 1f : (float) Math.pow(1 - (since - 1) / 5f, 1.5);
        Vec3 grip = ends[0].m_82549_(ends[1]).m_82490_(0.5);
        Vec3 dir = ends[0].m_82546_(ends[1]).m_82541_();
        Vec3 behind = Glow.behind(grip, eye, 0.2);
        Glow.flare(matrix, buffers.m_6299_(Glow.CORE), eye, behind,
                size * (0.35f + 0.15f * e), 0xF5A020, 0.75f * e);
        // The ring spans the whole burst; its radius grows from 0.15 to 0.7 times size and its
        // alpha falls quadratically.
        float ringK = since / CATCH_BURST;
        Vec3[] across = Glow.sides(dir);
        double radius = size * (0.15 + 0.55 * Math.sqrt(ringK));
        float ringAlpha = 0.7f * (1 - ringK) * (1 - ringK);
        int segments = 28;
        Vec3[] ring = new Vec3[segments + 1];
        for (int i = 0; i <= segments; i++) {
            double a = i * Math.PI * 2.0 / segments;
            ring[i] = grip.m_82549_(across[0].m_82490_(Math.cos(a) * radius))
                    .m_82549_(across[1].m_82490_(Math.sin(a) * radius));
        }
        Glow.strip(matrix, buffers.m_6299_(Glow.CORE), eye, ring,
                f -> 0.06f * size, f -> ringAlpha, 0xF2A830);
        VertexConsumer glow = buffers.m_6299_(Glow.GLOW);
        Glow.flare(matrix, glow, eye, behind, size * 0.25f, 0xFFB840, 0.45f * e);
        Glow.glint(matrix, glow, eye, behind, size * (0.6f + 0.6f * e),
                0xFFC870, 0.65f * e);
        // 16 sparks over a fixed 10-tick life, seeded by the caller so they stay steady across
        // frames.
        BrokenShellSparks.burst(matrix, glow, eye, grip, since, 16, seed,
                0.2 * size, 10f, dir, 0.03f * size, 1.0f);
    }

    /// A calm glow along the staff with a glint at each end, sharing one flicker.
    static void softStaffGlow(org.joml.Matrix4f matrix, VertexConsumer glow, Vec3 eye, Vec3[] ends,
                              float glowAmount, float flicker) {
        // A 0.34-wide ribbon covers the full staff; the larger, paler glint goes on ends[0] and a
        // smaller gold one on ends[1].
        Glow.ribbon(matrix, glow, eye, ends[1], ends[0], 0.34f, 0.34f,
                GOLD, 0.32f * glowAmount, 0.32f * glowAmount);
        Glow.glint(matrix, glow, eye, ends[0], (0.12f + 0.18f * glowAmount) * flicker,
                PALE, 0.6f * glowAmount);
        Glow.glint(matrix, glow, eye, ends[1], (0.1f + 0.14f * glowAmount) * flicker,
                GOLD, 0.5f * glowAmount);
    }

    /// Bright bands running in from both ends of the staff toward the grip, over a glow along the staff.
    static void shimmer(org.joml.Matrix4f matrix, MultiBufferSource buffers, Vec3 eye,
                        Vec3[] ends, Vec3[] sides, float clock, float strength, float size) {
        // Weak shimmer and degenerate staffs return before any drawing.
        if (strength <= 0.01f)
            return;
        Vec3 axis = ends[0].m_82546_(ends[1]);
        double length = axis.m_82553_();
        if (length < 1.0e-4)
            return;
        Vec3 dir = axis.m_82490_(1.0 / length);
        Vec3 grip = ends[0].m_82549_(ends[1]).m_82490_(0.5);
        Vec3 rim = Glow.behind(grip, eye, 0.1).m_82546_(grip);
        // A base ribbon runs the full length in the CORE buffer, offset by Glow.behind.
        Glow.ribbon(matrix, buffers.m_6299_(Glow.CORE), eye,
                ends[1].m_82549_(rim), ends[0].m_82549_(rim), 0.30f * size, 0.30f * size,
                0xF5A623, 0.4f * strength, 0.4f * strength);
        Vec3[][] faces = {{sides[0], sides[1]}, {sides[0].m_82490_(-1), sides[1]},
                          {sides[1], sides[0]}, {sides[1].m_82490_(-1), sides[0]}};
        // Three bands run inward from each end, one third of a 7-unit clock period apart.
        float period = 7f;
        int bands = 3;
        for (int pass = 0; pass < 2; pass++) {
            boolean core = pass == 1;
            VertexConsumer vc = buffers.m_6299_(core ? Glow.CORE : Glow.GLOW);
            for (int side = -1; side <= 1; side += 2) {
                Vec3 end = side > 0 ? ends[0] : ends[1];
                Vec3 inward = dir.m_82490_(-side);
                // Each band's run position comes from clock / period plus its offset; the second
                // modulo keeps the result in [0, 1) even for a negative clock. Example: clock 3.5
                // with b = 1 gives 0.5 + 0.333 = 0.833.
                for (int b = 0; b < bands; b++) {
                    // each band's position along its run, 0 at the end and 1 at the grip
                    float f = (((clock / period + (float) b / bands) % 1f) + 1f) % 1f;
                    // Brightness peaks mid-run and is scaled by 1 - 0.5f, so bands dim as they
                    // near the grip. Example: f = 0.5 gives 0.75 × strength.
                    float bright = strength * Mth.m_14031_(f * 3.1415927f) * (1f - 0.5f * f);
                    if (bright <= 0.02f)
                        continue;
                    // A band travels from its end to 92% of the half length, stopping just short
                    // of the grip.
                    Vec3 at = end.m_82549_(inward.m_82490_(length * 0.5 * f * 0.92));
                    for (Vec3[] face : faces) {
                        float lit = bright * BrokenShellRenderer.facing(face[0], at, eye);
                        if (lit <= 0.01f)
                            continue;
                        if (core) {
                            Vec3 c = at.m_82549_(face[0].m_82490_(STAFF_FACE));
                            faceStroke(matrix, vc, c.m_82546_(inward.m_82490_(0.006)),
                                    c.m_82549_(inward.m_82490_(0.006)), face[1],
                                    0.07, 0xFFF2C8, 0.95f * lit);
                        } else {
                            Vec3 c = at.m_82549_(face[0].m_82490_(0.0482275));
                            faceLight(matrix, vc, c.m_82546_(inward.m_82490_(0.22)), c,
                                    face[1], 0.08, 0xFF9A18, 0.00f, 0.9f * lit);
                            faceLight(matrix, vc, c, c.m_82549_(inward.m_82490_(0.04)),
                                    face[1], 0.08, 0xFFB030, 0.9f * lit, 0.00f);
                        }
                    }
                    // The flare behind each band is drawn only in the glow pass.
                    if (!core)
                        Glow.flare(matrix, vc, eye, Glow.behind(at, eye, 0.08),
                                0.16f * size, 0xFFA020, 0.45f * bright);
                }
            }
        }
        VertexConsumer glow = buffers.m_6299_(Glow.GLOW);
        // End glints share one flicker driven by the same clock as the bands.
        float flicker = 0.85f + 0.15f * Mth.m_14031_(clock * 1.7f);
        for (Vec3 end : ends)
            Glow.glint(matrix, glow, eye, Glow.behind(end, eye, 0.08),
                    0.32f * size * flicker, 0xFFE0A0, 0.8f * strength);
    }

    /// Crack polylines on the chest, as x/y pairs in model pixels.
    private static final float[][] CHEST_CRACKS = {
            {0.0f, -7.2f, -0.8f, -8.3f, -0.5f, -9.2f, -1.6f, -9.9f, -2.6f, -10.3f, -3.9f, -10.4f},
            {0.0f, -7.2f, 1.1f, -8.0f, 2.2f, -7.8f, 2.9f, -9.0f, 3.9f, -9.6f, 4.5f, -10.3f},
            {0.0f, -7.2f, -1.4f, -6.6f, -2.4f, -7.1f, -3.3f, -6.2f, -4.5f, -6.0f},
            {0.0f, -7.2f, 1.6f, -6.5f, 2.6f, -5.4f, 3.6f, -5.0f, 4.5f, -3.9f},
            {0.0f, -7.2f, 0.6f, -5.8f, 0.1f, -4.5f, 0.9f, -3.2f, 0.4f, -1.7f, 1.1f, -0.3f},
            {-1.4f, -6.6f, -1.1f, -5.0f, -2.3f, -3.6f, -1.9f, -2.1f, -3.0f, -0.6f},
            {1.1f, -8.0f, 0.7f, -9.3f, 1.2f, -10.4f},
            {2.6f, -5.4f, 2.2f, -3.9f, 3.1f, -2.4f}};

    /// One crack segment as a flat quad just in front of the chest.
    private static void chestStrip(Matrix4f matrix, VertexConsumer consumer, float x1, float y1, float x2, float y2,
                                   float w, int color, float alpha) {
        // Every crack lies in the fixed depth plane z = -0.2625 of the chest pose.
        float z = -0.2625f;
        float dx = x2 - x1;
        float dy = y2 - y1;
        float len = Mth.m_14116_(dx * dx + dy * dy);
        // Zero-length segments are skipped because the perpendicular below divides by len.
        if (len < 0.0001f)
            return;
        // (nx, ny) is the perpendicular to the segment scaled to half the width; dividing by 16
        // turns model pixels into pose units.
        float nx = -dy / len * w * 0.5f;
        float ny = dx / len * w * 0.5f;
        Glow.quad(matrix, consumer, new Vec3((x1 - nx) / 16f, (y1 - ny) / 16f, z),
                new Vec3((x1 + nx) / 16f, (y1 + ny) / 16f, z), new Vec3((x2 + nx) / 16f, (y2 + ny) / 16f, z),
                new Vec3((x2 - nx) / 16f, (y2 - ny) / 16f, z), color, alpha, alpha, alpha, alpha);
    }

    /// The chest cracks during the intro: dark lines that fill with gold as the seep and burst play.
    private static void chestCracks(BrokenShellModel<BrokenShellEntity> model, PoseStack poseStack,
                                    MultiBufferSource buffers, float age) {
        // Nothing is drawn from age 152 on, matching when the shell texture ends.
        if (age >= 152f)
            return;
        float seepStart = BrokenShellCutscene.Beat.SEEP.start;
        float burst = BrokenShellCutscene.Beat.BURST.start;
        // seep goes from 0 to 1 between the SEEP and BURST beats. blaze rises over 12 ticks after
        // the burst and falls over the last 6 ticks before 152.
        float seep = Mth.m_14036_((age - seepStart) / (burst - seepStart), 0f, 1f);
        float blaze = Mth.m_14036_((age - burst) / 12f, 0f, 1f) * Mth.m_14036_((152f - age) / 6f, 0f, 1f);
        // The chest transform from the model is applied inside a save/restore pair, so it does not
        // leak into later layer draws.
        poseStack.m_85836_();
        model.toChest(poseStack);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        float pulse = 0.85f + 0.15f * Mth.m_14031_(age * 0.7f);
        float[] gold = new float[CHEST_CRACKS.length];
        for (int i = 0; i < CHEST_CRACKS.length; i++) {
            // Cracks open in order, each 0.1 later in seep × 1.8. Example: seep 0.5 gives crack 0
            // a value of 0.9 and crack 7 a value of 0.2.
            float open = Mth.m_14036_(seep * 1.8f - i * 0.1f, 0f, 1f);
            gold[i] = Math.max(open * pulse, blaze);
        }
        // The dark lines are always drawn, and they lighten as gold fills them: alpha goes from
        // 0.85 down to 0.34 at full gold.
        VertexConsumer dark = buffers.m_6299_(Glow.CORE);
        for (int i = 0; i < CHEST_CRACKS.length; i++) {
            float[] c = CHEST_CRACKS[i];
            for (int k = 0; k + 3 < c.length; k += 2)
                chestStrip(matrix, dark, c[k], c[k + 1], c[k + 2], c[k + 3], 0.55f, 0x170A05,
                        0.85f * (1f - gold[i] * 0.6f));
        }
        // heart grows with the square of seep, so the glow and flare start slowly, and blaze keeps
        // them on after the burst.
        float heart = Math.max(seep * seep, blaze);
        if (heart > 0.01f) {
            VertexConsumer glow = buffers.m_6299_(Glow.GLOW);
            for (int i = 0; i < CHEST_CRACKS.length; i++) {
                float[] c = CHEST_CRACKS[i];
                // The gold check in the loop condition skips cracks that have not opened yet.
                for (int k = 0; k + 3 < c.length && gold[i] > 0.01f; k += 2)
                    chestStrip(matrix, glow, c[k], c[k + 1], c[k + 2], c[k + 3], 0.7f + 1.0f * gold[i], 0xFFB030,
                            0.9f * gold[i]);
            }
            // The chest flare is a single point in chest space whose size and alpha follow heart.
            Glow.flare(matrix, glow, Glow.eye(matrix), new Vec3(0, -0.45f, -0.275f),
                    (0.07f + 0.22f * heart) * pulse, 0xFFB43A, 0.7f * heart);
            // The thin hot core lines are drawn last, over the wider glow lines, in the CORE
            // buffer.
            VertexConsumer hot = buffers.m_6299_(Glow.CORE);
            for (int i = 0; i < CHEST_CRACKS.length; i++) {
                float[] c = CHEST_CRACKS[i];
                for (int k = 0; k + 3 < c.length && gold[i] > 0.01f; k += 2)
                    chestStrip(matrix, hot, c[k], c[k + 1], c[k + 2], c[k + 3], 0.28f + 0.22f * gold[i], 0xFFE9A8,
                            0.95f * gold[i]);
            }
        }
        poseStack.m_85849_();
    }

    /**
     * Layer that draws everything beyond the body: intro chest effects, the gold overlay, the
     * off-hand item, staff glows, intro and arrival bursts, and staff trails.
     */
    private static final class Effects extends RenderLayer<BrokenShellEntity, BrokenShellModel<BrokenShellEntity>> {
        private final ItemInHandRenderer items;

        Effects(RenderLayerParent<BrokenShellEntity, BrokenShellModel<BrokenShellEntity>> parent, ItemInHandRenderer items) {
            super(parent);
            this.items = items;
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource levelBuffers, int light,
                BrokenShellEntity boss, float limbSwing, float limbSwingAmount, float partialTick,
                float ageInTicks, float netHeadYaw, float headPitch) {
            BrokenShellModel<BrokenShellEntity> model = m_117386_();
            int action = boss.getAction();
            // During the intro every draw goes through the buffer wrapper from
            // BrokenShellIntroArt.lateLight.
            MultiBufferSource buffers = action == 1
                    ? BrokenShellIntroArt.lateLight(levelBuffers) : levelBuffers;
            float age = boss.actionAge(partialTick);

            // The chest cracks and seams belong to the shell part of the intro, which ends at age
            // 152.
            if (action == 1 && age < 152f) {
                chestCracks(model, poseStack, buffers, age);
                BrokenShellSeams.draw(model, poseStack, buffers, age);
            }

            // model.deathTicks was set by m_7392_ this frame before the superclass ran the layers.
            float gold = goldAmount(boss, partialTick, model.deathTicks);
            if (gold > 0.01f) {
                // The whole model is drawn a second time with the gold texture, with all three
                // color channels set to the gold amount.
                model.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110488_(BrokenShellRenderer.GOLD_TEXTURE)),
                        15728880, OverlayTexture.f_118083_, gold, gold, gold, 1);
            }

            // the off-hand item, drawn in the left hand
            ItemStack held = boss.m_21206_();
            // The pose is saved before moving to the left hand and restored after the item is
            // drawn, so later effects use the body pose.
            if (!held.m_41619_()) {
                poseStack.m_85836_();
                model.toLeftHand(poseStack);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
                poseStack.m_85837_(-0.02, 0, -0.05);
                items.m_269530_(boss, held, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, true,
                        poseStack, buffers, light);
                poseStack.m_85849_();
            }

            // This matrix is captured after the item pose is undone, so the staff effects below
            // use the layer's body pose.
            org.joml.Matrix4f matrix = poseStack.m_85850_().m_252922_();

            // The tossed staff appears from age 18 of action 35.
            if (action == 35 && age >= 18)
                tossedStaff(model, poseStack, buffers, light, age);

            // When the model's cloud part is visible, a faint star is drawn 1.6 above the origin.
            if (model.cloud.f_104207_)
                Glow.star(matrix, buffers.m_6299_(Glow.GLOW),
                        new Vec3(0, 1.6, 0), 1.1f, 0xFFE8E0, 0.25f);

            // While the staff is away or the boss is past 20 death ticks, none of the staff glows,
            // bursts or trails below are drawn.
            if (BrokenShellClips.staffAway(action, age) || model.deathTicks > 20)
                return;

            Vec3[] ends = model.staffEnds();
            float staffGlow = BrokenShellRenderer.staffGlow(boss, partialTick);
            VertexConsumer glow = buffers.m_6299_(Glow.GLOW);
            Vec3 eye = Glow.eye(matrix);
            // Actions 1 and 57 use the calm soft glow; any other positive glow uses the
            // streak-and-stars look.
            boolean soft = action == 1
                    || action == 57;
            if (staffGlow > 0 && soft) {
                BrokenShellRenderer.softStaffGlow(matrix, glow, eye, ends, staffGlow,
                        0.88f + 0.12f * Mth.m_14031_(ageInTicks * 1.9f));
            } else if (staffGlow > 0) {
                // The gold look flickers between 0.7 and 1.0.
                float flicker = 0.85f + 0.15f * Mth.m_14031_(ageInTicks * 1.9f);
                Glow.streak(matrix, glow, ends[1], ends[0], 0.22f,
                        GOLD, 0.25f * staffGlow, 0.45f * staffGlow);
                Glow.star(matrix, glow, ends[0], (0.12f + 0.22f * staffGlow) * flicker,
                        PALE, 0.8f * staffGlow);
                Glow.star(matrix, glow, ends[1], (0.1f + 0.16f * staffGlow) * flicker,
                        GOLD, 0.7f * staffGlow);
            } else if (staffGlow < 0) {
                // The red-hot look glows red over a narrower dark-red core streak, and its star
                // sits on ends[0].
                float hot = -staffGlow;
                float flicker = 0.8f + 0.2f * Mth.m_14031_(ageInTicks * 2.3f);
                Glow.streak(matrix, glow, ends[1], ends[0], 0.34f,
                        RED, 0.35f * hot, 0.6f * hot);
                Glow.star(matrix, glow, ends[0], (0.2f + 0.3f * hot) * flicker,
                        0xFF7A30, 0.85f * hot);
                Glow.streak(matrix, buffers.m_6299_(Glow.CORE), ends[1], ends[0], 0.10f,
                        0xD8240C, 0.5f * hot, 0.75f * hot);
            }
            // fire streaming down from the staff end
            if (action == 16 && age > 2 && age < 19) {
                // The fire plays between ages 2 and 19 of action 16, a streak hanging from ends[0]
                // whose length changes with the flicker.
                float flicker = 0.8f + 0.2f * Mth.m_14031_(ageInTicks * 3.1f);
                VertexConsumer fire = buffers.m_6299_(Glow.GLOW);
                Glow.streak(matrix, fire, ends[0],
                        ends[0].m_82520_(0, -1.4 * flicker, 0), 0.7f, 0xFF6A18, 0.8f, 0);
                Glow.star(matrix, fire, ends[0], 0.6f * flicker, 0xFFB040, 0.9f);
            }

            // grabFlash counts from age 428, the same catch tick introStaffGlow uses.
            if (action == 1) {
                BrokenShellRenderer.grabFlash(matrix, buffers, eye, ends, age - 428, 1f, 20, 1704L);
                BrokenShellRenderer.introBands(matrix, buffers, eye, ends, model.staffSides(), age);
                BrokenShellRenderer.introEnds(matrix, buffers, eye, ends, age, ageInTicks);
                // The intro shimmer only exists between ages 742 and 776.
                float shimmer = Glow.smooth(742, 750, age) * (1 - Glow.smooth(766, 776, age));
                BrokenShellRenderer.shimmer(matrix, buffers, eye, ends, model.staffSides(), age, shimmer, 1.5f);
            }

            if (action == 57) {
                // The seed mixes the entity id with the tick the action began (tick count plus
                // partial tick minus age), so the sparks stay the same on every frame of one
                // catch.
                BrokenShellRenderer.catchBurst(matrix, buffers, eye, ends, age, 1.45f,
                        boss.m_19879_() * 7L + Math.round(boss.f_19797_ + partialTick - age));
                // Shimmer ramps up over the first tick and fades from age 6 to one tick past the
                // action's length; its clock runs 1.6 times faster than age.
                float shimmer = Glow.smooth(0, 1, age)
                        * (1 - Glow.smooth(6, BrokenShellEntity.LENGTH[57] + 1f, age));
                BrokenShellRenderer.shimmer(matrix, buffers, eye, ends, model.staffSides(), age * 1.6f, shimmer, 2);
            }

            // The trail is drawn last, because drawTrail re-poses the model.
            int trail = BrokenShellRenderer.trail(action);
            if (trail != 0)
                drawTrail(model, boss, buffers, matrix, partialTick, limbSwing, limbSwingAmount,
                        ageInTicks, netHeadYaw, headPitch, trail);

        }

        /// The thrown staff spinning as it falls away below the body.
        private void tossedStaff(BrokenShellModel<BrokenShellEntity> model, PoseStack poseStack,
                                 MultiBufferSource buffers, int light, float age) {
            // From age 18 the staff drops 0.18 per tick below an offset of -1.4 down and -0.9
            // along z, spinning 45 degrees per tick.
            float up = (age - 18) * 0.18f;
            poseStack.m_85836_();
            poseStack.m_85837_(0, -1.4 - up, -0.9);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(age * 45.0F));
            model.renderStaffAlone(poseStack, buffers.m_6299_(RenderType.m_110458_(BrokenShellRenderer.TEXTURE)),
                    light, OverlayTexture.f_118083_, 1, 1, 1, 1, 1);
            poseStack.m_85849_();
        }

        /// Samples the staff at earlier clip ages by re-posing the model, draws the swept band between the
        /// samples, then restores the current pose.
        private void drawTrail(BrokenShellModel<BrokenShellEntity> model, BrokenShellEntity boss, MultiBufferSource buffers,
                               org.joml.Matrix4f matrix, float partialTick, float limbSwing,
                               float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, int kind) {
            // Samples run backwards from the current age; the first negative age stops the loop,
            // so filled samples are contiguous from index 0 and count is at most TRAIL_SAMPLES.
            float age = boss.actionAge(partialTick);
            Vec3[] inner = new Vec3[TRAIL_SAMPLES];
            Vec3[] outer = new Vec3[TRAIL_SAMPLES];
            int count = 0;
            for (int i = 0; i < TRAIL_SAMPLES; i++) {
                float at = age - i * TRAIL_STEP;
                if (at < 0)
                    break;
                // poseClip changes the shared model, so staffEnds here reflects the sampled age
                // rather than the current frame.
                model.poseClip(boss.getAction(), at, ageInTicks, model.standing);
                Vec3[] e = model.staffEnds();
                Vec3 middle = e[0].m_82549_(e[1]).m_82490_(0.5);
                // inner and outer lie 55% and 104% of the way from the staff's middle toward
                // ends[0], so the band covers that outer half and reaches just past the tip.
                inner[i] = middle.m_165921_(e[0], 0.55);
                outer[i] = middle.m_165921_(e[0], 1.04);
                count++;
            }
            // The live pose is restored before the count check, so an early return still leaves
            // the model in the boss's current pose.
            model.poseBoss(boss, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            if (count < 2)
                return;
            // For kind 3, only a fading ribbon along the outer edge is drawn, and it returns
            // before the filled band.
            if (kind == 3) {
                VertexConsumer arc = buffers.m_6299_(Glow.CORE);
                Vec3 eye = Glow.eye(matrix);
                for (int i = 0; i + 1 < count; i++) {
                    float fadeA = 1 - (float) i / (count - 1);
                    float fadeB = 1 - (float) (i + 1) / (count - 1);
                    if (outer[i].m_82557_(outer[i + 1]) < 1.0e-4)
                        continue;
                    Glow.ribbon(matrix, arc, eye, outer[i], outer[i + 1],
                            0.16f * fadeA, 0.16f * fadeB, 0xF2AC34, 0.6f * fadeA, 0.6f * fadeB);
                }
                return;
            }
            VertexConsumer glow = buffers.m_6299_(Glow.GLOW);
            // Kind 2 is orange-red and kind 1 pale gold; strength is 0.32 unless the kind is 3.
            int color = kind == 2 ? 0xFF6A30 : kind == 3 ? 0xF0A830 : 0xFFE8B0;
            float strength = kind == 3 ? 0.4f : 0.32f;
            for (int i = 0; i + 1 < count; i++) {
                float fadeA = 1 - (float) i / (count - 1);
                float fadeB = 1 - (float) (i + 1) / (count - 1);
                if (outer[i].m_82557_(outer[i + 1]) < 1.0e-4)
                    continue;
                // Inner corners get zero alpha and outer corners strength times fade, so the band
                // fades toward the staff and toward older samples. Example: with 13 samples,
                // sample 6 is at half strength.
                Glow.quad(matrix, glow, inner[i], outer[i], outer[i + 1], inner[i + 1],
                        color, 0.0f, strength * fadeA, strength * fadeB, 0.0f);
            }
        }
    }

    /// How directly a face looks at the eye: 1 face-on, 0 edge-on.
    static float facing(Vec3 normal, Vec3 at, Vec3 eye) {
        // If the eye sits on the point there is no view direction, so the face counts as face-on.
        Vec3 view = eye.m_82546_(at);
        double length = view.m_82553_();
        if (length < 1.0e-6)
            return 1f;
        // The cosine between normal and view is mapped through Glow.smooth from 0.25 to 0.6, so
        // faces seen at a glancing angle drop out smoothly.
        return Glow.smooth(0.25, 0.6, normal.m_82526_(view) / length);
    }

    /**
     * SIGNS is built once when the class loads; signs() adds four signs, which glyph picks by
     * index.
     */
    private static final float[][][] SIGNS = signs();
    private static final float CATCH_BURST = 6f;

    /// The glyph shapes: each sign is a set of polylines in glyph units, stored as flat x/y pairs.
    private static float[][][] signs() {
        // Each sign is an array of flattened polylines. The first is a single curl: a spiral
        // opening over 1.3 turns around (0, 0.95), then a 10-point tail bowing down to (0.15,
        // -1.85).
        List<float[][]> out = new ArrayList<>();
        List<float[]> curl = new ArrayList<>();
        int n = 26;
        for (int i = 0; i <= n; i++) {
            double t = (double) i / n;
            double a = Math.PI / 2 + t * Math.PI * 2.6;
            double r = 0.12 + 0.62 * t;
            curl.add(new float[]{(float) (Math.cos(a) * r * 1.05), (float) (0.95 + Math.sin(a) * r)});
        }
        // The tail starts at the spiral's last point, so the two parts join into one stroke.
        float[] last = curl.get(curl.size() - 1);
        for (int i = 1; i <= 10; i++) {
            double t = i / 10.0;
            curl.add(new float[]{(float) (last[0] + (0.15 - last[0]) * t + 0.35 * Math.sin(t * Math.PI)),
                    (float) (last[1] + (-1.85 - last[1]) * t)});
        }
        out.add(new float[][]{flat(curl)});

        // The second sign holds mirrored spirals at x = ±0.45, a base arc dipping between them,
        // and a wavy drop falling to y = -1.75.
        List<float[]> left = new ArrayList<>();
        List<float[]> right = new ArrayList<>();
        int n1 = 18;
        for (int i = 0; i <= n1; i++) {
            double t = (double) i / n1;
            double a = Math.PI / 10 + t * Math.PI * 1.9;
            double r = 0.42 - 0.30 * t;
            left.add(new float[]{(float) (-0.45 - Math.cos(a) * r), (float) (0.55 + Math.sin(a) * r)});
            right.add(new float[]{(float) (0.45 + Math.cos(a) * r), (float) (0.55 + Math.sin(a) * r)});
        }
        List<float[]> base = new ArrayList<>();
        for (int i = 0; i <= 12; i++) {
            double t = i / 12.0;
            double x = -0.87 + 1.74 * t;
            base.add(new float[]{(float) x, (float) (0.60 - 0.55 * Math.sin(t * Math.PI))});
        }
        List<float[]> drop = new ArrayList<>();
        for (int i = 0; i <= 8; i++) {
            double t = i / 8.0;
            drop.add(new float[]{(float) (0.18 * Math.sin(t * Math.PI * 1.5)), (float) (0.05 - 1.8 * t)});
        }
        out.add(new float[][]{flat(left), flat(right), flat(base), flat(drop)});

        // The third sign holds three tongues rising from y = -1.55 to heights 0.9, 1.95 and 1.05,
        // swaying by their third column, plus a root arc under them.
        float[][] lines = new float[4][];
        double[][] tongue = {{-0.5, 0.9, 0.25}, {0.0, 1.95, -0.3}, {0.5, 1.05, 0.25}};
        for (int k = 0; k < 3; k++) {
            List<float[]> p = new ArrayList<>();
            for (int i = 0; i <= 12; i++) {
                double t = i / 12.0;
                double x = tongue[k][0] * (1 - 0.35 * t) + tongue[k][2] * Math.sin(t * Math.PI * 1.4);
                p.add(new float[]{(float) x, (float) (-1.55 + (tongue[k][1] + 1.55) * t)});
            }
            lines[k] = flat(p);
        }
        List<float[]> root = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            double t = i / 10.0;
            root.add(new float[]{(float) (-0.75 + 1.5 * t), (float) (-1.55 - 0.35 * Math.sin(t * Math.PI))});
        }
        lines[3] = flat(root);
        out.add(lines);

        // The fourth sign holds a wavy vertical stem from y = -1.9 to 1.9 with three curled buds
        // on alternating sides.
        float[][] lines1 = new float[4][];
        List<float[]> stem = new ArrayList<>();
        for (int i = 0; i <= 16; i++) {
            double t = i / 16.0;
            stem.add(new float[]{(float) (0.28 * Math.sin(t * Math.PI * 1.5)),
                    (float) (-1.9 + 3.8 * t)});
        }
        lines1[0] = flat(stem);
        double[][] buds = {{-1.05, 1.0}, {0.05, -1.0}, {1.15, 1.0}};
        for (int k = 0; k < 3; k++) {
            double v = buds[k][0];
            double side = buds[k][1];
            // x0 is the stem's x at the bud's height, worked out from the stem formula by solving
            // its y for t, so each bud starts on the stem.
            double x0 = 0.28 * Math.sin(((v + 1.9) / 3.8) * Math.PI * 1.5);
            List<float[]> bud = new ArrayList<>();
            for (int i = 0; i <= 12; i++) {
                double t = i / 12.0;
                double a = t * Math.PI * 1.8;
                double r = 0.36 * (1 - 0.65 * t);
                bud.add(new float[]{(float) (x0 + side * (0.36 - Math.cos(a) * r)), (float) (v + Math.sin(a) * r + 0.25 * t)});
            }
            lines1[k + 1] = flat(bud);
        }
        out.add(lines1);

        // The list becomes the float[][][] that glyph indexes by sign, then polyline, then
        // flattened coordinate.
        return out.toArray(new float[0][][]);
    }

    /**
     * Interleaves points into x, y pairs, so [(1, 2), (3, 4)] becomes [1, 2, 3, 4], the layout
     * glyph reads two values at a time.
     */
    private static float[] flat(List<float[]> points) {
        float[] f = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            f[i * 2] = points.get(i)[0];
            f[i * 2 + 1] = points.get(i)[1];
        }
        return f;
    }
}
