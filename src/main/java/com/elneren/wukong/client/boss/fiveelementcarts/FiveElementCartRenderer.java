/*
 * Draws the cart bosses: the model is textured by the cart's kind, scaled up, and given an unlit
 * glow layer for eyes, mouth and body heat. After the model, the render method draws fire keyed to
 * the cart's current action number and t, its age within that action. The fire parts all follow
 * one pattern: ramp t into a 0..1 strength with clamps or FiveElementCartEntity.window, use
 * point() to place the effect on a model bone in entity space, then draw it through
 * FiveElementCartFireArt. A positive f_20919_ fades the glow layer and suppresses all fire.
 */
package com.elneren.wukong.client.boss.fiveelementcarts;

import com.elneren.wukong.boss.fiveelementcarts.FiveElementCartEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.Map;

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

/**
 * Renderer for the five element cart bosses. Fire effects are drawn
 * procedurally in {@link #m_7392_} (see {@link FiveElementCartFireArt}).
 */
public class FiveElementCartRenderer
        extends MobRenderer<FiveElementCartEntity, FiveElementCartModel> {

    /**
     * Uniform model scale. m_7546_ and point() both apply it, so bone positions used for fire line
     * up with the drawn model.
     */
    public static final float SCALE = 2.0f;

    /**
     * Body texture per kind, filled once in the static block; only four kinds get an entry.
     */
    private static final Map<FiveElementCartEntity.Kind, ResourceLocation> TEXTURES =
            new EnumMap<>(FiveElementCartEntity.Kind.class);
    /** Unlit glowing overlays: eye sockets, fire mouth and body heat. */
    private static final RenderType EYES =
            RenderType.m_110488_(texture("glow_eyes"));
    private static final RenderType MOUTH =
            RenderType.m_110488_(texture("glow_mouth"));
    private static final RenderType HEAT =
            RenderType.m_110488_(texture("heat"));
    /**
     * Fixed directions for the fire helpers. UP points flames straight up. FLAT_A and FLAT_B span
     * the horizontal plane for the flat scorch glow.
     */
    private static final org.joml.Vector3f UP = new org.joml.Vector3f(0, 1, 0);
    private static final org.joml.Vector3f FLAT_A = new org.joml.Vector3f(1, 0, 0);
    private static final org.joml.Vector3f FLAT_B = new org.joml.Vector3f(0, 0, 1);

    static {
        TEXTURES.put(FiveElementCartEntity.Kind.BROWN_IRON,
                texture("brown_iron"));
        TEXTURES.put(FiveElementCartEntity.Kind.GRAY_BRONZE,
                texture("gray_bronze"));
        TEXTURES.put(FiveElementCartEntity.Kind.CRIMSON_SILVER,
                texture("crimson_silver"));
        TEXTURES.put(FiveElementCartEntity.Kind.RUSTY_GOLD,
                texture("rusty_gold"));
    }

    /**
     * Builds a path under the wukong namespace, e.g. "heat" becomes
     * textures/entity/five_element_cart/heat.png.
     */
    static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath(
                "wukong", "textures/entity/five_element_cart/" + name + ".png");
    }

    /** Glowing eyes, mouth and heat overlays, fading out while dying. */
    private static class GlowLayer extends RenderLayer<FiveElementCartEntity,
            FiveElementCartModel> {
        GlowLayer(RenderLayerParent<FiveElementCartEntity, FiveElementCartModel>
                          parent) {
            super(parent);
        }

        /**
         * Draws up to three overlay passes of the same model, each tinted by a brightness computed
         * from the cart's action. Every pass is scaled by dyingFade and, except the heat pass, by
         * flicker.
         */
        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers,
                            int light, FiveElementCartEntity cart,
                            float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            // Fades over the first 20 ticks of f_20919_: at 10 the factor is 0.5, and from 20 on
            // it is 0, so the layer draws nothing.
            float dyingFade = cart.f_20919_ > 0
                    ? Math.max(0.0f, 1.0f - cart.f_20919_ / 20.0f) : 1.0f;
            if (dyingFade <= 0) {
                return;
            }
            FiveElementCartModel model = m_117386_();
            // A slow sine wobble that keeps flicker between 0.8 and 1.0.
            float flicker = 0.9f + 0.1f * Mth.m_14031_(ageInTicks * 0.7f);

            // Eye sockets: Rusty Gold glows red, the others orange.
            float eye = eyeGlow(cart, partialTick) * flicker * dyingFade;
            if (cart.kind == FiveElementCartEntity.Kind.RUSTY_GOLD) {
                model.m_7695_(pose, buffers.m_6299_(EYES), 0xF00000,
                        OverlayTexture.f_118083_, eye, 0.12f * eye,
                        0.08f * eye, 1.0f);
            } else {
                model.m_7695_(pose, buffers.m_6299_(EYES), 0xF00000,
                        OverlayTexture.f_118083_, eye, 0.55f * eye,
                        0.20f * eye, 1.0f);
            }

            // Fire mouth, skipped when nearly dark.
            float mouth = mouthGlow(cart, partialTick) * flicker * dyingFade;
            // Below 0.02 the mouth pass would be nearly invisible, so it is not drawn at all.
            if (mouth > 0.02f) {
                model.m_7695_(pose, buffers.m_6299_(MOUTH), 0xF00000,
                        OverlayTexture.f_118083_, mouth,
                        0.6f * mouth, 0.25f * mouth, 1.0f);
            }

            // Heated body: the tint shifts from red toward yellow-white as the
            // heat rises, with a slight pulse.
            float hot = heat(cart, partialTick) * dyingFade;
            if (hot > 0.02f) {
                // Pulses between 85% and 100% of hot. The tint then follows hot: at hot 0.1 the
                // green and blue factors are 0.77 and 0.40, at hot 1.0 they are 0.95 and 0.85, so
                // the colour moves toward white.
                float shimmer = hot * (0.85f + 0.15f * Mth.m_14031_(ageInTicks * 1.3f));
                model.m_7695_(pose, buffers.m_6299_(HEAT), 0xF00000,
                        OverlayTexture.f_118083_, shimmer,
                        (0.75f + 0.20f * hot) * shimmer,
                        (0.35f + 0.50f * hot) * shimmer, 1.0f);
            }
        }
    }

    public FiveElementCartRenderer(EntityRendererProvider.Context context) {
        // The third argument is the shadow radius. The glow layer must be added here, because
        // layers are drawn together with the body.
        super(context, new FiveElementCartModel(
                context.m_174023_(FiveElementCartModel.LAYER)), 3.0f);
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(FiveElementCartEntity cart) {
        // Any kind without an entry in TEXTURES gets null here.
        return TEXTURES.get(cart.kind);
    }

    @Override
    protected void m_7546_(FiveElementCartEntity cart, PoseStack pose,
                           float partialTick) {
        // Scales the pose before the model is drawn, doubling its size in all three axes.
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    /** Rotation applied while dying. */
    @Override
    protected float m_6441_(FiveElementCartEntity cart) {
        // The same value for every cart, whatever its kind or state.
        return 90.0f;
    }

    // ---- fire visuals ------------------------------------------------------

    @Override
    public void m_7392_(FiveElementCartEntity cart, float yaw,
                        float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int packedLight) {
        // The model and its layers are drawn first, then the fire on top. Every fire effect is
        // placed from the same pose, using offsets that point() returns relative to the entity's
        // origin.
        super.m_7392_(cart, yaw, partialTick, pose, buffers, packedLight);
        if (cart.f_20919_ > 0) {
            return; // death animation: no beams
        }
        // action picks the effects. t is the fractional age within the action. anim is the total
        // age plus the partial tick and drives the animation. seed varies the flame shapes per
        // entity, e.g. entity id 7 gives seed 91.
        int action = cart.getAction();
        float t = cart.actionAge(partialTick);
        float anim = cart.f_19797_ + partialTick;
        int seed = cart.m_19879_() * 13;
        VertexConsumer atlas = buffers.m_6299_(Sheets.m_110790_());

        if (action == 4) {
            drawBreath(cart, partialTick, t, anim, seed, pose, buffers, atlas);
        } else if ((action == 1 && t > 12
                && t < 28) || (action == 3
                && t > 14)) {
            // Short flame from the mouth, pitched down for 1 and up for 3.
            org.joml.Vector3f mouth = point(cart, partialTick, "head",
                    0.0f, 2.6f, -5.8f);
            // In the branch above, action 1 draws only while 12 < t < 28, and action 3 draws from
            // t > 14 on.
            float pitch = action == 1
                    ? -10.0f : 30.0f;
            org.joml.Vector3f dir = breathDir(cart, partialTick, pitch);
            // For action 3 the strength rises linearly: t = 19 gives 0.5, and from t = 24 on it is
            // 1. The flame's length (0.9 × strength) and widths shrink with it.
            float strength = action == 1
                    ? FiveElementCartEntity.window(t, 12, 15, 24, 28)
                    : Mth.m_14036_((t - 14) / 10f, 0.0f, 1.0f);
            FiveElementCartFireArt.stream(pose.m_85850_(), atlas, mouth,
                    new org.joml.Vector3f(dir).mul(0.9f * strength).add(mouth),
                    0.30f * strength, 0.6f * strength, anim, seed);
        }

        // Glow balls from every branch below share this one additive buffer, fetched once per
        // frame.
        VertexConsumer bright = buffers.m_6299_(FiveElementCartFireArt.GLOW);
        // Fireball in the mouth: growing while charging (14), pulsing every
        // five ticks (15).
        if (action == 14
                || action == 15) {
            org.joml.Vector3f mouth = point(cart, partialTick, "head",
                    0.0f, 2.4f, -6.2f);
            // During 14, power is 0 until t = 4 and full at t = 18. During 15 it restarts at 1.0
            // on each multiple of five ticks and falls to 0.68 at t mod 5 = 4, giving the pulse.
            float power = action == 14
                    ? Mth.m_14036_((t - 4) / 14f, 0.0f, 1.0f)
                    : 0.6f + 0.4f * (1.0f - (t % 5) / 5.0f);
            FiveElementCartFireArt.ball(pose, bright, mouth,
                    f_114476_.m_253208_(), 0.9f * power, 0xFF7A18, 0.6f * power);
            FiveElementCartFireArt.ball(pose, bright, mouth,
                    f_114476_.m_253208_(), 0.4f * power, 0xFFE6A0, 0.8f * power);
            FiveElementCartFireArt.flame(pose.m_85850_(), atlas,
                    new org.joml.Vector3f(mouth).add(0, -0.3f * power, 0), UP,
                    0.55f * power, 0.7f * power, anim * 0.2f, 2,
                    (int) (anim / 2.0f));
        }
        // Jet flames: full during 18, building up late in 17 and 40.
        if (action == 18
                || (action == 17
                && t > 18)
                || (action == 40 && t > 7)) {
            // For 17 and 40 the value is not clamped, so it keeps rising while the action lasts:
            // 17 reaches 0.3 at t = 26 and 0.6 at t = 34. Action 18 uses the window over ticks
            // 0–44.
            float burn = action == 17 ? (t - 18) / 8f * 0.3f
                    : action == 40
                    ? (t - 7) / 5f * 0.3f
                    : FiveElementCartEntity.window(t, 0, 3, 38, 44);
            drawJets(cart, partialTick, burn, anim, seed, pose, atlas, bright);
        }
        // Burning wheels (22, and 32 for Rusty Gold), dying out over the first
        // eight ticks of 23/33.
        if (action == 22
                || (action == 23 && t < 8)
                || (cart.kind == FiveElementCartEntity.Kind.RUSTY_GOLD
                && (action == 32
                || (action == 33 && t < 8)))) {
            // In 23 and 33 the wheels fade linearly over eight ticks, e.g. t = 4 gives 0.5. Past
            // eight ticks the condition above no longer draws them.
            boolean dying = action == 23
                    || action == 33;
            float roll = dying ? 1.0f - t / 8.0f : 1.0f;
            drawBurningWheels(cart, partialTick, roll, anim, seed, pose,
                    atlas, bright);
        }
        // Fire in both hands: building up during 9, full early in 10.
        if ((action == 9 && t > 12)
                || (action == 10
                && t < 7)) {
            // During 9 the charge ramps from t = 12 to t = 22. During 10 it stays full for the
            // first seven ticks.
            float charge = action == 9
                    ? Mth.m_14036_((t - 12) / 10f, 0.0f, 1.0f) : 1.0f;
            // The same ball and flame are drawn at the right and then the left hand bone, with the
            // same offset from each.
            for (String side : new String[] {"right_", "left_"}) {
                org.joml.Vector3f hand = point(cart, partialTick,
                        side + "hand", 0.0f, 1.5f, -2.0f);
                FiveElementCartFireArt.ball(pose, bright, hand,
                        f_114476_.m_253208_(), 1.0f * charge, 0xFF3A10,
                        0.55f * charge);
                FiveElementCartFireArt.flame(pose.m_85850_(), atlas, hand,
                        UP, 0.8f * charge, 1.0f * charge, anim * 0.3f, 2,
                        (int) (anim / 2.0f));
            }
        }
        // Large glow around the head: building up during 11 and 39, fading
        // out early in 12.
        if (action == 11
                || action == 39
                || (action == 12
                && t < 6)) {
            // 11 ramps over ticks 6–32. 39 ramps faster, over ticks 4–16. 12 shrinks from full to
            // zero in six ticks, e.g. 0.5 at t = 3.
            float grow = action == 11
                    ? Mth.m_14036_((t - 6) / 26f, 0.0f, 1.0f)
                    : action == 39
                    ? Mth.m_14036_((t - 4) / 12f, 0.0f, 1.0f)
                    : 1.0f - t / 6f;
            org.joml.Vector3f head = point(cart, partialTick, "head",
                    0.0f, -3.0f, -3.0f);
            FiveElementCartFireArt.ball(pose, bright, head,
                    f_114476_.m_253208_(), 3.2f * grow, 0xFF8A20, 0.32f * grow);
        }
    }

    /** Breath: two flame streams from the mouth to the first block hit, glow
     *  balls along them, and a scorch with flames where the beam ends near the
     *  ground. */
    private void drawBreath(FiveElementCartEntity cart, float partialTick,
                            float t, float anim, int seed, PoseStack pose,
                            MultiBufferSource buffers, VertexConsumer atlas) {
        // All positions are kept relative to the entity's origin. start and end are the world
        // points used only for the block trace, and their difference is moved back onto the mouth.
        org.joml.Vector3f mouth = point(cart, partialTick, "head",
                0.0f, 2.6f, -5.8f);
        // The beam's pitch follows the breath curve for t, minus the cart's interpolated tilt, so
        // tilting the body moves the beam.
        float pitch = FiveElementCartEntity.breathPitch(t)
                - Mth.m_14179_(partialTick, cart.tiltO, cart.tiltNow);
        org.joml.Vector3f dir = breathDir(cart, partialTick, pitch);
        Vec3 start = cart.m_20318_(partialTick).m_82520_(
                mouth.x(), mouth.y(), mouth.z());
        // Aimed downward, the beam stops at the cart's foot level.
        double baseY = cart.m_20318_(partialTick).f_82480_;
        double reach = 13.5;
        // Only clearly downward beams are shortened, which also keeps the division away from a
        // near-zero y. E.g. a mouth 3 blocks above the feet with dir.y = -0.5 cuts reach from 13.5
        // to 6.
        if (dir.y() < -0.05f) {
            reach = Math.min(reach, (start.f_82480_ - baseY) / -dir.y());
        }
        Vec3 end = start.m_82520_(dir.x() * reach, dir.y() * reach,
                dir.z() * reach);
        // A block trace against collision shapes, ignoring fluids and the cart itself. On a hit,
        // the beam stops at the hit point.
        net.minecraft.world.phys.BlockHitResult hit = cart.m_9236_().m_45547_(
                new net.minecraft.world.level.ClipContext(start, end,
                        net.minecraft.world.level.ClipContext.Block.COLLIDER,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, cart));
        if (hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS) {
            end = hit.m_82450_();
        }
        // Ramps up over the first four ticks and down over ticks 60–64: t = 2 or t = 62 gives 0.5,
        // and t ≥ 64 gives 0, which collapses the beam onto the mouth.
        float grow = Mth.m_14036_(t / 4.0f, 0.0f, 1.0f)
                * Mth.m_14036_((64.0f - t)
                / 4.0f, 0.0f, 1.0f);
        org.joml.Vector3f reachEnd = new org.joml.Vector3f(
                (float) (end.f_82479_ - start.f_82479_),
                (float) (end.f_82480_ - start.f_82480_),
                (float) (end.f_82481_ - start.f_82481_)).mul(grow).add(mouth);
        float length = new org.joml.Vector3f(reachEnd).sub(mouth).length();
        // Two streams are drawn, the second raised slightly and offset in anim and seed so they
        // don't overlap exactly. Their size argument grows with length: a 10-block beam gives 2.1
        // for the first.
        FiveElementCartFireArt.stream(pose.m_85850_(), atlas, mouth, reachEnd,
                0.55f, 0.9f + length * 0.12f, anim, seed);
        FiveElementCartFireArt.stream(pose.m_85850_(), atlas,
                new org.joml.Vector3f(mouth).add(0, 0.1f, 0), new org.joml.Vector3f(reachEnd).add(0, 0.3f, 0),
                0.4f, 1.4f + length * 0.1f, anim + 7, seed + 5);
        VertexConsumer bright = buffers.m_6299_(FiveElementCartFireArt.GLOW);
        org.joml.Matrix4f transform = pose.m_85850_().m_252922_();
        // Glow just in front of the mouth.
        org.joml.Vector3f core = new org.joml.Vector3f(dir).mul(0.6f).add(mouth);
        FiveElementCartFireArt.ball(pose, bright, core, f_114476_.m_253208_(),
                0.9f * grow, 0x9A7CFF, 0.55f * grow);
        FiveElementCartFireArt.ball(pose, bright, core, f_114476_.m_253208_(),
                0.45f * grow, 0xF0E8FF, 0.7f * grow);
        // Glow balls along the beam, larger toward its end.
        int shells = 5;
        // Five balls at 20%, 40% … 100% of the beam. Radius runs from 0.88 to 2.0 (times grow), so
        // the largest sits at the end.
        for (int i = 1; i <= shells; i++) {
            float ti = (float) i / shells;
            org.joml.Vector3f at = new org.joml.Vector3f(reachEnd).sub(mouth)
                    .mul(ti).add(mouth);
            FiveElementCartFireArt.ball(pose, bright, at,
                    f_114476_.m_253208_(), (0.6f + ti * 1.4f) * grow, 0xFF6A10,
                    0.22f * grow);
        }
        // Near the ground: a scorch disc under the beam's end with a ring of
        // flames around it.
        double groundY = baseY;
        // The scorch is drawn only when the beam's end is less than one block above the cart's
        // foot height. It sits 0.05 above that end height so the flat glow is not lost in the
        // ground.
        if (end.f_82480_ - groundY < 1.0) {
            org.joml.Vector3f scorch = new org.joml.Vector3f(reachEnd.x,
                    (float) (end.f_82480_ - groundY) + 0.05f, reachEnd.z);
            FiveElementCartFireArt.glow(transform, bright, scorch, FLAT_A, FLAT_B,
                    2.4f * grow, 0xFF4A08, 0.65f * grow);
            int ember = 7;
            for (int i = 0; i < ember; i++) {
                // Seven flames, evenly spaced around the scorch. The angle is offset by seed (in
                // radians), so each entity's ring is turned differently. Each radius and height is
                // varied with FiveElementCartFireArt.hash.
                float angle = i * 6.2831855f / ember + seed;
                float rr = 0.4f + FiveElementCartFireArt.hash(seed + i) * 1.3f;
                org.joml.Vector3f at = new org.joml.Vector3f(scorch).add(
                        Mth.m_14089_(angle) * rr, 0, Mth.m_14031_(angle) * rr);
                float tall = (1.0f + FiveElementCartFireArt.hash(seed + i * 3)
                        * 1.2f) * (0.8f + 0.25f * Mth.m_14031_(anim * 1.1f + i))
                        * grow;
                FiveElementCartFireArt.flame(pose.m_85850_(), atlas,
                        at, UP, 1.0f, tall, angle, 2, i + (int) (anim / 2.0f));
            }
        }
    }

    /** Flame jets from five vents: both sides and the back of the box, and
     *  the two sides of the cart blowing diagonally backward. */
    private void drawJets(FiveElementCartEntity cart, float partialTick,
                          float fade, float anim, int seed, PoseStack pose,
                          VertexConsumer atlas, VertexConsumer bright) {
        // A non-positive fade, e.g. action 17 at t ≤ 18, draws nothing.
        if (fade <= 0) {
            return;
        }
        float yaw = Mth.m_14189_(partialTick, cart.f_20884_, cart.f_20883_);
        // Horizontal unit vectors from the interpolated body yaw.
        Vec3 left = Vec3.m_82498_(0, yaw - 90);
        Vec3 back = Vec3.m_82498_(0, yaw + 180);
        org.joml.Vector3f[] nozzles = new org.joml.Vector3f[] {
                point(cart, partialTick, "box", -11.6f, -9.0f, -8.0f),
                point(cart, partialTick, "box", 11.6f, -9.0f, -8.0f),
                point(cart, partialTick, "box", 0.0f, -9.0f, 12.6f),
                point(cart, partialTick, "cart", -13.5f, -4.0f, 2.0f),
                point(cart, partialTick, "cart", 13.5f, -4.0f, 2.0f),
        };
        // The vent directions, paired by index with nozzles. The first two vents push along -left
        // and left, the box's back vent pushes backward, and the two cart vents push along
        // normalised diagonals between a side and the back.
        Vec3[] pushes = new Vec3[] {
                left.m_82490_(-1), left, back,
                left.m_82490_(-1).m_82549_(back).m_82541_(),
                left.m_82549_(back).m_82541_(),
        };
        for (int i = 0; i < nozzles.length; i++) {
            // A 0.12 upward component is added before normalising, so every jet tilts slightly up.
            // The jet length is 5 × fade, e.g. 1.5 blocks at fade 0.3.
            org.joml.Vector3f dir = new org.joml.Vector3f(
                    (float) pushes[i].f_82479_, 0.12f,
                    (float) pushes[i].f_82481_).normalize();
            org.joml.Vector3f far = new org.joml.Vector3f(dir).mul(5.0f * fade)
                    .add(nozzles[i]);
            FiveElementCartFireArt.stream(pose.m_85850_(), atlas,
                    nozzles[i], far, 0.50f, 2.4f * fade,
                    anim + i * 3.0f, seed + i);
            FiveElementCartFireArt.ball(pose, bright,
                    new org.joml.Vector3f(dir).mul(0.4f).add(nozzles[i]),
                    f_114476_.m_253208_(), 0.6f * fade, 0x8A6CFF, 0.5f * fade);
            FiveElementCartFireArt.ball(pose, bright,
                    new org.joml.Vector3f(dir).mul(2.5f * fade).add(nozzles[i]),
                    f_114476_.m_253208_(), 2.0f * fade, 0xFF6A10, 0.25f * fade);
        }
    }

    /** Fire on both wheels: a glow at each hub and flames on eight rim
     *  points, scaled by fade. */
    private void drawBurningWheels(FiveElementCartEntity cart,
                                   float partialTick, float fade, float anim,
                                   int seed, PoseStack pose,
                                   VertexConsumer atlas, VertexConsumer bright) {
        // Each wheel gets one hub glow and eight rim flames, read from bones named like
        // "right_rim_0".
        for (String side : new String[] {"right_", "left_"}) {
            org.joml.Vector3f axle = point(cart, partialTick, side + "wheel",
                    0, 0, 0);
            FiveElementCartFireArt.ball(pose, bright, axle,
                    f_114476_.m_253208_(), 1.6f * fade, 0xFF5A10, 0.4f * fade);
            for (int i = 0; i < 8; i++) {
                org.joml.Vector3f rim = point(cart, partialTick,
                        side + "rim_" + i, 0, -7.0f, 0);
                // A sine wobble between 0.5 and 1.1, phase-shifted per rim point so the flames
                // don't pulse together.
                float flicker = 0.8f + 0.3f
                        * Mth.m_14031_(anim * 1.5f + i * 2);
                FiveElementCartFireArt.flame(pose.m_85850_(), atlas, rim,
                        UP, 0.7f * fade, 0.9f * flicker * fade, i * 0.8f + seed,
                        2, i + (int) (anim / 2.0f));
            }
        }
    }

    private static org.joml.Vector3f breathDir(FiveElementCartEntity cart,
                                               float partialTick, float pitch) {
        // Converts the given pitch and the interpolated body yaw into a unit direction vector.
        float yaw = Mth.m_14189_(partialTick, cart.f_20884_, cart.f_20883_);
        Vec3 dir = Vec3.m_82498_(pitch, yaw);
        return new org.joml.Vector3f((float) dir.f_82479_,
                (float) dir.f_82480_, (float) dir.f_82481_);
    }

    /** Position of a point on a model bone relative to the entity's origin
     *  (body yaw, flip and scale applied). */
    org.joml.Vector3f point(FiveElementCartEntity cart, float partialTick,
                            String bone, float x, float y, float z) {
        // A fresh PoseStack is built on every call, so the pose being rendered is never touched.
        // Its steps apply the body yaw, the flip, SCALE and a vertical offset, so that the point
        // from the model's bone lands where the drawn model puts it. Changing the scale or order
        // here without doing the same to the rendered model makes the fire drift off the model.
        PoseStack pose = new PoseStack();
        float yaw = Mth.m_14189_(partialTick, cart.f_20884_, cart.f_20883_);
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f - yaw));
        pose.m_85841_(-1.0f, -1.0f, 1.0f);
        pose.m_85841_(SCALE, SCALE, SCALE);
        pose.m_252880_(0.0f, -1.501f, 0.0f);
        org.joml.Vector3f local = f_115290_.pointOn(bone, x, y, z);
        return pose.m_85850_().m_252922_().transformPosition(local);
    }

    /** Eye-socket glow: Rusty Gold idles bright, the others faint. */
    static float eyeGlow(FiveElementCartEntity cart, float partialTick) {
        // Rusty Gold idles at 0.8 and the others at 0.15. Action 29 dims that to 30% (0.24 or
        // 0.045). The listed actions force full brightness.
        float t = cart.actionAge(partialTick);
        float idle = cart.kind == FiveElementCartEntity.Kind.RUSTY_GOLD
                ? 0.8f : 0.15f;
        return switch (cart.getAction()) {
            case 3, 4, 9, 11, 12, 14, 15, 18, 26, 31, 32, 34, 39 -> 1.0f;
            case 1 ->
                    Math.max(idle, FiveElementCartEntity.window(t, 4, 10, 30, 40));
            case 29 -> idle * 0.3f;
            default -> idle;
        };
    }

    /** Fire-mouth overlay brightness; 0.12 keeps a faint glow at rest. */
    static float mouthGlow(FiveElementCartEntity cart, float partialTick) {
        // Each case turns t into a 0..1 brightness. Fade-outs run from full to zero, e.g. action 5
        // gives 0.5 at t = 5. Charge-ups are clamped at 1, e.g. action 14 is full from t = 12.
        float t = cart.actionAge(partialTick);
        return switch (cart.getAction()) {
            case 1 -> FiveElementCartEntity.window(t, 10, 14, 24, 30);
            case 3
            -> Mth.m_14036_((t - 10) / 12f, 0, 1);
            case 4,
                 15 -> 1.0f;
            case 5 -> 1.0f-Mth.m_14036_(t / 10f, 0, 1);
            case 12 -> 1.0f-Mth.m_14036_(t / 14f, 0, 1);
            case 14
            -> Mth.m_14036_(t / 12f, 0, 1);
            case 16 -> 1.0f-Mth.m_14036_(t / 8f, 0, 1);
            default -> 0.12f;
        };
    }

    /** Heated-metal overlay strength over the body texture. */
    static float heat(FiveElementCartEntity cart, float partialTick) {
        // Small caps keep the jet actions faint: 17 and 40 reach at most 0.08 and 18 at most 0.14.
        // 11 and 39 can reach 1. 12 holds full heat for four ticks, then cools to zero by t = 16.
        float t = cart.actionAge(partialTick);
        return switch (cart.getAction()) {
            case 1 -> 0.35f * FiveElementCartEntity.window(t, 10, 16, 24, 34);
            case 9
            -> 0.4f * Mth.m_14036_((t - 14) / 10f, 0, 1);
            case 11
            -> Mth.m_14036_((t - 6) / 26f, 0, 1);
            case 12
            -> 1.0f-Mth.m_14036_((t - 4) / 12f, 0, 1);
            case 17
            -> 0.08f * Mth.m_14036_((t - 14) / 12f, 0, 1);
            case 18 -> 0.14f * FiveElementCartEntity.window(t, 0, 4, 38, 44);
            case 39
            -> Mth.m_14036_((t - 4) / 12f, 0, 1);
            case 40
            -> 0.08f * Mth.m_14036_((t - 4) / 8f, 0, 1);
            default -> 0.0f;
        };
    }
}
