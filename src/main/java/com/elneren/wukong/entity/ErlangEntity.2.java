package com.elneren.wukong.entity;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.registry.ModEntities;
import com.elneren.wukong.registry.ModItems;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

public class ErlangEntity extends Monster {

    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.m_135353_(ErlangEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ACTION_SERIAL =
            SynchedEntityData.m_135353_(ErlangEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_SWORD =
            SynchedEntityData.m_135353_(ErlangEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_PACE =
            SynchedEntityData.m_135353_(ErlangEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_AWAKENED =
            SynchedEntityData.m_135353_(ErlangEntity.class, EntityDataSerializers.f_135035_);
    /** Combat form; 2 is the leonine form. Read it through {@link #getForm()}. */
    private static final EntityDataAccessor<Integer> DATA_FORM =
            SynchedEntityData.m_135353_(ErlangEntity.class, EntityDataSerializers.f_135028_);
    /** Set while he stands in to perform a great move for a player. */
    private static final EntityDataAccessor<Boolean> DATA_STAND_IN =
            SynchedEntityData.m_135353_(ErlangEntity.class, EntityDataSerializers.f_135035_);

    private static final EntityDimensions LION_SIZE = EntityDimensions.m_20395_(2.0F, 4.0F);

    final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(
            Component.m_237115_("entity.wukong.erlang"),
            BossEvent.BossBarColor.YELLOW,
            BossEvent.BossBarOverlay.NOTCHED_10).m_7003_(true);

    int actionTicks;
    /** Ticks spent in the current stage. */
    int stageTime;

    private float stageClock;
    private int repathTicks;
    private int moveCooldown = 20;

    /** Per-move cooldowns, counted down each combat tick. */
    private final int[] cooldowns = new int[37];
    private int beamCooldown = 100;
    private int lionRoarCooldown = 60;
    private int meleeCooldown;
    private int dashCooldown = 40;
    int phasesDone;
    /**
     * The first great move waits 600 ticks, the first ordinary move 20.
     */
    int greatMoveCooldown = 600;
    int lastGreatMove = -1;
    private int guardCooldown;
    /** Recent hits, cleared once recentTicks runs out. */
    private int recentHits;
    private float recentDamage;
    private int recentTicks;
    private int staggerCooldown = 100;
    private int burstCooldown;
    final ErlangGreatMoves.State great = new ErlangGreatMoves.State();

    /** The player a stand-in carries; null otherwise. */
    @Nullable
    private ServerPlayer wielder;
    @Nullable
    private Component standInTitle;
    private boolean releasing;
    /** Client-side blend weights for the four lion poses. */
    public final float[] lionPose = new float[4];
    public final float[] lionPoseO = new float[4];
    private int actionStart;
    private int swordDrawnAt;

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new CombatGoal());
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, XiaotianEntity.class));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        equipForForm();
        // Every spawn begins with stage 1 for 34 ticks, during which he cannot be hit.
        start(1, 34);
        if (WukongConfig.ERLANG_SUMMONS_XIAOTIAN.get() && level instanceof ServerLevel server) {
            callXiaotian(server);
        }
        return result;
    }

    public int getAction() {
        return this.f_19804_.m_135370_(DATA_ACTION);
    }

    /** Sets the stage and bumps the serial so clients restart their stage clock. */
    void setAction(int action) {
        this.f_19804_.m_135381_(DATA_ACTION, action);
        // Setting DATA_ACTION to the value it already holds would not notify clients. Bumping the
        // serial every time makes a repeated stage still restart the client's stage clock.
        this.f_19804_.m_135381_(DATA_ACTION_SERIAL, this.f_19804_.m_135370_(DATA_ACTION_SERIAL) + 1);
    }

    public int getActionSerial() {
        return this.f_19804_.m_135370_(DATA_ACTION_SERIAL);
    }

    public boolean isSwordDrawn() {
        return this.f_19804_.m_135370_(DATA_SWORD);
    }

    void setSwordDrawn(boolean drawn) {
        if (drawn && !this.isSwordDrawn()) {
            // The draw time is recorded only when the sword goes from sheathed to drawn.
            this.swordDrawnAt = this.f_19797_;
        }
        this.f_19804_.m_135381_(DATA_SWORD, drawn);
    }

    /** Age of the current stage in paced ticks. */
    public float actionAge(float partialTick) {
        // Clamped at zero. Example: 10 ticks into a stage at pace 1.1 this returns 11.
        return Math.max(0.0F, this.f_19797_ - this.actionStart + partialTick) * this.stagePace();
    }

