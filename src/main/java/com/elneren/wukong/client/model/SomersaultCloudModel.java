/*
 * Builds and animates a layered cloud model. createLayer declares a core block, eight puffs placed
 * around it, and two chains of nested child parts: ten under puff_back and six under
 * puff_back_left. It packs them into a LayerDefinition using TEX_W and TEX_H. The constructor
 * resolves 24 slash-separated part paths in the baked tree once and caches the parts by index, so
 * row i of ANIM always drives the part at ANIM_PATHS[i]. Each animation call first resets every
 * part and then adds time-based offsets from that part's row. When drawing, the vertices can
 * optionally be passed through a wrapper that replaces every normal with one fixed,
 * pose-transformed direction.
 */
package com.elneren.wukong.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.joml.Vector3f;

/**
 * The type parameter only bounds the entity passed to m_6973_. The animation reads ageInTicks
 * alone and ignores the entity and the limb and head arguments.
 */
public class SomersaultCloudModel<T extends Entity> extends HierarchicalModel<T> {

    /**
     * The constructor looks parts up by the names createLayer gives them, so the ModelPart it
     * receives must have that tree.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "somersault_cloud"), "main");

    /**
     * Both values are passed to m_171565_ in createLayer. Every m_171514_ offset in the layer
     * stays within 0..127 horizontally and 0..63 vertically; the largest are 118 and 59.
     */
    public static final int TEX_W = 128;
    public static final int TEX_H = 64;

    public static final float SEAT_HEIGHT = 0.46875f;
    public static final float VISUAL_RADIUS = 1.707326f;

    /**
     * m_7695_ reads this on every call and, when it is true, wraps the buffer in UpNormalConsumer,
     * so a change takes effect on the next draw.
     */
    public boolean flatLighting = true;

    private final ModelPart root;
    /**
     * This is filled once in the constructor in ANIM_PATHS order and never reassigned, so index i
     * here, in ANIM_PATHS and in ANIM all refer to the same part.
     */
    private final ModelPart[] animParts;

    /**
     * The root is kept as given, for m_142109_ and for the per-call reset. The 24 animated parts
     * are resolved up front, so m_6973_ does no string splitting or lookups.
     */
    public SomersaultCloudModel(ModelPart root) {
        super(RenderType::m_110473_);
        this.root = root;
        this.animParts = new ModelPart[ANIM_PATHS.length];
        // Each path starts at root and calls m_171324_ once per "/" segment. For example,
        // "puff_back/tail_0/tail_1" takes three steps: root to puff_back to tail_0 to tail_1.
        // Every segment must match a name given to m_171599_ in createLayer, so renaming a part
        // there means editing its path too.
        for (int i = 0; i < ANIM_PATHS.length; i++) {
            ModelPart part = root;
            for (String name : ANIM_PATHS[i].split("/")) {
                part = part.m_171324_(name);
            }
            animParts[i] = part;
        }
    }

    // ── Animation data ───────────────────────────────────────────────────
    // Per part: bobAmpY[0], speed[1], phase[2], offsetAmp X/Z[3..4], rotAmp XYZ[5..7],
    // swayFreq[8], swayPhase[9].

