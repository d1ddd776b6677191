/*
 * Checks the transformation forms through FormLogic: transforming, feeding it the same input kinds
 * the FormInput packet carries, and the four ways back (key, broken body, drained might, death).
 * Whether FormState.get returns a state is the one sign that a player is in a form; SpellData
 * keeps might per form and cooldowns per spell, and both are read after each step. The transformed
 * helper waits out FormLogic.ENTRANCE_TICKS, so damage checks are not absorbed by the untouchable
 * entrance. The frost and thunder bane gauges, the Violet Hail wind-up and the Azure Dome decoy
 * are checked as separate rules of the forms.
 */
package com.elneren.wukong.spell.form;

import static com.elneren.wukong.TestHost.actionBar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.entity.boss.BossJournal;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.GameSpells;
import com.elneren.wukong.spell.SpellCategory;
import com.elneren.wukong.spell.SpellData;
import com.elneren.wukong.spell.SpellNetwork;
import com.elneren.wukong.spell.SpellSlots;
import com.elneren.wukong.spell.SpellSync;
import com.elneren.wukong.spell.SpellUnlocks;
import com.elneren.wukong.spell.form.azuredome.AzureDome;
import com.elneren.wukong.spell.form.azuredome.AzureDomeCloneEntity;
import com.elneren.wukong.spell.form.group1.FrostBane;
import com.elneren.wukong.spell.form.group2.ThunderBane;
import com.elneren.wukong.spell.form.violethail.VioletHail;

