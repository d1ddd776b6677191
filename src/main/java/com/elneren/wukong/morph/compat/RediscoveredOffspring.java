package com.elneren.wukong.morph.compat;

import com.legacy.rediscovered.RediscoveredConfig;
import com.legacy.rediscovered.event.SkyTransitionTeleporter;
import com.legacy.rediscovered.network.PacketHandler;
import com.legacy.rediscovered.network.s_to_c.SendScreenShakePacket;
import com.legacy.rediscovered.registry.RediscoveredDimensions;
import com.elneren.wukong.morph.MorphTools;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

/**
 * The young red dragon: flight bound to stamina, a higher step, steps and landings that
 * shake the ground for the players near, and a way up into the skylands.
 */
final class RediscoveredOffspring {

    /**
     * Full stamina.
     */
    static final float MAX_STAMINA = 100;

    /**
     * Stamina above which a tired dragon is rested again.
     */
    static final float RESTED = 50;

    /**
     * Stamina regained per tick on the ground.
     */
    static final float GAIN = 0.06f;

    /**
     * Stamina regained per tick on the ground while tired.
     */
    static final float GAIN_TIRED = 0.03f;

    /**
     * Stamina spent per tick in flight.
     */
    static final float USE = 0.02f;

    /**
     * Extra stamina spent per tick when moving sideways.
     */
    static final float USE_AHEAD = 0.06f;

    /**
     * Extra stamina spent per tick when climbing.
     */
    static final float USE_CLIMB = 0.04f;

    /**
     * Factor on the sideways cost while sneaking and not climbing.
     */
    static final float USE_SINKING = 0.8f;

    /**
     * Scale on the whole flight cost.
     */
    static final float USE_SCALE = 0.8f;

    /**
     * Look bit: tired.
     */
    static final int TIRED = 1;

    /**
     * Look bit: flying.
     */
    static final int FLYING = 2;

    /**
     * Bits the stamina is shifted past the flags in the look.
     */
    static final int STAMINA_SHIFT = 2;

    /**
     * Persistent-data key of the stamina.
     */
    static final String STAMINA = "wukong.rdOffspringStamina";

    /**
     * Persistent-data key of the tired flag.
     */
    static final String TIRED_KEY = "wukong.rdOffspringTired";

    /**
     * Marks that flight was granted here, so that only such flight is taken away again.
     */
    static final String GAVE_FLIGHT = "wukong.rdOffspringFlight";

    /**
     * Last tick's place.
     */
    private static final Map<ServerPlayer, Vec3> LAST = new WeakHashMap<>();

    /**
     * 1 in N chance per tick to heal.
     */
    static final int HEAL_CHANCE = 700;

    /**
     * Health healed.
     */
    static final float HEAL = 1;

    /**
     * Distance walked between steps that shake the ground.
     */
    static final float STEP_EVERY = 2;

    /**
     * Reach of the shake.
     */
    static final float SHAKE_REACH = 30;

    /**
     * Most a felt shake can be before scaling.
     */
    static final float SHAKE_MOST = 0.8f;

    /**
     * Highest scale of a landing shake.
     */
    static final float LANDING_MOST = 10;

    /**
     * Shake felt by the dragon's own player, before scaling.
     */
    static final float SHAKE_RIDER = 0.03f;

    /**
     * Blocks above the build height at which the dragon rises into the skylands.
     */
    static final int SKY_GAP = 20;

    /**
     * Blocks below the world floor that the creature is parked at.
     */
    static final int PARKED_BELOW = 4096;

    /**
     * Step height the dragon reaches.
     */
    static final double STEP_UP = 1;

    /**
     * A fixed id, so the same modifier can be found, replaced and removed across ticks.
     */
    static final UUID STEP_ID = UUID.fromString("5d0a7c1e-3f52-4b8e-9a61-7c2e4d8f1b03");

    /**
     * Walked distance at which the next step shakes the ground.
     */
    private static final Map<ServerPlayer, Float> NEXT_STEP = new WeakHashMap<>();

    private RediscoveredOffspring() {
    }

    /**
     * Whether the config asks for stamina; on if the config can't be read.
     */
    static boolean staminaOn() {
        try {
            return RediscoveredConfig.WORLD.redDragonStamina();
        } catch (RuntimeException | LinkageError e) {
            return true;
        }
    }