    private static final String[] ANIM_PATHS = {
            "puff_front", "puff_front_left", "puff_left", "puff_back_left",
            "puff_back", "puff_back_right", "puff_right", "puff_front_right",
            "puff_back/tail_0",
            "puff_back/tail_0/tail_1",
            "puff_back/tail_0/tail_1/tail_2",
            "puff_back/tail_0/tail_1/tail_2/tail_3",
            "puff_back/tail_0/tail_1/tail_2/tail_3/tail_4",
            "puff_back/tail_0/tail_1/tail_2/tail_3/tail_4/tail_5",
            "puff_back/tail_0/tail_1/tail_2/tail_3/tail_4/tail_5/tail_6",
            "puff_back/tail_0/tail_1/tail_2/tail_3/tail_4/tail_5/tail_6/tail_7",
            "puff_back/tail_0/tail_1/tail_2/tail_3/tail_4/tail_5/tail_6/tail_7/tail_8",
            "puff_back/tail_0/tail_1/tail_2/tail_3/tail_4/tail_5/tail_6/tail_7/tail_8/tail_9",
            "puff_back_left/curl_0",
            "puff_back_left/curl_0/curl_1",
            "puff_back_left/curl_0/curl_1/curl_2",
            "puff_back_left/curl_0/curl_1/curl_2/curl_3",
            "puff_back_left/curl_0/curl_1/curl_2/curl_3/curl_4",
            "puff_back_left/curl_0/curl_1/curl_2/curl_3/curl_4/curl_5",
    };

    // 8 puffs: amp=0.35, speed=0.07, phase = -45° × i
    private static final float[][] ANIM = new float[][] {
            {0.35f, 0.07f, 0.0f, 0,0,0,0,0,0,0},
            {0.35f, 0.07f, -0.7853982f, 0,0,0,0,0,0,0},
            {0.35f, 0.07f, -1.5707964f, 0,0,0,0,0,0,0},
            {0.35f, 0.07f, -2.3561945f, 0,0,0,0,0,0,0},
            {0.35f, 0.07f, -3.1415927f, 0,0,0,0,0,0,0},
            {0.35f, 0.07f, -3.9269907f, 0,0,0,0,0,0,0},
            {0.35f, 0.07f, -4.712389f, 0,0,0,0,0,0,0},
            {0.35f, 0.07f, -5.497787f, 0,0,0,0,0,0,0},
            // tail_0..tail_9 — rotation sway, freq=0.07, phase = -0.55 × i
            {0,0,0, 0,0,0.02617994f,  0.06981317f, 0, 0.07f, 0},
            {0,0,0, 0,0,0.028119195f, 0,           0, 0.07f, -0.55f},
            {0,0,0, 0,0,0.030058451f, 0,           0, 0.07f, -1.1f},
            {0,0,0, 0,0,0.031997703f, 0,           0, 0.07f, -1.6500001f},
            {0,0,0, 0,0,0.03393696f,  0,           0, 0.07f, -2.2f},
            {0,0,0, 0,0,0.035876215f, 0,           0, 0.07f, -2.75f},
            {0,0,0, 0,0,0.03781547f,  0,           0, 0.07f, -3.3000002f},
            {0,0,0, 0,0,0.03975472f,  0,           0, 0.07f, -3.8500001f},
            {0,0,0, 0,0,0.041693974f, 0,           0, 0.07f, -4.4f},
            {0,0,0, 0,0,0.04363323f,  0,           0, 0.07f, -4.9500003f},
            // curl_0..curl_5 — rotation sway, freq=0.08, phase = 2.1 - 0.55 × i
            {0,0,0, 0,0,0.03141593f,  0.06981317f, 0, 0.08f, 2.1f},
            {0,0,0, 0,0,0.035604715f, 0,           0, 0.08f, 1.55f},
            {0,0,0, 0,0,0.039793506f, 0,           0, 0.08f, 0.9999999f},
            {0,0,0, 0,0,0.043982297f, 0,           0, 0.08f, 0.4499998f},
            {0,0,0, 0,0,0.048171088f, 0,           0, 0.08f, -0.10000014f},
            {0,0,0, 0,0,0.05235988f,  0,           0, 0.08f, -0.6500001f},
    };

    // ── Layer definition ─────────────────────────────────────────────────

