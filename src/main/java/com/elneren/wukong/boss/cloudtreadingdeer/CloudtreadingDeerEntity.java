/*
 * Drives a two-form boss through the hooks it overrides from ChapterBossEntity. checkPhases and
 * chooseMove pick an entry action, and startMove sets its cooldowns and starts it. whileActing
 * then runs that action's effects against the tick argument t, and finishAction chains each tell
 * into its strike, the strike into a rest, or the crouch, hop and land actions into a slam.
 * Cooldowns, the scream and tornado window, the hop counter and the knockdown timer are private
 * fields that tickCooldowns lowers by one per call. Incoming damage can trigger a dodge, is scaled
 * by damage tags, never takes frost-form health below 1, and can cause a knockdown. The two part
 * hitboxes are moved each tick to match the current action, and cleanUp discards the tornadoes,
 * gusts, blood balls and pools this body owns.
 */
package com.elneren.wukong.boss.cloudtreadingdeer;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * 云踏神鹿 — 两形态章节 boss。
 *
 * <p><ul>
 *   <li><b>霜形</b>：冲撞 / 旋击 (带风刃) / 后踢；血量跌破 70% 后可<b>唳啸</b>，掀飞近身者并卷起旋风；
 *       旋风存续期间可连跳后砸地，落地后喘息。命中附冰冻与缓慢。</li>
 *   <li><b>血形</b>：霜形血量见底 (保留 1 血) 时变身；改用红雾唾液、血池与血球，命中附中毒，免疫中毒。</li>
 * </ul>
 * 受到重击时站定则侧跃闪避，否则可能被击倒。
 */
public class CloudtreadingDeerEntity extends ChapterBossEntity {

    /**
     * Body size constants, kept next to the part sizes passed in the constructor (1.8 by 2.2 and
     * 2.2 by 2.4).
     */
    public static final float WIDTH = 2.6F;
    public static final float HEIGHT = 4.4F;

    /**
     * Form ids compared with getForm(); only BLOOD is tested directly, so any form other than
     * BLOOD counts as frost form.
     */
    public static final int FROST = 0;
    public static final int BLOOD = 1;

    // —— 动作 ————————————————————————————————————————————————
    public static final int INTRO = 1;            // 登场
    public static final int SHOVE_TELL = 2;       // 低头蓄冲
    public static final int SHOVE = 3;            // 冲撞
    public static final int WHIRL_TELL = 4;       // 旋击蓄势
    public static final int WHIRL = 5;            // 旋击 + 风刃
    public static final int KICK_TELL = 6;        // 后踢蓄势
    public static final int KICK = 7;             // 后蹄猛踢
    public static final int SCREAM = 8;           // 唳啸 (召旋风)
    public static final int LEAP_CROUCH = 9;      // 蓄跃
    public static final int LEAP_AIR = 10;        // 飞身
    public static final int LEAP_LAND = 11;       // 落
    public static final int SLAM_AIR = 12;        // 砸地腾空 (连跳之后)
    public static final int SLAM_LAND = 13;       // 蹄落震波
    public static final int WINDED = 14;          // 喘息弱点
    public static final int SPRAY_REAR = 15;      // 血形扬首蓄唾
    public static final int SPRAY = 16;           // 红雾唾液
    public static final int BALLS_SUMMON = 17;    // 喷血抬球
    public static final int BALLS_THROW = 18;     // 掷球
    public static final int TRANSFORM = 19;       // 变身血形
    public static final int DODGE = 20;           // 侧跃闪避
    public static final int KNOCKED = 21;         // 击倒 (2s)
    public static final int GET_UP = 22;          // 起身 (0.8s)
    /**
     * One past the highest action id (GET_UP = 22), so it is the number of action slots if 0
     * counts as the idle slot that startMove requires.
     */
    public static final int ACTION_COUNT = 23;

    /**
     * Exactly the seven ids that startMove's switch accepts; every other id falls to its default
     * branch and returns false.
     */
    public static final int[] MOVES = {SHOVE_TELL, WHIRL_TELL, KICK_TELL, SCREAM, LEAP_CROUCH,
                                        SPRAY_REAR, BALLS_SUMMON};

    // —— 时长 ————————————————————————————————————————————————
    public static final int INTRO_TICKS = 44;
    /**
     * Durations in ticks for start(...). Each *_AT constant below is matched against t in
     * whileActing, so it has to stay below the duration of the action it belongs to.
     */
    public static final int SHOVE_TELL_TICKS = 14;
    public static final int SHOVE_TICKS = 16;
    public static final int WHIRL_TELL_TICKS = 20;
    public static final int WHIRL_TICKS = 18;
    public static final int KICK_TELL_TICKS = 9;
    public static final int KICK_TICKS = 16;
    public static final int SCREAM_TICKS = 36;
    public static final int LEAP_CROUCH_TICKS = 7;
    public static final int LEAP_AIR_TICKS = 14;
    public static final int LEAP_LAND_TICKS = 6;
    public static final int SLAM_AIR_TICKS = 20;
    public static final int SLAM_LAND_TICKS = 12;
    public static final int WINDED_TICKS = 50;
    public static final int SPRAY_REAR_TICKS = 18;
    public static final int SPRAY_TICKS = 30;
    public static final int BALLS_SUMMON_TICKS = 22;
    public static final int BALLS_THROW_TICKS = 32;
    public static final int TRANSFORM_TICKS = 72;
    public static final int DODGE_TICKS = 12;
    public static final int KNOCKED_TICKS = 40;
    public static final int GET_UP_TICKS = 16;

    // —— 数值 ————————————————————————————————————————————————
    /** 一次 ≥ 此伤判 “重击” — 站定时触发侧跃闪避，否则可能被击倒。 */
    public static final float HEAVY_BLOW = 22.0F;

    /** 唳啸后至少经过这么多 tick 才能起跳。*/
    public static final int LEAPS_AFTER = 200;

    /**
     * SHOVE_AT is used twice: at t = 4 of SHOVE_TELL for dust and a stamp sound, and again at t =
     * 4 of SHOVE for the actual strike.
     */
    public static final int SHOVE_AT = 4;
    public static final int WHIRL_AT = 4;
    public static final int KICK_AT = 3;
    /**
     * The same offset sets tornadoesUntil in startMove and in screamedForTest, so the tornado
     * window is counted from the tick the tornadoes appear, not from the start of the scream.
     */
    public static final int TORNADO_AT = 14;             // 唳啸第几 tick 卷起旋风
    public static final int SPRAY_SLAM_AT = 2;
    /**
     * Inside TRANSFORM (72 ticks), red mist gathers until tick 22, the form switches at 22, and
     * the head rises at 34. placeParts also uses RISE_AT to stop the crouch and lift the head from
     * 34 to 56.
     */
    public static final int TRANSFORM_BURST_AT = 22;
    public static final int TRANSFORM_RISE_AT = 34;

    /**
     * hopsLeft starts at this value and finishAction lowers it after each landing. With 3 the
     * sequence is hop, hop, hop, then slam, because the slam is chosen once hopsLeft reaches 0.
     */
    public static final int HOPS = 3;
    public static final int TORNADOES = 5;
    public static final int BALLS = 5;

    /** phasesDone 中 “血量跌破 70%、唳啸可用” 的标位。*/
    private static final int TORNADO_70 = 1;

    // —— 部件索引 ——————————————————————————————————————————————
    public static final int PART_HEAD = 0;
    public static final int PART_REAR = 1;
    /**
     * Array length for parts. The two index constants serve both as array slots and as offsets in
     * the entity ids given to the parts.
     */
    public static final int PARTS = 2;

