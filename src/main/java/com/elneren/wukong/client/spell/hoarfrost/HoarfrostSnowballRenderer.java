/*
 * Draws the snowball entity in one of two ways, chosen each frame by giant(). A normal ball
 * renders the vanilla snowball item stack in ground display, rotated, with a fixed 180-degree
 * turn, and enlarged 1.4 times. A giant ball is built from quads: a core sphere plus one smaller
 * sphere per LUMPS row, pushed out along that row's direction and textured with the block snow
 * texture. sphere() walks a latitude/longitude grid and passes each cell corner to point(), which
 * derives the normal, position, colour and UVs. Only the giant path reaches the parent render.
 */
package com.elneren.wukong.client.spell.hoarfrost;

import com.elneren.wukong.spell.form.hoarfrost.HoarfrostSnowballEntity;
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

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Hoarfrost's snowball. The normal ball is drawn as the vanilla snowball item;
 * the giant one is a procedural lumpy sphere of snow, lit at least to a fixed
 * minimum brightness, that rolls along its heading (or turns slowly while held).
 */
public class HoarfrostSnowballRenderer extends EntityRenderer<HoarfrostSnowballEntity> {
    private static final ResourceLocation SNOW =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/snow.png");
    /**
     * One shared stack, reused for every normal ball's item render.
     */
    private static final ItemStack SNOWBALL = new ItemStack(Items.f_42452_);

    /** Surface lumps: direction (x, y, z) and radius relative to the ball. */
    public static final float[][] LUMPS = {
            {0.6f, 0.6f, 0.5f, 0.42f}, {-0.7f, 0.3f, 0.6f, 0.38f}, {0.2f, -0.7f, 0.65f, 0.4f},
            {-0.4f, -0.4f, -0.8f, 0.36f}, {0.8f, -0.2f, -0.5f, 0.34f}, {-0.1f, 0.9f, -0.4f, 0.35f},
            {0.0f, 0.1f, 1.0f, 0.3f}
    };