    /**
     * Spends and regains stamina, and gives or takes flight by it.
     */
    static void tick(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // With no stored value the dragon starts full.
        float stamina = data.m_128441_(STAMINA) ? data.m_128457_(STAMINA) : MAX_STAMINA;
        boolean tired = data.m_128471_(TIRED_KEY);
        boolean flying = player.m_150110_().f_35935_;

        // movement since the last tick
        Vec3 now = player.m_20182_();
        // put returns the old place. On the first tick, or after LAST was cleared, movement counts
        // as zero.
        Vec3 last = LAST.put(player, now);
        Vec3 moved = last == null ? Vec3.f_82478_ : now.m_82546_(last);

        // With stamina off in the config the bar stays full.
        boolean on = staminaOn();

        // Tired at empty, rested again above the rested line.
        if (stamina <= 0) tired = true;
        else if (stamina > RESTED) tired = false;

        // On the ground stamina recharges, slower while tired.
        if (!on) stamina = MAX_STAMINA;
        else if (player.m_20096_()) stamina += tired ? GAIN_TIRED : GAIN;

        // Flying costs stamina; moving sideways and climbing cost more.
        if (on && stamina > 0 && flying) {
            // More than 0.01 blocks per tick across.
            boolean ahead = moved.m_165925_() > 1.0E-4;
            // Rising more than 0.001 blocks per tick.
            boolean climbing = moved.f_82480_ > 1.0E-3;
            // sneaking lowers the sideways cost
            float use = USE + USE_AHEAD * (ahead ? 1 : 0) * (player.m_6144_() && !climbing ? USE_SINKING : 1);
            if (climbing) use += USE_CLIMB;
            // Moving and climbing costs (0.02 + 0.06 + 0.04) * 0.8 = 0.096 per tick, so a full bar
            // lasts about 1040 ticks. Hovering costs 0.016.
            stamina -= use * USE_SCALE;
        }

        // Kept between 0 and 100.
        stamina = Mth.m_14036_(stamina, 0, MAX_STAMINA);
        data.m_128350_(STAMINA, stamina);
        data.m_128379_(TIRED_KEY, tired);

        // Empty or tired takes flight away.
        if (on && (stamina <= 0 || tired)) takeFlight(player);
        else giveFlight(player);

        // Look: tired and flying flags, the stamina above them.

        int look = (tired ? TIRED : 0) | (player.m_150110_().f_35935_ ? FLYING : 0) | Mth.m_14143_(stamina) << STAMINA_SHIFT;
        // Example: rested, flying, stamina 73.5 gives 2 | 73 << 2 = 294. It is only sent when it
        // changes.
        if (MorphTools.look(player) != look)
            MorphTools.setLook(player, look);
    }

    /**
     * Parks the creature, holds the step height, heals, shakes the ground on steps and leads into
     * the skylands.
     */
    static void ways(ServerPlayer player, LivingEntity creature) {
        // Park the creature far below the world floor.
        creature.m_6034_(creature.m_20185_(), player.m_9236_().m_141937_() - 4096, creature.m_20189_());

        // Keep the step height at STEP_UP, whatever the other modifiers give.
        AttributeInstance step = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (step != null) {
            AttributeModifier mine = step.m_22111_(STEP_ID);
            // The attribute's total minus this modifier is what everything else adds. Example:
            // others give 0.4, so want is 0.6 and the total is 1.
            double others = step.m_22135_() - (mine == null ? 0 : mine.m_22218_());
            double want = STEP_UP - others;
            // Replaced only when it drifts, so the modifier is not swapped every tick.
            if (mine == null || Math.abs(mine.m_22218_() - want) > 1.0E-6) {
                // Removed first, because adding a modifier whose id is already present throws.
                step.m_22120_(STEP_ID);
                step.m_22118_(new AttributeModifier(STEP_ID, "Wukong young red dragon step", want, AttributeModifier.Operation.ADDITION));
            }
        }

        // Now and then heal a little.
        if (player.m_217043_().m_188503_(HEAL_CHANCE) == 0 && player.f_20919_ == 0)
            player.m_5634_(HEAL);

        // Walking on the ground shakes it every STEP_EVERY blocks, unless the creature is a baby.
        float next = NEXT_STEP.getOrDefault(player, player.f_19788_ + STEP_EVERY);
        // A baby never shakes and leaves next in place, so the first step after growing up shakes
        // at once.
        if (player.m_20096_() && !player.m_150110_().f_35935_ && player.f_19788_ > next && !creature.m_6162_()) {
            next = player.f_19788_ + STEP_EVERY;
            shake(player, 1);
        } else if (player.f_19788_ + STEP_EVERY < next)
            next = player.f_19788_ + STEP_EVERY; // the walked distance went back: restart the count

        NEXT_STEP.put(player, next);

        // Rising far enough above the build height leads into the skylands.
        if (player.m_9236_().m_46472_() == Level.f_46428_ && player.m_20186_() > player.m_9236_().m_151558_() + SKY_GAP)
            toSkylands(player);
    }