    /**
     * Created once in the constructor and never replaced. Both getParts and parts() return this
     * same array.
     */
    private final CloudtreadingDeerPart[] parts;

    // —— 战斗状态 ——————————————————————————————————————————————
    private boolean introPending;
    /**
     * Last move id passed to startMove; -1 means none yet. chooseMove lowers that move's weight by
     * 2 when it is offered again.
     */
    private int lastMove = -1;
    /**
     * Hops still to make in the current leap chain. It is set to HOPS when LEAP_CROUCH starts and
     * lowered in finishAction on LEAP_LAND.
     */
    private int hopsLeft;
    private int tornadoCooldown;
    private int ballsCooldown;
    private int sprayCooldown;
    private int kickCooldown;
    /**
     * Tick stamps taken from f_19797_. While tornadoesUntil is -1, tornadoesUp is false for any
     * tick count of 0 or more, so leaps stay locked until the first scream.
     */
    private int screamedAt = -1;
    private int tornadoesUntil = -1;
    /**
     * Stops a second leap chain from starting inside the same tornado window. Each scream clears
     * it and each LEAP_CROUCH sets it.
     */
    private boolean leaptThisWave;
    /**
     * Set to 200 by knockDown and lowered once per tickCooldowns call. A heavy blow can only knock
     * the body down while this is 0.
     */
    private int knockCooldown;

    /**
     * Only the server side replaces the base health attribute with the phase-one value from
     * CloudtreadingDeerConfig and then fills health to that maximum. The client keeps the
     * attribute default until it gets synced.
     */
    public CloudtreadingDeerEntity(EntityType<? extends CloudtreadingDeerEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        m_274367_(1.5F); // 可跨 1.5 格台阶
        this.f_21364_ = 300; // 击杀经验
        if (!level.f_46443_) {
            m_21051_(Attributes.f_22276_).m_22100_(CloudtreadingDeerConfig.phaseOneHealth());
            m_21153_(m_21233_());
        }
        this.parts = new CloudtreadingDeerPart[PARTS];
        parts[PART_HEAD] = new CloudtreadingDeerPart(this, PART_HEAD, "head", 1.8F, 2.2F);
        parts[PART_REAR] = new CloudtreadingDeerPart(this, PART_REAR, "rear", 2.2F, 2.4F);
        // Takes parts.length + 1 consecutive ids from the shared counter, so the body gets the
        // first id and each part the next one. The overridden m_20234_ below hands them out as id
        // + i + 1.
        m_20234_(f_19843_.getAndAdd(parts.length + 1) + 1);
    }

    /**
     * Base attribute values. The 525 for f_22276_ is overwritten on the server by the constructor
     * and later by the blood-form switch, so it matters mainly until then.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 525.0D)
                .m_22268_(Attributes.f_22281_, 23.0D)
                .m_22268_(Attributes.f_22284_, 7.0D)
                .m_22268_(Attributes.f_22285_, 1.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.30D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    @Override
    protected double configuredHealth() { return CloudtreadingDeerConfig.health(); }
    @Override
    protected double configuredDamage() { return CloudtreadingDeerConfig.damage(); }

    public boolean isBloodForm() { return getForm() == BLOOD; }

    @Override
    protected boolean isUntouchableAction(int action) {
        // These actions are exempt from knockdown in the overridden damage method, and reactToBlow
        // will not start the transform during them.
        return action == INTRO || action == SCREAM || action == TRANSFORM
                || action == DODGE
                || action == LEAP_CROUCH || action == LEAP_AIR
                || action == LEAP_LAND || action == SLAM_AIR;
    }

    // —— 旋风 / 跳跃窗口 ————————————————————————————————————————

    /** 唳啸召出的旋风是否仍在存续期内。*/
    public boolean tornadoesUp() { return tornadoesUntil > f_19797_; }
    /** 仅霜形、旋风存续期内、本轮尚未跳过、且距唳啸已过 200 tick 时才可起跳。*/
    public boolean leapsReady() {
        // Leaps need frost form, a live tornado window, no chain yet in this window, and at least
        // 200 ticks since the scream. Example: a scream at tick 1000 with a tornado window of 400
        // ticks gives tornadoesUntil = 1414, so leaps are open from tick 1200 to 1413.
        return !isBloodForm() && tornadoesUp() && !leaptThisWave && f_19797_ - screamedAt >= 200;
    }

    /** 测试钩子：当作 ticksAgo 之前刚唳啸过，并重置本轮跳跃。*/
    public void screamedForTest(int ticksAgo) {
        // Recomputes both the scream stamp and the tornado deadline from ticksAgo, exactly as
        // startMove does for a real scream, so leapsReady can be tested without waiting.
        this.screamedAt = f_19797_ - ticksAgo;
        this.tornadoesUntil = screamedAt + TORNADO_AT + CloudtreadingDeerConfig.tornadoTicks();
        this.leaptThisWave = false;
    }