    public HoarfrostSnowballRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        f_114477_ = 0.3f;
    }

    @Override
    public void m_7392_(HoarfrostSnowballEntity ball, float yaw, float partialTick,
                        PoseStack pose, MultiBufferSource bufferSource, int light) {
        // Normal balls take the item path and return early, so the parent render at the end runs
        // only for giant balls.
        if (!ball.giant()) {
            pose.m_85836_();
            pose.m_252880_(0.0F, 0.15F, 0.0F);
            pose.m_252781_(this.f_114476_.m_253208_());
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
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
            return;
        }

        // Age in ticks plus the frame fraction, so the spin advances smoothly between ticks. For
        // example, tick 10 at partialTick 0.5 gives 10.5, which is 252 degrees of roll for a free
        // ball.
        float time = (float) ball.f_19797_ + partialTick;
        // The larger of the incoming packed light and a fixed packed value built from 10 and 15.
        // Brighter incoming light is kept as it is.
        int lumpy = Math.max(light, LightTexture.m_109885_(10, 15));
        VertexConsumer consumer = bufferSource.m_6299_(
                RenderType.m_110458_(SNOW));
        pose.m_85836_();
        // Raises the centre by 0.7, just under the 0.72 core radius, so the bottom of the ball
        // sits near the entity's base point.
        pose.m_252880_(0.0F, 0.7F, 0.0F);
        // A free ball first turns to its yaw, blended by partialTick between the previous and
        // current value and negated, then rolls at 24 degrees per tick. A held ball skips the
        // heading and only turns at 3 degrees per tick.
        if (!ball.held()) {
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    -Mth.m_14179_(partialTick, ball.f_19859_, ball.m_146908_())));
            pose.m_252781_(Axis.f_252529_.m_252977_(time * 24.0F));
        } else {
            pose.m_252781_(Axis.f_252529_.m_252977_(time * 3.0F));
        }

        // The core uses shade 1.0, which gives colour 255. Each lump uses 0.93, which gives 237,
        // so the lumps read slightly darker.
        sphere(consumer, pose, 0.0F, 0.0F, 0.0F, 0.72F, lumpy, 1.0F);
        for (float[] lump : LUMPS) {
            // lump centres sit at 78% of the ball's radius along their direction
            float len = Mth.m_14116_(lump[0] * lump[0] + lump[1] * lump[1] + lump[2] * lump[2]);
            // 0.5616 is 0.78 times 0.72, and dividing by len normalises the direction. For
            // example, the last lump (0, 0.1, 1.0) has len of about 1.005, so its centre sits near
            // (0, 0.056, 0.559) with radius 0.216.
            float push = 0.5616f / len;
            sphere(consumer, pose, lump[0] * push, lump[1] * push, lump[2] * push,
                    0.72f * lump[3], lumpy, 0.93f);
        }
        pose.m_85849_();
        super.m_7392_(ball, yaw, partialTick, pose, bufferSource, light);
    }

    /** A tessellated sphere of snow. {@code shade} darkens its colour. */
    public static void sphere(VertexConsumer consumer, PoseStack pose, float centerX, float centerY, float centerZ,
                               float radius, int light, float shade) {
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Matrix3f normal = pose.m_85850_().m_252943_();
        // 8 latitude bands by 12 longitude steps give 96 quads and 384 vertices per call. The core
        // plus seven lumps make 768 quads for each giant ball.
        int latitudes = 8;
        int longitudes = 12;
        for (int lat = 0; lat < latitudes; lat++) {
            // Latitude runs from -pi/2 at the bottom pole, where ny is -1, up to +pi/2 at the top.
            // Band 0 spans -pi/2 to -3pi/8.
            float a0 = (float) Math.PI * lat / latitudes - (float) Math.PI / 2.0F;
            float a1 = (float) Math.PI * (lat + 1) / latitudes - (float) Math.PI / 2.0F;
            for (int lon = 0; lon < longitudes; lon++) {
                float b0 = (float) (Math.PI * 2) * lon / longitudes;
                float b1 = (float) (Math.PI * 2) * (lon + 1) / longitudes;
                // u runs 0 to 1 round the ball and v runs 0 to 1 from pole to pole. point()
                // doubles u, so the texture repeats twice round the circumference.
                float u0 = (float) lon / longitudes;
                float u1 = (float) (lon + 1) / longitudes;
                float v0 = (float) lat / latitudes;
                float v1 = (float) (lat + 1) / latitudes;
                // Corners are emitted in the fixed order (a0,b0), (a0,b1), (a1,b1), (a1,b0),
                // giving one four-vertex quad per grid cell.
                point(consumer, matrix, normal, centerX, centerY, centerZ, radius, a0, b0, u0, v0, light, shade);
                point(consumer, matrix, normal, centerX, centerY, centerZ, radius, a0, b1, u1, v0, light, shade);
                point(consumer, matrix, normal, centerX, centerY, centerZ, radius, a1, b1, u1, v1, light, shade);
                point(consumer, matrix, normal, centerX, centerY, centerZ, radius, a1, b0, u0, v1, light, shade);
            }
        }
    }

    private static void point(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                              float centerX, float centerY, float centerZ, float radius,
                              float lat, float lon, float u, float v, int light, float shade) {
        // The normal comes from spherical coordinates and has unit length. The vertex is the
        // centre plus this normal times the radius, so the same vector also serves as the lighting
        // normal.
        float nx = Mth.m_14089_(lat) * Mth.m_14089_(lon);
        float ny = Mth.m_14031_(lat);
        float nz = Mth.m_14089_(lat) * Mth.m_14031_(lon);
        // Blue gets 6 more, capped at 255. Full shade therefore stays white (255, 255, 255), while
        // shade 0.93 gives (237, 237, 243), a faint blue tint.
        int c = (int) (255.0f * shade);
        consumer.m_252986_(matrix, centerX + nx * radius, centerY + ny * radius, centerZ + nz * radius)
                .m_6122_(c, c, Math.min(255, c + 6), 255)
                .m_7421_(u * 2.0f, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, nx, ny, nz)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(HoarfrostSnowballEntity entity) {
        // Both sizes report the snow block texture, even though the normal ball draws an item
        // model instead.
        return SNOW;
    }
}
