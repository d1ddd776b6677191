/*
 * Cancels a dismount from a YellowLoongEntity when its holds method accepts the rider, on the side
 * where the level's m_5776_ check is false. Forge registers the static handler through the
 * annotation.
 */
package com.elneren.wukong.boss.yellowloong;

import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Keeps anyone the Yellow Loong holds from dismounting him. */
@Mod.EventBusSubscriber(modid = "wukong")
public final class YellowLoongEvents {

    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        if (event.isDismounting() && !event.getLevel().m_5776_()
                && event.getEntityBeingMounted() instanceof YellowLoongEntity loong
                && loong.holds(event.getEntityMounting())) {
            event.setCanceled(true);
        }
    }

    private YellowLoongEvents() {}
}
