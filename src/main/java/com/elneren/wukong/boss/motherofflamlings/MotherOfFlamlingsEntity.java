/*
 * A boss that stays fixed at a home point and cycles between a surface form and a buried form
 * (form 1). It spawns buried with an intro pending; the per-tick method surfaces it through
 * emerge, and finishAction then chains actions 1→2, 3→4 and 5→6. Crossing a health threshold
 * starts action 5, which summons flamlings at its midpoint and leaves the boss in action 6. It
 * stays there until no serving flamling is left within 48 blocks of home. It shares home with the
 * lava-plate spot it opens, the fireballs it launches and the flamlings it spawns, and it uses
 * home to find and remove them.
 */
package com.elneren.wukong.boss.motherofflamlings;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 燼母．定点から動かない二相ボス．
 * 地上では火弾を打ち上げ・吐き、体力が閾値を割ると地中へ潜ってフライリンを呼ぶ．
 * フライリンがいなくなると再び地表に出る. */
public class MotherOfFlamlingsEntity extends ChapterBossEntity {
    public static final float WIDTH = 2.4F;
    public static final float HEIGHT = 7.4F;
    /**
     * Used in place of the normal size while buried, so only a low, small box remains at the
     * anchor.
     */
    private static final EntityDimensions UNDER_SIZE = EntityDimensions.m_20395_(1.2F, 0.4F);

    /**
     * The only ids startMove accepts; any other id returns false.
     */
    public static final int[] MOVES = {3, 5};

    // state
    @Nullable private Vec3 home;     // anchor point.
    private boolean introPending;        // 登場前（地中で待機中）.
    /**
     * Saved with the entity and checked before incrementing, so only the first dig uses the
     * firstFlamlings count, even after a reload.
     */
    private int digs;       // 地中へ潜った回数.
    public static final float FIRST_DIG = 0.75F;
    public static final float SECOND_DIG = 0.5F;

    /**
     * Starts at 30, so the first spit can only begin 30 ticks after spawn; tickCooldowns lowers it
     * by one per tick down to zero.
     */
    private int spitCooldown = 30;
    /**
     * Counts down only inside action 6, and each expiry throws a ring of six ground-level lobs.
     */
    private int eruptIn = 120;


