package com.elneren.wukong.entity;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.morph.MorphTools;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.registry.ModItems;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Erlang Shen, the boss: shared state (form, awakening, move selection) and the hooks into
 * the vanilla mob API.
 */
public class ErlangEntity extends Monster {

    private static final EntityDataAccessor<Boolean> DATA_AWAKENED =
            SynchedEntityData.m_135353_(ErlangEntity.class, EntityDataSerializers.f_135035_);
    /** 0 = humanoid, 2 = the giant leonine form. */
    private static final EntityDataAccessor<Integer> DATA_FORM =
            SynchedEntityData.m_135353_(ErlangEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_STAND_IN =
            SynchedEntityData.m_135353_(ErlangEntity.class, EntityDataSerializers.f_135035_);

    /**
     * These fixed ids let addModifier recognise a modifier that is already applied. Each one must
     * stay distinct from the others.
     */
    private static final UUID AWAKENED_SPEED = UUID.fromString("3c6f0e2a-91d4-4a8b-b7e5-5d2c9a1f4e60");
    private static final UUID LION_DAMAGE = UUID.fromString("0f8a4c3e-6d21-4b9f-a5c7-1e2d3c4b5a69");
    private static final UUID LION_ARMOR = UUID.fromString("7b1e9d2c-3a4f-4e6b-8c5d-2f1a0b9c8d7e");
    private static final UUID LION_SPEED = UUID.fromString("c4d5e6f7-1a2b-4c3d-9e8f-0a1b2c3d4e5f");

    /** Where the lion form's third-eye pauldron sits on its body, in body coordinates. */
    private static final Vec3 GIANT_PAULDRON_EYE = new Vec3(0.99, 3.17, 0.91);

    final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(
            Component.m_237115_("entity.wukong.erlang"), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10)
            .m_7003_(true);

    int actionTicks;
    int stageTime;
    /** Tick of the last shrug-off, so its sparks do not repeat every tick. */
    private int lastShrug = -100;

    // ---- cooldowns (ticks) ----
    private int combo;
    private int beamCooldown = 100;
    private int lionRoarCooldown = 60;
    private int meleeCooldown;
    private int dashCooldown = 40;

    // ---- awakened-form state ----
    /** Bitmask of the aerial phases already done. */
    int phasesDone;
    /** Horizontal direction of the current leap or dash. */
    Vec3 dashDirection = Vec3.f_82478_;

    // ---- guard ----
    /** Parries landed. */
    private int parries;
    /** Guard ticks left over when a parry interrupted the guard stance. */
    private int guardLeft;
    /** Cooldown after a guard. */
    private int guardCooldown;

    // ---- hit-stagger (a heavy blow staggers him off whatever he is doing) ----
    /** Hits landed recently. */
    private int recentHits;
    /** Damage landed recently. */
    private float recentDamage;
    /** How long the recent blows still count; every landed blow sets it to 40. */
    private int recentTicks;
    /** Cooldown after a stagger. */
    private int staggerCooldown = 100;

    /** Cooldown after a burst. */
    private int burstCooldown;

    /** The player this stand-in fights for; null for the boss itself. */
    @Nullable private ServerPlayer wielder;
    /** The last narration shown while acting as a stand-in. */
    @Nullable private Component standInTitle;
    /** Horizontal speed of the current leap. */
    private double leapSpeed;

    /** A random unit direction whose y lies between {@code flatness} and 1. */
    Vec3 randomDirection(double flatness) {
        // Drawing y evenly from flatness to 1 and then scaling the horizontal part by sqrt(1 -
        // y*y) keeps the vector at unit length. With flatness 0.5, y falls in [0.5, 1]. The max(0,
        // ...) keeps rounding from taking the root of a negative number.
        double y = flatness + f_19796_.m_188500_() * (1 - flatness);
        double angle = f_19796_.m_188500_() * (float) (Math.PI * 2);
        double horizontal = Math.sqrt(Math.max(0, 1 - y * y));
        return new Vec3(Math.cos(angle) * horizontal, y, Math.sin(angle) * horizontal);
    }

    /** Lion-form move choice; returns false when no move fits the distance and cooldowns. */
    private boolean chooseLionMove(double dist, boolean canSee) {
        // The order of checks is the priority. The roar wins over melee inside 5 blocks, and the
        // dash, at 5 to 18 blocks, wins over the beam, which covers 4 to 32 blocks.
        if (dist <= 8 && lionRoarCooldown == 0) {
            start(195, 20); m_5496_(SoundEvents.f_12363_, 3, 0.7f);
        } else if (dist <= 5 && meleeCooldown == 0) {
            combo = 2; start(193, 8);
        } else if (canSee && dist >= 5 && dist <= 18 && dashCooldown == 0) {
            start(191, 12); m_5496_(SoundEvents.f_12362_, 1.5f, 0.6f);
        } else if (canSee && dist >= 4 && dist <= 32 && beamCooldown == 0) {
            chargeBeam();
        } else return false;
        return true;
    }

    /**
     * Launches the leap along {@link #dashDirection}, with a horizontal speed scaled to the
     * distance to the target.
     */
    private void leapAt(@Nullable LivingEntity target) {
        // His own height is passed in place of the target's, so only the horizontal gap sizes the
        // leap.
        double dist = target != null ? Math.sqrt(m_20275_(target.m_20185_(), m_20186_(), target.m_20189_())) : 6;
        // The leap speed grows with distance but is clamped. A target 13 away gives 12/24 = 0.5,
        // anything from 20.2 on gives 0.8, and close targets get 0.15. With no target the distance
        // 6 gives 5/24 ≈ 0.21.
        leapSpeed = Mth.m_14008_((dist - 1) / 24, 0.15, 0.8);
        m_20334_(dashDirection.f_82479_ * leapSpeed, 1, dashDirection.f_82481_ * leapSpeed);
        f_19812_ = true;
        m_5496_(SoundEvents.f_12361_, 2, 0.6f);
    }

    /** One wide swing in front of him. */
    private void glaiveSwing(@Nullable LivingEntity target) {
        strike(5, 60, 1.0f, 0.6, 0);
        m_5496_(SoundEvents.f_12357_, 1.5f, 0.8f);
        m_5496_(SoundEvents.f_12317_, 2, 0.4f);
        Vec3 fwd = facing();
        for (int i = -2; i <= 2; i++) {
            Vec3 d = fwd.m_82524_(i * 0.45f).m_82490_(3.5);
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123766_, m_20185_() + d.f_82479_,
                    m_20227_(0.3), m_20189_() + d.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    private void transformBegins() {
        m_20242_(false);
        setSwordDrawn(false);
        m_5496_(SoundEvents.f_11894_, 3, 0.6f);
        tellNearby("message.wukong.erlang.leonine", ChatFormatting.GOLD);
    }

    private void becomeLion() {
        // Awakening first makes the lion carry the awakened speed as well. Both are MULTIPLY_BASE,
        // so they sum: a base of 0.3 becomes 0.3 × (1 + 0.2 + 0.3) = 0.45.
        if (!isAwakened()) awaken();
        setForm(2);
        addModifier(Attributes.f_22281_, LION_DAMAGE, "Giant Leonine Form", 0.5, AttributeModifier.Operation.MULTIPLY_BASE);
        addModifier(Attributes.f_22284_, LION_ARMOR, "Giant Leonine Form", 8, AttributeModifier.Operation.ADDITION);
        addModifier(Attributes.f_22279_, LION_SPEED, "Giant Leonine Form", 0.3, AttributeModifier.Operation.MULTIPLY_BASE);
        if (m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123812_, m_20185_(), m_20227_(1), m_20189_(), 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20227_(1), m_20189_(), 60, 1.2, 1.2, 1.2, 0.15);
            // the transformation heaves the ground out
            ShockwaveEntity.ring(level, this, m_20182_(), 8, shockwaveDamage() * 0.5f);
        }
        m_5496_(SoundEvents.f_12363_, 3, 0.6f);
        meleeCooldown = 10;
        dashCooldown = 30;
    }

    /** Awakens the third eye. */
    void awaken() {
        f_19804_.m_135381_(DATA_AWAKENED, true);
        updateBarColor();
        addModifier(Attributes.f_22279_, AWAKENED_SPEED, "Third Eye awakened", 0.2, AttributeModifier.Operation.MULTIPLY_BASE);
    }

    private void addModifier(Attribute attribute, UUID id, String name, double amount, AttributeModifier.Operation op) {
        AttributeInstance instance = m_21051_(attribute);
        // A modifier whose id is already present is left alone, so calling this again adds no
        // second copy. This matters because awaken and becomeLion can both run more than once.
        if (instance != null && instance.m_22111_(id) == null) {
            instance.m_22125_(new AttributeModifier(id, name, amount, op));
        }
    }

    /** Shows a message on the action bar of players within 48 blocks; a stand-in also keeps it. */
    void tellNearby(String key, ChatFormatting color) {
        if (isStandIn()) standInTitle = Component.m_237115_(key).m_130940_(color);
        if (m_9236_() instanceof ServerLevel level) {
            level.m_6907_().stream().filter(p -> p.m_20280_(this) < 48 * 48).forEach(p -> p.m_5661_(
                    Component.m_237115_(key).m_130940_(color), true));
        }
    }

    /** Where the third eye sits: on the pauldron in lion form, else on the forehead. */
    public Vec3 thirdEye() {
        if (getForm() == 2) return bodyPoint(GIANT_PAULDRON_EYE, f_20883_);
        return m_146892_().m_82549_(m_20154_().m_82490_(0.3)).m_82520_(0, 0.15, 0);
    }

    /**
     * A point in entity-local body coordinates - x toward the body's left, y up from the
     * feet, z toward the facing - placed through the given body yaw.
     */
    private Vec3 bodyPoint(Vec3 local, float yaw) {
        // Yaw - 90 is the body's left, matching the +x of the local body coordinates.
        Vec3 fwd = Vec3.m_82498_(0, yaw);
        Vec3 left = Vec3.m_82498_(0, yaw - 90);
        return m_20182_().m_82549_(left.m_82490_(local.f_82479_)).m_82520_(0, local.f_82480_, 0)
                .m_82549_(fwd.m_82490_(local.f_82481_));
    }

    /** Who may be struck: for a stand-in, what its wielder may hit; otherwise any living non-ally. */
    boolean isFoe(LivingEntity e) {
        if (wielder != null) return e != this && e != wielder && e.m_6084_() && e.m_5789_()
                && MorphTools.canHit(wielder, e) && (!(e instanceof Player p) || !p.m_7500_() && !p.m_5833_());
        return e != this && e.m_6084_() && !m_7307_(e) && e.m_5789_() && !(e instanceof ArmorStand)
                && (!(e instanceof Player p) || !p.m_7500_() && !p.m_5833_());
    }

    @Override
    public boolean m_7307_(Entity other) {
        return other instanceof XiaotianEntity || super.m_7307_(other);
    }

    /** Whether this entity is on Erlang's side: Erlang himself or Xiaotian. */
    public static boolean isErlangsSide(@Nullable Entity e) {
        return e instanceof ErlangEntity || e instanceof XiaotianEntity;
    }

    // ==================== vulnerabilities ====================

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The order matters here. The first damage type is always ignored. Sources with the
        // f_268738_ tag skip both the parry and the untouchable check. A parry is tried before
        // untouchability, and a failed parry falls through to it.
        if (source.m_276093_(DamageTypes.f_268612_)) return false;
        if (!source.m_269533_(DamageTypeTags.f_268738_)) {
            if (!m_9236_().f_46443_ && isGuarding() && parry(source)) return false;
            if (isUntouchable()) {
                if (!m_9236_().f_46443_) shrugOff(source);
                return false;
            }
        }
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && !m_9236_().f_46443_ && m_6084_()) reactToBlow(source, amount);
        // The bar is refreshed even when the hit was refused.
        bossEvent.m_142711_(m_21223_() / m_21233_());
        return hurt;
    }

