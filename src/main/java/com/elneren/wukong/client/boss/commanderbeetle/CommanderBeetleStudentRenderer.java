/*
 * Draws the student with its baked model and one fixed texture, scaled by 1.08 with a 0.45 shadow.
 * In action 5 it sinks and shrinks over twelve ticks of action age and then stops drawing.
 */
package com.elneren.wukong.client.boss.commanderbeetle;

import com.elneren.wukong.boss.commanderbeetle.CommanderBeetleStudentEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** 学徒渲染器：死亡动作时下沉并缩小，随后隐藏。 */
public class CommanderBeetleStudentRenderer extends MobRenderer<CommanderBeetleStudentEntity, CommanderBeetleStudentModel> {
    public static final ResourceLocation TEXTURE = CommanderBeetleRenderer.tex("sword_daoist");
    public static final float SCALE = 1.08f;

    public CommanderBeetleStudentRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CommanderBeetleStudentModel(
                ctx.m_174023_(CommanderBeetleStudentModel.LAYER)), 0.45f);
    }

    @Override
    public ResourceLocation m_5478_(CommanderBeetleStudentEntity e) { return TEXTURE; }

    @Override
    protected void m_7546_(CommanderBeetleStudentEntity e, PoseStack pose, float pt) {
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(CommanderBeetleStudentEntity e, float yaw, float pt, PoseStack pose,
                        MultiBufferSource buffer, int light) {
        if (e.getAction() == 5) {
            // At action age 6, t is 0.5: the model is lowered 0.2 blocks and scaled to 0.85.
            float t = Mth.m_14036_(e.actionAge(pt) / 12f, 0f, 1f);
            // Past 0.85, that is after 10.2 ticks, nothing is drawn at all.
            if (t > 0.85f) {
                return;
            }
            // The push and pop keep the sink and shrink from reaching anything drawn after this
            // entity.
            pose.m_85836_();
            pose.m_85837_(0, -t * 0.4, 0);
            pose.m_85841_(1f - t * 0.3f, 1f - t * 0.3f, 1f - t * 0.3f);
            super.m_7392_(e, yaw, pt, pose, buffer, light);
            pose.m_85849_();
            return;
        }
        super.m_7392_(e, yaw, pt, pose, buffer, light);
    }
}
