/*
 * Builds every rock from textured boxes, with no model. Their motion comes from static functions
 * on the rock entity, fed with the interpolated age. box emits six faces through quad and vertex,
 * all using the current pose's matrices and one texture.
 */
package com.elneren.wukong.client.boss.langbawbaw;

import com.elneren.wukong.boss.langbawbaw.LangBawBawRockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The boss-spawned ground rocks: mode 0 is a jagged spike rising out of the
 * ground with a seeded skew, any other mode a flat slab.
 */
public class LangBawBawRockRenderer extends EntityRenderer<LangBawBawRockEntity> {
    public static final ResourceLocation ROCK =
        ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/lang_baw_baw/rock.png");

    public LangBawBawRockRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(LangBawBawRockEntity rock, float yaw, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        float age = rock.age(partial);
        VertexConsumer vertices = buffers.m_6299_(RenderType.m_110458_(ROCK));
        if (rock.mode() == 0) {
            float up = LangBawBawRockEntity.spikeUp(age, rock.delay());
            // Nothing is drawn until the spike has risen past 0.01.
            if (up > 0.01F) spike(rock, up, rock.height(), pose, vertices, light);
        } else {
            slab(rock, age, pose, vertices, light);
        }
        super.m_7392_(rock, yaw, partial, pose, buffers, light);
    }

    /** Stacked jagged segments with a per-entity seeded skew, sunk into the ground until fully risen. */
    private static void spike(LangBawBawRockEntity rock, float up, float height,
                              PoseStack pose, VertexConsumer vertices, int light) {
        // Seeding from the entity id reproduces the same skew and twists every frame. The random
        // calls must keep their order, since each value depends on how many came before.
        RandomSource random = RandomSource.m_216335_(rock.m_19879_() * 1301L);
        pose.m_85836_();
        // Sinks the whole spike by its unrisen part: with height 3 and up 0.5, it starts 1.5 below
        // the entity.
        pose.m_85837_(0.0, -height * (1.0F - up), 0.0);
        pose.m_252781_(Axis.f_252436_.m_252977_(random.m_188501_() * 360.0F));
        // The tilts about X and Z stay within ±8 degrees.
        pose.m_252781_(Axis.f_252529_.m_252977_((random.m_188501_() - 0.5F) * 16.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_((random.m_188501_() - 0.5F) * 16.0F));
        // For height 3, base is 0.86, giving segment widths 0.86, 0.602 and 0.327.
        float base = 0.5F + height * 0.12F;
        float[] segWidth = {base, base * 0.7F, base * 0.38F};
        // These add up to 110% of height. With the start at -0.2, the top lands near
        // height*1.1-0.2 plus the 0.15 overlap.
        float[] segHeight = {height * 0.42F, height * 0.36F, height * 0.32F};
        float y = -0.2F;
        for (int i = 0; i < segWidth.length; i++) {
            pose.m_85836_();
            pose.m_85837_(0.0, y, 0.0);
            // This is inside the segment's push/pop, so each segment twists on its own rather than
            // cumulatively.
            pose.m_252781_(Axis.f_252436_.m_252977_(random.m_188501_() * 90.0F));
            pose.m_252781_(Axis.f_252529_.m_252977_((random.m_188501_() - 0.5F) * 10.0F));
            float w = segWidth[i];
            box(pose, vertices, -w / 2.0F, 0.0F, -w / 2.0F, w / 2.0F,
                segHeight[i] + 0.15F, w / 2.0F, light, 0.5F + i * 0.12F);
            pose.m_85849_();
            y += segHeight[i];
        }
        pose.m_85849_();
    }

    /** A flat slab, placed and tilted by {@link LangBawBawRockEntity#slabPose}. */
    private static void slab(LangBawBawRockEntity rock, float age, PoseStack pose,
                             VertexConsumer vertices, int light) {
        // As used here, p[0] is the vertical offset, p[1] the tilt about X and p[2] the offset
        // along the heading.
        float[] p = LangBawBawRockEntity.slabPose(age, rock.height());
        float length = 2.4F;
        pose.m_85836_();
        // The heading rotation comes before the offsets, so p[2] moves the slab along its heading.
        pose.m_252781_(Axis.f_252436_.m_252977_(-rock.heading()));
        pose.m_85837_(0.0, p[0], p[2]);
        pose.m_252781_(Axis.f_252529_.m_252977_(p[1]));
        // The slab is 2.8 wide, 0.6 thick from y -0.25 to 0.35, and 2.4 long.
        box(pose, vertices, -1.4F, -0.25F, -length / 2.0F, 1.4F, 0.35F, length / 2.0F, light, 1.0F);
        pose.m_85849_();
    }

    /**
     * Draws an axis-aligned box in the current pose with outward normals. scale is the largest UV
     * on every face, so a scale below 1 uses only part of the texture.
     */
    static void box(PoseStack pose, VertexConsumer vertices,
                    float x0, float y0, float z0, float x1, float y1, float z1,
                    int light, float scale) {
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f matrix = last.m_252922_();
        Matrix3f normals = last.m_252943_();
        float u1 = scale;
        float v1 = scale;
        quad(vertices, matrix, normals, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, u1, v1, 0, -1, 0, light);
        quad(vertices, matrix, normals, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, u1, v1, 0, 1, 0, light);
        quad(vertices, matrix, normals, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, u1, v1, 0, 0, -1, light);
        quad(vertices, matrix, normals, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, u1, v1, 0, 0, 1, light);
        quad(vertices, matrix, normals, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, u1, v1, -1, 0, 0, light);
        quad(vertices, matrix, normals, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, u1, v1, 1, 0, 0, light);
    }

    private static void quad(VertexConsumer vertices, Matrix4f matrix, Matrix3f normals,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float u1, float v1, float nx, float ny, float nz, int light) {
        // Corners a, b, c and d take UVs (0,v1), (u1,v1), (u1,0) and (0,0) in that order.
        vertex(vertices, matrix, normals, ax, ay, az, 0, v1, nx, ny, nz, light);
        vertex(vertices, matrix, normals, bx, by, bz, u1, v1, nx, ny, nz, light);
        vertex(vertices, matrix, normals, cx, cy, cz, u1, 0, nx, ny, nz, light);
        vertex(vertices, matrix, normals, dx, dy, dz, 0, 0, nx, ny, nz, light);
    }

    private static void vertex(VertexConsumer vertices, Matrix4f matrix, Matrix3f normals,
                               float x, float y, float z, float u, float v,
                               float nx, float ny, float nz, int light) {
        // Opaque white, no overlay, the given light, and the normal passed through the normal
        // matrix.
        vertices.m_252986_(matrix, x, y, z)
            .m_6122_(255, 255, 255, 255)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(light)
            .m_252939_(normals, nx, ny, nz)
            .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(LangBawBawRockEntity rock) {
        // Spikes and slabs share this one texture.
        return ROCK;
    }
}
