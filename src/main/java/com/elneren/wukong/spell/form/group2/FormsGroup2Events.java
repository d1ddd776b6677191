package com.elneren.wukong.spell.form.group2;

import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.form.FormLogic;
import com.elneren.wukong.spell.form.GameForm;
import com.elneren.wukong.spell.form.goldenlining.GoldenLining;
import com.elneren.wukong.spell.form.violethail.VioletHail;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event cancellations for the second form group. Golden Lining and Dark
 * Thunder are immune to lightning and deal +25% damage to Thunderbane-shocked
 * mobs; Violet Hail is immune to one effect and the damage it deals.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class FormsGroup2Events {
    /**
     * Static event handlers only.
     */
    private FormsGroup2Events() {}

    /** Thunder immunity: lightning strike and lightning-tagged damage. Used by
        Golden Lining and Dark Thunder. */
    public static boolean thunderImmune(ServerPlayer player) {
        FormState st = FormState.get(player);
        if (st == null) return false;
        return st.form() == GameForm.GOLDEN_LINING || st.form() == GameForm.DARK_THUNDER;
    }

    /**
     * HIGH priority lets these cancellations run before normal-priority handlers see the attack.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttacked(LivingAttackEvent e) {
        // Damage that bypasses invulnerability is never cancelled here.
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (e.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        FormState st = FormState.get(p);
        if (st == null) return;

        // Thunder immunity.
        DamageSource src = e.getSource();
        // This is the same form check as thunderImmune, done inline because st is already loaded.
        if ((st.form() == GameForm.GOLDEN_LINING || st.form() == GameForm.DARK_THUNDER) && src.m_269533_(DamageTypeTags.f_268725_)) {
            e.setCanceled(true);
            return;
        }
        // Violet Hail: cancel the damage of the effect it is immune to.
        if (st.form() == GameForm.VIOLET_HAIL && src.m_276093_(DamageTypes.f_268515_)
                && p.m_21023_(MobEffects.f_19614_)) {
            e.setCanceled(true);
            return;
        }
        // Golden Lining cancels attacks from a source entity it sees through,
        // but only once the untouchable window has passed.
        if (!e.isCanceled() && p.m_9236_().m_46467_() >= FormLogic.run(p).untouchableUntil
                && st.form() == GameForm.GOLDEN_LINING && src.m_7639_() != null
                && GoldenLining.seesThrough(p, src)) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable e) {
        // Violet Hail: deny this effect while the form is active.
        if (e.getEffectInstance().m_19544_() != MobEffects.f_19614_) return;
        if (!(e.getEntity() instanceof ServerPlayer p) || !VioletHail.is(p)) return;
        // DENY keeps the effect from being applied at all while VioletHail.is holds.
        e.setResult(Event.Result.DENY);
    }

    @SubscribeEvent
    public static void onLightning(EntityStruckByLightningEvent e) {
        // Cancelling the strike event stops the lightning's hit on the player.
        if (e.getEntity() instanceof ServerPlayer p && thunderImmune(p)) e.setCanceled(true);
    }

    /**
     * LOW priority runs after normal-priority handlers, so the bonus scales their result. Example:
     * 8 becomes 10.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent e) {
        // Thunder-immune forms: +25% to shocked mobs
        LivingEntity victim = e.getEntity();
        if (e.getSource().m_7639_() instanceof ServerPlayer p
                && thunderImmune(p) && ThunderBane.shocked(victim)) {
            e.setAmount(e.getAmount() * ThunderBane.SHOCK_BONUS);
        }
    }
}
