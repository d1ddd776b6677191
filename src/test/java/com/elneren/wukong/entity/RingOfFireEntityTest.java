package com.elneren.wukong.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.item.SagePowers;
import com.elneren.wukong.registry.ModItems;
import com.elneren.wukong.spell.SpellConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** The ring's line sets the foes it sweeps over alight only while ringOfFire.burnsFoes is on. */
class RingOfFireEntityTest {

    @Test
    void theRingBurnsFoesOnlyWhenConfigured() {
        Host host = TestHost.host();
        try {
            for (boolean burns : new boolean[] {false, true}) {
                SpellConfig.RING_BURNS_FOES.set(burns);
                ServerPlayer player = TestHost.player();
                SagePowers.setAll(player, true);
                TestHost.hold(player, ModItems.RUYI_JINGU_BANG.get());
                host.ticks(2);
                Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, WukongConfig.RING_RADIUS.get());
                host.tapKey(GLFW.GLFW_KEY_I);
                // Eight ticks past the sweep length give the ring time to pass over the foe before
                // anything is read.
                host.ticks(RingOfFireEntity.SWEEP_TICKS + 8);
                // Exactly one ring must exist within 16 of the player, so each pass's ring has to
                // be gone before the next pass casts.
                assertEquals(1, player.m_9236_().m_45976_(RingOfFireEntity.class, player.m_20191_().m_82400_(16.0)).size());
                assertEquals(burns, foe.m_6060_(), "burnsFoes " + burns + ": the foe on the ring's line burns");
                assertEquals(burns, foe.m_21223_() < foe.m_21233_(), "burnsFoes " + burns + ": the foe is hurt");
            }
        } finally {
            SpellConfig.RING_BURNS_FOES.set(true);
        }
    }
}
