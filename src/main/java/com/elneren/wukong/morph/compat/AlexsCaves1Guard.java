package com.elneren.wukong.morph.compat;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.NuclearExplosionEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.TephraEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACDamageTypes;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphTools;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps Alex's Caves weapons set off by a morphed player (tephra, nuclear
 * blasts and the irradiating clouds they leave) from hitting those she may
 * not hit, and gives morph forms the damage resistances of their mobs.
 */
public final class AlexsCaves1Guard {

    /** Which morphed player set off which blast. */
    private static final Map<NuclearExplosionEntity, ServerPlayer> BLASTS = new WeakHashMap<>();

    /** Which morphed player left which cloud. */
    private static final Map<AreaEffectCloud, ServerPlayer> CLOUDS = new WeakHashMap<>();

    /**
     * Keyed weakly, so an entry goes once nothing else holds the blast; blastAbout also prunes
     * entries whose blast reports m_213877_.
     */
    static void blastOf(NuclearExplosionEntity blast, ServerPlayer owner) {
        BLASTS.put(blast, owner);
    }

    static void cloudOf(AreaEffectCloud cloud, ServerPlayer owner) {
        CLOUDS.put(cloud, owner);
    }

    /** Whether the owner's weapon must leave the victim alone: the owner
     * herself, or anyone she may not hit. */
    private static boolean spares(ServerPlayer owner, LivingEntity victim) {
        return victim == owner || !MorphTools.canHit(owner, victim);
    }

    /** The player whose live blast reaches the victim, by a box 1.5 times the
     * blast radius wide and 0.6 times it high, if any. */
    @Nullable
    private static ServerPlayer blastAbout(LivingEntity victim) {
        // Prune first so a finished blast no longer claims victims.
        BLASTS.keySet().removeIf(blast -> blast.m_213877_());
        for (Map.Entry<NuclearExplosionEntity, ServerPlayer> entry : BLASTS.entrySet()) {
            NuclearExplosionEntity blast = entry.getKey();
            // The size is rounded up before scaling: size 1.2 gives 2 * 15 = 30, so the box grows
            // by 45 sideways and 18 up and down.
            double radius = Math.ceil(blast.getSize()) * 15.0;
            if (blast.m_9236_() == victim.m_9236_()
                    && blast.m_20191_().m_82377_(radius * 1.5, radius * 0.6, radius * 1.5)
                    .m_82381_(victim.m_20191_())) {
                // The first matching blast wins when several overlap.
                return entry.getValue();
            }
        }
        return null;
    }

    @Nullable
    private static EntityType<?> formOf(LivingEntity entity) {
        if (!(entity instanceof Player player)) return null;
        return Morph.formOf(player);
    }

