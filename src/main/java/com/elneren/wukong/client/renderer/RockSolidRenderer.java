package com.elneren.wukong.client.renderer;

import com.elneren.wukong.entity.RockSolidEntity;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexMultiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rendering for the rock-solid stance: the player and the held staff are dulled and covered
 * with a stone shell, and a stone rim greys the edges of the first-person view.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class RockSolidRenderer {

    // Z of the overlay fills.
    private static final int BEHIND = -500;
    /**
     * RGB only. argb supplies the alpha byte.
     */
    private static final int STONE = 0xC4C8CE;

    /** Light direction used to shade the stone shell. */
    private static final float LIGHT_X = -0.3f, LIGHT_Y = 0.8f, LIGHT_Z = 0.52f;

    private RockSolidRenderer() {}

    // ===== The player model (re-rendered once through the stone buffers — hence the flag) =====

    /** Both arms held forward, angled slightly inward. */
    private static final HumanoidModel.ArmPose STATUE = HumanoidModel.ArmPose.create(
            "WUKONG_ROCK_SOLID", false, (model, entity, arm) -> {
                ModelPart part = arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;
                part.f_104203_ = -0.9f;          // Forward
                // Opposite signs per arm keep the pose mirrored.
                part.f_104204_ = arm == HumanoidArm.RIGHT ? -0.2f : 0.2f;
                part.f_104205_ = 0;
            });

    private static boolean nested;

    /**
     * Highest priority, so the event is cancelled before listeners that skip cancelled events see
     * it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        RockSolidEntity stance = RockSolidEntity.of(player);
        if (stance == null || !(player instanceof AbstractClientPlayer client)) return;
        if (nested) {                       // The statue's own inner render wears the statue pose
            PlayerModel<AbstractClientPlayer> model = event.getRenderer().m_7200_();
            // Returning without cancelling lets the inner render go ahead, with STATUE on both
            // arms.
            model.f_102816_ = model.f_102815_ = STATUE;
            return;
        }
        // The ordinary render is cancelled, so the player is drawn once, through the stone
        // buffers.
        event.setCanceled(true);

        // Render the player again, through the stone buffers.
        float pt = event.getPartialTick();
        StoneBuffers stone = new StoneBuffers(event.getMultiBufferSource(), stance.stoneness(pt),
                brightness(event.getPackedLight(), pt));
        // Set only while the stone re-render below runs, because that render fires this event
        // again. The flag tells the inner pass from the outer one.
        nested = true;
        try {
            event.getRenderer().m_7392_(client,
                    Mth.m_14179_(pt, client.f_19859_, client.m_146908_()), pt,
                    event.getPoseStack(), stone, event.getPackedLight());
        } finally {
            // Reset in finally so an exception in the render still clears the flag. Otherwise
            // every later player render would take the nested branch and skip the stone buffers.
            nested = false;
        }
        // Runs after the model is queued, so the shell drawn this frame is flushed on top.
        coatOnTop();
    }

    /** The staff held across the arms. */
    static void staffAcross(PoseStack pose, MultiBufferSource buffers, Player player) {
        // The ends are about 2.6 apart along X, with the right end 0.1 lower. StaffArt scales the
        // model to about 2.6 / 3 ≈ 0.87 of its length.
        StaffArt.staff(pose, buffers, player.m_9236_(), player.m_19879_(),
                new Vec3(-1.3, 0.53, -0.43), new Vec3(1.3, 0.43, -0.43), 0.85f);
    }

    // ===== The held weapon in first person =====

    /**
     * Replaces the first-person staff with one held across the view, in stone. When the staff is
     * in the main hand, only that hand draws it.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        if (!(event.getItemStack().m_41720_() instanceof RuyiJinguBangItem)) return;
        RockSolidEntity stance = RockSolidEntity.of(player);
        if (stance == null) return;

        // Cancelled for either hand holding the staff, so the normal staff is never drawn while
        // the stance lasts.
        event.setCanceled(true);
        boolean awake = player.m_21120_(InteractionHand.MAIN_HAND).m_41720_() instanceof RuyiJinguBangItem;
        // The event fires once per hand. With the staff in the main hand, the off-hand pass is
        // cancelled and draws nothing, so the staff appears once. With the staff only in the off
        // hand, that hand draws it.
        if (event.getHand() == InteractionHand.OFF_HAND && awake) return;

        float pt = event.getPartialTick();
        StoneBuffers stone = new StoneBuffers(event.getMultiBufferSource(), stance.stoneness(pt),
                brightness(event.getPackedLight(), pt));
        // A span of about 2.16 across the view, tilting slightly down and away to the right.
        StaffArt.staff(event.getPoseStack(), stone, player.m_9236_(), player.m_19879_(),
                new Vec3(-0.95, -0.5, -1.1), new Vec3(1.2, -0.4, -1.25), 0.68f);
        coatOnTop();
    }

    // ===== The screen edges =====

    /**
     * A band of stone around the viewport in first person, thickening with the stoneness and
     * fading toward the centre.
     */
    public static void renderOverlay(ForgeGui gui, GuiGraphics graphics, float partialTick,
                                     int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !mc.f_91066_.m_92176_().m_90612_()) return;
        RockSolidEntity stance = RockSolidEntity.of(mc.f_91074_);
        if (stance == null) return;
        float stoneness = stance.stoneness(partialTick);
        // Zero stoneness returns before any fill, so no fully transparent quads are queued.
        if (stoneness <= 0) return;

        // A light even wash over the whole view, not just the rim.
        graphics.m_285795_(RenderType.m_285907_(), 0, 0, width, height,
                BEHIND, argb(0.10f * stoneness, STONE));

        // The rim: one strip per side and step, fading inward.
        int depth = Math.min(width, height) / 4;
        final int steps = 16;
        for (int i = 0; i < steps; i++) {
            float falloff = 1.0f - i / (float) steps;
            // Per-strip alpha is 0.1375 × stoneness × falloff². At stoneness 1 the outer strip
            // gets 0.1375 and strip 8 (falloff 0.5) about 0.034. Strips from two sides overlap at
            // the corners, so alpha stacks there.
            int color = argb(0.55f * stoneness * falloff * falloff / steps * 4, STONE);
            // Strip i ends where strip i + 1 starts, so integer division leaves no gaps. For
            // example, depth 67 gives 0..4, 4..8, 8..12.
            int inner = depth * i / steps, outer = depth * (i + 1) / steps;
            graphics.m_285795_(RenderType.m_285907_(), 0, inner, width, outer, BEHIND, color);
            graphics.m_285795_(RenderType.m_285907_(), 0, height - outer, width, height - inner, BEHIND, color);
            graphics.m_285795_(RenderType.m_285907_(), inner, 0, outer, height, BEHIND, color);
            graphics.m_285795_(RenderType.m_285907_(), width - outer, 0, width - inner, height, BEHIND, color);
        }
    }

    // ===== The stone shell =====

    /** Shell brightness from the sky and block light at the rendered spot. */
    private static float brightness(int packedLight, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        float sky = LightTexture.m_109894_(packedLight) / 15f
                * (mc.f_91073_ == null ? 1.0f : mc.f_91073_.m_104805_(partialTick));
        float block = LightTexture.m_109883_(packedLight) / 15f;
        // With sky and block each in 0..1, the result is 0.25..1. Full light gives 1.0 and no
        // light gives 0.25, so the shell never goes fully dark.
        return 0.25f + 0.75f * Math.max(sky, block);
    }

    /** A separate buffer source for the shell, flushed by {@link #coatOnTop}. */
    private static MultiBufferSource.BufferSource coatBuffers;

    private static MultiBufferSource.BufferSource coatBuffers() {
        // Created on first use and reused for every later frame. The builder starts at 1 << 12 =
        // 4096.
        if (coatBuffers == null) coatBuffers = MultiBufferSource.m_109898_(new BufferBuilder(1 << 12));
        return coatBuffers;
    }

    /** Flushes the main batch first, so the shell is drawn over what it covers. */
    private static void coatOnTop() {
        // The main batch is flushed before the coat batch so the shell lands over the model.
        // Swapping these two lines would draw the model over its own shell.
        Minecraft.m_91087_().m_91269_().m_110104_().m_109911_();
        coatBuffers().m_109911_();
    }

    /**
     * Dulls everything drawn through it and, for quads with normals, adds a stone shell drawn
     * through the coat buffers.
     */
    private record StoneBuffers(MultiBufferSource base, float stone, float light) implements MultiBufferSource {

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // keep is 1 − 0.35 × stone, so at full stone the colours keep 65%. Alpha is never
            // dulled.
            VertexConsumer under = new Dulled(base.m_6299_(type), 1.0f - 0.35f * stone);
            // The shell is shaded from normals, so only quads that carry them get it.
            if (stone <= 0.01f || type.m_173186_() != VertexFormat.Mode.QUADS
                    || !type.m_110508_().m_86023_().contains(DefaultVertexFormat.f_85809_)) return under;
            // Every vertex goes to both consumers. The Coat writes into the separate coat batch,
            // so its quads wait until coatOnTop flushes them.
            return VertexMultiConsumer.m_86168_(under,
                    new Coat(coatBuffers().m_6299_(CoatType.COAT), 0.75f * stone, light));
        }
    }

    private record Dulled(VertexConsumer out, float keep) implements VertexConsumer {
        @Override public VertexConsumer m_5483_(double x, double y, double z) { out.m_5483_(x, y, z); return this; }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
            // Truncates; for example 255 × 0.65 = 165.75 becomes 165.
            out.m_6122_((int) (r * keep), (int) (g * keep), (int) (b * keep), a); return this;
        }
        @Override public VertexConsumer m_7421_(float u, float v) { out.m_7421_(u, v); return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { out.m_7122_(u, v); return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { out.m_7120_(u, v); return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { out.m_5601_(x, y, z); return this; }
        @Override public void m_5752_() { out.m_5752_(); }
        @Override public void m_7404_(int r, int g, int b, int a) {
            out.m_7404_((int) (r * keep), (int) (g * keep), (int) (b * keep), a);
        }
        @Override public void m_141991_() { out.m_141991_(); }
        @Override public void m_5954_(float x, float y, float z, float r, float g, float b, float a,
                float u, float v, int overlay, int light, float nx, float ny, float nz) {
            out.m_5954_(x, y, z, r * keep, g * keep, b * keep, a, u, v, overlay, light, nx, ny, nz);
        }
    }

    /**
     * Turns each incoming vertex into a flat stone-coloured one, shaded from its normal and the
     * given light, at the given alpha.
     */
    private static final class Coat implements VertexConsumer {
        private final VertexConsumer out;
        private final float alpha;
        private final float light;

        private double x, y, z;
        /**
         * normalY starts at 1, so a vertex that never sets a normal is shaded as facing up.
         * Normals carry over to later vertices until set again.
         */
        private float normalX, normalY = 1, normalZ;

        Coat(VertexConsumer out, float alpha, float light) {
            this.out = out;
            this.alpha = alpha;
            this.light = light;
        }

        @Override public VertexConsumer m_5483_(double x, double y, double z) {
            this.x = x; this.y = y; this.z = z; return this;
        }
        /**
         * Colour, texture and light inputs are dropped, because the shell uses its own flat
         * colour.
         */
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) {
            normalX = x; normalY = y; normalZ = z; return this;
        }

        @Override public void m_5752_() {
            emit((float) x, (float) y, (float) z, normalX, normalY, normalZ);
        }

        @Override public void m_7404_(int r, int g, int b, int a) {}
        @Override public void m_141991_() {}

        @Override public void m_5954_(float x, float y, float z, float r, float g, float b, float a,
                float u, float v, int overlay, int light, float nx, float ny, float nz) {
            emit(x, y, z, nx, ny, nz);
        }

        private void emit(float x, float y, float z, float nx, float ny, float nz) {
            // The light vector has length ≈ 1.0, so lit stays in 0..1. Faces turned away get 0.
            float lit = Math.max(0, nx * LIGHT_X + ny * LIGHT_Y + nz * LIGHT_Z);
            // This ranges over 0.55..1 times light. For example, a back face at light 0.25 gives
            // 0.1375.
            float magnitude = (0.55f + 0.45f * lit) * light;
            out.m_5483_(x, y, z).m_85950_(
                    0.76862746f * magnitude,
                    0.78431374f * magnitude,
                    0.80784315f * magnitude, alpha).m_5752_();
        }
    }

    /** Position-colour quads for the stone shell, translucent and without a texture. */
    private static final class CoatType extends RenderType {
        static final RenderType COAT = m_173215_("wukong_stone_coat",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 1 << 12, false, /* sort */ true,
                CompositeState.m_110628_()
                        .m_173292_(f_173104_)
                        .m_110685_(f_110139_)
                        .m_110687_(f_110115_)
                        .m_110669_(f_110119_)
                        .m_110691_(false));

        /**
         * The constructor is never called. Subclassing only lets COAT's initialiser reach the
         * inherited render-state members.
         */
        private CoatType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                         boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear);
        }
    }

    private static int argb(float alpha, int rgb) {
        // Alpha is clamped to 0..1 and truncated; 0.1 becomes 25 (0x19). rgb must fit in 24 bits
        // or it mixes into the alpha byte.
        return ((int) (Mth.m_14036_(alpha, 0f, 1f) * 255.0f)) << 24 | rgb;
    }
}
