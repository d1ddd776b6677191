/*
 * Handles the client side of riding the monkey, all keyed on monkeyOf, which finds a monkey as an
 * entity's vehicle. At the end of each client tick the view switches to third person on mounting
 * and goes back to the earlier view on dismounting. While riding, render events hide the player's
 * body, hand and six vanilla bars, clicks are cancelled, the camera is pushed back through a
 * reflected Camera method, and renderHud draws the monkey's status above the hotbar.
 */
package com.elneren.wukong.client.boss.heavenlykings;

import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsMonkeyEntity;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

// Client handling while the player rides the monkey: third-person camera, hidden player body,
// hand and vanilla bars, cancelled clicks, and the monkey's own HUD.
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class HeavenlyKingsClientEvents {
    @Nullable
    private static Method cameraMove;
    /**
     * This is set on the first lookup attempt, so a failed lookup is not retried on every frame.
     */
    private static boolean lookedForCameraMove;
    @Nullable
    private static CameraType cameraBefore;

    @Nullable
    static HeavenlyKingsMonkeyEntity monkeyOf(@Nullable Entity rider) {
        if (rider != null
            && rider.m_20202_() instanceof HeavenlyKingsMonkeyEntity monkey) {
            return monkey;
        }
        return null;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        boolean inside = minecraft.f_91074_ != null && monkeyOf(minecraft.f_91074_) != null;
        // The switch happens only when the camera follows the player, and only once per ride,
        // because cameraBefore is already set on later ticks.
        if (inside && cameraBefore == null && minecraft.m_91288_() == minecraft.f_91074_) {
            cameraBefore = minecraft.f_91066_.m_92176_();
            minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        } else if (!inside && cameraBefore != null) {
            minecraft.f_91066_.m_92157_(cameraBefore);
            cameraBefore = null;
        }
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        // The test uses the player being rendered, so any player riding a monkey is hidden, not
        // only the local one.
        if (monkeyOf(event.getEntity()) != null) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (monkeyOf(Minecraft.m_91087_().f_91074_) != null) event.setCanceled(true);
    }

    // While riding the monkey, the player's own vanilla bars are hidden.
    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Pre event) {
        if (monkeyOf(Minecraft.m_91087_().f_91074_) == null) return;
        ResourceLocation id = event.getOverlay().id();
        if (id.equals(VanillaGuiOverlay.PLAYER_HEALTH.id())
            || id.equals(VanillaGuiOverlay.FOOD_LEVEL.id())
            || id.equals(VanillaGuiOverlay.ARMOR_LEVEL.id())
            || id.equals(VanillaGuiOverlay.AIR_LEVEL.id())
            || id.equals(VanillaGuiOverlay.MOUNT_HEALTH.id())
            || id.equals(VanillaGuiOverlay.JUMP_BAR.id())) {
            event.setCanceled(true);
        }
    }

    // While riding, the player's own use and attack are cancelled; attacks still swing.
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onClick(InputEvent.InteractionKeyMappingTriggered event) {
        // HIGH priority lets this cancel the click before normal-priority handlers see it.
        if (monkeyOf(Minecraft.m_91087_().f_91074_) == null) return;
        event.setCanceled(true);
        event.setSwingHand(event.isAttack());
    }

    // In third person behind the monkey, move the camera further back and up via Camera's
    // private move method, looked up once by reflection.
    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        Camera camera = event.getCamera();
        CameraType view = Minecraft.m_91087_().f_91066_.m_92176_();
        // The camera is left alone in first person and when the camera's entity is not on a
        // monkey.
        if (view.m_90612_() || monkeyOf(camera.m_90592_()) == null) return;
        if (cameraMove == null && !lookedForCameraMove) {
            lookedForCameraMove = true;
            try {
                cameraMove = ObfuscationReflectionHelper.findMethod(Camera.class, "m_90568_",
                    double.class, double.class, double.class);
            } catch (RuntimeException e) {
                cameraMove = null;
            }
        }
        if (cameraMove == null) return;
        try {
            // The arguments move the camera 7 further back and 1 up from where the base camera
            // placed it.
            cameraMove.invoke(camera, -7.0, 1.0, 0.0);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // After a failed call the method is dropped, and since lookedForCameraMove stays true
            // it is never looked up again.
            cameraMove = null;
        }
    }

    public static void renderHud(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        HeavenlyKingsMonkeyEntity monkey = monkeyOf(minecraft.f_91074_);
        // The HUD is also skipped while the options flag f_92062_ is set.
        if (monkey == null || minecraft.f_91066_.f_92062_) return;

        Font font = minecraft.f_91062_;
        // x is the left edge of a 182-wide strip centred on the screen; at width 320, x is 69 and
        // the strip ends at 251.
        int x = width / 2 - 91;
        int y = height - 39 - 20;

        graphics.m_280614_(font, Component.m_237115_("hud.wukong.four_heavenly_kings.monkey"),
            x, y, 0xFFE8E0C8, true);

        Component rock = Component.m_237115_(monkey.isRockReady()
            ? "hud.wukong.four_heavenly_kings.rock_ready"
            : "hud.wukong.four_heavenly_kings.rock_wait");
        // Right side: the bath toggle (fire when awakened, else ice if known), then the rock.
        int right = x + 182;
        // The status line sits 10 above the title. Its right-hand items are laid out right to
        // left: each text's width is subtracted before it is drawn, and 6 pixels are left as a
        // gap.
        y -= 10;
        if (monkey.isAwakened()) {
            Component fire = Component.m_237115_("hud.wukong.four_heavenly_kings.fire_bath");
            right -= font.m_92852_(fire);
            graphics.m_280614_(font, fire, right, y,
                monkey.isFireBathOn() ? 0xFFFFB060 : 0xFFE08040, true);
            right -= 6;
        } else if (monkey.knowsIceBath()) {
            Component ice = Component.m_237115_("hud.wukong.four_heavenly_kings.ice_bath");
            right -= font.m_92852_(ice);
            graphics.m_280614_(font, ice, right, y,
                monkey.isIceBathOn() ? 0xFFBFEFFF : 0xFF9FD8FF, true);
            right -= 6;
        }
        // The rock text is right-aligned to whatever edge the bath text left, or to the strip's
        // edge when no bath text is shown.
        graphics.m_280614_(font, rock, right - font.m_92852_(rock), y,
            monkey.isRockReady() ? 0xFFFFD27A : 0xFF7A7A7A, true);

        // Health bar.
        float health = Mth.m_14036_(monkey.m_21223_() / monkey.m_21233_(), 0.0F, 1.0F);
        // This puts the health bar at height − 49, 20 below the status line.
        int hy = y + 20;
        // A dark frame one pixel larger on each side is drawn first, then the fill, scaled by
        // health.
        graphics.m_280509_(x - 1, hy - 1, x + 183, hy + 6, 0xC0101010);
        graphics.m_280509_(x, hy, x + (int) (182.0F * health), hy + 5,
            monkey.isAwakened() ? 0xFFE0602A : 0xFFB8C8C0);

        // Four qi segments, each as wide as its share of QI_SEGMENT.
        int qy = hy + 7;
        float qi = monkey.getQi();
        int sx = x;
        for (int i = 0; i < 4; i++) {
            // Each segment is 182·QI_SEGMENT[i]/380 wide, truncated, minus a 2-pixel gap. If
            // QI_SEGMENT[i] were 95, that gives 45 − 2 = 43.
            int w = (int) (182.0F * HeavenlyKingsMonkeyEntity.QI_SEGMENT[i] / 380.0F) - 2;
            graphics.m_280509_(sx - 1, qy - 1, sx + w + 1, qy + 3, 0xC0101010);
            // qi counts segments: with qi at 2.5, segments 0 and 1 are full, 2 is half filled and
            // 3 is empty, and full segments get the brighter colour.
            float part = Mth.m_14036_(qi - i, 0.0F, 1.0F);
            graphics.m_280509_(sx, qy, sx + (int) (w * part), qy + 2,
                part >= 1.0F ? 0xFFFFD25A : 0xFFB89040);
            // The next segment starts after this width plus the 2-pixel gap, so the frames do not
            // overlap.
            sx += w + 2;
        }

        Component keys = Component.m_237115_(monkey.isAwakened()
            ? "hud.wukong.four_heavenly_kings.keys_awakened"
            : "hud.wukong.four_heavenly_kings.keys");
        // The key hint sits at the screen's bottom-left, outside the centred strip.
        graphics.m_280614_(font, keys, 4, height - 12, 0xFFB0A890, true);
        // The finisher prompt shows when at least one qi segment is stored and the action id is 2
        // through 6, which is the single range the two tests cover together.
        if (monkey.qiSegments() > 0
            && (monkey.getAction() >= 2 && monkey.getAction() <= 5 || monkey.getAction() == 6)) {
            Component ready = Component.m_237115_("hud.wukong.four_heavenly_kings.finisher");
            graphics.m_280614_(font, ready, width / 2 - font.m_92852_(ready) / 2, height / 2 + 14,
                0xFFFFD25A, true);
        }
    }

    private HeavenlyKingsClientEvents() {}
}
