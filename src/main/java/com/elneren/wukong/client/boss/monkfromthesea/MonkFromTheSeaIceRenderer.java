/*
 * Draws the Monk's thrown ice in one of two ways, chosen by the entity's kind. A snowball is drawn
 * as a scaled item in its own pushed pose and returns early. Anything else is built from spheres
 * by HoarfrostSnowballRenderer, one body and one lump per LUMPS entry, inside one pushed pose that
 * spins with age. Each path pops the pose it pushed, so later drawing starts from the caller's
 * pose.
 */
package com.elneren.wukong.client.boss.monkfromthesea;

import com.elneren.wukong.boss.monkfromthesea.MonkFromTheSeaIceEntity;
import com.elneren.wukong.client.spell.hoarfrost.HoarfrostSnowballRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The Monk from the Sea's ice. A snowball is drawn as the vanilla snowball item; a chunk of ice
 * is a procedural lumpy sphere of packed ice, lit at least to a fixed minimum brightness, that
 * tumbles along its heading (or turns slowly while held).
 */
public class MonkFromTheSeaIceRenderer extends EntityRenderer<MonkFromTheSeaIceEntity> {
    /**
     * Packed-ice texture for the body and the lumps; the texture getter returns it too.
     */
    private static final ResourceLocation ICE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/packed_ice.png");
    /**
     * One stack shared by every snowball.
     */
    private static final ItemStack SNOWBALL = new ItemStack(Items.f_42452_);

    public MonkFromTheSeaIceRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        f_114477_ = 0.3f;
    }

    @Override
    public void m_7392_(MonkFromTheSeaIceEntity ball, float yaw, float partialTick,
                        PoseStack pose, MultiBufferSource bufferSource, int light) {
        // Any kind other than SNOWBALL takes the ice-chunk path below.
        if (ball.kind() == MonkFromTheSeaIceEntity.SNOWBALL) {
            pose.m_85836_();
            pose.m_252880_(0.0F, 0.15F, 0.0F);
            pose.m_252781_(this.f_114476_.m_253208_());
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            // The item is drawn at 1.4 times size; the 0.15 lift comes before the scale, so the
            // lift itself is not scaled.
            pose.m_85841_(1.4F, 1.4F, 1.4F);
            Minecraft.m_91087_().m_91291_().m_269128_(
                    SNOWBALL,
                    ItemDisplayContext.GROUND,
                    light,
                    OverlayTexture.f_118083_,
                    pose,
                    bufferSource,
                    ball.m_9236_(),
                    ball.m_19879_());
            pose.m_85849_();
            // Returning here also skips the base renderer call at the end.
            return;
        }

        // Age in ticks plus the fraction since the last tick, so the spin advances smoothly
        // between ticks.
        float time = (float) ball.f_19797_ + partialTick;
        // The larger packed value wins, so bright surroundings still pass through but the chunk
        // never falls below the fixed floor.
        int lumpy = Math.max(light, LightTexture.m_109885_(10, 15));
        // One consumer is fetched before the push and shared by the body and every lump.
        VertexConsumer consumer = bufferSource.m_6299_(
                RenderType.m_110458_(ICE));
        pose.m_85836_();
        // The chunk is centred in its 0.6 box.
        pose.m_252880_(0.0F, 0.3F, 0.0F);
        // A held chunk skips the heading turn and the fast roll, so it only turns slowly about one
        // axis.
        if (!ball.held()) {
            // Heading is blended from the previous to the current yaw by partialTick, then
            // negated.
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    -Mth.m_14179_(partialTick, ball.f_19859_, ball.m_146908_())));
            // 24 degrees per tick is a full roll every 15 ticks.
            pose.m_252781_(Axis.f_252529_.m_252977_(time * 24.0F));
        } else {
            // 3 degrees per tick turns a held ball once every 120 ticks.
            pose.m_252781_(Axis.f_252529_.m_252977_(time * 3.0F));
        }

        // The main body has radius 0.5 and full brightness.
        HoarfrostSnowballRenderer.sphere(consumer, pose, 0.0F, 0.0F, 0.0F, 0.5F, lumpy, 1.0F);
        // Example: an entry (1, 0, 0, 0.4) has len 1 and push 0.39, so its lump is centred at
        // (0.39, 0, 0) with radius 0.2 and reaches 0.59, past the body's 0.5.
        for (float[] lump : HoarfrostSnowballRenderer.LUMPS) {
            // lump centres sit at 78% of the ball's radius along their direction
            float len = Mth.m_14116_(lump[0] * lump[0] + lump[1] * lump[1] + lump[2] * lump[2]);
            // 0.39 is 0.5 × 0.78; dividing by len normalises the direction, so LUMPS entries
            // need not be unit length but must not be all zero.
            float push = 0.39f / len;
            // A lump's radius is 0.5 × its fourth value, and 0.93 shade darkens lumps against the
            // body.
            HoarfrostSnowballRenderer.sphere(consumer, pose, lump[0] * push, lump[1] * push, lump[2] * push,
                    0.5f * lump[3], lumpy, 0.93f);
        }
        // Popped before the base call, so that call sees the caller's pose and not the spin.
        pose.m_85849_();
        super.m_7392_(ball, yaw, partialTick, pose, bufferSource, light);
    }

    @Override
    public ResourceLocation m_5478_(MonkFromTheSeaIceEntity entity) {
        return ICE;
    }
}
