/*
 * Registers two armor sets and their pieces and wires their bonuses into Forge events. Insect
 * wearers gain Focus and longer fresh effects when they finish using a medicine, and the body
 * piece adds damage against poisoned targets whose stored poisoner id, written by onPoisoned,
 * matches the wearer. Loongscale pieces add shock resistance, and the 3-piece keeps a Veins object
 * in its effect state that its tick hook and onShocked share to shorten shocks. The body piece
 * bursts on a perfect dodge, and each hit advances a thunder mark kept in the enemy's persistent
 * data, which shocks at three steps.
 */
package com.elneren.wukong.armor.groups;

import com.elneren.wukong.armor.ArmorEffect;
import com.elneren.wukong.armor.ArmorEffects;
import com.elneren.wukong.armor.ArmorEvents;
import com.elneren.wukong.armor.ArmorPiece;
import com.elneren.wukong.armor.ArmorRegistry;
import com.elneren.wukong.armor.ArmorSet;
import com.elneren.wukong.armor.ArmorWear;
import com.elneren.wukong.armor.Element;
import com.elneren.wukong.armor.GameRarity;
import com.elneren.wukong.armor.GameSlot;
import com.elneren.wukong.armor.PerfectDodge;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.weapon.Focus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.HoneyBottleItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MilkBucketItem;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.ThrowablePotionItem;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Group A5 — the insect set (medicine and poison bonuses) and the loongscale set (shock
 * resistance, lightning bonus and the perfect-dodge burst with its thunder mark).
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class GroupA5 {

    /**
     * Set ids: ArmorSet.of and each piece's set call must use the same string so that pieces count
     * toward their set.
     */
    public static final String INSECT = "insect", LOONGSCALE = "loongscale";
    /**
     * Flag ids of the insect bonuses, tested through ArmorWear.has in medicineTaken, so they must
     * match the flags given to the bonus calls below.
     */
    public static final String INSECT_2 = "insect.2", INSECT_4 = "insect.4";
    public static final String VENOMOUS_STING = "venomous_sting_insect_armor";
    /**
     * Id of the 3-piece effect, matched against running effect ids in onShocked and checked with
     * ArmorWear.has in onLightning.
     */
    public static final String LOONGSCALE_3 = "loongscale.3";
    public static final String VENGEFUL_MIRAGE = "loongscale_battlerobe";

    /** Focus granted to an insect 2-piece wearer for each medicine taken. */
    public static final float MEDICINE_FOCUS = 100f;
    /** Insect 4-piece: a freshly applied medicine effect is lengthened by this factor. */
    public static final double MEDICINE_LONGER = 1.20D;
    /** Body piece: damage factor against targets the wearer poisoned. */
    public static final double POISON_BONUS = 1.15D;
    /** Loongscale 3-piece: share of a shock timer or boss shock that the wearer keeps. */
    public static final double SHOCKED_LEFT = 0.60D;
    /** Loongscale 3-piece: lightning damage factor. */
    public static final double THUNDER_BONUS = 1.10D;
    /** The mirage burst radius in blocks. */
    public static final double MIRAGE_RADIUS = 3.0D;
    /** Burst damage as a multiple of attack damage, before the physical/lightning split. */
    public static final double MIRAGE_MULTIPLIER = 1.5D;
    /** Physical share of the burst damage; the rest is lightning. */
    public static final double MIRAGE_PHYSICAL = 0.25D;
    /** Thunder-mark stack that applies the shock + resets. */
    public static final int THUNDER_BANE_STEPS = 3;
    /** The mark fades after this many ticks without a burst hit (10s). */
    public static final int THUNDER_BANE_WINDOW = 200;
    /** Duration of the shock's slowness and weakness, ticks (4s). */
    public static final int SHOCKED_TICKS = 80;

    /**
     * Persistent-data keys on a struck or poisoned entity: the mark's step count, the tick of its
     * last step, and the poisoner's id string.
     */
    static final String THUNDER_BANE = "wukong." + "mirageBane";
    static final String THUNDER_BANE_AT = "wukong." + "mirageBaneAt";
    static final String VENOM_BY = "wukong." + "venomBy";

    // --- definitions ------------------------------------------------------------------------

    public static final ArmorSet INSECT_SET = ArmorRegistry.addSet(ArmorSet.of(INSECT, "昆虫套装")
            .bonus(2, ArmorEffects.flag(INSECT_2))
            .bonus(4, ArmorEffects.flag(INSECT_4)));

    /** 3-piece: lightning damage bonus and shorter shocks. */
    public static final ArmorSet LOONGSCALE_SET = ArmorRegistry.addSet(ArmorSet.of(LOONGSCALE, "龙鳞套装")
            .bonus(3, thunderVeins(LOONGSCALE_3)));

    // --- INSECT — medicine bonuses + body-piece poison bonus ---------------------------------

    public static final RegistryObject<Item> MONASTIC_INSECT_HAT = ArmorRegistry.add(ArmorPiece.of(
                    "monastic_insect_hat", GameSlot.HEAD, GameRarity.EPIC, 22)
            .group("A5").set(INSECT).chinese("昆虫佛笠")
            .sound(ArmorPiece.Sound.CLOTH));

    /**
     * The body piece carries two effects, the damage bonus against targets it poisoned and a
     * poison resistance of 7.0.
     */
    public static final RegistryObject<Item> VENOMOUS_STING_INSECT_ARMOR = ArmorRegistry.add(ArmorPiece.of(
                    VENOMOUS_STING, GameSlot.BODY, GameRarity.LEGENDARY, 72)
            .group("A5").set(INSECT).chinese("昆虫毒敌甲")
            .sound(ArmorPiece.Sound.CHAIN)
            .effect(poisonBonus(VENOMOUS_STING), ArmorEffects.resist(VENOMOUS_STING + ".poison", Element.POISON, 7.0)));

    public static final RegistryObject<Item> INSECT_SPIKE_BRACERS = ArmorRegistry.add(ArmorPiece.of(
                    "insect_spike_bracers", GameSlot.ARMS, GameRarity.EPIC, 18)
            .group("A5").set(INSECT).chinese("昆虫刺手")
            .sound(ArmorPiece.Sound.CHAIN));

    public static final RegistryObject<Item> INSECT_SPIKE_GAITERS = ArmorRegistry.add(ArmorPiece.of(
                    "insect_spike_gaiters", GameSlot.LEGS, GameRarity.EPIC, 26)
            .group("A5").set(INSECT).chinese("昆虫刺足")
            .sound(ArmorPiece.Sound.LEATHER));

    // --- LOONGSCALE — shock resistance + THE BURST --------------------------------------------

    public static final RegistryObject<Item> LOONGSCALE_BATTLEROBE = ArmorRegistry.add(ArmorPiece.of(
                    VENGEFUL_MIRAGE, GameSlot.BODY, GameRarity.EPIC, 53)
            .group("A5").set(LOONGSCALE).chinese("龙鳞战袍")
            .sound(ArmorPiece.Sound.CHAIN)
            .effect(new VengefulMirage(VENGEFUL_MIRAGE)));

    /**
     * Arms and legs differ only in slot, sound and shock resistance, 5.0 here against 3.0 on the
     * greaves.
     */
    public static final RegistryObject<Item> LOONGSCALE_ARMGUARD = ArmorRegistry.add(ArmorPiece.of(
                    "loongscale_armguard", GameSlot.ARMS, GameRarity.EPIC, 21)
            .group("A5").set(LOONGSCALE).chinese("龙鳞臂甲")
            .sound(ArmorPiece.Sound.IRON)
            .effect(ArmorEffects.resist("loongscale_armguard.shock", Element.SHOCK, 5.0)));

    public static final RegistryObject<Item> LOONGSCALE_GREAVES = ArmorRegistry.add(ArmorPiece.of(
                    "loongscale_greaves", GameSlot.LEGS, GameRarity.EPIC, 32)
            .group("A5").set(LOONGSCALE).chinese("龙鳞胫甲")
            .sound(ArmorPiece.Sound.LEATHER)
            .effect(ArmorEffects.resist("loongscale_greaves.shock", Element.SHOCK, 3.0)));

    /**
     * Empty on purpose: calling it forces this class to initialize, and that runs the static
     * registrations above.
     */
    public static void define() {}

    // --- medicine bonuses ----------------------------------------------------------------------

    public static boolean isMedicine(ItemStack stack) {
        // Honey and milk count as medicine even though medicineEffects finds no effect list for
        // them.
        Item item = stack.m_41720_();
        if (item instanceof HoneyBottleItem || item instanceof MilkBucketItem) return true;
        return !medicineEffects(stack).isEmpty();
    }

    /** Beneficial effects of a drinkable potion or a food — the things worth LENGTHENING. */
    public static List<MobEffectInstance> medicineEffects(ItemStack stack) {
        // Potions return straight away, so a potion item is never also checked as food.
        Item item = stack.m_41720_();
        List<MobEffectInstance> out = new ArrayList<>();
        // Throwable potions are excluded, so only drinking one counts.
        if (item instanceof PotionItem && !(item instanceof ThrowablePotionItem)) {
            // Only effects that pass the m_19486_ check on their MobEffect are kept. Any others in
            // the potion are neither counted nor lengthened.
            for (MobEffectInstance eff : PotionUtils.m_43547_(stack))
                if (eff.m_19544_().m_19486_()) out.add(eff);
            return out;
        }
        // Food properties are asked for with no entity, so the result cannot depend on who eats.
        FoodProperties food = item.getFoodProperties(stack, null);
        if (food != null) food.m_38749_().forEach(pair -> {
            if (pair.getFirst().m_19544_().m_19486_()) out.add(pair.getFirst());
        });
        return out;
    }

    /**
     * Runs on the Forge bus through the class-level subscriber annotation, once each time an
     * item's use finishes.
     */
    @SubscribeEvent
    public static void onMedicine(LivingEntityUseItemEvent.Finish event) {
        LivingEntity taker = event.getEntity();
        // Works only on the server, and only when the finished item passes isMedicine.
        if (taker.m_9236_().f_46443_ || !isMedicine(event.getItem())) return;
        medicineTaken(taker, event.getItem());
    }

    /** 2-piece: Focus grant; 4-piece: the medicine's fresh effects last longer. */
    public static void medicineTaken(LivingEntity taker, ItemStack stack) {
        // The Focus half needs a ServerPlayer, while the 4-piece half below works for any living
        // wearer of the flag.
        if (taker instanceof ServerPlayer player && ArmorWear.has(player, INSECT_2)) {
            Focus.gain(player, MEDICINE_FOCUS);
            if (taker.m_9236_() instanceof ServerLevel level)
                level.m_8767_(ParticleTypes.f_123809_,
                        player.m_20185_(), player.m_20227_(1.0), player.m_20189_(), 12, 0.3, 0.4, 0.3, 0.5);
        }
        // Without the 4-piece flag nothing is lengthened, even if the 2-piece Focus was just
        // granted.
        if (!ArmorWear.has(taker, INSECT_4)) return;
        for (MobEffectInstance given : medicineEffects(stack)) {
            MobEffect effect = given.m_19544_();
            // The live instance is read back after the medicine has applied its effects, and the
            // checks that follow compare it with the medicine's own instance.
            MobEffectInstance now = taker.m_21124_(effect);
            // Skips effects the taker does not have now, and effects for which m_8093_ holds.
            if (now == null || effect.m_8093_()) continue;
            // A different m_19564_ value means the live instance came from some other source, so
            // it is left alone.
            if (now.m_19564_() != given.m_19564_()) continue;
            // With a medicine duration of 3600, a live duration of 3601 is lengthened but 3602 is
            // skipped as an older, longer effect.
            if (now.m_19557_() > given.m_19557_() + 1) continue; // only the instance this medicine just applied
            if (now.m_267577_()) continue; // infinite effects stay as they are
            // Example: 3600 ticks times 1.20 rounds to 4320. The other properties of the live
            // instance are copied into the new one.
            int longer = (int) Math.round(now.m_19557_() * MEDICINE_LONGER);
            taker.m_7292_(new MobEffectInstance(effect, longer, now.m_19564_(),
                    now.m_19571_(), now.m_19572_(), now.m_19575_()));
        }
    }

    // --- body piece: more damage against targets the wearer poisoned ---------------------------

    static ArmorEffect poisonBonus(String id) {
        // Scales the hit only when the target has the f_19614_ effect and its stored VENOM_BY
        // string equals the wearer's m_20149_. Because only the latest poisoner is stored, each
        // new poisoning takes the bonus from the one before.
        return new ArmorEffects.Basic(id) {
            @Override public void dealtDamage(LivingEntity wearer, LivingEntity target, LivingHurtEvent event,
                                              ArmorEffect.State state) {
                // Example: a 10 damage hit on a matching target becomes 11.5.
                if (target.m_21023_(MobEffects.f_19614_)
                        && wearer.m_20149_().equals(target.getPersistentData().m_128461_(VENOM_BY)))
                    event.setAmount((float) (event.getAmount() * POISON_BONUS));
            }
        };
    }

    /** Remembers the player who poisoned an entity. */
    @SubscribeEvent
    public static void onPoisoned(MobEffectEvent.Added event) {
        // Other effects, and effects without a Player source, leave any stored poisoner id
        // unchanged.
        if (event.getEffectInstance().m_19544_() != MobEffects.f_19614_) return;
        if (!(event.getEffectSource() instanceof Player poisoner)) return;
        if (event.getEntity().m_9236_().f_46443_) return;
        // Overwrites the id stored by any earlier poisoner, and stores the same m_20149_ value
        // that poisonBonus compares against.
        event.getEntity().getPersistentData().m_128359_(VENOM_BY, poisoner.m_20149_());
    }

    // --- loongscale 3-piece: lightning bonus + shorter shocks ----------------------------------

    /** Persistent-data keys of the shock timers the 3-piece shortens. */
    public static final String[] SHOCK_TIMERS = {
            "wukong.blackLoongShocked", "wukong.chenLoongShocked",
            "wukong.cyanLoongShocked", "wukong.yellowLoongShocked",
            "wukong.langShockedUntil"};

    /** Per-wearer running state of the 3-piece. */
    static final class Veins {
        /**
         * Parallel to SHOCK_TIMERS by index: the value this wearer last wrote to each timer, so
         * that each timer is cut once and not again every tick.
         */
        final long[] cut = new long[SHOCK_TIMERS.length];
        /**
         * Effects queued by onShocked and shortened on the next tick. contains checks in onShocked
         * keep each effect in it at most once.
         */
        final List<MobEffect> pending = new ArrayList<>();
        /**
         * -1 means no boss shock has been seen yet. Together with shockSource, it groups the two
         * effects of one shock by tick and boss id.
         */
        long shockTick = -1L;
        int shockSource = -1;
        boolean slowed, weakened;
    }

    /** Lightning hits deal more; every tick, live shock timers on the wearer are cut to
     *  {@link #SHOCKED_LEFT} of what remains (once per new timer), and a boss shock's slowness
     *  and weakness noted by {@link #onShocked} are cut the same way. */
    static ArmorEffect thunderVeins(String id) {
        return new ArmorEffects.Basic(id) {
            @Override public void start(LivingEntity wearer, ArmorEffect.State state) {
                // Each start gives a fresh Veins, so cut records and pending shocks from an
                // earlier wearing are dropped.
                state.extra = new Veins();
            }
            @Override public void dealtDamage(LivingEntity wearer, LivingEntity target, LivingHurtEvent event,
                                              ArmorEffect.State state) {
                // Example: 20 damage of the tagged type becomes 22.
                if (event.getSource().m_269533_(DamageTypeTags.f_268725_))
                    event.setAmount((float) (event.getAmount() * THUNDER_BONUS));
            }
            @Override public void tick(LivingEntity wearer, ArmorEffect.State state) {
                // If no Veins is in place, one is created and that tick does no work.
                if (!(state.extra instanceof Veins veins)) { state.extra = new Veins(); return; }
                long now = wearer.m_9236_().m_46467_();
                CompoundTag data = wearer.getPersistentData();
                for (int i = 0; i < SHOCK_TIMERS.length; i++) {
                    long until = data.m_128454_(SHOCK_TIMERS[i]);
                    // Expired timers, and timers still holding the value this effect wrote, are
                    // skipped, so only a newly set timer is shortened.
                    if (until <= now || until == veins.cut[i]) continue;
                    // Example: at tick 1000 a timer until 1100 becomes 1000 + round(100 × 0.6) =
                    // 1060, and cut[i] records 1060.
                    long cut = now + Math.round((until - now) * SHOCKED_LEFT);
                    data.m_128356_(SHOCK_TIMERS[i], cut);
                    veins.cut[i] = cut;
                }
                if (!veins.pending.isEmpty()) {
                    // The queue is emptied before any effect is touched, so anything queued while
                    // effects are re-applied waits for a later tick.
                    List<MobEffect> todo = new ArrayList<>(veins.pending);
                    veins.pending.clear();
                    for (MobEffect fx : todo) {
                        MobEffectInstance inst = wearer.m_21124_(fx);
                        // Skips effects already gone and infinite ones.
                        if (inst == null || inst.m_267577_()) continue;
                        // Example: 80 ticks left becomes 48. If rounding gives 0, the effect is
                        // only removed and not re-added.
                        int left = (int) Math.round(inst.m_19557_() * SHOCKED_LEFT);
                        wearer.m_21195_(fx);
                        if (left > 0) wearer.m_7292_(new MobEffectInstance(fx, left,
                                inst.m_19564_(), inst.m_19571_(), inst.m_19572_(), inst.m_19575_()));
                    }
                }
            }
        };
    }

    /** A chapter boss's shock (slowness + weakness from the same boss in the same tick) on a
     *  3-piece wearer is queued so the next tick shortens it. */
    @SubscribeEvent
    public static void onShocked(MobEffectEvent.Added event) {
        // Only a ChapterBossEntity source counts, and only on the server.
        if (!(event.getEffectSource() instanceof ChapterBossEntity boss)) return;
        if (event.getEntity().m_9236_().f_46443_) return;
        MobEffect effect = event.getEffectInstance().m_19544_();
        if (effect != MobEffects.f_19597_ && effect != MobEffects.f_19613_) return;
        // Walks every running armor effect on the entity, so a wearer without the 3-piece finds no
        // match and nothing is queued.
        for (var entry : ArmorEvents.running(event.getEntity()).entrySet()) {
            if (!LOONGSCALE_3.equals(entry.getKey().id())) continue;
            if (!(entry.getValue().extra instanceof Veins veins)) continue;
            long now = event.getEntity().m_9236_().m_46467_();
            // A different tick or a different boss starts a new pairing, which drops half of a
            // shock recorded earlier.
            if (veins.shockTick != now || veins.shockSource != boss.m_19879_()) {
                veins.shockTick = now; veins.shockSource = boss.m_19879_();
                veins.slowed = false; veins.weakened = false;
            }
            if (effect == MobEffects.f_19597_) veins.slowed = true; else veins.weakened = true;
            // Both effects are queued only once the same boss has applied both in one tick, so a
            // lone slowness or weakness is never shortened.
            if (veins.slowed && veins.weakened) {
                if (!veins.pending.contains(MobEffects.f_19597_)) veins.pending.add(MobEffects.f_19597_);
                if (!veins.pending.contains(MobEffects.f_19613_)) veins.pending.add(MobEffects.f_19613_);
            }
        }
    }

    /** Lightning without an attacking entity hurts more when a nearby bolt was caused by
     *  someone else wearing the 3-piece. */
    @SubscribeEvent
    public static void onLightning(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_) return;
        // Only damage of the lightning tag counts, and only when the source returns no m_7639_
        // entity, so attributed hits are left to thunderVeins.
        if (!event.getSource().m_269533_(DamageTypeTags.f_268725_) || event.getSource().m_7639_() != null) return;
        // Looks for bolts in the victim's bounding box grown by MIRAGE_RADIUS, 3 blocks each way.
        for (LightningBolt bolt : victim.m_9236_().m_45976_(
                LightningBolt.class, victim.m_20191_().m_82400_(MIRAGE_RADIUS))) {
            LivingEntity src = bolt.m_147158_();
            // Bolts with no m_147158_ entity, bolts whose entity is the victim, and bolts whose
            // entity lacks the 3-piece are ignored.
            if (src == null || src == victim || !ArmorWear.has(src, LOONGSCALE_3)) continue;
            event.setAmount((float) (event.getAmount() * THUNDER_BONUS));
            // Stops at the first match, so several qualifying bolts still apply the 1.10 factor
            // once.
            break;
        }
    }

    // --- the burst -------------------------------------------------------------------------------

    public static final class VengefulMirage extends ArmorEffects.Basic implements PerfectDodge.Hook {
        /**
         * Needs only the effect id. PerfectDodge.Hook calls perfectDodge, which fires the burst
         * each time.
         */
        VengefulMirage(String id) { super(id); }
        @Override public void perfectDodge(Player wearer, ArmorEffect.State state) { burst(wearer); }
    }

    /** Perfect-dodge burst around the wearer: light effects, then physical and lightning damage
     *  to every foe in range, each hit advancing its thunder mark. Returns the foes struck. */
    public static List<LivingEntity> burst(Player wearer) {
        List<LivingEntity> hurt = new ArrayList<>();
        // On a non-server level nothing happens and the empty list is returned.
        if (!(wearer.m_9236_() instanceof ServerLevel level)) return hurt;
        Vec3 c = wearer.m_20182_();
        DivineLightEntity.burst(level, c.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0), MIRAGE_RADIUS * 1.1, 0xF2F8FF, 0.14F, 8);
        DivineLightEntity.burst(level, c.m_82520_(0, wearer.m_20206_() * 0.5, 0), wearer.m_20154_(), 1.6, 0xE4F0FF, 0.1F, 6);
        // six short light bolts fanning out from chest height
        for (int i = 0; i < 6; i++) {
            // The six bolts are spaced 60 degrees apart, each turned by an added random term of up
            // to 0.5.
            double a = i * Math.PI / 3 + level.f_46441_.m_188500_() * 0.5;
            // Tips land 2.4 blocks out (0.8 × radius) at a height of 0.4 to 1.6 above the feet.
            Vec3 tip = c.m_82520_(Math.cos(a) * MIRAGE_RADIUS * 0.8, 0.4 + level.f_46441_.m_188500_() * 1.2,
                    Math.sin(a) * MIRAGE_RADIUS * 0.8);
            DivineLightEntity.bolt(level, c.m_82520_(0, 1, 0), tip, 0xF2F8FF, 0.12F, 6);
        }
        level.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 50, 1.0, 0.6, 1.0, 0.3);
        level.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_ + 0.8, c.f_82481_, 16, 0.5, 0.5, 0.5, 0.05);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12089_, SoundSource.PLAYERS, 0.8f, 1.3f);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5f, 1.6f);

        double attack = wearer.m_21133_(Attributes.f_22281_);
        // With attack 10 the physical hit is 0.25 × 1.5 × 10 = 3.75 and the lightning hit is
        // 11.25. With attack 1 the floors give 0.5 and 1.125.
        float physical = (float) Math.max(0.5, MIRAGE_PHYSICAL * MIRAGE_MULTIPLIER * attack);
        float lightning = (float) Math.max(1, (1 - MIRAGE_PHYSICAL) * MIRAGE_MULTIPLIER * attack);
        // The box spans 3 blocks each way horizontally, from 1 below to 3 above the wearer's feet.
        // The circle test below then trims its corners.
        AABB box = new AABB(
                c.f_82479_ - MIRAGE_RADIUS, c.f_82480_ - 1, c.f_82481_ - MIRAGE_RADIUS,
                c.f_82479_ + MIRAGE_RADIUS, c.f_82480_ + 3, c.f_82481_ + MIRAGE_RADIUS);
        for (LivingEntity foe : level.m_6443_(LivingEntity.class, box, e -> isFoe(wearer, e))) {
            // Horizontal distance squared must be within radius squared plus a quarter of the
            // foe's width squared. For a foe 0.6 wide that is 9 + 0.09 = 9.09.
            if ((foe.m_20185_() - c.f_82479_) * (foe.m_20185_() - c.f_82479_)
                    + (foe.m_20189_() - c.f_82481_) * (foe.m_20189_() - c.f_82481_)
                    > MIRAGE_RADIUS * MIRAGE_RADIUS + foe.m_20205_() * foe.m_20205_() * 0.25) continue;
            // A foe whose physical hit does not land is skipped entirely: it gets no lightning, is
            // not returned and gets no mark step.
            if (!foe.m_6469_(wearer.m_269291_().m_269075_(wearer), physical)) continue;
            // the lightning half ignores the frames the physical hit just set; restore them if it misses
            int saved = foe.f_19802_;
            foe.f_19802_ = 0;
            // A foe whose physical hit landed is counted and stepped even if the lightning hit
            // misses.
            if (!foe.m_6469_(lightningOf(wearer), lightning)) foe.f_19802_ = saved;
            hurt.add(foe);
            thunderBaneStep(wearer, foe);
        }
        return hurt;
    }

    static boolean isFoe(Player wearer, LivingEntity entity) {
        // Excludes the wearer itself, entities failing the m_6084_ check, and anything
        // RuyiJinguBangItem.canStrike rejects.
        if (entity == wearer || !entity.m_6084_() || !RuyiJinguBangItem.canStrike(wearer, entity)) return false;
        if (entity instanceof HairCloneEntity hair && hair.isSparedBy(wearer)) return false;
        // Accepts any Enemy, or a Mob whose m_5448_ is the wearer.
        return entity instanceof Enemy || entity instanceof Mob mob && mob.m_5448_() == wearer;
    }

    // --- 3 steps then shock, mark fades in the non-strike window -----------------------------

    /** Advance (or restart) the wearer's thunder mark on one struck enemy. */
    public static void thunderBaneStep(Player wearer, LivingEntity enemy) {
        // The mark lives on the enemy, not the wearer, so strikes from different wearers add to
        // one shared count.
        CompoundTag data = enemy.getPersistentData();
        long now = enemy.m_9236_().m_46467_();
        // A gap over 200 ticks since the last step restarts at 1. Hits at ticks 0, 50 and 100 give
        // steps 1, 2 and 3, and the third shocks.
        int steps = now - data.m_128454_(THUNDER_BANE_AT) > THUNDER_BANE_WINDOW
                ? 1 : data.m_128451_(THUNDER_BANE) + 1;
        // The timestamp is refreshed on every step, including the one that shocks, so the window
        // runs from the latest hit.
        data.m_128356_(THUNDER_BANE_AT, now);
        if (steps >= THUNDER_BANE_STEPS) {
            // After a shock the count is stored as 0, so the next hit within the window makes step
            // 1.
            steps = 0;
            shock(wearer, enemy);
        }
        data.m_128405_(THUNDER_BANE, steps);
    }

    public static int thunderBaneSteps(LivingEntity enemy) {
        // Gives the stored count without checking the window, so an old mark keeps its count until
        // the next hit restarts it.
        return enemy.getPersistentData().m_128451_(THUNDER_BANE);
    }

    public static DamageSource lightningOf(Player player) {
        // Builds a source of the f_268450_ damage type from the level's registry, with the player
        // as its entity. The burst uses it for its second hit.
        return new DamageSource(
                player.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                        .m_246971_(DamageTypes.f_268450_), player);
    }

    /** Thunder-mark shock: a light bolt from above onto the enemy plus slowness I and
     *  weakness I for {@link #SHOCKED_TICKS} ticks. */
    public static void shock(Player wearer, LivingEntity enemy) {
        // The visuals need a ServerLevel, but the two effects below are applied on any level.
        if (enemy.m_9236_() instanceof ServerLevel level) {
            Vec3 p = enemy.m_20182_().m_82520_(0, enemy.m_20206_() * 0.5, 0);
            // The bolt starts 9 blocks plus the enemy's height above its mid-height, moved
            // sideways by random terms scaled by 0.6.
            Vec3 sky = p.m_82520_(level.f_46441_.m_188583_() * 0.6, 9 + enemy.m_20206_(), level.f_46441_.m_188583_() * 0.6);
            DivineLightEntity.bolt(level, sky, p, 0xF2F8FF, 0.22F, 8);
            level.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 40,
                    enemy.m_20205_() * 0.5, enemy.m_20206_() * 0.4, enemy.m_20205_() * 0.5, 0.25);
            level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12090_, SoundSource.PLAYERS, 0.6f, 1.4f);
        }
        // Both effects are given with the wearer as their source entity, at amplifier 0 for 80
        // ticks.
        enemy.m_147207_(new MobEffectInstance(MobEffects.f_19597_, SHOCKED_TICKS, 0), wearer);
        enemy.m_147207_(new MobEffectInstance(MobEffects.f_19613_, SHOCKED_TICKS, 0), wearer);
    }

    // --- shock timer access ------------------------------------------------------------------

    /** Until-time stored under {@code key}. */
    public static long shockedUntil(LivingEntity entity, String key) {
        // Values are game ticks. thunderVeins compares them with level time, so anything at or
        // below the current tick counts as expired.
        return entity.getPersistentData().m_128454_(key);
    }

    public static void setShocked(LivingEntity entity, String key, long until) {
        // Writes the raw value. A 3-piece wearer's next tick then shortens a new future value
        // under any of the SHOCK_TIMERS keys.
        entity.getPersistentData().m_128356_(key, until);
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private GroupA5() {}
}
