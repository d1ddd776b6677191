/*
 * Registers armor group A9: a four-piece set with 2- and 4-piece bonuses, a standalone cap that
 * slowly drains health, and a standalone robe that switches between yang and yin behaviour by
 * health. The item and set fields register themselves in static initializers when the class loads,
 * but define() must be called separately to attach the robe's alternate look and the two event-bus
 * listeners. Pillar-stance heavy hits from a 2-piece wearer go through heavyLanded, which queues
 * delayed stabs in the shared static STABS list. onLevelTick drains that list per server level and
 * hands each due entry to stab(), which applies the damage.
 */
package com.elneren.wukong.armor.groups;

import com.elneren.wukong.armor.ArmorEffect;
import com.elneren.wukong.armor.ArmorEffects;
import com.elneren.wukong.armor.ArmorLooks;
import com.elneren.wukong.armor.ArmorPiece;
import com.elneren.wukong.armor.ArmorRegistry;
import com.elneren.wukong.armor.ArmorSet;
import com.elneren.wukong.armor.ArmorWear;
import com.elneren.wukong.armor.Element;
import com.elneren.wukong.armor.GameRarity;
import com.elneren.wukong.armor.GameSlot;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.weapon.Stance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

/**
 * A9 组:厌火套装(夜叉面 / 绣衫 / 魔手 / 魔足)+ 地灵伞帽 + 阴阳法衣。
 *
 * <p>{@link #define()} 在事件总线上挂暴击监听(阳态禁暴击)与关卡 tick 监听(莲刺延时结算)。</p>
 */
public final class GroupA9 {

    /**
     * Only static members are used, so instances are never needed.
     */
    private GroupA9() {}

    /** 套装 id。 */
    public static final String YAKSHA = "yaksha";

    /** 套装加成 key(2 件)。 */
    public static final String OUTRAGE_2 = YAKSHA + ".2";

    /** 套装加成 key(4 件)。 */
    public static final String OUTRAGE_4 = YAKSHA + ".4";

    /** 厌火夜叉面 — 厌火 头 · 低血攻 +50%。 */
    public static final String YAKSHA_MASK = "yaksha_mask_of_outrage";
    /** 地灵伞帽 — 单件 · 持续掉血 + 毒抗。 */
    public static final String EARTH_SPIRIT_CAP = "earth_spirit_cap";
    /** 阴阳法衣 — 单件 · 阴阳交替。 */
    public static final String YIN_YANG_ROBE = "yin_yang_daoist_robe";

    /** 厌火夜叉面:残血时攻击加成(MULTIPLY_TOTAL)。 */
    public static final double MASK_ATTACK = 0.5;

    /** 2 件:每个受击者脚下的莲刺次数。 */
    public static final int LOTUS_STABS = 2;

    /** 2 件:每次莲刺的伤害 = 倍率 × 攻击力。 */
    public static final double LOTUS_MULTIPLIER = 1.0;

    /** 2 件:首刺延迟与刺间间隔(tick)。 */
    public static final int LOTUS_FIRST = 6;
    /**
     * With two stabs, the first and gap delays put the hits 6 and 12 game ticks after the heavy
     * hit lands.
     */
    public static final int LOTUS_GAP = 6;

    /** 2 件:莲刺的水平判定半径(另加目标半宽)。 */
    public static final double LOTUS_REACH = 1.6;

    /** 4 件:造成伤害倍率。 */
    public static final double OUTRAGE_DEALT = 1.25;

    /** 4 件:受到伤害倍率(状态伤害除外)。 */
    public static final double OUTRAGE_TAKEN = 1.3;

    /** 地灵伞帽:每秒扣除最大生命的比例。 */
    public static final double CAP_DRAIN = 0.005;
    /** 地灵伞帽:扣血不低于最大生命的此比例。 */
    public static final double CAP_FLOOR = 0.01;
    /** 地灵伞帽:每隔多少 tick 结算一次扣血。 */
    public static final int CAP_STEP_TICKS = 200;
    /** 地灵伞帽:葫芦加成。 */
    public static final double CAP_GOURD = 0.15;

