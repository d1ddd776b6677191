/*
 * Checks that creatures from other mods can be become and that their compat powers and strikes
 * work, one mod at a time. The list of mods comes from TestHost.MODS, and each entry is matched
 * against the namespace of every registered entity type. A throwing module registered through
 * MorphCompat.testFirst shows that one module's failures leave the rest of the game running, and
 * testFirst(null) removes it again. The remaining tests each pin one creature's edge case: a
 * sniffer's death transformation, a lich's summon under a roof, and the rest time of Azazel's
 * summon.
 */
package com.elneren.wukong.morph.compat;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphPowers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.benji.netherman.NetherExp;
import com.github.alexthe666.iceandfire.entity.EntityDreadMob;
import com.github.alexthe666.iceandfire.entity.IafEntityRegistry;
import net.mcreator.terramity.init.TerramityModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 15: the creatures of the other mods (morph/compat/), each mod present through its stand-in. */
class MorphCompatTest {

    /** A troubled module: it knows zombies, and every one of its moves throws. */
    private static final class Troubled implements CreatureCompat {
        /**
         * Only the zombie type is claimed, so the other tests' creatures never reach this module.
         */
        @Override
        public boolean knows(LivingEntity creature) {
            return creature.m_6095_() == EntityType.f_20501_;
        }

        @Override
        public List<String> powers(LivingEntity creature) {
            return List.of("trouble");
        }

        @Override
        public int use(String power, ServerPlayer owner, LivingEntity form) {
            throw new IllegalStateException("trouble in use");
        }

        @Override
        public boolean strike(ServerPlayer owner, LivingEntity form, LivingEntity target) {
            throw new IllegalStateException("trouble in strike");
        }

        @Override
        public void tick(ServerPlayer owner, LivingEntity form) {
            throw new IllegalStateException("trouble in tick");
        }
    }

    @Test
    void eachModsCreaturesAreKnownAndTheirPowersAndStrikesRun() {
        // assertAll runs every mod's check and reports all of their failures together, so one
        // broken mod does not hide the others.
        assertAll(Arrays.stream(TestHost.MODS.split(",")).map(mod -> () -> creatureOf(mod)));
    }

    /** The mod's creatures are known with powers; one is become, its powers run, it strikes, and turns back. */
    private static void creatureOf(String mod) {
        Host host = TestHost.host();
        ServerLevel level = host.overworld();
        List<EntityType<?>> known = new ArrayList<>();
        boolean any = false;
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            // A type belongs to the mod when its registry key's namespace equals the mod id
            // exactly.
            if (!mod.equals(EntityType.m_20613_(type).m_135827_())) continue;
            any = true;
            // Types that cannot be become, or have no form in this level, still count toward "any"
            // but are never tried for powers.
            if (!Morph.canBecome(type) || MorphForm.of(type, level) == null) continue;
            List<String> powers = MorphCompat.powers(MorphForm.create(type, level));
            // A null or empty power list leaves the type out of the known list.
            if (powers != null && !powers.isEmpty()) known.add(type);
        }
        assertTrue(any, mod + " registered its entity types");
        assertFalse(known.isEmpty(), mod + ": creatures known to the 72 transformations, with powers");

