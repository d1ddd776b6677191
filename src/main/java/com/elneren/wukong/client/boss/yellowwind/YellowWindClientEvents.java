/*
 * Thickens the fog near a style-0 storm entity. Each client tick it rescans for such a wall,
 * derives a target strength from the horizontal distance and the wall's age, and eases a shared
 * strength toward it. Above a small strength it also spawns sand particles. The two fog handlers
 * read that strength to blend the fog colour toward sand and pull the fog planes in.
 */
package com.elneren.wukong.client.boss.yellowwind;

import com.elneren.wukong.boss.yellowwind.YellowWindStormEntity;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side sandstorm atmosphere near a dust wall: sand-tinted fog, shortened sight and sand particles. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class YellowWindClientEvents {
    /**
     * These are the fog colour components, each from 0 to 1, that full strength blends to.
     */
    private static final float FOG_R = 0.78F, FOG_G = 0.60F, FOG_B = 0.38F;
    private static final float SIGHT = 34.0F; // far fog distance inside the wall
    private static @Nullable YellowWindStormEntity wall;
    /**
     * Counts ticks down to the next scan. It starts at 0, so the first tick scans at once.
     */
    private static int lookFor;
    /**
     * A smoothed value from 0 to 1 that the tick handler writes and both fog handlers read.
     */
    private static float strength;

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no level or player, the strength is zeroed at once instead of being eased down.
        if (mc.f_91073_ == null || mc.f_91074_ == null) { wall = null; strength = 0; return; }
        // rescan for a dust wall every 10 ticks
        if (--lookFor <= 0) {
            lookFor = 10; wall = null;
            // Searches a box grown 72 blocks sideways and 24 up and down around the player. The
            // first style-0 storm found wins.
            for (YellowWindStormEntity storm : mc.f_91073_.m_45976_(YellowWindStormEntity.class,
                    mc.f_91074_.m_20191_().m_82377_(72, 24, 72)))
                if (storm.style() == 0) { wall = storm; break; } // style 0: dust wall
        }
        float targetStrength = 0;
        if (wall != null && wall.m_6084_()) {
            // Uses the player's own Y for the wall, so this is the horizontal distance only.
            double distance = Math.sqrt(mc.f_91074_.m_20275_(wall.m_20185_(), mc.f_91074_.m_20186_(), wall.m_20189_()));
            // This is full within radius+4 and zero past radius+10, and it ramps in over the
            // wall's first 40 ticks. For example, radius 20, distance 27 and age 20 give 0.5 × 0.5
            // = 0.25.
            targetStrength = (float)Mth.m_14008_((wall.radius() + 10 - distance) / 6.0, 0, 1)
                    * Mth.m_14036_(wall.f_19797_ / 40.0F, 0, 1);
        }
        // Moves 8% of the remaining gap each tick, so from 0 toward 1 the strength reaches 0.08
        // after one tick.
        strength += (targetStrength - strength) * 0.08F;
        // While the game is paused, no particles spawn.
        if (strength > 0.05F && !mc.m_91104_()) {
            BlockParticleOption sand = new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_());
            // Makes up to four tries per tick, each passing with chance strength. Each particle
            // lands in an 18×18 area, up to 6 blocks above the player's feet.
            for (int i = 0; i < 4; i++) if (mc.f_91073_.f_46441_.m_188501_() < strength) {
                double x = mc.f_91074_.m_20185_() + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 18;
                double y = mc.f_91074_.m_20186_() + mc.f_91073_.f_46441_.m_188500_() * 6;
                double z = mc.f_91074_.m_20189_() + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 18;
                mc.f_91073_.m_7106_(sand, x, y, z, 0, 0, 0);
            }
        }
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        if (strength <= 0.01F) return;
        event.setRed(Mth.m_14179_(strength, event.getRed(), FOG_R));
        event.setGreen(Mth.m_14179_(strength, event.getGreen(), FOG_G));
        event.setBlue(Mth.m_14179_(strength, event.getBlue(), FOG_B));
    }

    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        if (strength <= 0.01F) return;
        event.setNearPlaneDistance(Mth.m_14179_(strength, event.getNearPlaneDistance(), 2.0F));
        // The far plane is never pushed out: at strength 1 it becomes the smaller of the current
        // value and SIGHT.
        event.setFarPlaneDistance(Mth.m_14179_(strength, event.getFarPlaneDistance(),
                Math.min(event.getFarPlaneDistance(), SIGHT)));
        // The event is cancelled so that Forge applies the changed plane distances.
        event.setCanceled(true);
    }

    private YellowWindClientEvents() {}
}
