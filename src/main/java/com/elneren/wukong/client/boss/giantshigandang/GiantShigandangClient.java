/*
 * Registers the boss's entity renderers and model layer on the client side of the mod event bus,
 * and shakes the camera through a nested subscriber on the Forge bus. The shake reads three static
 * fields on GiantShigandangEntity: the quake's game time, its position and its strength. For 14
 * ticks after that time, and within 48 blocks of that position, it adds a wobble to pitch, yaw and
 * roll on every camera update.
 */
package com.elneren.wukong.client.boss.giantshigandang;

import com.elneren.wukong.boss.giantshigandang.GiantShigandangEntity;
import com.elneren.wukong.boss.giantshigandang.GiantShigandangRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GiantShigandangClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType casts let the registry's entity types be passed to these renderer
        // constructors.
        event.registerEntityRenderer((EntityType) GiantShigandangRegistry.BOSS.get(), GiantShigandangRenderer::new);
        event.registerEntityRenderer((EntityType) GiantShigandangRegistry.WAVE.get(), GiantShigandangEffectRenderers.WaveRenderer::new);
        event.registerEntityRenderer((EntityType) GiantShigandangRegistry.ROCK.get(), GiantShigandangEffectRenderers.RockRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(GiantShigandangModel.LAYER, GiantShigandangModel::createLayer);
    }

    /**
     * Camera shake from the boss's quake: pitch, yaw and roll wobble that fades over time and with distance from the
     * impact point.
     */
    @Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class Quake {
        /**
         * How long the shake lasts, in ticks, counted from clientQuakeTime.
         */
        private static final int TICKS = 14;
        /**
         * Distance in blocks beyond which the camera does not shake.
         */
        private static final double REACH = 48.0;

        @SubscribeEvent
        public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null || mc.m_91104_()) {
                return;
            }
            // Partial tick is added so the wobble moves smoothly between ticks; a negative age
            // means the quake time is still ahead.
            double age = mc.f_91073_.m_46467_() - GiantShigandangEntity.clientQuakeTime
                    + event.getPartialTick();
            if (age < 0 || age > TICKS) {
                return;
            }
            Vec3 cam = event.getCamera().m_90583_();
            double distance = cam.m_82554_(GiantShigandangEntity.clientQuakeAt);
            if (distance > REACH) {
                return;
            }
            // The shake falls off linearly in both time and distance, e.g. age 7 at 24 blocks
            // gives strength × 0.5 × 0.5 × 1.4 = 0.35 × strength.
            float envelope = GiantShigandangEntity.clientQuakeStrength
                    * (float) (1.0 - age / TICKS)
                    * (float) (1.0 - distance / REACH) * 1.4F;
            float t = (float) (age * 2.3);
            // Each axis uses its own rate and phase so the three angles do not move in lockstep;
            // yaw and roll are scaled down to 0.6 and 0.8 of pitch.
            event.setPitch(event.getPitch() + Mth.m_14031_(t * 3.1F) * envelope);
            event.setYaw(event.getYaw() + Mth.m_14031_(t * 2.3F + 1.7F) * envelope * 0.6F);
            event.setRoll(event.getRoll() + Mth.m_14031_(t * 4.3F + 0.6F) * envelope * 0.8F);
        }

        private Quake() {
        }
    }

    private GiantShigandangClient() {
    }
}
