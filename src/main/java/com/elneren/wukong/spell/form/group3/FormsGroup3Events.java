/*
 * Cancels or scales damage to server-side players according to their form state and spell unlocks.
 * onAttacked runs at high priority and cancels whole attacks for the two forms, and onHurt runs at
 * low priority and rescales whatever damage is left. Two smaller handlers refuse one effect and
 * lightning strikes while AzureDust.is reports the form. Every handler ignores entities that are
 * not ServerPlayer, and both damage handlers let through any source in the tag checked on their
 * first lines.
 */
package com.elneren.wukong.spell.form.group3;

import com.elneren.wukong.boss.flintchief.FlintChiefLavaPool;
import com.elneren.wukong.boss.flintvanguard.FlintVanguardLavaPool;
import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.GameSpells;
import com.elneren.wukong.spell.SpellUnlocks;
import com.elneren.wukong.spell.form.GameForm;
import com.elneren.wukong.spell.form.azuredust.AzureDust;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 分卷三形态的事件处理：伤害免疫、受击减伤、药水效果与雷击免疫。 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class FormsGroup3Events {
    private FormsGroup3Events() {}

    public static final float DEFENCE_15 = 0.075f;

    /**
     * Returns false when the player has no FormState, and true only for the two forms that
     * onAttacked treats alike.
     */
    public static boolean fireImmune(ServerPlayer p) {
        FormState s = FormState.get(p);
        return s != null && (s.form() == GameForm.AZURE_DUST
                || s.form() == GameForm.ASHEN_SLUMBER);
    }

    /**
     * Both conditions must hold: the source has the listed damage type and its entity is one of
     * the two pool classes. A pool-typed source from any other entity returns false.
     */
    public static boolean lavaPool(DamageSource source) {
        return source.m_276093_(DamageTypes.f_268530_)
                && (source.m_7640_() instanceof FlintChiefLavaPool
                || source.m_7640_() instanceof FlintVanguardLavaPool);
    }

    /** 两种形态免疫火焰类伤害与岩浆池伤害（按伤害类型）。 */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttacked(LivingAttackEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (e.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        FormState s = FormState.get(p);
        if (s == null) return;
        DamageSource src = e.getSource();
        boolean dust = s.form() == GameForm.AZURE_DUST;
        boolean rat = s.form() == GameForm.ASHEN_SLUMBER;
        if ((dust || rat)
                && (src.m_269533_(DamageTypeTags.f_268745_) || lavaPool(src))) {
            e.setCanceled(true);
            // 顺手熄灭身上的火
            p.m_20095_();
        }
        // Once canceled, the event stays canceled. This second check only adds cases for
        // AZURE_DUST and never undoes the first.
        if (dust && (src.m_269533_(DamageTypeTags.f_268419_)
                || src.m_276093_(DamageTypes.f_268450_))) {
            e.setCanceled(true);
        }
    }

    /** 解锁后的常驻减伤与形态受击处理。 */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (e.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        // The unlock alone is enough, whether or not the form is active; 0.925 keeps 92.5% of the
        // damage, so 10 becomes 9.25.
        if (SpellUnlocks.has(p, GameSpells.AZURE_DUST)) {
            e.setAmount(e.getAmount() * 0.925f);
        }
        // Runs after the unlock reduction, so onHit receives the already reduced amount (9.25 in
        // the example above), and its return value replaces it.
        if (AzureDust.is(p)) {
            e.setAmount(AzureDust.onHit(p, e.getSource(), e.getAmount()));
        }
    }

    /** 形态期间拒绝该药水效果。 */
    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable e) {
        if (e.getEffectInstance().m_19544_() == MobEffects.f_19614_
                && e.getEntity() instanceof ServerPlayer p && AzureDust.is(p)) {
            e.setResult(Event.Result.DENY);
        }
    }

    /** 形态期间免疫雷击。 */
    @SubscribeEvent
    public static void onLightning(EntityStruckByLightningEvent e) {
        if (e.getEntity() instanceof ServerPlayer p && AzureDust.is(p)) {
            e.setCanceled(true);
        }
    }
}