    /**
     * A grown dragon's landing shakes the ground by the height of the fall.
     */
    static void landed(ServerPlayer player, LivingEntity creature, float fallDistance) {
        // Scale is half the fall, capped at 10: a fall of 8 gives 4, a fall of 30 gives 10.
        if (!creature.m_6162_() && fallDistance > 0)
            shake(player, Math.min(LANDING_MOST, fallDistance / 2));
    }

    // Shakes the player's own screen and those of the players standing near.
    static void shake(ServerPlayer player, float scale) {
        // A plain step gives the rider 0.03.
        PacketHandler.sendToClient(new SendScreenShakePacket(0.03f * scale), player);
        tremors(player, scale).forEach((other, strength) -> PacketHandler.sendToClient(new SendScreenShakePacket(strength), other));
    }

    // Other players on the ground within reach, with the strength of the shake they feel.
    static Map<ServerPlayer, Float> tremors(ServerPlayer player, float scale) {
        Map<ServerPlayer, Float> felt = new LinkedHashMap<>();
        Vec3 center = player.m_20182_();
        for (ServerPlayer other : player.m_284548_().m_6907_())
            if (other != player && other.m_20096_()) {
                // At distance 0, 1 / distance is infinite and the cap gives 0.8. Example: 10
                // blocks gives 0.1, and anything nearer than 1.25 is capped.
                float distance = (float) center.m_82554_(other.m_20182_());
                if (distance <= SHAKE_REACH)
                    felt.put(other, Math.min(SHAKE_MOST, 1 / distance) * scale);
            }
        return felt;
    }

    // Moves the player into the skylands and keeps them flying if they may fly.
    static void toSkylands(ServerPlayer player) {
        ServerLevel skylands = player.f_8924_.m_129880_(RediscoveredDimensions.skylandsKey());
        // No skylands level means nothing happens.
        if (skylands == null)
            return;
        player.changeDimension(skylands, SkyTransitionTeleporter.AT_BOTTOM);
        // Dropped so the jump between dimensions does not count as movement.
        LAST.remove(player);
        if (player.m_150110_().f_35936_ && !player.m_150110_().f_35935_) {
            player.m_150110_().f_35935_ = true;
            player.m_6885_();
        }
    }

    // Grants flight if the player has none, and marks it as granted here.
    private static void giveFlight(ServerPlayer player) {
        // Only flight this class granted is marked, so flight from elsewhere is never taken by
        // takeFlight.
        if (!player.m_150110_().f_35936_) {
            player.m_150110_().f_35936_ = true;
            player.getPersistentData().m_128379_(GAVE_FLIGHT, true);
            player.m_6885_();
        }
    }

    private static void takeFlight(ServerPlayer player) {
        // Flight not granted here is left alone.
        if (!player.getPersistentData().m_128471_(GAVE_FLIGHT))
            return;
        // The mark is cleared even for creative or spectator players, who keep flight. Since they
        // may already fly, giveFlight will not mark it again.
        player.getPersistentData().m_128473_(GAVE_FLIGHT);
        // Creative and spectator players keep their flight.
        if (player.m_7500_() || player.m_5833_())
            return;
        player.m_150110_().f_35936_ = false;
        player.m_150110_().f_35935_ = false;
        player.m_6885_();
    }

    /**
     * Takes back the granted flight and step and forgets the stamina.
     */
    static void forget(ServerPlayer player) {
        // Flight first, while the mark still says whether it was granted here.
        takeFlight(player);
        AttributeInstance step = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (step != null)
            step.m_22120_(STEP_ID);
        player.getPersistentData().m_128473_(STAMINA);
        player.getPersistentData().m_128473_(TIRED_KEY);
        LAST.remove(player);
        NEXT_STEP.remove(player);
    }
}