    /** 阴阳法衣:阳态受伤倍率。 */
    public static final double YANG_TAKEN = 0.8;
    /** 阴阳法衣:阴态额外暴击率。 */
    public static final double YIN_CRIT = 0.2;
    /** 阴阳法衣:阴态受伤倍率。 */
    public static final double YIN_TAKEN = 1.3;

    /**
     * The 2-piece bonus only sets a flag and a pending entry that heavyLanded checks. The 4-piece
     * bonus scales damage dealt to any target by 1.25, and damage taken by 1.3 unless ailment()
     * matches, so a 10-point hit becomes 13.
     */
    public static final ArmorSet YAKSHA_SET = ArmorRegistry.addSet(ArmorSet.of(YAKSHA, "\u538c\u706b\u5957\u88c5")
            .bonus(2,
                    ArmorEffects.all(OUTRAGE_2, ArmorEffects.flag("yaksha.2.lotus"),
                            ArmorEffects.pending("yaksha.2.combos", "combos")))
            .bonus(4,
                    ArmorEffects.all(OUTRAGE_4,
                            ArmorEffects.damageDealt("yaksha.4.dealt", OUTRAGE_DEALT, (wearer, target) -> true),
                            ArmorEffects.damageTaken("yaksha.4.taken", OUTRAGE_TAKEN,
                                    (wearer, source) -> !ailment(source, wearer)))));

    public static final RegistryObject<Item> YAKSHA_MASK_OF_OUTRAGE = ArmorRegistry.add(ArmorPiece.of(YAKSHA_MASK,
            GameSlot.HEAD, GameRarity.LEGENDARY, 47).group("A9").set(YAKSHA).chinese("\u538c\u706b\u591c\u53c9\u9762")
            .sound(ArmorPiece.Sound.LEATHER).effect(outrageMask(YAKSHA_MASK)));

    public static final RegistryObject<Item> EMBROIDERED_SHIRT_OF_OUTRAGE = ArmorRegistry.add(ArmorPiece.of(
            "embroidered_shirt_of_outrage", GameSlot.BODY, GameRarity.LEGENDARY, 94).group("A9").set(YAKSHA)
            .chinese("\u538c\u706b\u7ee3\u886b")
            .sound(ArmorPiece.Sound.CLOTH)
            .effect(ArmorEffects.resist("embroidered_shirt_of_outrage.burn", Element.BURN, 5.0)));

    public static final RegistryObject<Item> YAKSHA_BRACERS_OF_OUTRAGE = ArmorRegistry.add(ArmorPiece.of(
            "yaksha_bracers_of_outrage", GameSlot.ARMS, GameRarity.LEGENDARY, 37).group("A9").set(YAKSHA)
            .chinese("\u538c\u706b\u9b54\u624b")
            .sound(ArmorPiece.Sound.LEATHER)
            .effect(ArmorEffects.resist("yaksha_bracers_of_outrage.burn", Element.BURN, 5.0)));

    /**
     * The greaves carry no effect of their own and only count toward the set bonus.
     */
    public static final RegistryObject<Item> YAKSHA_GREAVES_OF_OUTRAGE = ArmorRegistry.add(ArmorPiece.of(
            "yaksha_greaves_of_outrage", GameSlot.LEGS, GameRarity.LEGENDARY, 56).group("A9").set(YAKSHA)
            .chinese("\u538c\u706b\u9b54\u8db3")
            .sound(ArmorPiece.Sound.LEATHER));

    /**
     * The cap belongs to no set and combines the health drain with a poison resistance of 15.
     */
    public static final RegistryObject<Item> EARTH_SPIRIT_CAP_ITEM = ArmorRegistry.add(ArmorPiece.of(EARTH_SPIRIT_CAP,
            GameSlot.HEAD, GameRarity.EPIC, 26).group("A9").chinese("\u5730\u7075\u4f1e\u76d6")
            .sound(ArmorPiece.Sound.LEATHER)
            .effect(capDrain(EARTH_SPIRIT_CAP),
                    ArmorEffects.resist("earth_spirit_cap.poison", Element.POISON, 15.0)));