import net.minecraft.client.CameraType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** Job 13: the transformations (spell/form/**) — become a form, its moves, turn back; and the rules of the body. */
class FormsTest {

    /**
     * The slot index of the transformation category, used both for key presses and for direct
     * castSlot calls.
     */
    private static final int TRANSFORMATION = SpellCategory.TRANSFORMATION.slot();

    /**
     * The digit key is slot + 1, held under Alt; the closing tick lets the server handle the cast
     * packet.
     */
    private static void castKey(int slot) {
        Host host = TestHost.host();
        host.pressKey(GLFW.GLFW_KEY_LEFT_ALT);
        host.tapKey(GLFW.GLFW_KEY_1 + slot);
        host.releaseKey(GLFW.GLFW_KEY_LEFT_ALT);
        host.tick();
    }

    private static boolean hurt(Zombie foe) {
        // Either test passes, so a foe killed outright also counts as hurt.
        return !foe.m_6084_() || foe.m_21223_() < foe.m_21233_();
    }

    /** A fresh player transformed into the form, past the entrance's untouchable ticks. */
    private static ServerPlayer transformed(GameForm form) {
        ServerPlayer player = TestHost.player();
        // transform returns false on refusal; the form id is the failure message so the failing
        // form is named.
        assertTrue(FormLogic.transform(player, form), form.id());
        // One tick past ENTRANCE_TICKS guarantees the untouchable entrance is over.
        TestHost.host().ticks(FormLogic.ENTRANCE_TICKS + 1);
        return player;
    }

    @Test
    void theTransformationKeyTurnsIntoRedTidesWhichStrikesAndTurnsBack() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        // The bosses are marked without checking the unlock, leaving it to the unlock poll to
        // learn and seed RED_TIDES.
        for (ResourceLocation boss : GameSpells.RED_TIDES.bosses()) {
            BossJournal.markDefeated(player, ForgeRegistries.ENTITY_TYPES.getValue(boss));
        }
        host.ticks(21); // the unlock poll seeds the empty transformation slot
        assertEquals(GameSpells.RED_TIDES, SpellData.equipped(player, SpellCategory.TRANSFORMATION));
        // The camera starts in first person so the switch to third person behind on transforming,
        // and back again on reverting, can be seen.
        host.minecraft().f_91066_.m_92157_(CameraType.FIRST_PERSON);

        castKey(TRANSFORMATION);
        FormState state = FormState.get(player);
        assertNotNull(state);
        assertEquals(GameForm.RED_TIDES, state.form());
        assertEquals("message.wukong.spells.transform", actionBar(player));
        // The extra tick lets the in-form flag and the camera change reach the client.
        host.tick();
        assertTrue(SpellSync.Client.inForm());
        assertEquals(CameraType.THIRD_PERSON_BACK, host.minecraft().f_91066_.m_92176_());

        // The attack button is the form's light attack.
        Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, 2);
        // The button is pressed, held one tick and released so the client sends a FormInput with
        // the LIGHT kind.
        host.mouseButton(0, true);
        host.tick();
        host.mouseButton(0, false);
        // The sent packet is checked apart from the damage, so a failure shows whether the input
        // or the move went wrong.
        assertTrue(host.packets().stream().anyMatch(s -> s.message() instanceof SpellNetwork.FormInput in
                && in.kind() == SpellNetwork.LIGHT));
        // Thirty ticks give the light attack time to reach its hit.
        host.ticks(30);
        assertTrue(hurt(foe), "the light attack lands");

        castKey(TRANSFORMATION);
        assertNull(FormState.get(player));
        assertEquals("message.wukong.spells.revert", actionBar(player));
        // Reverting keeps at most a share of the full might: with a mightMax of 100 and
        // KEEP_ON_REVERT of 0.5, might must be at most 50.5, the extra 0.5 allowing for drain and
        // rounding.
        assertTrue(SpellData.might(player, GameForm.RED_TIDES) <= GameForm.RED_TIDES.mightMax() * GameForm.KEEP_ON_REVERT + 0.5F);
        host.tick();
        assertFalse(SpellSync.Client.inForm());
        assertEquals(CameraType.FIRST_PERSON, host.minecraft().f_91066_.m_92176_());
    }

    @Test
    void everyFormFightsWithItsMovesAndTurnsBack() {
        Host host = TestHost.host();
        // Every spell in the transformation category names its form, so every form is covered.
        for (GameSpells spell : GameSpells.of(SpellCategory.TRANSFORMATION)) {
            GameForm form = spell.form();
            ServerPlayer player = transformed(form);
            // The body's health is the player's maximum times the form's multiplier: 20 × 2 gives
            // a 40-point body.
            float bodyHealth = FormState.get(player).health();
            assertEquals(player.m_21233_() * form.healthMultiplier(), bodyHealth, 1.0E-3, spell.id());

            Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, 2.5);
            // Inputs go straight to FormLogic, skipping the network, so this loop tests the moves
            // alone.
            FormLogic.input(player, SpellNetwork.LIGHT, 0, 0);
            host.ticks(40);
            // Pressing, waiting 15 ticks and releasing makes a charged heavy move.
            FormLogic.input(player, SpellNetwork.HEAVY_PRESS, 0, 0);
            host.ticks(15);
            FormLogic.input(player, SpellNetwork.HEAVY_RELEASE, 0, 0);
            host.ticks(40);
            assertTrue(hurt(foe), spell.id() + ": its light and heavy moves strike the foe");
            FormLogic.input(player, SpellNetwork.DODGE, 1, 0);
            host.ticks(20);
            SpellSlots.castSlot(player, SpellCategory.MYSTICISM.slot()); // the form's own spell, or a word why not
            host.ticks(40);
            // The form must outlast these roughly 155 ticks on the might it starts with.
            assertNotNull(FormState.get(player), spell.id() + " holds while its might lasts");

            // Turning back by the key: some forms play their way out first.
            SpellSlots.castSlot(player, TRANSFORMATION);
            // Up to 200 ticks allow for exit animations; the loop stops as soon as the form is
            // gone.
            for (int i = 0; i < 200 && FormState.get(player) != null; i++) host.tick();
            assertNull(FormState.get(player), spell.id() + " turns back");
        }
    }

    @Test
    void aFormIsRefusedWhileSomethingElseHoldsThePlayer() {
        GameForm form = GameForm.RED_TIDES;
        ServerPlayer player = TestHost.player();
        // Half the form's might is not enough: a form needs a full gauge.
        SpellData.setMight(player, form, form.mightMax() / 2);
        assertFalse(FormLogic.transform(player, form));
        assertEquals("message.wukong.spells.might_not_full", actionBar(player));

        // A fresh player for each case keeps the morph and the form from mixing.
        player = TestHost.player();
        // Becoming a cow through Morph is the other thing that holds the player here.
        assertTrue(Morph.become(player, EntityType.f_20557_));
        assertFalse(FormLogic.transform(player, form));
        assertEquals("message.wukong.spells.morphed", actionBar(player));

        player = transformed(form);
        // A second form is refused while the first is held.
        assertFalse(FormLogic.transform(player, GameForm.HOARFROST), "one form at a time");
        // Transformed: equipping and the transformations (morph) are sealed too.
        assertFalse(SpellSlots.equip(player, GameSpells.IMMOBILIZE));
        assertTrue(SpellSlots.blocksMorph(player));
        // The last refusal leaves the transformed message on the action bar.
        assertEquals("message.wukong.spells.transformed", actionBar(player));
    }

    @Test
    void theFormTakesTheBlowsAndBreaks() {
        Host host = TestHost.host();
        GameForm form = GameForm.RED_TIDES;
        ServerPlayer player = TestHost.player();
        // The player's own health is pinned at 10 so later checks can prove the form took every
        // blow.
        player.m_21153_(10.0F);
        assertTrue(FormLogic.transform(player, form));
        Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, 1.5);
        player.m_6469_(player.m_269291_().m_269333_(foe), 5.0F);
        // During the entrance the body stays at its maximum.
        assertEquals(FormState.get(player).maxHealth(), FormState.get(player).health(), "untouchable while transforming");
        host.ticks(FormLogic.ENTRANCE_TICKS + 1);

        float body = FormState.get(player).health();
        player.m_6469_(player.m_269291_().m_269333_(foe), 5.0F);
        assertEquals(10.0F, player.m_21223_(), "the player's own health is spared");
        // The body takes the blow less the form's reduction: 5 damage with a reduction of 0.2
        // costs the body 4.
        assertEquals(body - 5.0F * (1 - form.damageReduction()), FormState.get(player).health(), 1.0E-3);

        body = FormState.get(player).health();
        player.f_19802_ = 0;
        player.m_6469_(player.m_269291_().m_269387_(), 5.0F);
        // Fire applies both reductions in turn: 5 × (1 − 0.2) × (1 − 0.5) = 2 for a fire
        // resistance of 0.5.
        assertEquals(body - 5.0F * (1 - form.damageReduction()) * (1 - form.fireResistance()), FormState.get(player).health(), 1.0E-3);

        // A heal of 5 is ignored while in a form.
        player.m_5634_(5.0F);
        assertEquals(10.0F, player.m_21223_(), "no healing in a form");
        Cow cow = TestHost.spawn(EntityType.f_20557_, player, 0, 1.5);
        // An ordinary attack deals nothing; only the form's moves hurt.
        host.attack(player, cow);
        assertEquals(cow.m_21233_(), cow.m_21223_(), "a form fights only with its moves");

        player.f_19802_ = 0;
        // A 1000-point blow breaks the body and ends the form, yet none of it reaches the player's
        // own 10 health.
        player.m_6469_(player.m_269291_().m_269333_(foe), 1000.0F);
        assertNull(FormState.get(player));
        assertEquals("message.wukong.spells.revert_health", actionBar(player));
        assertEquals(0.0F, SpellData.might(player, form), 0.01F, "a broken form keeps no might");
        assertEquals(10.0F, player.m_21223_());
    }

    @Test
    void mightDrainsHoldsCooldownsAndRunsOut() {
        Host host = TestHost.host();
        GameForm form = GameForm.HOARFROST;
        ServerPlayer player = TestHost.player();
        // The world time is read before transforming so the cooldown can be compared exactly.
        long now = player.m_9236_().m_46467_();
        SpellData.setReadyAt(player, GameSpells.CLOUD_STEP, now + 100);
        assertTrue(FormLogic.transform(player, form));
        host.ticks(20);
        // Might drains by a fixed amount per tick: with a mightMax of 100 and a drain of 0.5, 20
        // ticks leave 90; 0.05 allows for float error.
        assertEquals(form.mightMax() - 20 * form.drainPerTick(), SpellData.might(player, form), 0.05F);
        // CLOUD_STEP still has exactly 100 ticks left, so cooldowns do not run down while in a
        // form.
        assertEquals(100, SpellData.cooldownLeft(player, GameSpells.CLOUD_STEP), "cooldowns stand still in a form");

        // Half a tick's drain is left, so the next tick empties the gauge and ends the form.
        SpellData.setMight(player, form, form.drainPerTick() / 2);
        host.tick();
        assertNull(FormState.get(player));
        assertEquals("message.wukong.spells.revert_might", actionBar(player));
        // Might refills by the clock afterwards, and refuses a new form until full.
        host.ticks(20);
        // Might refills from zero by the clock: 20 ticks at a refill of 0.25 give 5.
        assertEquals(20 * form.refillPerTick(), SpellData.might(player, form), 0.01F);
        // A gauge that is not yet full still refuses a new form.
        assertFalse(FormLogic.transform(player, form));
    }

    @Test
    void dyingInAFormEndsIt() {
        ServerPlayer player = transformed(GameForm.GOLDEN_LINING);
        // The player dies while still in the form.
        player.m_6667_(player.m_269291_().m_269264_());
        assertNull(FormState.get(player));
        // Death ends the form and leaves its might at zero.
        assertEquals(0.0F, SpellData.might(player, GameForm.GOLDEN_LINING), 0.01F);
    }

    @Test
    void formsKeepTheirElementsAndImmunities() {
        ServerPlayer player = transformed(GameForm.ASHEN_SLUMBER);
        float body = FormState.get(player).health();
        // The player is set burning for 5 before the fire blow.
        player.m_20254_(5);
        player.m_6469_(player.m_269291_().m_269387_(), 5.0F);
        // ASHEN_SLUMBER takes no fire damage at all.
        assertEquals(body, FormState.get(player).health(), "the group 3 forms shrug off fire");
        assertFalse(player.m_6060_(), "and put it out");

        player = transformed(GameForm.UMBRAL_ABYSS);
        // UMBRAL_ABYSS is frost-immune but not thunder-immune, while GOLDEN_LINING is immune to
        // thunder and grabs.
        assertTrue(FormLogic.frostImmune(player));
        assertFalse(FormLogic.thunderImmune(player));
        player = transformed(GameForm.GOLDEN_LINING);
        assertTrue(FormLogic.thunderImmune(player));
        assertTrue(FormLogic.grabImmune(player));
    }

    @Test
    void frostAndThunderBaneBuildUpThenChillAndShock() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, 3);

        // A single blow of 200 is cut to MAX_BLOW, which stays below a full gauge, so build
        // returns false.
        assertFalse(FrostBane.build(player, foe, 200), "one blow is capped below a full gauge");
        assertEquals(FrostBane.MAX_BLOW, FrostBane.gauge(foe), 1.0E-3);
        // The next 40 on top of MAX_BLOW fills the gauge, and build returns true on the blow that
        // fills it.
        assertTrue(FrostBane.build(player, foe, 40));
        assertTrue(FrostBane.chilled(foe));
        assertTrue(foe.m_21023_(MobEffects.f_19597_));
        // While chilled, no frost builds and build returns false.
        assertFalse(FrostBane.build(player, foe, 60), "a chilled foe builds no frost");
        // Shattering spends the chill once, so a second shatter has nothing to break and returns
        // false.
        assertTrue(FrostBane.shatter(foe));
        assertFalse(FrostBane.chilled(foe));
        assertFalse(foe.m_21023_(MobEffects.f_19597_));
        assertFalse(FrostBane.shatter(foe));

        FrostBane.build(player, foe, 30);
        // The world clock jumps 201 ticks with no ticks run, so the fading is worked out from game
        // time and is complete within 201 ticks.
        host.overworld().hostSetTime(host.overworld().m_46467_() + 201, host.overworld().m_46468_());
        assertEquals(0.0F, FrostBane.gauge(foe), "the gauge fades when not fed");

        float health = foe.m_21223_();
        // 60 alone stays below the threshold; the next 40 brings the total to 100 and shocks.
        ThunderBane.build(player, foe, 60);
        assertTrue(ThunderBane.build(player, foe, 40));
        assertTrue(ThunderBane.shocked(foe));
        assertTrue(foe.m_21223_() < health, "the shock strikes");
        // The shock also applies the same effect the chill does.
        assertTrue(foe.m_21023_(MobEffects.f_19597_));
    }

    @Test
    void violetHailStillDetonatesWhenTheKeyIsPressedAgainDuringTheWindUp() {
        Host host = TestHost.host();
        ServerPlayer player = transformed(GameForm.VIOLET_HAIL);
        Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, 2);
        // The first press starts the form's wind-up out of the form.
        SpellSlots.castSlot(player, TRANSFORMATION);
        host.tick();
        // A second press during the wind-up does not cut it short; the blast still comes.
        SpellSlots.castSlot(player, TRANSFORMATION);
        assertNotNull(FormState.get(player), "the second press waits for the blast");
        // DETONATE_AT plus two ticks is enough for the blast to go off and the form to end.
        host.ticks(VioletHail.DETONATE_AT + 2);
        assertNull(FormState.get(player));
        assertTrue(hurt(foe), "the detonation strikes");
    }

    @Test
    void theAzureDomeDecoyTakesNoDamageFromTwoFoesStrikingAtOnce() {
        Host host = TestHost.host();
        ServerPlayer player = transformed(GameForm.AZURE_DOME);
        // CLOUD_STEP is learned and equipped while already in the dome, and the cast is routed
        // through the form.
        for (ResourceLocation boss : GameSpells.CLOUD_STEP.bosses()) {
            BossJournal.markDefeated(player, ForgeRegistries.ENTITY_TYPES.getValue(boss));
        }
        SpellData.setEquipped(player, SpellCategory.ALTERATION, GameSpells.CLOUD_STEP);
        // 1000 Focus is enough to cover the cast's cost.
        FormLogic.addFocus(player, 1000);
        SpellSlots.castSlot(player, SpellCategory.ALTERATION.slot());
        // The wait is the length of the dome's CLOUD_STEP sequence, one tick per entry.
        host.ticks(AzureDome.Mind.CLOUD_STEP.length);
        AzureDomeCloneEntity decoy = AzureDome.decoy(player);
        assertNotNull(decoy);

        float health = decoy.m_21223_();
        // Two zombies spawned on either side strike the decoy in the same tick.
        TestHost.spawn(EntityType.f_20501_, player, 1, 0).m_7327_(decoy);
        TestHost.spawn(EntityType.f_20501_, player, -1, 0).m_7327_(decoy);
        assertEquals(health, decoy.m_21223_(), "a decoy shows the hits but takes no damage");
    }
}
