package com.elneren.wukong.weapon.beast;

import com.elneren.wukong.spell.CloudStep;
import com.elneren.wukong.weapon.StaffEffect;
import com.elneren.wukong.weapon.StaffWeaponItem;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Wind staff effect: while a player holding this staff is in Cloud Step mist, each
 * hit on another entity has a 25% chance to be forced into a critical hit, with
 * crit particles as feedback. Implemented through {@link CriticalHitEvent}; hits
 * already allowed to crit are left alone.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class WindBearEffect implements StaffEffect {

    /** Proc chance on a cloud-stepping hit. */
    public static final float UNVEILING_CRIT_BONUS = 0.25F;

    /** Tests-only random source for the proc roll (null = the player's own RNG). */
    @Nullable
    private static RandomSource testRandom;

    /**
     * Does this swing roll into a forced crit?
     *
     * @param attacker the swinging player
     * @param target   the struck entity
     * @return {@code true} when the crit is forced — always false unless the mainhand
     *         staff has this effect, the attacker is in Cloud Step mist, and the victim isn't self
     */
    public static boolean rollUnveiling(Player attacker, Entity target) {
        // Only a mainhand staff carrying this effect can proc.
        if (!(attacker.m_21205_().m_41720_() instanceof StaffWeaponItem staff)
                || !(staff.effect() instanceof WindBearEffect)) return false;
        // Only server players in Cloud Step mist roll, and never against themselves.
        if (!(attacker instanceof ServerPlayer) || !CloudStep.isMist(attacker) || target == attacker) return false;
        RandomSource random = testRandom != null ? testRandom : attacker.m_217043_();
        // The float is in [0, 1), so this passes 25% of the time.
        return random.m_188501_() < UNVEILING_CRIT_BONUS;
    }

    /** Forces the rolled crits on the server, with particle feedback. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    @SuppressWarnings("null")
    public static void onCritical(CriticalHitEvent event) {
        Player attacker = event.getEntity();
        // Client calls and hits already allowed to crit return early and use up no roll. HIGH
        // priority runs this before normal-priority listeners, which can still change the result.
        if (attacker.m_9236_().f_46443_ || event.getResult() == Event.Result.ALLOW) return;
        if (rollUnveiling(attacker, event.getTarget())) {
            event.setResult(Event.Result.ALLOW);
            // rollUnveiling already required a ServerPlayer; the pattern only gives access to its
            // level for the particles.
            if (attacker instanceof ServerPlayer sp) {
                Entity target = event.getTarget();
                sp.m_284548_().m_8767_(ParticleTypes.f_123808_,
                        target.m_20185_(), target.m_20227_(0.7D), target.m_20189_(), 12, 0.3D, 0.4D, 0.3D, 0.3D);
            }
        }
    }

    /** @param random fixed proc source for tests; null restores the player's own RNG */
    public static void setRandomForTests(@Nullable RandomSource random) {
        testRandom = random;
    }
}