    @Override protected boolean dropsRelicNow() { return isBloodForm(); }
    @Override protected double keepDistance() { return 4.0; }
    @Override protected double walkSpeed() { return 1.0; }
    @Override protected double runSpeed() { return 1.45; }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level,
            DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData data,
            @Nullable CompoundTag tag) {
        // Marks a fresh spawn so that the next checkPhases call plays INTRO once before any move
        // is picked.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /** 直接切换为血形并回满血，不播变身动作。*/
    public void becomeBloodForm() {
        // Does nothing on a dead body. Unlike the transform path, it does not discard tornadoes or
        // clear poison.
        if (!m_6084_()) return;
        setForm(BLOOD);
        m_21051_(Attributes.f_22276_).m_22100_(CloudtreadingDeerConfig.health());
        m_21153_(m_21233_());
    }

    // —— 函数测试钩子 —————————————————————————————————————————

    public void tornadoesForTest(boolean allowed) {
        // Sets or clears the TORNADO_70 bit that chooseMove checks before offering SCREAM, and
        // zeroes the tornado cooldown so the scream can be picked at once.
        this.phasesDone = allowed ? (phasesDone | TORNADO_70) : (phasesDone & ~TORNADO_70);
        this.tornadoCooldown = 0;
    }

    // —— 声音 ————————————————————————————————————————————————

    @Override
    protected SoundEvent m_7515_() {
        // Ambient sound changes with the form; the hurt and death sounds below are the same in
        // both forms.
        return isBloodForm() ? SoundEvents.f_12356_ : SoundEvents.f_144171_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_144146_; }

    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_144172_; }

    @Override
    public float m_6100_() { return 0.5F + this.f_19796_.m_188501_() * 0.1F; }

    @Override
    protected float m_6121_() { return 2.0F; }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12035_, 0.9F, 0.7F);
    }

    // —— 部件 ————————————————————————————————————————————————

    @Override public boolean isMultipartEntity() { return true; }
    @Override public PartEntity<?>[] getParts() { return parts; }
    /**
     * Same array as getParts, typed as CloudtreadingDeerPart so callers can use its part-specific
     * methods.
     */
    public CloudtreadingDeerPart[] parts() { return parts; }

    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        // parts is still null if this runs before the field is assigned in the constructor, so the
        // guard skips the loop then. Later calls keep each part at id + i + 1.
        if (this.parts != null) {
            for (int i = 0; i < this.parts.length; i++) this.parts[i].m_20234_(id + i + 1);
        }
    }

    // —— 移动 / 物理 ————————————————————————————————————————————

    @Override public boolean m_6094_() { return false; }
    /**
     * These overrides do nothing, so the body ignores the calls routed through them.
     */
    @Override protected void m_6138_() {}
    @Override public void m_7334_(Entity entity) {}
    @Override public void m_5997_(double x, double y, double z) {}

    @Override
    public AABB m_6921_() {
        return m_20191_().m_82377_(4.0D, 3.0D, 4.0D);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Parts are moved after super.m_8119_ so their positions use this tick's body position and
        // facing.
        placeParts();
    }

    private void placeParts() {
        int action = getAction();
        // The client reads a smoothed action age and the server reads stageTime, so both sides
        // place the parts from the same action clock.
        float age = m_9236_().f_46443_ ? actionAge(0.0F) : this.stageTime;
        float rear = 0.0F;           // 0..1 后仰抬头程度
        double sink = 0.0;           // 俯身下沉量 (格)
        switch (action) {
            case SCREAM: rear = 0.3F; break;
            // Example: at age 6 of SPRAY_REAR rear is 0.5, which puts the head 0.5 higher and 0.8
            // further back than the default offsets 4.0 and 2.9.
            case SPRAY_REAR: rear = Mth.m_14036_(age / 12.0F, 0.0F, 1.0F); break;
            case SPRAY: rear = Math.max(0.0F, 1.0F - age / 3.0F); break;
            case TRANSFORM: rear = (age > TRANSFORM_RISE_AT && age < TRANSFORM_RISE_AT + 22) ? 1.0F : 0.0F; break;
            default: break;
        }
        // Crouching actions lower the head by 1.6 and push it 0.48 forward. For SHOVE_TELL the
        // head offsets become 2.4 and 3.38.
        if (action == SHOVE_TELL || action == SHOVE || action == WHIRL_TELL || action == WINDED) {
            sink = 1.6;
        } else if (action == TRANSFORM && age < TRANSFORM_RISE_AT) {
            sink = 2.2;
        }
        // Lying pose: during KNOCKED and the first 8 ticks of GET_UP the head and rear sit low and
        // to one side. The early return skips the normal placement.
        if (action == KNOCKED || (action == GET_UP && age < 8)) {
            parts[PART_HEAD].placeAt(bodyPoint(1.6, 1.0, 2.8));
            parts[PART_REAR].placeAt(bodyPoint(0.6, 1.3, -1.5));
            return;
        }
        parts[PART_HEAD].placeAt(bodyPoint(0.0, 4.0 - sink + rear * 1.0, 2.9 - rear * 1.6 + sink * 0.3));
        parts[PART_REAR].placeAt(bodyPoint(0.0, 2.4, -1.5));
    }

    /**
     * Only ever raises moveCooldown, so a shorter hold cannot cut an existing wait. Passing 0 is
     * the one way to clear it. Example: cooldown 30 with holdMoves(10) stays 30, while
     * holdMoves(0) sets it to 0.
     */
    public void holdMoves(int ticks) {
        moveCooldown = Math.max(moveCooldown, ticks);
        if (ticks == 0) moveCooldown = 0;
    }

    @Override
    protected void tickCooldowns() {
        // Each counter stops at 0, and chooseMove and the damage method treat 0 as ready.
        this.tornadoCooldown = Math.max(0, tornadoCooldown - 1);
        this.ballsCooldown = Math.max(0, ballsCooldown - 1);
        this.sprayCooldown = Math.max(0, sprayCooldown - 1);
        this.kickCooldown = Math.max(0, kickCooldown - 1);
        this.knockCooldown = Math.max(0, knockCooldown - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // Checked in priority order: the one-time intro first, then the transform at 1 health,
        // then the scream at 70%. Returning true tells the caller an action was started.
        if (introPending) {
            this.introPending = false;
            faceFoe(target);
            start(INTRO, INTRO_TICKS);
            return true;
        }
        if (!isBloodForm() && m_21223_() <= 1.0F) {
            beginTransform();
            return true;
        }
        // crossed is given the TORNADO_70 bit. chooseMove reads that same bit in phasesDone to
        // offer SCREAM again after its 900-tick cooldown.
        if (!isBloodForm() && crossed(0.7F, TORNADO_70)) return startMove(SCREAM);
        return false;
    }

    /**
     * Builds a weighted list from the target's range and bearing, lowers the last move's weight by
     * 2, and rolls. Example: frost form, target 3 blocks ahead, last move SHOVE_TELL gives
     * SHOVE_TELL 4→2 and WHIRL_TELL 2, total 4, so rolls 0 and 1 start a shove and rolls 2 and 3 a
     * whirl. Beyond 16 blocks frost form has no range options, so only SCREAM or LEAP_CROUCH can
     * be offered, and an empty list returns false.
     */
    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // More than 115 degrees off the facing counts as behind. That makes a shove less likely
        // (weight 1) and allows the back kick.
        boolean behind = angleTo(target.m_20182_()) > 115.0;
        boolean blood = isBloodForm();
        List<int[]> options = new ArrayList<>(); // {招式, 权重}
        if (behind && distance < 5.0 && kickCooldown == 0) options.add(new int[]{KICK_TELL, 6});
        if (distance < 5.5) {
            options.add(new int[]{SHOVE_TELL, behind ? 1 : 4});
            options.add(new int[]{WHIRL_TELL, 2});
            if (blood && sprayCooldown == 0) options.add(new int[]{SPRAY_REAR, 3});
        } else if (distance < 16.0) {
            options.add(new int[]{WHIRL_TELL, 4});
            if (blood && ballsCooldown == 0) options.add(new int[]{BALLS_SUMMON, 4});
            if (blood && sprayCooldown == 0 && distance < 9.0) options.add(new int[]{SPRAY_REAR, 1});
        } else if (blood && ballsCooldown == 0) {
            options.add(new int[]{BALLS_SUMMON, 3});
        }
        if (!blood && (phasesDone & TORNADO_70) != 0 && tornadoCooldown == 0 && !tornadoesUp() && distance > 4.0) {
            options.add(new int[]{SCREAM, 3});
        }
        if (leapsReady() && distance > 4.0) options.add(new int[]{LEAP_CROUCH, 5});
        int total = 0;
        for (int[] option : options) {
            // 上一招降权，减少连出同招
            if (option[0] == lastMove && options.size() > 1) option[1] = Math.max(0, option[1] - 2);
            total += option[1];
        }
        if (total <= 0) return false;
        // Subtracting weights from a roll in [0, total) picks each option with probability weight
        // / total. An option whose weight dropped to 0 can never be picked.
        int roll = f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) return startMove(option[0]);
        }
        return false;
    }

    // —— 出招 ———————————————————————————————————————————————

    /** 空闲时开始一招；形态不符或未知 id 返回 false。*/
    public boolean startMove(int move) {
        // Only starts while idle (action 0) and on the server. The form-specific cases below also
        // return false when the current form cannot use the move.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        this.lastMove = move;
        // KICK_TELL keeps the current facing because the kick only hits foes more than 110 degrees
        // behind the body.
        if (move != KICK_TELL) faceFoe(target);
        switch (move) {
            case SHOVE_TELL -> start(SHOVE_TELL, SHOVE_TELL_TICKS);
            case WHIRL_TELL -> {
                start(WHIRL_TELL, WHIRL_TELL_TICKS);
                m_5496_(SoundEvents.f_11886_, 1.2F, 1.4F);
            }
            case KICK_TELL -> { this.kickCooldown = 60; start(KICK_TELL, KICK_TELL_TICKS); }
            case SCREAM -> {
                if (isBloodForm()) return false;
                // A 900-tick cooldown plus a fresh window: the tornadoes appear at tick 14 of the
                // scream and the window lasts the configured tornado ticks after that.
                this.tornadoCooldown = 900;
                this.screamedAt = f_19797_;
                this.tornadoesUntil = f_19797_ + TORNADO_AT + CloudtreadingDeerConfig.tornadoTicks();
                this.leaptThisWave = false;
                start(SCREAM, SCREAM_TICKS);
            }
            case LEAP_CROUCH -> {
                if (isBloodForm()) return false;
                // Using up the window here is what stops leapsReady from starting a second chain
                // before the next scream.
                this.leaptThisWave = true;
                this.hopsLeft = HOPS;
                start(LEAP_CROUCH, LEAP_CROUCH_TICKS);
            }
            case SPRAY_REAR -> {
                if (!isBloodForm()) return false;
                this.sprayCooldown = 160;
                start(SPRAY_REAR, SPRAY_REAR_TICKS);
                m_5496_(SoundEvents.f_12363_, 2.0F, 0.9F);
            }
            case BALLS_SUMMON -> {
                if (!isBloodForm()) return false;
                this.ballsCooldown = 140;
                start(BALLS_SUMMON, BALLS_SUMMON_TICKS);
                // The balls are called as soon as BALLS_SUMMON starts, while the pools are spilled
                // during the action's own ticks.
                summonBalls();
            }
            default -> { return false; }
        }
        return true;
    }

    // —— 动作 tick ———————————————————————————————————————————

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is compared with the *_AT constants, so each strike happens on one exact tick of its
        // action.
        switch (action) {
            case INTRO -> intro(level, target, t);
            case SHOVE_TELL -> {
                still();
                faceFoe(target);
                if (t == SHOVE_AT) {
                    dustBurst(level, bodyPoint(-0.8, 0.0, 1.8), 0.8);
                    m_5496_(SoundEvents.f_12035_, 1.5F, 0.6F);
                }
            }
            case SHOVE -> {
                // The body moves forward only on ticks 1 to 6 and stands still for the rest of the
                // action.
                if (t >= 1 && t <= 6) stepForward(0.5);
                else still();
                if (t == SHOVE_AT) {
                    strike(5.0, 50.0, 1.0F, 1.6, 0.35);
                    m_5496_(SoundEvents.f_144170_, 2.0F, 0.6F);
                    trail(level, 4);
                }
            }
            case WHIRL_TELL -> {
                still();
                if (t < 16) faceFoe(target);
                swirlRound(level, t);
            }
            case WHIRL -> {
                if (t >= 1 && t <= 4) stepForward(0.45);
                else still();
                if (t == WHIRL_AT) {
                    strike(4.6, 55.0, 0.9F, 1.3, 0.3);
                    Vec3 from = bodyPoint(0.0, 0.2, 2.6);
                    CloudtreadingDeerGustEntity.fling(this, from, facing(), 16.0, 0.8F, isBloodForm());
                    m_5496_(SoundEvents.f_11893_, 2.0F, 1.2F);
                    m_5496_(SoundEvents.f_144150_, 1.5F, 0.7F);
                }
            }
            case KICK_TELL -> still();
            case KICK -> {
                still();
                if (t == KICK_AT) kick(level);
            }
            case SCREAM -> scream(level, target, t);
            case LEAP_CROUCH -> { still(); faceFoe(target); }
            case LEAP_AIR, SLAM_AIR -> {
                // Setting actionTicks to 1 ends the action on the next tick once the arc is
                // complete, so finishAction runs without waiting for the full 14 or 20 ticks.
                if (followArc(t)) actionTicks = 1; // 弧线走完即提前收尾
                if (t % 2 == 0) {
                    level.m_8767_(isBloodForm() ? CloudtreadingDeerGustEntity.BLOOD_MIST : ParticleTypes.f_175821_,
                            m_20185_(), m_20186_() + 1.0, m_20189_(), 3, 0.6, 0.4, 0.6, 0.02);
                }
            }
            case LEAP_LAND -> still();
            case SLAM_LAND -> still();
            case WINDED -> {
                still();
                if (t % 12 == 0) {
                    Vec3 beak = bodyPoint(0.0, 2.6, 3.0);
                    level.m_8767_(ParticleTypes.f_123796_, beak.f_82479_, beak.f_82480_, beak.f_82481_,
                            3, 0.1, 0.05, 0.1, 0.01);
                }
            }
            case SPRAY_REAR -> {
                still();
                if (t < 10) faceFoe(target);
                if (t % 2 == 0) {
                    Vec3 at = bodyPoint((f_19796_.m_188500_() - 0.5) * 1.6, 2.0 + f_19796_.m_188500_() * 2.0,
                            0.5 + f_19796_.m_188500_());
                    level.m_8767_(CloudtreadingDeerGustEntity.BLOOD_MIST, at.f_82479_, at.f_82480_, at.f_82481_,
                            3, 0.2, 0.2, 0.2, 0.02);
                }
            }
            case SPRAY -> spray(level, target, t);
            case BALLS_SUMMON -> {
                still();
                faceFoe(target);
                // Pools fall on ticks 2, 4, 6, 8 and 10, so k runs from 0 to 4, giving distances
                // of 2, 4.5, 7, 9.5 and 12 blocks along the line to the target. Each pool is also
                // shifted sideways by up to ±0.6.
                if (t >= 2 && t <= 10 && t % 2 == 0) { // 朝目标方向依次洒下 5 片血池
                    int k = (t - 2) / 2;
                    Vec3 toward = target != null ? new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_()) : facing();
                    // A target standing on the body's own column gives a zero vector, which cannot
                    // be normalized, so the facing direction is used instead.
                    toward = toward.m_82556_() < 1.0E-4 ? facing() : toward.m_82541_();
                    Vec3 at = ground(m_20182_().m_82549_(toward.m_82490_(2.0 + k * 2.5))
                            .m_82549_(toward.m_82524_((float) (Math.PI / 2))
                            .m_82490_((f_19796_.m_188500_() - 0.5) * 1.2)));
                    CloudtreadingDeerPoolEntity.spill(this, at.f_82479_, at.f_82480_ + 0.02, at.f_82481_, 1.8 + f_19796_.m_188500_() * 0.6, 200);
                    level.m_8767_(CloudtreadingDeerGustEntity.BLOOD_MIST, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 10, 0.6, 0.2, 0.6, 0.05);
                    if (k == 0) m_5496_(SoundEvents.f_11964_, 2.0F, 0.4F);
                }
            }
            case BALLS_THROW -> { still(); faceFoe(target); }
            case TRANSFORM -> transform(level, target, t);
            case DODGE -> { if (followArc(t)) actionTicks = 1; }
            case KNOCKED, GET_UP -> still();
            default -> { }
        }
    }

    /**
     * Chains each tell into its strike and each strike into a rest. LEAP_CROUCH either hops or
     * slams depending on hopsLeft, LEAP_LAND lowers hopsLeft and crouches again, and a slam leads
     * through SLAM_LAND into WINDED.
     */
    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case INTRO -> rest(10);
            case SHOVE_TELL -> start(SHOVE, SHOVE_TICKS);
            case SHOVE -> rest(20);
            case WHIRL_TELL -> start(WHIRL, WHIRL_TICKS);
            case WHIRL -> rest(24);
            case KICK_TELL -> start(KICK, KICK_TICKS);
            case KICK -> rest(18);
            case SCREAM -> rest(20);
            case LEAP_CROUCH -> beginLeap(target, hopsLeft <= 0);
            case LEAP_AIR -> { land(level, false); start(LEAP_LAND, LEAP_LAND_TICKS); }
            case LEAP_LAND -> {
                hopsLeft--;
                faceFoe(target);
                start(LEAP_CROUCH, LEAP_CROUCH_TICKS);
            }
            case SLAM_AIR -> { land(level, true); start(SLAM_LAND, SLAM_LAND_TICKS); }
            case SLAM_LAND -> start(WINDED, WINDED_TICKS);
            case WINDED -> rest(20);
            case SPRAY_REAR -> start(SPRAY, SPRAY_TICKS);
            case SPRAY -> rest(26);
            case BALLS_SUMMON -> start(BALLS_THROW, BALLS_THROW_TICKS);
            case BALLS_THROW -> rest(28);
            case TRANSFORM -> rest(20);
            // The dodge arc may still have the m_20242_ flag set, so it is cleared before resting;
            // land and knockDown clear it too.
            case DODGE -> { m_20242_(false); rest(8); }
            case KNOCKED -> start(GET_UP, GET_UP_TICKS);
            case GET_UP -> rest(14);
            default -> rest(20);
        }
    }

    // —— 动作细节 ———————————————————————————————————————————

    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Over 44 ticks the intro plays a cry at tick 10, swirls air from tick 8 to 33, and makes
        // a light burst at tick 20.
        still();
        faceFoe(target);
        if (t == 10) m_5496_(SoundEvents.f_144171_, 3.0F, 0.5F);
        if (t >= 8 && t < 34) swirlRound(level, t);
        if (t == 20) DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 4.5, 0xE4F0FF, 0.4F, 12);
    }

    /** 身周环绕的三股气流粒子。*/
    private void swirlRound(ServerLevel level, int t) {
        // Three streams 120 degrees apart. Their angle advances 0.6 radians per tick, their radius
        // wobbles between 1.5 and 2.1, and their height climbs by 0.3 per tick from 0.4 to 3.1
        // before starting over every 10 ticks.
        for (int i = 0; i < 3; i++) {
            double a = t * 0.6 + i * (Math.PI * 2 / 3);
            double r = 1.8 + 0.3 * Math.sin(t * 0.3 + i);
            Vec3 at = m_20182_().m_82520_(Math.cos(a) * r, 0.4 + (t % 10) * 0.3, Math.sin(a) * r);
            level.m_8767_(isBloodForm() ? CloudtreadingDeerGustEntity.BLOOD_MIST : ParticleTypes.f_175821_,
                    at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.1, 0.1, 0.1, 0.02);
            if (!isBloodForm()) level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.1, 0.1, 0.1, 0.01);
        }
    }

    /**
     * count is tripled into the particle count, so trail(level, 4) sends 12 particles.
     */
    private void trail(ServerLevel level, int count) {
        Vec3 at = bodyPoint(0.0, 1.2, 3.2);
        level.m_8767_(isBloodForm() ? CloudtreadingDeerGustEntity.BLOOD_MIST : ParticleTypes.f_175821_,
                at.f_82479_, at.f_82480_, at.f_82481_, count * 3, 0.6, 0.5, 0.6, 0.08);
    }

    /**
     * Damage is 0.85 times the f_22281_ attribute, so the builder default of 23 gives 19.55. Only
     * foes more than 110 degrees behind and closer than 5.2 blocks are hit, even though the search
     * box reaches 4.8 blocks out.
     */
    private void kick(ServerLevel level) {
        float dmg = (float) m_21133_(Attributes.f_22281_) * 0.85F;
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(4.8, 2.0, 4.8), this::isFoe)) {
            if (angleTo(e.m_20182_()) > 110.0 && e.m_20270_(this) < 5.2) hurtFoe(e, dmg, e.m_20182_().m_82546_(m_20182_()), 2.0, 0.4);
        }
        Vec3 heels = bodyPoint(0.0, 0.2, -3.0);
        dustBurst(level, heels, 1.0);
        m_5496_(SoundEvents.f_11972_, 1.5F, 0.6F);
        m_5496_(SoundEvents.f_12314_, 1.5F, 0.6F);
    }

    /**
     * At tick 14 the scream hits everything within 6 blocks, throws foes inside a 10-block box
     * outward and up by 0.4, and raises five tornadoes.
     */
    private void scream(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 10) faceFoe(target);
        if (t == 4) { m_5496_(SoundEvents.f_144149_, 3.0F, 0.5F); }
        if (t == 10) {
            m_5496_(SoundEvents.f_144171_, 3.0F, 0.4F);
            m_5496_(SoundEvents.f_11886_, 2.0F, 0.5F);
        }
        if (t >= 6) swirlRound(level, t);
        if (t == TORNADO_AT) {
            strikeAround(m_20182_(), 6.0, 0.5F, 2.6, 0.6);
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(10.0, 4.0, 10.0), this::isFoe)) {
                Vec3 away = new Vec3(e.m_20185_() - m_20185_(), 0.0, e.m_20189_() - m_20189_());
                // A foe standing on the body's own column would give a zero vector, so the facing
                // direction is used to push it.
                if (away.m_82556_() < 1.0E-4) away = facing();
                away = away.m_82541_();
                e.m_147240_(2.0, -away.f_82479_, -away.f_82481_);
                e.m_20256_(e.m_20184_().m_82520_(0, 0.4, 0));
                e.f_19864_ = true;
            }
            DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), 9.0, 0xE4F0FF, 0.5F, 16);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0, 1.6, 0), new Vec3(0, 1, 0), 7.0, 0xDCEBFF, 0.6F, 12);
            DivineLightEntity.dome(level, m_20182_(), 6.0, 0xDCEBFF, 14);
            for (int i = 0; i < 32; i++) {
                double a = i * (Math.PI * 2 / 32);
                level.m_8767_(ParticleTypes.f_175821_, m_20185_() + Math.cos(a) * 1.5, m_20186_() + 0.8,
                        m_20189_() + Math.sin(a) * 1.5, 0, Math.cos(a), 0.05, Math.sin(a), 0.9);
                level.m_8767_(ParticleTypes.f_123796_, m_20185_() + Math.cos(a) * 1.2, m_20186_() + 0.4,
                        m_20189_() + Math.sin(a) * 1.2, 0, Math.cos(a), 0.02, Math.sin(a), 0.6);
            }
            m_5496_(SoundEvents.f_144205_, 3.0F, 0.5F);
            // 在自身与目标中点周围 7~12 格处卷起 5 道旋风
            Vec3 ring = target != null ? target.m_20182_().m_165921_(m_20182_(), 0.5) : m_20182_();
            // A random rotation and a radius of 7 to 12 blocks from the midpoint place the five
            // tornadoes 72 degrees apart. Each gets the configured lifetime plus 0 to 39 extra
            // ticks, so they do not all vanish together.
            double rot = f_19796_.m_188500_() * Math.PI * 2;
            for (int i = 0; i < TORNADOES; i++) {
                double a = rot + i * (Math.PI * 2 / TORNADOES);
                double r = 7.0 + f_19796_.m_188500_() * 5.0;
                Vec3 at = ground(ring.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r));
                CloudtreadingDeerTornadoEntity.raise(this, at, CloudtreadingDeerConfig.tornadoTicks() + f_19796_.m_188503_(40), 0.6F);
            }
        }
    }

    /**
     * A slam aims where the target will be if it keeps its horizontal velocity for 8 more ticks. A
     * hop aims near the target but no more than 7 blocks away. Example: a landing point 10 blocks
     * away is pulled back to 7 blocks along the same direction.
     */
    private void beginLeap(@Nullable LivingEntity target, boolean slam) {
        Vec3 to;
        if (target == null) {
            to = m_20182_().m_82549_(facing().m_82490_(slam ? 6.0 : 4.0));
        } else if (slam) {
            to = target.m_20182_().m_82549_(target.m_20184_().m_82542_(8.0, 0.0, 8.0));
        } else {
            to = landingNear(target, 3.5);
            Vec3 flat = new Vec3(to.f_82479_ - m_20185_(), 0.0, to.f_82481_ - m_20189_());
            if (flat.m_82553_() > 7.0) to = m_20182_().m_82549_(flat.m_82541_().m_82490_(7.0));
        }
        to = ground(to);
        faceTowards(to);
        // The arc gets the same tick count as the action, so followArc can finish exactly when the
        // action's timer runs out.
        beginArc(to, slam ? 6.5 : 3.2, slam ? SLAM_AIR_TICKS : LEAP_AIR_TICKS);
        start(slam ? SLAM_AIR : LEAP_AIR, slam ? SLAM_AIR_TICKS : LEAP_AIR_TICKS);
        m_5496_(SoundEvents.f_144167_, 2.0F, 0.6F);
    }

    private void land(ServerLevel level, boolean slam) {
        // Horizontal velocity is zeroed and vertical velocity kept, so the body does not slide
        // after the arc.
        m_20242_(false);
        m_20334_(0.0, m_20184_().f_82480_, 0.0);
        if (slam) {
            // A slam hits a 4.8-block radius at scale 1.3, while a plain hop lands with a
            // 2.4-block, 0.6-scale hit.
            strikeAround(m_20182_(), 4.8, 1.3F, 1.4, 0.6);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.15, 0), new Vec3(0, 1, 0),
                    5.5, isBloodForm() ? 0xFF1E2E : 0xE4F0FF, 0.7F, 14);
            dustBurst(level, m_20182_(), 3.0);
            level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 0.5, m_20189_(),
                    60, 2.5, 0.4, 2.5, 0.15);
            m_5496_(SoundEvents.f_11913_, 2.0F, 0.8F);
            m_5496_(SoundEvents.f_144150_, 2.0F, 0.5F);
        } else {
            strikeAround(m_20182_(), 2.4, 0.6F, 0.8, 0.25);
            dustBurst(level, m_20182_(), 1.4);
            m_5496_(SoundEvents.f_11980_, 1.5F, 0.6F);
        }
    }

    private void spray(ServerLevel level, @Nullable LivingEntity target, int t) {
        // At tick 2 the spray strikes and spills a 3-block pool under the body. From tick 4 to 20
        // a spit lands whenever t % 3 == 1, which is ticks 4, 7, 10, 13, 16 and 19, six pools in
        // all.
        still();
        if (t == SPRAY_SLAM_AT) {
            strikeAround(bodyPoint(0, 0, 1.6), 3.6, 0.9F, 1.0, 0.3);
            dustBurst(level, bodyPoint(0, 0, 1.6), 2.0);
            CloudtreadingDeerPoolEntity.spill(this, m_20185_(), m_20186_() + 0.02, m_20189_(), 3.0, 220);
            m_5496_(SoundEvents.f_12388_, 2.0F, 0.4F);
            m_5496_(SoundEvents.f_11964_, 2.0F, 0.5F);
        }
        // 每 3 tick 吐一口，在身周 3.5~8 格处落下血池
        if (t >= 4 && t <= 20 && t % 3 == 1) {
            // 前几口朝目标方向偏散，其后随机方向
            double angle = (target != null && t < 10)
                    ? Math.atan2(target.m_20189_() - m_20189_(), target.m_20185_() - m_20185_()) + (f_19796_.m_188500_() - 0.5) * 0.9
                    : f_19796_.m_188500_() * Math.PI * 2;
            // Pools land 3.5 to 8 blocks from the body. The ones on ticks 4 and 7 aim at the
            // target within ±0.45 radians.
            double d = 3.5 + f_19796_.m_188500_() * 4.5;
            Vec3 at = ground(m_20182_().m_82520_(Math.cos(angle) * d, 0.0, Math.sin(angle) * d));
            CloudtreadingDeerPoolEntity.spill(this, at.f_82479_, at.f_82480_ + 0.02, at.f_82481_, 1.5 + f_19796_.m_188500_() * 0.9, 200);
            Vec3 mouth = bodyPoint(0.0, 3.6, 2.0);
            level.m_8767_(CloudtreadingDeerGustEntity.BLOOD_MIST, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 14, 0.5, 0.5, 0.5, 0.15);
            level.m_8767_(CloudtreadingDeerGustEntity.BLOOD_MIST, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 10, 0.5, 0.2, 0.5, 0.05);
            m_5496_(SoundEvents.f_12387_, 1.2F, 0.5F + f_19796_.m_188501_() * 0.2F);
        }
    }

    /**
     * Five balls fan across angles from -1.1 to 1.1 radians in steps of 0.55. Their fourth
     * argument, 26 + 6i, gives the values 26, 32, 38, 44 and 50.
     */
    private void summonBalls() {
        for (int i = 0; i < BALLS; i++) {
            double a = (i - (BALLS - 1) / 2.0) * 0.55;
            Vec3 offset = new Vec3(Math.sin(a) * 2.6, 4.4 + Math.cos(a * 2) * 0.6, 1.0 + Math.cos(a) * 0.6);
            CloudtreadingDeerBloodBallEntity.call(this, offset, 26 + i * 6, 0.7F);
        }
        m_5496_(SoundEvents.f_12644_, 1.0F, 0.6F);
        m_5496_(SoundEvents.f_11970_, 2.0F, 0.4F);
    }

    /**
     * The body's own tornadoes are discarded before TRANSFORM starts, so none of them outlast the
     * frost form.
     */
    private void beginTransform() {
        m_20242_(false);
        discardTornadoes();
        start(TRANSFORM, TRANSFORM_TICKS);
        m_5496_(SoundEvents.f_144172_, 3.0F, 0.5F);
    }

    /**
     * 变身三拍：先聚起红雾 → t=22 爆发、铺下大血池并切换为血形回满血 → t=34 抬头转向目标。
     */
    private void transform(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Only the tick-22 branch switches the form and refills health to the blood-form value.
        // Ticks before it only make particles, and tick 34 turns the body toward the target.
        still();
        if (t < TRANSFORM_BURST_AT && t % 3 == 0) {
            Vec3 at = bodyPoint((f_19796_.m_188500_() - 0.5) * 1.6, 1.0 + f_19796_.m_188500_() * 2.0,
                    (f_19796_.m_188500_() - 0.5) * 3.0);
            level.m_8767_(CloudtreadingDeerGustEntity.BLOOD_MIST, at.f_82479_, at.f_82480_, at.f_82481_,
                    6, 0.2, 0.2, 0.2, 0.03);
        }
        if (t == TRANSFORM_BURST_AT) {
            Vec3 mid = m_20182_().m_82520_(0, 2.0, 0);
            level.m_8767_(CloudtreadingDeerGustEntity.BLOOD_MIST, mid.f_82479_, mid.f_82480_, mid.f_82481_,
                    160, 1.6, 1.4, 1.6, 0.2);
            level.m_8767_(ParticleTypes.f_123798_, mid.f_82479_, mid.f_82480_, mid.f_82481_,
                    20, 1.2, 1.0, 1.2, 0.2);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 7.0, 0xFF1E2E, 0.8F, 16);
            CloudtreadingDeerPoolEntity.spill(this, m_20185_(), m_20186_() + 0.02, m_20189_(), 5.5, 300);
            m_5496_(SoundEvents.f_11964_, 3.0F, 0.4F);
            m_5496_(SoundEvents.f_12388_, 3.0F, 0.3F);
            setForm(BLOOD);
            m_21051_(Attributes.f_22276_).m_22100_(CloudtreadingDeerConfig.health());  // 血形生命值
            m_21153_(m_21233_());
            // Blood form refuses new poison in m_7301_, but that does not remove poison already on
            // the body, so it is cleared here.
            m_21195_(MobEffects.f_19614_);   // 清除自身中毒
            tellNearby("message.wukong.cloudtreading_deer.blood_form", ChatFormatting.DARK_RED);
        }
        if (t == TRANSFORM_RISE_AT) {
            faceFoe(target);
            m_5496_(SoundEvents.f_12363_, 3.0F, 0.6F);
            m_5496_(SoundEvents.f_144171_, 3.0F, 0.4F);
        }
    }

    /** 测试钩子：降到 1 血并立即开始变身。*/
    public void startTransformForTest() { m_21153_(1.0F); beginTransform(); }

    // —— 命中 / 闪避 —————————————————————————————————————————————

    @Override
    protected boolean hurtFoe(LivingEntity victim, float amount, Vec3 knockDir, double push, double stagger) {
        // Every hit from hurtFoe gets its form's effect at scale 1.0, whatever damage scale the
        // caller used.
        boolean hit = super.hurtFoe(victim, amount, knockDir, push, stagger);
        if (hit) afflict(victim, 1.0F);
        return hit;
    }

    /** 命中附加效果：血形附中毒；霜形对不免疫冰霜者附冰冻与缓慢。*/
    private void afflict(LivingEntity victim, float scale) {
        // Blood form applies 80 ticks of poison at amplifier 1. Frost form adds 60 freeze ticks
        // per hit, capped at m_146888_() + 70, and then 50 ticks of slowness.
        if (isBloodForm()) {
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_,
                    (int) (80 * scale), 1), this);
        } else if (!FormLogic.frostImmune(victim)) {
            if (victim.m_142079_()) {
                victim.m_146917_(Math.min(victim.m_146891_() + 60, victim.m_146888_()
                        + (int) (70 * scale)));
            }
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_,
                    (int) (50 * scale), 0), this);
        }
    }

    /**
     * Damage is the f_22281_ attribute times scale, pushed along the line from the tornado to the
     * victim, and then given the frost or blood effect through hurtFoe.
     */
    void tornadoCatches(LivingEntity victim, CloudtreadingDeerTornadoEntity tornado, float scale) {
        float dmg = (float) m_21133_(Attributes.f_22281_) * scale;
        Vec3 away = victim.m_20182_().m_82546_(tornado.m_20182_());
        hurtFoe(victim, dmg, away, 0.8, 0.9);
    }

    /**
     * Same damage formula as the tornado, but pushed along the gust's flight direction with a
     * stronger push of 1.2 and a weaker stagger of 0.3.
     */
    void gustCatches(LivingEntity victim, Vec3 flightDir, float scale) {
        float dmg = (float) m_21133_(Attributes.f_22281_) * scale;
        hurtFoe(victim, dmg, flightDir, 1.2, 0.3);
    }

    /** 血球命中：伤害 + 中毒。*/
    void bloodBallCatches(LivingEntity victim, float scale) {
        // Calls the victim's m_6469_ directly instead of hurtFoe, so this hit gets no push and no
        // afflict. Poison is applied only if the damage went through.
        float dmg = (float) m_21133_(Attributes.f_22281_) * scale;
        if (victim.m_6469_(blowSource(), dmg)) {
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 100, 1), this);
        }
    }

    /**
     * The 60-tick poison is reapplied only when none is active or less than 30 ticks remain, so
     * standing in a pool keeps it topped up instead of resetting it every tick.
     */
    void poolPoisons(LivingEntity victim) {
        MobEffectInstance poison = victim.m_21124_(MobEffects.f_19614_);
        if (poison == null || poison.m_19557_() < 30) {
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 60, 0), this);
        }
    }

    // —— 受伤 ————————————————————————————————————————————————

    public boolean hurtFromPart(CloudtreadingDeerPart part, DamageSource source, float amount) {
        // Damage on either part is passed to the body on the server; on the client it is refused.
        if (m_9236_().f_46443_) return false;
        return m_6469_(source, amount);
    }

    /**
     * 重击 (≥ HEAVY_BLOW) 从前方来袭且正空闲时 → 侧跃闪避、不受伤。
     * 否则照常受伤 (按元素缩放)；重击命中且冷却已过、不在无敌动作中时被击倒。
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A heavy blow (22 or more before tag scaling) that lacks the f_268738_ tag, arriving
        // while the body is alive, f_20919_ is 0 and the body is idle, and coming from less than
        // 100 degrees off the facing, is dodged and does no damage. Example: 25 damage from 60
        // degrees ahead while idle starts a dodge and returns false.
        if (!m_9236_().f_46443_ && !source.m_269533_(DamageTypeTags.f_268738_) && amount >= HEAVY_BLOW && m_6084_() && f_20919_ == 0) {
            Vec3 from = source.m_7639_() != null ? source.m_7639_().m_20182_() : source.m_7270_();
            double off = from == null ? 0 : angleTo(from);
            int action = getAction();
            if (action == 0 && from != null && off < 100.0) { dodge(from); return false; }
        }
        // Tag scaling only changes the damage taken. The dodge and knockdown checks both use the
        // unscaled amount.
        boolean hit = super.m_6469_(source, amount * elementScale(source));
        if (hit && !m_9236_().f_46443_ && m_6084_() && amount >= HEAVY_BLOW
                && !source.m_269533_(DamageTypeTags.f_268738_)) {
            int action = getAction();
            // A knockdown needs the cooldown at 0, an action that is not exempt and is not already
            // KNOCKED or GET_UP, and it must not be the case of an idle frost body at 1 health.
            if (knockCooldown == 0
                    && !isUntouchableAction(action) && action != KNOCKED && action != GET_UP
                    && !(action == 0 && !isBloodForm() && m_21223_() <= 1.0F)) {
                knockDown();
            }
        }
        return hit;
    }

    /** 向背离来袭方向斜侧跃开。*/
    private void dodge(Vec3 from) {
        // The dodge lands 3 blocks straight away from the source plus 1.8 blocks to a random side.
        // A source on the body's own column makes it jump backward along its facing.
        Vec3 away = new Vec3(m_20185_() - from.f_82479_, 0.0, m_20189_() - from.f_82481_);
        away = away.m_82556_() < 1.0E-4 ? facing().m_82490_(-1.0) : away.m_82541_();
        Vec3 side = away.m_82524_(f_19796_.m_188499_() ? (float) (Math.PI / 2) : -(float) (Math.PI / 2));
        Vec3 to = ground(m_20182_().m_82549_(away.m_82490_(3.0)).m_82549_(side.m_82490_(1.8)));
        Vec3 open = openTowards(m_20182_().m_82520_(0, 1.0, 0), to.m_82520_(0, 1.0, 0));
        // The horizontal position comes from openTowards and the height from the grounded point.
        // The 10-tick arc ends inside the 12-tick DODGE action.
        beginArc(new Vec3(open.f_82479_, to.f_82480_, open.f_82481_), 1.4, 10);
        start(DODGE, DODGE_TICKS);
        if (m_9236_() instanceof ServerLevel level) {
            level.m_8767_(isBloodForm() ? CloudtreadingDeerGustEntity.BLOOD_MIST : ParticleTypes.f_175821_,
                    m_20185_(), m_20186_() + 0.6, m_20189_(), 24, 1.0, 0.4, 1.0, 0.08);
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(), 10, 0.8, 0.2, 0.8, 0.04);
        }
        m_5496_(SoundEvents.f_144167_, 1.6F, 0.8F);
    }

    /** 被击倒：卧地 KNOCKED_TICKS 后起身，之后 200 tick 内不会再被击倒。*/
    public void knockDown() {
        // Horizontal velocity is dropped like on landing, and the 200-tick cooldown starts at
        // once, so the body cannot be knocked down again until the full 200 ticks have run out.
        this.knockCooldown = 200;
        m_20242_(false);
        m_20334_(0.0, m_20184_().f_82480_, 0.0);
        start(KNOCKED, KNOCKED_TICKS);
        m_5496_(SoundEvents.f_144146_, 2.5F, 0.5F);
        if (m_9236_() instanceof ServerLevel level) dustBurst(level, m_20182_(), 2.0);
    }

    /**
     * The first matching tag wins, so a source with both of the first two tags is scaled by 1.25.
     * Example: 40 damage with the third tag becomes 5.2.
     */
    public static float elementScale(DamageSource source) {
        if (source.m_269533_(DamageTypeTags.f_268745_)) return 1.25F;
        if (source.m_269533_(DamageTypeTags.f_268725_)) return 1.1F;
        if (source.m_269533_(DamageTypeTags.f_268419_)) return 0.13F;
        return 1.0F;
    }

    /** 霜形不会被打死：血量最低保留 1，等待变身。*/
    @Override
    protected void m_6475_(DamageSource source, float amount) {
        // Sources with the f_268738_ tag are excluded. Any other damage taken in frost form leaves
        // health at no less than 1. Example: 5 health taking 12 would reach -7 and is set back to
        // 1.
        boolean blood = !isBloodForm() && !source.m_269533_(DamageTypeTags.f_268738_);
        super.m_6475_(source, amount);
        if (blood && m_21223_() < 1.0F) m_21153_(1.0F);
    }

    /** 霜形血量见底且不在无敌动作中时开始变身。*/
    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Starts the transform at 1 health unless the current action is exempt. If it is exempt,
        // checkPhases starts the transform later once the body is idle at 1 health.
        if (!isBloodForm() && m_21223_() <= 1.0F && !isUntouchableAction(getAction())) {
            beginTransform();
        }
    }

    /** 不会被冻结。*/
    @Override public boolean m_142079_() { return false; }
    /**
     * Blood form rejects poison effects; every other effect, and every effect in frost form, goes
     * through super.
     */
    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        if (isBloodForm() && effect.m_19544_() == MobEffects.f_19614_) return false; // 血形免疫中毒
        return super.m_7301_(effect);
    }

    // —— 几何 / 唤召 —————————————————————————————————————————————

    /** 自身朝向与指向某点的水平夹角 (度)。*/
    public double angleTo(Vec3 at) {
        // Returns 0 to 180 degrees. The dot product is clamped before acos so rounding slightly
        // past ±1 cannot give NaN. A point on the body's own column counts as straight ahead.
        Vec3 flat = new Vec3(at.f_82479_ - m_20185_(), 0.0, at.f_82481_ - m_20189_());
        if (flat.m_82556_() < 1.0E-4) return 0.0;
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(flat.m_82541_()), -1.0, 1.0)));
    }

    /**
     * Only removes tornadoes that report this body as owner and are inside a box reaching 64
     * blocks out horizontally and 24 vertically.
     */
    private void discardTornadoes() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        level.m_6443_(CloudtreadingDeerTornadoEntity.class,
                m_20191_().m_82377_(64.0, 24.0, 64.0), t -> t.ownedBy(this)).forEach(
                t -> t.m_146870_());
    }

    /**
     * Uses the same 64 by 24 box and owner filter for all four kinds of summoned entity, so
     * anything outside that box is left alone.
     */
    @Override
    protected void cleanUp(ServerLevel level) {
        AABB box = m_20191_().m_82377_(64.0, 24.0, 64.0);
        level.m_6443_(CloudtreadingDeerTornadoEntity.class, box, e -> e.ownedBy(this)).forEach(e -> e.m_146870_());
        level.m_6443_(CloudtreadingDeerGustEntity.class, box, e -> e.ownedBy(this)).forEach(e -> e.m_146870_());
        level.m_6443_(CloudtreadingDeerBloodBallEntity.class, box, e -> e.ownedBy(this)).forEach(e -> e.m_146870_());
        level.m_6443_(CloudtreadingDeerPoolEntity.class, box, e -> e.ownedBy(this)).forEach(e -> e.m_146870_());
    }

    /** 从上方 3 格向下找地面，找不到则用自身高度。*/
    private Vec3 ground(Vec3 at) {
        // Checks nine blocks, from 3 above the point down to 5 below it, and returns the top of
        // the first block with a non-empty collision shape. Example: a point at y 64.3 starts at
        // block 67, and solid ground at 63 gives y 64.
        BlockPos start = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 3.0, at.f_82481_);
        for (int drop = 0; drop < 9; drop++) {
            BlockPos check = start.m_6625_(drop);
            if (!m_9236_().m_8055_(check).m_60812_(m_9236_(), check).m_83281_()) {
                return new Vec3(at.f_82479_, check.m_123342_() + 1.0, at.f_82481_);
            }
        }
        return new Vec3(at.f_82479_, m_20186_(), at.f_82481_);
    }

    // —— 粒子 / 渲染口 ———————————————————————————————————————————

    @Override
    public void m_8107_() {
        // Client only. While f_20919_ is 0, blood form drips every 3 ticks and frost form drifts
        // particles every 4 ticks. Once it is above 0, three drops fall each tick.
        super.m_8107_();
        if (m_9236_().f_46443_ && f_20919_ == 0) {
            if (isBloodForm()) {
                if (f_19797_ % 3 == 0) {
                    Vec3 at = bodyPoint((f_19796_.m_188500_() - 0.5) * 1.4, 1.6 + f_19796_.m_188500_() * 1.2,
                            (f_19796_.m_188500_() - 0.5) * 3.0);
                    m_9236_().m_7106_(CloudtreadingDeerBloodBallEntity.BLOOD, at.f_82479_, at.f_82480_, at.f_82481_, 0, -0.1, 0);
                }
            } else if (f_19797_ % 4 == 0) {
                Vec3 at = bodyPoint((f_19796_.m_188500_() - 0.5) * 2.4, f_19796_.m_188500_() * 1.4,
                        (f_19796_.m_188500_() - 0.5) * 3.4);
                m_9236_().m_7106_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_, at.f_82481_, 0, 0.01, 0);
            }
        }
        if (m_9236_().f_46443_ && f_20919_ > 0) { // 死亡时血滴落下
            for (int i = 0; i < 3; i++) {
                Vec3 at = bodyPoint((f_19796_.m_188500_() - 0.5) * 2.0, f_19796_.m_188500_() * 3.0,
                        (f_19796_.m_188500_() - 0.5) * 3.0);
                m_9236_().m_7106_(CloudtreadingDeerBloodBallEntity.BLOOD, at.f_82479_, at.f_82480_, at.f_82481_, 0, -0.05, 0);
            }
        }
    }

    /**
     * After loading, a frost body at or below 1 health is set to exactly 1, where checkPhases will
     * start the transform.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (!isBloodForm() && m_21223_() <= 1.0F) m_21153_(1.0F);
    }

}
