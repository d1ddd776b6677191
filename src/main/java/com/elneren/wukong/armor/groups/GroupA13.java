/*
 * Registers two armor sets with their pieces and implements the set and piece bonuses through
 * Forge listeners and per-tick effect hooks. The folk set's four-piece bonus raises kill
 * experience and keeps fractional remainders in the killer's persistent data. The opulence hunger
 * refunds use a per-player ledger: jump and damage listeners add to the current tick's totals, and
 * settle compares the consumption value against the previous tick's baseline. The lion head and
 * buskins windows are stored as expiry ticks in persistent data and read by the lion head tick and
 * the attack listener. The four-piece bonus finds the wearer's own rings of fire and fires
 * crackers at a pace spread across each ring's life. The listeners only run once define has been
 * called.
 */
package com.elneren.wukong.armor.groups;

import com.elneren.wukong.armor.ArmorEffect;
import com.elneren.wukong.armor.ArmorEffects;
import com.elneren.wukong.armor.ArmorEvents;
import com.elneren.wukong.armor.ArmorPiece;
import com.elneren.wukong.armor.ArmorRegistry;
import com.elneren.wukong.armor.ArmorSet;
import com.elneren.wukong.armor.ArmorWear;
import com.elneren.wukong.armor.GameRarity;
import com.elneren.wukong.armor.GameSlot;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.entity.RingOfFireEntity;
import com.elneren.wukong.item.RuyiJinguBangItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

/**
 * A13 组：百戏套装与彩金套装。
 */
public final class GroupA13 {

    public static final String FOLK_OPERA = "folk_opera";
    public static final String OPULENCE = "opulence";
    /**
     * Bonus ids that ArmorWear.has checks; the set bonuses and piece effects below are built with
     * these same strings, so renaming one side breaks the match.
     */
    public static final String FOLK_OPERA_4 = "folk_opera.4";
    public static final String OPULENCE_2 = "opulence.2";
    public static final String OPULENCE_4 = "opulence.4";
    public static final String LION_HEAD = "lion_head_of_opulence";
    public static final String BUSKINS = "buskins_of_opulence";
    public static final String ROBE_STAMINA = "red_silk_robe_of_opulence";
    public static final String ARMGUARD_STAMINA = "armguard_of_opulence";

    // ===================== 百戏套 =====================

    /** 百戏 4 件：击杀掉落经验 +10%，零头累积到下次 */
    public static final double FOLK_WILL = 0.10;
    /**
     * Persistent-data key for the unpaid fraction of bonus experience, kept below 1 after each
     * withWill call.
     */
    public static final String WILL_REST = "wukong.a13.will_rest";

    /** 彩金狮子头：≥3 档的重落地命中后，移速 +10%、行动饥饿消耗 -30%，持续 600 刻 */
    public static final int LION_POINTS = 3;
    public static final double LION_SPEED = 0.10;
    public static final double LION_THRIFT = 0.30;
    public static final int LION_TICKS = 600;
    /**
     * Persistent-data key for the last tick of the lion window; lionActive compares with <=, so
     * that tick still counts as active.
     */
    public static final String LION_UNTIL = "wukong.a13.lion_until";

    /** 彩金吊腿：跳跃暴击命中后 5 刻内免疫攻击 */
    public static final int BUSKIN_TICKS = 5;
    /**
     * Persistent-data key for the last guarded tick, inclusive; a hit at tick t guards ticks t
     * through t+5.
     */
    public static final String BUSKINS_UNTIL = "wukong.a13.buskins_until";

    /** 彩金 2 件：跳跃饥饿消耗 -30% */
    public static final double JUMP_THRIFT = 0.30;

