/*
 * Runs a server-side boss gauntlet in two stages. During the intro it turns a fit player into a
 * monkey entity, summons four king entities to fight it and keeps at most two melee kings engaged
 * while queuing downed kings for the monkey to finish. Once every summoned king has fallen it
 * leaps onto the stage as a visible boss with spear, flame and axe forms. The overridden hooks
 * chooseMove, checkPhases, whileActing and finishAction pick attacks, change form at health
 * fractions and chain actions. The damage override and the health setter share the flooring flag
 * so that no phase change is skipped.
 */
package com.elneren.wukong.boss.heavenlykings;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Erlang and the Four Heavenly Kings gauntlet: the nearest player becomes the monkey and fights the four
 * kings; Erlang then arrives and fights in three forms — spear, flame blade and axe.
 */
public class HeavenlyKingsEntity extends ChapterBossEntity implements HeavenlyKingsFighter {
  // --- forms (synced) ----------------------------------------------------------------------

  public static final int HIDDEN = 0;     // before the challenge — the hall has no erlang
  /**
   * Form numbers are ordered on purpose: the code tests form >= FLAME and form >= AXE, so any new
   * form must keep this ascending order.
   */
  public static final int SPEAR = 1;      // slim lance, stage 1
  public static final int FLAME = 2;      // erlang blade, stage 2 (80%)
  public static final int AXE = 3;        // heavy axe, stage 3 (50%)

  // --- actions -----------------------------------------------------------------------------

  public static final int INTRO = 1;        // the challenge is made; the kings descend
  public static final int WATCH = 2;        // idle while the kings fight
  public static final int ARRIVE = 3;        // leaps onto the stage
  public static final int SPEAR_COMBO = 4;  // two sweeps and a thrust; deflectable
  public static final int SPEAR_SWEEP = 5;  // haft sweep then a ground-cracking slam; deflectable
  public static final int LICK_COMBO = 6;   // spear hits winding up to the aimed mouth beam
  public static final int THROW = 7;        // a grab at the monkey
  public static final int THROW_HOLD = 8;   // holds the monkey: slam, chop, throw
  public static final int BLADE_DRAW = 9;   // phase 80%: the blunt blade falls away, the fire blade rises
  public static final int BLADE_COMBO = 10; // four fire-blade strikes; deflectable
  public static final int WHIP = 11;        // the war-fork unwinds and lashes (long reach)
  public static final int BURN = 12;        // phase 50%: sets the monkey ablaze and watches
  public static final int AXE_COMBO = 13;   // double strike, then the great slam that raises a wave
  public static final int STAGGER = 14;     // interrupted by a deflected blow
  public static final int KNEEL = 15;       // defeated: kneels and fades

  /**
   * This is the size of LENGTH, and each action id is used as an index into it, so it must stay
   * above the largest id (KNEEL is 15); slot 0 is never written and stays 0.
   */
  public static final int ACTION_COUNT = 16;

  // --- timings (ticks) ---------------------------------------------------------------------

  public static final int[] LENGTH = new int[ACTION_COUNT];

  static {
    // Each row pairs an action id with its length in ticks, and the loop writes it into LENGTH by
    // id, so row order does not matter; at 20 ticks a second, BURN's 140 lasts 7 seconds.
    int[][] table = {
        {INTRO, 70}, {WATCH, 100}, {ARRIVE, 60},
        {SPEAR_COMBO, 60}, {SPEAR_SWEEP, 56}, {LICK_COMBO, 84}, {THROW, 24},
        {THROW_HOLD, 70}, {BLADE_DRAW, 60}, {BLADE_COMBO, 64}, {WHIP, 56},
        {BURN, 140}, {AXE_COMBO, 70}, {STAGGER, 24}, {KNEEL, 70}
    };
    for (int[] row : table) LENGTH[row[0]] = row[1];
  }

  /** Erlang's hitbox. */
  public static final EntityDimensions ERLANG_SIZE = EntityDimensions.m_20395_(2.8F, 8.6F);

  /**
   * m_5677_ returns this key once any non-hidden form is set; sayLine and beginArrival spell out
   * the same literal.
   */
  public static final String ERLANG_NAME = "entity.wukong.four_heavenly_kings.erlang";

  /** Phase thresholds, as fractions of the max health. */
  public static final float FLAME_AT = 0.8F;
  /**
   * Each fraction pairs with a bit that checkPhases passes to crossed: 0b01 for FLAME_AT and 0b10
   * for BURN_AT. showForm sets the same bits, and the health floor in the setter sits just under
   * each fraction.
   */
  public static final float BURN_AT = 0.50F;

  /** The burn ritual, in ticks after entry. */
  public static final int BURN_FROM = 10;
  /**
   * Inside BURN's 140 ticks, the monkey's health is drained over ticks 11 to 110, and it is woken
   * at 120 if it is still burning.
   */
  public static final int BURN_TO = 110;
  /**
   * If the monkey is still in action 16 at the end of BURN, finishAction wakes it too.
   */
  public static final int AWAKEN_AT = 120;

  /** Lick-combo moments — the windup, then two sweeps, then the mouth beam. */
  public static final int LICK_UNTIL = 20;
  /**
   * These are ticks within LICK_COMBO's 84. The blows land at 28 and 40, and the beam fires on
   * every tick from 52 through 72 inclusive, 21 ticks in all.
   */
  public static final int LICK_BLOW_1 = 28;
  public static final int LICK_BLOW_2 = 40;
  public static final int BEAM_FROM = 52;
  public static final int BEAM_TO = 72;

  /** Arrival: leap and landing ticks. */
  public static final int ARRIVE_LEAP = 8;
  /**
   * The arc takes ARRIVE_LAND - ARRIVE_LEAP = 19 ticks. isUnseen stays true until the action age
   * reaches 27, so Erlang cannot be hurt or targeted mid-leap.
   */
  public static final int ARRIVE_LAND = 27;

  /** Grab: the catch tick, then the hold's slam, chop and throw ticks. */
  public static final int CATCH_AT = 14;
  /**
   * CATCH_AT counts within THROW (24 ticks long). The hold ticks count within THROW_HOLD (70
   * ticks), so the throw at 58 comes 12 ticks before the hold would run out.
   */
  public static final int HOLD_SLAM = 22;
  public static final int HOLD_CHOP = 46;
  public static final int HOLD_THROW = 58;

  // --- state -------------------------------------------------------------------------------

  @Nullable private UUID monkeyId;
  /**
   * This is a cache over monkeyId, refreshed by monkey(); other code should call monkey() rather
   * than read this field.
   */
  @Nullable private HeavenlyKingsMonkeyEntity monkey;
  /**
   * Both arrays are indexed by king kind, 0 to 3. A null id means that kind was never summoned,
   * which allFallen and updateKingsBar treat differently from a king that is gone.
   */
  private final UUID[] kingIds = new UUID[4];
  /**
   * This is set by kingFell and skipKings. Nothing in this class clears it.
   */
  private final boolean[] kingFallen = new boolean[4];

  /**
   * This holds the challenger's position when the monkey was created. It anchors standSpot and
   * postFor, and it is the fallback origin in beginArrival.
   */
  private Vec3 center = Vec3.f_82478_;
  /**
   * This is in degrees. It is set in intro so that the direction built from it in standSpot points
   * from the caller toward where Erlang stood.
   */
  private float facingYaw;
  /** >0 counts down to the leap onto the stage. */
  private int arriveDelay = -1;

  /**
   * This is shared by Erlang's own THROW and the kings' seize in watch, and tickCooldowns lowers
   * it by one per call. The starting 300 delays the first grab by that many calls.
   */
  private int throwCooldown = 300;
  /**
   * This counts consecutive brain calls with no monkey found and resets whenever the monkey is
   * found.
   */
  private int monkeyMissing;
  /**
   * deflected sets this to 80 to block another stagger, and m_8024_ lowers it by one per call.
   */
  private int staggerCooldown;
  /**
   * This holds the last started move, so chooseMove can usually avoid repeating it; -1 means none
   * yet.
   */
  private int lastMove = -1;
  /**
   * This is the monkey's health at BURN_FROM, the start point of the drain lerp.
   */
  private float burnFrom;
  /**
   * Once true, the missing-monkey check stops and gauntletFailed does nothing.
   */
  private boolean ended;
  /**
   * This is the landing spot picked by beginArrival and read when the arc starts at ARRIVE_LEAP.
   */
  private Vec3 arriveTo = Vec3.f_82478_;
  /**
   * This advances only on the server side of m_6153_. It drives the kneel effects and reaches
   * removal at 60.
   */
  private int kneelTicks;
  /**
   * This is true only for the span of a server-side damage call from a source without the
   * f_268738_ tag, and the health setter reads it.
   */
  private boolean flooring;
  /**
   * This is a FIFO of downed kings for the monkey to finish, one at a time. broughtDown adds an id
   * only if it is absent, and finishKings drops entries from the front.
   */
  private final List<UUID> toFinish = new ArrayList<>();
  /**
   * This is where Erlang was placed in front of the monkey during the intro.
   */
  private Vec3 standAt = Vec3.f_82478_;

  public HeavenlyKingsEntity(EntityType<? extends HeavenlyKingsEntity> type, Level level) {
    // The bar starts blue while it shows the kings' combined health; beginArrival recolors it
    // yellow and refills it.
    super(type, level, BossEvent.BossBarColor.BLUE);
    this.f_21364_ = 500; // experience dropped on death
  }

  // --- setup -------------------------------------------------------------------------------

  public static AttributeSupplier.Builder createAttributes() {
    // These are the builder's base values. gauntletDamage multiplies the attribute set to 30.0
    // here, so a strength of 0.6 gives 18 damage at this value.
    return Monster.m_33035_()
        .m_22268_(Attributes.f_22276_, 1600.0)
        .m_22268_(Attributes.f_22281_, 30.0)
        .m_22268_(Attributes.f_22284_, 10.0)
        .m_22268_(Attributes.f_22278_, 1.0)
        .m_22268_(Attributes.f_22279_, 0.3)
        .m_22268_(Attributes.f_22277_, 64.0);
  }

