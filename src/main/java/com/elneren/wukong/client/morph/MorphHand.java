package com.elneren.wukong.client.morph;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.joml.Quaternionf;
import org.slf4j.Logger;

/**
 * Draws the morphed-into creature's arm, or the item it holds, in first person in place of the
 * player's own arm.
 */
final class MorphHand {

    private static final Logger LOG = LogUtils.getLogger();

    /** Length, in pixels, a limb is scaled towards: that of the player's arm. */
    private static final float ARM_LENGTH = 12;

    /** Sideways distance, in pixels, of the player's shoulder from the body's middle. */
    private static final float SHOULDER = 6;

    /**
     * Name fragments (on top of "left"/"right") that mark a ModelPart as a limb, tried in this order.
     */
    private static final String[][] LIMB_WORDS = {
            {
                    "arm"
            },
            {
                    "hand"
            },
            {
                    "claw"
            },
            {
                    "front", "leg"
            },
            {
                    "leg"
            },
            {
                    "wing"
            },
            {
                    "tentacle"
            },
            {
                    "fin"
            },
            {
                    "flipper"
            }
    };

    /** Part names that name no side, tried in order when no sided limb is found. */
    private static final String[] ANY_SIDE = {
            "tentacle0", "tentacle_0", "tentacle1", "part0", "cube"
    };

    /** Resolved limbs, keyed by morphed-into type and side, so the model tree is searched only once. */
    private static final Map<String, Limb> LIMBS = new HashMap<>();

    /** Type + side keys the search already came up empty for, so it isn't repeated. */
    private static final Set<String> NO_LIMB = new HashSet<>();

    /** Types whose hand broke the renderer, so a failure isn't logged, or redone, every frame. */
    private static final Set<EntityType<?>> BROKEN = new HashSet<>();

    /** ModelPart's private containers, pried open once, by name so dev and production both find them. */
    @Nullable
    private static Field cubesField;

    @Nullable
    private static Field childrenField;

    private static boolean lookedForFields;

    private MorphHand() {
    }

    private record Limb(
            ModelPart part,
            @Nullable ModelPart sleeve,
            Quaternionf turn,
            float anchorX,
            float anchorY,
            float anchorZ,
            float scale) {
    }

    /** Called where the player's own arm would be drawn. @return whether something was drawn. */
    static boolean render(PoseStack poseStack,
            MultiBufferSource buffers,
            int light,
            LocalPlayer player,
            LivingEntity creature,
            float swing,
            float equip) {
        // BROKEN gets a type after any exception below, on the item path or the limb path, and is
        // never emptied. From then on that type gets no hand at all.
        if (creature instanceof EnderDragon || BROKEN.contains(creature.m_6095_())) {
            /* The ender dragon never gets a hand drawn. */
            return false;
        }
        // The side follows the player's own arm setting, not the creature's. Every step below
        // mirrors it through the sign of side.
        boolean right = player.m_5737_() == HumanoidArm.RIGHT;
        try {
            /* A creature holding an item shows the item instead of its limb. */
            ItemStack weapon = creature.m_21205_();
            // The item check comes before any renderer or model lookup, so a creature holding an
            // item skips the limb search entirely.
            if (!weapon.m_41619_()) {
                weapon(poseStack, buffers, light, player, weapon, right, swing, equip);
                return true;
            }
            EntityRenderer<? super LivingEntity> renderer = Minecraft.m_91087_().m_91290_().m_114382_(creature);
            if (!(renderer instanceof LivingEntityRenderer<?, ?> living)) {
                return false;
            }
            // The limb is cached per type and side, so the model passed here is searched only the
            // first time.
            Limb limb = limb(creature.m_6095_(), living.m_7200_(), right);
            if (limb == null) {
                return false;
            }
            ResourceLocation skin = renderer.m_5478_(creature);
            arm(poseStack, buffers, light, living.m_7200_(), skin, limb, right, swing, equip);
            return true;
        } catch (RuntimeException e) {
            LOG.warn("Wukong: can't show a {}'s hand in first person",
                    EntityType.m_20613_(creature.m_6095_()),
                    e);
            // The key is the type alone, so a failure while drawing the item also blocks the limb
            // for that type.
            BROKEN.add(creature.m_6095_());
            return false;
        }
    }

