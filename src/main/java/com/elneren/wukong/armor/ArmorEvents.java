/*
 * Tracks, for each living entity, the four worn armor items and a bitmask of satisfied set extra
 * conditions, and keeps a map of running ArmorEffects in step with them. Each living tick calls
 * update: it compares the current snapshot with the stored one and, on any change, calls refresh
 * to stop effects that are no longer wanted and start new ones, then ticks every running effect.
 * Hurt, death and critical-hit handlers look up the same per-entity state and forward each event
 * to the running effects of the attacker, victim, killer or player. The state map has weak keys,
 * and forget stops an entity's effects and drops its state.
 */
package com.elneren.wukong.armor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 盔甲效果的生命周期调度（仅服务端）。
 *
 * <p>记下每个实体穿戴的 4 件与套装额外条件，变化时重算在场效果：新出现的 start，
 * 不再需要的 stop；其余事件转发给在场效果。
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class ArmorEvents {

    /**
     * Slot order here fixes what each Wear.items index means: 0 head, 1 chest, 2 legs, 3 feet.
     */
    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /**
     * Per-entity record of what was worn and the effects that started from it; update writes items
     * and extras, and refresh writes active.
     */
    private static final class Wear {
        /** 上次看到的 4 件物品，null 表示该槽为空。 */
        final Item[] items = new Item[4];
        /** 上次看到的套装额外条件位掩码（见 extrasMask）。 */
        long extras;
        /** 在场效果及其状态，按启动顺序。 */
        final Map<ArmorEffect, ArmorEffect.State> active = new LinkedHashMap<>();
    }

    /**
     * Weak keys, so an entry does not keep its entity alive. An entry is created only for an
     * entity that wears armor when update first sees it.
     */
    private static final Map<LivingEntity, Wear> STATES = new WeakHashMap<>();
    /** 为 true 时正在结算的伤害不算攻击者的一击（见 hurtNotABlow）。 */
    private static boolean notABlow;

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.m_9236_().f_46443_) update(entity);
    }

    /** 比对穿戴，变化时重算在场效果，再逐个 tick；新效果的 start 先于同拍的 tick。 */
    public static void update(LivingEntity entity) {
        Wear wear = STATES.get(entity);
        if (wear == null) {
            // 只为穿着盔甲的实体登记状态
            if (!ArmorWear.wearsAny(entity)) return;
            STATES.put(entity, wear = new Wear());
        }
        // Built fresh on every call. An empty stack is stored as null, so two empty slots compare
        // equal whatever the stack holds.
        Item[] now = new Item[4];
        for (int i = 0; i < 4; i++) {
            ItemStack stack = entity.m_6844_(ARMOR[i]);
            now[i] = stack.m_41619_() ? null : stack.m_41720_();
        }
        long extras = extrasMask(entity);
        // Arrays.equals compares Item references slot by slot, so changing which item is worn
        // counts as a change, but changes to stack damage or count do not.
        if (!Arrays.equals(now, wear.items) || extras != wear.extras) {
            // Copied into the existing array because Wear.items is final.
            System.arraycopy(now, 0, wear.items, 0, 4);
            wear.extras = extras;
            refresh(entity, wear);
        }
        // With no running effects, the entry is dropped once nothing is worn, and the next tick
        // returns early. If armor is still worn, the entry stays so that a later extras change can
        // still start effects.
        if (wear.active.isEmpty()) {
            if (!ArmorWear.wearsAny(entity)) STATES.remove(entity);
            return;
        }
        // tick 内可能改动在场效果，故先拷贝
        for (var e : new ArrayList<>(wear.active.entrySet()))
            e.getKey().tick(entity, e.getValue());
    }

    /** 穿戴件所属套装各额外条件是否满足的位掩码；第 63 个之后的条件不计入。 */
    private static long extrasMask(LivingEntity entity) {
        // Bits are handed out in the order of ArmorWear.worn and then each set's extras, so two
        // pieces of the same set each contribute that set's extras. Example: sets with 2 and 3
        // extras take bits 0–1 and 2–4.
        long mask = 0;
        int bit = 0;
        for (var piece : ArmorWear.worn(entity)) {
            var set = piece.set();
            if (set == null) continue;
            for (var extra : set.extras()) {
                // The cap keeps the shift within 0..62. Conditions from bit 63 onward still
                // advance bit but are never tested, because && short-circuits.
                if (bit < 63 && extra.worn().test(entity)) mask |= 1L << bit;
                bit++;
            }
        }
        return mask;
    }

    /**
     * Stops first, then starts. A still-wanted effect keeps its existing State. A dropped effect
     * leaves the map before its stop runs. A new effect goes into the map with a fresh State
     * before its start, in the order ArmorWear.active lists it, and that order sets the tick
     * order. The containsKey check starts a duplicate entry in wanted only once.
     */
    private static void refresh(LivingEntity entity, Wear wear) {
        List<ArmorEffect> wanted = ArmorWear.active(entity);
        for (var e : new ArrayList<>(wear.active.entrySet()))
            if (!wanted.contains(e.getKey())) {
                wear.active.remove(e.getKey());
                e.getKey().stop(entity, e.getValue());
            }
        for (ArmorEffect a : wanted)
            if (!wear.active.containsKey(a)) {
                ArmorEffect.State state = new ArmorEffect.State();
                wear.active.put(a, state);
                a.start(entity, state);
            }
    }

    /**
     * A read-only view of the live map, not a copy, so it shows later starts and stops. An entity
     * without state gets an empty map.
     */
    public static Map<ArmorEffect, ArmorEffect.State> running(LivingEntity entity) {
        Wear wear = STATES.get(entity);
        return wear == null ? Collections.emptyMap() : Collections.unmodifiableMap(wear.active);
    }

    /** 移除实体的状态并终结其在场效果。 */
    public static void forget(LivingEntity entity) {
        // The entry is removed before its effects stop, in start order, so the next update builds
        // the state again from scratch and restarts effects if armor is still worn.
        Wear wear = STATES.remove(entity);
        if (wear != null) wear.active.forEach((a, s) -> a.stop(entity, s));
    }

    /** 造成伤害但不算一击：结算期间不通知攻击者的 dealtDamage。 */
    public static boolean hurtNotABlow(LivingEntity target, DamageSource source, float amount) {
        // Saves and restores the previous flag so a nested call keeps the outer value. finally
        // restores it even if the hurt call throws.
        boolean was = notABlow;
        notABlow = true;
        try {
            // onHurt fired inside this call sees the flag set and skips the attacker's
            // dealtDamage; the victim's tookDamage still runs.
            return target.m_6469_(source, amount);
        } finally {
            notABlow = was;
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_) return;
        // Damage with no living source entity, and damage to oneself, skip the attacker side.
        if (!notABlow && event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != victim) {
            Wear wear = STATES.get(attacker);
            if (wear != null)
                for (var e : new ArrayList<>(wear.active.entrySet()))
                    e.getKey().dealtDamage(attacker, victim, event, e.getValue());
        }
        // Victim effects run after attacker effects on the same event object, so they see any
        // changes the attacker effects made to it.
        Wear wear = STATES.get(victim);
        if (wear != null)
            for (var e : new ArrayList<>(wear.active.entrySet()))
                e.getKey().tookDamage(victim, event, e.getValue());
    }

    /** 击杀者的在场效果收到 killed。 */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Deaths with no living source entity, and self-kills, are ignored.
        if (victim.m_9236_().f_46443_ || !(event.getSource().m_7639_() instanceof LivingEntity killer) || killer == victim) return;
        Wear wear = STATES.get(killer);
        if (wear != null)
            for (var e : new ArrayList<>(wear.active.entrySet()))
                e.getKey().killed(killer, victim, e.getValue());
    }

    /** 较高优先级，供效果在判定落定前参与暴击判定。 */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onCritical(CriticalHitEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        Wear wear = STATES.get(player);
        if (wear != null)
            for (var e : new ArrayList<>(wear.active.entrySet()))
                e.getKey().criticalHit(player, event, e.getValue());
    }

    /** 最低优先级时暴击判定已定；确为暴击才通知效果。 */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCriticalLanded(CriticalHitEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        // ALLOW forces a crit and DEFAULT falls back to the vanilla check. Example: DEFAULT with
        // isVanillaCritical false is not a crit, and DENY never is.
        boolean critical = event.getResult() == Event.Result.ALLOW
                || (event.getResult() == Event.Result.DEFAULT && event.isVanillaCritical());
        Wear wear = STATES.get(player);
        if (critical && wear != null)
            for (var e : new ArrayList<>(wear.active.entrySet()))
                e.getKey().landedCritical(player, event.getTarget(), e.getValue());
    }

    private ArmorEvents() {}
}
