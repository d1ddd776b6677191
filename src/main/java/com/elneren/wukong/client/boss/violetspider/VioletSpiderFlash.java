/*
 * On each client tick, scans Violet Spiders within 32 blocks of the player and records each
 * qualifying action so it is handled once. If the player faces the spider's eyes, it stamps the
 * world time. Each GUI frame then measures the time since that stamp and paints a fading white
 * fill.
 */
package com.elneren.wukong.client.boss.violetspider;

import com.elneren.wukong.boss.violetspider.VioletSpiderEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only white screen flash. When a nearby Violet Spider's action 21 reaches ticks 40..42 and the
 * player is looking toward the spider's eyes, the screen flashes white once per action and fades out.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class VioletSpiderFlash {

    private static final float FLASH_TICKS = 16f;

    /**
     * Starting at half the long minimum avoids overflow in onRenderGui's subtraction and makes the
     * first elapsed time far larger than FLASH_TICKS, so nothing flashes before a stamp.
     */
    private static long flashAt = Long.MIN_VALUE / 2;
    /**
     * Entity id plus action serial identify the last handled action, so a later action 21 by the
     * same spider gets a new serial and can flash again.
     */
    private static int flashedSpider = -1;
    private static int flashedSerial = -1;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) {
            return;
        }
        for (VioletSpiderEntity spider : mc.f_91073_.m_45976_(VioletSpiderEntity.class,
                mc.f_91074_.m_20191_().m_82400_(32))) {
            if (spider.getAction() != 21) {
                continue;
            }
            float age = spider.actionAge(0);
            if (age < 40 || age >= 43) {
                continue;
            }
            if (spider.m_19879_() == flashedSpider
                    && spider.getActionSerial() == flashedSerial) {
                continue;
            }
            // The action is marked handled before the view test, so a player who isn't facing the
            // spider on the first qualifying tick gets no flash for that action.
            flashedSpider = spider.m_19879_();
            flashedSerial = spider.getActionSerial();
            // Only flash when the player's view is within 50 degrees of the spider's eyes.
            Vec3 eye = spider.bodyPoint(0, 1.9, 3.1);
            Vec3 toEye = eye.m_82546_(mc.f_91074_.m_146892_());
            // The length check avoids normalizing a near-zero vector, and the dot product must
            // exceed cos 50°, about 0.643.
            if (toEye.m_82556_() > 1.0e-4 && mc.f_91074_.m_20252_(1)
                    .m_82526_(toEye.m_82541_()) > Math.cos(Math.toRadians(50))) {
                flashAt = mc.f_91073_.m_46467_();
            }
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        float since = mc.f_91073_.m_46467_() - flashAt + event.getPartialTick();
        if (since < 0 || since > FLASH_TICKS) {
            return;
        }
        float t = since / FLASH_TICKS;
        // The fade is quadratic: alpha is 0.92 at the stamp, 0.23 at eight ticks and zero at
        // sixteen; for example, 0.23 becomes 58 in the top colour byte.
        float alpha = (1f - t) * (1f - t) * 0.92f;
        GuiGraphics gfx = event.getGuiGraphics();
        gfx.m_280509_(0, 0, gfx.m_280182_(), gfx.m_280206_(), (int) (alpha * 255) << 24 | 0xFFFFFF);
    }

    private VioletSpiderFlash() {
    }
}