    /** Great moves only take half of the pace bonus. */
    public float stagePace() {
        float pace = this.f_19804_.m_135370_(DATA_PACE);
        // Great moves get half the bonus: pace 1.1 gives 1.05, and pace 0.8 gives 0.9.
        return ErlangGreatMoves.owns(this.getAction()) ? 1.0F + (pace - 1.0F) * 0.5F : pace;
    }

    double fast(double speed) {
        return speed * this.stagePace();
    }

    /** Show a stage to the client; also restarts the client-side stage clock. */
    public void showAction(int action, int ticks) {
        this.setAction(action);
        this.actionTicks = ticks;
        this.stageTime = 0;
    }

    /** Which combat form he is in. */
    public int getForm() {
        return this.f_19804_.m_135370_(DATA_FORM);
    }

    public boolean isAwakened() {
        return this.f_19804_.m_135370_(DATA_AWAKENED);
    }

    /** The fight phase reached so far, from 1 to 4. */
    public int fightPhase() {
        // Highest bit wins: phasesDone 3 gives phase 3, and 4 alone gives phase 4.
        if ((this.phasesDone & 4) != 0) return 4;
        if ((this.phasesDone & 2) != 0) return 3;
        return (this.phasesDone & 1) != 0 ? 2 : 1;
    }

    // The walk animation only plays while idle or in stages that walk.
    @Override
    protected void m_267689_(float distance) {
        int action = this.getAction();
        // In other stages the walk distance is zeroed, so the legs stay still.
        super.m_267689_(action == 0
                || action == 2
                || action == 50
                || action == 110 ? distance : 0.0F);
    }

    public boolean paintsTheSkyRed() {
        return ErlangGreatMoves.paintsTheSkyRed(getAction());
    }

    /** Stages during which he cannot be hit. */
    public boolean isUntouchable() {
        int action = this.getAction();
        // Untouchable during the spawn stage, the transformation, any great move, and stage 103
        // when it is a beam dash.
        return action == 1
                || action == 190
                || ErlangGreatMoves.owns(action)
                || (action == 103 && this.great.beamsDash);
    }

