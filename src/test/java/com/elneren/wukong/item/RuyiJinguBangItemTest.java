/*
 * Drives the Ruyi staff through the client input path of the shared host: key and mouse presses,
 * ticks, item use and release. A sneak-use calls the cloud. A short tap extends the staff while
 * riding and vaults on foot. Holding it spins the staff, and releasing after the charge drops a
 * giant staff. The giant staff keeps its own ready time, persisted on the player and separate from
 * the item cooldown. Each phase uses a fresh player, because item cooldowns and ready times belong
 * to the player.
 */
package com.elneren.wukong.item;

import static com.elneren.wukong.TestHost.actionBar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.entity.GiantRuyiEntity;
import com.elneren.wukong.entity.RuyiExtensionEntity;
import com.elneren.wukong.entity.RuyiPillarEntity;
import com.elneren.wukong.entity.SomersaultCloudEntity;
import com.elneren.wukong.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** Job 4: the Ruyi Jingu Bang's cloud, tap, spin and giant staff. */
class RuyiJinguBangItemTest {

    /**
     * Counts the entities of the given class that the level returns for the player's m_20191_ area
     * grown by 32.0. It is used to see whether an extension or a giant staff was made.
     */
    private static int around(ServerPlayer player, Class<? extends Entity> type) {
        return player.m_9236_().m_45976_(type, player.m_20191_().m_82400_(32.0)).size();
    }

    @Test
    void cloudTapSpinAndGiantStaff() {
        Host host = TestHost.host();
        Item staff = ModItems.RUYI_JINGU_BANG.get();

        // Sneak-use (sneak key held, right click) calls the cloud, which the player boards once standing up.
        ServerPlayer rider = TestHost.player();
        TestHost.hold(rider, staff);
        // Shift is pressed, and a tick passes, before the right click. This lets the server see
        // the sneak when the use arrives. Shift is let go only after the click.
        host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        host.tick();
        host.mouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        host.tick();
        host.mouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        host.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertTrue(rider.m_36335_().m_41519_(staff));
        // The rider boards the cloud only once shift is released, and these two ticks allow for
        // that.
        host.ticks(2);
        assertTrue(rider.m_20202_() instanceof SomersaultCloudEntity);

        // A tap while riding extends the staff into the foe ahead.
        host.ticks(40);
        Zombie far = TestHost.spawn(EntityType.f_20501_, rider, 0, 8);
        // A tap is one use, a single tick and a release. The zombie spawned at offset 0, 8 is the
        // foe ahead that the extension must reach.
        host.useItem(rider, InteractionHand.MAIN_HAND);
        host.tick();
        host.releaseUsing(rider);
        assertEquals(1, around(rider, RuyiExtensionEntity.class));
        assertTrue(far.m_21223_() < far.m_21233_());

        // A tap on foot vaults.
        ServerPlayer vaulter = TestHost.player();
        TestHost.hold(vaulter, staff);
        host.useItem(vaulter, InteractionHand.MAIN_HAND);
        host.tick();
        host.releaseUsing(vaulter);
        // A vault counts as begun when vaultAge is 0 or more.
        assertTrue(RuyiPillarEntity.vaultAge(vaulter) >= 0);
        assertTrue(vaulter.m_36335_().m_41519_(staff));

        // Holding spins the staff into the foe close by; letting go after the charge brings the giant staff down.
        ServerPlayer spinner = TestHost.player();
        TestHost.hold(spinner, staff);
        Zombie near = TestHost.spawn(EntityType.f_20501_, spinner, 0, 2);
        host.useItem(spinner, InteractionHand.MAIN_HAND);
        // Eight ticks of holding let the spin hit the zombie two blocks away. The 22 ticks that
        // follow make 30 in all, the same charge the cooldown test uses before its release.
        host.ticks(8);
        assertTrue(near.m_21223_() < near.m_21233_());
        host.ticks(22);
        host.releaseUsing(spinner);
        assertEquals("message.wukong.giant_staff.go", actionBar(spinner));
        assertEquals(1, around(spinner, GiantRuyiEntity.class));
        // The giant staff's ready time is stored in the player's persisted data and must lie ahead
        // of the level's current time.
        assertTrue(TestHost.persisted(spinner, RuyiJinguBangItem.GIANT_READY_AT) > spinner.m_9236_().m_46467_());
    }

    @Test
    void giantStaffWaitsForItsCooldown() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        TestHost.hold(player, ModItems.RUYI_JINGU_BANG.get());
        // This first cast charges for 30 ticks, like the spinner above. Eleven ticks after the
        // release the item's own cooldown has ended, so the later refusal can only come from
        // GIANT_READY_AT.
        host.useItem(player, InteractionHand.MAIN_HAND);
        host.ticks(30);
        host.releaseUsing(player);
        host.ticks(11);
        assertFalse(player.m_36335_().m_41519_(ModItems.RUYI_JINGU_BANG.get()));

        host.useItem(player, InteractionHand.MAIN_HAND);
        host.ticks(30);
        host.releaseUsing(player);
        assertEquals("message.wukong.giant_staff.cooldown", actionBar(player));
        // The first giant may still be standing, so only a giant whose f_19797_ is zero counts as
        // a new one.
        assertTrue(player.m_9236_().m_45976_(GiantRuyiEntity.class, player.m_20191_().m_82400_(32.0)).stream()
                .noneMatch(giant -> giant.f_19797_ == 0), "no new giant staff");
    }

    @Test
    void theSpinDeflectsArrows() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        TestHost.hold(player, ModItems.RUYI_JINGU_BANG.get());
        host.useItem(player, InteractionHand.MAIN_HAND);
        // Waiting SPIN_START_TICKS puts the player into the spin before the arrow appears.
        host.ticks(RuyiJinguBangItem.SPIN_START_TICKS);

        Zombie archer = TestHost.spawn(EntityType.f_20501_, player, 0, 10);
        // The arrow belongs to the zombie. It starts three blocks along +z from the player and
        // moves at -0.5 on z, straight at the player. One tick later its owner must be the player
        // and its z speed must be positive.
        Arrow arrow = new Arrow(player.m_9236_(), archer);
        arrow.m_6034_(player.m_20185_(), player.m_20188_(), player.m_20189_() + 3.0);
        arrow.m_20256_(new Vec3(0.0, 0.0, -0.5));
        player.m_9236_().m_7967_(arrow);
        host.tick();
        assertSame(player, arrow.m_19749_(), "the staff takes the arrow over");
        assertTrue(arrow.m_20184_().f_82481_ > 0.0, "and sends it back");
        // Releasing ends the spin, so the player is not left using the staff.
        host.releaseUsing(player);
    }
}
