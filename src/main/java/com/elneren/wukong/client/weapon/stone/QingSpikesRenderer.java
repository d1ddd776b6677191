package com.elneren.wukong.client.weapon.stone;

import com.elneren.wukong.weapon.stone.QingSpikesEntity;
import com.elneren.wukong.weapon.stone.StoneStaves;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the spike wave: once the entity has burst, ground spikes shoot up across a
 * 150° arc in front of it — the centre spike tallest, the edges shorter — and sink back
 * down near the end.
 */
public class QingSpikesRenderer extends EntityRenderer<QingSpikesEntity> {

    /** Number of spikes in the fan. */
    private static final int SPIKES = 7;

    public QingSpikesRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(QingSpikesEntity spikes, float entityYaw, float partial,
                        PoseStack pose, MultiBufferSource buffer, int packedLight) {
        int burstAge = spikes.burstAge();
        if (burstAge < 0) {
            return; // not burst yet, nothing to draw
        }

        // Local age since the burst, for the short emergence animation.
        float age = spikes.f_19797_ + partial - burstAge;
        // Full height by age 3; the ease-out below turns rise 0.5 (age 1.5) into 0.75.
        float rise = Mth.m_14036_(age / 3f, 0f, 1f);
        rise = 1f - (1f - rise) * (1f - rise);              // shoot up fast
        // Starts at age 18 and is fully down by age 26.
        float sink = Mth.m_14036_((age - 18f) / 8f, 0f, 1f); // sink back down near the end

        // Geometry in a LOCAL frame (+Z = cast direction); one rotation by the cast
        // direction plus each spike's offset along the arc places the whole row.
        var stack = new ItemStack(StoneStaves.QING_GROUND_SPIKE.get());
        var mc = Minecraft.m_91087_();

        for (int i = 0; i < SPIKES; i++) {
            // For SPIKES = 7: i = 0 gives -0.5, i = 3 gives 0, i = 6 gives 0.5.
            float t = (i / (float) (SPIKES - 1)) - 0.5F;     // –0.5 .. 0.5 across the row
            // -75° to +75°, 25° between neighbours.
            float arc = t * 150.0F;
            // Centre (i = 3): 2 + 1 + 0 = 3.0; edges (i = 0, 6): 2.0; i = 1: 2.33 + 0.2 = 2.53.
            float size = 2.0F + 1.0F * (1f - Math.abs(t) * 2f) + 0.2f * ((i * 7) % 3);
            // Distance ahead of the entity: centre 0.35, i = 0 gives 0.525.
            float range = 0.25F + 0.55F * Math.abs(t) + 0.1f * (i % 2);

            // Pushed and popped per spike so the transforms don't pile up across the fan.
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(-spikes.facing() - arc)); // swing out along the row
            // The lowering scales with size, so each spike sits a full size below at rise 0 and
            // again at sink 1.
            pose.m_85837_(0, -(1.0 - rise) * size - sink * size, range);             // emerge / sink
            pose.m_252781_(Axis.f_252529_.m_252977_(8f + 12f * Math.abs(t)));  // lean outward, more at the edges
            pose.m_252781_(Axis.f_252436_.m_252977_(-90f));  // turn the spike side-on
            pose.m_85841_(size, size, size);

            // Applied after the scale, so it lifts each spike by 0.5 * size.
            pose.m_85837_(0, 0.5F, 0);

            mc.m_91291_().m_269128_(stack, ItemDisplayContext.NONE, packedLight, OverlayTexture.f_118083_,
                    pose, buffer, spikes.m_9236_(), spikes.m_19879_() + i);
            pose.m_85849_();
        }

        super.m_7392_(spikes, entityYaw, partial, pose, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(QingSpikesEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
