package com.elneren.wukong.spell.form.group1;

import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.form.FormLogic;
import com.elneren.wukong.spell.form.GameForm;
import com.elneren.wukong.spell.form.ebonflow.EbonFlow;
import com.elneren.wukong.spell.form.umbralabyss.UmbralAbyss;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The damage reactions of the first form group that fire before the hit reaches the player.
 *
 * <ul>
 * <li><b>Umbral Abyss.</b> An attack that has a source entity may be parried and voided.
 * <li><b>Ebon Flow.</b> A blow may be deflected, or blocked while guarding; during the
 *     third move, damage taken is cut to 70%.
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class FormsGroup1Events {

    private FormsGroup1Events() {
    }

    /** Cancels attacks that the current form deflects, blocks or parries. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttacked(LivingAttackEvent event) {
        // Damage in the checked tag is never deflected, blocked, parried or reduced.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            return;
        }
        FormState form = FormState.get(player);
        if (form == null) {
            return;
        }
        // Runs at HIGH priority. An attack that is already cancelled needs no reaction.
        if (event.isCanceled()) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        // While the run's untouchable window lasts, no reaction is attempted here.
        if (now < FormLogic.run(player).untouchableUntil) {
            return;
        }
        // A parry needs a source entity, so sourceless damage passes through Umbral Abyss.
        boolean fromEntity = event.getSource().m_7639_() != null;
        // The && terms bind before ||, so each branch needs its own form. Blocking is asked only
        // when there is no deflection and the player is guarding.
        if (form.form() == GameForm.EBON_FLOW
                && (EbonFlow.deflects(player, event.getSource())
                    || (EbonFlow.guarding(player) && EbonFlow.blocks(player, event.getSource(), event.getAmount())))
                || form.form() == GameForm.UMBRAL_ABYSS && fromEntity && UmbralAbyss.parries(player)) {
            event.setCanceled(true);
        }
    }

    /** During Ebon Flow's third move, damage taken is cut to 70%. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            return;
        }
        FormState form = FormState.get(player);
        if (form != null && form.form() == GameForm.EBON_FLOW && FormLogic.run(player).move == 3) {
            // LOW priority scales the amount after earlier listeners have changed it: 10 becomes
            // 7.
            event.setAmount(event.getAmount() * 0.7F);
        }
    }
}