    public static LayerDefinition createLayer() {
        // m_171576_ gives the top part of this mesh. Each m_171599_ attaches a named child to the
        // PartDefinition it is called on, which is why the chains keep each returned definition.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // ── Base cloud ──
        root.m_171599_("core", CubeListBuilder.m_171558_()
                        .m_171514_(0, 47).m_171481_(-8.0f, -3.0f, -6.0f, 16.0f, 5.0f, 12.0f)
                        .m_171514_(32, 12).m_171481_(-7.5f, 2.0f, -4.5f, 8.0f, 2.0f, 6.0f)
                        .m_171514_(80, 23).m_171481_(-0.5f, 1.75f, -1.5f, 7.0f, 2.0f, 6.0f)
                        .m_171514_(0, 12).m_171481_(-5.0f, 0.5f, -11.5f, 10.0f, 3.0f, 6.0f)
                        .m_171514_(44, 50).m_171481_(5.0f, 0.0f, -11.0f, 5.0f, 3.0f, 6.0f)
                        .m_171514_(83, 4).m_171481_(7.5f, 0.5f, -4.5f, 5.0f, 3.0f, 7.0f)
                        .m_171514_(63, 10).m_171481_(3.5f, 0.0f, 3.0f, 7.0f, 3.0f, 6.0f)
                        .m_171514_(61, 27).m_171481_(-3.5f, 0.5f, 4.5f, 7.0f, 3.0f, 5.0f).m_171555_(true)
                        .m_171514_(63, 10).m_171481_(-10.5f, 0.0f, 3.0f, 7.0f, 3.0f, 6.0f)
                        .m_171514_(83, 4).m_171481_(-12.5f, 0.5f, -4.5f, 5.0f, 3.0f, 7.0f)
                        .m_171514_(44, 50).m_171481_(-10.0f, 0.0f, -11.0f, 5.0f, 3.0f, 6.0f),
                PartPose.m_171419_(0.0f, 19.5f, 0.0f));

        // ── Directional puffs ──
        root.m_171599_("puff_front", CubeListBuilder.m_171558_()
                .m_171514_(0, 34).m_171481_(-6.0f, -2.0f, -4.0f, 12.0f, 5.0f, 8.0f)
                .m_171514_(35, 29).m_171481_(-5.0f, -3.0f, -3.0f, 10.0f, 1.0f, 6.0f)
                .m_171514_(90, 53).m_171481_(3.0f, 0.0f, -5.5f, 5.0f, 2.0f, 3.0f)
                .m_171514_(46, 27).m_171481_(4.0f, -1.0f, -4.5f, 3.0f, 1.0f, 1.0f)
                .m_171514_(67, 43).m_171481_(-9.0f, 0.0f, -6.0f, 5.0f, 2.0f, 4.0f)
                .m_171514_(82, 19).m_171481_(-8.0f, -1.0f, -5.0f, 3.0f, 1.0f, 2.0f),
                PartPose.m_171419_(0.0f, 18.0f, -9.0f));

        // Each directional puff except puff_back and puff_back_left has no children, so its ANIM
        // row moves it as one block.
        root.m_171599_("puff_front_left", CubeListBuilder.m_171558_()
                .m_171514_(100, 0).m_171481_(-4.0f, -1.0f, -3.0f, 8.0f, 5.0f, 6.0f)
                .m_171514_(100, 38).m_171481_(-3.0f, -1.0f, -4.0f, 6.0f, 4.0f, 8.0f)
                .m_171514_(22, 21).m_171481_(-3.0f, -3.0f, -3.0f, 6.0f, 2.0f, 6.0f)
                .m_171514_(88, 0).m_171481_(-1.5f, -4.0f, -1.5f, 3.0f, 1.0f, 3.0f)
                .m_171514_(76, 49).m_171481_(2.5f, 1.0f, -2.5f, 4.0f, 2.0f, 4.0f)
                .m_171514_(0, 26).m_171481_(3.5f, 0.0f, -1.5f, 2.0f, 1.0f, 2.0f),
                PartPose.m_171419_(8.5f, 16.5f, -8.5f));

        // The eight puffs sit around core's position (0, 19.5, 0). For example, this one is 10.5
        // to the side and puff_front is 9 forward, each with a second coordinate 1.5 to 3.5 below
        // core's 19.5.
        root.m_171599_("puff_left", CubeListBuilder.m_171558_()
                .m_171514_(98, 50).m_171481_(-3.5f, -2.0f, -4.0f, 7.0f, 6.0f, 8.0f)
                .m_171514_(56, 49).m_171481_(-2.5f, -2.0f, -5.0f, 5.0f, 5.0f, 10.0f)
                .m_171514_(84, 14).m_171481_(-2.5f, -3.0f, -4.0f, 5.0f, 1.0f, 8.0f)
                .m_171514_(56, 41).m_171481_(-1.0f, -4.0f, -2.5f, 2.0f, 1.0f, 5.0f)
                .m_171514_(81, 39).m_171481_(1.5f, 0.0f, -2.5f, 4.0f, 3.0f, 4.0f)
                .m_171514_(32, 39).m_171481_(2.5f, -1.0f, -1.5f, 2.0f, 1.0f, 2.0f),
                PartPose.m_171419_(10.5f, 17.0f, -1.0f));

        // The returned definition is kept because curl_0 hangs from this puff, so moving
        // puff_back_left carries the whole curl chain with it.
        PartDefinition puffBL = root.m_171599_("puff_back_left", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4.5f, -1.5f, -3.0f, 9.0f, 6.0f, 6.0f)
                .m_171514_(0, 21).m_171481_(-3.5f, -1.5f, -4.0f, 7.0f, 5.0f, 8.0f)
                .m_171514_(60, 19).m_171481_(-3.5f, -3.5f, -3.0f, 7.0f, 2.0f, 6.0f)
                .m_171514_(79, 55).m_171481_(-2.0f, -4.5f, -1.5f, 4.0f, 1.0f, 3.0f)
                .m_171514_(49, 0).m_171481_(3.0f, 0.5f, -2.0f, 4.0f, 3.0f, 4.0f)
                .m_171514_(0, 39).m_171481_(4.0f, -0.5f, -1.0f, 2.0f, 1.0f, 2.0f),
                PartPose.m_171419_(7.5f, 16.0f, 6.5f));

