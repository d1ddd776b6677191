/*
 * Drives the spell system the way a player meets it: keys pressed on the simulated client, packets
 * handled by the server on the next tick, and results read back from both the server-side
 * SpellData and the client mirror SpellSync.Client. The helpers castKey, teach, equip and told set
 * a player up as the game would and read the chat replies. Most checks compare the translation key
 * the server answered with, so a test stands or falls on which refusal or confirmation was sent
 * and in which order. Tests that change SpellConfig restore it in a finally block so a failed
 * assertion cannot leak the change into later tests.
 */
package com.elneren.wukong.spell;

import static com.elneren.wukong.TestHost.actionBar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.client.spell.SetSpellsScreen;
import com.elneren.wukong.client.spell.SpellKeys;
import com.elneren.wukong.entity.boss.BossJournal;
import com.elneren.wukong.item.Immobilize;
import com.elneren.wukong.item.RingOfFire;
import com.elneren.wukong.item.SagePowers;
import com.elneren.wukong.registry.ModBlocks;
import com.elneren.wukong.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** Job 12: the spells — slot casting, the set-spells screen, the HUD, and the spells' own rules. */
class SpellsTest {

    /** Alt + the digit key of a slot, as a player casts; the packet reaches the server on the next tick. */
    static void castKey(int slot) {
        // The digit keys are consecutive in GLFW, so slot 0 maps to key 1 and slot 3 to key 4; Alt
        // must be held across the tap for the press to count as a cast.
        Host host = TestHost.host();
        host.pressKey(GLFW.GLFW_KEY_LEFT_ALT);
        host.tapKey(GLFW.GLFW_KEY_1 + slot);
        host.releaseKey(GLFW.GLFW_KEY_LEFT_ALT);
        // Without this tick the cast packet is still in flight and the server has not acted when
        // the caller asserts.
        host.tick();
    }

