/*
 * Routes server-side staff combat events into the shared per-player StaffState. On each END-phase
 * player tick it advances focus, safe drop and spin, settles a heavy strike whose landing time has
 * passed, and then syncs. Swing and hurt events are paired within one tick to score light hits and
 * combos, while crit, fall, death, logout and server-stop events adjust or clear state.
 * StaffWeaponItem supplies its own effect and stats, whereas RuyiJinguBangItem counts as a staff
 * but uses the fixed JINGUBANG effect, gets no stance multiplier and never reaches the crit roll.
 * Login, respawn, dimension change and stance changes push a forced sync, and static entry points
 * let input code set stance and the spin key.
 */
package com.elneren.wukong.weapon;

import com.elneren.wukong.armor.groups.GroupA9;
import com.elneren.wukong.item.RuyiJinguBangItem;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 所有棒体的共用战斗事件与入口。
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class StaffCombat {

    // —— 调参区 ——

    /** 轻击连击段数。 */
    public static final int COMBO_STEPS = 5;

    /** 第 N 下轻击的入足值。 */
    public static final float[] COMBO_FOCUS = {15f, 15f, 20f, 28f, 40f};

    /** 连击计时（tick）—— 两下轻击超过此间隔即断连，重起 1 段。 */
    public static final int COMBO_GAP = 40;

    /** 蓄力比例达到此值才算满蓄 —— 轻击计连击与全额入足的门槛。 */
    public static final float FULL_SWING = 0.9f;

    /** 如意金箍棒的入足值。 */
    public static final float JINGUBANG_MOVE_FOCUS = 3f;

    /** 持如意金箍棒时的效果包：保留第四个足势点。 */
    public static final StaffEffect JINGUBANG = new StaffEffect() {
        // The only override, so every other hook keeps the StaffEffect defaults.
        @Override public boolean keepsFourthFocusPoint(Player player) { return true; }
    };

    /** 主手所持的棒体，不是棒体则为 null。 */
    @Nullable
    public static StaffWeaponItem held(Player player) {
        // Returns null for RuyiJinguBangItem too. Callers use that null to tell the Ruyi staff
        // apart from a StaffWeaponItem.
        return player.m_21205_().m_41720_() instanceof StaffWeaponItem staff ? staff : null;
    }

    /** 所持是否走棒法体系 —— 棒体本体，或如意金箍棒。 */
    public static boolean holdsStaff(Player player) {
        ItemStack held = player.m_21205_();
        // Wider than held(): it also accepts RuyiJinguBangItem, which lets swings and hurts with
        // that item reach the combo logic.
        return held.m_41720_() instanceof StaffWeaponItem
                || held.m_41720_() instanceof RuyiJinguBangItem;
    }

    /** 所持当下生效的效果包 —— 棒体本体的效果，或如意金箍棒的 {@link #JINGUBANG}。 */
    public static StaffEffect effectOf(Player player) {
        ItemStack held = player.m_21205_();
        // StaffWeaponItem is checked first, and anything that is neither staff type gets
        // StaffEffect.NONE, never null.
        if (held.m_41720_() instanceof StaffWeaponItem staff) return staff.effect();
        if (held.m_41720_() instanceof RuyiJinguBangItem) return JINGUBANG;
        return StaffEffect.NONE;
    }

    // —— 每 tick 入口 ——

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Runs once per tick, at the END phase, and only for ServerPlayer, so all state changes
        // happen on the server.
        if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer player) {
            tick(player);
        }
    }

    public static void tick(ServerPlayer player) {
        StaffState state = StaffState.of(player);

        // 足势 + 安全下落 + 旋绕
        Focus.tick(player, state);
        // Focus, safe drop and spin run before the pending check. StaffSpin.tick refuses to spin
        // while state.pending is set, so a strike settled below lets spinning resume on the next
        // tick.
        Heavy.tickSafeDrop(player, state);
        StaffSpin.tick(player, state);

        // 天崩在途：到点结算
        if (state.pending != null && player.m_9236_().m_46467_() >= state.pending.landAt()) {
            StaffState.Pending pending = state.pending;
            state.pending = null;
            Heavy.land(player, pending);
        }

        // 持棒期间的专精效果
        if (player.m_21205_().m_41720_() instanceof StaffWeaponItem staff) {
            staff.effect().whileHeld(player);
        }

        // Placed last so one sync covers every change made earlier in this tick.
        WeaponNetwork.syncIfChanged(player, state);
    }

    // —— 普攻：轻击 ——

    /** 记下本 tick 刚挥出的目标 —— 接下来的 LivingHurtEvent 若打的是它，即为普攻。 */
    @SubscribeEvent
    public static void onSwing(AttackEntityEvent e) {
        // Only staff holders are recorded; other weapons leave swingTarget untouched, so their
        // hits never count as light hits.
        if (e.getEntity() instanceof ServerPlayer player && holdsStaff(player)) {
            StaffState state = StaffState.of(player);
            state.swingTarget = e.getTarget().m_19879_();
            state.swingTick = player.m_9236_().m_46467_();
            // The swing strength ratio is captured at swing time and later compared against
            // FULL_SWING in lightHit.
            state.swingStrength = player.m_36403_(0.5f);
        }
    }

    /**
     * 命中时机：普攻经棒式乘数加伤，并结算轻击入足与连击。
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent e) {
        LivingEntity victim = e.getEntity();
        if (victim.m_9236_().f_46443_) return;
        // Requires the entity from m_7639_ to be a ServerPlayer and the entity from m_7640_ to be
        // that same player. Any hurt where the two differ is ignored.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (player == victim || !(e.getSource().m_7640_() == player)) return;
        if (!holdsStaff(player)) return;

        StaffState state = StaffState.of(player);
        long now = player.m_9236_().m_46467_();
        StaffWeaponItem staff = held(player);

        // 普攻 —— 与本 tick 刚挥出的目标吻合
        if (state.swingTarget == victim.m_19879_() && state.swingTick == now) {
            // Resetting to -1 consumes the swing, so a second hurt on the same target in the same
            // tick falls through to the other-hit branch.
            state.swingTarget = -1;
            if (staff != null) {
                // Applied before lightHit, so dealt and the onLightHit damage already include the
                // stance multiplier.
                e.setAmount(e.getAmount() * staff.effect().stanceMultiplier(player, state.stance));
            }
            lightHit(player, state, victim, e.getAmount(), now);
            return;
        }

        // 如意金箍棒的其他命中：每 tick 至多入足一次
        if (staff == null && state.lastOtherHit != now) {
            state.lastOtherHit = now;
            Focus.gain(player, 3f);
        }
    }

    /** 轻击结算：满蓄 → 连击推进 + 入足；未蓄满 → 连击清零，按比例给入足。 */
    static void lightHit(ServerPlayer player, StaffState state, LivingEntity victim, float dealt, long now) {
        StaffEffect effect = effectOf(player);
        // With FULL_SWING 0.9, a strength of 0.9 counts as full and 0.89 does not.
        boolean full = state.swingStrength >= FULL_SWING;

        int hit;
        if (full) {
            // 连击 —— 接上 COMBO_GAP 内的上一下则推进，否则重起 1 段
            hit = (now - state.lastLightHit <= COMBO_GAP && state.comboStep < effect.comboSteps())
                    ? state.comboStep + 1 : 1;
            state.comboStep = hit;
            state.lastLightHit = now;
        } else {
            // A weak swing breaks the combo, but lastLightHit keeps its old value.
            hit = 1; // 未蓄满按第 1 段入足，并清空连击
            state.comboStep = 0;
        }
        // 入足 = 本段入足值 × (满蓄 1，否则蓄力比例的一半)
        float gain = effect.comboFocus(hit) * (full ? 1f : state.swingStrength * 0.5f);
        Focus.gain(player, gain);
        effect.onLightHit(player, victim, hit, dealt);
    }

    // —— 暴击 ——

    /**
     * 暴击：未暴击时按棒体暴击率掷骰强制暴击；暴击倍率取原倍率与配置暴伤中的较大者。
     */
    @SubscribeEvent
    public static void onCritical(CriticalHitEvent e) {
        Player player = e.getEntity();
        if (player.m_9236_().f_46443_) return;
        StaffWeaponItem staff = held(player);
        if (staff == null) return;

        // An ALLOW result, or a DEFAULT result on a vanilla critical, already counts as a crit.
        // DENY is never overridden.
        boolean crit = e.getResult() == Event.Result.ALLOW
                || (e.getResult() == Event.Result.DEFAULT && e.isVanillaCritical());
        // Only non-crits roll, against the staff's crit chance in the 0 to 1 range. A roll of 0.2
        // with crit 0.25 forces the crit.
        if (!crit && staff.stats().crit() > 0 && player.m_217043_().m_188501_() < staff.stats().crit()) {
            e.setResult(Event.Result.ALLOW);
            crit = true;
        }
        if (crit) {
            // Takes the larger value, so a config crit damage below the event's current modifier
            // never weakens the crit.
            e.setDamageModifier(Math.max(e.getDamageModifier(), WeaponConfig.critDamage()));
        }
    }

    /** 没有攻击事件的棒击自行掷暴击。 */
    public static boolean rollCrit(Player player, StaffWeaponItem staff) {
        // Used by spin strikes, which raise no CriticalHitEvent. GroupA9 may change the base
        // chance, and a chance of 0 or less never crits.
        float chance = GroupA9.staffCritChance(player, staff.stats().crit());
        return chance > 0 && player.m_217043_().m_188501_() < chance;
    }

    // —— 安全下落 ——

    /** 安全下落期间免除坠落伤害。 */
    @SubscribeEvent
    public static void onFall(LivingFallEvent e) {
        if (e.getEntity() instanceof ServerPlayer player
                && Heavy.forgiveFall(player, StaffState.of(player))) {
            e.setCanceled(true);
        }
    }

    // —— 死亡 / 下线 ——

    /** 死亡时清空足势、天崩在途、旋绕、安全下落与蓄力点数。 */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer player) {
            StaffState state = StaffState.of(player);
            // Stance, comboStep and lastLightHit are not reset here, so they survive death.
            state.focus = 0f;
            state.pending = null;
            state.spinTicks = 0;
            state.spinKey = false;
            state.safeDropFrom = 0L;
            state.safeDropUntil = 0L;
            state.chargePoints = 0;
        }
    }

    @SubscribeEvent
    public static void onLogOut(PlayerEvent.PlayerLoggedOutEvent e) {
        // Drops the cached state entirely; the next StaffState.of on login starts fresh before the
        // forced sync.
        StaffState.forget(e.getEntity());
    }

    // —— 同步：上线 / 复活 / 换维度 / 开始跟踪 ——

    @SubscribeEvent
    public static void onLogIn(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer player) {
            // The true flag forces a full sync, not the change-only check used each tick.
            WeaponNetwork.sync(player, StaffState.of(player), true);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer player) {
            WeaponNetwork.sync(player, StaffState.of(player), true);
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer player) {
            WeaponNetwork.sync(player, StaffState.of(player), true);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking e) {
        if (e.getTarget() instanceof ServerPlayer seen && e.getEntity() instanceof ServerPlayer watcher) {
            // Tells the watching player about the seen player's state, so staff visuals appear for
            // newly tracked players.
            WeaponNetwork.tellAbout(watcher, seen, StaffState.of(seen));
        }
    }

    /** 服务器关停时清空所有状态。 */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent e) {
        // Clears every player's cached state when the server stops.
        StaffState.forgetAll();
    }

    // —— 交互入口 ——

    /** 循环到下一套棒式；须持棒体，且正在使用棒体时不可换。 */
    public static void cycleStance(ServerPlayer player) {
        if (held(player) == null) return;
        // Blocks cycling only while the item returned by m_21211_ is a StaffWeaponItem; using any
        // other item does not block it.
        if (player.m_6117_() && player.m_21211_().m_41720_() instanceof StaffWeaponItem) return;
        StaffState state = StaffState.of(player);
        setStance(player, state.stance.next());
    }

    /** 选定棒式并同步。 */
    public static void setStance(ServerPlayer player, Stance stance) {
        StaffState state = StaffState.of(player);
        // Goes through state.setStance, which takes the player as well, and then forces a sync so
        // clients see the new stance at once.
        state.setStance(player, stance);
        WeaponNetwork.sync(player, state, true);
    }

    /** 记录旋绕键是否按下。 */
    public static void spinKey(ServerPlayer player, boolean down) {
        // Only records the key state; StaffSpin.tick reads it on the next player tick.
        StaffState.of(player).spinKey = down;
    }

    private StaffCombat() {}
}