    public MotherOfFlamlingsEntity(EntityType<? extends MotherOfFlamlingsEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.f_21364_ = 220;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 480.0)
                .m_22268_(Attributes.f_22281_, 20.0)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.0);  // 固定点からは動かない.
    }

    @Override
    protected double configuredHealth() {
        return MotherOfFlamlingsConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return MotherOfFlamlingsConfig.damage();
    }

    // 状態判定 
    public boolean isUnder() {
        return getForm() == 1;
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Action 1 is the surfacing sequence and 6 is the buried loop. The isUnder check also
        // covers any other action that runs while the boss is in form 1.
        return action == 1
                || action == 5 || action == 6   // 沈潜・地中の反撃不能区間.
                || isUnder();        // 地中はいつでも可視部位が無い.
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Example: while buried the box shrinks from 2.4 by 7.4 to 1.2 by 0.4.
        return isUnder() ? UNDER_SIZE : super.m_6972_(pose);
    }

    @Override
    public boolean m_6087_() {
        // While buried this returns false no matter what the superclass would return.
        return !isUnder() && super.m_6087_();
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity e) {
    }  // 押し合いはしない.

    @Override
    public int m_8085_() {
        return 25;
    }

    /** 胴の赤熱度（0.35〜1.0）. */
    public float heat(float pt) {
        float a = actionAge(pt);
        switch (getAction()) {
            case 3:
                // Ramps linearly across the 24-tick charge. At age 12 it gives 0.35 + 0.65 × 0.5 =
                // 0.675, and from 24 onward it holds at 1.0.
                return 0.35F + 0.65F * Mth.m_14036_(a / 24.0F, 0.0F, 1.0F);
            case 4:
                // Stays at full glow through the spit at tick 3, then fades over 8 ticks. At age 7
                // it gives 0.35 + 0.65 × (1 − 4/8) = 0.675, and from age 11 it is back to 0.35.
                return a < 3.0F ? 1.0F : 0.35F + 0.65F * Mth.m_14036_(1.0F - (a - 3.0F) / 8.0F, 0.0F, 1.0F);
            default:
                return 0.35F;
        }
    }

    // ライフサイクル
    @Override
    @Nullable
    public SpawnGroupData m_6518_(
            ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        this.introPending = true;
        setForm(1);  // 沈んだ状態で登場し、introで浮上する.
        this.home = this.m_20182_();
        // Home is captured before the superclass call, so it is the spawn position.
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /** 外部から地中状態を解除し、イントロを終える.*/
    public void skipIntro() {
        this.introPending = false;
        // Clearing the pending flag first stops the per-tick method from running emerge later. The
        // form reset also keeps it from falling into the buried branch there.
        setForm(0);
        rest(0);
    }

    public Vec3 home() {
        // Falls back to the current position when home has not been set yet, for example on the
        // tick before the first server tick fills it in.
        return this.home != null ? this.home : this.m_20182_();
    }

    // AI 統合
    @Override
    protected void tickCooldowns() {
        this.spitCooldown = Math.max(0, this.spitCooldown - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // Phase checks are skipped while buried or before the intro, so a threshold cannot trigger
        // a dig before the boss has surfaced.
        if (isUnder() || this.introPending) return false;
        if (crossed(FIRST_DIG, 1) || crossed(SECOND_DIG, 2)) {
            // Thresholds 1 and 2 match FIRST_DIG (75%) and SECOND_DIG (50%). If startMove refuses
            // because an action is running, this returns false.
            return startMove(5);
        }
        return false;
    }

    /** 毎tick：定点への固定、溶岩盤の維持、登場・地中相への切り替え. */
    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // Covers an entity loaded without a saved home: the current position becomes the anchor.
        if (this.home == null) this.home = this.m_20182_();

        // 定点へ戻す
        if (this.m_20238_(this.home) > 0.04) {
            // Drift beyond 0.2 blocks, a squared distance of 0.04, snaps x and z back to home.
            // Height is capped at home.y + 0.5, so the boss can sit lower but cannot be lifted.
            this.m_6034_(this.home.f_82479_, Math.min(this.m_20186_(), this.home.f_82480_ + 0.5), this.home.f_82481_);
        }
        // Horizontal velocity is cleared and upward velocity is dropped; only a downward component
        // is kept.
        this.m_20334_(0.0, Math.min(0.0, this.m_20184_().f_82480_), 0.0);

        MotherOfFlamlingsSpotEntity spot = spot(level);
        // A missing spot is reopened every 10 ticks, or on every tick while the intro is pending,
        // so one is in place when the boss surfaces.
        if (spot == null && (this.f_19797_ % 10 == 0 || this.introPending)) {
            spot = MotherOfFlamlingsSpotEntity.open(level, this, this,
                    groundOr(this.home), 3.2F);
        }
        // The plate boils during the sinking action and for the whole time the boss is buried.
        if (spot != null) spot.setBoiling(isUnder() || getAction() == 5);

        // 登場した合図
        if (this.introPending && getAction() == 0) {
            this.introPending = false;
            // The intro starts only once the current action is 0, so any action already running
            // finishes first.
            emerge(level);
        } else if (isUnder() && getAction() == 0) {
            // A buried boss with no action is put back into the buried loop. The very long
            // duration means the loop ends through emerge, not by timing out.
            start(6, 1_000_000);
        }

        // 胴の周りの粒子
        if (!isUnder() && this.f_19797_ % 4 == 0) {
            Vec3 v = this.m_20182_().m_82520_(
                    (this.f_19796_.m_188500_() - 0.5) * 2.0,
                    1.0 + this.f_19796_.m_188500_() * 5.0,
                    (this.f_19796_.m_188500_() - 0.5) * 2.0);
            level.m_8767_(ParticleTypes.f_123744_, v.f_82479_, v.f_82480_, v.f_82481_, 1, 0.1, 0.1, 0.1, 0.01);
        }
    }

    /** 地上で吐き弾が使え、間合いに入っていれば3を始める. */
    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double dist) {
        if (isUnder() || this.introPending) return false;
        // This is the only attack chooseMove starts; digs come from checkPhases instead. The
        // distance limit is 40.0, in whatever unit the caller passes as dist.
        if (this.spitCooldown == 0 && dist < 40.0) return startMove(3);
        return false;
    }

    /** 歩かない．相手の方へ向きを変えるだけ. */
    @Override
    protected void approach(LivingEntity target, double dist) {
        this.m_21573_().m_26573_();
        faceTowards(target.m_20182_());
    }

    // 攻撃
    public boolean startMove(int id) {
        // Refuses when another action is running, while buried, or on the client. This is what
        // keeps a dig from interrupting a spit.
        if (getAction() != 0 || isUnder() || !(this.m_9236_() instanceof ServerLevel)) return false;
        switch (id) {
            case 3 -> start(3, 24);
            case 5 -> start(5, 36);
            default -> {
                return false;
            }
        }
        faceFoe(this.m_5448_());
        return true;
    }

    public void holdMoves(int recovery) {
        // Only raises the cooldown. Example: current 5 with recovery 20 gives 20, while current 30
        // stays at 30.
        this.moveCooldown = Math.max(this.moveCooldown, recovery);
    }

    public int digs() {
        return this.digs;
    }

    // 行動ごとの処理

    @Override
    protected void whileActing(ServerLevel level, int act, @Nullable LivingEntity target, int t) {
        // Every action begins by calling still.
        still();
        switch (act) {
            case 1 -> {
                faceFoe(target);
                // From tick 10 on, the boss lobs on every even tick of this 26-tick action: ticks
                // 10, 12, … up to the tick before it ends.
                if (t >= 10 && (t - 10) % 2 == 0) lob(level, true);
                if (t % 3 == 0) boil(level, 1.2);
                if (t == 12) roar();
            }
            case 2 -> {
                faceFoe(target);
                // Continues the barrage on even ticks up to tick 10, then the action idles until
                // its 34 ticks run out.
                if (t <= 10 && t % 2 == 0) lob(level, true);
                if (t == 2) m_5496_(SoundEvents.f_11705_, 2.0F, 0.5F);
            }
            case 3 -> {
                faceFoe(target);
                if (t == 4) m_5496_(SoundEvents.f_11701_, 2.0F, 0.5F);
                if (t % 2 == 0) {
                    Vec3 core = bodyPoint(0.0, 5.1, 0.9);
                    level.m_8767_(ParticleTypes.f_123744_, core.f_82479_, core.f_82480_, core.f_82481_,
                            2 + t / 6, 0.25, 0.25, 0.25, 0.02);
                }
            }
            case 4 -> {
                if (t < 3) faceFoe(target);  // t=3 で吐くまで向きを追う.
                // Fires once. A null target is passed through, and spit then aims straight ahead.
                if (t == 3) spit(level, target);
            }
            case 5 -> {  // 沈む.
                if (t == 2) m_5496_(SoundEvents.f_11701_, 2.0F, 0.45F);
                if (t == 18) {
                    boil(level, 3.0);
                    m_5496_(SoundEvents.f_11913_, 1.6F, 0.5F);
                    m_5496_(SoundEvents.f_12032_, 2.0F, 0.6F);
                    // Flamlings are called halfway through the 36-tick sink. The buried form
                    // itself only begins once the action finishes.
                    callFlamlings(level);
                }
                if (t > 18 && t % 2 == 0) boil(level, 1.0);
            }
            // The buried loop, normally entered from finishAction after a dig.
            case 6 -> underground(level, t);
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int act, @Nullable LivingEntity target) {
        switch (act) {
            case 1 -> start(2, 34);
            case 2 -> {
                // A short 16-tick spit cooldown follows the intro barrage.
                this.spitCooldown = 16;
                rest(16);
            }
            case 3 -> start(4, 22);
            case 4 -> {
                // A random cooldown of 40 to 60 ticks keeps the next spit from coming on a fixed
                // rhythm.
                this.spitCooldown = 40 + this.f_19796_.m_188503_(21);
                rest(10);
            }
            case 5 -> {
                setForm(1);
                // The first eruption comes 100 to 139 ticks after going under; later ones are
                // timed by underground.
                this.eruptIn = 100 + this.f_19796_.m_188503_(40);
                start(6, 1_000_000);
            }
            // Restarts the loop if the long timer ever runs out, so the boss never leaves action 6
            // this way.
            case 6 -> start(6, 1_000_000);
            default -> rest(10);
        }
    }

    // 地中・沈んでる時の行動
    private void emerge(ServerLevel level) {
        setForm(0);
        // Starting action 1 is also how the buried loop is left.
        start(1, 26);
        Vec3 g = groundOr(home());
        // Burst particles use the block under the ground point, or a fallback block when that spot
        // is air.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, this.groundBlock(g)),
                g.f_82479_, g.f_82480_ + 0.3, g.f_82481_, 60, 1.2, 0.3, 1.2, 0.25);
        boil(level, 3.0);
        m_5496_(SoundEvents.f_11913_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_12032_, 2.0F, 0.5F);
    }

    /** 溶岩盤の泡立ち（home の上）. */
    private void boil(ServerLevel level, double scale) {
        Vec3 h = home();
        // Particle counts scale with scale. At 2.0 the three bursts spawn 12, 24 and 8 particles,
        // and the horizontal spread is scale × 0.5 = 1.0.
        level.m_8767_(ParticleTypes.f_123756_, h.f_82479_, h.f_82480_ + 0.3, h.f_82481_,
                (int) (6.0 * scale), scale * 0.5, 0.2, scale * 0.5, 0.0);
        level.m_8767_(ParticleTypes.f_123744_, h.f_82479_, h.f_82480_ + 0.5, h.f_82481_,
                (int) (12.0 * scale), scale * 0.5, 0.6, scale * 0.5, 0.05);
        level.m_8767_(ParticleTypes.f_123755_, h.f_82479_, h.f_82480_ + 0.8, h.f_82481_,
                (int) (4.0 * scale), scale * 0.5, 0.6, scale * 0.5, 0.02);
    }

    private void roar() {
        m_5496_(SoundEvents.f_11701_, 3.0F, 0.4F);
        m_5496_(SoundEvents.f_12363_, 1.6F, 0.8F);
    }

    // ---- 弾の構築 ------------------------------------------------------------
    /** fromHer = true: 胴の高さから打ち上げる.
     *  false: home の足元から打ち上げる.*/
    private void lob(ServerLevel level, boolean fromHer) {
        Vec3 h = home();
        double ang = this.f_19796_.m_188500_() * 6.2831854820251465;
        // Impact points fall on a random bearing 7 to 15 blocks from home and are snapped to the
        // ground when ground is found.
        double dist = 7.0 + this.f_19796_.m_188500_() * 8.0;
        Vec3 impact = groundOr(h.m_82520_(Math.cos(ang) * dist, 0.0, Math.sin(ang) * dist));
        Vec3 muzzle = fromHer
                ? h.m_82520_(Math.cos(ang) * 1.0, 3.0 + this.f_19796_.m_188500_() * 3.0, Math.sin(ang) * 1.0)
                : h.m_82520_(0.0, 0.5, 0.0);
        // Each lob deals 0.8 times the f_22281_ attribute, while a spit passes the full value.
        float dmg = (float) this.m_21133_(Attributes.f_22281_) * 0.8F;
        MotherOfFlamlingsFireballEntity.lob(level, this, muzzle, impact,
                6.0 + this.f_19796_.m_188500_() * 3.0,
                24 + this.f_19796_.m_188503_(10),
                dmg);
        // The sound plays on about half the lobs, so a barrage does not stack one sound per shell.
        if (this.f_19796_.m_188503_(2) == 0) {
            m_5496_(SoundEvents.f_11874_, 1.4F, 0.6F + this.f_19796_.m_188501_() * 0.3F);
        }
    }

    /** 口から相手（いなければ正面）へ火弾を吐く. */
    private void spit(ServerLevel level, @Nullable LivingEntity target) {
        Vec3 muzzle = mouth();
        Vec3 aim = target != null
                ? target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0)
                : muzzle.m_82549_(facing().m_82490_(10.0));
        MotherOfFlamlingsFireballEntity.spit(level, this, muzzle, target, aim,
                0.55, (float) this.m_21133_(Attributes.f_22281_));
        level.m_8767_(ParticleTypes.f_123744_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                20, 0.3, 0.3, 0.3, 0.08);
        m_5496_(SoundEvents.f_11705_, 2.0F, 0.6F);
        m_5496_(SoundEvents.f_11923_, 1.6F, 0.6F);
    }

    public Vec3 mouth() {
        return bodyPoint(0.0, 6.5, 0.8);
    }

    // 地中の相
    private void underground(ServerLevel level, int t) {
        // フライリンがいなくなったら地表に出る.
        if (t > 10 && t % 5 == 0 && flamlings().isEmpty()) {
            emerge(level);
            return;
        }
        // Shares eruptIn with finishAction; after each eruption the timer is reset to 120 to 159
        // ticks.
        if (--this.eruptIn <= 0) {
            this.eruptIn = 120 + this.f_19796_.m_188503_(40);
            boil(level, 2.0);
            m_5496_(SoundEvents.f_11913_, 1.4F, 0.6F);
            for (int i = 0; i < 6; i++) lob(level, false);
        }
    }

    // ---- フライリン房 --------------------------------------------------------
    private void callFlamlings(ServerLevel level) {
        // The count is read before digs is incremented, so the first call uses firstFlamlings and
        // every later call uses laterFlamlings.
        int want = digs == 0 ? MotherOfFlamlingsConfig.firstFlamlings() : MotherOfFlamlingsConfig.laterFlamlings();
        digs++;
        for (int i = 0; i < want; i++) {
            Vec3 pos = flamlingSpot(null);
            // A spot that cannot be placed is skipped, so fewer than want flamlings can appear.
            if (pos == null) continue;
            MotherOfFlamlingsFlamlingEntity.call(level, this, pos);
        }
    }

    /** home 周辺で生きている、自分に仕えるフライリン. */
    public List<MotherOfFlamlingsFlamlingEntity> flamlings() {
        return this.m_9236_().m_6443_(MotherOfFlamlingsFlamlingEntity.class,
                new AABB(BlockPos.m_274446_(home())).m_82400_(48.0),
                f -> f.m_6084_() && f.servesMother(this));
    }

    /** 房の中の着床点．被り無い・頭の上が空いている地点を返す. */
    @Nullable
    public Vec3 flamlingSpot(@Nullable MotherOfFlamlingsFlamlingEntity skip) {
        Vec3 h = home();
        List<MotherOfFlamlingsFlamlingEntity> others = flamlings();
        // Tries 16 random points 4 to 10 blocks from home. A point is rejected if no ground is
        // found, if its 0.9-wide, 2.1-tall box fails the level's m_45772_ check, or if another
        // flamling stands within 2.5 blocks.
        for (int i = 0; i < 16; i++) {
            double ang = this.f_19796_.m_188500_() * 6.2831854820251465;
            double dist = 4.0 + this.f_19796_.m_188500_() * 6.0;
            Vec3 p = groundAt(h.m_82520_(Math.cos(ang) * dist, 0.0, Math.sin(ang) * dist));
            if (p == null) continue;
            AABB box = new AABB(
                    p.f_82479_ - 0.45, p.f_82480_, p.f_82481_ - 0.45,
                    p.f_82479_ + 0.45, p.f_82480_ + 2.1f, p.f_82481_ + 0.45);
            if (!this.m_9236_().m_45772_(box)) continue;
            boolean clear = true;
            for (MotherOfFlamlingsFlamlingEntity o : others) {
                // Distances are compared squared (6.25). Passing skip lets an existing flamling
                // look for a new spot without counting itself.
                if (o != skip && o.m_20238_(p) < 2.5 * 2.5) {
                    clear = false;
                    break;
                }
            }
            if (clear) return p;
        }
        // After 16 failures it falls back to the ground 5 blocks out in a random flat direction,
        // with no crowding check; this can still be null.
        return groundAt(h.m_82549_(randomFlat().m_82490_(5.0)));
    }

    @Nullable
    private MotherOfFlamlingsSpotEntity spot(ServerLevel level) {
        List<MotherOfFlamlingsSpotEntity> list = level.m_6443_(MotherOfFlamlingsSpotEntity.class,
                new AABB(BlockPos.m_274446_(home())).m_82400_(3.0),
                s -> s.m_6084_() && s.ownedBy(this));
        // Takes the first live spot owned by this boss within 3 blocks of home; any extra spots
        // are ignored.
        return list.isEmpty() ? null : list.get(0);
    }

    private Vec3 groundOr(Vec3 p) {
        Vec3 g = groundAt(p);
        // Falls back to the unsnapped point, so callers always get a position.
        return g == null ? p : g;
    }

    @Nullable
    private Vec3 groundAt(Vec3 p) {
        BlockPos col = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
        // Scans from 3 blocks above p down to 5 below and takes the first cell that passes
        // m_83281_ while the block beneath fails it. The result keeps p's x and z and uses that
        // cell's integer y.
        for (int dy = 3; dy >= -5; dy--) {
            BlockPos head = col.m_6630_(dy);
            if (!m_9236_().m_8055_(head.m_7495_()).m_60812_(m_9236_(), head.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(head).m_60812_(m_9236_(), head).m_83281_()) {
                return new Vec3(p.f_82479_, head.m_123342_(), p.f_82481_);
            }
        }
        return null;
    }

    private net.minecraft.world.level.block.state.BlockState groundBlock(Vec3 p) {
        net.minecraft.world.level.block.state.BlockState s =
                m_9236_().m_8055_(BlockPos.m_274561_(p.f_82479_, p.f_82480_ - 0.5, p.f_82481_));
        // A cell that tests as air under m_60795_ is replaced by the default state of
        // Blocks.f_50134_, so the particle always gets a block to show.
        return s.m_60795_() ? Blocks.f_50134_.m_49966_() : s;
    }

    // 後始末
    @Override
    protected void cleanUp(ServerLevel level) {
        // Uses a 64-block box, wider than the 48 used by flamlings, so stragglers farther out are
        // cleared too.
        AABB area = new AABB(BlockPos.m_274446_(home())).m_82400_(64.0);
        boolean dying = this.m_21224_();
        for (MotherOfFlamlingsFlamlingEntity f :
                level.m_6443_(MotherOfFlamlingsFlamlingEntity.class, area, f -> f.servesMother(this))) {
            if (dying) {
                // Flamlings are killed on death and silently removed otherwise, for example on
                // despawn.
                if (f.m_6084_()) f.m_6074_();  // 死亡時は倒し、それ以外は消す.
            } else {
                f.m_146870_();
            }
        }
        for (MotherOfFlamlingsFireballEntity fb :
                level.m_6443_(MotherOfFlamlingsFireballEntity.class, area, fb -> fb.m_19749_() == this)) {
            fb.m_146870_();
        }
        for (MotherOfFlamlingsSpotEntity s :
                level.m_6443_(MotherOfFlamlingsSpotEntity.class, area, s -> s.belongsTo(this))) {
            // Spots fade on death and are removed right away otherwise.
            if (dying) s.fade();
            else s.m_146870_();
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (this.m_9236_() instanceof ServerLevel level) boil(level, 2.0);
    }

    // セーブ — home・潜った回数・イントロ待ち
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Home is written only once set. On load a missing HomeX leaves home null, and the next
        // server tick anchors the boss where it stands.
        if (this.home != null) {
            tag.m_128347_("HomeX", this.home.f_82479_);
            tag.m_128347_("HomeY", this.home.f_82480_);
            tag.m_128347_("HomeZ", this.home.f_82481_);
        }
        tag.m_128405_("Digs", this.digs);
        tag.m_128379_("IntroPending", this.introPending);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("HomeX")) {
            this.home = new Vec3(tag.m_128459_("HomeX"), tag.m_128459_("HomeY"), tag.m_128459_("HomeZ"));
        }
        // A missing key reads back as 0 or false, so an entity saved without these values loads
        // with no digs and no intro pending.
        this.digs = tag.m_128451_("Digs");
        this.introPending = tag.m_128471_("IntroPending");
    }

    // 音: 地中では鳴かない.
    @Nullable
    protected SoundEvent m_7515_() {
        // Returning null while buried silences the ambient sound in form 1.
        return isUnder() ? null : SoundEvents.f_11702_;
    }

    protected SoundEvent m_7975_(DamageSource src) {
        return SoundEvents.f_11704_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_11703_;
    }

    @Override
    public float m_6100_() {
        return 0.45F + this.f_19796_.m_188501_() * 0.1F;
    }

    @Override
    protected float m_6121_() {
        return 2.0F;
    }

    @Override
    public int m_8100_() {
        return 160;
    }
}