        // 6 curl children for puff_back_left
        PartDefinition c0 = puffBL.m_171599_("curl_0", CubeListBuilder.m_171558_()
                .m_171514_(88, 46).m_171481_(-2.0f, -1.5f, -1.0f, 4.0f, 3.0f, 4.0f),
                PartPose.m_171423_(0.5f, 3.5f, 3.5f, 0, 0.2617994f, 0));
        // Each curl link sits 2 or 3 units along its parent's third coordinate. Its first angle
        // grows from 0.436 to 0.785, and its box shrinks from 4 by 3 by 4 at curl_0 to 2 by 1 by 3
        // at curl_5.
        PartDefinition c1 = c0.m_171599_("curl_1", CubeListBuilder.m_171558_()
                .m_171514_(55, 10).m_171481_(-1.5f, -1.5f, -1.0f, 4.0f, 3.0f, 3.0f),
                PartPose.m_171423_(0, 0, 3.0f, 0.43633232f, 0, 0));
        PartDefinition c2 = c1.m_171599_("curl_2", CubeListBuilder.m_171558_()
                .m_171514_(86, 59).m_171481_(-1.25f, -1.0f, -1.0f, 3.0f, 2.0f, 3.0f),
                PartPose.m_171423_(0, 0, 2.0f, 0.61086524f, 0, 0));
        PartDefinition c3 = c2.m_171599_("curl_3", CubeListBuilder.m_171558_()
                .m_171514_(0, 47).m_171481_(-1.75f, -1.0f, -1.0f, 3.0f, 2.0f, 3.0f),
                PartPose.m_171423_(0, 0, 2.0f, 0.6981317f, 0, 0));
        // curl_4 and curl_5 share the same offset of 2.0 and the same angle of 0.785, so the last
        // two links bend equally.
        PartDefinition c4 = c3.m_171599_("curl_4", CubeListBuilder.m_171558_()
                .m_171514_(97, 41).m_171481_(-1.0f, -1.0f, -1.0f, 2.0f, 2.0f, 3.0f),
                PartPose.m_171423_(0, 0, 2.0f, 0.7853982f, 0, 0));
        // The leaf is not stored because nothing attaches to it. The constructor still reaches it
        // through its full path in ANIM_PATHS.
        c4.m_171599_("curl_5", CubeListBuilder.m_171558_()
                .m_171514_(61, 0).m_171481_(-0.5f, -0.5f, -1.0f, 2.0f, 1.0f, 3.0f),
                PartPose.m_171423_(0, 0, 2.0f, 0.7853982f, 0, 0));

