package com.elneren.wukong.event;

import com.elneren.wukong.entity.HairCloneEntity;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rules that keep hair clones out of their summoner's way.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class HairCloneEvents {

    /**
     * Projectiles pass through a clone that spares their owner.
     */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        // Only entity hits are handled. Block hits go ahead as usual.
        if (!(event.getRayTraceResult() instanceof EntityHitResult entityHit)) return;
        if (!(entityHit.m_82443_() instanceof HairCloneEntity clone)) return;
        // If the clone does not spare the projectile's owner, the hit lands normally.
        if (!clone.isSparedBy(projectile.m_19749_())) return;

        // The projectile keeps flying past this entity instead of stopping on it.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);

        // Arrows are placed so that their next move ends just inside the point where
        // their path enters the clone's box.
        if (projectile instanceof AbstractArrow) {
            Vec3 at = projectile.m_20182_();
            Vec3 motion = projectile.m_20184_();
            // The box is grown by 0.3 per side. For an arrow moving 1 block per tick that enters
            // at x = 5.0, it is set to x = 4.01, so its next step ends at 5.01.
            clone.m_20191_().m_82400_(0.3)
                    .m_82371_(at, at.m_82549_(motion))
                    .ifPresent(through -> projectile.m_146884_(through
                            .m_82549_(motion.m_82541_().m_82490_(0.01))
                            .m_82546_(motion)));
        }
    }

    /**
     * A kill scored by a clone is credited to the player who owns it.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Client-side deaths are skipped, and so are players: credit for killing a player is never
        // moved.
        if (victim.m_9236_().f_46443_ || victim instanceof Player) return;
        if (!(event.getSource().m_7639_() instanceof HairCloneEntity clone)) return;
        // When the clone's owner is not a player, no one else is credited.
        if (!(clone.m_269323_() instanceof Player summoner)) return;
        victim.m_6598_(summoner);
    }

    /**
     * Mobs on the summoner's side do not target its clones.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (event.getNewTarget() instanceof HairCloneEntity clone
                && clone.isOnSummonersSide(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Using this item on a clone is refused.
     */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getTarget() instanceof HairCloneEntity && event.getItemStack().m_150930_(Items.f_42656_)) {
            // Setting FAIL along with the cancel ends the interaction, so the item's use does not
            // go on to the clone.
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    private HairCloneEvents() {}
}