    /** Sparks where a blow bounced off while he is untouchable, at most every 4 ticks. */
    private void shrugOff(DamageSource source) {
        // Because lastShrug starts at -100, the first shrug always shows.
        if (f_19797_ - lastShrug < 4) return;
        lastShrug = f_19797_;
        // the spark erupts on the side that was hit
        Vec3 from = source.m_7270_();
        Vec3 origin = m_20182_().m_82520_(0, m_20206_() * 0.6, 0);
        if (from != null) {
            Vec3 d = new Vec3(from.f_82479_ - m_20185_(), 0, from.f_82481_ - m_20189_());
            // When the source shares his x and z, the near-zero direction is not normalised, and
            // the spark stays centred.
            if (d.m_82556_() > 1.0E-4) origin = origin.m_82549_(d.m_82541_().m_82490_(m_20205_() * 0.6));
        }
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123797_,
                origin.f_82479_, origin.f_82480_, origin.f_82481_, 8, 0.2, 0.3, 0.2, 0.25);
        // Only sources not caused by a player get this sound.
        if (!(source.m_7639_() instanceof Player)) m_5496_(SoundEvents.f_12315_, 1, 1);
    }

    /**
     * Tries to parry a blow while guarding: projectiles are turned back and close attackers
     * shoved. Some damage types and blows from behind get through.
     */
    private boolean parry(DamageSource source) {
        // Blows with these tags are never parried.
        if (source.m_269533_(DamageTypeTags.f_268738_) || source.m_269533_(DamageTypeTags.f_268415_)
                || source.m_269533_(DamageTypeTags.f_268745_)) return false;
        Vec3 from = source.m_7270_();
        if (from == null) return false;
        Vec3 d = new Vec3(from.f_82479_ - m_20185_(), 0, from.f_82481_ - m_20189_());
        // a blow from behind is not parried
        if (d.m_82556_() > 1.0E-4 && facing().m_82526_(d.m_82541_()) < -0.2) return false;
        ServerLevel level = (ServerLevel) m_9236_();
        // a golden star flashes where the blow is caught
        Vec3 toThem = d.m_82556_() > 1.0E-4 ? d.m_82541_() : facing();
        Vec3 spark = m_20182_().m_82520_(0, 1.3, 0).m_82549_(toThem.m_82490_(0.9));
        goldStar(level, spark, toThem, 1.8);
        m_5496_(SoundEvents.f_11669_, 1, 1.8f);
        m_5496_(SoundEvents.f_12514_, 1.2f, 1.4f);

        if (source.m_7640_() instanceof Projectile p) {
            // The projectile flies back along its path at 40% of its speed.
            p.m_20256_(p.m_20184_().m_82490_(-0.4));
        } else if (source.m_7639_() instanceof LivingEntity attacker && attacker.m_20270_(this) < 4) {
            // An attacker is shoved only within 4 blocks. Attackers farther away and projectiles
            // get no push.
            attacker.m_147240_(0.5, m_20185_() - attacker.m_20185_(), m_20189_() - attacker.m_20189_());
        }

        parries++;
        int action = getAction();
        if (action == 47) {
            // A parry during the guard saves what is left of it, minus the 6-tick parry. With 20
            // ticks left, 14 are kept.
            guardLeft = Math.max(0, actionTicks - 6);
            start(48, 6);
        } else if (action == 48) {
            start(48, 6);
        }
        return true;
    }

    /**
     * Tracks recent blows. While he is free, enough damage staggers him, repeated hits in the
     * later phases make him burst outward, and some blows are answered by raising his guard.
     */
    private void reactToBlow(DamageSource source, float amount) {
        recentHits++;
        recentDamage += amount;
        // Every landed blow resets the window to 40 ticks.
        recentTicks = 40;
        // the moves he can be knocked out of
        int act = getAction();
        // Action 3 counts as free only after 6 ticks of stageTime.
        boolean free = act == 0 || act == 2
                || (act == 3 && stageTime > 6)
                || act == 5;
        // The lion form, and moves that are not free, are never interrupted. Hits are still
        // counted.
        if (getForm() == 2 || !free) return;

        // The threshold is 8% of max health in recent damage; at 500 max health that is 40. He is
        // not staggered again while already staggered, and then there is a 320-tick cooldown.
        if (recentDamage >= m_21233_() * 0.08f && staggerCooldown == 0 && act != 5) {
            staggerCooldown = 320;
            start(5, 22); // stagger
            return;
        }
        // The burst needs fight phase 3 or later and 3 recent hits, and it clears the hit count.
        if (fightPhase() >= 3 && recentHits >= 3 && burstCooldown == 0) {
            burstCooldown = 220;
            recentHits = 0;
            start(112, 12);
            return;
        }
        // sometimes a blow is answered by raising the guard
        if (guardCooldown == 0 && f_19796_.m_188503_(10) < 3 && source.m_7639_() != null) {
            guard(34);
        }
    }

    /** Immobilization is capped at the configured maximum; 0, or a moment he cannot be bound, refuses it. */
    @Override
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        if (effect.m_19544_() == ModEffects.IMMOBILIZED.get()) {
            int max = WukongConfig.ticks(WukongConfig.ERLANG_MAX_IMMOBILIZE);
            // A configured maximum of 0 or less refuses immobilization entirely.
            if (max <= 0 || cannotBeBound()) return false;
            // Only the duration is capped; the other properties are copied. With a maximum of 60,
            // a 200-tick effect becomes 60 ticks.
            if (effect.m_19557_() > max) {
                effect = new MobEffectInstance(effect.m_19544_(), max,
                        effect.m_19564_(), effect.m_19571_(), effect.m_19572_(), effect.m_19575_());
            }
        }
        return super.m_147207_(effect, source);
    }

    // ==================== plumbing ===========================

    @Override
    protected void m_8024_() {
        super.m_8024_();
        bossEvent.m_142711_(m_21223_() / m_21233_());
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        if (!isStandIn()) bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bossEvent.m_6539_(player);
    }

    @Override
    public void m_6593_(@Nullable Component name) {
        super.m_6593_(name);
        bossEvent.m_6456_(m_5446_());
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        // the spear drops, long-lived and glowing
        ItemEntity spear = m_19983_(new ItemStack(ModItems.TRI_POINT_SPEAR.get()));
        if (spear != null) {
            spear.m_149678_();
            spear.m_146915_(true);
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // This runs before the death handling in the superclass.
        m_20242_(false);
        super.m_6667_(source);
        if (m_9236_() instanceof ServerLevel level) {
            ErlangGreatMoves.cleanUp(this);
            level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20227_(0.5), m_20189_(), 60, 0.5, 1, 0.5, 0.15);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 2, 1.2f);
            level.m_6907_().stream().filter(p -> p.m_20280_(this) < 64 * 64)
                    .forEach(p -> p.m_5661_(Component.m_237115_("message.wukong.erlang.defeated").m_130940_(ChatFormatting.GOLD), false));
        }
    }

    /** What his moves left in the world is cleaned up when he is removed. */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Cleanup runs before the superclass removal, and only on the server.
        if (m_9236_() instanceof ServerLevel) ErlangGreatMoves.cleanUp(this);
        super.m_142687_(reason);
    }

    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_6072_() { return false; }
    @Override public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }
    @Override protected boolean m_7341_(Entity passenger) { return false; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return getForm() == 2 ? SoundEvents.f_12360_ : SoundEvents.f_12323_; }
    @Override protected SoundEvent m_5592_() { return getForm() == 2 ? SoundEvents.f_12359_ : SoundEvents.f_12322_; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Awakened", isAwakened());
        tag.m_128405_("Form", getForm());
        tag.m_128405_("Phases", phasesDone);
        // The key is written only when true, and a missing key reads back as false.
        if (isStandIn()) tag.m_128379_("StandIn", true);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_19804_.m_135381_(DATA_AWAKENED, tag.m_128471_("Awakened"));
        // Any stored form other than 2 loads as the humanoid form 0.
        f_19804_.m_135381_(DATA_FORM, tag.m_128451_("Form") == 2 ? 2 : 0);
        phasesDone = tag.m_128451_("Phases");
        f_19804_.m_135381_(DATA_STAND_IN, tag.m_128471_("StandIn"));
        // Old saves map one aerial attack to bit 1 and two or more to bits 1 and 2, which gives 3.
        if (!tag.m_128441_("Phases") && tag.m_128451_("AerialAttacks") > 0) {
            // older saves counted aerial attacks instead
            phasesDone = 1 | (tag.m_128451_("AerialAttacks") > 1 ? 2 : 0);
        }
        // This has to follow restoring the form, or he keeps the humanoid size.
        m_6210_(); // the size depends on the form
        equipForForm();
        m_20242_(false);
        if (m_8077_()) bossEvent.m_6456_(m_5446_());
        updateBarColor();
    }
}