        // ── Back puff + 10 tail children ──
        PartDefinition puffBack = root.m_171599_("puff_back", CubeListBuilder.m_171558_()
                .m_171514_(102, 11).m_171481_(-4.0f, -1.5f, -2.5f, 8.0f, 6.0f, 5.0f)
                .m_171514_(30, 0).m_171481_(-3.0f, -1.5f, -3.5f, 6.0f, 5.0f, 7.0f)
                .m_171514_(101, 31).m_171481_(-3.0f, -3.5f, -2.5f, 6.0f, 2.0f, 5.0f)
                .m_171514_(56, 7).m_171481_(-1.5f, -4.5f, -1.0f, 3.0f, 1.0f, 2.0f),
                PartPose.m_171419_(0.0f, 16.5f, 7.5f));

        // tail_0 starts from a small negative first angle of -0.105. Each later link adds a
        // positive one: 0.070, 0.209, 0.384, 0.524, 0.576, then 0.611 for the last four. The first
        // angles summed along the chain come to about 4.10 by tail_9.
        PartDefinition t0 = puffBack.m_171599_("tail_0", CubeListBuilder.m_171558_()
                        .m_171514_(66, 0).m_171481_(-3.5f, -2.5f, -1.0f, 7.0f, 5.0f, 5.0f),
                PartPose.m_171423_(0, 2.0f, 2.5f, -0.10471976f, 0, 0));
        PartDefinition t1 = t0.m_171599_("tail_1", CubeListBuilder.m_171558_()
                        .m_171514_(106, 22).m_171481_(-3.0f, -2.0f, -1.0f, 6.0f, 4.0f, 5.0f),
                PartPose.m_171423_(0, 0, 4.0f, 0.06981317f, 0, 0));
        // The spacing between links shrinks down the chain: 4 units for tail_1 and tail_2, 3 for
        // tail_3 to tail_7, and 2 for tail_8 and tail_9.
        PartDefinition t2 = t1.m_171599_("tail_2", CubeListBuilder.m_171558_()
                        .m_171514_(81, 31).m_171481_(-2.5f, -2.0f, -1.0f, 6.0f, 4.0f, 4.0f),
                PartPose.m_171423_(0, 0, 4.0f, 0.20943952f, 0, 0));
        PartDefinition t3 = t2.m_171599_("tail_3", CubeListBuilder.m_171558_()
                        .m_171514_(67, 35).m_171481_(-2.25f, -2.0f, -1.0f, 5.0f, 4.0f, 4.0f),
                PartPose.m_171423_(0, 0, 3.0f, 0.38397244f, 0, 0));
        PartDefinition t4 = t3.m_171599_("tail_4", CubeListBuilder.m_171558_()
                        .m_171514_(40, 20).m_171481_(-2.75f, -1.5f, -1.0f, 5.0f, 3.0f, 4.0f),
                PartPose.m_171423_(0, 0, 3.0f, 0.5235988f, 0, 0));
        PartDefinition t5 = t4.m_171599_("tail_5", CubeListBuilder.m_171558_()
                        .m_171514_(44, 43).m_171481_(-2.0f, -1.5f, -1.0f, 4.0f, 3.0f, 4.0f),
                PartPose.m_171423_(0, 0, 3.0f, 0.57595867f, 0, 0));
        PartDefinition t6 = t5.m_171599_("tail_6", CubeListBuilder.m_171558_()
                        .m_171514_(40, 36).m_171481_(-1.5f, -1.5f, -1.0f, 4.0f, 3.0f, 4.0f),
                PartPose.m_171423_(0, 0, 3.0f, 0.61086524f, 0, 0));
        PartDefinition t7 = t6.m_171599_("tail_7", CubeListBuilder.m_171558_()
                        .m_171514_(26, 13).m_171481_(-1.25f, -1.0f, -1.0f, 3.0f, 2.0f, 3.0f),
                PartPose.m_171423_(0, 0, 3.0f, 0.61086524f, 0, 0));
        PartDefinition t8 = t7.m_171599_("tail_8", CubeListBuilder.m_171558_()
                        .m_171514_(0, 54).m_171481_(-1.75f, -1.0f, -1.0f, 3.0f, 2.0f, 3.0f),
                PartPose.m_171423_(0, 0, 2.0f, 0.61086524f, 0, 0));
        // As with curl_5, the leaf is not kept. Its ANIM_PATHS entry reaches it through eleven
        // segments starting at puff_back.
        t8.m_171599_("tail_9", CubeListBuilder.m_171558_()
                        .m_171514_(118, 31).m_171481_(-1.0f, -1.0f, -1.0f, 2.0f, 2.0f, 3.0f),
                PartPose.m_171423_(0, 0, 2.0f, 0.61086524f, 0, 0));