    /** Teaches a spell the way the game does: every boss of it recorded as defeated. */
    static void teach(ServerPlayer player, GameSpells spell) {
        // Every listed boss is marked, because the spell is only learned once all of them are in
        // the journal.
        for (ResourceLocation boss : spell.bosses()) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(boss);
            // A null type means the spell names a boss id that is not registered; failing here
            // points at that id rather than at the later has() check.
            assertNotNull(type, "boss type " + boss);
            BossJournal.markDefeated(player, type);
        }
        // has() is true straight after the journal writes, with no tick in between, so learning
        // does not wait for the unlock poll.
        assertTrue(SpellUnlocks.has(player, spell));
    }

    /**
     * Writes SpellData directly, skipping SpellSlots.equip and its learned and shrine checks, so a
     * test can equip a spell the player has not learned.
     */
    static void equip(ServerPlayer player, GameSpells spell) {
        SpellData.setEquipped(player, spell.category(), spell);
    }

    static boolean told(ServerPlayer player, String key) {
        // Scans every chat message the player has received, not the action bar, and matches on the
        // translation key; it is true if the key was ever sent.
        for (Component m : player.hostMessages) if (key.equals(TestHost.key(m))) return true;
        return false;
    }

    @Test
    void slotKeysCastWhatTheSetSpellsScreenSets() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        TestHost.hold(player, ModItems.RUYI_JINGU_BANG.get());
        SagePowers.setAll(player, true);
        // Twenty-one ticks is one more than a second, so at least one poll runs whatever phase the
        // poll timer is in.
        host.ticks(21); // the 1 s unlock poll learns the peach-taught spells and seeds their empty slots
        assertEquals(GameSpells.IMMOBILIZE, SpellData.equipped(player, SpellCategory.MYSTICISM));
        // The client mirror must agree after the same ticks, showing the sync packet went out with
        // the seeding.
        assertEquals(GameSpells.IMMOBILIZE, SpellSync.Client.equipped(SpellCategory.MYSTICISM));

        // The HUD's diamond draws the slot keycaps and the hold modifier.
        assertTrue(host.render(0).hostStrings().contains(SpellKeys.modifierLabel()), "the spell HUD draws");

        Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, 4);
        castKey(0);
        // The castKey tick is enough for the bind to take hold; no further wait is needed.
        assertTrue(Immobilize.isBound(foe));
        // One more tick lets the cooldown sync reach the client mirror.
        host.tick();
        assertTrue(SpellSync.Client.cooldownLeft(GameSpells.IMMOBILIZE) > 0, "the client sees the cooldown");

        host.tapKey(GLFW.GLFW_KEY_N);
        assertInstanceOf(SetSpellsScreen.class, host.minecraft().f_91080_);
        // What the screen sends when a spell hexagon is clicked.
        SpellNetwork.CHANNEL.sendToServer(new SpellNetwork.Equip(GameSpells.RING_OF_FIRE.ordinal()));
        host.tapKey(GLFW.GLFW_KEY_ESCAPE);
        // This tick delivers the Equip packet that was sent while the screen was open.
        host.tick();
        assertNull(host.minecraft().f_91080_);
        // RING_OF_FIRE takes the MYSTICISM slot IMMOBILIZE held, since each category has one slot.
        assertEquals(GameSpells.RING_OF_FIRE, SpellData.equipped(player, SpellCategory.MYSTICISM));
        assertEquals(GameSpells.RING_OF_FIRE, SpellSync.Client.equipped(SpellCategory.MYSTICISM));

        // The ring casts although IMMOBILIZE is still cooling down, because cooldowns are kept per
        // spell, not per slot.
        castKey(0);
        assertEquals("message.wukong.ring.go", actionBar(player));
    }

    @Test
    void castAndEquipRefuseInTheirOrder() {
        ServerPlayer player = TestHost.player();
        // The refusals come in a fixed order: an empty slot is reported before anything else.
        SpellSlots.castSlot(player, SpellCategory.ALTERATION.slot());
        assertEquals("message.wukong.spells.empty_slot", actionBar(player));

        equip(player, GameSpells.CLOUD_STEP);
        // With the slot filled but the spell unlearned, the next refusal in line answers.
        SpellSlots.castSlot(player, SpellCategory.ALTERATION.slot());
        assertEquals("message.wukong.spells.not_learned", actionBar(player));
        // A refused cast leaves no effect behind.
        assertFalse(CloudStep.isMist(player));

        // A slot from the wire outside 0..3 is dropped without a word.
        player.hostActionBar = null;
        // 4 and -1 sit just outside the valid 0..3 range on either side.
        SpellSlots.castSlot(player, 4);
        SpellSlots.castSlot(player, -1);
        assertNull(player.hostActionBar);

        // Equipping needs the spell learned, and a shrine near unless set-anywhere is on.
        assertFalse(SpellSlots.equip(player, GameSpells.SPELL_BINDER));
        teach(player, GameSpells.SPELL_BINDER);
        // Set-anywhere is turned off only inside the try, so the finally block always turns it
        // back on.
        SpellConfig.SET_ANYWHERE.set(false);
        try {
            assertFalse(SpellSlots.equip(player, GameSpells.SPELL_BINDER));
            assertEquals("message.wukong.spells.at_shrine", actionBar(player));
            assertNull(SpellData.equipped(player, SpellCategory.MYSTICISM));
            // A KEEPER_SHRINE block three blocks from the player is close enough to turn the same
            // refused call into a success.
            player.m_9236_().m_46597_(player.m_20183_().m_7918_(3, 0, 0), ModBlocks.KEEPER_SHRINE.get().m_49966_());
            assertTrue(SpellSlots.equip(player, GameSpells.SPELL_BINDER));
            assertEquals(GameSpells.SPELL_BINDER, SpellData.equipped(player, SpellCategory.MYSTICISM));
        } finally {
            SpellConfig.SET_ANYWHERE.set(true);
        }
    }

    @Test
    void bossDeathsTeachSpellsToWitnesses() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        // The join name includes the player's id so the second player's name differs from run to
        // run.
        ServerPlayer far = host.join("far" + player.m_19879_());
        try {
            // The second player is moved 100 blocks along one axis, out of witness range of the
            // kill.
            far.m_7678_(player.m_20185_() + 100, player.m_20186_(), player.m_20189_(), 0, 0);
            // The test expects this one boss kill to be enough to learn CLOUD_STEP.
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(GameSpells.CLOUD_STEP.bosses().get(0));
            assertNotNull(type);
            LivingEntity boss = (LivingEntity) TestHost.spawn(type, player, 0, 10);
            // Learning happens during the kill itself: the assertions that follow run with no tick
            // in between.
            boss.m_6667_(player.m_269291_().m_269075_(player));

            assertTrue(SpellUnlocks.has(player, GameSpells.CLOUD_STEP));
            // The learned spell is placed in its category slot only because that slot was empty.
            assertEquals(GameSpells.CLOUD_STEP, SpellData.equipped(player, SpellCategory.ALTERATION), "an empty slot is seeded");
            assertTrue(told(player, "message.wukong.spells.learned"));
            assertFalse(SpellUnlocks.has(far, GameSpells.CLOUD_STEP), "too far to witness");
            // Learned once, announced once.
            int messages = player.hostMessages.size();
            // A second check finds nothing new, returns false and sends no second message.
            assertFalse(SpellUnlocks.checkNew(player, true));
            assertEquals(messages, player.hostMessages.size());
        } finally {
            // Removing the second player in finally keeps it from lingering in the shared world
            // for later tests.
            host.leave(far);
        }
    }

    @Test
    void spellBinderBindsAddsBonusAndEndsAtAShrine() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        teach(player, GameSpells.SPELL_BINDER);
        equip(player, GameSpells.SPELL_BINDER);
        // Casting SPELL_BINDER from its slot turns binding on.
        SpellSlots.castSlot(player, SpellCategory.MYSTICISM.slot());
        assertTrue(SpellBinder.binds(player));
        assertEquals("message.wukong.spells.binder_on", actionBar(player));

        Cow cow = TestHost.spawn(EntityType.f_20557_, player, 0, 2);
        float before = cow.m_21223_();
        cow.m_6469_(player.m_269291_().m_269075_(player), 4.0F);
        // The hit is raised by the configured bonus: a 4-point blow with a bonus of 0.25 takes 4 ×
        // 1.25 = 5 from the cow.
        assertEquals(before - 4.0F * (1 + SpellConfig.BINDER_BONUS.get().floatValue()), cow.m_21223_(), 1.0E-3);

        // Bound: every slot and the transformations refuse.
        SpellSlots.castSlot(player, SpellCategory.STRAND.slot());
        assertEquals("message.wukong.spells.bound", actionBar(player));
        assertTrue(SpellSlots.blocksMorph(player));

        BlockPos shrine = player.m_20183_().m_7918_(2, 0, 0);
        player.m_9236_().m_46597_(shrine, ModBlocks.KEEPER_SHRINE.get().m_49966_());
        // Using the shrine block is what ends binding.
        host.useOnBlock(player, shrine, Direction.UP, InteractionHand.MAIN_HAND);
        assertFalse(SpellBinder.binds(player));
        assertEquals("message.wukong.spells.binder_off", actionBar(player));

        // Ending the binding starts the binder's cooldown, so an immediate recast is refused
        // instead of binding again.
        SpellSlots.castSlot(player, SpellCategory.MYSTICISM.slot());
        assertFalse(SpellBinder.binds(player));
        assertEquals("message.wukong.spells.cooldown", actionBar(player));
    }

    @Test
    void cloudStepHidesLuresAndEndsWithTheUnveilingBlow() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        teach(player, GameSpells.CLOUD_STEP);
        equip(player, GameSpells.CLOUD_STEP);
        Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, 5);
        // The zombie first targets the player so the switch to the decoy can be observed.
        foe.m_6710_(player);
        // The base speed is kept to prove the cast's speed boost is removed exactly afterwards.
        double speed = player.m_21133_(Attributes.f_22279_);

        SpellSlots.castSlot(player, SpellCategory.ALTERATION.slot());
        assertTrue(CloudStep.isMist(player));
        assertTrue(player.m_21023_(MobEffects.f_19609_), "invisible");
        assertTrue(player.m_21133_(Attributes.f_22279_) > speed, "faster");
        CloudDecoyEntity decoy = CloudStep.decoyOf(player);
        assertNotNull(decoy);
        assertSame(decoy, foe.m_5448_(), "the foe is turned onto the decoy");

        // Recasting while still in mist is refused with cooldown: the cooldown starts at the cast,
        // not when the mist ends.
        SpellSlots.castSlot(player, SpellCategory.ALTERATION.slot());
        assertEquals("message.wukong.spells.cooldown", actionBar(player));

        Cow cow = TestHost.spawn(EntityType.f_20557_, player, 0, 1.5);
        // Waiting a full swing lets the attack land at full strength, so the expected damage is
        // the plain attack value times the multiplier.
        host.ticks(20); // a full swing
        float before = cow.m_21223_();
        host.attack(player, cow);
        // With an attack value of 4 and UNVEILING_STRIKE of 3, the cow loses 12.
        assertEquals(before - (float) player.m_21133_(Attributes.f_22281_) * SpellConfig.UNVEILING_STRIKE.get().floatValue(),
                cow.m_21223_(), 1.0E-3, "the own blow lands three times as hard");
        assertEquals("message.wukong.spells.unveiling", actionBar(player));
        assertFalse(CloudStep.isMist(player));
        assertFalse(player.m_21023_(MobEffects.f_19609_));
        // Speed returns to the saved value exactly, so the boost is removed rather than scaled
        // back.
        assertEquals(speed, player.m_21133_(Attributes.f_22279_), 1.0E-9);
        assertTrue(decoy.m_213877_(), "the decoy vanishes");
    }

    @Test
    void lifeSavingStrandSavesOnceThenCoolsDown() {
        ServerPlayer player = TestHost.player();
        teach(player, GameSpells.LIFE_SAVING_STRAND);
        equip(player, GameSpells.LIFE_SAVING_STRAND);
        Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, 2);

        // A blow of 1000 is far past any health, so only the strand keeps the player alive.
        player.m_6469_(player.m_269291_().m_269264_(), 1000.0F);
        assertTrue(player.m_6084_() && !player.m_21224_(), "saved");
        // The save leaves the player at full health, not at one point.
        assertEquals(player.m_21233_(), player.m_21223_());
        assertTrue(told(player, "message.wukong.spells.strand_saved"));
        // Being saved starts the strand's cooldown, which is why the next lethal blow goes
        // through.
        assertTrue(SpellData.cooldownLeft(player, GameSpells.LIFE_SAVING_STRAND) > 0);
        // A positive component of the foe's velocity stands for the push away from the player.
        assertTrue(foe.m_20184_().f_82481_ > 0, "foes near are pushed away");

        // The slot key of a passive spell only reports it.
        SpellSlots.castSlot(player, SpellCategory.STRAND.slot());
        assertEquals("message.wukong.spells.passive", actionBar(player));

        player.f_19802_ = 0;
        player.m_6469_(player.m_269291_().m_269264_(), 1000.0F);
        assertTrue(player.m_21224_(), "the second lethal blow goes through");
    }

    @Test
    void spellsOutliveDeathAndTheStrandIsReadyAgain() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        teach(player, GameSpells.LIFE_SAVING_STRAND);
        equip(player, GameSpells.LIFE_SAVING_STRAND);
        // The strand is made ready 1000 ticks from now, so it cannot save this blow.
        SpellData.setReadyAt(player, GameSpells.LIFE_SAVING_STRAND, player.m_9236_().m_46467_() + 1000);
        player.m_6469_(player.m_269291_().m_269264_(), 1000.0F);
        assertTrue(player.m_21224_(), "the strand is cooling down, so the blow kills");

        // The respawned player is a new ServerPlayer object, so learned spells, equipped slots and
        // cooldowns must be carried across to it.
        ServerPlayer respawned = host.server().m_6846_().m_11236_(player, false);
        try {
            assertTrue(SpellUnlocks.has(respawned, GameSpells.LIFE_SAVING_STRAND));
            assertEquals(GameSpells.LIFE_SAVING_STRAND, SpellData.equipped(respawned, SpellCategory.STRAND));
            // The 1000-tick cooldown does not survive death: the strand is ready at once.
            assertEquals(0, SpellData.cooldownLeft(respawned, GameSpells.LIFE_SAVING_STRAND));
        } finally {
            // The respawned player is removed in finally so it does not stay in the shared world.
            host.leave(respawned);
        }
    }

    @Test
    void ringOfFireShieldsThawsAndHealsItsCaster() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        SagePowers.setAll(player, true);
        // The ring is started directly through RingOfFire rather than from a slot.
        RingOfFire.activate(player);
        // One tick is needed before the caster counts as inside the ring.
        host.tick();
        assertTrue(RingOfFireBuffs.inside(player));

        float health = player.m_21223_();
        Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, 1.5);
        player.m_6469_(player.m_269291_().m_269333_(foe), 10.0F);
        // Protection scales the blow down: 10 damage with a protection of 0.4 costs 6 health.
        assertEquals(health - 10.0F * (1 - SpellConfig.RING_PROTECTION.get().floatValue()), player.m_21223_(), 1.0E-3);
        // The zombie is removed so it cannot add hits during the ticks below.
        foe.m_146870_();

        health = player.m_21223_();
        player.f_19802_ = 0;
        player.m_6469_(player.m_269291_().m_269387_(), 5.0F);
        assertEquals(health, player.m_21223_(), 1.0E-3, "fire does not bite inside the ring");

        // After 100 is set and a second passes, the value must be back at 0 and health above what
        // it was after the fire blow.
        player.m_146917_(100);
        host.ticks(20);
        assertEquals(0, player.m_146888_(), "thawed");
        assertTrue(player.m_21223_() > health, "healed");
    }
}