        // Some powers wait for their moment (a foe in sight, an item in hand); the first creature
        // one of whose powers runs here is the one that strikes.
        for (EntityType<?> type : known) {
            String name = mod + ": " + EntityType.m_20613_(type);
            ServerPlayer player = TestHost.player();
            assertTrue(Morph.become(player, type), name + " is become");
            // A zombie four blocks off gives powers that need a foe in sight something to aim at.
            TestHost.spawn(EntityType.f_20501_, player, 0, 4);
            LivingEntity creature = MorphPowers.puppet(level, type);
            boolean ran = false;
            for (String power : MorphCompat.powers(creature, player)) {
                // The module's own path, so that its trouble shows here rather than as a logged fallback.
                ran |= MorphCompat.use(power, player, creature) > 0;
                host.ticks(5);
            }
            // If no power returned a positive value, the next known creature is tried with a fresh
            // player.
            if (!ran) continue;
            host.ticks(20);
            Cow target = TestHost.spawn(EntityType.f_20557_, player, 0, 1.5);
            host.ticks(11);
            host.attack(player, target);
            // Health below its maximum is the only proof of the strike, so any damage at all
            // passes.
            assertTrue(target.m_21223_() < target.m_21233_(), name + " strikes");
            assertTrue(Morph.become(player, null));
            // Stops after the first creature that strikes, so each mod needs just one working
            // creature.
            return;
        }
        // Reached only when every known creature's powers all returned zero or less.
        fail(mod + ": no power of its creatures ran");
    }

    @Test
    void oneModulesTroubleDoesNotStopTheOthers() {
        Host host = TestHost.host();
        // Puts the throwing module ahead of the real ones; the finally block removes it even when
        // an assertion fails, so it cannot leak into later tests.
        MorphCompat.testFirst(new Troubled());
        try {
            ServerPlayer player = TestHost.player();
            assertTrue(Morph.become(player, EntityType.f_20501_));
            long now = player.m_9236_().m_46467_();
            MorphPowers.use(player, 0);
            // Troubled.use throws, so a ready time later than now can only come from the fallback
            // pounce setting its cooldown.
            assertTrue(MorphPowers.readyAt(player, 0) > now, "a failed power falls back to a pounce");
            host.ticks(5); // the module's tick throws every tick, and the game goes on

            Zombie target = TestHost.spawn(EntityType.f_20501_, player, 0, 1.5);
            host.ticks(11);
            host.attack(player, target);
            // Troubled.strike throws too, so this damage comes from the creature's ordinary
            // attack.
            assertTrue(target.m_21223_() < target.m_21233_(), "the creature's own attack stands in");

            assertTrue(Morph.become(player, null));
            assertNull(Morph.formOf(player));
        } finally {
            MorphCompat.testFirst(null);
        }
    }

    @Test
    void aSnifferTurnedBackDuringItsTransformationCanBeHurtAgain() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        assertTrue(Morph.become(player, TerramityModEntities.SUPER_SNIFFER.get()));
        host.ticks(2);
        // The killing blow starts the transformation instead of killing.
        player.m_6469_(player.m_269291_().m_269264_(), player.m_21223_() + 10.0F);
        assertTrue(player.m_6084_(), "the sniffer transforms instead of dying");
        host.ticks(5);

        assertTrue(Morph.become(player, null));
        player.m_21153_(20.0F);
        host.ticks(25);
        player.m_6469_(player.m_269291_().m_269264_(), 4.0F);
        // Health is set to 20 and a 4-point hit follows 25 ticks later, so 20 - 4 = 16 is expected
        // within 0.001.
        assertEquals(16.0F, player.m_21223_(), 1.0E-3, "back in their own body, the player is hurt as before");
    }

    @Test
    void aLichUnderARockRoofRaisesItsDeadOnItsOwnFloor() {
        ServerPlayer player = TestHost.player();
        assertTrue(Morph.become(player, IafEntityRegistry.DREAD_LICH.get()));
        ServerLevel level = player.m_284548_();
        BlockPos feet = player.m_20183_();
        // A cave: rock from three blocks above the feet up past the search's start.
        for (BlockPos pos : BlockPos.m_121940_(feet.m_7918_(-6, 3, -6), feet.m_7918_(6, 10, 6))) {
            level.m_46597_(pos.m_7949_(), Blocks.f_50069_.m_49966_());
        }
        assertTrue(MorphCompat.use("iaf_summon_dead", player, MorphPowers.puppet(level, IafEntityRegistry.DREAD_LICH.get())) > 0);
        // Looks for dread mobs within 12 blocks of the player's bounding box, so the summon only
        // has to land nearby.
        List<EntityDreadMob> raised = level.m_6443_(EntityDreadMob.class, player.m_20191_().m_82400_(12.0), e -> true);
        assertFalse(raised.isEmpty(), "one of the dead rises");
        // Matching the feet's y shows the raised mob was placed on the floor below the rock rather
        // than on top of it.
        assertEquals(feet.m_123342_(), raised.get(0).m_20183_().m_123342_(), "it stands on the cave floor, not in the rock");
    }

    @Test
    void azazelsSummonRestsLongerThanASecond() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        assertTrue(Morph.become(player, NetherExp.AZAZEL.get()));
        // The slot is the summon's position in the Azazel power list, so reordering that list
        // moves the slot with it.
        int slot = CultOfAzazelBosses.DIVINE_POWERS.indexOf(CultOfAzazelChariot.SUMMON);
        MorphPowers.use(player, slot);
        host.ticks(20);
        // Twenty ticks is one second of game time, so the ready time must lie past that point.
        assertTrue(player.m_9236_().m_46467_() < MorphPowers.readyAt(player, slot),
                "the summon is still resting a second later");
        assertTrue(Morph.become(player, null));
    }
}