    /**
     * HIGH priority lets the cancel land before NORMAL and LOW handlers run.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onAttacked(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        // Ownership and immunity are decided on the server only.
        if (victim.m_9236_().m_5776_()) return;
        DamageSource source = event.getSource();

        // Tephra thrown by a morphed player.
        if (source.m_7640_() instanceof TephraEntity
                && source.m_7639_() instanceof ServerPlayer owner
                && Morph.formOf(owner) != null
                && spares(owner, victim)) {
            event.setCanceled(true);
            return;
        }

        // A nuke blast with no causing entity: look up who set it off.
        if (source.m_276093_(ACDamageTypes.NUKE) && source.m_7639_() == null) {
            ServerPlayer owner = blastAbout(victim);
            if (owner != null) {
                if (spares(owner, victim)) {
                    event.setCanceled(true);
                    return;
                }
                // Credit the hit to the player who set off the blast.
                victim.m_6598_(owner);
            }
        }

        EntityType<?> form = formOf(victim);
        if (form == null) return;
        boolean raycat = form == ACEntityRegistry.RAYCAT.get();
        boolean tremorzilla = form == ACEntityRegistry.TREMORZILLA.get();
        // Acid immunity follows the form's tag. The other cases are fixed per form.
        boolean immune = (source.m_276093_(ACDamageTypes.ACID) && form.m_204039_(ACTagRegistry.RESISTS_ACID))
                || (source.m_276093_(ACDamageTypes.RADIATION) && raycat)
                || (source.m_276093_(ACDamageTypes.NUKE) && (raycat || tremorzilla))
                // Trilocaris always, Radgill only while in liquid.
                || (source.m_276093_(DamageTypes.f_268722_)
                        && (form == ACEntityRegistry.TRILOCARIS.get()
                        || (form == ACEntityRegistry.RADGILL.get()
                        && AlexsCaves1Toxic.inLiquid(victim))));
        if (immune) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onHurt(LivingHurtEvent event) {
        EntityType<?> form = formOf(event.getEntity());
        // Unmorphed entities and the client side are left untouched.
        if (form == null || event.getEntity().m_9236_().m_5776_()) return;
        DamageSource source = event.getSource();

        // Large forms take less damage from this tag.
        if (source.m_269533_(DamageTypeTags.f_268524_)) {
            if (form == ACEntityRegistry.TREMORZILLA.get()) {
                event.setAmount(event.getAmount() * 0.35F);
            } else if (form == ACEntityRegistry.LUXTRUCTOSAURUS.get()) {
                event.setAmount(event.getAmount() * 0.55F);
            }
        }

        // Radiation-resistant forms take a quarter of nuke damage.
        if (source.m_276093_(ACDamageTypes.NUKE) && form.m_204039_(ACTagRegistry.RESISTS_RADIATION)) {
            event.setAmount(event.getAmount() * 0.25F);
        }
    }

    /** Lets radiation-resistant forms heal while irradiated, even when another
     * handler has canceled the heal. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onHeal(LivingHealEvent event) {
        EntityType<?> form = formOf(event.getEntity());
        if (!event.isCanceled()
                || form == null
                || !form.m_204039_(ACTagRegistry.RESISTS_RADIATION)
                || event.getEntity().m_9236_().m_5776_()
                || !event.getEntity().m_21023_(ACEffectRegistry.IRRADIATED.get())) {
            return;
        }
        event.setCanceled(false);
    }

    /** Denies irradiation from a morphed player's blast (48000 ticks) or
     * cloud (2000 ticks) to those it must spare. */
    @SubscribeEvent
    public void onEffect(MobEffectEvent.Applicable event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()
                || event.getEffectInstance().m_19544_() != ACEffectRegistry.IRRADIATED.get()) {
            return;
        }
        // The effect's duration tells the source apart: 48000 is looked up among blasts, 2000
        // among clouds. Any other duration passes untouched.
        ServerPlayer owner = null;
        if (event.getEffectInstance().m_19557_() == 48000) {
            owner = blastAbout(entity);
        }
        // Clouds are checked only when no blast claimed the effect.
        if (owner == null && event.getEffectInstance().m_19557_() == 2000) {
            CLOUDS.keySet().removeIf(cloud -> cloud.m_213877_());
            for (Map.Entry<AreaEffectCloud, ServerPlayer> entry : CLOUDS.entrySet()) {
                AreaEffectCloud cloud = entry.getKey();
                // This is a squared horizontal distance at the entity's own height. A cloud of
                // radius 3 reaches 4 blocks, so 16 is compared, and the heights must be within 4.
                if (cloud.m_9236_() == entity.m_9236_()
                        && entity.m_20275_(cloud.m_20185_(), entity.m_20186_(), cloud.m_20189_())
                        <= (cloud.m_19743_() + 1.0) * (cloud.m_19743_() + 1.0)
                        && Math.abs(entity.m_20186_() - cloud.m_20186_()) < 4.0) {
                    owner = entry.getValue();
                    break;
                }
            }
        }
        if (owner != null && spares(owner, entity)) {
            // DENY blocks the effect only for this entity; others in range still get it.
            event.setResult(Event.Result.DENY);
        }
    }
}