    public static final RegistryObject<Item> YIN_YANG_DAOIST_ROBE = ArmorRegistry.add(ArmorPiece.of(YIN_YANG_ROBE,
            GameSlot.BODY, GameRarity.LEGENDARY, 36).group("A9").chinese("\u9634\u9633\u6cd5\u8863")
            .sound(ArmorPiece.Sound.CLOTH).effect(yinYang(YIN_YANG_ROBE)));

    /**
     * Each call adds the look and both listeners again, so it belongs in one-time setup.
     */
    public static void define() {
        // 阴阳法衣在阳态时换外观
        ArmorLooks.add(YIN_YANG_ROBE, "yang", wearer -> !low(wearer) && !transformed(wearer));
        // LOW priority makes this handler run after normal-priority handlers, so its DENY replaces
        // an ALLOW they may have set.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, GroupA9::onCritical);
        // The level-tick event fires for every level in both phases, and onLevelTick filters it
        // down.
        MinecraftForge.EVENT_BUS.addListener(GroupA9::onLevelTick);
    }

    /**
     * Reddish dust at scale 1, shared by the mask's aura and the lotus opening.
     */
    private static final DustParticleOptions RAGE = new DustParticleOptions(new Vector3f(0.85F, 0.12F, 0.08F), 1.0F);

    /** 残血判定 —— 当前血量低于最大生命的 50%。 */
    static boolean low(LivingEntity e) {
        // The comparison is strict: with a maximum of 20, health 10 is not low but 9.5 is.
        return e.m_21223_() < e.m_21233_() * 0.5F;
    }

    /** 状态伤害判定 —— 这类伤害不受集合与法衣的受伤倍率影响。 */
    static boolean ailment(DamageSource source, LivingEntity wearer) {
        // The first damage type always counts as an ailment; the second counts only while the
        // wearer has the given mob effect.
        return source.m_276093_(DamageTypes.f_268468_)
                || (source.m_276093_(DamageTypes.f_268515_) && wearer.m_21023_(MobEffects.f_19614_));
    }

    /** 变身态判定 —— 变身时本组效果不生效。 */
    static boolean transformed(LivingEntity e) {
        // Non-players are never treated as transformed.
        return e instanceof Player p && FormState.transformed(p);
    }

    /** 厌火夜叉面 — 厌火 头:残血时攻击 +50%,并在头部冒出怒气粒子。 */
    static ArmorEffect outrageMask(String id) {
        // The attribute modifier is only active while low() holds and the wearer is not
        // transformed.
        ArmorEffect attack = ArmorEffects.attributeWhen(id, Attributes.f_22281_, MASK_ATTACK,
                AttributeModifier.Operation.MULTIPLY_TOTAL,
                e -> low(e) && !transformed(e));
        // The wrapper hands tick and stop to the attribute effect so that its modifier is added
        // and removed as usual, and adds particles on top.
        return new ArmorEffects.Basic(id) {
            @Override
            public void tick(LivingEntity e, ArmorEffect.State state) {
                attack.tick(e, state);
                // Particles are sent every 8th tick of the entity's own tick counter, only on the
                // server, and only when the state's stacks equal 1.
                if (state.stacks == 1 && e.f_19797_ % 8 == 0 && e.m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(RAGE, e.m_20185_(), e.m_20188_() + 0.2, e.m_20189_(), 3, 0.3, 0.25, 0.3, 0.0);
                    level.m_8767_(ParticleTypes.f_175834_,
                            e.m_20185_(), e.m_20188_() + 0.5, e.m_20189_(), 1, 0.2, 0.2, 0.2, 0.01);
                }
            }

            @Override
            public void stop(LivingEntity e, ArmorEffect.State state) {
                attack.stop(e, state);
            }
        };
    }

    /** 一次待结算的莲刺。 */
    private record Stab(ServerLevel level, ServerPlayer player, LivingEntity target, Vec3 at, long due, float damage) {}