    private boolean cannotBeBound() {
        // Also covers great-move stages that ErlangGreatMoves marks untouchable.
        return this.isUntouchable() || ErlangGreatMoves.isUntouchable(this.getAction());
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ACTION, 0);
        this.f_19804_.m_135372_(DATA_ACTION_SERIAL, 0);
        this.f_19804_.m_135372_(DATA_SWORD, false);
        this.f_19804_.m_135372_(DATA_PACE, 1.0F);
        this.f_19804_.m_135372_(DATA_AWAKENED, false);
        this.f_19804_.m_135372_(DATA_FORM, 0);
        this.f_19804_.m_135372_(DATA_STAND_IN, false);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_ACTION_SERIAL.equals(key)) {
            // Any change of the serial restarts actionAge from this tick.
            this.actionStart = this.f_19797_;
        }
        if (DATA_FORM.equals(key)) {
            // A form change resizes him on the client too.
            this.m_6210_();
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return this.getForm() == 2 ? LION_SIZE : super.m_6972_(pose);
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions dimensions) {
        // Any size at least as large as LION_SIZE on this measure gets the fixed eye height 3.39.
        return dimensions.f_20378_ >= LION_SIZE.f_20378_ ? 3.39F : super.m_6431_(pose, dimensions);
    }

    private void setForm(int form) {
        this.f_19804_.m_135381_(DATA_FORM, form);
        this.m_6210_();
        equipForForm();
        updateBarColor();
    }

    void updateBarColor() {
        this.bossEvent.m_6451_(this.getForm() == 2 ? BossEvent.BossBarColor.PURPLE
                : this.isAwakened() ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.YELLOW);
    }

    private void equipForForm() {
        this.m_8061_(EquipmentSlot.MAINHAND, this.getForm() == 2
                ? ItemStack.f_41583_ : new ItemStack(ModItems.TRI_POINT_SPEAR.get()));
        // The main-hand item has a zero drop chance.
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
    }

    // A stand-in lives only while a stage runs and it still carries its wielder.
    @Override
    public void m_8119_() {
        if (!this.m_9236_().f_46443_ && this.isStandIn()) {
            if (this.getAction() == 0 || !this.carriesWielder()) {
                this.release();
                return;
            }
            // Show the wielder the move's title on the action bar.
            if (this.f_19797_ == 2 && this.standInTitle != null) {
                this.wielder.m_5661_(this.standInTitle, true);
            }
        }
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            tickLionPose();
        }
    }

    /** Eases each lion pose weight toward whether its stage is running. */
    private void tickLionPose() {
        int action = this.getAction();
        // The fourth weight is shared by stages 195, 190 and 180.
        boolean[] open = {
                action == 191,
                action == 192,
                action == 193,
                action == 195
                        || action == 190
                        || action == 180,
        };
        for (int i = 0; i < this.lionPose.length; i++) {
            // The previous weights are kept for blending between ticks. Each weight steps by 0.25
            // toward its target.
            this.lionPoseO[i] = this.lionPose[i];
            this.lionPose[i] = Mth.m_14121_(this.lionPose[i],
                    open[i] ? 1.0F : 0.0F, 0.25F);
        }
    }

    private class CombatGoal extends Goal {
        CombatGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = ErlangEntity.this.m_5448_();
            // Keeps running while a stage plays, even without a target.
            return ErlangEntity.this.getAction() != 0
                    || (target != null && target.m_6084_());
        }

        @Override
        public boolean m_183429_() {
            // Stage timing in tickCombat relies on one call per game tick.
            return true;
        }

        @Override
        public void m_8041_() {
            ErlangEntity.this.m_21573_().m_26573_();
            ErlangEntity.this.m_20242_(false);
            // The spawn stage (1) and the transformation (190) play on even after the goal stops;
            // any other stage is cut off.
            if (ErlangEntity.this.getAction() != 1
                    && ErlangEntity.this.getAction() != 190) {
                ErlangEntity.this.setAction(0);
            }
        }

        @Override
        public void m_8037_() {
            ErlangEntity.this.tickCombat();
        }
    }

    /** Driver: pick or continue a stage, or move toward the target. */
    private void tickCombat() {
        LivingEntity target = this.m_5448_();

        this.moveCooldown = Math.max(0, this.moveCooldown - 1);
        this.meleeCooldown = Math.max(0, this.meleeCooldown - 1);
        this.beamCooldown = Math.max(0, this.beamCooldown - 1);
        this.lionRoarCooldown = Math.max(0, this.lionRoarCooldown - 1);
        this.greatMoveCooldown = Math.max(0, this.greatMoveCooldown - 1);
        this.guardCooldown = Math.max(0, this.guardCooldown - 1);
        this.dashCooldown = Math.max(0, this.dashCooldown - 1);
        this.staggerCooldown = Math.max(0, this.staggerCooldown - 1);
        this.burstCooldown = Math.max(0, this.burstCooldown - 1);
        for (int stage = 0; stage < this.cooldowns.length; stage++) {
            this.cooldowns[stage] = Math.max(0, this.cooldowns[stage] - 1);
        }
        // The recent-hit window only counts down while running. Hits and damage reset together
        // when it reaches zero.
        if (this.recentTicks > 0 && --this.recentTicks == 0) {
            this.recentHits = 0;
            this.recentDamage = 0.0F;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        tickWaves(level);
        // Once the second phase has passed, the sky storms every 50 ticks.
        if ((this.phasesDone & (1 << 1)) != 0 && this.f_19797_ % 50 == 0) {
            ErlangGreatMoves.stormySky(this, level);
        }
        // Pace is the configured speed, times 1.1 once awakened, e.g. 1.0 becomes 1.1. It is
        // written only when it changes.
        float pace = (float) ((double) WukongConfig.ERLANG_MOVE_SPEED.get()
                * (this.isAwakened() ? 1.1 : 1.0));
        if (this.f_19804_.m_135370_(DATA_PACE) != pace) {
            this.f_19804_.m_135381_(DATA_PACE, pace);
        }

        if (this.getAction() != 0) {
            this.stageClock += this.stagePace();
            // Run as many stage ticks as the pace has built up, at most three per tick.
            int steps = 0;
            // Runs as many stage steps as the pace has built up, but no more than three per tick;
            // any extra stays in stageClock. At pace 1.1 the clock gains 0.1 a tick beyond the
            // step it spends, so every tenth tick runs two steps. The loop also stops as soon as a
            // step ends the stage.
            while (this.stageClock >= 1.0F && steps++ < 3 && this.getAction() != 0) {
                this.stageClock -= 1.0F;
                int action = this.getAction();
                int t = this.stageTime++;
                // actionTicks is counted down before the test, so a stage shown for N ticks gets
                // N-1 whileActing steps and then finishAction on step N. t is the stage time
                // before the increment, so the first step sees 0.
                if (--this.actionTicks > 0) {
                    whileActing(level, action, target, t);
                } else {
                    finishAction(action, target);
                }
            }
            return;
        }
        // Between stages the clock is reset, so a leftover fraction never gives the next stage an
        // early step.
        this.stageClock = 0;

        if (this.isStandIn() || target == null || !target.m_6084_()) {
            return;
        }

        // Fight phases fire before any move can be chosen.
        if (startPhase()) {
            return;
        }

        this.m_21563_().m_24960_(target, 30.0f, 30.0f);
        double dist = this.m_20270_(target);
        boolean sees = this.m_21574_().m_148306_(target);

        // Great moves need sight, a distance of at most 24 and ground under him.
        if (this.getForm() != 2
                && this.greatMoveCooldown == 0
                && sees && dist <= 24.0
                && this.m_20096_() && chooseGreatMove()) {
            return;
        }
        if (this.getForm() == 2) {
            if (chooseLionMove(dist, sees)) {
                return;
            }
        } else if (this.moveCooldown == 0 && chooseMove(target, dist, sees)) {
            // Chosen a stage; it plays out over the next ticks.
            return;
        }
        // Now and then circle the target at mid range.
        if (this.getForm() != 2 && dist > 3.0 && dist < 9.0
                && this.moveCooldown > 12 && this.f_19796_.m_188503_(50) == 0) {
            strafe(target);
            return;
        }
        // He stops closer in human form (2.6) than as a lion (3.5). He repaths every 10 ticks or
        // when navigation is done, and runs faster beyond 8 blocks.
        if (dist > (this.getForm() == 2 ? 3.5 : 2.6)) {
            if (--this.repathTicks <= 0 || this.m_21573_().m_26571_()) {
                this.repathTicks = 10;
                this.m_21573_().m_5624_(target, dist > 8 ? 1.35 : 1.1);
            }
        } else {
            this.m_21573_().m_26573_();
        }
    }

    /** Enters the next fight phase once health falls past its threshold. */
    private boolean startPhase() {
        // Health as a fraction of max health, e.g. 30 of 120 gives 0.25.
        float health = this.m_21223_() / this.m_21233_();
        // The leonine form needs the third-eye bit, which is set at 0.27. Health below 0.25
        // therefore transforms him only after that phase has fired.
        if (this.getForm() != 2
                && health <= 0.25F
                && WukongConfig.ERLANG_LEONINE_FORM.get()
                && (this.phasesDone & (1 << 2)) != 0) {
            start(190, 40);
            this.transformBegins();
            return true;
        }
        // In the leonine form no further phase bits are set, so the 0.15 phase never fires there.
        if (this.getForm() == 2) {
            return false;
        }

        boolean great = WukongConfig.ERLANG_GREAT_MOVES.get();
        // When great moves are on, each phase returns at once, so a large drop in health fires one
        // phase per tick. When they are off, several bits can be set in the same tick.
        if ((this.phasesDone & (1 << 0)) == 0 && health <= 0.75F) {
            this.phasesDone |= (1 << 0);
            this.awaken();
            if (great) {
                ErlangGreatMoves.burstOut(this);
                return true;
            }
        }
        if ((this.phasesDone & (1 << 1)) == 0 && health <= 0.5F) {
            this.phasesDone |= (1 << 1);
            // The sword is put away when the second phase begins.
            this.setSwordDrawn(false);
            if (great) {
                ErlangGreatMoves.vanish(this);
                return true;
            }
        }
        if ((this.phasesDone & (1 << 2)) == 0 && health <= 0.27F) {
            this.phasesDone |= (1 << 2);
            if (great) {
                ErlangGreatMoves.openThirdEye(this);
                return true;
            }
        }
        if ((this.phasesDone & (1 << 3)) == 0 && health <= 0.15F) {
            this.phasesDone |= (1 << 3);
            if (great) {
                return ErlangGreatMoves.start(this, 3);
            }
        }
        return false;
    }

    private boolean chooseGreatMove() {
        if (!WukongConfig.ERLANG_GREAT_MOVES.get()) return false;
        // No great move twice in a row while another one is ready.
        List<Integer> ready = new ArrayList<>();
        if ((this.phasesDone & (1 << 0)) != 0) ready.add(0);
        if ((this.phasesDone & (1 << 1)) != 0) ready.add(1);
        if ((this.phasesDone & (1 << 2)) != 0) ready.add(2);
        if ((this.phasesDone & (1 << 3)) != 0) ready.add(3);
        if (ready.size() > 1) {
            // The last great move is dropped only when another one is ready, so a single ready
            // move can repeat.
            ready.remove(Integer.valueOf(this.lastGreatMove));
        }
        if (ready.isEmpty()) {
            // Before any phase has passed, nothing is ready, and a new try waits 200 ticks.
            this.greatMoveCooldown = 200;
            return false;
        }
        return startGreatMove(ready.get(this.f_19796_.m_188503_(ready.size())));
    }

    /** Starts great move 0 to 3, only with a target, outside the leonine form and between stages. */
    public boolean startGreatMove(int stage) {
        if (this.m_5448_() == null || this.getForm() == 2
                || this.getAction() != 0
                || stage < 0 || stage > 3) {
            return false;
        }
        return ErlangGreatMoves.start(this, stage);
    }

    // Whom his blows are credited to: the wielder while standing in.
    LivingEntity attacker() {
        return this.wielder != null ? this.wielder : this;
    }

    // Blows count as the wielder's attack while standing in.
    DamageSource blowSource() {
        // While standing in, blows are counted as the wielder's player attack.
        return this.wielder != null
                ? this.m_269291_().m_269075_(this.wielder)
                : this.m_269291_().m_269333_(this);
    }

    /**
     * Spawns a stand-in that performs great move {@code stage} for the player, who rides it
     * meanwhile. Without a target, an unspawned armor stand at {@code place} is aimed at.
     */
    public static boolean ultimateFor(ServerPlayer player, int stage, @Nullable LivingEntity target,
                                      Vec3 place) {
        // Refuses a player who is already riding, and any stage outside 0 to 3.
        if (player.m_20159_() || stage < 0 || stage > 3) {
            return false;
        }
        ServerLevel level = player.m_284548_();
        ErlangEntity standIn = ModEntities.ERLANG.get().m_20615_(level);
        if (standIn == null) return false;

        standIn.f_19804_.m_135381_(DATA_STAND_IN, true);
        standIn.f_19804_.m_135381_(DATA_AWAKENED, true);
        standIn.wielder = player;
        // Keep only the combat goal and no targeting goals.
        standIn.f_21345_.m_262460_(goal -> !(goal instanceof CombatGoal));
        standIn.f_21346_.m_262460_(goal -> true);
        standIn.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_146908_(), 0);
        standIn.m_5616_(player.m_146908_());
        standIn.m_5618_(player.m_146908_());
        standIn.m_6853_(player.m_20096_());

        LivingEntity focus = target;
        if (focus == null) {
            // The armor stand is never added to the level; it only serves as an aim point.
            ArmorStand point = new ArmorStand(EntityType.f_20529_, level);
            point.m_7678_(place.f_82479_, place.f_82480_, place.f_82481_, 0, 0);
            focus = point;
        }
        standIn.m_6710_(focus);
        if (!ErlangGreatMoves.start(standIn, stage)) {
            return false;
        }
        level.m_7967_(standIn);
        if (!player.m_7998_(standIn, true)) {
            standIn.m_146870_();
            return false;
        }
        return true;
    }

    public boolean isStandIn() {
        return this.f_19804_.m_135370_(DATA_STAND_IN);
    }

    private boolean carriesWielder() {
        return this.wielder != null && this.wielder.m_6084_() && !this.wielder.m_213877_()
                && this.wielder.m_20202_() == this
                && Morph.formOf(this.wielder) == this.m_6095_() && this.f_19797_ < 1200;
    }

    public boolean holds(Entity rider) {
        return this.isStandIn() && !this.releasing && !this.m_213877_()
                && this.wielder != null && rider == this.wielder && this.wielder.m_6084_()
                && !this.wielder.m_213877_();
    }

    // Ends a stand-in: the wielder dismounts and the stand-in is removed.
    public void release() {
        ServerPlayer player = this.wielder;
        // Set before dismounting, so holds() already answers false while the wielder gets off.
        this.releasing = true;
        if (player != null && player.m_20202_() == this) {
            player.m_8127_();
        }
        // Clear the fall distance the wielder built up while riding.
        if (player != null) {
            // Clears the fall distance built up while riding, so the wielder takes no fall damage
            // from it.
            player.m_183634_();
        }
        this.wielder = null;
        this.m_146870_();
    }

}