    private static void arm(PoseStack poseStack,
            MultiBufferSource buffers,
            int light,
            EntityModel<?> model,
            ResourceLocation skin,
            Limb limb,
            boolean right,
            float swing,
            float equip) {
        // side is +1 or -1. It flips the X offsets and the Y and Z turns so the left hand mirrors
        // the right.
        float side = right ? 1 : -1;
        float root = Mth.m_14116_(swing);
        // Everything up to the pop is undone there, so the caller's pose is left as it was.
        poseStack.m_85836_();
        poseStack.m_252880_(side * (-0.3F * Mth.m_14031_(root * (float) Math.PI) + 0.64000005F),
                0.4F * Mth.m_14031_(root * (float) Math.PI * 2) - 0.6F + equip * -0.6F,
                -0.4F * Mth.m_14031_(swing * (float) Math.PI) - 0.71999997F);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(side * 45));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(side * Mth.m_14031_(root * (float) Math.PI) * 70));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(side * Mth.m_14031_(swing * swing * (float) Math.PI) * -20));
        /* The rest of the pose the player's own first-person arm is drawn in. */
        poseStack.m_252880_(side * -1, 3.6F, 3.5F);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(side * 120));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(200));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(side * -135));
        poseStack.m_252880_(side * 5.6F, 0, 0);
        /* Into model units: one block is 16. */
        poseStack.m_252880_(-side * SHOULDER / 16, 0.75F, 0);
        // Vertices get these last three steps in reverse: the anchor shift first, then the turn,
        // then the scale. So the limb's far end lands on the shoulder point and is resized around
        // it. For the right hand the shoulder step above is -6/16 = -0.375 on X.
        poseStack.m_85841_(limb.scale(), limb.scale(), limb.scale());
        poseStack.m_252781_(limb.turn());
        poseStack.m_252880_(-limb.anchorX() / 16, -limb.anchorY() / 16, -limb.anchorZ() / 16);
        // One buffer serves both the part and the sleeve, so the sleeve uses the creature's
        // texture and the arm's own transform.
        VertexConsumer consumer = buffers.m_6299_(model.m_103119_(skin));
        draw(limb.part(), poseStack, consumer, light);
        if (limb.sleeve() != null) {
            draw(limb.sleeve(), poseStack, consumer, light);
        }
        poseStack.m_85849_();
    }

    /**
     * Draws a ModelPart at the origin: its position, rotation, scale and visibility are reset for the
     * call and put back afterwards.
     */
    private static void draw(ModelPart part, PoseStack poseStack, VertexConsumer consumer, int light) {
        // Everything is saved before being changed. The finally restores it even if drawing
        // throws, because this part lives in the renderer's model.
        PartPose pose = part.m_171308_();
        boolean visible = part.f_104207_;
        float xScale = part.f_233553_;
        float yScale = part.f_233554_;
        float zScale = part.f_233555_;
        // Only this part is reset; its children keep their own poses relative to it. shape()
        // measures bounds without the part's position to match this.
        part.m_104227_(0, 0, 0);
        part.m_171327_(0, 0, 0);
        part.f_233553_ = 1;
        part.f_233554_ = 1;
        part.f_233555_ = 1;
        part.f_104207_ = true;
        try {
            part.m_104301_(
                    poseStack, consumer, light, OverlayTexture.f_118083_);
        } finally {
            part.m_171322_(pose);
            part.f_104207_ = visible;
            part.f_233553_ = xScale;
            part.f_233554_ = yScale;
            part.f_233555_ = zScale;
        }
    }

    /**
     * Draws the held item the way the game draws one in first person, in the player's main hand.
     */
    private static void weapon(PoseStack poseStack,
            MultiBufferSource buffers,
            int light,
            LocalPlayer player,
            ItemStack weapon,
            boolean right,
            float swing,
            float equip) {
        float side = right ? 1 : -1;
        float root = Mth.m_14116_(swing);
        // Paired with the pop at the end, so the caller's pose is left unchanged.
        poseStack.m_85836_();
        poseStack.m_252880_(side * -0.4F * Mth.m_14031_(root * (float) Math.PI),
                0.2F * Mth.m_14031_(root * (float) Math.PI * 2),
                -0.2F * Mth.m_14031_(swing * (float) Math.PI));
        poseStack.m_252880_(side * 0.56F, -0.52F + equip * -0.6F, -0.72F);
        float turn = Mth.m_14031_(swing * swing * (float) Math.PI);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(side * (45 + turn * -20)));
        float lift = Mth.m_14031_(root * (float) Math.PI);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(side * lift * -20));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(lift * -80));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(side * -45));
        // The boolean is true for the left hand, matching the display context chosen.
        Minecraft.m_91087_()
                .m_91290_()
                .m_234586_()
                .m_269530_(player, weapon, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                                                 : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                        !right,
                        poseStack,
                        buffers,
                        light);
        poseStack.m_85849_();
    }

    @Nullable
    private static Limb limb(EntityType<?> type, EntityModel<?> model, boolean right) {
        // The key is the type's m_20613_ text plus "/right" or "/left", so the two hands of one
        // type are cached apart.
        String key = EntityType.m_20613_(type) + (right ? "/right" : "/left");
        if (NO_LIMB.contains(key)) {
            return null;
        }
        // LIMBS and NO_LIMB are never emptied. The parts cached for a type come from the first
        // model seen, and a miss stays a miss.
        Limb limb = LIMBS.get(key);
        if (limb == null) {
            limb = find(model, right);
            LOG.debug("Wukong: first-person hand of {}: {}", key, limb == null ? "none" : "scale " + limb.scale());
            if (limb == null) {
                NO_LIMB.add(key);
                return null;
            }
            LIMBS.put(key, limb);
        }
        return limb;
    }

    @Nullable
    private static Limb find(EntityModel<?> model, boolean right) {
        // Humanoid models skip the name search. If the fixed arm field has no cubes, shape() gives
        // null and no other part is tried.
        if (model instanceof HumanoidModel<?> humanoid) {
            /* Humanoids name their arms; players also have a sleeve over each. */
            ModelPart arm = right ? humanoid.f_102811_ : humanoid.f_102812_;
            ModelPart sleeve = model instanceof PlayerModel<?> player ? right ? player.f_103375_
                                                                              : player.f_103374_
                                                                              : null;
            return shape(arm, sleeve);
        }
        Map<String, ModelPart> named = new LinkedHashMap<>();
        List<ModelPart> unnamed = new ArrayList<>();
        collect(model, named, unnamed);
        String side = right ? "right" : "left";
        String other = right ? "left" : "right";
        // Word groups are the outer loop, so an "arm" anywhere beats every "leg". Within a group,
        // names are tried in the order the tree walk first reached them.
        for (String[] words : LIMB_WORDS) {
            for (Map.Entry<String, ModelPart> entry : named.entrySet()) {
                String name = entry.getKey().toLowerCase(Locale.ROOT);
                // A name must hold this side and not the other. "hind" and "back" keep rear legs
                // out of the "leg" groups.
                if (name.contains(side)
                        && !name.contains(other)
                        && hasAll(name, words)
                        && !name.contains("hind")
                        && !name.contains("back")) {
                    // A part whose cubes give no box yields null, and the search moves on to the
                    // next name.
                    Limb limb = shape(entry.getValue(), null);
                    if (limb != null) {
                        return limb;
                    }
                }
            }
        }
        /* Parts whose names say no side. */
        for (String name : ANY_SIDE) {
            // This lookup is by exact name, in the model's own case, unlike the lower-cased sided
            // search above.
            ModelPart part = named.get(name);
            Limb limb = part == null ? null : shape(part, null);
            if (limb != null) {
                return limb;
            }
        }
        /* Parts no name reaches: take a tall, thin one on this side, the front-most of them. */
        ModelPart best = null;
        float bestFront = Float.MAX_VALUE;
        // Bounds here include the part's offset, so the Y test is in model space. For the right
        // side the X offset (f_104200_) must be at most -0.5, for the left at least 0.5. Parts
        // within half a pixel of the middle never count. Height must be at least 1.2 times the
        // larger of width and depth: 4x12x4 passes (12 >= 4.8), 4x4x4 does not.
        for (ModelPart part : unnamed) {
            float[] bounds = bounds(part, true);
            /* It has to reach down near the ground, sit on this side and be taller than it is wide. */
            if (bounds == null
                    || bounds[4] < 22
                    || (right ? part.f_104200_ > -0.5F : part.f_104200_ < 0.5F)
                    || bounds[4] - bounds[1] < 1.2F * Math.max(bounds[3] - bounds[0], bounds[5] - bounds[2])) {
                continue;
            }
            // Front-most means the smallest Z offset of the part itself, not of its cubes. On a
            // tie the part met first stays.
            if (part.f_104202_ < bestFront) {
                bestFront = part.f_104202_;
                best = part;
            }
        }
        // best has cubes, and shape() falls back to counting flat ones, so this is null only when
        // no part qualified.
        return best == null ? null : shape(best, null);
    }

    private static boolean hasAll(String name, String[] words) {
        for (String word : words) {
            if (!name.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns a limb part's own line and size into the transform drawing it on its own needs: which
     * axis carries it, where it points, and how far it has to shrink (or grow) to meet the player's.
     */
    @Nullable
    private static Limb shape(ModelPart part, @Nullable ModelPart sleeve) {
        /* Flat cubes are left out, unless they are all the part has. */
        float[] box = bounds(part, false, false);
        // Both tries leave out the part's position, since draw() puts the part at the origin.
        if (box == null) {
            box = bounds(part, false, true);
        }
        if (box == null) {
            return null;
        }
        float[] size = {
                box[3] - box[0], box[4] - box[1], box[5] - box[2]
        };
        /* The limb runs along its longest axis; ties go to the vertical. */
        int axis = size[1] >= size[0] && size[1] >= size[2] ? 1 : size[0] >= size[2] ? 0 : 2;
        // fromMin holds when the minimum end is no farther from the pivot than the maximum end; a
        // tie counts as fromMin.
        boolean fromMin = Math.abs(box[axis]) <= Math.abs(box[axis + 3]); /* the tip hangs off the +end */
        float[] anchor = {
                (box[0] + box[3]) / 2, (box[1] + box[4]) / 2, (box[2] + box[5]) / 2
        };
        // The anchor is the far end on the limb's axis, centred on the other two. A cube spanning
        // y -2..10 and x -2..2 anchors at x 0, y 10.
        anchor[axis] = fromMin ? box[axis + 3] : box[axis];

        /* Turn the limb's axis to line up with the player's arm. */
        Quaternionf turn = new Quaternionf();
        // Each turn maps the far end's direction onto +Y. After the anchor shift the far end sits
        // at the origin and the limb always runs along -Y from it.
        if (axis == 0) {
            turn.rotationZ(fromMin ? (float) Math.PI / 2 : -(float) Math.PI / 2);
        } else if (axis == 2) {
            turn.rotationX(fromMin ? -(float) Math.PI / 2 : (float) Math.PI / 2);
        } else if (!fromMin) {
            turn.rotationX((float) Math.PI);
        }

        float length = size[axis];
        /* The width that shows: the player's arm (plus sleeve) fills a 4x4x12 slot. */
        float thickness = Math.max(size[(axis + 1) % 3], size[(axis + 2) % 3]);

        // The 0.1 floors keep a zero-size axis from dividing by zero. Worked example: a limb 24
        // long and 6 thick gets 12/24 = 0.5. It is then raised to min(1, 4/6) ≈ 0.67, so its width
        // reaches the player's 4, and it stays under 7/6.
        float scale = Mth.m_14036_(ARM_LENGTH / Math.max(length, 0.1F), 0.25F, 2);
        scale = Math.max(scale, Math.min(1, 4 / Math.max(thickness, 0.1F)));
        // The width cap comes last, so it wins. A limb 4 long and 8 thick hits 2 on length, then
        // is cut to 7/8 = 0.875. A 40-thick one ends at 0.175, below the 0.25 floor.
        scale = Math.min(scale, 7 / Math.max(thickness, 0.1F));
        return new Limb(part, sleeve, turn, anchor[0], anchor[1], anchor[2], scale);
    }

    /**
     * Bounding box of a part's cubes and those of its children, in the part's own space or, with
     * {@code inModel}, moved by the part's position. Null when there are no cubes.
     */
    @Nullable
    private static float[] bounds(ModelPart part, boolean inModel) {
        return bounds(part, inModel, true);
    }

    @Nullable
    private static float[] bounds(ModelPart part, boolean inModel, boolean flat) {
        float[] box = {
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                -Float.MAX_VALUE,
                -Float.MAX_VALUE,
                -Float.MAX_VALUE
        };
        addBounds(part,
                inModel ? part.f_104200_ : 0,
                inModel ? part.f_104201_ : 0,
                inModel ? part.f_104202_ : 0,
                box,
                0,
                flat);
        // A min X still above the max X means no cube was added: all were skipped, the tree had
        // none, or the fields weren't found.
        return box[0] > box[3] ? null : box;
    }

    private static void addBounds(ModelPart part, float x, float y, float z, float[] box, int depth, boolean flat) {
        // Nesting past depth 8 is ignored. Without the ModelPart fields nothing is added, so every
        // bounds() call returns null and no limb is found.
        if (depth > 8 || !lookFields()) {
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            List<ModelPart.Cube> cubes = (List<ModelPart.Cube>) cubesField.get(part);
            for (ModelPart.Cube cube : cubes) {
                /* Unless flat cubes count, skip those thinner than 0.05 in any direction. */
                if (!flat && Math.min(
                        cube.f_104338_ - cube.f_104335_,
                        Math.min(cube.f_104339_ - cube.f_104336_, cube.f_104340_ - cube.f_104337_)) < 0.05F) {
                    continue;
                }
                // Only the part offsets are summed down the tree; the parts' rotations and scales
                // are not applied to the box.
                box[0] = Math.min(box[0], x + cube.f_104335_);
                box[1] = Math.min(box[1], y + cube.f_104336_);
                box[2] = Math.min(box[2], z + cube.f_104337_);
                box[3] = Math.max(box[3], x + cube.f_104338_);
                box[4] = Math.max(box[4], y + cube.f_104339_);
                box[5] = Math.max(box[5], z + cube.f_104340_);
            }
            for (ModelPart child : children(part).values()) {
                addBounds(child, x + child.f_104200_, y + child.f_104201_, z + child.f_104202_, box, depth + 1, flat);
            }
        } catch (IllegalAccessException e) {
            // Rethrown unchecked so render()'s catch marks the type broken.
            throw new IllegalStateException(e);
        }
    }

    private static void collect(EntityModel<?> model, Map<String, ModelPart> named, List<ModelPart> unnamed) {
        Set<ModelPart> seen = new HashSet<>();
        Deque<ModelPart> todo = new ArrayDeque<>();
        if (model instanceof HierarchicalModel<?> hierarchical) {
            // The root, when there is one, and every non-static ModelPart field up the class chain
            // seed the walk. Models that aren't hierarchical are reached only through these
            // fields.
            todo.add(hierarchical.m_142109_());
        }
        /* Parts the model keeps in its own fields; those also reached by name are dropped at the end. */
        for (Class<?> type = model.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() != ModelPart.class || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    ModelPart part = (ModelPart) field.get(model);
                    if (part != null && seen.add(part)) {
                        unnamed.add(part);
                        todo.add(part);
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    /* A field that can't be read is skipped. */
                }
            }
        }
        while (!todo.isEmpty()) {
            ModelPart part = todo.poll();
            for (Map.Entry<String, ModelPart> child : children(part).entrySet()) {
                // putIfAbsent keeps the first part reached under a repeated name. seen stops a
                // shared part from being walked twice.
                named.putIfAbsent(child.getKey(), child.getValue());
                if (seen.add(child.getValue())) {
                    todo.add(child.getValue());
                }
            }
        }
        // What remains are field parts that no child name reaches; only the last fallback in
        // find() uses them.
        unnamed.removeAll(named.values());
    }

    private static Map<String, ModelPart> children(ModelPart part) {
        if (!lookFields()) {
            // Without the fields every part looks childless.
            return Map.of();
        }
        try {
            @SuppressWarnings("unchecked")
            Map<String, ModelPart> children = (Map<String, ModelPart>) childrenField.get(part);
            return children;
        } catch (IllegalAccessException e) {
            return Map.of();
        }
    }

    private static boolean lookFields() {
        // The lookup runs once. If either field is missing, this answers false from then on
        // without logging again.
        if (!lookedForFields) {
            lookedForFields = true;
            try {
                cubesField = ObfuscationReflectionHelper.findField(ModelPart.class, "f_104212_");
                childrenField = ObfuscationReflectionHelper.findField(ModelPart.class, "f_104213_");
            } catch (RuntimeException e) {
                LOG.warn("Wukong: creatures' hands can't be shown in first person", e);
            }
        }
        return cubesField != null && childrenField != null;
    }
}
