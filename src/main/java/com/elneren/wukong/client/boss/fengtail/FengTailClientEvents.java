package com.elneren.wukong.client.boss.fengtail;

import com.elneren.wukong.boss.fengtail.FengTailEntity;
import com.elneren.wukong.boss.fengtail.FengTailHold;
import com.mojang.blaze3d.platform.InputConstants;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side handling for riding the cricket: the gripping arm pose, the jump-key hold latch, and the ride HUD.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class FengTailClientEvents {

    /**
     * The two-handed grip pose: both arms raised forward and spread outward, each to its own side.
     */
    static final HumanoidModel.ArmPose GRIP_POSE = HumanoidModel.ArmPose.create(
            "WUKONG_FENG_TAIL_GRIP", true, (model, entity, arm) -> {
        // The arm's outward direction: +1 for the right arm, -1 for the left.
        float out = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // Only the arm passed in is posed; onRenderPlayer sets both arm poses so each side gets
        // the mirrored spread.
        ModelPart part = arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;

        // X – forward. -0.45 rad≈26°.
        part.f_104203_ = -0.45F;
        // Y – no twist; both arms stay parallel.
        part.f_104204_ = 0.0F;
        // Z – spread outward, mirrored per side.
        part.f_104205_ = out * 1.32F;
    });

    /** Latch deciding whether the jump binding is held while gripping. */
    private static final FengTailHold HOLD = new FengTailHold();

    /** The cricket {@code rider} sits on, or {@code null}. */
    @Nullable
    static FengTailEntity cricketOf(@Nullable Entity rider) {
        return rider != null && rider.m_20202_() instanceof FengTailEntity cricket ? cricket : null;
    }

    /** Puts both arms of a player riding a cricket with busy hands into the grip pose. */
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        FengTailEntity cricket = cricketOf(event.getEntity());
        // The pose is set on the shared player model before each render and only for a rider whose
        // cricket reports busy hands.
        if (cricket != null && cricket.handsBusy()) {
            PlayerModel<?> model = event.getRenderer().m_7200_();
            model.f_102816_ = GRIP_POSE;
            model.f_102815_ = GRIP_POSE;
        }
    }

    /**
     * While the local player grips the cricket, feeds the jump key state into {@link FengTailHold} and writes the
     * held result back onto the jump binding; otherwise resets the latch.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, after the tick's input has been processed.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        FengTailEntity cricket = cricketOf(minecraft.f_91074_);
        if (cricket != null && cricket.handsBusy()) {
            // The latch gets three inputs: whether a screen is open, the binding's logical state,
            // and the key's physical state.
            boolean hold = HOLD.tick(minecraft.f_91080_ != null, minecraft.f_91066_.f_92089_.m_90857_(), physicallyDown(minecraft));
            // Writes back only when the latch disagrees, so the binding is untouched while they
            // already match.
            if (hold != minecraft.f_91066_.f_92089_.m_90857_()) {
                minecraft.f_91066_.f_92089_.m_7249_(hold);
            }
        } else {
            // Leaving the grip clears the latch so no held state carries into the next ride.
            HOLD.reset();
        }
    }

    /** Whether the key bound to jump is physically down right now. */
    private static boolean physicallyDown(Minecraft minecraft) {
        InputConstants.Key key = minecraft.f_91066_.f_92089_.getKey();
        long window = minecraft.m_91268_().m_85439_();
        // Mouse bindings are polled through GLFW; 1 is GLFW_PRESS.
        if (key.m_84868_() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(window, key.m_84873_()) == 1;
        }
        // A negative key code has no physical key to poll and counts as not down.
        return key.m_84873_() >= 0 && InputConstants.m_84830_(window, key.m_84873_());
    }

    /**
     * Hides the vanilla mount health and jump bar while the local player rides the cricket.
     */
    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Pre event) {
        if (cricketOf(Minecraft.m_91087_().f_91074_) != null
                && (event.getOverlay().id().equals(VanillaGuiOverlay.MOUNT_HEALTH.id())
                || event.getOverlay().id().equals(VanillaGuiOverlay.JUMP_BAR.id()))) {
            event.setCanceled(true);
        }
    }

    // ---- HUD ------------------------------------------------------------------------------------

    public static void renderHud(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        FengTailEntity cricket = cricketOf(minecraft.f_91074_);
        if (cricket == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        Font font = minecraft.f_91062_;
        int stage = cricket.stage();
        int barWidth = 140;
        int x = width / 2 - barWidth / 2;
        // Sit above the hotbar and the vanilla status rows.
        int y = height - Math.max(Math.max(gui.leftHeight, gui.rightHeight), 49) - 34;
        float time = minecraft.f_91074_.f_19797_ + partialTick;
        // Live binding name, so a remapped jump key shows correctly.
        Component key = minecraft.f_91066_.f_92089_.m_90863_();
        // Shared flash phase for every blinking element below, driven by partial-tick time so it
        // stays smooth between ticks.
        boolean blink = Mth.m_14031_(time * 0.9f) > 0f;

        if (stage == 1 && cricket.getAction() == 5) {
            Component hold = Component.m_237110_("hud.wukong.feng_tail_general.hold", key);
            graphics.m_280614_(font, hold, width / 2 - font.m_92852_(hold) / 2, height / 2 + 16,
                    blink ? 0xFFFF5040 : 0xFFFFD27A, true);

        } else if (stage == 2) {
            float max = cricket.gripMax();
            float grip = cricket.grip();
            graphics.m_280614_(font, Component.m_237115_("hud.wukong.feng_tail_general.grip"), x, y - 11, 0xFFFFE6A0, true);
            Component leaps = Component.m_237110_("hud.wukong.feng_tail_general.leaps", cricket.leaps(), cricket.leapsNeeded());
            graphics.m_280614_(font, leaps, x + barWidth - font.m_92852_(leaps), y - 11, 0xFFFFE6A0, true);
            frame(graphics, x, y, barWidth);
            // grip and max are fractions of the bar. The part beyond max is drawn dark, e.g. max
            // 0.6 on 140 px darkens from x + 84 to the end.
            graphics.m_280509_(x + (int) (barWidth * max), y, x + barWidth, y + 6, 0xFF3A1E14);
            // Guards the division when max is 0. share only picks the colour; the fill itself is
            // grip times the bar width.
            float share = max <= 0f ? 0f : grip / max;
            // Above 0.5 is gold, above 0.25 is orange, anything lower is red and also flashes.
            int color = share > 0.5f ? 0xFFF2C24A : share > 0.25f ? 0xFFF08A2A : 0xFFE0402A;
            if (share <= 0.25f && blink) {
                color = 0xFFFF7050;
            }
            graphics.m_280509_(x, y, x + (int) (barWidth * grip), y + 6, color);
            graphics.m_280509_(x, y, x + (int) (barWidth * grip), y + 1, 0x60FFFFFF);
            // The small margin keeps float rounding near 1 from showing the message.
            if (max < 0.999f) {
                Component hungry = Component.m_237115_("hud.wukong.feng_tail_general.hungry");
                graphics.m_280614_(font, hungry, width / 2 - font.m_92852_(hungry) / 2, y - 24, 0xFFE0A080, true);
            }
            if (!cricket.isHolding() && blink) {
                Component hold = Component.m_237110_("hud.wukong.feng_tail_general.hold", key);
                graphics.m_280614_(font, hold, width / 2 - font.m_92852_(hold) / 2, height / 2 + 16, 0xFFFF5040, true);
            }

        } else if (stage == 3 || stage == 4) {
            // At least 1, so the division below never divides by zero.
            int needed = Math.max(1, cricket.burnsNeeded());
            int burns = cricket.burns();
            graphics.m_280614_(font, Component.m_237115_("hud.wukong.feng_tail_general.pull"), x, y - 11, 0xFFFFB070, true);
            Component count = Component.m_237110_("hud.wukong.feng_tail_general.burns", burns, needed);
            graphics.m_280614_(font, count, x + barWidth - font.m_92852_(count), y - 11, 0xFFFFB070, true);
            frame(graphics, x, y, barWidth);
            float f = (float) burns / needed;
            graphics.m_280509_(x, y, x + (int) (barWidth * f), y + 6, 0xFFF06A1E);
            graphics.m_280509_(x, y, x + (int) (barWidth * f), y + 2, 0xFFFFD27A);
            if (stage == 3) {
                Component hint = Component.m_237110_("hud.wukong.feng_tail_general.fireproof", key);
                int hw = font.m_92852_(hint);
                graphics.m_280509_(width / 2 - hw / 2 - 3, y - 27, width / 2 + hw / 2 + 3, y - 14, 0xA0101010);
                graphics.m_280614_(font, hint, width / 2 - hw / 2, y - 24, 0xFFFFE0A0, true);
            }
        }
    }

    /**
     * Three nested rectangles: a 2 px shadow, a 1 px border, then the 6 px-tall empty track the
     * fills draw over.
     */
    private static void frame(GuiGraphics graphics, int x, int y, int width) {
        graphics.m_280509_(x - 2, y - 2, x + width + 2, y + 8, 0xC0101010);
        graphics.m_280509_(x - 1, y - 1, x + width + 1, y + 7, 0xFF5A4A32);
        graphics.m_280509_(x, y, x + width, y + 6, 0xFF1A1410);
    }

    private FengTailClientEvents() {
    }
}
