// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.entity.EntityRenderer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;
    private final Font font;
    protected float f_114477_;
    protected float f_114478_ = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
        this.font = context.m_174028_();
    }

    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        if (!entity.m_6000_(camX, camY, camZ)) return false;
        if (entity.f_19811_) return true;
        // No fallback box is used; the game swaps a NaN or zero-size culling box for a fixed box
        // around the entity before this test.
        return frustum.m_113029_(entity.m_6921_().m_82400_(0.5));
    }

    public Vec3 m_7860_(T entity, float partialTick) {
        return Vec3.f_82478_;
    }

    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        if (m_6512_(entity)) m_7649_(entity, entity.m_5446_(), poseStack, buffers, light);
    }

    protected boolean m_6512_(T entity) {
        return entity.m_8077_();
    }

    protected void m_7649_(T entity, Component name, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Draws only a background quad as wide as the text, never the text itself, and skips the
        // distance limit the game applies to name tags.
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, entity.m_20206_() + 0.5F, 0.0F);
        poseStack.m_252781_(f_114476_.m_253208_());
        poseStack.m_85841_(-0.025F, -0.025F, 0.025F);
        float x = -font.m_92852_(name) / 2.0F;
        Matrix4f m = poseStack.m_85850_().m_252922_();
        VertexConsumer v = buffers.m_6299_(RenderType.m_269166_());
        v.m_252986_(m, x, 0, 0).m_193479_(0x40000000).m_5752_();
        v.m_252986_(m, x, 9, 0).m_193479_(0x40000000).m_5752_();
        v.m_252986_(m, -x, 9, 0).m_193479_(0x40000000).m_5752_();
        v.m_252986_(m, -x, 0, 0).m_193479_(0x40000000).m_5752_();
        poseStack.m_85849_();
    }

    public abstract ResourceLocation m_5478_(T entity);

    public Font m_114481_() {
        return font;
    }

    public final int m_114505_(T entity, float partialTick) {
        return LevelRenderer.m_109541_(entity.m_9236_(), entity.m_20183_());
    }
}