    /** 彩金 4 件：火圈每圈放 20 炮，每炮按攻击力 40% 伤害，半径 1.5 格 */
    public static final int CRACKERS_PER_RING = 20;
    /**
     * Fraction of the owner's attribute value dealt by each cracker; for example, a value of 10
     * deals 4 per cracker.
     */
    public static final double CRACKER_POWER = 0.40;
    /**
     * Blast reach around the cracker's landing point; each target's half-width is added to it, and
     * the search box adds 1 more.
     */
    public static final double CRACKER_RADIUS = 1.5;

    // 鞭炮的红、金色粉尘粒子，共用一份
    private static final DustParticleOptions CRACKER_RED =
            new DustParticleOptions(new Vector3f(0.95f, 0.12f, 0.08f), 1.3f);
    private static final DustParticleOptions CRACKER_GOLD =
            new DustParticleOptions(new Vector3f(1.0f, 0.80f, 0.25f), 1.0f);

    public static final ArmorSet FOLK_OPERA_SET = ArmorRegistry.addSet(ArmorSet.of(FOLK_OPERA,
            "\u767e\u620f\u5957\u88c5").bonus(4, new FolkWill(FOLK_OPERA_4)));
    public static final ArmorSet OPULENCE_SET = ArmorRegistry.addSet(ArmorSet.of(OPULENCE, "\u5f69\u91d1\u5957\u88c5")
            .bonus(2, new Thrifty(OPULENCE_2)).bonus(4, new Firecrackers(OPULENCE_4)));

    public static final RegistryObject<Item> FOLK_OPERA_MASK = ArmorRegistry.add(ArmorPiece.of("folk_opera_mask",
            GameSlot.HEAD, GameRarity.UNCOMMON, 7).group("A13").set(FOLK_OPERA).chinese("\u767e\u620f\u50a9\u9762")
            .sound(ArmorPiece.Sound.LEATHER));
    public static final RegistryObject<Item> FOLK_OPERA_ARMOR = ArmorRegistry.add(ArmorPiece.of("folk_opera_almsgiving_armor",
            GameSlot.BODY, GameRarity.UNCOMMON, 14).group("A13").set(FOLK_OPERA)
            .chinese("\u767e\u620f\u886c\u94b1\u8863").sound(ArmorPiece.Sound.CHAIN));
    public static final RegistryObject<Item> FOLK_OPERA_BRACERS = ArmorRegistry.add(ArmorPiece.of("folk_opera_leather_bracers",
            GameSlot.ARMS, GameRarity.UNCOMMON, 5).group("A13").set(FOLK_OPERA).chinese("\u767e\u620f\u62a4\u624b")
            .sound(ArmorPiece.Sound.LEATHER));
    public static final RegistryObject<Item> FOLK_OPERA_BUSKINS = ArmorRegistry.add(ArmorPiece.of("folk_opera_buskins",
            GameSlot.LEGS, GameRarity.UNCOMMON, 8).group("A13").set(FOLK_OPERA).chinese("\u767e\u620f\u540a\u817f")
            .sound(ArmorPiece.Sound.LEATHER));
    public static final RegistryObject<Item> LION_HEAD_ITEM = ArmorRegistry.add(ArmorPiece.of(LION_HEAD,
            GameSlot.HEAD, GameRarity.UNCOMMON, 6).group("A13").set(OPULENCE)
            .chinese("\u5f69\u91d1\u72ee\u5b50\u5934").sound(ArmorPiece.Sound.GOLD)
            .effect(new LionHead(LION_HEAD)));
    public static final RegistryObject<Item> RED_SILK_ROBE = ArmorRegistry.add(ArmorPiece.of(ROBE_STAMINA,
            GameSlot.BODY, GameRarity.UNCOMMON, 14).group("A13").set(OPULENCE)
            .chinese("\u5f69\u91d1\u8d64\u7f57\u8863").sound(ArmorPiece.Sound.CLOTH)
            .effect(ArmorEffects.pending(ROBE_STAMINA, "stamina")));
    public static final RegistryObject<Item> OPULENCE_ARMGUARD = ArmorRegistry.add(ArmorPiece.of(ARMGUARD_STAMINA,
            GameSlot.ARMS, GameRarity.UNCOMMON, 5).group("A13").set(OPULENCE).chinese("\u5f69\u91d1\u81c2\u97b2")
            .sound(ArmorPiece.Sound.LEATHER).effect(ArmorEffects.pending(ARMGUARD_STAMINA, "stamina")));
    public static final RegistryObject<Item> OPULENCE_BUSKINS = ArmorRegistry.add(ArmorPiece.of(BUSKINS,
            GameSlot.LEGS, GameRarity.UNCOMMON, 8).group("A13").set(OPULENCE).chinese("\u5f69\u91d1\u540a\u817f")
            .sound(ArmorPiece.Sound.GOLD).effect(new JumpGuard(BUSKINS)));