  @Override
  protected void m_8099_() {
    super.m_8099_();
    // no target goals; keep only the base boss goals
    this.f_21346_.m_262460_(goal -> true);
    // The predicate matches every goal whose class is not declared inside ChapterBossEntity,
    // including top-level classes, whose getEnclosingClass is null, so only the nested base goals
    // survive.
    this.f_21345_.m_262460_(goal -> goal.getClass().getEnclosingClass() != ChapterBossEntity.class);
  }

  @Override
  public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance diff, MobSpawnType reason,
      @Nullable SpawnGroupData spawnData, @Nullable CompoundTag tag) {
    SpawnGroupData result = super.m_6518_(level, diff, reason, spawnData, tag);
    // Spawning through this path sets the spear form at once. Keeping Erlang out of play then
    // relies on the INTRO and WATCH actions in isUnseen, not on HIDDEN.
    setForm(SPEAR);
    start(INTRO, LENGTH[INTRO]);
    return result;
  }

  /**
   * Health and damage come from HeavenlyKingsConfig rather than the attribute builder.
   */
  @Override protected double configuredHealth() { return HeavenlyKingsConfig.erlangHealth(); }
  @Override protected double configuredDamage() { return HeavenlyKingsConfig.erlangDamage(); }

  /** Erlang is not in play: hidden, in the intro or watch, or still mid-leap. */
  public boolean isUnseen() {
    // ARRIVE counts as unseen only for its first 27 ticks, while he is still in the air.
    int action = getAction();
    return getForm() == HIDDEN || action == INTRO || action == WATCH
        || (action == ARRIVE && actionAgeServer() < ARRIVE_LAND);
  }

  private float actionAgeServer() {
    // When the level's f_46443_ flag is set it reads actionAge(0); otherwise it reads stageTime,
    // the counter that intro resets by hand.
    return m_9236_().f_46443_ ? actionAge(0) : this.stageTime;
  }

  public boolean isErlang() {
    // Every form but HIDDEN counts, including SPEAR during the intro and watch.
    return getForm() != HIDDEN;
  }

  @Nullable
  public HeavenlyKingsMonkeyEntity monkey() {
    // The cached reference is reused while it passes the m_213877_ check. Otherwise monkeyId is
    // looked up again, which works only in a ServerLevel, and the cache is cleared on failure so
    // that a stale monkey is never returned.
    if (monkey != null && !monkey.m_213877_()) return monkey;
    if (monkeyId != null && m_9236_() instanceof ServerLevel level
        && level.m_8791_(monkeyId) instanceof HeavenlyKingsMonkeyEntity found) {
      monkey = found;
      return monkey;
    }
    monkey = null;
    return null;
  }

  public Vec3 center() {
    return center;
  }

  // --- king-side interface -----------------------------------------------------------------

  @Nullable
  public HeavenlyKingEntity king(int kind) {
    // kind must be 0 to 3 or the array access throws. The result is null when that kind was never
    // summoned, outside a ServerLevel, or when the looked-up entity is not a king passing m_6084_.
    UUID id = kingIds[kind];
    if (id == null || !(m_9236_() instanceof ServerLevel level)) return null;
    return level.m_8791_(id) instanceof HeavenlyKingEntity king && king.m_6084_() ? king : null;
  }

  public List<HeavenlyKingEntity> kings() {
    // The list is in kind order 0 to 3 and skips kings that king() cannot resolve, so it can be
    // empty; watch relies on this order when it picks the first two fighters.
    List<HeavenlyKingEntity> list = new ArrayList<>();
    for (int kind = 0; kind < 4; kind++) {
      HeavenlyKingEntity king = king(kind);
      if (king != null) list.add(king);
    }
    return list;
  }

  public boolean hasFallen(int kind) {
    // This reads only the recorded flag, so a king removed without kingFell or skipKings still
    // reads false here.
    return kingFallen[kind];
  }

  /** Starts the given move right away, facing the target. */
  public void startMove(int action) {
    // Unlike chooseMove, this sets no throw cooldown and ignores distance and form, so callers
    // must pass a valid action id.
    faceFoe(m_5448_());
    lastMove = action;
    start(action, LENGTH[action]);
  }

  /** The boss bar's current name. */
  public Component barName() {
    // This reads the name currently set on the shared bar, which beginArrival changes from the
    // kings' name to Erlang's.
    return this.bossEvent.m_18861_();
  }

  public void holdMoves(int ticks) {
    // This writes the base class's moveCooldown directly; hurry sets it back to 0.
    this.moveCooldown = ticks;
  }

  /** No rests, no grab or stagger cooldown — chain the attacks. */
  public void hurry() {
    // Zeroing staggerCooldown lets the next deflected blow stagger at once.
    this.moveCooldown = 0;
    this.throwCooldown = 0;
    this.staggerCooldown = 0;
  }

  /** Skips the kings: sends them away, marks all fallen, teaches the Ice Bath and starts the arrival. */
  public void skipKings() {
    // The kings are removed rather than killed, so kingFell never runs for them; that is why the
    // fallen flags and the Ice Bath are set by hand here.
    for (HeavenlyKingEntity king : kings()) king.m_146870_();
    for (int kind = 0; kind < 4; kind++) kingFallen[kind] = true;
    HeavenlyKingsMonkeyEntity found = monkey();
    if (found != null) found.learnIceBath();
    // Clearing the countdown and queue keeps watch from starting a second arrival or handing the
    // monkey a removed king.
    this.arriveDelay = -1;
    this.toFinish.clear();
    beginArrival();
  }

  /** Shows the given form and marks the earlier phases as done. */
  public void showForm(int form) {
    // This also renames the bar. For example, showForm(AXE) sets both bits (0b11), so checkPhases
    // will not start BLADE_DRAW or BURN again.
    setForm(form);
    this.bossEvent.m_6456_(m_5446_());
    if (form >= FLAME) this.phasesDone |= 0b01;
    if (form >= AXE) this.phasesDone |= 0b10;
  }

  // --- targeting ---------------------------------------------------------------------------

  @Override
  public boolean isFoe(LivingEntity entity) {
    // This excludes any entity whose m_20202_ is a monkey entity, and the kings themselves, so
    // neither Erlang nor the kings strike that entity or their allies.
    return super.isFoe(entity)
        && !(entity.m_20202_() instanceof HeavenlyKingsMonkeyEntity)
        && !(entity instanceof HeavenlyKingEntity);
  }

  @Override
  public boolean isGauntletFoe(LivingEntity entity) {
    // The kings call these gauntlet hooks to share Erlang's foe rules, damage source and damage
    // scale.
    return isFoe(entity);
  }

  @Override
  public DamageSource gauntletBlow() {
    return blowSource();
  }

  @Override
  public float gauntletDamage(float strength) {
    // The attack attribute is multiplied by the strength: with 30 attack, strength 0.35 gives
    // 10.5.
    return (float) m_21133_(Attributes.f_22281_) * strength;
  }

  // --- the brain ---------------------------------------------------------------------------

  @Override
  protected void m_8024_() {
    // The monkey is looked up once per call, and the same result feeds both the retargeting and
    // the missing-monkey check below.
    super.m_8024_();
    HeavenlyKingsMonkeyEntity found = monkey();
    // The target is forced back to the monkey whenever it passes m_6084_, so nothing else can hold
    // Erlang's attention for long.
    if (found != null && found.m_6084_() && m_5448_() != found) m_6710_(found);

    // Decremented here rather than in tickCooldowns, so its 80 counts calls to this method.
    this.staggerCooldown = Math.max(0, this.staggerCooldown - 1);

    // During the kings' stage, each call refreshes the bar and retries the head of the finish
    // queue, because an execution the monkey could not start earlier may now be possible.
    if (getAction() == INTRO || getAction() == WATCH) {
      updateKingsBar();
      finishKings();
    }

    // end the gauntlet once the monkey has been gone for two seconds
    if (getAction() != INTRO && getAction() != KNEEL && !this.ended) {
      if (found == null) {
        // INTRO is excluded, so waiting for a challenger never ends the gauntlet. The end fires on
        // the 41st consecutive call with no monkey.
        if (++this.monkeyMissing > 40) endGauntlet(false);
      } else {
        this.monkeyMissing = 0;
      }
    }
  }

  /** The shared bar reads the kings' combined health while the fight is hidden. */
  private void updateKingsBar() {
    // Unsummoned kings count at full configured health, while summoned kings that no longer
    // resolve count as 0.
    float total = 0;
    for (int kind = 0; kind < 4; kind++) {
      HeavenlyKingEntity king = king(kind);
      // For example, with kingHealth 400: two kings gone, one at 200 and one not yet summoned
      // gives 600 / 1600, so the bar shows 0.375.
      if (king != null) total += king.m_21223_();
      else if (kingIds[kind] == null) total += (float) HeavenlyKingsConfig.kingHealth();
    }
    // The ratio is clamped to 0 through 1, so kings healed above the configured health cannot
    // overfill the bar.
    float share = Mth.m_14036_(total / (float) (HeavenlyKingsConfig.kingHealth() * 4.0), 0, 1);
    this.bossEvent.m_142711_(share);
  }

  @Override
  protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
    // Returning false starts nothing, and approach also holds still while he is unseen.
    if (isUnseen()) return false;

    // A monkey that reports busy, such as one already held, gets no new move even though the list
    // below is still built.
    boolean held = target instanceof HeavenlyKingsMonkeyEntity monkeyTarget && monkeyTarget.busy();
    int form = getForm();
    List<Integer> moves = new ArrayList<>();

    // At more than 12 blocks the only option is WHIP, and only from 12 to 15 blocks in the flame
    // or axe form; beyond 15 nothing starts.
    if (distance > 12.0) {
      // reach game — only the fork reaches that far, and only from the flame-blade form on
      if (form >= FLAME && distance < 15.0) moves.add(WHIP);
    } else {
      // Example: the spear form at 9.2 blocks adds nothing here, and only LICK_COMBO (up to 9.5)
      // applies; at 10 blocks the list stays empty and false is returned.
      if (form == SPEAR) {
        if (distance <= 9.0) {
          moves.add(SPEAR_COMBO);
          moves.add(SPEAR_SWEEP);
        }
      } else {
        if (distance <= 9.0) moves.add(BLADE_COMBO);
        if (form == AXE && distance <= 9.0) {
          moves.add(AXE_COMBO);
          moves.add(AXE_COMBO); // the heavy hand picks it more
        }
        moves.add(WHIP);
      }
      // These two checks apply in every form within 12 blocks.
      if (distance <= 9.5) moves.add(LICK_COMBO);
      // The grab needs the config switch, an expired cooldown, 7.5 blocks or less, and a monkey
      // that is not busy.
      if (HeavenlyKingsConfig.challengeGrab() && this.throwCooldown == 0 && distance <= 7.5 && !held) {
        moves.add(THROW);
      }
    }

    // usually skip repeating the last move
    moves.removeIf(choice -> choice == this.lastMove && this.f_19796_.m_188503_(4) != 0);
    // Each entry equal to lastMove is tested separately, so one of AXE_COMBO's two entries can
    // survive. If every entry is removed, no move starts this call.
    if (moves.isEmpty() || held) return false;
    int move = moves.get(this.f_19796_.m_188503_(moves.size()));
    // A chosen grab blocks both Erlang's next grab and the kings' seize for 300 ticks plus a
    // random extra below 200.
    if (move == THROW) this.throwCooldown = 300 + this.f_19796_.m_188503_(200);
    this.lastMove = move;
    faceFoe(target);
    start(move, LENGTH[move]);
    return true;
  }

  @Override
  protected boolean checkPhases(ServerLevel level, LivingEntity target) {
    // Only one phase change can start per call: the spear form checks the 80% mark, and the flame
    // form checks the 50% mark.
    if (getForm() == SPEAR && crossed(FLAME_AT, 0b01)) {
      start(BLADE_DRAW, LENGTH[BLADE_DRAW]);
      return true;
    }
    // The axe form has no further phase, so this returns false for it.
    if (getForm() == FLAME && crossed(BURN_AT, 0b10)) {
      start(BURN, LENGTH[BURN]);
      return true;
    }
    return false;
  }

  @Override
  protected void tickCooldowns() {
    // This lowers only the grab cooldown; staggerCooldown runs down in m_8024_.
    this.throwCooldown = Math.max(0, this.throwCooldown - 1);
  }

  /** Preferred distance to the target. */
  @Override
  protected double keepDistance() {
    // approach adds its own step only beyond this distance plus one, that is, past 7.2 blocks.
    return 6.2;
  }

  @Override
  protected void approach(LivingEntity target, double distance) {
    // While unseen, navigation is stopped every call, so he stays where the intro or watch left
    // him.
    if (isUnseen()) {
      this.m_21573_().m_26573_();
      return;
    }
    super.approach(target, distance);
    // When the base approach leaves navigation idle (m_26571_ is true) and the target is beyond
    // 7.2 blocks, he steps forward 0.2 facing it, so a path failure does not stall him.
    if (distance > keepDistance() + 1.0 && this.m_21573_().m_26571_()) {
      faceFoe(target);
      stepForward(0.2);
    }
  }

  // --- moves -------------------------------------------------------------------------------

  @Override
  protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
    // t is the action's age in ticks. Each case ties its effects to fixed ticks inside the
    // action's LENGTH, so changing a length or a trigger tick shifts when hits land.
    switch (action) {
      case INTRO -> intro(level, t);
      case WATCH -> watch(level, t);
      case ARRIVE -> arriving(level, t);

      // Two sweeps land at 14 and 26, each with its sound a tick earlier, and the thrust lands at
      // 40. He turns to the target only in short windows, so the target can sidestep between them.
      case SPEAR_COMBO -> {
        // Facing stops at 12 and again between 36 and 40, so the sweeps and the thrust keep the
        // aim taken just before them.
        if (t < 12 || (t > 28 && t < 36)) faceFoe(target);
        if (t >= 34 && t < 40) stepForward(0.35); else still();
        if (t == 13 || t == 25) m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
        if (t == 14 || t == 26) {
          strike(8.0, 75, 0.5F, 0.6, 0.1);
          sweepFx(level, 4.5);
        }
        if (t == 40) {
          strike(9.5, 25, 0.8F, 1.2, 0.15);
          DivineLightEntity.lance(level, bodyPoint(-0.6, 5.0, 2.0), bodyPoint(-0.6, 4.4, 10.0),
              0xFFEDB0, 0.35F, 8);
          m_5496_(SoundEvents.f_12520_, 2.0F, 0.5F);
        }
      }
      // The haft sweep lands at 16 and the slam at 36. The slam also strikes along a 14-block line
      // ahead.
      case SPEAR_SWEEP -> {
        if (t < 14 || (t > 22 && t < 32)) faceFoe(target);
        still();
        if (t == 15 || t == 34) m_5496_(SoundEvents.f_12317_, 2.0F, 0.45F);
        if (t == 16) {
          strike(8.5, 120, 0.55F, 1.0, 0.1);
          sweepFx(level, 1.2);
        }
        // The cracks run from 0 to 14 blocks in steps of 2, so there are eight crack points along
        // the slam line.
        if (t == 36) {
          strike(9.0, 30, 0.9F, 0.8, 0.2);
          Vec3 from = bodyPoint(0.0, 0.1, 3.0);
          Vec3 to = from.m_82549_(facing().m_82490_(14.0));
          strikeLine(from, to, 2.0, 0.5F, 0.6);
          // facing() is read again for each crack, but he holds still here, so every crack falls
          // on the same line.
          for (int i = 0; i <= 14; i += 2) {
            groundCrack(level, from.m_82549_(facing().m_82490_(i)), 0.8);
          }
          DivineLightEntity.lance(level, from.m_82520_(0, 0.2, 0), to.m_82520_(0, 0.2, 0), 0xFFEDB0, 0.5F, 12);
          m_5496_(SoundEvents.f_11913_, 1.6F, 0.7F);
        }
      }
      case LICK_COMBO -> lickCombo(level, target, t);
      case THROW -> throwing(level, target, t);
      case THROW_HOLD -> holding(level, t);

      // The form only flips to FLAME at tick 36, so the first 36 ticks still draw the spear;
      // isUntouchableAction covers BLADE_DRAW, so he cannot be hurt meanwhile.
      case BLADE_DRAW -> {
        still();
        if (t == 2) sayLine("message.wukong.four_heavenly_kings.line_blunt");
        if (t == 10) {
          DivineLightEntity.lance(level, bodyPoint(-1.0, 6.0, 0.0), bodyPoint(-12.0, 26.0, -10.0),
              0xFFEDB0, 0.4F, 14);
          m_5496_(SoundEvents.f_12520_, 2.0F, 0.4F);
        }
        if (t == 22) m_5496_(SoundEvents.f_11701_, 2.0F, 0.5F);
        // The form switch, the effects and both messages all happen on this one tick.
        if (t == 36) {
          setForm(FLAME);
          Vec3 blade = bodyPoint(-1.4, 6.4, 1.2);
          level.m_8767_(ParticleTypes.f_123744_, blade.f_82479_, blade.f_82480_, blade.f_82481_, 120, 0.8, 2.0, 0.8, 0.1);
          level.m_8767_(ParticleTypes.f_123756_, blade.f_82479_, blade.f_82480_, blade.f_82481_, 16, 0.6, 1.0, 0.6, 0);
          DivineLightEntity.burst(level, blade, new Vec3(0, 1, 0), 6.0, 0xFF6A1E, 0.3F, 14);
          m_5496_(SoundEvents.f_11705_, 2.0F, 0.5F);
          m_5496_(SoundEvents.f_11874_, 2.0F, 0.6F);
          sayLine("message.wukong.four_heavenly_kings.line_this_one");
          tellNearby("message.wukong.four_heavenly_kings.flame_blade", ChatFormatting.RED);
        }
      }
      // Three slashes land at 14, 28 and 42, each with its sound a tick before. The finisher lands
      // at 54 and has a sound at 52 during the step-in from 46 to 51.
      case BLADE_COMBO -> {
        if (t < 12 || (t > 44 && t < 50)) faceFoe(target);
        if (t >= 46 && t < 52) stepForward(0.3); else still();
        if (t == 13 || t == 27 || t == 41 || t == 52) m_5496_(SoundEvents.f_11874_, 1.6F, 0.6F);
        // Each slash also spawns a wave entity at a point set by bodyPoint(0, 0, 5).
        if (t == 14 || t == 28 || t == 42) {
          strike(8.5, 75, 0.5F, 0.6, 0.1);
          fireSlashFx(level, 4.5);
          // each slash sends out a small flame wave
          HeavenlyKingsWaveEntity.spawn(level, this, bodyPoint(0, 0, 5), 2, 2, 0.3, 2.6, 0.5, 0.8, 0.15F);
        }
        // The finisher burns along a 12-block line at 35% of the gauntlet damage, with flame puffs
        // every 2 blocks, seven puffs in all.
        if (t == 54) {
          strike(9.0, 30, 1.0F, 1.0, 0.2);
          Vec3 from = bodyPoint(0.0, 0.1, 3.0);
          Vec3 to = from.m_82549_(facing().m_82490_(12.0));
          burnAlong(from.m_82520_(0, 0.6, 0), to.m_82520_(0, 0.6, 0), 0.9, gauntletDamage(0.35F), 3);
          for (int i = 0; i <= 12; i += 2) {
            Vec3 at = from.m_82549_(facing().m_82490_(i));
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, 16, 0.4, 0.6, 0.4, 0.04);
          }
          DivineLightEntity.lance(level, from.m_82520_(0, 0.3, 0), to.m_82520_(0, 0.3, 0), 0xFF5A14, 0.6F, 14);
          m_5496_(SoundEvents.f_11913_, 1.6F, 0.7F);
        }
      }
      case WHIP -> whipping(level, target, t);
      case BURN -> burning(level, target, t);
      // The hits land at 16, 32 and 52; the last one is the heavy strike that spawns the large
      // wave.
      case AXE_COMBO -> {
        if (t < 14 || (t > 22 && t < 30) || (t > 40 && t < 48)) faceFoe(target);
        if (t >= 44 && t < 50) stepForward(0.3); else still();
        if (t == 15 || t == 31 || t == 50) m_5496_(SoundEvents.f_12317_, 2.0F, 0.45F);
        if (t == 16) {
          strike(8.5, 70, 0.55F, 0.6, 0.1);
          fireSlashFx(level, 4.5);
        }
        if (t == 32) {
          strike(8.0, 60, 0.75F, 0.9, 0.1);
          sweepFx(level, 4.0);
          m_5496_(SoundEvents.f_11668_, 1.0F, 0.6F);
        }
        // The great slam has the largest strike values of the three, and it spawns a wave entity
        // at a point set by bodyPoint(0, 0, 5).
        if (t == 52) {
          strike(9.0, 100, 1.1F, 1.2, 0.25);
          Vec3 at = bodyPoint(0.0, 0.0, 5.0);
          HeavenlyKingsWaveEntity.spawn(level, this, at, 0, 0, 1.0, 9.0, 0.6, 1.0, 0.3F);
          dustBurst(level, at, 3.0);
          level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 40, 1.4, 0.6, 1.4, 0.06);
          m_5496_(SoundEvents.f_11913_, 2.0F, 0.6F);
        }
      }
      // STAGGER only holds still; finishAction then rests 16 ticks.
      case STAGGER -> still();
      default -> {
      }
    }
  }

  /**
   * The intro has two modes: with no monkey it searches for a challenger each call, and once the
   * monkey exists it plays the timed summons.
   */
  private void intro(ServerLevel level, int t) {
    still();
    // This is checked on every call, so the challenger search also runs on ticks 0 and 1, before
    // the hold below takes effect.
    if (monkey() == null) {
      // no monkey yet: hold the intro at its start, and give up after 20 seconds
      if (t > 1) {
        // Pinning stageTime and actionTicks each call keeps INTRO from ever finishing, so
        // finishAction cannot start WATCH with no monkey.
        this.stageTime = 1;
        this.actionTicks = LENGTH[INTRO];
        // This uses the entity's own f_19797_ counter, not the action age, so the 400 still counts
        // down while the intro clock is pinned.
        if (this.f_19797_ > 400) m_146870_();
      }

      // the nearest player becomes the monkey
      ServerPlayer caller = caller(level);
      if (caller == null) return;
      // facingYaw is set so that the direction (-sin, 0, cos) built from it points from the caller
      // toward Erlang. Example: Erlang 10 blocks east of the caller gives atan2(0, 10) = 0, so yaw
      // -90 and direction (1, 0, 0).
      this.center = caller.m_20182_();
      // 57.29... converts radians to degrees
      this.facingYaw = (float) (Mth.m_14136_(m_20189_() - caller.m_20189_(), m_20185_() - caller.m_20185_()) * 57.2957763671875) - 90;
      // When the two stand within 0.1 block (squared distance under 0.01) the atan2 bearing is
      // meaningless, so the caller's own m_146908_ value is used instead.
      if (m_20182_().m_82557_(caller.m_20182_()) < 0.01) this.facingYaw = caller.m_146908_();

      // Both the reference and the UUID are kept, so monkey() can find the entity again after the
      // cache is dropped.
      HeavenlyKingsMonkeyEntity created = HeavenlyKingsMonkeyEntity.become(level, caller, this);
      this.monkey = created;
      this.monkeyId = created.m_20148_();
      m_6710_(created);
      caller.m_5661_(Component.m_237115_("message.wukong.four_heavenly_kings.become").m_130940_(ChatFormatting.GOLD), false);

      // appear on the ground in front of the monkey
      this.standAt = standSpot(level);
      // He moves to the spot from standSpot, or stays where he is if no spot fits.
      m_6021_(standAt.f_82479_, standAt.f_82480_, standAt.f_82481_);
      faceTowards(created.m_20182_());
      dustBurst(level, this.standAt, 5.0);
      HeavenlyKingsWaveEntity.spawn(level, this, this.standAt, 0, 0, 2.0, 12.0, 0.7, 1.2, 0);
      m_5496_(SoundEvents.f_11913_, 2.4F, 0.5F);
      m_5496_(SoundEvents.f_11668_, 1.6F, 0.4F);
      // restart the intro clock now that the monkey exists
      this.stageTime = 1;
      // The intro timeline below runs only on later calls, once monkey() finds the new entity.
      return;
    }
    // A second lookup is needed because monkey() can return null again if the entity vanished
    // between calls.
    HeavenlyKingsMonkeyEntity found = monkey();
    if (found != null) faceTowards(found.m_20182_());

    // The summons are timed from the reset clock: lines at 8 and 22, kings at 26, 32, 38 and 44.
    if (t == 8) sayLine("message.wukong.four_heavenly_kings.line_summon_1");
    if (t == 22) {
      sayLine("message.wukong.four_heavenly_kings.line_summon_2");
      m_5496_(SoundEvents.f_11700_, 2.6F, 0.5F);
    }
    // the kings descend one by one
    int[] at = {26, 32, 38, 44};
    // Kinds descend in the order 1, 2, 3, 0, so the pipa king (kind 0) comes last.
    int[] kinds = {1, 2, 3, 0};
    for (int i = 0; i < 4; i++) {
      if (t == at[i] && found != null) {
        int kind = kinds[i];
        HeavenlyKingEntity king = HeavenlyKingEntity.descend(level, kingType(kind), this, postFor(level, kind), found);
        // A failed descend leaves that kind's id null, which allFallen and updateKingsBar treat as
        // not yet summoned.
        if (king != null) kingIds[kind] = king.m_20148_();
      }
    }
  }

  /** The player who becomes the monkey — the current target if fit, else the nearest within 24 blocks. */
  @Nullable
  private ServerPlayer caller(ServerLevel level) {
    // The current target is preferred if it is a ServerPlayer passing the m_6084_ and m_5833_
    // checks and not on a monkey, so a retry keeps the same challenger.
    if (this.m_5448_() instanceof ServerPlayer player && player.m_6084_() && !player.m_5833_()
        && !(player.m_20202_() instanceof HeavenlyKingsMonkeyEntity)) {
      return player;
    }
    ServerPlayer best = null;
    // Squared distances are compared, so 576 means a 24-block radius; a player exactly 24 blocks
    // away is not picked.
    double bestDistance = 24.0 * 24.0;
    for (ServerPlayer candidate : level.m_6907_()) {
      double distance = candidate.m_20280_(this);
      if (candidate.m_6084_() && !candidate.m_5833_()
          && !(candidate.m_20202_() instanceof HeavenlyKingsMonkeyEntity)
          && distance < bestDistance) {
        best = candidate;
        bestDistance = distance;
      }
    }
    return best;
  }

  /** A free spot for Erlang to stand, some distance from the challenger. */
  private Vec3 standSpot(ServerLevel level) {
    // Up to 15 candidates are tried, first fit wins: radii 17, 15, 13, 11 and 9, each at three
    // bearings.
    Vec3 spot = null;
    for (double radius = 17; radius >= 9 && spot == null; radius -= 2) {
      for (int side = 0; side < 3 && spot == null; side++) {
        // The bearings are facingYaw offset by -80, -60 and -100 degrees, which puts the spot well
        // off the caller-to-Erlang line.
        double angle = Math.toRadians(facingYaw - 80 + (side == 1 ? 20 : side == 2 ? -20 : 0));
        Vec3 direction = new Vec3(-Math.sin(angle), 0, Math.cos(angle));
        spot = groundAt(level, center.m_82549_(direction.m_82490_(radius)), ERLANG_SIZE);
      }
    }
    // If nothing fits, he stays at his current position.
    return spot != null ? spot : m_20182_();
  }

  /** A king is brought down: queue him for the monkey to finish. */
  public void broughtDown(HeavenlyKingEntity king) {
    // beginExecuted is called even when no monkey is found, and the king is queued once no matter
    // how often he is brought down.
    HeavenlyKingsMonkeyEntity found = monkey();
    king.beginExecuted(found);
    // Duplicates are skipped by UUID, so repeated calls for one king do not queue two executions.
    if (!toFinish.contains(king.m_20148_())) toFinish.add(king.m_20148_());
    finishKings();
  }

  /** Walks the queue one king at a time, waiting for the monkey to finish one before the next. */
  private void finishKings() {
    // Only the head of the queue is handled per call, so one king is finished at a time.
    if (toFinish.isEmpty() || !(m_9236_() instanceof ServerLevel level)) return;
    HeavenlyKingsMonkeyEntity found = monkey();
    // Nothing advances while the monkey's action is 20, which holds the queue until that action
    // ends.
    if (found == null || found.getAction() == 20) return;
    HeavenlyKingEntity king = level.m_8791_(toFinish.get(0)) instanceof HeavenlyKingEntity live && live.m_6084_()
        ? live : null;
    // A head entry that no longer resolves to a king passing m_6084_ is dropped, one per call.
    if (king == null) {
      toFinish.remove(0);
      return;
    }
    // let the fall play out first (longer for kind 3)
    if (king.getAction() == 17) {
      // While the king is in action 17, the hand-off waits 18 ticks for kind 3 and 2 ticks for the
      // others.
      if (king.actionAge(0) < (king.kind() == 3 ? 18 : 2)) return;
    }
    // The entry is removed only when execute accepts, so a refused execution is retried on a later
    // call.
    if (found.execute(king)) toFinish.remove(0);
  }

  /**
   * Any kind other than 1, 2 or 3, including 0, maps to the kind 0 type.
   */
  public static EntityType<HeavenlyKingEntity> kingType(int kind) {
    return switch (kind) {
      case 1 -> HeavenlyKingsRegistry.VIRUDHAKA.get();
      case 2 -> HeavenlyKingsRegistry.VIRUPAKSHA.get();
      case 3 -> HeavenlyKingsRegistry.VAISHRAVANA.get();
      default -> HeavenlyKingsRegistry.DHRITARASHTRA.get();
    };
  }

  /** Posts for each king: angle off the facing (degrees) and stand-off radius. */
  private Vec3 postFor(ServerLevel level, int kind) {
    // Kind 0 stands straight along the facing 18 blocks out; kinds 1 and 2 stand at ±35 degrees at
    // 10 and 11 blocks; kind 3 stands at 80 degrees at 13 blocks.
    double angle = switch (kind) {
      case 0 -> 0.0;
      case 1 -> -35.0;
      case 2 -> 35.0;
      default -> 80.0;
    };
    double baseRadius = switch (kind) {
      case 0 -> 18.0;
      case 1 -> 10.0;
      case 2 -> 11.0;
      default -> 13.0;
    };
    // open ground: shrink the radius before giving up
    EntityType<HeavenlyKingEntity> type = kingType(kind);
    // The factor runs 1.0, 0.85, 0.7, 0.55 and 0.4, each at the post angle and ±25 degrees, for 15
    // tries; kind 1's radius goes 10, 8.5, 7, 5.5, 4.
    for (double shrink = 1.0; shrink > 0.3; shrink -= 0.15) {
      for (int side = 0; side < 3; side++) {
        double offset = angle + (side == 1 ? 25 : side == 2 ? -25 : 0);
        double radians = Math.toRadians(facingYaw + offset);
        Vec3 direction = new Vec3(-Math.sin(radians), 0, Math.cos(radians));
        Vec3 spot = groundAt(level, center.m_82549_(direction.m_82490_(baseRadius * shrink)), type.m_20680_());
        if (spot != null) return spot;
      }
    }
    // If no spot fits, the fallback is 6 blocks from center along Vec3.m_82498_(0, facingYaw),
    // without any ground check.
    return center.m_82549_(Vec3.m_82498_(0, facingYaw).m_82490_(6.0));
  }

  /** Where a body of the given size would stand: the surface if it fits, or null. */
  @Nullable
  public static Vec3 groundAt(Level level, Vec3 spot, EntityDimensions size) {
    // The ray runs from 8 blocks above the spot to 12 below, hits only block colliders and ignores
    // fluids; a spot at y 64 probes y 72 down to 52.
    var hit = level.m_45547_(new ClipContext(spot.m_82520_(0, 8, 0), spot.m_82492_(0, 12, 0),
        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
    // A miss means no block surface in that 20-block column, so there is nothing to stand on.
    if (hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS) return null;
    Vec3 ground = hit.m_82450_();
    // The box is raised 0.01 above the hit so that the surface block itself does not count against
    // the fit.
    AABB box = size.m_20384_(ground.f_82479_, ground.f_82480_ + 0.01, ground.f_82481_);
    // The hit point is returned only if the m_45772_ test on the box passes; otherwise the caller
    // moves on to its next candidate.
    return level.m_45772_(box) ? ground : null;
  }

  /** For a body about to be placed, using its size for its current pose. */
  @Nullable
  public static Vec3 groundAt(Level level, Vec3 spot, Entity entity) {
    // The size comes from the entity's m_6972_ for its current pose, so a posed or scaled body is
    // checked at its real size.
    return groundAt(level, spot, entity.m_6972_(entity.m_20089_()));
  }

  /** Idle while the kings fight: faces the monkey, rotates the kings, and starts the arrival once all have fallen. */
  private void watch(ServerLevel level, int t) {
    // Watch runs in three exclusive steps per call: the arrival countdown, then starting the
    // countdown, then managing the kings.
    still();
    HeavenlyKingsMonkeyEntity watched = monkey();
    if (watched != null) faceTowards(watched.m_20182_());

    // While the countdown runs nothing else in watch happens, so the kings are neither rotated nor
    // allowed to seize during the pause.
    if (this.arriveDelay > 0) {
      if (--this.arriveDelay == 0) {
        this.arriveDelay = -1;
        beginArrival();
      }
      return;
    }

    // The queue must also be empty, so every downed king is finished before the countdown of 40
    // calls begins.
    if (allFallen() && toFinish.isEmpty()) {
      // a short pause, then Erlang steps out
      this.arriveDelay = 40;
      return;
    }

    // re-evaluate the melee roster now and then
    if (t % 5 == 0) engage();

    // two ready melee kings: the nearer one seizes the monkey for the other
    HeavenlyKingsMonkeyEntity found = monkey();
    // The seize shares Erlang's grab cooldown, so a king's seize and Erlang's own grab keep each
    // other waiting.
    if (found != null && this.throwCooldown == 0 && !found.busy()) {
      List<HeavenlyKingEntity> fighting = new ArrayList<>();
      for (HeavenlyKingEntity king : kings()) {
        if (king.isEngaged() && king.isMelee() && king.ready()) fighting.add(king);
      }
      // The first two ready melee kings in kind order are compared; a third ready king is never
      // considered.
      if (fighting.size() >= 2) {
        HeavenlyKingEntity first = fighting.get(0);
        HeavenlyKingEntity second = fighting.get(1);
        // On a tie the first in kind order becomes the seizer.
        HeavenlyKingEntity seizer = first.m_20270_(found) <= second.m_20270_(found) ? first : second;
        HeavenlyKingEntity striker = seizer == first ? second : first;
        // The cooldown of 360 plus a random extra below 160 applies only if seize reports success,
        // so a refused seize is retried on a later call.
        if (seizer.m_20270_(found) < 7.5 && seizer.seize(striker)) {
          this.throwCooldown = 360 + this.f_19796_.m_188503_(160);
        }
      }
    }
  }

  @Override
  protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
    // Each case sets what follows an action. Cases that only rest hand the choice of the next move
    // back to chooseMove once the rest ends.
    switch (action) {
      case INTRO -> {
        engage();
        start(WATCH, LENGTH[WATCH]);
      }
      case WATCH -> {
        // WATCH restarts itself every 100 ticks while he is unseen; only beginArrival moves him
        // on, by starting ARRIVE.
        if (isUnseen() && getAction() == WATCH) start(WATCH, LENGTH[WATCH]); // keep watching

      }
      case ARRIVE -> {
        // m_20242_(false) is already set at landing, and repeating it here covers an arrival cut
        // short before tick 27.
        m_20242_(false);
        rest(20);
      }
      // The beam and whip moves rest 20 to 35 ticks; most other moves fall to the default rest of
      // 16 to 31.
      case LICK_COMBO, WHIP -> rest(20 + this.f_19796_.m_188503_(16));
      case THROW_HOLD -> {
        // throwMonkey does nothing unless the monkey is still in action 15, so a throw already
        // made at tick 58 is not repeated.
        throwMonkey(level, 0.5F); // if the hold ran out before the throw, he still goes over
        rest(30);
      }
      case BURN -> {
        // the burn ends: wake the monkey and take up the axe
        HeavenlyKingsMonkeyEntity found = monkey();
        // The monkey is woken only if it is still in action 16, matching the check burning does at
        // AWAKEN_AT.
        if (found != null && found.getAction() == 16) found.awaken();
        setForm(AXE);
        rest(30);
      }
      case STAGGER -> rest(16);
      default -> rest(16 + this.f_19796_.m_188503_(16));
    }
  }

  /** Keeps up to two melee kings engaged, in a fixed order. */
  private void engage() {
    // Already engaged melee kings are counted first, so the loop only fills the roster up to two.
    int melee = 0;
    for (HeavenlyKingEntity king : kings()) {
      if (king.isEngaged() && king.isMelee()) melee++;
    }
    // Kings are engaged in ORDER's fixed order; kings in action 1, engaged ones and missing ones
    // are skipped.
    for (int kind : ORDER) {
      HeavenlyKingEntity king = king(kind);
      if (melee >= 2) break;
      if (king == null || king.isEngaged() || king.getAction() == 1) continue;
      king.setEngaged(true);
      melee++;
    }
    // the pipa king (kind 0) only fights while no melee king does
    HeavenlyKingEntity pipa = king(0);
    // Example: with kinds 1 and 2 gone and kind 3 engaged, melee is 1 and the pipa king stands
    // back; once every melee king is gone, he is engaged.
    if (pipa != null) pipa.setEngaged(melee == 0);
  }

  /** Melee kings in the order they are engaged. */
  private static final int[] ORDER = {1, 2, 3};

  /** A king was provoked: bring him into the fight. */
  public void provoked(HeavenlyKingEntity king) {
    // A provoked melee king joins only if it is not engaged, passes m_6084_, and is not in action
    // 1.
    if (king.isMelee() && !king.isEngaged() && king.m_6084_()
        && king.getAction() != 1) {
      swapIn(king, null);
    } else if (king.kind() == 2 && king.isEngaged()) {
      // an engaged kind 2 brings the umbrella king (kind 3) in beside him
      HeavenlyKingEntity umbrella = king(3);
      // The umbrella king joins only if it is not yet engaged and not in action 1, and the
      // provoking kind 2 is passed as keep so it is never sent back.
      if (umbrella != null && !umbrella.isEngaged() && umbrella.getAction() != 1) {
        swapIn(umbrella, king);
      }
    }
  }

  /** Brings a king into the rotation and sends others back until at most two fight. */
  private void swapIn(HeavenlyKingEntity joining, @Nullable HeavenlyKingEntity keep) {
    // The joiner is engaged first, and then only other engaged melee kings are candidates to step
    // back.
    joining.setEngaged(true);
    List<HeavenlyKingEntity> fighting = new ArrayList<>();
    for (HeavenlyKingEntity other : kings()) {
      if (other != joining && other != keep && other.isEngaged() && other.isMelee()) {
        fighting.add(other);
      }
    }
    // Example: kinds 1 and 2 fight and 3 joins, so the count is 2 + 1 = 3 and kind 1 steps back.
    // With keep set, keep adds one while it is engaged.
    int count = fighting.size() + 1 + (keep != null && keep.isEngaged() ? 1 : 0);
    for (HeavenlyKingEntity other : fighting) {
      if (count <= 2) break;
      // Kings holding the monkey or in action 14 are never sent back, so the count can stay above
      // two until they finish.
      if (other.holding() == null && other.getAction() != 14) {
        other.setEngaged(false);
        count--;
      }
    }
    // the pipa king steps back when another joins
    HeavenlyKingEntity pipa = king(0);
    // The pipa king is disengaged whenever a different king joins, whatever the count.
    if (pipa != null && joining != pipa) pipa.setEngaged(false);
  }

  /** A king has fallen: record it and rebalance the fight. */
  public void kingFell(HeavenlyKingEntity king) {
    // The flag is set before engage runs, so the roster and allFallen see the fall at once.
    int kind = king.kind();
    this.kingFallen[kind] = true;
    king.setEngaged(false);
    HeavenlyKingsMonkeyEntity found = monkey();
    // Only kind 3's fall teaches the Ice Bath here; skipKings teaches it when the kings are
    // skipped.
    if (kind == 3 && found != null) found.learnIceBath();

    // when kind 3 falls, an almost dead kind 2 is brought down too
    if (kind == 3) {
      HeavenlyKingEntity virupaksha = king(2);
      // The chained takedown needs kind 2 at 1 health or less and not already in action 17, so he
      // is not queued twice.
      if (virupaksha != null && virupaksha.m_21223_() <= 1 && virupaksha.getAction() != 17) {
        broughtDown(virupaksha);
      }
    }
    // The rebalance and bar refresh come last, so they see this king already marked fallen and
    // disengaged.
    engage();
    updateKingsBar();
  }

  /**
   * The check needs every kind summoned, and every summoned king either flagged fallen or no
   * longer resolvable.
   */
  private boolean allFallen() {
    for (int kind = 0; kind < 4; kind++) {
      // A summoned king that has vanished counts as done even when not flagged, so a despawned
      // king cannot stall the arrival.
      if (kingIds[kind] != null && !kingFallen[kind] && king(kind) != null) return false;
    }
    // kings not yet summoned keep the fight going
    for (int kind = 0; kind < 4; kind++) {
      // Any kind still waiting to descend keeps this false, so a descend that never succeeded
      // blocks the automatic arrival.
      if (kingIds[kind] == null) return false;
    }
    return true;
  }

  // --- the arrival -------------------------------------------------------------------------

  private void beginArrival() {
    // This returns early outside a ServerLevel, so from skipKings on a client nothing starts.
    if (!(m_9236_() instanceof ServerLevel level)) return;
    // land 5 to 10 blocks from the monkey, on Erlang's side of him
    HeavenlyKingsMonkeyEntity found = monkey();
    // The origin is the monkey if present, else center, and the direction runs horizontally from
    // there toward Erlang.
    Vec3 from = found != null ? found.m_20182_() : center;
    Vec3 toward = m_20182_().m_82546_(from).m_82542_(1, 0, 1);
    // Closer than 2 blocks (squared length under 4) the bearing is unreliable, so the monkey's
    // facing or the intro yaw is used instead.
    if (toward.m_82556_() < 4) toward = found != null ? found.facing() : Vec3.m_82498_(0, facingYaw);
    toward = toward.m_82541_();
    Vec3 spot = null;
    // Distances 10, 8.5, 7 and 5.5 are tried, each straight and turned ±0.5 radian (about 29
    // degrees), so there are 12 candidates.
    for (double distance = 10; distance >= 5 && spot == null; distance -= 1.5) {
      for (int side = 0; side < 3 && spot == null; side++) {
        double turn = side == 1 ? 0.5 : side == 2 ? -0.5 : 0.0;
        // rotate the direction about the vertical axis
        Vec3 direction = new Vec3(toward.f_82479_ * Math.cos(turn) - toward.f_82481_ * Math.sin(turn),
            0, toward.f_82479_ * Math.sin(turn) + toward.f_82481_ * Math.cos(turn));
        spot = groundAt(level, from.m_82549_(direction.m_82490_(distance)), ERLANG_SIZE);
      }
    }
    // If nothing fits, the landing is 8 blocks out along the unturned direction without a ground
    // check.
    if (spot == null) spot = from.m_82549_(toward.m_82490_(8.0));

    // A HIDDEN Erlang becomes the spear form here; any other form is kept, so a form set earlier
    // by showForm survives.
    if (getForm() == HIDDEN) setForm(SPEAR);
    this.bossEvent.m_6456_(Component.m_237115_("entity.wukong.four_heavenly_kings.erlang"));
    this.bossEvent.m_6451_(BossEvent.BossBarColor.YELLOW);
    this.bossEvent.m_142711_(1.0F);
    // flooring is false outside a damage call, so this health reset passes the setter unchanged.
    m_21153_(m_21233_()); // full health for the real fight
    this.arriveTo = spot;
    if (found != null) faceTowards(found.m_20182_());
    start(ARRIVE, LENGTH[ARRIVE]);
    sayLine("message.wukong.four_heavenly_kings.line_fine_monkey");
    tellNearby("message.wukong.four_heavenly_kings.erlang_arrives", ChatFormatting.GOLD);
    m_5496_(SoundEvents.f_12363_, 3.0F, 0.45F);
  }

  /**
   * Ticks run as follows: hold still until 8, fly the arc from 9 to 26, land at 27, roar at 35,
   * then face the target.
   */
  private void arriving(ServerLevel level, int t) {
    HeavenlyKingsMonkeyEntity found = monkey();
    if (t < ARRIVE_LEAP) {
      still();
      if (found != null) faceTowards(found.m_20182_());
    }
    if (t == ARRIVE_LEAP) {
      // The arc gets a height of 7 and spans the 19 ticks from leap to landing.
      beginArc(this.arriveTo, 7.0, ARRIVE_LAND - ARRIVE_LEAP);
      m_5496_(SoundEvents.f_12357_, 2.4F, 0.4F);
    }
    if (t > ARRIVE_LEAP && t < ARRIVE_LAND) {
      // At tick 9 the arc index is 0, and at tick 26 it is 17.
      followArc(t - ARRIVE_LEAP - 1);
      if (t % 2 == 0) level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20227_(0.2), m_20189_(), 10, 1.6, 1.0, 1.6, 0.02);
    }
    // The landing zeroes motion and ends the arc, and the stage wave spreads from where he
    // actually stands.
    if (t == ARRIVE_LAND) {
      m_20242_(false);
      m_20256_(Vec3.f_82478_);
      dustBurst(level, m_20182_(), 5.0);
      HeavenlyKingsWaveEntity.spawn(level, this, m_20182_(), 0, 0, 2.0, 14.0, 0.7, 1.2, 0.3F);
      m_5496_(SoundEvents.f_11913_, 2.4F, 0.5F);
      m_5496_(SoundEvents.f_11668_, 1.6F, 0.4F);
    }
    // A second roar comes eight ticks after landing.
    if (t == 35) {
      m_5496_(SoundEvents.f_12363_, 3.0F, 0.45F);
      m_5496_(SoundEvents.f_11894_, 1.6F, 0.6F);
    }
    // After landing he faces the current target and holds still until ARRIVE ends.
    if (t > ARRIVE_LAND) {
      faceFoe(m_5448_());
      still();
    }
  }

  private void lickCombo(ServerLevel level, @Nullable LivingEntity target, int t) {
    // He faces the target in four windows: the windup and just before each blow or the beam, so
    // the aim is fixed when each one lands.
    if (t < LICK_UNTIL || (t > 22 && t < LICK_BLOW_1) || (t > 34 && t < LICK_BLOW_2) || (t >= 42 && t < 48)) {
      faceFoe(target);
    }
    // He steps forward on the four ticks before each blow, at 24 to 27 and 36 to 39.
    if ((t >= 24 && t < LICK_BLOW_1) || (t >= 36 && t < LICK_BLOW_2)) stepForward(0.25); else still();

    if (t == 10) m_5496_(SoundEvents.f_11911_, 2.0F, 0.4F);
    if (t == LICK_BLOW_1 - 1 || t == LICK_BLOW_2 - 1) m_5496_(getForm() >= FLAME ? SoundEvents.f_11874_ : SoundEvents.f_12317_, 2.0F, 0.5F);
    // struck is cleared before each blow, so a foe hit by the first blow can be hit again by the
    // second.
    if (t == LICK_BLOW_1 || t == LICK_BLOW_2) {
      this.struck.clear();
      strike(8.0, 75, 0.5F, 0.6, 0.1);
      if (getForm() >= FLAME) fireSlashFx(level, 4.5); else sweepFx(level, 4.5);
    }
    // A final clear at tick 48 lets the beam hit foes already struck by the blows.
    if (t == BEAM_FROM - 4) {
      this.struck.clear();
      m_5496_(SoundEvents.f_11705_, 2.0F, 0.6F);
    }
    // The beam runs 21 ticks and strikes along its line every tick, while the visible beam is
    // drawn only on even ticks.
    if (t >= BEAM_FROM && t <= BEAM_TO) {
      // The beam's yaw sweeps from 28 degrees one side to 28 the other; at t = 62 the progress is
      // 0.5 and the offset is 0.
      double progress = (t - BEAM_FROM) / (double) (BEAM_TO - BEAM_FROM);
      Vec3 mouth = bodyPoint(0.0, 7.0, 2.0);
      // The sweep turns about his body yaw and ignores the target's bearing, so the target is hit
      // only if the arc passes over it.
      float yaw = m_146908_() + (float) Mth.m_14139_(progress, -28, 28);
      Vec3 aim = target != null
          ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
          : bodyPoint(0.0, 2.0, 14.0);
      // sweep the beam sideways while pitching it down to the target's height
      double drop = mouth.f_82480_ - aim.f_82480_;
      // flat is the horizontal distance from mouth to aim, at least 4. Example: aim 10 blocks out
      // and 5 below gives the direction (10 horizontal, -5 vertical), normalized.
      double flat = Math.max(4.0, Math.sqrt(aim.m_82531_(mouth.f_82479_, aim.f_82480_, mouth.f_82481_)));
      Vec3 direction = Vec3.m_82498_(0, yaw).m_82490_(flat).m_82520_(0, -drop, 0).m_82541_();
      Vec3 end = mouth.m_82549_(direction.m_82490_(24.0));
      // The 24-block beam stops at the first block collider, so walls shorten it.
      HitResult wall = level.m_45547_(new ClipContext(mouth, end, ClipContext.Block.COLLIDER,
          ClipContext.Fluid.NONE, this));
      // The hit point becomes the end, so the particles mark where the beam meets the wall.
      if (wall.m_6662_() != HitResult.Type.MISS) end = wall.m_82450_();
      strikeLine(mouth, end, 1.6, 0.9F, 0.8);
      if (t % 2 == 0) DivineLightEntity.beam(level, mouth, end, 0xFF4A1E, 1.1F, 3);
      level.m_8767_(ParticleTypes.f_123744_, end.f_82479_, end.f_82480_, end.f_82481_, 8, 0.4, 0.4, 0.4, 0.06);
      level.m_8767_(ParticleTypes.f_123756_, end.f_82479_, end.f_82480_, end.f_82481_, 1, 0.3, 0.1, 0.3, 0);
      if (t % 4 == 0) m_5496_(SoundEvents.f_11702_, 2.0F, 0.6F);
    }
  }

  private void throwing(ServerLevel level, @Nullable LivingEntity target, int t) {
    // He steps forward at 0.4 only from tick 5 to 11, then stands, leaving a gap before the catch
    // at 14.
    if (t < 12) {
      faceFoe(target);
      stepForward(t > 4 ? 0.4 : 0.0); // closes over the first beats, then leaves a visible catch gap
    } else {
      still();
    }
    // The cue sounds three ticks before the catch.
    if (t == CATCH_AT - 3) m_5496_(SoundEvents.f_12357_, 2.0F, 0.5F);
    // Only a monkey target can be caught, checked once at tick 14; a miss leaves THROW to run out
    // and rest.
    if (t == CATCH_AT && target instanceof HeavenlyKingsMonkeyEntity found) {
      Vec3 flat = found.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
      // distance minus the target's radius, within a 110° cone
      boolean reach = flat.m_82553_() - found.m_20205_() * 0.5 <= 7.0
          && (flat.m_82556_() < 0.5
          || Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(flat.m_82541_()), -1, 1))) <= 55.0);
      // Reach is the horizontal distance minus half the monkey's width, at most 7, within 55
      // degrees of facing. Example: 7.3 blocks with width 0.6 gives 7.0, which is in reach.
      if (!reach
          || found.getAction() == 11
          || found.busy()) return;
      // A monkey in action 10 takes 20% damage instead of being held, which is 6 at 30 attack.
      if (found.getAction() == 10) {
        // caught mid-action: only a light blow instead of the hold
        found.m_6469_(blowSource(), gauntletDamage(0.2F));
        return;
      }
      // The monkey is told to hold first, so holding sees it in action 15 from the first tick of
      // THROW_HOLD.
      found.hold();
      start(THROW_HOLD, LENGTH[THROW_HOLD]);
      sayLine("message.wukong.four_heavenly_kings.line_jade");
      m_5496_(SoundEvents.f_11669_, 1.4F, 0.4F);
    }
  }

  private void holding(ServerLevel level, int t) {
    still();
    HeavenlyKingsMonkeyEntity found = monkey();
    // If the monkey is gone or left action 15, the hold ends in a rest and no further hits land.
    if (found == null || found.getAction() != 15) {
      // the monkey is no longer held
      rest(20);
      return;
    }

    double lift;
    // Lift rises from 2 to 5 over ticks 0 to 15, drops 1 per tick to 0 by tick 21, stays 0 through
    // 31, then climbs 0.3 per tick up to 4; at t = 20 it is 1.
    if (t < 16) lift = 2.0 + t * 0.2;
    else if (t < HOLD_SLAM) lift = Math.max(0.0, 5.0 - (t - 16) * 1.0);
    else if (t < HOLD_SLAM + 10) lift = 0.0;
    else lift = Math.min(4.0, (t - HOLD_SLAM - 10) * 0.3);
    // The monkey is placed and its motion zeroed every tick, so it cannot drift out of the grip.
    Vec3 at = bodyPoint(0.4, lift, 4.2);
    found.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
    found.m_20256_(Vec3.f_82478_);

    // The slam deals 60% damage (18 at 30 attack) and the chop 70% (21); f_19802_ is zeroed before
    // each hit, as in throwMonkey.
    if (t == HOLD_SLAM) {
      sayLine("message.wukong.four_heavenly_kings.line_stone");
      found.f_19802_ = 0;
      hurtFoe(found, gauntletDamage(0.6F), facing(), 0, 0);
      dustBurst(level, at, 3.5);
      m_5496_(SoundEvents.f_11913_, 2.0F, 0.6F);
    }
    if (t == HOLD_CHOP - 4) m_5496_(SoundEvents.f_12317_, 2.0F, 0.4F);
    // The chop line and the extra flames depend on the form, so a spear-form hold uses the other
    // line and no fire.
    if (t == HOLD_CHOP) {
      sayLine(getForm() >= FLAME ? "message.wukong.four_heavenly_kings.line_ash" : "message.wukong.four_heavenly_kings.line_head");
      found.f_19802_ = 0;
      hurtFoe(found, gauntletDamage(0.7F), facing(), 0, 0);
      Vec3 chest = found.m_20182_().m_82520_(0, 3.0, 0);
      level.m_8767_(ParticleTypes.f_123766_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 4, 0.8, 0.8, 0.8, 0);
      if (getForm() >= FLAME) {
        level.m_8767_(ParticleTypes.f_123744_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 50, 1.0, 1.6, 1.0, 0.08);
      }
    }
    // The throw deals 50% damage. finishAction calls this again when THROW_HOLD ends, but by then
    // the monkey has left action 15, so it does nothing.
    if (t == HOLD_THROW) throwMonkey(level, 0.5F);
  }

  /** Throws a held monkey forward. */
  private void throwMonkey(ServerLevel level, float strength) {
    // This does nothing unless the monkey is still in action 15, which makes repeat calls
    // harmless.
    HeavenlyKingsMonkeyEntity found = monkey();
    if (found == null || found.getAction() != 15) return;

    // letGo runs before the hit and the push, so the hold no longer pins the monkey in place.
    found.letGo();
    found.f_19802_ = 0;
    hurtFoe(found, gauntletDamage(strength), facing(), 0, 0);
    // The push is 1.4 along his horizontal facing with a fixed 0.15 upward.
    Vec3 push = facing().m_82490_(1.4);
    found.m_20334_(push.f_82479_, 0.15, push.f_82481_);
    found.f_19864_ = true;
    dustBurst(level, found.m_20182_(), 3.0);
    m_5496_(SoundEvents.f_11913_, 1.6F, 0.6F);
  }

  private void whipping(ServerLevel level, @Nullable LivingEntity target, int t) {
    still();
    // The lashes land at 18 and 38, with aim windows before each and the crack sound four ticks
    // earlier.
    if (t < 14 || (t > 24 && t < 34)) faceFoe(target);
    if (t == 14 || t == 34) m_5496_(SoundEvents.f_12521_, 1.4F, 1.2F);
    // Each lash clears struck, so the second lash can hit the same foes again.
    if (t == 18 || t == 38) {
      this.struck.clear();
      // the lash runs along the aimed line: every foe on it is struck
      Vec3 hand = bodyPoint(-1.4, 5.2, 1.6);
      Vec3 aim = target != null
          ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.4, 0)
          : bodyPoint(0.0, 2.0, 14.0);
      // The aim is 40% up the target's height, and without a target it is a point ahead of him.
      Vec3 direction = aim.m_82546_(hand).m_82541_();
      // The lash always reaches 15 blocks; unlike the mouth beam, no block clip shortens it.
      Vec3 end = hand.m_82549_(direction.m_82490_(15.0));
      strikeLine(hand, end, 2.2, 0.7F, 0.8);
      DivineLightEntity.bolt(level, hand, end, 0xFF1E2E, 0.45F, 8);
      level.m_8767_(ParticleTypes.f_175830_, end.f_82479_, end.f_82480_, end.f_82481_, 20, 0.6, 0.6, 0.6, 0.2);
      m_5496_(SoundEvents.f_12089_, 1.4F, 1.4F);
    }
  }

  private void burning(ServerLevel level, @Nullable LivingEntity target, int t) {
    still();
    faceFoe(target);
    HeavenlyKingsMonkeyEntity found = monkey();
    // The warning and sound play at tick 2 even with no monkey; everything after needs one.
    if (t == 2) {
      tellNearby("message.wukong.four_heavenly_kings.burn", ChatFormatting.RED);
      m_5496_(SoundEvents.f_11701_, 2.4F, 0.4F);
    }
    // With no monkey the burn just plays out, and finishAction still switches to the axe.
    if (found == null) return;
    // The monkey's health is recorded as it starts burning, so the drain starts from its actual
    // value.
    if (t == BURN_FROM) {
      found.startBurning();
      this.burnFrom = found.m_21223_();
      m_5496_(SoundEvents.f_11705_, 2.4F, 0.4F);
    }
    // The drain only runs while the monkey stays in action 16, so waking it early stops the drain.
    if (t > BURN_FROM && t <= BURN_TO && found.getAction() == 16) {
      double progress = (t - BURN_FROM) / (double) (BURN_TO - BURN_FROM);
      // Health is set straight by lerp, never below 1. Example: from 100 at t = 60 the progress is
      // 0.5, so health is 50.5.
      found.m_21153_((float) Math.max(1.0, Mth.m_14139_(progress, this.burnFrom, 1.0)));

      Vec3 hand = bodyPoint(-1.4, 6.0, 2.0);
      Vec3 chest = found.m_20182_().m_82520_(0, found.m_20206_() * 0.55, 0);
      if (t % 3 == 0) DivineLightEntity.beam(level, hand, chest, 0xFF5A14, 1.2F, 4);
      level.m_8767_(ParticleTypes.f_123744_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 16, 1.2, 2.0, 1.2, 0.06);
      if (t % 10 == 0) m_5496_(SoundEvents.f_11936_, 2.4F, 0.6F);
    }
    // If the monkey is still burning at 120, it is woken here, ten ticks after the drain ends.
    if (t == AWAKEN_AT && found.getAction() == 16) {
      found.awaken();
    }
  }

  /**
   * The dust puff sits at a body point at the given height; fireSlashFx adds 40 flame particles at
   * the same point.
   */
  private void sweepFx(ServerLevel level, double up) {
    Vec3 at = bodyPoint(0.0, up, 4.0);
    level.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_, 4, 1.6, 0.4, 1.6, 0);
  }

  /**
   * This draws the same puff as sweepFx with one particle fewer, plus the flame burst.
   */
  private void fireSlashFx(ServerLevel level, double up) {
    Vec3 at = bodyPoint(0.0, up, 4.0);
    level.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_, 3, 1.6, 0.4, 1.6, 0);
    level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 40, 2.0, 1.0, 2.0, 0.05);
  }

  /** Erlang's lines, sent to players within 64 blocks. */
  private void sayLine(String key) {
    // The line is wrapped in the shared boss-speech key, with Erlang's name and the given key as
    // arguments, styled gold and italic.
    Component line = Component.m_237110_("message.wukong.boss.says",
            Component.m_237115_("entity.wukong.four_heavenly_kings.erlang"),
            Component.m_237115_(key))
        .m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC);
    if (m_9236_() instanceof ServerLevel level) {
      // The distance test is squared, 64 × 64 = 4096, so players 64 blocks away or more get
      // nothing.
      level.m_6907_().stream().filter(player -> player.m_20280_(this) < 64 * 64)
          .forEach(player -> player.m_5661_(line, false));
    }
  }

  // --- counter hooks -----------------------------------------------------------------------

  /** A blow was deflected: staggers Erlang out of his melee moves and the grab. */
  public void deflected() {
    // Only the four melee combos and the grab can be interrupted, and only while staggerCooldown
    // is 0.
    int action = getAction();
    if (this.staggerCooldown != 0 || (action != SPEAR_COMBO && action != SPEAR_SWEEP
        && action != BLADE_COMBO && action != AXE_COMBO && action != THROW)) return;
    // The 80-call cooldown stops a chain of deflections from locking him in STAGGER.
    this.staggerCooldown = 80;
    start(STAGGER, LENGTH[STAGGER]);
    m_5496_(SoundEvents.f_12346_, 2.0F, 0.5F);
  }

  // --- ending the gauntlet -----------------------------------------------------------------

  /** The monkey lost: Erlang taunts and the gauntlet ends. */
  public void gauntletFailed() {
    // The ended flag makes this a no-op after the first end, so two failure reports cannot taunt
    // twice.
    if (this.ended) return;
    sayLine(isUnseen() ? "message.wukong.four_heavenly_kings.line_feigning"
        : "message.wukong.four_heavenly_kings.line_fragile");
    endGauntlet(false);
  }

  /** Removes the kings and releases the monkey; Erlang leaves too unless won. */
  private void endGauntlet(boolean won) {
    // ended is set before the level check, so even a client-side call stops further end handling.
    this.ended = true;
    // The kings are removed with a particle puff, and the monkey is released if found.
    if (!(m_9236_() instanceof ServerLevel level)) return;
    for (HeavenlyKingEntity king : kings()) {
      level.m_8767_(ParticleTypes.f_123810_, king.m_20185_(), king.m_20227_(0.5), king.m_20189_(), 40, 1.0, 2.4, 1.0, 0.1);
      king.m_146870_();
    }
    HeavenlyKingsMonkeyEntity found = monkey();
    if (found != null) found.release();
    // With won false, which every call in this class passes, Erlang removes himself as well.
    if (!won) {
      level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20227_(0.5), m_20189_(), 60, 1.0, 3, 1.0, 0.1);
      m_146870_();
    }
  }

  // --- hits and the hidden time ------------------------------------------------------------

  @Override
  public boolean m_6469_(DamageSource source, float amount) {
    // On the server, any source without the DamageTypeTags.f_268738_ tag is refused while he is
    // unseen.
    if (!m_9236_().f_46443_ && isUnseen() && !source.m_269533_(DamageTypeTags.f_268738_)) {
      return false; // not in play yet
    }
    // flooring is raised only for server-side damage from untagged sources, so tagged sources can
    // cut through the health floors.
    this.flooring = !m_9236_().f_46443_ && !source.m_269533_(DamageTypeTags.f_268738_);
    try {
      return super.m_6469_(source, amount);
    } finally {
      // Resetting in finally clears the flag even if the base damage call throws, so no later
      // health set is floored by mistake.
      this.flooring = false;
    }
  }

  /**
   * While being hurt in the spear or flame form, health cannot drop below just under that form's
   * phase threshold, so each phase change gets to play.
   */
  @Override
  public void m_21153_(float health) {
    // The floor is 79% of max in the spear form and 49% in the flame form; the axe form has none.
    if (this.flooring && isErlang()) {
      float floor = getForm() == SPEAR ? m_21233_() * 0.79F
          : getForm() == FLAME ? m_21233_() * 0.49F : 0;
      // Example: max 1600 in the spear form, current 1300, and a hit to 1000 gives floor 1264,
      // min(1264, 1300) = 1264, so health is 1264. If he is already below the floor, health only
      // stops falling, and healing passes unchanged.
      health = Math.max(health, Math.min(floor, m_21223_()));
    }
    super.m_21153_(health);
  }

  /** Actions during which Erlang cannot be hurt. */
  @Override
  protected boolean isUntouchableAction(int action) {
    // These are his scripted moments: the kings' stage, the arrival, both phase rituals and the
    // final kneel.
    return action == INTRO || action == WATCH || action == ARRIVE
        || action == BLADE_DRAW || action == BURN || action == KNEEL;
  }

  /** Only a visible Erlang counts as defeated. */
  @Override
  protected boolean dropsRelicNow() {
    // Hidden, intro, watch or mid-leap deaths do not count as a defeat.
    return isErlang() && !isUnseen();
  }

  @Override
  public void m_6667_(DamageSource source) {
    // counts is read before the base death handling runs, so it reflects the state at the moment
    // of death.
    boolean counts = dropsRelicNow();
    super.m_6667_(source);
    if (!(m_9236_() instanceof ServerLevel)) return;

    // KNEEL is set directly, not started, so no LENGTH timer applies; m_6153_ removes him after 60
    // ticks.
    setAction(KNEEL);
    // A death that does not count ends the gauntlet as a loss and removes him; a counted death
    // only marks it ended and releases the monkey.
    if (!counts) {
      endGauntlet(false);
    } else {
      this.ended = true;
      HeavenlyKingsMonkeyEntity found = monkey();
      if (found != null) found.release();
    }
  }

  @Override
  protected void m_6153_() {
    // The kneel counter advances only on the server side, since this returns early elsewhere.
    if (!(m_9236_() instanceof ServerLevel level)) return;
    this.kneelTicks++;
    // Gold sparks rise 0.08 blocks higher each tick of the kneel, with a dust puff at 16 and a
    // 40-block light beam at 44.
    if (this.kneelTicks % 2 == 0) {
      level.m_8767_(GOLD_SPARK, m_20185_(), m_20227_(0.3) + this.kneelTicks * 0.08, m_20189_(), 8, 1.2, 2.0, 1.2, 0.0);
      level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20227_(0.5), m_20189_(), 3, 1.0, 2.4, 1.0, 0.04);
    }
    if (this.kneelTicks == 16) {
      dustBurst(level, m_20182_(), 3.0);
      m_5496_(SoundEvents.f_11668_, 1.4F, 0.4F);
    }
    if (this.kneelTicks == 44) {
      DivineLightEntity.beam(level, m_20182_(), m_20182_().m_82520_(0, 40, 0), 0xFFC23D, 2.4F, 24);
      m_5496_(SoundEvents.f_11700_, 3.0F, 0.6F);
    }
    // The removal check guards against running again after he is already removed.
    if (this.kneelTicks >= 60 && !m_213877_()) {
      level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20227_(0.5), m_20189_(), 80, 1.4, 3.0, 1.4, 0.12);
      m_142687_(Entity.RemovalReason.KILLED);
    }
  }

  /**
   * This exposes the kneel counter so other code can read how far the fade has run.
   */
  public int kneelTicks() {
    return this.kneelTicks;
  }

  @Override
  protected void cleanUp(ServerLevel level) {
    // send the kings away and free the monkey
    for (HeavenlyKingEntity king : kings()) king.m_146870_();
    // The monkey is released only if it passes m_6084_.
    HeavenlyKingsMonkeyEntity found = monkey();
    if (found != null && found.m_6084_()) found.release();
  }

  // --- static feel -------------------------------------------------------------------------

  @Override
  protected Component m_5677_() {
    // The name key switches as soon as any non-hidden form is set, including the spear form during
    // the intro.
    return isErlang() ? Component.m_237115_(ERLANG_NAME) : super.m_5677_();
  }

  @Override
  public EntityDimensions m_6972_(Pose pose) {
    // ERLANG_SIZE applies in every pose once any form other than HIDDEN is set.
    return isErlang() ? ERLANG_SIZE : super.m_6972_(pose);
  }

  @Override
  protected float m_6431_(Pose pose, EntityDimensions size) {
    // The size's f_20378_ is scaled by 0.88 for every pose.
    return size.f_20378_ * 0.88F;
  }

  /** Invisible while hidden. */
  @Override
  public boolean m_20145_() {
    // drawnForm treats a hidden Erlang not yet in the world as the spear form, so that case is not
    // made invisible here.
    return drawnForm() == HIDDEN || super.m_20145_();
  }

  /** The form to draw; a hidden one not yet added to the world draws as the spear form. */
  public int drawnForm() {
    int form = getForm();
    // This only differs from getForm when the form is HIDDEN and the entity is not yet added to
    // the world.
    return form == HIDDEN && !isAddedToWorld() ? SPEAR : form;
  }

  @Override
  public boolean m_6087_() {
    // He counts here only once visible and out of the intro, watch and leap.
    return isErlang() && !isUnseen() && super.m_6087_();
  }

  /**
   * These overrides all return false or do nothing.
   */
  @Override public boolean m_6094_() { return false; }
  @Override protected void m_7324_(Entity entity) { }
  @Override public boolean m_5829_() { return false; }
  @Override public boolean m_142391_() { return false; }
  /**
   * The box from m_20191_ is grown by 5, 2 and 5 through m_82377_.
   */
  @Override public AABB m_6921_() { return m_20191_().m_82377_(5, 2, 5); }

  @Override protected SoundEvent m_7515_() { return null; }
  @Override protected SoundEvent m_7975_(DamageSource source) {
    return isErlang() ? SoundEvents.f_12360_ : null; // silence while hidden
  }
  /**
   * Unlike the hurt sound, this one plays whatever the form.
   */
  @Override protected SoundEvent m_5592_() { return SoundEvents.f_12359_; }
  @Override public float m_6100_() { return 0.5F; }
  @Override
  protected void m_7355_(BlockPos pos, BlockState state) {
    // Step sounds play only once he is visible as Erlang, so a hidden Erlang makes no sound when
    // moved.
    if (isErlang()) m_5496_(SoundEvents.f_12361_, 1.4F, 0.5F);
  }
}
