/*
 * Draws a fading full-screen white flash from the flash time and position CloudyMistEntity records
 * on the client; blindness is decided once per new flash, then faded by age each frame.
 */
package com.elneren.wukong.client.boss.cloudymist;

import com.elneren.wukong.boss.cloudymist.CloudyMistEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * 迷雾真仙的闪光遮罩：读取 {@link CloudyMistEntity} 在客户端记下的闪光时间和位置，
 * 按距离和视线方向在整个屏幕上铺一层渐隐的白光。
 */
final class CloudyMistFlashOverlay {

    /**
     * Starting at Long.MIN_VALUE makes the first frame recompute caught and near; they then
     * persist until the flash time changes.
     */
    private static long seenFlash = Long.MIN_VALUE;
    // 12 格内且面朝闪光（4 格内不看方向）：强烈致盲
    private static boolean caught;
    // 32 格内但没被致盲：只有一次短暂的微光
    private static boolean near;

    private CloudyMistFlashOverlay() {
    }

    /** 每帧绘制闪光遮罩；新的闪光出现时重新判断玩家是否被致盲。 */
    static void render(ForgeGui gui, GuiGraphics graphics, float partialTicks, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        long flashTime = CloudyMistEntity.clientFlashTime;
        // The check runs once per flash, so turning away afterwards does not end the blinding.
        if (flashTime != seenFlash) {
            seenFlash = flashTime;
            Vec3 to = CloudyMistEntity.clientFlashAt;
            Vec3 from = mc.f_91074_.m_20299_(partialTicks);
            double distance = from.m_82554_(to);
            // Guards division by near-zero distance; such a flash is within 4 blocks and caught
            // anyway.
            Vec3 toEyeDir = distance < 0.001 ? Vec3.f_82478_ : to.m_82546_(from).m_82490_(1.0 / distance);
            caught = distance <= 12.0
                    && (distance <= 4.0
                    || mc.f_91074_.m_20252_(partialTicks).m_82526_(toEyeDir) > 0.3);
            near = distance <= 32.0;
        }

        float age = mc.f_91073_.m_46467_() - flashTime + partialTicks;
        if (age < 0 || age > 44) {
            return;
        }

        float brightness;
        if (caught) {
            // Holds 0.96 for 6 ticks, then fades over 34: age 23 gives 0.96 × (1 − 0.5) = 0.48.
            brightness = age < 6 ? 0.96F : 0.96F * (1.0F - Mth.m_14036_((age - 6) / 34.0F, 0.0F, 1.0F));
        } else if (near) {
            brightness = 0.4F * (1.0F - Mth.m_14036_(age / 8.0F, 0.0F, 1.0F));
        } else {
            return;
        }

        if (brightness <= 0.0F) {
            return;
        }

        // 0.48 × 255 truncates to alpha 122, shifted into the top byte.
        int alpha = (int) (brightness * 255) & 0xFF;
        graphics.m_285795_(RenderType.m_285907_(), 0, 0, screenWidth, screenHeight, -480, (alpha << 24) | 0xF4F8FF);
    }
}
