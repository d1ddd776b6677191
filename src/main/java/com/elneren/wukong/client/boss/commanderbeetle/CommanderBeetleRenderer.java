/*
 * Draws the beetle through its model at 1.7 times size, then, unless the death timer is running,
 * adds glow effects built from model points. Each frame the two blade trails are either extended
 * or cleared depending on whether the current action is in a swing window, and the wind rings,
 * shell glows and blade glint run only in their own action and age windows. Effect positions come
 * from the model's current pose, carried into entity space by a matrix that mimics the renderer's
 * own transform. Per-entity trail state lives in a weak map, and an extra layer draws the glow
 * texture over the model.
 */
package com.elneren.wukong.client.boss.commanderbeetle;

import com.elneren.wukong.boss.commanderbeetle.CommanderBeetleEntity;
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

/**
 * 赤额虎先锋渲染器 — 烘模 + 钐刀拖尾 + 态效果（聚风环/壳上毒光/刀身寒芒）。
 */
public class CommanderBeetleRenderer extends MobRenderer<CommanderBeetleEntity, CommanderBeetleModel> {

    public static final ResourceLocation TEXTURE = tex("commander_beetle");

    private static final RenderType EYES =
            RenderType.m_110488_(tex("commander_beetle_glow"));

    public static final float SCALE = 1.7F;

    /**
     * The same keep time goes both to Trail.add and to Trail.draw, so both use one window.
     */
    private static final float TRAIL_KEEP = 3.5F;
    private static final int WIND = 0xF2EEDC;
    private static final int PALE_GOLD = 0xFFF2D8;
    private static final int POISON = 0x9EDC3C;

    /** 双臂钐刀各一条拖尾（弱引用、实体回收后自动移除）。 */
    private final Map<CommanderBeetleEntity, CommanderBeetleArt.Trail[]> trails = new WeakHashMap<>();

