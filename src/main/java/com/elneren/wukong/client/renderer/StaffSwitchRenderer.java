package com.elneren.wukong.client.renderer;

import com.elneren.wukong.client.StaffSwitch;
import com.elneren.wukong.entity.RockSolidEntity;
import com.elneren.wukong.item.HairClones;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * Renders the staff draw and dismiss animation: the arm reaching to the ear, the needle growing
 * into the staff (or shrinking back), and its glow, in first and third person.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class StaffSwitchRenderer {

    private StaffSwitchRenderer() {}

    private static final Logger LOG = LogUtils.getLogger();

    // -- the needle's size relative to the full staff before it grows --------------------------
    private static final float NEEDLE_FIRST_PERSON = 0.09F;
    private static final float NEEDLE_THIRD_PERSON = 0.12F;

    // -- first-person arm waypoints: fist positions for the right hand, mirrored for the left ---
    private static final Vector3f BELOW      = new Vector3f( 0.70F, -0.85F, -0.80F);
    private static final Vector3f EAR        = new Vector3f( 0.80F,  0.32F, -0.72F);
    private static final Vector3f EAR_IN     = new Vector3f( 0.88F,  0.40F, -0.66F);
    private static final Vector3f OUT        = new Vector3f( 0.34F, -0.12F, -0.85F);
    private static final Vector3f EXIT       = new Vector3f( 1.05F,  0.45F, -0.60F);
    // offset from the grip as the hand drops away
    private static final Vector3f DROP       = new Vector3f( 0.12F, -0.60F,  0.15F);
    // arm directions
    private static final Vector3f EAR_ARM = new Vector3f(0.20F, -0.75F, 0.63F).normalize(); // hand at the ear
    private static final Vector3f OUT_ARM = new Vector3f(0.25F, -0.60F, 0.75F).normalize(); // hand out in front
    private static final Vector3f NEEDLE_WAY = new Vector3f(0.9F, 0.3F, 0.3F).normalize(); // needle direction between the fingers
    private static final Vector3f PINCH      = new Vector3f(0.0F, 0.14F, 0.0F);   // from the fingertips to the pinched needle
    // third-person needle position in the fingers
    private static final Vector3f NEEDLE_IN_FINGERS = new Vector3f(0.0F, 0.05F, -0.14F);
    // third-person needle direction before it grows
    private static final Vector3f NEEDLE_ACROSS = new Vector3f(0.7F, 0.7F, -0.2F).normalize();
    // third-person arm angles (xRot, yRot, zRot)
    private static final float[] EAR_POSE = {-2.95F, 0.0F, -0.22F};       // raised to the ear
    private static final float[] EAR_IN_POSE = {-3.05F, 0.0F, -0.15F};    // pressed in at the ear
    private static final float[] OUT_POSE = {-1.90F, 0.6F, 0.0F};

    // -- glow palette -----------------------------------------------------------------------------
    private static final int RED_HOT = 0xFF4A12;
    private static final int GOLD    = 0xFFC040;
    private static final int PALE_GOLD = 0xFFE9A0;
    private static final int EMBER = 0xFF8A2A;

    private static float grown(StaffSwitch.Anim anim) {
        float t = anim.time();
        if (anim.equip())   // 14..18: the needle grows into the staff
        {
            // 0 until t = 14, then it eases out to 1 by t = 18. For example, t = 16 gives 1 - 0.5³
            // = 0.875.
            return t < 14 ? 0 : t >= 18 ? 1 : easeOut((t - 14) / 4);
        }
        // t = 2 gives 1 - ease(0.5) = 0.5; from t = 4 on the staff stays a needle.
        return t < 4 ? 1 - ease(t / 4) : 0;   // 0..4: the staff shrinks back to a needle
    }

    /** Whether the needle or staff is in the hand at this point of the animation. */
    private static boolean inHand(StaffSwitch.Anim anim) {
        // On equip the needle appears at t = 6, one tick into the pluck at the ear (5..9). On
        // dismiss it is gone at t = 9, when the hand starts to leave past the ear.
        return anim.equip() ? anim.time() >= 6 : anim.time() < 9;
    }

    /** Extra shrink as the needle is tucked away at the end of a dismiss; 1 otherwise. */
    private static float tuckIn(StaffSwitch.Anim anim) {
        return anim.equip() ? 1 : Mth.m_14036_(9 - anim.time(), 0, 1);
    }

    /** Strength of the heat glow along the staff. */
    private static float heat(StaffSwitch.Anim anim) {
        float t = anim.time();
        if (anim.equip()) {
            // Full strength at t = 14, falling linearly: t = 19 gives 0.5 and t = 24 gives 0. Past
            // 24 the value is negative, which glow() skips with its 0.01 threshold.
            return t < 14 ? 0 : 1 - (t - 14) / 10;
        }
        // Starts at 0.7 and reaches 0 at t = 4; t = 2 gives 0.35.
        return t < 4 ? 0.7F * (1 - t / 4) : 0;
    }

    /** How cool the heat reads: 0 = RED_HOT, 1 = GOLD. Equip cools over 14..21; dismiss is already cool. */
    private static float cooled(StaffSwitch.Anim anim) {
        return anim.equip() ? Mth.m_14036_((anim.time() - 14) / 7, 0, 1) : 1;
    }

    /** Brief flash at the trigger: ramps up over half a tick before it, fades over four after. */
    private static float flash(StaffSwitch.Anim anim) {
        float since = anim.time() - (anim.equip() ? 14 : 0);
        if (since < -0.5F || since > 4) {
            return 0;
        }
        // since = -0.25 gives 0.5, since = 0 gives the peak of 1, since = 2 gives 0.5, and since =
        // 4 gives 0.
        return since < 0 ? 1 + since * 2 : 1 - since / 4;
    }

    /** Time since the phase's trigger: 14 on equip, 0 on dismiss. */
    private static float sparkTime(StaffSwitch.Anim anim) {
        return anim.time() - (anim.equip() ? 14 : 0);
    }

    // ================================================ first person ===

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // Off-hand events pass through, so the off-hand item is still drawn by vanilla in first
        // person.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return;
        }
        StaffSwitch.Anim anim = StaffSwitch.anim(player, event.getPartialTick());
        // With no switch running, the vanilla hand is left in place.
        if (anim == null) {
            return;
        }
        // Cancel the vanilla hand: the arm and staff are drawn here instead
        event.setCanceled(true);
        firstPerson(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(), player, anim);
    }

    private static void firstPerson(PoseStack pose, MultiBufferSource bufferSource, int light,
                                    LocalPlayer player, StaffSwitch.Anim anim) {
        Minecraft mc = Minecraft.m_91087_();
        HumanoidArm arm = player.m_5737_();
        float side = arm == HumanoidArm.RIGHT ? 1 : -1;
        ItemDisplayContext ctx = side > 0 ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        boolean leftHand = side < 0;
        // where the held item sits in first person
        Vector3f heldAt = new Vector3f(side * 0.56F, -0.52F, -0.72F);
        Display display = Display.of(anim.staff(), player, ctx, leftHand);
        Vector3f grip = new Vector3f(display.grip).add(heldAt);
        Vector3f barePalm = bareWay(side);
        // The fist is set 0.02 along the bare arm direction from the grip.
        Vector3f fist = new Vector3f(barePalm).mul(0.02F).add(grip);   // fist holding the grown staff
        // Arm state: fist position + arm direction
        final Vector3f fp, fw;
        float t = anim.time();
        // Each segment starts where the previous one ends (EAR, OUT, the fist, fist + DROP), so
        // the arm never jumps between keyframes. The dismiss starts from the pose the equip ends
        // on.
        if (anim.equip()) {
            if (t < 5) {                      // reach up to the ear
                float e = ease(t / 5);
                fp = mirror(lerp(BELOW, EAR, e), side);
                fw = nlerp(barePalm, mirror(EAR_ARM, side), e);
            } else if (t < 9) {               // pluck at the ear and back
                float k = (t - 5) / 4;
                // The curve over k·π is back at its start when k reaches 1. The hand presses in
                // toward EAR_IN and is at EAR again when the next segment begins.
                fp = mirror(lerp(EAR, EAR_IN, Mth.m_14031_(k * 3.1415927F)), side);
                fw = mirror(EAR_ARM, side);
            } else if (t < 14) {              // bring the needle out in front
                float e = ease((t - 9) / 5);
                fp = mirror(lerp(EAR, OUT, e), side);
                fw = mirror(nlerp(EAR_ARM, OUT_ARM, e), side);
            } else if (t < 18) {              // move to the grip while the staff grows
                float e = ease((t - 14) / 4);
                // fist is already on the player's side, so only OUT is mirrored here.
                fp = lerp(mirror(OUT, side), fist, e);
                fw = nlerp(mirror(OUT_ARM, side), barePalm, e);
            } else {                          // drop down with the staff
                float e = ease((t - 18) / 6);
                fp = new Vector3f(mirror(DROP, side)).mul(e).add(fist);
                fw = barePalm;
            }
        } else {
            if (t < 4) {                      // raise the staff out in front while it shrinks
                float e = ease(t / 4);
                fp = lerp(new Vector3f(mirror(DROP, side)).add(fist), mirror(OUT, side), e);
                fw = nlerp(barePalm, mirror(OUT_ARM, side), e);
            } else if (t < 9) {               // carry the needle to the ear
                float e = ease((t - 4) / 5);
                fp = mirror(lerp(OUT, EAR, e), side);
                fw = mirror(nlerp(OUT_ARM, EAR_ARM, e), side);
            } else {                          // hand leaves past the ear
                float e = ease((t - 9) / 3);
                fp = mirror(lerp(EAR, EXIT, e), side);
                fw = mirror(EAR_ARM, side);
            }
        }
        drawArm(pose, bufferSource, light, player, side, fp, fw);
        // The arm is drawn for the whole animation, but the needle or staff only while inHand()
        // holds.
        if (!inHand(anim)) {
            return;
        }
        // The needle sits between the fingertips and moves to the grip as it grows
        float g = grown(anim);
        // The fingertips are taken 0.05 back along the arm direction from the fist. PINCH then
        // moves the point to where the needle is held.
        Vector3f fingers = new Vector3f(fw).mul(-0.05F).add(fp).add(PINCH);
        // The pose is moved by heldAt before staff() draws, so needleAt has to be relative to
        // heldAt.
        Vector3f needleAt = lerp(fingers, grip, g).sub(heldAt);
        float scale = Mth.m_14179_(g, NEEDLE_FIRST_PERSON, 1) * tuckIn(anim);
        // turn from the needle direction to the staff's normal hold as it grows
        Quaternionf needleRot = new Quaternionf().rotationTo(display.along, mirror(NEEDLE_WAY, side)).slerp(new Quaternionf(), g);
        pose.m_85836_();
        pose.m_252880_(heldAt.x, heldAt.y, heldAt.z);
        staff(pose, bufferSource, light, player, anim, display, ctx, leftHand, needleAt, needleRot, scale, true);
        pose.m_85849_();
    }

    /** Fist position of the unmoved vanilla first-person arm. */
    static Vector3f bareFist(float side) {
        // A fresh stack holds only the bare arm transform, so its matrix maps arm space straight
        // into first-person space.
        PoseStack empty = new PoseStack();
        bareArm(empty, side);
        Vector3f local = new Vector3f(side * -7 / 16F, 0.74375F, 0);   // fist point in arm space
        return empty.m_85850_().m_252922_().transformPosition(local);
    }

    /** Direction of the unmoved vanilla first-person arm. */
    static Vector3f bareWay(float side) {
        PoseStack empty = new PoseStack();
        bareArm(empty, side);
        return empty.m_85850_().m_252922_().transformDirection(new Vector3f(side * 0.1F, -1, 0)).normalize();
    }

    /** Draws the vanilla arm moved so its fist sits at {@code fist} and it points along {@code dir}. */
    static void drawArm(PoseStack pose, MultiBufferSource buffer, int light, LocalPlayer player,
                        float side, Vector3f fist, Vector3f dir) {
        Vector3f fistAt = bareFist(side);
        PlayerRenderer renderer = (PlayerRenderer) Minecraft.m_91087_().m_91290_()
                .<AbstractClientPlayer>m_114382_(player);
        pose.m_85836_();
        // The turn sits between the two offsets so that it pivots about the bare arm's fist point.
        // That point is brought to the origin, turned from the bare direction onto dir, then
        // carried to fist. In any other order the fist would swing away from fist.
        pose.m_252880_(fist.x, fist.y, fist.z);
        pose.m_252781_(new Quaternionf().rotationTo(bareWay(side), dir));
        pose.m_252880_(-fistAt.x, -fistAt.y, -fistAt.z);
        bareArm(pose, side);
        if (side > 0) {
            renderer.m_117770_(pose, buffer, light, player);
        } else {
            renderer.m_117813_(pose, buffer, light, player);
        }
        pose.m_85849_();
    }

    /** Vanilla's first-person bare arm transform. */
    private static void bareArm(PoseStack pose, float side) {
        pose.m_252880_(side * 0.64000005F, -0.6F, -0.71999997F);
        pose.m_252781_(Axis.f_252436_.m_252977_(side * 45));
        pose.m_252880_(side * -1.0F, 3.6F, 3.5F);
        pose.m_252781_(Axis.f_252403_.m_252977_(side * 120));
        pose.m_252781_(Axis.f_252529_.m_252977_(200));
        pose.m_252781_(Axis.f_252436_.m_252977_(side * -135));
        pose.m_252880_(side * 5.6F, 0, 0);
    }

    // ================================================ third person ===

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        if (StaffSwitch.anim(player, event.getPartialTick()) == null) {
            return;
        }
        PlayerModel<AbstractClientPlayer> model = event.getRenderer().m_7200_();
        // Only the main arm gets the switch pose, and which model field that is depends on the
        // main arm.
        if (player.m_5737_() == HumanoidArm.RIGHT) {
            model.f_102816_ = SWITCH_POSE;
        } else {
            model.f_102815_ = SWITCH_POSE;
        }
    }
    /** Third-person arm pose during the switch: keyframes blended from the arm's rest angle. */
    private static final HumanoidModel.ArmPose SWITCH_POSE =
            HumanoidModel.ArmPose.create("WUKONG_STAFF_SWITCH", false, (model, entity, arm) -> {
                boolean right = arm == HumanoidArm.RIGHT;
                ModelPart part = right ? model.f_102811_ : model.f_102812_;
                // Rest keeps half of the arm's current x angle minus π/10, with y and z at 0. The
                // keyframes blend out of this pose and back into it.
                float[] rest = {part.f_104203_ * 0.5F - 0.31415927F, 0, 0};
                float[] swung;
                // Non-player entities, and players with no running switch, keep the rest angles.
                StaffSwitch.Anim anim = entity instanceof Player p ? StaffSwitch.anim(p,
                        Minecraft.m_91087_().m_91296_()) : null;
                if (anim == null) {
                    swung = rest;
                } else {
                    swung = armPose(anim, rest);
                }
                // x is shared by both arms; y and z are negated for the left arm, so keyframes
                // written for the right arm mirror.
                float s = right ? 1 : -1;
                part.f_104203_ = swung[0];
                part.f_104204_ = swung[1] * s;
                part.f_104205_ = swung[2] * s;
            });

    /** Arm angles (xRot, yRot, zRot) at this point of the animation, starting and ending at {@code rest}. */
    private static float[] armPose(StaffSwitch.Anim anim, float[] rest) {
        float t = anim.time();
        // Equip segments meet at EAR_POSE and OUT_POSE, and the pluck curve returns to EAR_POSE at
        // its end. The last equip segment is capped at 1, so the arm holds at rest from t = 20.
        // The dismiss is back at rest from t = 12.
        return anim.equip()
                ? (t < 5 ? lerp(rest, EAR_POSE, ease(t / 5))
                : t < 9 ? lerp(EAR_POSE, EAR_IN_POSE, Mth.m_14031_((t - 5) / 4 * 3.1415927F))   // in and back out
                : t < 14 ? lerp(EAR_POSE, OUT_POSE, ease((t - 9) / 5))
                : lerp(OUT_POSE, rest, ease(Math.min(1, (t - 14) / 6))))
                : t < 4 ? lerp(rest, OUT_POSE, ease(t / 4))
                : t < 9 ? lerp(OUT_POSE, EAR_POSE, ease((t - 4) / 5))
                : lerp(EAR_POSE, rest, ease((t - 9) / 3));
    }

    /** Replaces each player renderer's item-in-hand layer with {@link HandLayer}. */
    public static void installLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            EntityRenderer<? extends Player> raw = event.getPlayerSkin(skin);
            if (!(raw instanceof PlayerRenderer player)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> layers;
            try {
                layers = ObfuscationReflectionHelper.getPrivateValue(LivingEntityRenderer.class, player, "f_115291_");
            } catch (RuntimeException e) {
                LOG.warn("Wukong: can't show the staff switch in third person", e);
                return;
            }
            for (int i = 0; i < layers.size(); i++) {
                // The class must match exactly, so subclasses, HandLayer included, are left in
                // place. Running this again does not replace an already installed HandLayer.
                if (layers.get(i).getClass() == PlayerItemInHandLayer.class) {
                    layers.set(i, new HandLayer(player, event.getContext().m_234598_()));
                }
            }
        }
    }

    private static final class HandLayer extends PlayerItemInHandLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        HandLayer(PlayerRenderer player, ItemInHandRenderer items) {
            super(player, items);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            // The rock-solid stance takes priority over the switch: both hands are handled here,
            // and the method returns before the animation is checked.
            if (RockSolidEntity.of(player) != null && HairClones.staffHand(player) != null) {
                // rock-solid stance: other held items render as usual, the staff is drawn across the body
                for (InteractionHand hand : InteractionHand.values()) {
                    ItemStack held = player.m_21120_(hand);
                    // Staff items in either hand are skipped because staffAcross() draws the
                    // staff.
                    if (held.m_41720_() instanceof RuyiJinguBangItem) {
                        continue;
                    }
                    // The off hand is on the side opposite the main arm.
                    HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.m_5737_() : player.m_5737_().m_20828_();
                    m_117184_(player, held, arm == HumanoidArm.LEFT ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, arm, pose, buffer, light);
                }
                RockSolidRenderer.staffAcross(pose, buffer, player);
                return;
            }
            StaffSwitch.Anim anim = StaffSwitch.anim(player, partialTick);
            if (anim == null) {
                super.m_6494_(pose, buffer, light, player, limbSwing, limbSwingAmount, partialTick, ageInTicks,
                        netHeadYaw, headPitch);
                return;
            }
            HumanoidArm main = player.m_5737_();
            boolean leftMain = main == HumanoidArm.LEFT;
            // offhand renders as usual
            m_117184_(player, player.m_21206_(),
                    leftMain ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND : ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                    main.m_20828_(), pose, buffer, light);
            // The off-hand item above is drawn even while the main hand holds nothing.
            if (!StaffSwitchRenderer.inHand(anim)) {
                return;
            }
            // main hand: the staff, placed from the hand bone like the vanilla item layer
            ItemDisplayContext ctx = leftMain ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                    : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
            pose.m_85836_();
            ((PlayerModel<?>) m_117386_()).m_6002_(main, pose);
            pose.m_252781_(Axis.f_252529_.m_252977_(-90));
            pose.m_252781_(Axis.f_252436_.m_252977_(180));
            pose.m_252880_(leftMain ? -1 / 16F : 1 / 16F, 1 / 8F, -0.625F);
            Display display = Display.of(anim.staff(), player, ctx, leftMain);
            float side = leftMain ? -1 : 1;
            float g = grown(anim);
            // the needle starts in the fingers and moves and turns into the grip as it grows
            Vector3f needleAt = lerp(mirror(NEEDLE_IN_FINGERS, side), display.grip, g);
            Quaternionf rot = new Quaternionf().rotationTo(display.along, mirror(NEEDLE_ACROSS, side))
                    .slerp(new Quaternionf(), g);
            float scale = Mth.m_14179_(g, NEEDLE_THIRD_PERSON, 1) * tuckIn(anim);
            staff(pose, buffer, light, player, anim, display, ctx, leftMain, needleAt, rot, scale, false);
            pose.m_85849_();
        }
    }

    /**
     * The staff model as shown in a hand: the point of its axis closest to the hand (grip), the
     * axis direction, and the grip's position along the axis in model units.
     */
    private record Display(BakedModel model, Vector3f grip, Vector3f along, float gripAlong) {
        static Display of(ItemStack staff, LivingEntity shower, ItemDisplayContext ctx, boolean leftHand) {
            Minecraft mc = Minecraft.m_91087_();
            BakedModel model = mc.m_91291_().m_174264_(staff, shower.m_9236_(), shower, shower.m_19879_());
            PoseStack probe = new PoseStack();
            model = model.applyTransform(ctx, probe, leftHand);
            Matrix4f m = probe.m_85850_().m_252922_();   // model space -> hand space
            Vector3f origin = m.transformPosition(new Vector3f());
            Vector3f along = m.transformDirection(new Vector3f(0, 1, 0));
            float len = along.length();
            along.normalize();
            float gripAlong = -origin.dot(along);   // origin + along·gripAlong = foot of perpendicular
            Vector3f grip = new Vector3f(along).mul(gripAlong).add(origin);
            // gripAlong is measured in hand space, where the axis vector had length len before it
            // was normalized. Dividing by len turns it into model units: a distance of -0.5 with
            // len 0.25 gives -2. glow() uses that as a y coordinate in the item's own space.
            return new Display(model, grip, along, gripAlong / len);
        }
    }

    /** Draws the staff with its grip moved to {@code needleAt}, turned and scaled, then its glow. */
    private static void staff(PoseStack pose, MultiBufferSource bufferSource, int light, LivingEntity holder,
                              StaffSwitch.Anim anim, Display display, ItemDisplayContext ctx, boolean leftHand,
                              Vector3f needleAt, Quaternionf rot, float scale, boolean firstPerson) {
        // Below this size the item and its glow are skipped. The size reaches 0 only through
        // tuckIn() at the end of a dismiss.
        if (scale < 2e-3F) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        pose.m_85836_();
        // Read from the bottom up, a point on the staff goes through these steps: the grip moves
        // to the origin, the staff is scaled and turned about it, then it is placed at needleAt.
        // So the staff grows and pivots around its grip.
        pose.m_252880_(needleAt.x, needleAt.y, needleAt.z);
        pose.m_252781_(rot);
        pose.m_85841_(scale, scale, scale);
        pose.m_252880_(-display.grip.x, -display.grip.y, -display.grip.z);
        mc.m_91290_().m_234586_().m_269530_(holder, anim.staff(), ctx, leftHand, pose, bufferSource, light);
        if (bufferSource instanceof MultiBufferSource.BufferSource endable) {
            endable.m_109912_(Sheets.m_110792_());
            endable.m_109912_(Sheets.m_110791_());
        }
        display.model.applyTransform(ctx, pose, leftHand);   // same transform as the item, so the glow lines up
        glow(new Painter(pose.m_85850_().m_252922_(), bufferSource.m_6299_(GlowType.GLOW)),
                anim, display.gripAlong, firstPerson);
        pose.m_85849_();
    }

    /** The needle's shine, the heat along the staff, the flash at the grip and the sparks. */
    private static void glow(Painter paint, StaffSwitch.Anim anim, float gripY, boolean firstPerson) {
        // First-person glow is drawn at 60% of the third-person size.
        float near = firstPerson ? 0.6F : 1;
        Vector3f bottom = new Vector3f(0, -1.5F, 0);
        Vector3f top = new Vector3f(0, 1.5F, 0);
        float grown = grown(anim);
        float needle = (1 - grown) * tuckIn(anim);
        if (needle > 0.01F) {
            float pulse = 0.8F + 0.2F * Mth.m_14031_(anim.time() * 1.7F);
            paint.beam(bottom, top, 0.11F * near, 0.02F, GOLD, 0.5F * needle * pulse, 0.5F * needle * pulse);
            paint.beam(bottom, top, 0.035F * near, 0.02F, PALE_GOLD, 0.9F * needle, 0.9F * needle);
            paint.star(top, 0.14F * near * pulse, EMBER, 0.95F * needle);
            paint.star(top, 0.05F * near, PALE_GOLD, needle);
        }
        float heat = heat(anim);
        if (heat > 0.01F) {
            int color = mix(RED_HOT, GOLD, cooled(anim));
            paint.beam(bottom, top, 0.36F * near, 0.12F * near, color, 0.5F * heat, 0.5F * heat);
            paint.beam(bottom, top, 0.14F * near, 0.12F * near, mix(color, PALE_GOLD, 0.5F), 0.55F * heat, 0.55F * heat);
        }
        float flash = flash(anim);
        Vector3f grip = new Vector3f(0, gripY, 0);
        if (flash > 0.01F) {
            paint.glowDisc(grip, 0.55F * near * (0.6F + 0.4F * flash), GOLD, 0.7F * flash);
            paint.star(grip, 0.7F * near * (0.5F + 0.5F * flash), PALE_GOLD, flash);
        }
        float since = sparkTime(anim);
        if (since >= 0) {
            // Equip throws 22 sparks and dismiss 10, all timed from the trigger.
            int count = anim.equip() ? 22 : 10;
            for (int i = 0; i < count; i++) {
                // Start times fall in [0, 3) and lives in [6, 12), so every spark is gone 15 ticks
                // after the trigger.
                float start = hash(i, 1) * 3;
                float age = since - start;
                float life = 6 + hash(i, 2) * 6;
                if (age < 0 || age > life) {
                    continue;
                }
                // each spark drifts outward from a point on the staff and slowly rises
                float y = -1.5F + 3 * hash(i, 3);
                float angle = hash(i, 4) * 6.2831855F;
                float out = (0.05F + 0.12F * hash(i, 5)) * age * near;
                // Drift grows linearly with age and the rise grows with age squared, both given in
                // blocks. The height y along the staff is added afterwards, in item units. For
                // example, age 5 with hash 0.5 drifts 0.55 and rises 0.3, before the near factor.
                Vector3f spark = paint.blocks(new Vector3f(Mth.m_14089_(angle) * out, 0.012F * age * age * near,
                        Mth.m_14031_(angle) * out)).add(0, y, 0);
                float fade = 1 - age / life;
                float twinkle = 0.6F + 0.4F * Mth.m_14031_(age * 2.3F + i);
                paint.star(spark, (0.04F + 0.04F * hash(i, 6)) * near * twinkle, i % 4 == 0 ? PALE_GOLD : GOLD, fade);
            }
        }
    }

    /** Draws camera-facing glow shapes in the staff's item space. */
    private static final class Painter {
        private final Matrix4f matrix;
        private final VertexConsumer out;
        private final Vector3f camera;
        private final Vector3f right;
        private final Vector3f up;
        private final float perBlock;

        Painter(Matrix4f matrix, VertexConsumer out) {
            this.matrix = matrix;
            this.out = out;
            // camera position and screen axes, expressed in item space
            Matrix4f inv = new Matrix4f(matrix).invert();
            // The inverse sends the origin and the x and y axes of the space the pose matrix maps
            // into back into item space. Every shape below is built there, facing that origin.
            this.camera = inv.transformPosition(new Vector3f());
            this.right = inv.transformDirection(new Vector3f(1, 0, 0));
            this.up = inv.transformDirection(new Vector3f(0, 1, 0));
            // perBlock is the item-space length of one unit along that x axis. It converts widths,
            // lifts and spark drift given in blocks into item units. It is read from the x axis
            // only.
            this.perBlock = right.length();
        }

        /**
         * Scales the given vector in place and returns it, so callers pass a fresh vector.
         */
        Vector3f blocks(Vector3f toBlocks) {
            return toBlocks.mul(perBlock);
        }

        /** Camera-facing ribbon from a to b, pushed toward the camera by {@code lift}; fades out to its edges. */
        void beam(Vector3f a, Vector3f b, float width, float lift, int color, float alphaA, float alphaB) {
            Vector3f axis = new Vector3f(b).sub(a);
            Vector3f mid = new Vector3f(a).add(b).mul(0.5F);
            Vector3f toCamera = new Vector3f(camera).sub(mid);
            // A zero-length axis, or a camera sitting on the midpoint, would make normalize()
            // yield NaN, so such beams are skipped.
            if (axis.lengthSquared() < 1e-10F || toCamera.lengthSquared() < 1e-10F) {
                return;
            }
            toCamera.normalize();
            // The cross product is perpendicular to both the beam and the line to the camera, so
            // the ribbon widens across the view and is never seen edge-on.
            Vector3f wing = new Vector3f(axis).cross(toCamera);
            if (wing.lengthSquared() < 1e-10F) {   // seen end-on: any sideways direction works
                wing.set(right);
            }
            wing.normalize().mul(width * 0.5F * perBlock);
            Vector3f raise = new Vector3f(toCamera).mul(lift * perBlock);
            Vector3f a0 = new Vector3f(a).add(raise);
            Vector3f b0 = new Vector3f(b).add(raise);
            // both halves of the ribbon, plus end caps past a and b
            Vector3f cap = new Vector3f(axis).normalize().mul(width * 0.5F * perBlock);
            for (float side : new float[]{1, -1}) {
                Vector3f normal = new Vector3f(wing).mul(side);
                // Each half is a quad whose centre line carries the end alphas and whose outer
                // edge is 0, so the ribbon fades sideways. The two cap quads repeat their last
                // corner and draw as triangles reaching half a width past a and b.
                quad(a0, alphaA, b0, alphaB, new Vector3f(b0).add(normal), 0, new Vector3f(a0).add(normal), 0, color);
                quad(a0, alphaA, new Vector3f(a0).add(normal), 0, new Vector3f(a0).sub(cap), 0, new Vector3f(a0).sub(cap), 0, color);
                quad(b0, alphaB, new Vector3f(b0).add(normal), 0, new Vector3f(b0).add(cap), 0, new Vector3f(b0).add(cap), 0, color);
            }
        }

        /** A two-ray lens flare: horizontal and vertical streaks fading to transparent, plus a soft round glow. */
        void star(Vector3f at, float size, int color, float alpha) {
            if (alpha <= 0.01F) {
                return;
            }
            Vector3f len = new Vector3f(right).mul(size);
            Vector3f stalk = new Vector3f(up).mul(size);
            ray(at, len, new Vector3f(up).mul(size * 0.14F), color, alpha);
            ray(at, stalk, new Vector3f(right).mul(size * 0.14F), color, alpha);
            glowDisc(at, size * 0.45F, color, alpha * 0.6F);
        }

        /** A round soft glow: center at full alpha fading to the rim. */
        void glowDisc(Vector3f at, float radius, int color, float alpha) {
            int segments = 10;
            Vector3f prev = null;
            for (int i = 0; i <= segments; i++) {
                float angle = i * 6.2831855F / segments;
                Vector3f rim = new Vector3f(right).mul(Mth.m_14089_(angle) * radius)
                        .add(new Vector3f(up).mul(Mth.m_14031_(angle) * radius)).add(at);
                if (prev != null) {
                    // Each wedge repeats the centre as its last corner, so it draws as a triangle:
                    // full alpha at the centre, 0 at the rim. Because i runs up to segments
                    // inclusive, the ten 36° wedges close the circle.
                    quad(at, alpha, prev, 0, rim, 0, at, alpha, color);
                }
                prev = rim;
            }
        }

        private void ray(Vector3f at, Vector3f len, Vector3f stalk, int color, float alpha) {
            // The corners form a thin diamond: the stalk points are at full alpha and the len tips
            // at 0. One call therefore draws a streak reaching both ways from at.
            quad(new Vector3f(at).add(stalk), alpha, new Vector3f(at).add(len), 0,
                    new Vector3f(at).sub(stalk), alpha, new Vector3f(at).sub(len), 0, color);
        }

        private void quad(Vector3f a, float alphaA, Vector3f b, float alphaB, Vector3f c, float alphaC,
                          Vector3f d, float alphaD, int color) {
            vertex(a, color, alphaA);
            vertex(b, color, alphaB);
            vertex(c, color, alphaC);
            vertex(d, color, alphaD);
        }

        private void vertex(Vector3f p, int color, float alpha) {
            out.m_252986_(matrix, p.x, p.y, p.z).m_85950_((color >> 16 & 0xFF) / 255F, (color >> 8 & 0xFF) / 255F,
                    (color & 0xFF) / 255F, Mth.m_14036_(alpha, 0, 1)).m_5752_();
        }
    }

    /** Render type for the untextured, coloured glow quads. */
    private static final class GlowType extends RenderType {
        private GlowType(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling,
                         boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, size, crumbling, sort, setup, clear);
        }

        /**
         * Subclassing RenderType is what gives access to its protected factory and state constants
         * used here.
         */
        static final RenderType GLOW =
                m_173215_("wukong_switch_glow", DefaultVertexFormat.f_85815_,
                        VertexFormat.Mode.QUADS, 1024, false, true,
                        RenderType.CompositeState.m_110628_()
                                .m_173292_(GlowType.f_173091_)
                                .m_110687_(GlowType.f_110115_)
                                .m_110685_(GlowType.f_110136_)
                                .m_110661_(GlowType.f_110110_)
                                .m_110691_(false));
    }

    /**
     * ease(0.25) = 0.0625 × 2.5 = 0.15625.
     */
    static float ease(float x) {
        x = Mth.m_14036_(x, 0, 1);
        return x * x * (3 - 2 * x);   // smoothstep: flattens the keyframe start AND end
    }

    /** Cubic ease-out. */
    private static float easeOut(float x) {
        // easeOut(0.5) = 1 - 0.5³ = 0.875: a fast start and a gentle stop.
        x = 1 - Mth.m_14036_(x, 0, 1);
        return 1 - x * x * x;
    }

    /** Lerp into a new vector, leaving both inputs untouched. */
    static Vector3f lerp(Vector3f from, Vector3f to, float t) {
        return new Vector3f(from).lerp(to, t);
    }

    /** Normalized lerp between two directions. */
    static Vector3f nlerp(Vector3f from, Vector3f to, float t) {
        return new Vector3f(from).lerp(to, t).normalize();
    }

    /**
     * Expects arrays of at least three angles and always returns a new array.
     */
    static float[] lerp(float[] from, float[] to, float t) {
        return new float[]{
                Mth.m_14179_(t, from[0], to[0]),
                Mth.m_14179_(t, from[1], to[1]),
                Mth.m_14179_(t, from[2], to[2])};
    }

    /** A vector on the axis-mirrored arm (left hand = right hand with x negated). */
    static Vector3f mirror(Vector3f v, float side) {
        return new Vector3f(v.x * side, v.y, v.z);
    }

    /** Blends two RGB colours channel by channel. */
    private static int mix(int from, int to, float t) {
        // Each channel is blended and then truncated to an int. RED_HOT to GOLD at 0.5 takes green
        // from 74 to 133 and blue from 18 to 41, while red stays at 255.
        int red = (int) Mth.m_14179_(t, from >> 16 & 0xFF, to >> 16 & 0xFF);
        int green = (int) Mth.m_14179_(t, from >> 8 & 0xFF, to >> 8 & 0xFF);
        int blue = (int) Mth.m_14179_(t, from & 0xFF, to & 0xFF);
        return red << 16 | green << 8 | blue;
    }

    /** Deterministic hash: a float in [0,1) per (i, salt). */
    private static float hash(int i, int salt) {
        // The products overflow and wrap in int arithmetic, and >>> keeps the shifts unsigned. The
        // same (i, salt) always gives the same value, so each spark keeps its path from frame to
        // frame.
        int h = i * 734287 + salt * 912931;
        h ^= h >>> 13;
        h *= 0x5bd1e995;
        h ^= h >>> 15;
        // Only the low 24 bits are kept, so the largest result is (2^24 - 1) / 2^24, just under 1.
        return (h & 0xFFFFFF) / (float) 0x1000000;
    }

}