    /**
     * Holds queued stabs from every level and every player; entries stay until they fire or are
     * dropped in onLevelTick.
     */
    private static final List<Stab> STABS = new ArrayList<>();

    /** 2 件:立柱重击命中后,在每个受击者脚下开莲并排入延时莲刺。 */
    public static void heavyLanded(ServerPlayer player, Stance stance, int points, List<LivingEntity> hit) {
        // Non-pillar stances, empty hit lists and wearers without the 2-piece bonus queue nothing.
        if (stance != Stance.PILLAR || hit.isEmpty() || !ArmorWear.has(player, OUTRAGE_2)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // The damage is fixed when the hit lands, as 1.0 times the player's attack attribute, so
        // later attribute changes do not affect queued stabs.
        float damage = (float) (LOTUS_MULTIPLIER * player.m_21133_(Attributes.f_22281_));
        // A target listed twice gets two openings and twice as many stabs.
        for (LivingEntity target : hit) {
            Vec3 at = target.m_20182_();
            lotusOpens(level, at);
            for (int i = 0; i < LOTUS_STABS; i++) {
                // The cast to long makes the delay multiply in long arithmetic before it is added
                // to the game time.
                STABS.add(new Stab(level, player, target, at, now + LOTUS_FIRST + i * (long) LOTUS_GAP, damage));
            }
        }
    }

    private static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Stabs only fire in the END phase on server levels, and an empty queue skips the scan.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || STABS.isEmpty()) {
            return;
        }
        long now = level.m_46467_();
        List<Stab> due = new ArrayList<>();
        Iterator<Stab> it = STABS.iterator();
        while (it.hasNext()) {
            Stab stab = it.next();
            // A stab whose player is no longer alive is discarded whatever its level.
            if (!stab.player().m_6084_()) {
                it.remove();
                continue;
            }
            // Entries from another level of the same server are kept for that level's own tick.
            if (stab.level() != level) {
                // 来自已不在运行的服务器的残留条目
                if (stab.level().m_7654_() != level.m_7654_()) {
                    it.remove();
                }
                continue;
            }
            // Due entries are collected first and applied after the loop, so anything stab()
            // triggers that adds to STABS cannot disturb this iterator.
            if (now >= stab.due()) {
                it.remove();
                due.add(stab);
            }
        }
        for (Stab stab : due) {
            stab(level, stab);
        }
    }

    /** 结算一次莲刺:放出特效,目标仍在莲位附近时受到伤害并被挑起。 */
    private static void stab(ServerLevel level, Stab stab) {
        // The blade effects always play, even when the checks below then skip the damage.
        Vec3 at = stab.at();
        lotusBlades(level, at);
        LivingEntity target = stab.target();
        ServerPlayer player = stab.player();
        if (!target.m_6084_() || !player.m_6084_() || player.m_213877_() || target.m_9236_() != level
                || !RuyiJinguBangItem.canStrike(player, target)) {
            return;
        }
        double dx = target.m_20185_() - at.f_82479_;
        double dz = target.m_20189_() - at.f_82481_;
        // The target's half-width widens the radius: a 0.6-wide target gets 1.6 + 0.3 = 1.9, so
        // squared horizontal distance must stay within 3.61, and vertical offset within 2.
        double reach = LOTUS_REACH + target.m_20205_() * 0.5;
        if (dx * dx + dz * dz > reach * reach || Math.abs(target.m_20186_() - at.f_82480_) > 2.0) {
            return;
        }
        // Clearing the hurt-immunity timer keeps stabs 6 ticks apart from being absorbed by the
        // target's post-hit immunity.
        target.f_19802_ = 0;
        // Uses a player-attack source from the stabbing player; only a successful hit adds a 0.25
        // upward push, marks the motion for syncing and records the target as the player's last
        // hurt mob.
        if (target.m_6469_(player.m_269291_().m_269075_(player), stab.damage())) {
            target.m_20256_(target.m_20184_().m_82520_(0.0, 0.25, 0.0));
            target.f_19864_ = true;
            player.m_21335_(target);
        }
    }

    private static void lotusOpens(ServerLevel level, Vec3 at) {
        // The ring sits slightly above the recorded position so it is not hidden in the ground.
        DivineLightEntity.ring(level, at.m_82520_(0.0, 0.08, 0.0), new Vec3(0.0, 1.0, 0.0), 1.1, 0xFF1E2E, 0.08F, 18);
        level.m_8767_(RAGE, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 16, 0.7, 0.05, 0.7, 0.0);
    }

    /** 莲瓣刺出:8 道斜向光刃 + 中心光柱,附带地面碎屑、粒子与音效。 */
    private static void lotusBlades(ServerLevel level, Vec3 at) {
        // A random starting angle between 0 and 2π turns the blade pattern differently on each
        // stab.
        double turn = level.f_46441_.m_188500_() * 6.2831854820251465;
        for (int i = 0; i < 8; i++) {
            // Eight blades at 45-degree steps; odd-numbered tips reach 1.8 high instead of 1.5.
            double a = turn + i * 6.2831855F / 8.0;
            Vec3 base = at.m_82520_(Math.cos(a) * 0.45, 0.0, Math.sin(a) * 0.45);
            Vec3 tip = at.m_82520_(Math.cos(a) * 1.15, 1.5 + 0.3 * (i % 2), Math.sin(a) * 1.15);
            DivineLightEntity.beam(level, base, tip, 0xFF1E2E, 0.09F, 7);
        }
        DivineLightEntity.beam(level, at, at.m_82520_(0.0, 2.0, 0.0), 0xFFB01E, 0.1F, 7);
        // The block half a unit below the spot supplies debris particles; air yields none.
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), at.f_82479_, at.f_82480_ + 0.1,
                    at.f_82481_, 20, 0.6, 0.1, 0.6, 0.15);
        }
        level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_ + 0.8, at.f_82481_, 12, 0.5, 0.6, 0.5, 0.3);
        level.m_8767_(ParticleTypes.f_175834_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 10, 0.5, 0.3, 0.5, 0.03);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12515_, SoundSource.PLAYERS,
                0.9F, 0.7F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS,
                0.6F, 1.3F);
    }

    /**
     * Counts every queued stab across all levels, including those not yet due.
     */
    public static int stabsPending() {
        return STABS.size();
    }

    /** 地灵伞帽:每 {@link #CAP_STEP_TICKS} tick 扣一次血,不低于最大生命的 {@link #CAP_FLOOR}。 */
    static ArmorEffect capDrain(String id) {
        return new ArmorEffects.Basic(id) {
            @Override
            public void tick(LivingEntity e, ArmorEffect.State state) {
                // The counter advances every tick and acts once per 200 ticks; it resets even when
                // the player is skipped below.
                if (++state.ticks < CAP_STEP_TICKS) {
                    return;
                }
                state.ticks = 0;
                if (e instanceof Player player
                        && !player.m_7500_() && !player.m_5833_() && player.m_6084_() && !transformed(player)) {
                    float max = player.m_21233_();
                    float floor = (float) (max * CAP_FLOOR);
                    // Each step removes max × 0.005 × 200 / 20, which is 5 percent of maximum
                    // health: with a maximum of 20, health 0.9 drops to the floor of 0.2, and
                    // health at or under the floor is left alone.
                    if (player.m_21223_() > floor) {
                        player.m_21153_(Math.max(floor,
                                player.m_21223_() - (float) (max * CAP_DRAIN * CAP_STEP_TICKS / 20.0)));
                    }
                }
            }
        };
    }

    /**
     * Gives 0.15 while the cap is worn, otherwise 0.
     */
    public static double capGourdBonus(Player player) {
        return ArmorWear.has(player, EARTH_SPIRIT_CAP) ? CAP_GOURD : 0.0;
    }

    /** 阳态:穿着阴阳法衣、未残血且未变身。 */
    public static boolean yang(Player player) {
        return ArmorWear.has(player, YIN_YANG_ROBE) && !low(player) && !transformed(player);
    }

    /** 阴态:穿着阴阳法衣、残血且未变身。 */
    public static boolean yin(Player player) {
        return ArmorWear.has(player, YIN_YANG_ROBE) && low(player) && !transformed(player);
    }

    /** 棍法暴击率:阳态不暴击,阴态额外 +{@link #YIN_CRIT}。 */
    public static float staffCritChance(Player player, float chance) {
        // Yang always yields zero; yin adds 0.2 with no cap, so 0.1 becomes 0.3 and 0.9 becomes
        // 1.1.
        if (yang(player)) {
            return 0.0F;
        }
        return yin(player) ? chance + (float) YIN_CRIT : chance;
    }

    /** 阴阳法衣:stacks 记录当前态(0 变身 / 1 阳 / 2 阴),切换时提示并放粒子。 */
    static ArmorEffect yinYang(String id) {
        return new ArmorEffects.Basic(id) {
            @Override
            public void tick(LivingEntity e, ArmorEffect.State state) {
                // State codes: 0 transformed, 2 low health, 1 otherwise.
                int now = transformed(e) ? 0 : low(e) ? 2 : 1;
                if (now != state.stacks) {
                    // turned needs ticks to equal 1 from an earlier change and a previous state
                    // other than transformed, so the first state picked up and a return from
                    // transformation send the message without particles.
                    boolean turned = state.ticks == 1 && state.stacks != 0;
                    state.stacks = now;
                    state.ticks = 1;
                    // The message goes to the action bar and only to server players whose
                    // connection is set.
                    if (now != 0 && e instanceof ServerPlayer player && player.f_8906_ != null) {
                        player.m_5661_(Component.m_237115_(now == 1 ? "message.wukong.armor.yang"
                                : "message.wukong.armor.yin")
                                .m_130940_(now == 1 ? ChatFormatting.WHITE : ChatFormatting.DARK_PURPLE), true);
                    }
                    if (now != 0 && turned && e.m_9236_() instanceof ServerLevel level) {
                        level.m_8767_(now == 1 ? ParticleTypes.f_123810_ : ParticleTypes.f_123765_, e.m_20185_(),
                                e.m_20227_(0.6), e.m_20189_(), 10, 0.35, 0.5, 0.35, 0.02);
                    }
                }
            }

            @Override
            public void tookDamage(LivingEntity e, LivingHurtEvent ev, ArmorEffect.State state) {
                // Non-ailment damage is multiplied by 1.3 when low and 0.8 otherwise, so a
                // 10-point hit becomes 13 or 8.
                if (!transformed(e) && !ailment(ev.getSource(), e)) {
                    ev.setAmount((float) (ev.getAmount() * (low(e) ? YIN_TAKEN : YANG_TAKEN)));
                }
            }

            @Override
            public void criticalHit(Player e, CriticalHitEvent ev, ArmorEffect.State state) {
                // Only at low health is an extra crit rolled, and only when the hit is not already
                // critical and no handler has denied it.
                if (low(e) && !transformed(e)) {
                    boolean already = ev.getResult() == Event.Result.ALLOW
                            || (ev.getResult() == Event.Result.DEFAULT && ev.isVanillaCritical());
                    // A 20 percent roll turns the hit critical and raises the damage modifier to
                    // at least 1.5 without lowering a larger one.
                    if (!already && ev.getResult() != Event.Result.DENY && e.m_217043_().m_188500_() < YIN_CRIT) {
                        ev.setResult(Event.Result.ALLOW);
                        ev.setDamageModifier(Math.max(ev.getDamageModifier(), 1.5F));
                    }
                }
            }
        };
    }

    /** 阳态禁止暴击。 */
    private static void onCritical(CriticalHitEvent event) {
        Player player = event.getEntity();
        // Only the server side is changed, so a yang wearer's crits are refused there.
        if (!player.m_9236_().f_46443_ && yang(player)) {
            event.setResult(Event.Result.DENY);
        }
    }
}