    public CommanderBeetleRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CommanderBeetleModel(ctx.m_174023_(CommanderBeetleModel.LAYER)), 1.0F);
        // The extra layer draws the model a second time with the glow texture.
        this.m_115326_(new EyesLayer(this));
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong",
                "textures/entity/commander_beetle/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(CommanderBeetleEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(CommanderBeetleEntity entity, PoseStack poseStack, float partialTick) {
        // Must match SCALE in toEntity, or effect points would drift off the drawn model.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(CommanderBeetleEntity entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // The parent render runs setupAnim first, so the part poses that point and bladePoint read
        // belong to this frame.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
        if (entity.f_20919_ > 0) {
            return; // 死亡时不画效果
        }
        int act = entity.getAction();
        float age = entity.actionAge(partialTick);
        // Runs on every live frame, not just during effects, so that trails are cleared once a
        // swing window ends.
        blades(entity, act, partialTick, poseStack, buffers);
        // 动作 10：绕身聚风；11：壳上毒光；18：刀身寒芒。
        if (act == 10 && age > 10 && age < 32) {
            gatheringWind(entity, age, poseStack, buffers);
        }
        if (act == 11 && age > 3 && age < 27) {
            bristlingShell(entity, age, partialTick, poseStack, buffers);
        }
        if (act == 18 && age > 28 && age < 43) {
            drawnGlint(entity, age, partialTick, poseStack, buffers);
        }
    }

    /**
     * 模型空间点到实体局部（渲染原点）坐标的变换。
     *
     * 先绕 Y 转 (180°-bodyYaw)，再按 (-SCALE, -SCALE, SCALE) 缩放，最后下移 1.501。
     */
    private static Matrix4f toEntity(CommanderBeetleEntity entity, float partialTick) {
        // Body yaw blended between the previous and current tick values by partialTick, as the
        // drawn model uses.
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        PoseStack ps = new PoseStack();
        ps.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        // The negative X and Y scale repeats the flip that living-entity rendering applies before
        // drawing the model, and the 1.501 shift is the model's offset.
        ps.m_85841_(-SCALE, -SCALE, SCALE);
        ps.m_252880_(0.0F, -1.501F, 0.0F);
        return ps.m_85850_().m_252922_();
    }

    /** 钐刀挥击段：按动作与动作时长判定。 */
    private static boolean swinging(int act, float age) {
        // Bounds are exclusive, e.g. action 5 at age 45 is in its second window (42–47), while age
        // 42 exactly is not.
        return switch (act) {
            case 3 -> age > 11 && age < 19;
            case 4 -> age > 8 && age < 27;
            case 5 -> age > 6 && age < 34 || age > 42 && age < 47;
            case 8 -> age > 1 && age < 10;
            case 9 -> age > 15 && age < 20;
            case 10 -> age > 6 && age < 12 || age > 30 && age < 41;
            case 14 -> age > 2 && age < 10;
            case 17 -> age > 5 && age < 19;
            case 18 -> age > 5 && age < 29 || age > 41 && age < 47;
            case 19 -> age > 6 && age < 13 || age > 21 && age < 26;
            default -> false;
        };
    }

    /**
     * 双臂钐刀拖尾：以刀尖与刀身 0.35 处为两沿，拖尾点跟世界位置，非挥击段即清空。
     * 左刀用 WIND 色、右刀用 PALE_GOLD 色。
     */
    private void blades(CommanderBeetleEntity entity, int act, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers) {
        // One pair per entity, index 0 for the right blade and 1 for the left.
        CommanderBeetleArt.Trail[] trs = trails.computeIfAbsent(entity,
                e -> new CommanderBeetleArt.Trail[]{new CommanderBeetleArt.Trail(),
                        new CommanderBeetleArt.Trail()});
        // Outside a swing both trails are emptied, so the next swing starts a fresh trail instead
        // of joining to the old one.
        if (!swinging(act, entity.actionAge(partialTick))) {
            trs[0].clear();
            trs[1].clear();
            return;
        }
        Matrix4f k2e = toEntity(entity, partialTick);
        // Time in ticks that includes the partial tick, so trail timestamps advance smoothly
        // between ticks.
        float nowT = entity.f_19797_ + partialTick;
        // The entity's position blended for this frame; adding offsets to it turns them into world
        // points, so a trail stays put as the beetle moves.
        Vec3 render = new Vec3(
                Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        VertexConsumer gv = buffers.m_6299_(CommanderBeetleArt.GLOW);
        for (int k = 0; k < 2; k++) {
            boolean left = k == 1;
            Vector3f tip = ((CommanderBeetleModel) f_115290_).bladePoint(left, 1.0F);
            Vector3f back = ((CommanderBeetleModel) f_115290_).bladePoint(left, 0.35F);
            // A missing bone empties that side's trail instead of drawing from stale points.
            if (tip == null || back == null) {
                trs[k].clear();
                continue;
            }
            Vector3f e = k2e.transformPosition(tip), o = k2e.transformPosition(back);
            // The tip and the 0.35 point become the trail's two edges; draw is given the same
            // origin so it can turn world points back into coordinates relative to the pose.
            trs[k].add(nowT, render.m_82520_(e.x, e.y, e.z), render.m_82520_(o.x, o.y, o.z), TRAIL_KEEP);
            trs[k].draw(pose, gv, render, nowT, TRAIL_KEEP,
                    left ? WIND : PALE_GOLD, left ? 0.75F : 0.6F);
        }
    }

    /**
     * 聚风：三道弧环随进度收拢、展开并旋转，每段沿弧两端渐隐、向外沿透明。
     */

    private void gatheringWind(CommanderBeetleEntity entity, float age, PoseStack ps,
            MultiBufferSource buffers) {
        // Maps ages 11..31 to 0..1.
        float prog = Mth.m_14036_((age - 11) / 20.0F, 0.0F, 1.0F);
        VertexConsumer gv = buffers.m_6299_(CommanderBeetleArt.GLOW);
        Matrix4f pose = ps.m_85850_().m_252922_();
        for (int k = 0; k < 3; k++) {
            // Rings shrink as prog rises: ring 0 goes from 3.6 to 2.2, ring 2 from 2.6 to 1.2.
            float rad = 3.6F - 1.4F * prog - k * 0.5F;
            float y = 0.5F + k * 0.75F;                 // 三环逐层升高
            float spin = age * (0.5F + 0.12F * k) + k * 2.1F;
            float arc = 2.2F + prog * 1.6F;             // 弧长随进度展开
            float a = (0.18F + 0.4F * prog) * (k == 1 ? 1.0F : 0.75F); // 中环最耀
            int seg = 16;
            for (int i = 0; i < seg; i++) {
                float th = spin + arc * i / seg;
                float th2 = spin + arc * (i + 1) / seg;
                // Sine over half a turn: 0 at both arc ends and 1 in the middle, so each arc fades
                // in and out along its length.
                float taper = Mth.m_14031_((float) Math.PI * i / seg);
                float taper2 = Mth.m_14031_((float) Math.PI * (i + 1) / seg);
                float tk = 0.08F + 0.12F * prog;
                float y1 = y + Mth.m_14031_(th * 1.7F) * 0.15F;   // 沿环起伏
                float y2 = y + Mth.m_14031_(th2 * 1.7F) * 0.15F;
                // The lower edge at the ring radius carries the colour, and the upper edge 0.05
                // further in has zero alpha, which gives a soft fade across the band.
                CommanderBeetleArt.vertex(gv, pose,
                        Mth.m_14089_(th) * rad, y1 - tk, Mth.m_14031_(th) * rad, WIND, a * taper);
                CommanderBeetleArt.vertex(gv, pose,
                        Mth.m_14089_(th2) * rad, y2 - tk, Mth.m_14031_(th2) * rad, WIND, a * taper2);
                CommanderBeetleArt.vertex(gv, pose,
                        Mth.m_14089_(th2) * (rad - 0.05F), y2 + tk, Mth.m_14031_(th2) * (rad - 0.05F), WIND, 0.0F);
                CommanderBeetleArt.vertex(gv, pose,
                        Mth.m_14089_(th) * (rad - 0.05F), y1 + tk, Mth.m_14031_(th) * (rad - 0.05F), WIND, 0.0F);
            }
        }
    }

    /** 相机朝向下屏幕的右、上基向量。 */

    private Vector3f[] facingCamera() {
        // Camera yaw and pitch in degrees, read from the dispatcher's camera.
        float yaw = f_114476_.f_114358_.m_90590_();
        float pitch = f_114476_.f_114358_.m_90589_();
        return new Vector3f[]{ // [屏右, 屏上]
                new Vector3f(Mth.m_14089_(yaw * 0.017453292F), 0.0F, Mth.m_14031_(yaw * 0.017453292F)),
                new Vector3f(-Mth.m_14031_(yaw * 0.017453292F) * Mth.m_14031_(pitch * 0.017453292F),
                        Mth.m_14089_(pitch * 0.017453292F),
                        Mth.m_14089_(yaw * 0.017453292F) * Mth.m_14031_(pitch * 0.017453292F))};
    }

    /**
     * 壳上毒光：shell 骨上四点发光，前 15 tick 渐强，之后脉动。
     */
    private void bristlingShell(CommanderBeetleEntity entity, float age, float partialTick,
            PoseStack ps, MultiBufferSource buffers) {
        Matrix4f k2e = toEntity(entity, partialTick);
        Vector3f[] cam = facingCamera();
        VertexConsumer gv = buffers.m_6299_(CommanderBeetleArt.GLOW);
        // Ramps from 0 to 1 between ages 3 and 15, then pulses between 0.6 and 1.0.
        float prog = age < 15 ? Mth.m_14036_((age - 3) / 12.0F, 0.0F, 1.0F)
                : (0.8F + 0.2F * Mth.m_14031_(age * 2.0F));
        // Four spots on the shell bone in pixel units, on a left/right symmetric layout.
        float[][] gen = {{0.0F, -6.6F, 1.0F}, {-3.6F, -4.0F, 4.6F}, {3.6F, -4.0F, 4.6F}, {0.0F, -2.0F, 6.8F}};
        for (int i = 0; i < gen.length; i++) {
            Vector3f bm = ((CommanderBeetleModel) f_115290_).point("shell", gen[i][0], gen[i][1], gen[i][2]);
            if (bm == null) continue;
            Vector3f gs = k2e.transformPosition(bm);
            // Flicker between 0.7 and 1.0, with a different phase for each spot through i·1.9.
            float blink = 0.85F + 0.15F * Mth.m_14031_(age * 1.6F + i * 1.9F);
            CommanderBeetleArt.glow(ps.m_85850_().m_252922_(), gv, gs, cam[0], cam[1],
                    (0.3F + 0.25F * prog) * blink, POISON, 0.5F * prog * blink);
        }
    }

    /**
     * 刀身寒芒：沿左刀画一条细光带，并有一点亮星随进度两次扫过刀身。
     */
    private void drawnGlint(CommanderBeetleEntity entity, float age, float partialTick,
            PoseStack ps, MultiBufferSource buffers) {
        Matrix4f k2e = toEntity(entity, partialTick);
        Vector3f[] cam = facingCamera();
        VertexConsumer gv = buffers.m_6299_(CommanderBeetleArt.GLOW);
        Matrix4f pose = ps.m_85850_().m_252922_();
        // Ages 28..43 map to 0..1.
        float prog = Mth.m_14036_((age - 28) / 15.0F, 0.0F, 1.0F);
        Vector3f last = null;
        // Nine samples from t=0.1 to t=1.0 give eight quads along the left blade.
        for (int i = 0; i <= 8; i++) {
            Vector3f bm = ((CommanderBeetleModel) f_115290_).bladePoint(true, 0.1F + 0.9F * i / 8.0F);
            // If the blade bone is missing, the band and the spark are both skipped.
            if (bm == null) return;
            Vector3f gs = k2e.transformPosition(bm);
            if (last != null) {
                // The band is offset along screen-up by ±0.03, so it is 0.06 wide and faces the
                // camera.
                Vector3f p = new Vector3f(cam[1]).mul(0.03F);
                CommanderBeetleArt.vertex(gv, pose, last.x - p.x, last.y - p.y, last.z - p.z, PALE_GOLD, 0.7F);
                CommanderBeetleArt.vertex(gv, pose, gs.x - p.x, gs.y - p.y, gs.z - p.z, PALE_GOLD, 0.7F);
                CommanderBeetleArt.vertex(gv, pose, gs.x + p.x, gs.y + p.y, gs.z + p.z, PALE_GOLD, 0.7F);
                CommanderBeetleArt.vertex(gv, pose, last.x + p.x, last.y + p.y, last.z + p.z, PALE_GOLD, 0.7F);
            }
            last = gs;
        }
        // prog·2 mod 1 sends the spark up the blade twice, e.g. prog 0.25 and 0.75 both give
        // t=0.575, and at prog 1 it comes back to t=0.15.
        Vector3f tip = ((CommanderBeetleModel) f_115290_).bladePoint(true, 0.15F + 0.85F * (prog * 2.0F % 1.0F));
        if (tip != null)
            CommanderBeetleArt.glow(pose, gv, k2e.transformPosition(tip), cam[0], cam[1],
                    0.22F + 0.1F * prog, 0xFFFFFF, 0.9F);
    }

    private static class EyesLayer extends RenderLayer<CommanderBeetleEntity, CommanderBeetleModel> {

        EyesLayer(RenderLayerParent<CommanderBeetleEntity, CommanderBeetleModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                CommanderBeetleEntity entity, float limbSwing, float limbSwingAmount,
                float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // 动作 10、2 时眼光更亮。
            float b = (entity.getAction() == 10
                    || entity.getAction() == 2) ? 0.95F : 0.6F;
            // The brightness value scales the red, green and blue of the overlay pass; alpha stays
            // at 1.
            this.m_117386_().m_7695_(poseStack,
                    buffers.m_6299_(CommanderBeetleRenderer.EYES),
                    15728640, OverlayTexture.f_118083_, b, b, b, 1.0F);
        }
    }
}
