package com.elneren.wukong.event;

import com.elneren.wukong.armor.RockSolidDeflect;
import com.elneren.wukong.entity.RockSolidEntity;
import com.elneren.wukong.item.RockSolid;
import com.elneren.wukong.relic.RelicEffects;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Behaviour for Rock Solid (see {@link RockSolid}): players inside a
 * {@link RockSolidEntity} are shielded and cannot act, and dazed mobs are held still.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class RockSolidEvents {
    private RockSolidEvents() {
    }

    /**
     * The shell takes the hit for the player and bounces it, unless the damage
     * bypasses invulnerability.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttacked(LivingAttackEvent event) {
        // High priority lets the shell act before normal-priority attack listeners. Client-side
        // calls and damage that bypasses invulnerability are ignored.
        if (!(event.getEntity() instanceof Player player)
                || player.m_9236_().m_5776_()
                || event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            return;
        }
        RockSolidEntity shell = RockSolidEntity.of(player);
        if (shell == null) {
            return;
        }
        // The hit is cancelled before the bounce, so the player takes nothing from it.
        event.setCanceled(true);
        shell.bounce(event.getSource());
        RockSolidDeflect.blow(player, event.getSource());
        RelicEffects.rockSolidDeflected(player);
    }

    /**
     * A dazed mob shows a particle halo; once on the ground or in water its tick
     * is cancelled, its navigation stopped and its motion zeroed.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level)
                || entity.m_21224_()
                || !(entity instanceof Mob mob)
                || !RockSolid.isDazed(entity)) {
            return;
        }
        // A small particle halo circles above the target.
        if (level.m_46467_() % 3 == 0) {
            // Emitted every 3 game ticks as three particles 120 degrees apart. The radius is half
            // the width plus 0.25, so a width of 0.6 gives 0.55, and the halo sits 0.2 above the
            // head.
            double ring = entity.m_20205_() * 0.5 + 0.25;
            double y = entity.m_20186_() + entity.m_20206_() + 0.2;
            for (int i = 0; i < 3; i++) {
                // The angle advances 0.4 radians per game tick, so the halo turns 1.2 radians
                // between emissions.
                double angle = level.m_46467_() * 0.4 + i * (float) (Math.PI * 2) / 3.0;
                level.m_8767_(ParticleTypes.f_175829_,
                        entity.m_20185_() + Math.cos(angle) * ring, y, entity.m_20189_() + Math.sin(angle) * ring,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        // Only held still while on the ground or in water.
        if (!entity.m_20096_() && !entity.m_20069_()) {
            // Mobs in the air keep their normal tick, so they fall and land before being held.
            return;
        }
        event.setCanceled(true);
        // Navigation is stopped so the mob does not resume its old path when the daze ends.
        mob.m_21573_().m_26573_();
        entity.m_20256_(Vec3.f_82478_);
        // The counters are stepped down by hand because the cancelled tick would leave them
        // frozen.
        if (entity.f_19802_ > 0) {
            entity.f_19802_--;
        }
        if (entity.f_20916_ > 0) {
            entity.f_20916_--;
        }
    }

    /** A shelled player cannot attack or interact. */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (RockSolidEntity.of(event.getEntity()) != null) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent event) {
        // Only cancelable subtypes are touched, since cancelling a non-cancelable event is not
        // allowed.
        if (event.isCancelable() && RockSolidEntity.of(event.getEntity()) != null) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }
}