        // ── Remaining directional puffs ──
        root.m_171599_("puff_back_right", CubeListBuilder.m_171558_().m_171555_(true)
                .m_171514_(0, 0).m_171481_(-4.5f, -1.5f, -3.0f, 9.0f, 6.0f, 6.0f)
                .m_171514_(0, 21).m_171481_(-3.5f, -1.5f, -4.0f, 7.0f, 5.0f, 8.0f)
                .m_171514_(60, 19).m_171481_(-3.5f, -3.5f, -3.0f, 7.0f, 2.0f, 6.0f)
                .m_171514_(79, 55).m_171481_(-2.0f, -4.5f, -1.5f, 4.0f, 1.0f, 3.0f)
                .m_171514_(49, 0).m_171481_(-7.0f, 0.5f, -2.0f, 4.0f, 3.0f, 4.0f)
                .m_171514_(0, 39).m_171481_(-6.0f, -0.5f, -1.0f, 2.0f, 1.0f, 2.0f),
                PartPose.m_171419_(-7.5f, 16.0f, 6.5f));

        // This puff reuses puff_left's texture offsets and box sizes at X -10.5 instead of 10.5.
        // The 4-wide side box moves across the centre, from 1.5..5.5 there to -5.5..-1.5 here.
        root.m_171599_("puff_right", CubeListBuilder.m_171558_().m_171555_(true)
                .m_171514_(98, 50).m_171481_(-3.5f, -2.0f, -4.0f, 7.0f, 6.0f, 8.0f)
                .m_171514_(56, 49).m_171481_(-2.5f, -2.0f, -5.0f, 5.0f, 5.0f, 10.0f)
                .m_171514_(84, 14).m_171481_(-2.5f, -3.0f, -4.0f, 5.0f, 1.0f, 8.0f)
                .m_171514_(56, 41).m_171481_(-1.0f, -4.0f, -2.5f, 2.0f, 1.0f, 5.0f)
                .m_171514_(81, 39).m_171481_(-5.5f, 0.0f, -2.5f, 4.0f, 3.0f, 4.0f)
                .m_171514_(32, 39).m_171481_(-4.5f, -1.0f, -1.5f, 2.0f, 1.0f, 2.0f),
                PartPose.m_171419_(-10.5f, 17.0f, -1.0f));