    /** 注册本组的事件监听 */
    public static void define() {
        // onAttacked runs at HIGH priority so the cancel happens ahead of normal listeners.
        // onDamaged runs at LOWEST so it sees the amount after other listeners have changed it,
        // including when they set it to zero.
        MinecraftForge.EVENT_BUS.addListener(GroupA13::onExperienceDrop);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, GroupA13::onAttacked);
        MinecraftForge.EVENT_BUS.addListener(GroupA13::onJump);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, GroupA13::onDamaged);
        MinecraftForge.EVENT_BUS.addListener(GroupA13::onPlayerTick);
    }

    /** 百戏 4 件的标记效果，加成由 {@link #onExperienceDrop} 结算 */
    static final class FolkWill extends ArmorEffects.Basic {
        FolkWill(String id) { super(id); }
    }

    private static void onExperienceDrop(LivingExperienceDropEvent event) {
        Player killer = event.getAttackingPlayer();
        // Only server-side kills (f_46443_ false) that drop some experience and whose killer has
        // the four-piece bonus are changed.
        if (killer != null && !killer.m_9236_().f_46443_ && event.getDroppedExperience() > 0
                && ArmorWear.has(killer, FOLK_OPERA_4)) {
            event.setDroppedExperience(withWill(killer, event.getDroppedExperience()));
        }
    }

    /** 按比例加经验，不足 1 点的零头存进玩家数据 */
    public static int withWill(Player player, int experience) {
        // The remainder from earlier kills is added in, so small drops still pay out over time.
        // For example, 7 experience with a stored 0.5 gives 0.7 + 0.5 = 1.2, adds 1, stores 0.2
        // and returns 8.
        double more = experience * FOLK_WILL + player.getPersistentData().m_128459_(WILL_REST);
        // The tiny epsilon makes a sum that lands just under a whole number, such as 0.9999999999,
        // round up to 1 instead of dropping to 0.
        int whole = (int) Math.floor(more + 1e-09);
        player.getPersistentData().m_128347_(WILL_REST, more - whole);
        return experience + whole;
    }

    // ===================== 彩金套：饥饿减免 =====================

    /**
     * 饥饿消耗账：每刻用当前消耗值减去上刻基准得出本刻新增消耗，扣掉受伤造成的部分，
     * 其中跳跃部分按跳跃减免返还，其余按行动减免返还。
     */
    private static final Map<Player, Spent> SPENT = new WeakHashMap<>();

    static final class Spent {
        float base = -1;       // 上次结账后的消耗基准
        float jumps;           // 本刻跳跃计入的消耗
        float other;           // 本刻受伤计入的消耗
        /**
         * Tick of the last settle. The starting values, base -1 and Long.MIN_VALUE, keep the first
         * settle from refunding anything; it only records a baseline.
         */
        long settled = Long.MIN_VALUE;
    }

    /** 跳跃减免：彩金 2 件在身即成立 */
    public static double jumpThrift(Player player) {
        return ArmorWear.has(player, OPULENCE_2) ? JUMP_THRIFT : 0.0;
    }

    /** 行动减免：狮子头在身且处于激活期 */
    public static double actionThrift(Player player) {
        // Both checks are needed: the stored window can outlast taking the lion head off, and the
        // wear check stops refunds once it is removed.
        return lionActive(player) && ArmorWear.has(player, LION_HEAD) ? LION_THRIFT : 0.0;
    }

    /** 结算上一刻的饥饿消耗并返还减免部分，每刻只结一次 */
    public static void settle(Player player) {
        // Client-side calls return early; the ledger and the refunds are changed only on the
        // server.
        if (player.m_9236_().f_46443_) return;
        long now = player.m_9236_().m_46467_();
        Spent s = SPENT.computeIfAbsent(player, p -> new Spent());
        // Both Thrifty and LionHead call settle each tick, and this guard stops a second refund in
        // the same tick.
        if (s.settled == now) return;
        FoodData food = player.m_36324_();
        float f = food.m_150380_();
        // A refund is given only when the previous settle was exactly one tick earlier. After a
        // gap, the baseline is only reset, because the difference would span several ticks.
        if (s.base >= 0 && s.settled == now - 1) {
            // Consumption gained since the baseline, minus the part caused by damage, which gets
            // no refund.
            float spentNow = f - s.base - s.other;
            if (spentNow > 0) {
                // The jump share is capped at the measured total, so estimated jump costs cannot
                // refund more than was actually used.
                float vaulting = Math.min(s.jumps, spentNow);
                double action = actionThrift(player);
                // 跳跃部分同时吃跳跃与行动两种减免
                double thrift = 1.0 - (1.0 - jumpThrift(player)) * (1.0 - action);
                // Example: consumption rises by 0.5 with 0.1 from damage and one 0.05 jump, and
                // both thrifts are 0.3. Then spentNow is 0.4, thrift is 1 - 0.7 * 0.7 = 0.51, and
                // the refund is 0.05 * 0.51 + 0.35 * 0.3 = 0.1305.
                float refund = (float) (vaulting * thrift + (spentNow - vaulting) * action);
                if (refund > 0) {
                    // The refund is subtracted from the consumption value and clamped so it never
                    // goes below zero.
                    f = Math.max(0f, f - refund);
                    food.m_150378_(f);
                }
            }
        }
        // The baseline becomes the value after the refund, so the refunded amount is not counted
        // again as new consumption on the next tick.
        s.base = f;
        s.jumps = 0;
        s.other = 0;
        s.settled = now;
    }

    private static void onJump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof Player p && !p.m_9236_().f_46443_) {
            var s = SPENT.get(p);
            // These amounts are added to the current tick's jump total; settle caps them at the
            // measured consumption.
            if (s != null) s.jumps += p.m_20142_() ? 0.20f : 0.05f;  // 疾跑跳与普通跳的消耗
        }
    }

    private static void onDamaged(LivingDamageEvent event) {
        if (event.getEntity() instanceof Player p && !p.m_9236_().f_46443_ && event.getAmount() != 0) {
            var s = SPENT.get(p);
            // The damage source's m_19377_ value is added, so that share of consumption is left
            // out of the refund.
            if (s != null) s.other += event.getSource().m_19377_();
        }
    }

    /** 玩家刻结束时，若本刻已结账，则把基准更新为刻末的消耗值 */
    private static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server side updates the ledger.
        if (event.phase != TickEvent.Phase.END
                || event.player.m_9236_().f_46443_) return;
        var s = SPENT.get(event.player);
        // If settle ran earlier this tick, the baseline moves to the end-of-tick value and both
        // counters clear. Consumption, jumps and damage from the rest of this tick are therefore
        // folded into the baseline and not refunded on the next settle.
        if (s != null && s.settled == event.player.m_9236_().m_46467_()) {
            s.base = event.player.m_36324_().m_150380_();
            s.jumps = 0;
            s.other = 0;
        }
    }

    /** 彩金 2 件：每刻结账 */
    static final class Thrifty extends ArmorEffects.Basic {
        Thrifty(String id) { super(id); }

        @Override public void tick(LivingEntity wearer, ArmorEffect.State state) {
            // Only players have a food ledger; other wearers are ignored.
            if (wearer instanceof Player p) settle(p);
        }
    }

    // ===================== 彩金吊腿 =====================

    /** 跳跃暴击命中目标后，短时间内免疫攻击 */
    static final class JumpGuard extends ArmorEffects.Basic {
        JumpGuard(String id) { super(id); }

        @Override public void criticalHit(Player wearer, CriticalHitEvent event, ArmorEffect.State state) {
            // 记下本刻暴击的目标，待命中时核对
            boolean crit = event.isVanillaCritical()
                    && event.getResult() != Event.Result.DENY;
            // Records the tick and target id of a critical swing. A non-critical or denied swing
            // writes -1, which clears any earlier pending swing.
            state.until = crit ? wearer.m_9236_().m_46467_() : -1;
            state.value = crit ? event.getTarget().m_19879_() : -1;
        }

        @Override public void dealtDamage(LivingEntity wearer, LivingEntity target, LivingHurtEvent event,
                                          ArmorEffect.State state) {
            // The guard is granted only when the hurt event comes in the same tick as the recorded
            // critical swing and hits the same target id.
            if (state.until != wearer.m_9236_().m_46467_()
                    || target.m_19879_() != (int) state.value) return;
            // Clearing the tick allows one grant per critical swing, even if another hurt event on
            // the same target arrives in that tick.
            state.until = -1;
            // This overwrites the expiry rather than extending it, so the window always ends
            // BUSKIN_TICKS after the latest qualifying hit.
            wearer.getPersistentData().m_128356_(BUSKINS_UNTIL,
                    wearer.m_9236_().m_46467_() + BUSKIN_TICKS);
            if (wearer.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(CRACKER_GOLD, wearer.m_20185_(), wearer.m_20227_(0.3),
                        wearer.m_20189_(), 8, 0.3, 0.2, 0.3, 0.0);
            }
        }
    }

    public static boolean jumpGuarded(LivingEntity wearer) {
        // Both the time window and wearing the buskins are needed; taking them off ends the
        // immunity early.
        return wearer.m_9236_().m_46467_() <= wearer.getPersistentData().m_128454_(BUSKINS_UNTIL)
                && ArmorWear.has(wearer, BUSKINS);
    }

    // 免疫窗内取消攻击，无视无敌的伤害除外
    private static void onAttacked(LivingAttackEvent event) {
        LivingEntity le = event.getEntity();
        // The attack is cancelled only on the server, and only when the source is not in the
        // DamageTypeTags.f_268738_ tag.
        if (!le.m_9236_().f_46443_
                && !event.getSource().m_269533_(DamageTypeTags.f_268738_)
                && jumpGuarded(le)) {
            event.setCanceled(true);
        }
    }

    // ===================== 彩金 4 件：火圈鞭炮 =====================

    static final class Firecrackers extends ArmorEffects.Basic {
        Firecrackers(String id) { super(id); }

        @Override  // 在 48 格内找自己放出的火圈
        public void tick(LivingEntity wearer, ArmorEffect.State state) {
            // Only players in a ServerLevel can fire crackers, because the scan and the damage
            // need the server level.
            if (!(wearer instanceof Player player)
                    || !(wearer.m_9236_() instanceof ServerLevel level)) return;
            // The search uses a 48-block inflation of the wearer's box. Only rings owned by this
            // player and not flagged by m_213877_ are kept, and each ring is checked separately
            // for a burst this tick.
            for (RingOfFireEntity ring : level.m_6443_(RingOfFireEntity.class,
                    player.m_20191_().m_82400_(48.0),
                    r -> r.owner() == player && !r.m_213877_())) {
                if (!burstsNow(ring)) continue;
                burst(level, player, ring);
            }
        }
    }

    /** 本刻是否该放炮 */
    public static boolean burstsNow(RingOfFireEntity ring) {
        // Bursts start at tick 12 and repeat every burstEvery ticks, stopping before the ring's
        // final tick. For example, a life of 212 gives an interval of 10 and bursts at ticks 12,
        // 22, ..., 202, which is exactly 20 crackers.
        int rise = ring.f_19797_ - 12;  // 前 12 刻不放炮
        return rise >= 0 && rise % burstEvery(ring) == 0 && ring.f_19797_ < ring.getLife() - 1;
    }

    /** 放炮间隔：把每圈的炮数摊在火圈寿命上，最短 4 刻 */
    public static int burstEvery(RingOfFireEntity ring) {
        // Integer division spreads the crackers over the life left after the 12-tick delay. Any
        // life under 92 is clamped to the 4-tick minimum, which gives fewer than 20 bursts.
        return Math.max(4, (ring.getLife() - 12) / CRACKERS_PER_RING);
    }

    /**
     * 放一炮：圈内有敌则随机挑一个落点，否则在圈内随机落点；对落点附近目标造成伤害并点燃 1 秒，
     * 返回被命中者。
     */
    public static List<LivingEntity> burst(ServerLevel level, Player owner, RingOfFireEntity ring) {
        float rr = ring.getRadius();
        // Candidates come from a box inflated by the ring radius sideways and by 3 vertically.
        // They are then narrowed to Enemy targets that the ring contains and that pass strikes.
        List<LivingEntity> lit = level.m_6443_(LivingEntity.class,
                ring.m_20191_().m_82377_(rr, 3, rr),
                e -> e instanceof Enemy && ring.contains(e) && strikes(owner, e));
        Vec3 boom;
        if (!lit.isEmpty()) {
            // When enemies are present, the cracker lands on the position of one of them, chosen
            // uniformly at random.
            boom = lit.get(level.f_46441_.m_188503_(lit.size())).m_20182_();
        } else {
            // 按面积均匀取点（半径开方）
            double d = Math.sqrt(level.f_46441_.m_188500_()) * (rr - 0.5);
            double a = level.f_46441_.m_188500_() * (Math.PI * 2);
            boom = ring.m_20182_().m_82520_(Math.cos(a) * d, 0.0, Math.sin(a) * d);
        }
        level.m_8767_(ParticleTypes.f_123815_,
                boom.f_82479_, boom.f_82480_ + 0.4, boom.f_82481_, 14, 0.25, 0.25, 0.25, 0.12);
        level.m_8767_(CRACKER_RED, boom.f_82479_, boom.f_82480_ + 0.3, boom.f_82481_,
                10, 0.4, 0.3, 0.4, 0.0);
        level.m_8767_(CRACKER_GOLD, boom.f_82479_, boom.f_82480_ + 0.5, boom.f_82481_,
                6, 0.3, 0.4, 0.3, 0.0);
        level.m_8767_(ParticleTypes.f_175834_,
                boom.f_82479_, boom.f_82480_ + 0.2, boom.f_82481_, 6, 0.3, 0.1, 0.3, 0.02);
        level.m_6263_(null, boom.f_82479_, boom.f_82480_, boom.f_82481_,
                SoundEvents.f_11928_, SoundSource.PLAYERS, 1.0f, 1.1f + level.f_46441_.m_188501_() * 0.3f);
        level.m_6263_(null, boom.f_82479_, boom.f_82480_, boom.f_82481_,
                SoundEvents.f_11934_, SoundSource.PLAYERS, 0.6f, 1.2f);

        // Damage is read once from the owner's attribute, so every target hit by this cracker
        // takes the same amount.
        float base = (float) (owner.m_21133_(Attributes.f_22281_) * CRACKER_POWER);
        List<LivingEntity> near = new ArrayList<>();
        // A coarse box of radius 2.5 is searched first. The exact test then allows 1.5 plus half
        // the target's width, so a target 0.6 wide counts up to 1.8 blocks from the landing point.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(boom, boom).m_82400_(CRACKER_RADIUS + 1.0),
                e -> strikes(owner, e)
                        && e.m_20182_().m_82554_(boom) <= CRACKER_RADIUS + e.m_20205_() / 2.0)) {
            // Follow-up effects apply, and the target is added to the returned list, only when
            // hurtNotABlow reports that the hit landed.
            if (ArmorEvents.hurtNotABlow(e, owner.m_269291_().m_269075_(owner), base)) {
                e.m_20254_(1);
                owner.m_21335_(e);
                near.add(e);
            }
        }
        return near;
    }

    /** 鞭炮可命中的目标：可攻击、非玩家、非放过主人的毫毛分身 */
    private static boolean strikes(Player owner, LivingEntity e) {
        // Players are never struck here, even if canStrike would allow it.
        return RuyiJinguBangItem.canStrike(owner, e)
                && e.m_5789_()
                && !(e instanceof Player)
                && !(e instanceof HairCloneEntity clone && clone.isSparedBy(owner));
    }

    // ===================== 彩金狮子头 =====================

    /** 重落地（≥3 档）且命中目标时，开启或续期狮子头激活期；新开启时播放音效 */
    public static void heavyLanded(ServerPlayer p, int jump, List<LivingEntity> lit) {
        // Nothing happens below 3 jump points, with no targets hit, or without the lion head worn.
        if (jump < LION_POINTS || lit.isEmpty()
                || !ArmorWear.has(p, LION_HEAD)) return;
        // The state is read before the expiry is written, so the sound plays only when a new
        // window opens and not on a renewal.
        boolean fresh = !lionActive(p);
        // A renewal resets the expiry to 600 ticks from now instead of adding to what is left. For
        // example, at tick 900 with an expiry of 1000, the new expiry is 1500.
        p.getPersistentData().m_128356_(LION_UNTIL, p.m_9236_().m_46467_() + LION_TICKS);
        ServerLevel level = p.m_284548_();
        level.m_8767_(CRACKER_GOLD, p.m_20185_(), p.m_20227_(1.0), p.m_20189_(),
                16, 0.4, 0.6, 0.4, 0.0);
        if (fresh) level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_12211_.m_203334_(), SoundSource.PLAYERS, 0.8f, 1.4f);
    }

    static final class LionHead extends ArmorEffects.Basic {
        LionHead(String id) { super(id); }
        @Override public void tick(LivingEntity wearer, ArmorEffect.State state) {
            boolean on = lionActive(wearer);
            // stacks records whether the speed modifier is applied (1) or not (0), so the modifier
            // is added or removed only when the window's state changes, not on every tick.
            if (on != (state.stacks == 1)) {
                state.stacks = on ? 1 : 0;
                if (on) ArmorEffects.apply(wearer, id(), Attributes.f_22279_, LION_SPEED,
                            AttributeModifier.Operation.MULTIPLY_TOTAL);
                else ArmorEffects.remove(wearer, id(), Attributes.f_22279_);
            }
            // Settling here makes the lion's action thrift work without the two-piece bonus;
            // settle's per-tick guard prevents a double refund when Thrifty also runs.
            if (wearer instanceof Player p) settle(p);
        }
        @Override public void stop(LivingEntity wearer, ArmorEffect.State state) {
            // Resetting the flag lets the next tick add the modifier again if the piece is put
            // back on while the window is still open.
            state.stacks = 0;
            ArmorEffects.remove(wearer, id(), Attributes.f_22279_);
        }
    }

    public static boolean lionActive(LivingEntity p) {
        // The comparison is inclusive, so the stored tick itself is still active.
        return p.m_9236_().m_46467_() <= p.getPersistentData().m_128454_(LION_UNTIL);
    }

    /**
     * The class only holds static members and is never instantiated.
     */
    private GroupA13() {}
}
