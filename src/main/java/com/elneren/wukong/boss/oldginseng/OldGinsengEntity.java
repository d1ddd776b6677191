package com.elneren.wukong.boss.oldginseng;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * 老参怪 — a boss that spawns buried and bursts out of the ground once a foe comes within
 * {@link #WAKE_RANGE}. He fights with stomps, a three-hit combo, a ground smash and a root attack
 * that calls up ginsenglings to fight beside him.
 */
public class OldGinsengEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.9F;
    public static final float HEIGHT = 3.4F;

    public static final int BURIED = 1;
    public static final int EMERGE = 2;
    public static final int STOMP = 3;
    public static final int COMBO = 4;
    public static final int SMASH = 5;
    public static final int ROOT = 6;

    /** Knocked off balance once his poise breaks. */
    public static final int STAGGER = 7;
    public static final int ACTION_COUNT = 8;

    /** The moves he picks from. */
    public static final int[] MOVES = {STOMP, COMBO, SMASH, ROOT};

    // --- Length of each action, in ticks. ---
    public static final int BURIED_TICKS = 100;
    public static final int EMERGE_TICKS = 36;
    public static final int STOMP_TICKS = 46;
    public static final int COMBO_TICKS = 70;
    public static final int SMASH_TICKS = 58;
    public static final int ROOT_TICKS = 58;
    public static final int STAGGER_TICKS = 22;

    /** Ticks it takes him to rise out of the ground. */
    public static final int EMERGE_RISE = 18;
    // Ticks within each action at which its blows land.
    public static final int STOMP_AT = 22;
    public static final int COMBO_ARM = 12;
    public static final int COMBO_KICK = 26;
    public static final int COMBO_SLAM = 42;
    public static final int SMASH_AT = 20;
    public static final int SMASH_REST_END = 44;
    public static final int ROOT_PLUNGE = 16;
    public static final int ROOT_BURST = 18;
    public static final int ROOT_SPROUTS = 22;
    public static final int ROOT_PULL = 42;

    /** How close a foe has to come to wake him while buried. */
    public static final double WAKE_RANGE = 5.0;

    /** How far the roots reach. */
    public static final double ROOT_RADIUS = 4.5;

    /** Minimum gap between root plays, in ticks. */
    public static final int ROOT_COOLDOWN = 20 * 12;

    /** Colours for the earth effects and the paler light effects. */
    private static final int EARTH = 0xD8C9A0;
    private static final int PALE = 0xF2EAD2;

    private int lastMove = -1;
    /** Moves since his last long rest. */
    private int movesSinceBreather;
    private float poise;
    private boolean buryPending;
    /** Counts down between root plays, starting ready. */
    private int rootCooldown;

    // Last action seen while ticking, so the dimensions are refreshed when entering or leaving BURIED.
    private int lastSeenAction = -1;

    /** How deep, in blocks, the model sits while buried. */
    public static final float BURIED_DEPTH = 3.75F;

    public OldGinsengEntity(EntityType<? extends OldGinsengEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.GREEN);
        m_274367_(1.1F);
        f_21364_ = 140;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 360.0).m_22268_(Attributes.f_22281_, 16.0)
                .m_22268_(Attributes.f_22284_, 8.0).m_22268_(Attributes.f_22285_, 1.0)
                .m_22268_(Attributes.f_22278_, 0.9).m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.24).m_22268_(Attributes.f_22282_, 1.0);
    }

    @Override
    protected double configuredHealth() {
        return OldGinsengConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return OldGinsengConfig.damage();
    }

    @Override
    protected double keepDistance() {
        return 2.6;
    }

    @Override
    protected double walkSpeed() {
        return 0.95;
    }

    @Override
    protected double runSpeed() {
        return 1.2;
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Spawn with him already under the ground. A saved entity comes back buried through
        // m_7378_ below.
        buryPending = true;
        // buryPending is set before super and cleared by bury() afterwards, so a save made in
        // between still records him as buried.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        bury();
        return result;
    }

    /** Go under and wait. */
    public void bury() {
        buryPending = false;
        m_20242_(false);
        start(BURIED, BURIED_TICKS);
        // Runs after start so that m_6972_ already sees BURIED and hands back the small 1.0 by 0.7
        // box.
        m_6210_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return getAction() == BURIED ? EntityDimensions.m_20395_(1.0F, 0.7F) : super.m_6972_(pose);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        int action = getAction();
        if (action != lastSeenAction) {
            // BURIED has its own, smaller box, so refresh it on every change into or out of it.
            if (action == BURIED || lastSeenAction == BURIED) {
                m_6210_();
            }
            lastSeenAction = action;
        }
    }

    /**
     * How far below the ground the model is sunk, in blocks, as a function of the action and how
     * long it has been running.
     */
    public static float sunk(int action, float age) {
        if (action == BURIED) {
            return BURIED_DEPTH;
        }
        if (action == EMERGE) {
            float t = Mth.m_14036_(age / EMERGE_RISE, 0.0F, 1.0F);
            // Smoothstep easing from BURIED_DEPTH up to 0 over EMERGE_RISE ticks, slow at both
            // ends. At age 9, t = 0.5, the curve gives 0.5 and he sits 1.875 blocks down; from age
            // 18 on he is fully up.
            return BURIED_DEPTH * (1.0F - t * t * (3.0F - 2.0F * t));
        }
        return 0.0F;
    }

    // ------------------------------------------------------------------ tactical hooks

    @Override
    protected void tickCooldowns() {
        // Both are floored at zero. rootCooldown counts down one per tick, so ROOT_COOLDOWN's 240
        // ticks come to 12 seconds.
        poise = Math.max(0.0F, poise - 0.4F);
        rootCooldown = Math.max(0, rootCooldown - 1);
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Cannot be hit while underground or still rising.
        return action == BURIED || action == EMERGE;
    }

    // --------------------------------------------------------------------------- brain

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Takes half of each body's width off the centre distance, so the bands below measure
        // roughly surface to surface rather than centre to centre.
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5;
        // Roots need the cooldown run out and room for at least one more sprout under the
        // configured cap.
        boolean rootReady = rootCooldown == 0 && sprouts().size() < OldGinsengConfig.maxSprouts();

        // {move, weight}. Weighted, not scored.
        List<int[]> moves = new ArrayList<>();
        // Bands are gap under 2.6, 2.6 up to 6, then 6 and beyond. SMASH only reaches the first 4
        // blocks of the middle band, and ROOT only reaches out to 12 in the far one.
        if (gap < 2.6) {
            // Point blank: his own body is the threat.
            add(moves, STOMP, 3);
            add(moves, COMBO, 3);
            add(moves, SMASH, 2);
            add(moves, ROOT, rootReady ? 2 : 0);
        } else if (gap < 6.0) {
            add(moves, COMBO, 2);
            add(moves, SMASH, gap < 4.0 ? 2 : 0);
            add(moves, ROOT, rootReady ? 3 : 0);
            // One time in three the mid-range options are thrown away, so chooseMove returns false
            // and he starts nothing.
            if (f_19796_.m_188503_(3) == 0) {
                moves.clear(); // And sometimes he holds off instead.
            }
        } else {
            // Across the field: only the roots reach.
            add(moves, ROOT, rootReady && gap < 12.0 ? 1 : 0);
        }

        // Drops the previous move so he never repeats it twice running, and drops zero-weight
        // entries. If nothing is left, total is 0 and he starts no move this time.
        moves.removeIf(move -> move[0] == lastMove || move[1] <= 0);
        int total = 0;
        for (int[] move : moves) {
            total += move[1];
        }
        if (total == 0) {
            return false;
        }
        // Walks the cumulative weights. With COMBO 3, SMASH 2 and ROOT 2, total is 7: rolls 0–2
        // pick COMBO, 3–4 SMASH and 5–6 ROOT.
        int roll = f_19796_.m_188503_(total);
        for (int[] move : moves) {
            roll -= move[1];
            if (roll < 0) {
                return startMove(move[0]);
            }
        }
        // Not reached, since roll is below the sum of the weights and the loop always returns
        // first.
        return false;
    }

    private static void add(List<int[]> moves, int move, int weight) {
        moves.add(new int[] {move, weight});
    }

    public boolean startMove(int move) {
        // Only from idle (action 0), and only on the server.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = m_5448_();
        lastMove = move;
        movesSinceBreather++;
        switch (move) {
            case STOMP -> start(STOMP, STOMP_TICKS);
            case COMBO -> start(COMBO, COMBO_TICKS);
            case SMASH -> start(SMASH, SMASH_TICKS);
            case ROOT -> {
                start(ROOT, ROOT_TICKS);
                // Starts the cooldown the moment the move begins, not when it ends.
                rootCooldown = ROOT_COOLDOWN;
            }
            default -> {
                return false;
            }
        }
        faceFoe(target);
        return true;
    }

    /** Keeps him from starting a move for at least the given number of ticks. */
    public void holdMoves(int ticks) {
        // Math.max means this only lengthens an existing wait and never shortens it.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    /** Makes the root move available at once. */
    public void readyRoot() {
        rootCooldown = 0;
    }

    private void breather() {
        // Every third move, a longer rest.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(EMERGE_TICKS);
        } else {
            rest(14 + f_19796_.m_188503_(10));
        }
    }

    // ------------------------------------------------------------------ performances

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case BURIED -> buried(level, target, t);
            case EMERGE -> emerge(level, target, t);
            case STOMP -> stomp(level, target, t);
            case COMBO -> combo(level, target, t);
            case SMASH -> smash(level, target, t);
            case ROOT -> takeRoot(level, target, t);
            case STAGGER -> {
                // Reeling away. No turning, no planting.
                if (t < 5) {
                    // A small step backward for the first 5 ticks, then he stands still.
                    stepForward(-0.07);
                } else {
                    still();
                }
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // When the buried time runs out with nobody near, he comes up anyway, so he never stays
        // under longer than BURIED_TICKS per bury().
        if (action == BURIED) {
            burstOut(level, target);
            return;
        }
        breather();
    }

    private void buried(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        m_20256_(Vec3.f_82478_);
        if (t % 20 == 0) {
            level.m_8767_(ParticleTypes.f_123748_, m_20185_(), m_20186_() + 0.6, m_20189_(), 2, 0.3, 0.2, 0.3, 0.0);
        }
        // Wake on the current target if it is close, otherwise on the nearest foe player in range.
        LivingEntity near = target;
        // Falls back to a search when the current target is null, dead or out of WAKE_RANGE.
        if (near == null || !near.m_6084_() || near.m_20270_(this) > WAKE_RANGE) {
            near = level.m_5788_(m_20185_(), m_20186_(), m_20189_(), WAKE_RANGE,
                    e -> e instanceof Player player && isFoe(player));
        }
        // Waits until after tick 4 of BURIED before waking, and checks the distance again because
        // near may still be the old target.
        if (near != null && near.m_20270_(this) <= WAKE_RANGE && t > 4) {
            // An existing target is kept, even when it is not the one that woke him.
            if (m_5448_() == null) {
                m_6710_(near);
            }
            burstOut(level, near);
        }
    }

    private void burstOut(ServerLevel level, @Nullable LivingEntity target) {
        faceFoe(target);
        start(EMERGE, EMERGE_TICKS);
        // Comes after start(EMERGE) so the box grows back to full size on this very tick rather
        // than waiting for m_8119_.
        m_6210_();
        earthBurst(level, m_20182_(), 2.2);
        m_5496_(SoundEvents.f_144206_, 3.0F, 0.5F);
        m_5496_(SoundEvents.f_12601_, 1.5F, 0.5F);
        tellNearby("message.wukong.old_ginseng_guai.emerge", ChatFormatting.GREEN);
    }

    private void emerge(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        // Bits fly on even ticks 0–16 while he rises, the sounds play at tick 18, and falling
        // earth shows on ticks 20–26.
        if (t < EMERGE_RISE && t % 2 == 0) {
            earthBits(level, m_20182_(), 1.6);
        }
        if (t == EMERGE_RISE) {
            m_5496_(SoundEvents.f_144209_, 2.5F, 0.5F);
            m_5496_(SoundEvents.f_12362_, 1.5F, 0.6F);
        }
        if (t > EMERGE_RISE && t < 28 && t % 2 == 0) {
            // Earth falling off him as his head breaks the surface.
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152549_.m_49966_()),
                    m_20185_(), m_20186_() + 2.5, m_20189_(), 12, 0.7, 0.8, 0.7, 0.1);
        }
    }

    private void stomp(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Turning stops at tick 14, eight ticks before the blow, so the stomp lands where he faced
        // at that moment.
        if (t < STOMP_AT - 8) {
            faceFoe(target);
        }
        if (t == 4) {
            groan(0.55F);
        }
        if (t == STOMP_AT) {
            Vec3 foot = groundOr(bodyPoint(0.55, 0.0, 0.6));
            strikeAround(foot, 3.0, 1.3F, 0.8, 0.35);
            earthBurst(level, foot, 2.2);
            // A ring along the ground showing where the stomp hit.
            DivineLightEntity.ring(level, foot.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), 3.0, EARTH, 0.3F, 8);
            m_5496_(SoundEvents.f_11913_, 1.2F, 0.6F);
            m_5496_(SoundEvents.f_12037_, 2.5F, 0.5F);
        }
    }

    /** Three hits: a wide arm swing, a kick, then a slam, with short steps forward between them. */
    private void combo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // He turns during ticks 0–7, 16–21 and 30–35, staying locked on each hit's direction for a
        // few ticks around it.
        if (t < COMBO_ARM - 4 || (t >= COMBO_ARM + 4 && t < COMBO_KICK - 4) || (t >= COMBO_KICK + 4 && t < COMBO_KICK + 10)) {
            faceFoe(target);
        }
        // Bigger steps on ticks 34–42 close in for the slam, and small steps on ticks 9–12 and
        // 22–25 come just before the arm swing and the kick.
        if (t >= COMBO_KICK + 8 && t <= COMBO_SLAM) {
            stepForward(0.2);
        } else if ((t >= COMBO_ARM - 3 && t <= COMBO_ARM) || (t >= COMBO_KICK - 4 && t <= COMBO_KICK - 1)) {
            stepForward(0.1);
        } else {
            still();
        }
        if (t == 3) {
            groan(0.6F);
        }
        if (t == COMBO_ARM) {
            swing(level, 3.8, 80.0, 0.8F, 0.6, 0.1, true);
        } else if (t == COMBO_KICK) {
            swing(level, 3.4, 45.0, 0.9F, 1.0, 0.25, false);
            m_5496_(SoundEvents.f_12314_, 2.0F, 0.6F);
        } else if (t == COMBO_SLAM) {
            strike(3.4, 100.0, 1.2F, 1.4, 0.3);
            Vec3 at = groundOr(bodyPoint(-0.6, 0.0, 1.4));
            earthBurst(level, at, 1.6);
            m_5496_(SoundEvents.f_12316_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_12037_, 2.0F, 0.6F);
        }
    }

    private void smash(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < SMASH_AT - 6) {
            faceFoe(target);
        }
        if (t == 4) {
            groan(0.5F);
        }
        Vec3 fist = groundOr(bodyPoint(-0.7, 0.0, 2.0));
        if (t == SMASH_AT) {
            strikeAround(fist, 2.6, 1.4F, 0.7, 0.4);
            earthBurst(level, fist, 2.0);
            // Shows how far the smash reaches.
            DivineLightEntity.burst(level, fist.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 2.6, EARTH, 0.3F, 7);
            m_5496_(SoundEvents.f_11913_, 1.4F, 0.55F);
            m_5496_(SoundEvents.f_144206_, 2.5F, 0.6F);
        }
        // Puffs of ground appear on ticks 24, 30, 36 and 42, between the blow and SMASH_REST_END.
        if (t > SMASH_AT && t < SMASH_REST_END && t % 6 == 0) {
            // His arm resting in the crater.
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(fist)),
                    fist.f_82479_, fist.f_82480_ + 0.3, fist.f_82481_, 4, 0.3, 0.1, 0.3, 0.05);
        }
        if (t == SMASH_REST_END) {
            earthBits(level, fist, 0.8);
            m_5496_(SoundEvents.f_144206_, 1.5F, 0.8F);
        }
    }

    private void takeRoot(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < ROOT_PLUNGE - 4) {
            faceFoe(target);
        }
        if (t == 3) {
            groan(0.45F);
        }
        Vec3 hands = groundOr(bodyPoint(0, 0, 1.6));
        if (t == ROOT_PLUNGE) {
            earthBits(level, hands, 1.2);
            m_5496_(SoundEvents.f_144206_, 3.0F, 0.5F);
        }
        if (t == ROOT_BURST) {
            // The roots themselves: damage out to the edge of their reach.
            strikeAround(m_20182_(), ROOT_RADIUS, 1.0F, 0.9, 0.55);
            // Twelve spots at 30-degree steps on a circle of 0.7 × ROOT_RADIUS, which comes to
            // 3.15 blocks.
            for (int i = 0; i < 12; i++) {
                double a = i * 6.2831855F / 12.0F;
                Vec3 spot = groundOr(m_20182_().m_82520_(Math.cos(a) * ROOT_RADIUS * 0.7, 0, Math.sin(a) * ROOT_RADIUS * 0.7));
                earthBits(level, spot, 0.9);
            }
            DivineLightEntity.ring(level, m_20182_().m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), ROOT_RADIUS, EARTH, 0.35F, 9);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), ROOT_RADIUS, PALE, 0.3F, 8);
            m_5496_(SoundEvents.f_11913_, 1.5F, 0.5F);
            m_5496_(SoundEvents.f_144209_, 3.0F, 0.6F);
        }
        if (t == ROOT_SPROUTS) {
            // room can be zero or below when sprouts already meet or pass the cap, and then count
            // is not positive, so nothing is called and no message is sent.
            int room = OldGinsengConfig.maxSprouts() - sprouts().size();
            int count = Math.min(room, 2 + f_19796_.m_188503_(2));
            for (int i = 0; i < count; i++) {
                callSprout(level, target, i, count);
            }
            if (count > 0) {
                tellNearby("message.wukong.old_ginseng_guai.ginsenglings", ChatFormatting.GREEN);
            }
        }
        // Ground puffs at the hands every fourth tick from 20 to 40.
        if (t > ROOT_PLUNGE && t < ROOT_PULL && t % 4 == 0) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(hands)),
                    hands.f_82479_, hands.f_82480_ + 0.2, hands.f_82481_, 5, 0.6, 0.1, 0.6, 0.05);
        }
        if (t == ROOT_PULL) {
            earthBits(level, hands, 1.0);
            m_5496_(SoundEvents.f_144206_, 2.0F, 0.7F);
        }
    }

    private void callSprout(ServerLevel level, @Nullable LivingEntity target, int index, int count) {
        OldGinsengSproutEntity sprout = OldGinsengRegistry.SPROUT.get().m_20615_(level);
        if (sprout == null) {
            return;
        }
        Vec3 toward = target == null
                ? facing()
                : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        // A target straight above or below gives a near-zero horizontal vector, which cannot be
        // normalised, so facing() is used in its place.
        toward = toward.m_82556_() < 1.0E-4 ? facing() : toward.m_82541_();
        // Fans the sprouts out around the centre line: offsets of -0.45 and 0.45 for two, and
        // -0.9, 0 and 0.9 for three.
        double spread = (index - (count - 1) * 0.5) * 0.9;
        Vec3 dir = toward.m_82524_((float) spread);
        // Place it along an open line out from his body rather than through walls.
        Vec3 at = openTowards(m_20182_().m_82520_(0, 1.0, 0), m_20182_().m_82549_(dir.m_82490_(2.8 + f_19796_.m_188500_() * 1.2)).m_82520_(0, 1.0, 0));
        Vec3 ground = groundOr(new Vec3(at.f_82479_, m_20186_(), at.f_82481_));
        // Turns dir into a yaw in degrees (57.2957… is 180/π), less 90, so the sprout faces
        // outward along its spawn line.
        sprout.m_7678_(ground.f_82479_, ground.f_82480_, ground.f_82481_, (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.29577951308232) - 90.0F, 0.0F);
        sprout.servedBy(this);
        if (target != null) {
            sprout.m_6710_(target);
        }
        level.m_7967_(sprout);
        earthBurst(level, ground, 1.0);
    }

    /** His living sprouts within 48 blocks. */
    public List<OldGinsengSproutEntity> sprouts() {
        // Only sprouts inside 48 blocks count toward the cap, while cleanUp withers every one of
        // his out to 64.
        return m_9236_().m_6443_(OldGinsengSproutEntity.class, m_20191_().m_82400_(48.0),
                sprout -> sprout.m_6084_() && sprout.servedBy() == this);
    }

    // ----------------------------------------------------------------------- striking

    private void swing(ServerLevel level, double reach, double halfAngle, float damage, double knock, double lift, boolean flourish) {
        strike(reach, halfAngle, damage, knock, lift);
        Vec3 forward = facing();
        // forward turned 90 degrees in the horizontal plane, from (x, z) to (z, -x).
        Vec3 side = new Vec3(forward.f_82481_, 0, -forward.f_82479_);
        double h = Math.toRadians(halfAngle);
        Vec3 arm = m_20182_().m_82520_(0, flourish ? 1.8 : 0.7, 0);
        // The arc starts halfAngle to one side of forward and sweeps 2h. For halfAngle 80 that
        // comes to a 160-degree sweep.
        Vec3 sweeping = forward.m_82490_(Math.cos(h)).m_82549_(side.m_82490_(Math.sin(h)));
        DivineLightEntity.arc(level, arm, new Vec3(0, -1, 0), sweeping, 2 * h, reach * 0.85, 0.5F, PALE, 8);
        // Where the swing lands.
        Vec3 fist = arm.m_82549_(forward.m_82490_(reach * 0.7));
        level.m_8767_(ParticleTypes.f_123766_, fist.f_82479_, fist.f_82480_, fist.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_12357_, 1.2F, 0.8F);
    }

    // ------------------------------------------------------------------------ effects

    private void earthBurst(ServerLevel level, Vec3 at, double scale) {
        earthBits(level, at, scale);
        dustBurst(level, at, scale);
        DivineLightEntity.burst(level, at.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), scale * 1.1, EARTH, 0.28F, 7);
    }

    private void earthBits(ServerLevel level, Vec3 at, double scale) {
        BlockState ground = groundBlock(at);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (30 * scale), scale * 0.5, 0.4, scale * 0.5, 0.2);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152549_.m_49966_()), at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (16 * scale), scale * 0.5, 0.4, scale * 0.5, 0.2);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152548_.m_49966_()), at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                (int) (8 * scale), scale * 0.4, 0.4, scale * 0.4, 0.15);
    }

    private BlockState groundBlock(Vec3 at) {
        BlockState ground = m_9236_().m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        // An air block under the point is swapped for Blocks.f_50493_, so the particles always
        // have a block state.
        return ground.m_60795_() ? Blocks.f_50493_.m_49966_() : ground;
    }

    /**
     * The point at the given x/z, lifted or lowered to the first spot near his own height that has
     * a solid block below and open space above; his own height if there is none.
     */
    private Vec3 groundOr(Vec3 at) {
        // The 0.01 nudge lifts a height sitting just under a whole number into the block he stands
        // in before BlockPos rounds it.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, m_20186_() + 0.01, at.f_82481_);
        // Tries from two blocks above down to three below, highest first, and takes the first spot
        // with collision below and none at the feet.
        for (int dy = 2; dy >= -3; dy--) {
            BlockPos feet = base.m_6630_(dy);
            if (!m_9236_().m_8055_(feet.m_7495_()).m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return new Vec3(at.f_82479_, m_20186_(), at.f_82481_);
    }

    private void groan(float pitch) {
        m_5496_(SoundEvents.f_12356_, 1.6F, pitch);
        m_5496_(SoundEvents.f_12638_, 1.5F, 0.5F);
    }

    // ---------------------------------------------------------------- release overrides

    /**
     * Clears the victim's remaining invulnerability when it was his own earlier blow that set it
     * and more than half of it is left, so the hits of one attack can all land.
     */
    @Override
    protected boolean hurtFoe(LivingEntity victim, float amount, Vec3 shove, double reach, double spread) {
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, amount, shove, reach, spread);
    }

    /** Takes 40% more damage from sources in the f_268745_ damage type tag. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
            // For example, a blow of 20 becomes 28.
            amount *= 1.4F;
        }
        return super.m_6469_(source, amount);
    }

    // ----------------------------------------------------------------- broken guard

    /**
     * He builds up poise as he is hit; once it reaches 50 while he can be staggered, he staggers
     * and it resets.
     */
    @Override
    protected void reactToBlow(DamageSource source, float damage) {
        // Poise drains 0.4 per tick in tickCooldowns, so a full 50 fades away in 125 ticks without
        // fresh hits.
        poise += damage;
        // While he cannot stagger, poise is neither reset nor capped, so the next blow taken in an
        // allowed action staggers him if it is still at 50 or more.
        if (poise >= 50.0F && canStagger(getAction())) {
            poise = 0.0F;
            m_5496_(SoundEvents.f_12360_, 2.0F, 0.6F);
            start(STAGGER, STAGGER_TICKS);
        }
    }

    private static boolean canStagger(int action) {
        // Only while idle, stomping or smashing.
        return action == 0 || action == STOMP || action == SMASH;
    }

    // ------------------------------------------------------------------------- misc

    @Override
    protected void cleanUp(ServerLevel level) {
        for (OldGinsengSproutEntity sprout : level.m_6443_(OldGinsengSproutEntity.class,
                m_20191_().m_82400_(64.0), sprout -> sprout.servedBy() == this)) {
            sprout.wither();
        }
    }

    /** Saves whether he is buried or about to be. */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Also true while buryPending is set, so a save made before bury() runs still brings him
        // back underground.
        tag.m_128379_("Buried", getAction() == BURIED || buryPending);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128471_("Buried")) {
            // Buried on the next server-side step rather than here.
            buryPending = true;
        }
    }

    @Override
    public void m_8107_() {
        // Only on the server, and before super, so he is already BURIED when the rest of this step
        // runs.
        if (buryPending && !m_9236_().f_46443_) {
            bury();
        }
        super.m_8107_();
    }

    // -------------------------------------------------------------------------- sound

    @Override
    @Nullable
    protected SoundEvent m_7515_() {
        // Silent while buried.
        return getAction() == BURIED ? null : SoundEvents.f_12356_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12360_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12359_;
    }

    @Override
    public float m_6100_() {
        // Low pitch, 0.5 plus a small random amount scaled by 0.1.
        return 0.5F + this.f_19796_.m_188501_() * 0.1F;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_144210_, 1.6F, 0.6F);
        m_5496_(SoundEvents.f_12638_, 0.8F, 0.5F);
    }

    @Override
    public int m_8100_() {
        return 200;
    }

    /** Only pushable while idle. */
    @Override
    public boolean m_6094_() {
        return getAction() == 0 && super.m_6094_();
    }

    /** Does not shove players, and shoves nothing while buried. */
    @Override
    protected void m_7324_(Entity entity) {
        if (!(entity instanceof Player) && getAction() != BURIED) {
            super.m_7324_(entity);
        }
    }

    public boolean m_6063_() {
        return false;
    }
}