        // This puff mirrors puff_front_left in the same way: it uses the same offsets and sizes at
        // (-8.5, 16.5, -8.5). Its side box spans -6.5..-2.5 where the left one spans 2.5..6.5.
        root.m_171599_("puff_front_right", CubeListBuilder.m_171558_().m_171555_(true)
                .m_171514_(100, 0).m_171481_(-4.0f, -1.0f, -3.0f, 8.0f, 5.0f, 6.0f)
                .m_171514_(100, 38).m_171481_(-3.0f, -1.0f, -4.0f, 6.0f, 4.0f, 8.0f)
                .m_171514_(22, 21).m_171481_(-3.0f, -3.0f, -3.0f, 6.0f, 2.0f, 6.0f)
                .m_171514_(88, 0).m_171481_(-1.5f, -4.0f, -1.5f, 3.0f, 1.0f, 3.0f)
                .m_171514_(76, 49).m_171481_(-6.5f, 1.0f, -2.5f, 4.0f, 2.0f, 4.0f)
                .m_171514_(0, 26).m_171481_(-5.5f, 0.0f, -1.5f, 2.0f, 1.0f, 2.0f),
                PartPose.m_171419_(-8.5f, 16.5f, -8.5f));

        // TEX_W and TEX_H define the UV space in which every m_171514_ offset above is laid out.
        return LayerDefinition.m_171565_(mesh, TEX_W, TEX_H);
    }

    // ── Rendering ────────────────────────────────────────────────────────

    @Override
    public ModelPart m_142109_() {
        // Both the constructor's path lookups and the reset in m_6973_ start from this same part.
        return root;
    }

    /**
     * The reset must come before the loop because every add below uses +=. Skipping it would stack
     * each call's offsets onto the previous ones. Since only ageInTicks is read, two calls with
     * equal ageInTicks give identical poses.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Reset every part to its initial pose before adding the animation offsets.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // Continuous puff / tail / curl animation.
        for (int i = 0; i < animParts.length; i++) {
            // ANIM has the same 24 rows as ANIM_PATHS: 8 puffs, 10 tails and 6 curls. A shorter
            // ANIM would throw ArrayIndexOutOfBoundsException here.
            float[] params = ANIM[i];
            ModelPart p = animParts[i];
            // Puff rows use params[0]=0.35 and params[1]=0.07. At ageInTicks 20, the puff at index
            // 2 adds m_14031_(1.4 - 1.5707964) = m_14031_(-0.1707964) times 0.35. Tail and curl
            // rows have params[0]=0, so this line adds nothing for them.
            p.f_104201_ += Mth.m_14031_(ageInTicks * params[1] + params[2]) * params[0];
            // The second and third offsets reuse the row's speed and phase, scaled by 0.73 and
            // 0.61 and with the phase multiplied by 1.7 and 1.3, so the three waves stay out of
            // step. Their amplitudes come from params[3] and params[4].
            p.f_104200_ += Mth.m_14031_(ageInTicks * params[1] * 0.73f + params[2] * 1.7f) * params[3];
            p.f_104202_ += Mth.m_14089_(ageInTicks * params[1] * 0.61f + params[2] * 1.3f) * params[4];

            // One wave s feeds all three rotation adds, so a part's three rotation offsets rise
            // and fall together. For example, at ageInTicks 0 tail_3 uses m_14031_(-1.65), which
            // lags 0.55 behind each earlier link. The curl rows use speed 0.08 and start from 2.1.
            float s = Mth.m_14031_(ageInTicks * params[8] + params[9]);
            // params[5] grows along each chain, from 0.0262 at tail_0 to 0.0436 at tail_9 and from
            // 0.0314 at curl_0 to 0.0524 at curl_5, so links further out swing wider.
            p.f_104203_ += s * params[5];
            // Only tail_0 and curl_0 have a nonzero params[6] (0.0698). Every row has params[7]
            // set to zero, so the third rotation add is zero for now.
            p.f_104204_ += s * params[6];
            p.f_104205_ += s * params[7];
        }
    }

    /**
     * The override only chooses which consumer to use. All geometry still goes through
     * super.m_7695_, with target either the original buffer or the wrapper.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                        int packedOverlay, float red, float green, float blue, float alpha) {
        // Flat-lit cloud: force all vertices to pack the same up-normal so shading never
        // varies across the model.
        VertexConsumer target = buffer;
        // When flatLighting is false, or the transformed vector is nearly zero, the original
        // buffer is used and vertices keep their own normals.
        if (flatLighting) {
            Vector3f n = new Vector3f(0f, -1f, 0f); // model-space -Y is up
            // The fixed vector is carried through m_252943_ of the current pose entry, so the
            // forced normal follows the pose at the moment m_7695_ is entered rather than staying
            // in model space.
            poseStack.m_85850_().m_252943_().transform(n);
            // The 1.0e-6 threshold on the squared length (a length of 0.001) keeps normalize from
            // dividing by a near-zero length. Below it, no wrapper is made.
            if (n.lengthSquared() > 1.0e-6f) {
                n.normalize();
                // A new wrapper is created on each call, and its normal stays fixed for the whole
                // draw, so every vertex of every part gets the same normal.
                target = new UpNormalConsumer(buffer, n.x(), n.y(), n.z());
            }
        }
        super.m_7695_(poseStack, target, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * The wrapper overrides the normal on both paths that carry one, the single m_5954_ call and
     * the chained m_5601_. Every other call is forwarded to delegate unchanged.
     */
    private static final class UpNormalConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private final float nx, ny, nz;

        /**
         * The only caller in this file normalizes the vector before constructing the wrapper, so
         * the stored normal has unit length.
         */
        UpNormalConsumer(VertexConsumer delegate, float nx, float ny, float nz) {
            this.delegate = delegate;
            this.nx = nx;
            this.ny = ny;
            this.nz = nz;
        }

        /**
         * The incoming nx, ny and nz arguments are dropped in favour of the stored fields.
         * Position, colour, UV, overlay and light pass through as given.
         */
        @Override
        public void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha,
                            float u, float v, int overlay, int light, float nx, float ny, float nz) {
            delegate.m_5954_(x, y, z, red, green, blue, alpha, u, v, overlay, light, this.nx, this.ny, this.nz);
        }

        /**
         * Chained methods return this rather than the delegate's result. A later m_5601_ in the
         * same chain therefore still reaches the override instead of going straight to the
         * delegate.
         */
        @Override public VertexConsumer m_5483_(double x, double y, double z) { delegate.m_5483_(x, y, z); return this; }
        @Override public VertexConsumer m_6122_(int red, int green, int blue, int alpha) { delegate.m_6122_(red, green, blue, alpha); return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { delegate.m_7421_(u, v); return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { delegate.m_7122_(u, v); return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { delegate.m_7120_(u, v); return this; }
        /**
         * The parameters shadow the fields, so the explicit this.nx, this.ny and this.nz are what
         * send the stored normal instead of the caller's.
         */
        @Override public VertexConsumer m_5601_(float nx, float ny, float nz) { delegate.m_5601_(this.nx, this.ny, this.nz); return this; }
        /**
         * The wrapper keeps no per-vertex state, so ending a vertex is forwarded as is.
         */
        @Override public void m_5752_() { delegate.m_5752_(); }

        // Default-color state is forwarded to the delegate.
        @Override public void m_7404_(int red, int green, int blue, int alpha) { delegate.m_7404_(red, green, blue, alpha); }
        @Override public void m_141991_() { delegate.m_141991_(); }
    }

}
