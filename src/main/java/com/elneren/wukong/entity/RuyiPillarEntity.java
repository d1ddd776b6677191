/*
 * Runs one of two scripted staff attacks for a player as a short-lived entity that the player
 * rides, and does its work only on the server. vault and pillar spawn it once isBusy finds no
 * other live effect for the same owner nearby. On each tick the handler picked by phase does its
 * work and moves on through nextPhase, and phaseTicks counts ticks within the current phase. The
 * vault path runs CHARGE then RIDE and ends in the landing smash; the pillar path runs heat, rise,
 * star, strikes, dive, erupt and upper, then sets the owner down at the slam point. Mode, base,
 * top and visibility travel as synced data so clients can draw the shaft, while owner, phase and
 * targets stay in plain server fields.
 */
package com.elneren.wukong.entity;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.registry.ModEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Жезл в виде столпа. Два режима:
 * <ul>
 *   <li><b>Прыжок-рывок</b> (VAULT): после короткой зарядки владелец летит на жезле по дуге
 *       к оппоненту в прицеле или вдоль взгляда и при приземлении бьёт всех вокруг;</li>
 *   <li><b>Вбивание</b> (PILLAR): владелец раскаляется, ствол поднимает его вверх, со вспышки
 *       на вершине по оппонентам бьёт серия молний, затем пикирование, слэм и восходящий удар.</li>
 * </ul>
 */
public class RuyiPillarEntity extends Entity {
    /** Режим: прыжок на жезле по дуге. */
    public static final int VAULT = 0;
    /** Режим: ствол вверх, молнии, слэм. */
    public static final int PILLAR = 1;

    /** Фазы: зарядка в руках. */
    public static final int VAULT_CHARGE_TICKS = 8;
    /** Фазы: полёт по дуге, пока владелец на жезле. */
    public static final int VAULT_RIDE_TICKS = 12;
    /** Итого тики эффекта прыжка-рывка. */
    public static final int VAULT_TICKS = VAULT_CHARGE_TICKS + VAULT_RIDE_TICKS;

    /** Фазы: раскаление перед подъёмом. */
    public static final int PILLAR_CHARGE_TICKS = 16;
    /** Фазы: ствол дорастает до потолка. */
    public static final int PILLAR_RISE_TICKS = 16;
    /** Фазы: вспышка у кончика ствола. */
    public static final int PILLAR_STAR_TICKS = 12;
    /** Промежуток между ударами молний, тики. */
    public static final int PILLAR_STRIKE_EVERY = 6;
    /** Фазы: наибольшая длительность пикирования к точке слэма. */
    public static final int PILLAR_DIVE_MAX = 24;
    /** Фазы: фонтан искр перед восходящим ударом. */
    public static final int PILLAR_ERUPT_TICKS = 11;
    /** Фазы: подъём за восходящим ударом и возврат. */
    public static final int PILLAR_UPPER_TICKS = 12;

    /** Наибольшая высота ствола, если над головой нет потолка. */
    public static final double PILLAR_HEIGHT = 14.0D;

    /** Радиус удара при приземлении прыжка-рывка. */
    private static final double VAULT_SMASH_RADIUS = 3.5D;
    /** Радиус поиска оппонентов для молний вокруг основания. */
    private static final double FOE_RADIUS = 16.0D;
    /** Радиус слэма после пикирования. */
    private static final double SLAM_RADIUS = 4.0D;
    /** Радиус восходящего удара. */
    private static final double UPPER_RADIUS = 3.0D;
    /** Тики втягивания ствола. */
    private static final int SHRINK_TICKS = 6;

    /**
     * Dust presets reused across phases: the vector is an RGB colour in the 0..1 range and the
     * float is the particle scale.
     */
    private static final DustParticleOptions EMBER = new DustParticleOptions(
            new Vector3f(1.0F, 0.25F, 0.05F), 1.3F);
    /**
     * Gold dust for the pillar sparks, the starburst, the strike points, the dive trail and the
     * slam.
     */
    private static final DustParticleOptions GOLD_SPARK = new DustParticleOptions(
            new Vector3f(1.0F, 0.8F, 0.25F), 1.3F);
    /**
     * Deep red, slightly larger dust, used only while the owner heats up in redHotTick.
     */
    private static final DustParticleOptions RED_HOT = new DustParticleOptions(
            new Vector3f(1.0F, 0.12F, 0.08F), 1.5F);
    /** Тёплый красный туман вокруг раскалённого владельца. */
    private static final DustParticleOptions RED_HAZE = new DustParticleOptions(
            new Vector3f(1.0F, 0.45F, 0.5F), 2.5F);

    // === Фазы прыжка-рывка. ===
    private static final int CHARGE = 0;
    /**
     * Phase values share one int range with the pillar phases, so the tick switch dispatches on
     * phase alone. A VAULT entity starts in CHARGE only because phase defaults to 0; pillar() sets
     * P_CHARGE explicitly.
     */
    private static final int RIDE = 1;
    // === Фазы вбивания. ===
    private static final int P_CHARGE = 2;
    private static final int P_RISE = 3;
    private static final int P_STAR = 4;
    private static final int P_STRIKES = 5;
    private static final int P_DIVE = 6;
    private static final int P_ERUPT = 7;
    /**
     * P_UPPER has no case of its own in the tick switch and is reached through the default branch,
     * so any unlisted phase value would also run upperTick.
     */
    private static final int P_UPPER = 8;

    // ==================== Синхронизируемые данные для рендера. ====================
    /** VAULT / PILLAR. */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(RuyiPillarEntity.class, EntityDataSerializers.f_135028_);
    /** Основание ствола. */
    private static final EntityDataAccessor<Vector3f> DATA_BASE =
            SynchedEntityData.m_135353_(RuyiPillarEntity.class, EntityDataSerializers.f_268676_);
    /** true — ствол виден. */
    private static final EntityDataAccessor<Boolean> DATA_SHOWN =
            SynchedEntityData.m_135353_(RuyiPillarEntity.class, EntityDataSerializers.f_135035_);
    /** Кончик ствола. */
    private static final EntityDataAccessor<Vector3f> DATA_TOP =
            SynchedEntityData.m_135353_(RuyiPillarEntity.class, EntityDataSerializers.f_268676_);

    /**
     * Set only by create. It is not stored in tag data, so an instance without an owner ends
     * itself on its first server tick.
     */
    @Nullable
    private Player owner;
    /**
     * Starts at 0, which is CHARGE, unless a factory sets it before the spawn.
     */
    private int phase;
    /**
     * Counts ticks since the last nextPhase. The tick passes the value from before the increment,
     * so each handler sees t = 0 on its first tick in a phase.
     */
    private int phaseTicks;
    /** Сидит ли владелец на жезле. */
    private boolean locked;
    /** Прыжок-рывок: старт, целевая точка, высота дуги. */
    private Vec3 start = Vec3.f_82478_;
    private Vec3 landing = Vec3.f_82478_;
    /**
     * Peak height added at the middle of the arc. 0 turns the path into a straight line from start
     * to landing.
     */
    private double apex;
    /** Фактическая высота ствола (до потолка или PILLAR_HEIGHT). */
    private double height;
    /** Тик, когда показать игроку сообщение о режиме; -1 — не показывать. */
    private int announceAt = -1;
    /** Подобранные оппоненты для молний и слэма. */
    private final List<LivingEntity> foes = new ArrayList<>();
    /**
     * Set from THUNDER_STRIKES when the star pause ends and decremented once per strike. The dive
     * begins on the first strike slot after it reaches zero.
     */
    private int strikesLeft;
    /** Угол орбиты ударов вокруг вершины. */
    private double strikeAngle;
    /** Пикирование: откуда начали и точка слэма. */
    private Vec3 diveFrom = Vec3.f_82478_;
    /**
     * Ground point of the slam. The erupt and upper phases anchor to it, and the owner is released
     * here at the end.
     */
    private Vec3 slamAt = Vec3.f_82478_;

    /**
     * Called by create. Owner and mode are not set here, so an instance built only through this
     * constructor has no owner and ends on its first server tick.
     */
    public RuyiPillarEntity(EntityType<? extends RuyiPillarEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** Включает режим прыжка-рывка. Возвращает false, если уже идёт другой эффект владельца. */
    public static boolean vault(ServerLevel level, Player owner) {
        // One effect per owner at a time: any live pillar of either mode owned by this player
        // inside the 64-block search box refuses a new vault.
        if (isBusy(owner)) {
            return false;
        }
        // No geometry is written yet. beginVault fills the base when the charge ends, and the
        // owner is seated only then.
        RuyiPillarEntity pillar = create(level, owner, VAULT);
        // Спавнимся на месте владельца.
        pillar.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), owner.m_146908_(), 0.0F);
        // Sounds play at the owner's feet right after the spawn. The owner still walks freely
        // during the charge, because the entity only follows him.
        level.m_7967_(pillar);
        level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0F, 0.7F);
        level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                SoundEvents.f_11701_, SoundSource.PLAYERS, 0.8F, 1.4F);
        return true;
    }

    /**
     * Включает режим вбивания. Возвращает false, если владелец занят или уже сидит верхом.
     */
    public static boolean pillar(ServerLevel level, Player owner) {
        // A rider of anything is refused, since mount would have to seat the owner on this entity
        // for the whole pillar sequence.
        if (isBusy(owner) || owner.m_20159_()) {
            return false;
        }
        // Измеряем место над головой: до потолка, без потолка — PILLAR_HEIGHT.
        Vec3 head = owner.m_20182_().m_82520_(0.0D, owner.m_20206_(), 0.0D);
        // The ray reaches 0.5 blocks beyond PILLAR_HEIGHT, so a ceiling just above the maximum
        // still registers. The clamp below removes the excess.
        BlockHitResult hit = level.m_45547_(new ClipContext(head, head.m_82520_(0.0D, PILLAR_HEIGHT + 0.5D, 0.0D),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
        // With a ceiling, the space is the gap from the head to the hit point minus 0.3. For
        // example, a head at y=65.8 and a ceiling face at y=72 give 5.9. A ceiling less than 0.3
        // above the head gives a negative gap, which the clamp turns into 0.
        double space = hit.m_6662_() == HitResult.Type.MISS
                ? PILLAR_HEIGHT : hit.m_82450_().f_82480_ - head.f_82480_ - 0.3D;
        RuyiPillarEntity pillar = create(level, owner, PILLAR);
        pillar.height = Mth.m_14008_(space, 0.0D, PILLAR_HEIGHT);
        pillar.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), owner.m_146908_(), 0.0F);
        // Base and top both start at the owner's feet, and riseTick grows the top upward from this
        // base.
        pillar.f_19804_.m_135381_(DATA_BASE, owner.m_20182_().m_252839_());
        pillar.f_19804_.m_135381_(DATA_TOP, owner.m_20182_().m_252839_());
        // Set before the spawn so the very first tick already runs redHotTick instead of the vault
        // charge.
        pillar.phase = P_CHARGE;
        level.m_7967_(pillar);
        // The owner is seated right after spawning and rides this entity through every pillar
        // phase. If seating fails, locked stays false and no message is scheduled, but the phases
        // still run.
        pillar.mount();
        level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                SoundEvents.f_11701_, SoundSource.PLAYERS, 1.0F, 0.6F);
        level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0F, 0.5F);
        return true;
    }

    /**
     * Shared setup for both modes: builds the entity, binds the owner and writes the synced mode.
     * The caller then sets position, geometry and phase, and spawns it.
     */
    private static RuyiPillarEntity create(ServerLevel level, Player owner, int mode) {
        RuyiPillarEntity pillar = new RuyiPillarEntity(ModEntities.RUYI_PILLAR.get(), level);
        pillar.owner = owner;
        pillar.f_19804_.m_135381_(DATA_MODE, mode);
        return pillar;
    }

    /** Идёт ли у владельца уже эффект жезла — чтобы они не накладывались. */
    public static boolean isBusy(Player owner) {
        // Searches a box grown by 64 blocks around the owner and matches on the owner field by
        // reference, so other players' pillars in the box do not count. Entities already flagged
        // as removed are ignored.
        return !owner.m_9236_().m_6443_(RuyiPillarEntity.class,
                owner.m_20191_().m_82400_(64.0D),
                pillar -> pillar.owner == owner && !pillar.m_213877_()).isEmpty();
    }

    /** Возраст (тики) текущего прыжка-рывка владельца; -1, если прыжка нет. */
    public static int vaultAge(Player owner) {
        // Same search as isBusy, limited to VAULT mode. The result is the entity's own tick count,
        // so the age includes the charge ticks. If several match, the first in the result list is
        // used.
        List<RuyiPillarEntity> found = owner.m_9236_().m_6443_(RuyiPillarEntity.class,
                owner.m_20191_().m_82400_(64.0D),
                pillar -> pillar.owner == owner && !pillar.m_213877_() && pillar.getMode() == VAULT);
        return found.isEmpty() ? -1 : found.get(0).f_19797_;
    }

    public int getMode() {
        return f_19804_.m_135370_(DATA_MODE);
    }

    public Vec3 getBase() {
        // Synced data holds a Vector3f, so the base comes back at float precision as a new Vec3 on
        // every call.
        return new Vec3(f_19804_.m_135370_(DATA_BASE));
    }

    public boolean isShown() {
        return f_19804_.m_135370_(DATA_SHOWN);
    }

    public Vec3 getTop() {
        return new Vec3(f_19804_.m_135370_(DATA_TOP));
    }

    /**
     * locked is a plain field, not synced data, and mount runs only from server code, so a
     * client-side instance keeps the default false.
     */
    public boolean isLocked() {
        return locked;
    }

    @Nullable
    public Player getOwner() {
        return owner;
    }

    // ==================== Лок и полёт. ====================

    /**
     * Сажает владельца на себя; сообщение о режиме покажем через пару тиков.
     */
    private void mount() {
        // locked and announceAt change only when seating succeeds. The tick shows the mode message
        // two ticks after that.
        if (owner != null && owner.m_7998_(this, true)) {
            locked = true;
            announceAt = f_19797_ + 2;
        }
    }

    /** Снимает лок, ссаживает владельца и ставит его в точку at. */
    private void release(Vec3 at, float yaw) {
        // The lock is dropped first, even when there is no owner to move.
        locked = false;
        if (owner == null) {
            return;
        }
        // The dismount call is made only when this entity is the one carrying him, so a rider who
        // has moved onto something else is left there.
        if (owner.m_20202_() == this) {
            owner.m_8127_();
        }
        // The owner is moved even when he was no longer riding, so with an owner present the
        // effect always ends with him at the given point.
        moveOwner(at, yaw);
    }

    /**
     * Переносит владельца: игрока — телепортом через соединение, иначе просто на место;
     * сбрасывает скорость и высоту падения.
     */
    private void moveOwner(Vec3 at, float yaw) {
        // A server player is moved through his network connection so his client receives the new
        // position, while other owners are set directly. Pitch is kept, and only the yaw is
        // replaced.
        if (owner instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, player.m_146909_());
        } else if (owner != null) {
            owner.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, owner.m_146909_());
        }
        // Motion is zeroed and fall distance reset, so the drop at the end of a jump or slam does
        // not count as a fall.
        if (owner != null) {
            owner.m_5616_(yaw);
            owner.m_20256_(Vec3.f_82478_);
            owner.f_19789_ = 0.0F;
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Страховка: что бы ни помешало финалу (смерть владельца и т.п.) — лок не остаётся.
        locked = false;
        super.m_142687_(reason);
    }

    /**
     * Per-tick driver. It ends the effect when the owner is missing, removed, dead or in another
     * level, shows the mode message once, then passes the phase-local tick to exactly one handler.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client copies do nothing here; rendering relies only on the synced values.
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Ending this way discards the entity, and the removal override clears the lock. The owner
        // is not released or moved in this case.
        if (owner == null || owner.m_213877_() || !owner.m_6084_() || owner.m_9236_() != level) {
            this.m_146870_();
            return;
        }
        // announceAt is -1 until mount succeeds, and tick counts do not go negative, so no message
        // appears before seating.
        if (f_19797_ == announceAt) {
            owner.m_5661_((getMode() == VAULT
                    ? Component.m_237115_("message.wukong.vault.go")
                    : Component.m_237115_("message.wukong.thunder.go")).m_130940_(ChatFormatting.GOLD), true);
        }
        // Post-increment: the handler gets the count before this tick. A nextPhase call inside the
        // handler resets the counter, so the next phase starts at t = 0 on the following tick.
        int t = phaseTicks++;
        switch (phase) {
            case CHARGE -> chargeTick(level, t);
            case RIDE -> rideTick(level, t);
            case P_CHARGE -> redHotTick(level, t);
            case P_RISE -> riseTick(level, t);
            case P_STAR -> starTick(level, t);
            case P_STRIKES -> strikesTick(level, t);
            case P_DIVE -> diveTick(level, t);
            case P_ERUPT -> eruptTick(level, t);
            default -> upperTick(level, t);
        }
    }

    // ==================== Прыжок-рывок. ====================

    private void nextPhase(int next) {
        // Used for every phase change. Writing phaseTicks after this call, as starTick does,
        // shifts where the new phase starts.
        phase = next;
        phaseTicks = 0;
    }

    private void chargeTick(ServerLevel level, int t) {
        // Держимся у владельца, пока жезл собирается в руках.
        m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        // Flat unit vectors from the owner's yaw with the pitch fixed at 0: look points ahead, and
        // side is turned 90 degrees from it.
        Vec3 look = Vec3.m_82498_(0.0F, owner.m_146908_());
        Vec3 side = Vec3.m_82498_(0.0F, owner.m_146908_() + 90.0F);
        // Hand point: 0.5 below the eyes, 0.4 to the side and 0.3 ahead.
        Vec3 hand = owner.m_146892_().m_82520_(0.0D, -0.5D, 0.0D)
                .m_82549_(side.m_82490_(0.4D)).m_82549_(look.m_82490_(0.3D));
        // Три искры вьются спиралью вдоль жезла.
        for (int ring = 0; ring < 3; ring++) {
            // Each ring climbs 2 steps of a 16-step cycle per tick and wraps, mapped to -1.2..+1.2
            // around the hand. A 5-step offset per ring spreads the three sparks. For example, t=3
            // and ring=1 give (6+5)%16=11, and 11/16*2.4-1.2 = 0.45.
            double y = ((t * 2 + ring * 5) % 16) / 16.0D * 2.4D - 1.2D;
            // The angle advances 0.9 radians per tick, and the three rings sit a third of a full
            // turn apart.
            double angle = t * 0.9D + ring * 6.2831855F / 3.0D;
            Vec3 p = hand.m_82520_(0.0D, y, 0.0D)
                    .m_82549_(side.m_82490_(Math.cos(angle) * 0.25D))
                    .m_82549_(look.m_82490_(Math.sin(angle) * 0.25D));
            level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_8767_(EMBER, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
        // t runs 0..7, so beginVault fires on the eighth charge tick, at t=7.
        if (t + 1 >= VAULT_CHARGE_TICKS) {
            beginVault(level);
        }
    }

    /** Конец зарядки: считаем дугу и высоту прыжка, ставим жезл и взлетаем. */
    private void beginVault(ServerLevel level) {
        start = owner.m_20182_();
        landing = findLanding(level);
        // Only the horizontal distance counts, so a drop or climb does not raise the arc. For
        // example, a 10-block jump gives apex 4; under 5 blocks the apex stays at 2, and from 15
        // blocks on it is capped at 6.
        double range = Math.sqrt(landing.m_82546_(start).m_165925_());
        apex = Mth.m_14008_(range * 0.4D, 2.0D, 6.0D);
        // Если дуга задевает блоки — прыгаем без подъёма, а если и так нельзя — остаёмся на месте.
        if (!arcIsClear(level)) {
            // apex is set before the second check because arc() reads the field, so the retry
            // tests the flat, straight path.
            apex = 0.0D;
            if (!arcIsClear(level)) {
                // With landing equal to start the arc collapses to a point: the ride keeps the
                // owner in place and the smash lands at the start.
                landing = start;
            }
        }
        // Жезл упирается в землю чуть позади старта.
        Vec3 flat = flatTowards(landing);
        // The base sits 0.3 blocks behind the start along the flat jump direction. flatTowards
        // falls back to the owner's yaw when the landing is straight above or below the start.
        f_19804_.m_135381_(DATA_BASE, start.m_82549_(flat.m_82490_(-0.3D)).m_252839_());
        f_19804_.m_135381_(DATA_SHOWN, true);
        // The entity is snapped to the start before the owner is seated, and rideTick moves it
        // along the arc from here.
        m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
        mount();
        nextPhase(RIDE);
        level.m_6263_(null, start.f_82479_, start.f_82480_, start.f_82481_,
                SoundEvents.f_12519_, SoundSource.PLAYERS, 1.2F, 1.2F);
        level.m_6263_(null, start.f_82479_, start.f_82480_, start.f_82481_,
                SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0F, 0.8F);
        level.m_8767_(ParticleTypes.f_123796_, start.f_82479_, start.f_82480_ + 0.2D, start.f_82481_,
                20, 0.5D, 0.1D, 0.5D, 0.05D);
    }

    private void rideTick(ServerLevel level, int t) {
        // (t+1)/12 means the first ride tick is already 1/12 of the way, and t=11 reaches exactly
        // 1.0. The min guards against overshoot.
        double progress = Math.min(1.0D, (t + 1) / (double) VAULT_RIDE_TICKS);
        Vec3 at = arc(progress);
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // The staff hides once past 55% of the arc, that is from t=6 on (7/12 ≈ 0.58). The isShown
        // check makes the puff at the base happen only once.
        if (progress > 0.55D && isShown()) {
            f_19804_.m_135381_(DATA_SHOWN, false);
            level.m_8767_(ParticleTypes.f_123759_, getBase().f_82479_, getBase().f_82480_ + 0.3D, getBase().f_82481_,
                    8, 0.2D, 0.2D, 0.2D, 0.02D);
        }
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.9D, at.f_82481_,
                4, 0.25D, 0.4D, 0.25D, 0.02D);
        level.m_8767_(EMBER, at.f_82479_, at.f_82480_ + 0.9D, at.f_82481_, 3, 0.3D, 0.5D, 0.3D, 0.0D);
        // On the final tick the owner is set down at the landing, the smash uses that point, and
        // the entity discards itself. The removal override then clears the lock a second time.
        if (progress >= 1.0D) {
            release(landing, owner.m_146908_());
            vaultSmash(level, landing);
            m_146870_();
        }
    }

    /**
     * Linear interpolation from start to landing plus the parabola 4*apex*p*(1-p), which is 0 at
     * both ends and equals apex at p=0.5. For example, apex 4 and p=0.25 give 4*4*0.25*0.75 = 3
     * blocks of lift.
     */
    private Vec3 arc(double p) {
        return start.m_165921_(landing, p).m_82520_(0.0D, apex * 4.0D * p * (1.0D - p), 0.0D);
    }

    /** Проходит ли владелец по всей дуге, не задевая блоков. */
    private boolean arcIsClear(ServerLevel level) {
        // Checks ten samples at p=0.1..1.0 with the owner's box moved to each point. p=0 is
        // skipped, so the start itself is never tested, and gaps between samples are not checked.
        for (int i = 1; i <= 10; i++) {
            Vec3 at = arc(i / 10.0D);
            if (!level.m_45756_(owner, owner.m_6972_(owner.m_20089_()).m_20393_(at))) {
                return false;
            }
        }
        return true;
    }

    /** Куда прыгать: к оппоненту в прицеле, иначе вдоль взгляда до стены, затем на пол. */
    private Vec3 findLanding(ServerLevel level) {
        double range = WukongConfig.EXTEND_RANGE.get();
        // The sighted-target search uses the same configured range as the free jump along the
        // look.
        LivingEntity foe = RuyiJinguBangItem.firstInSight(owner, range);
        Vec3 spot;
        if (foe != null) {
            Vec3 flat = flatTowards(foe.m_20182_());
            // Stops short of the target by half its width plus 0.9 along the flat line from the
            // owner, so the landing is in front of it rather than on it.
            spot = foe.m_20182_().m_82546_(flat.m_82490_(foe.m_20205_() * 0.5D + 0.9D));
        } else {
            Vec3 eye = owner.m_146892_();
            Vec3 end = eye.m_82549_(owner.m_20154_().m_82490_(range));
            BlockHitResult wall = level.m_45547_(new ClipContext(eye, end,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            // With no wall hit the jump takes the full range; otherwise it lands 0.6 back along
            // the look direction from the hit point.
            spot = wall.m_6662_() == HitResult.Type.MISS
                    ? end : wall.m_82450_().m_82546_(owner.m_20154_().m_82490_(0.6D));
        }
        // Если путь к точке перегорожен — садимся перед преградой.
        Vec3 from = owner.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        // Both ends of the clear-path ray are raised one block, so the test looks for blocks at
        // body height rather than at the floor.
        BlockHitResult between = level.m_45547_(new ClipContext(from, spot.m_82520_(0.0D, 1.0D, 0.0D),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
        if (between.m_6662_() != HitResult.Type.MISS) {
            // back is 0.8 blocks along the full 3D direction from the owner to the spot.
            // Subtracting it and removing the extra 1.0 height gives a point just before the
            // obstacle at foot level.
            Vec3 back = spot.m_82546_(owner.m_20182_()).m_82541_().m_82490_(0.8D);
            spot = between.m_82450_().m_82546_(back).m_82492_(0.0D, 1.0D, 0.0D);
        }
        return groundAt(level, spot, owner);
    }

    /** Опускает точку на пол под ней и приподнимает, пока сущность там не поместится. */
    public static Vec3 groundAt(ServerLevel level, Vec3 spot, Entity entity) {
        // Casts down from one block above the spot to 25 blocks below it and counts any fluid as
        // floor. With no hit the spot is kept as is.
        Vec3 top = spot.m_82520_(0.0D, 1.0D, 0.0D);
        BlockHitResult floor = level.m_45547_(new ClipContext(top, top.m_82492_(0.0D, 25.0D, 0.0D),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, entity));
        Vec3 ground = floor.m_6662_() == HitResult.Type.MISS ? spot : floor.m_82450_();
        // Tries the ground and up to two blocks above it with the entity's box. If none fits, the
        // ground point is returned anyway, so callers can receive a spot where the box does not
        // fit.
        for (int lift = 0; lift < 3; lift++) {
            Vec3 at = ground.m_82520_(0.0D, lift, 0.0D);
            if (level.m_45756_(entity, entity.m_6972_(entity.m_20089_()).m_20393_(at))) {
                return at;
            }
        }
        return ground;
    }

    /**
     * Horizontal unit direction from the owner to a point. When the point is within 0.01 blocks
     * horizontally (squared length under 1e-4), it falls back to the owner's yaw direction instead
     * of normalising a near-zero vector.
     */
    private Vec3 flatTowards(Vec3 to) {
        Vec3 flat = new Vec3(to.f_82479_ - owner.m_20185_(), 0.0D, to.f_82481_ - owner.m_20189_());
        return flat.m_82556_() < 1.0E-4D
                ? Vec3.m_82498_(0.0F, owner.m_146908_()) : flat.m_82541_();
    }

    /** Удар в месте приземления по всем вокруг, с поджогом и отбрасыванием. */
    private void vaultSmash(ServerLevel level, Vec3 at) {
        owner.m_21011_(InteractionHand.MAIN_HAND, true);
        ItemStack staff = owner.m_21205_();
        // The base is one owner attribute value times EXTEND_DAMAGE_MULTIPLIER. An
        // EnchantmentHelper bonus for the main-hand stack against each victim is added per victim.
        float base = (float) (owner.m_21133_(Attributes.f_22281_)
                * WukongConfig.EXTEND_DAMAGE_MULTIPLIER.get());
        // The box reaches 2.5 blocks up and down, but the filter measures distance at the victim's
        // own y, so the 3.5 radius acts as a horizontal cylinder inside that box.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(VAULT_SMASH_RADIUS, 2.5D, VAULT_SMASH_RADIUS),
                e -> RuyiJinguBangItem.canStrike(owner, e)
                        && e.m_20275_(at.f_82479_, e.m_20186_(), at.f_82481_) <= VAULT_SMASH_RADIUS * VAULT_SMASH_RADIUS)) {
            float damage = base + EnchantmentHelper.m_44833_(staff, victim.m_6336_());
            // Only hits that the damage call accepts go on to the push away from the impact, 4
            // units of fire and the call on the owner.
            if (victim.m_6469_(owner.m_269291_().m_269075_(owner), damage)) {
                Vec3 away = victim.m_20182_().m_82546_(at);
                victim.m_147240_(1.2D, -away.f_82479_, -away.f_82481_);
                victim.m_20254_(4);
                owner.m_21335_(victim);
            }
        }
        // Particles, beams and sounds are spawned whether or not anyone was hit.
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_,
                60, 1.5D, 0.6D, 1.5D, 0.08D);
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_, 12, 1.0D, 0.3D, 1.0D, 0.0D);
        level.m_8767_(EMBER, at.f_82479_, at.f_82480_ + 0.8D, at.f_82481_, 30, 1.6D, 0.8D, 1.6D, 0.0D);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.4D, at.f_82481_, 10, 1.0D, 0.3D, 1.0D, 0.02D);
        // Пять золотых лучей бьют сверху в точку удара.
        for (int beam = 0; beam < 5; beam++) {
            // Each beam starts 5 to 7 blocks up within a 3-block square over the impact and ends
            // within 1.2 blocks of it.
            Vec3 top = at.m_82520_((this.f_19796_.m_188500_() - 0.5D) * 3.0D,
                    5.0D + this.f_19796_.m_188500_() * 2.0D,
                    (this.f_19796_.m_188500_() - 0.5D) * 3.0D);
            DivineLightEntity.beam(level, top,
                    at.m_82520_((this.f_19796_.m_188500_() - 0.5D) * 1.2D, 0.2D,
                            (this.f_19796_.m_188500_() - 0.5D) * 1.2D), 0xFFC23D, 0.12F, 6);
        }
        DivineLightEntity.burst(level, at.m_82520_(0.0D, 0.2D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D),
                3.5D, 0xFF1E2E, 0.15F, 10);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2F, 1.1F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11705_, SoundSource.PLAYERS, 1.2F, 0.7F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_, SoundSource.PLAYERS, 0.6F, 0.6F);
    }

    // ==================== Вбивание. ====================

    /**
     * Зарядка вбивания: владелец стоит на основании, раскалённый докрасна, и машет жезлом;
     * в конце ствол становится виден.
     */
    private void redHotTick(ServerLevel level, int t) {
        // The entity is pinned to the base every tick, and since riders sit at its position, the
        // owner stays on the spot during the charge.
        Vec3 base = getBase();
        m_6034_(base.f_82479_, base.f_82480_, base.f_82481_);
        // Centre of the owner's body, half his height above the base; the origin for particles and
        // sounds.
        Vec3 body = base.m_82520_(0.0D, owner.m_20206_() * 0.5D, 0.0D);
        // Красное марево и искры вокруг тела.
        level.m_8767_(RED_HOT, body.f_82479_, body.f_82480_, body.f_82481_, 6, 0.6D, 0.8D, 0.6D, 0.0D);
        level.m_8767_(RED_HAZE, body.f_82479_, body.f_82480_, body.f_82481_, 2, 1.4D, 0.9D, 1.4D, 0.0D);
        level.m_8767_(ParticleTypes.f_123744_, body.f_82479_, body.f_82480_ - 0.6D, body.f_82481_,
                2, 0.4D, 0.4D, 0.4D, 0.01D);
        level.m_8767_(EMBER, body.f_82479_, body.f_82480_ + 0.5D, body.f_82481_,
                4, 2.5D, 1.5D, 2.5D, 0.0D);
        // Взмах раз в 4 тика.
        if (t % 4 == 0) {
            owner.m_21011_(InteractionHand.MAIN_HAND, true);
            level.m_6263_(null, body.f_82479_, body.f_82480_, body.f_82481_,
                    SoundEvents.f_12317_, SoundSource.PLAYERS, 0.6F, 1.4F);
        }
        // Offset from the swings: the hiss plays at t=3, 9 and 15, while swings fall on t=0, 4, 8
        // and 12.
        if (t % 6 == 3) {
            level.m_6263_(null, body.f_82479_, body.f_82480_, body.f_82481_,
                    SoundEvents.f_11874_, SoundSource.PLAYERS, 0.5F, 0.6F);
        }
        // On t=15 the shaft is shown and the rise starts on the next tick. DATA_TOP still equals
        // the base, so the visible shaft begins at zero length.
        if (t + 1 >= PILLAR_CHARGE_TICKS) {
            f_19804_.m_135381_(DATA_SHOWN, true);
            level.m_8767_(ParticleTypes.f_123796_, base.f_82479_, base.f_82480_ + 0.2D, base.f_82481_,
                    40, 0.8D, 0.1D, 0.8D, 0.06D);
            level.m_8767_(ParticleTypes.f_123777_, base.f_82479_, base.f_82480_ + 0.2D, base.f_82481_,
                    6, 0.6D, 0.1D, 0.6D, 0.01D);
            level.m_8767_(GOLD_SPARK, base.f_82479_, base.f_82480_ + 0.3D, base.f_82481_,
                    20, 0.8D, 0.2D, 0.8D, 0.0D);
            level.m_6263_(null, base.f_82479_, base.f_82480_, base.f_82481_,
                    SoundEvents.f_11668_, SoundSource.PLAYERS, 0.8F, 0.5F);
            level.m_6263_(null, base.f_82479_, base.f_82480_, base.f_82481_,
                    SoundEvents.f_12519_, SoundSource.PLAYERS, 1.2F, 0.7F);
            nextPhase(P_RISE);
        }
    }

    /** Ствол растёт из основания на высоту height, поднимая владельца наверх. */
    private void riseTick(ServerLevel level, int t) {
        // Ease-out cubic p' = 1-(1-p)^3 grows the shaft fast, then slowly. For example, t=3 gives
        // p=0.25, p'=1-0.75^3 ≈ 0.58, so with height 14 the top is about 8.1 above the base.
        double progress = Math.min(1.0D, (t + 1) / (double) PILLAR_RISE_TICKS);
        progress = 1.0D - (1.0D - progress) * (1.0D - progress) * (1.0D - progress);
        Vec3 base = getBase();
        Vec3 top = base.m_82520_(0.0D, height * progress, 0.0D);
        // Moving the entity to the top carries the seated owner up with the shaft, and the synced
        // top lets the client draw it.
        m_6034_(top.f_82479_, top.f_82480_, top.f_82481_);
        f_19804_.m_135381_(DATA_TOP, top.m_252839_());
        if (t < 4) {
            // Пыль у основания в начале подъёма.
            level.m_8767_(ParticleTypes.f_123796_, base.f_82479_, base.f_82480_ + 0.2D, base.f_82481_,
                    8, 0.6D, 0.1D, 0.6D, 0.04D);
        }
        level.m_8767_(ParticleTypes.f_123796_, top.f_82479_, top.f_82480_, top.f_82481_, 1, 0.2D, 0.1D, 0.2D, 0.01D);
        // At t=15 progress is exactly 1, so the starburst centre sits one block above the full
        // shaft height.
        if (t + 1 >= PILLAR_RISE_TICKS) {
            starburst(level, top.m_82520_(0.0D, 1.0D, 0.0D));
            nextPhase(P_STAR);
        }
    }

    /** Вспышка на вершине ствола: лучи во все стороны и урон всем, кто рядом. */
    private void starburst(ServerLevel level, Vec3 at) {
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.2D, 0.2D, 0.2D, 0.0D);
        // Лучи во все стороны, белые и золотые вперемешку.
        for (int i = 0; i < 28; i++) {
            Vec3 ray = randomDirection();
            // Even indices get the thin pale style and odd ones the thicker gold style: 14 of each
            // over 28 rays.
            boolean spear = i % 2 == 0;
            Vec3 tip = at.m_82549_(ray.m_82490_(0.6D));
            // Rays start 0.6 out from the centre and reach 4 to 8.5 blocks.
            Vec3 end = at.m_82549_(ray.m_82490_(4.0D + this.f_19796_.m_188500_() * 4.5D));
            DivineLightEntity.beam(level, tip, end,
                    spear ? 0xE4F0FF : 0xFFC23D, spear ? 0.08F : 0.12F, 10);
        }
        DivineLightEntity.burst(level, at, new Vec3(0.0D, 1.0D, 0.0D), 6.5D, 0xFFC23D, 0.25F, 12);
        DivineLightEntity.burst(level, at, Vec3.m_82498_(0.0F, owner.m_146908_()),
                4.5D, 0xE4F0FF, 0.15F, 9);
        level.m_8767_(ParticleTypes.f_123815_, at.f_82479_, at.f_82480_, at.f_82481_, 80, 0.3D, 0.3D, 0.3D, 0.6D);
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 40, 0.3D, 0.3D, 0.3D, 0.4D);
        level.m_8767_(GOLD_SPARK, at.f_82479_, at.f_82480_, at.f_82481_, 60, 2.5D, 2.5D, 2.5D, 0.0D);
        // Урон всем, кого можно бить, в радиусе 6 блоков.
        float damage = WukongConfig.THUNDER_STRIKE_DAMAGE.get().floatValue();
        // Unlike findFoes, this filter has no hostility test. Any living entity the staff may
        // strike within a 6-block sphere (squared distance at most 36) is hit, except clones
        // spared by the owner.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82400_(6.0D),
                e -> RuyiJinguBangItem.canStrike(owner, e) && e.m_5789_()
                        && e.m_20238_(at) <= 36.0D
                        && !(e instanceof HairCloneEntity c && c.isSparedBy(owner)))) {
            // Flat damage from THUNDER_STRIKE_DAMAGE, with no attribute or enchantment part.
            if (victim.m_6469_(owner.m_269291_().m_269075_(owner), damage)) {
                owner.m_21335_(victim);
            }
        }
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11930_, SoundSource.PLAYERS, 3.0F, 0.8F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11736_, SoundSource.PLAYERS, 2.0F, 1.6F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_276532_,
                SoundSource.PLAYERS, 2.0F, 1.2F);
    }

    /** Пауза на вершине: искры и второй залп лучей, затем выбор оппонентов для молний. */
    private void starTick(ServerLevel level, int t) {
        // Pins the entity to the synced top, so the owner stays at the summit for the whole
        // 12-tick pause.
        Vec3 top = getTop();
        m_6034_(top.f_82479_, top.f_82480_, top.f_82481_);
        Vec3 at = top.m_82520_(0.0D, 1.0D, 0.0D);
        level.m_8767_(GOLD_SPARK, at.f_82479_, at.f_82480_, at.f_82481_, 6, 1.8D, 1.8D, 1.8D, 0.0D);
        // The second salvo fires only on t=5, midway through the pause.
        if (t == 5) {
            for (int ray = 0; ray < 10; ray++) {
                Vec3 dir = randomDirection();
                DivineLightEntity.beam(level, at.m_82549_(dir.m_82490_(1.0D)),
                        at.m_82549_(dir.m_82490_(3.0D + this.f_19796_.m_188500_() * 2.0D)), 0xFFC23D, 0.07F, 6);
            }
            level.m_8767_(ParticleTypes.f_123815_, at.f_82479_, at.f_82480_, at.f_82481_, 30, 0.3D, 0.3D, 0.3D, 0.4D);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11934_,
                    SoundSource.PLAYERS, 2.0F, 1.0F);
        }
        // Targets are picked once, around the base rather than the summit, within 16 blocks. Later
        // the list is only pruned of dead or departed entries, never refilled.
        if (t + 1 >= PILLAR_STAR_TICKS) {
            foes.clear();
            foes.addAll(findFoes(level, getBase(), FOE_RADIUS));
            strikesLeft = WukongConfig.THUNDER_STRIKES.get();
            // The orbit angle starts 90 degrees from the owner's yaw, and each successful jump in
            // nextStrikeSpot turns it by 100 to 160 degrees.
            strikeAngle = Math.toRadians(owner.m_146908_() + 90.0D);
            nextPhase(P_STRIKES);
            // Первый удар приходится на следующий тик.
            phaseTicks = 5;
        }
    }

    /**
     * Серия молний: раз в PILLAR_STRIKE_EVERY тиков жезл перескакивает на новую точку вокруг
     * вершины и бьёт молнией очередного оппонента; когда удары кончились — пикирование.
     */
    private void strikesTick(ServerLevel level, int t) {
        // Sparks appear every tick; the rest runs only on every sixth tick, at t=5, 11, 17 and so
        // on.
        level.m_8767_(GOLD_SPARK, m_20185_(), m_20186_() + 1.0D, m_20189_(), 2, 0.4D, 0.6D, 0.4D, 0.0D);
        if ((t + 1) % PILLAR_STRIKE_EVERY != 0) {
            return;
        }
        // With N strikes the dive begins on slot N+1. For example, 3 strikes use t=5, 11 and 17,
        // and the dive starts at t=23. A count of zero goes straight to the dive on the first
        // slot.
        if (strikesLeft <= 0) {
            beginDive(level);
            return;
        }
        strikesLeft--;
        // Dead, removed or cross-level targets are dropped before picking, so the index below
        // refers to the pruned list.
        foes.removeIf(e -> !e.m_6084_() || e.m_213877_() || e.m_9236_() != level);
        // Откуда жезл дошёл в конце прошлого удара — оттуда и новый перескок.
        Vec3 from = m_20182_();
        Vec3 to = nextStrikeSpot(level);
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        owner.m_21011_(InteractionHand.MAIN_HAND, true);
        // След перескока: золотой и белый.
        Vec3 a = from.m_82520_(0.0D, 1.0D, 0.0D);
        Vec3 b = to.m_82520_(0.0D, 1.0D, 0.0D);
        // Trail beams are drawn only when the jump covered more than 0.5 blocks (squared 0.25).
        // When nextStrikeSpot finds no room, the staff stays put and no trail is drawn.
        if (a.m_82557_(b) > 0.25D) {
            DivineLightEntity.beam(level, a, b, 0xFFB01E, 0.14F, 12);
            DivineLightEntity.beam(level, a, b, 0xE4F0FF, 0.05F, 9);
        }
        // Перекрестье и лучи в новой точке.
        for (int arm = 0; arm < 2; arm++) {
            Vec3 end = randomDirection().m_82490_(1.4D + this.f_19796_.m_188500_());
            DivineLightEntity.beam(level, b.m_82546_(end), b.m_82549_(end), 0xFFC23D, 0.08F, 8);
        }
        for (int ray = 0; ray < 8; ray++) {
            Vec3 dir = randomDirection();
            DivineLightEntity.beam(level, b.m_82549_(dir.m_82490_(0.4D)),
                    b.m_82549_(dir.m_82490_(1.2D + this.f_19796_.m_188500_())), 0xE4F0FF, 0.05F, 5);
        }
        level.m_8767_(ParticleTypes.f_123815_, b.f_82479_, b.f_82480_, b.f_82481_, 12, 0.2D, 0.2D, 0.2D, 0.25D);
        level.m_8767_(GOLD_SPARK, b.f_82479_, b.f_82480_, b.f_82481_, 20, 0.8D, 0.8D, 0.8D, 0.0D);
        // The index is the number of strikes fired so far minus 1, modulo the list size, so
        // targets are hit in turn starting with the nearest and then wrapping. For example, 5
        // strikes and 2 targets pick 0, 1, 0, 1, 0.
        LivingEntity foe = foes.isEmpty() ? null
                : foes.get((WukongConfig.THUNDER_STRIKES.get() - strikesLeft - 1) % foes.size());
        // Бьём оппонентов по очереди; без оппонентов — в случайную точку земли вокруг основания.
        Vec3 hit;
        if (foe != null) {
            // The bolt aims at the middle of the target's body.
            hit = foe.m_20182_().m_82520_(0.0D, foe.m_20206_() * 0.5D, 0.0D);
            float damage = WukongConfig.THUNDER_STRIKE_DAMAGE.get().floatValue();
            // A light push of 0.3, measured from the staff's new spot, is applied only when the
            // hit is accepted.
            if (foe.m_6469_(owner.m_269291_().m_269075_(owner), damage)) {
                Vec3 away = foe.m_20182_().m_82546_(to);
                foe.m_147240_(0.3D, -away.f_82479_, -away.f_82481_);
                owner.m_21335_(foe);
            }
        } else {
            Vec3 base = getBase();
            // With no targets the bolt lands at a random point on a 6-block circle around the
            // base, dropped to the floor from 2 blocks above the base height.
            double angle = this.f_19796_.m_188500_() * 6.2831854820251465D;
            hit = groundAt(level, base.m_82520_(Math.cos(angle) * 6.0D, 2.0D, Math.sin(angle) * 6.0D), this)
                    .m_82520_(0.0D, 0.2D, 0.0D);
        }
        DivineLightEntity.beam(level, b, hit, 0xFFB01E, 0.3F, 7);
        DivineLightEntity.beam(level, b, hit, 0xE4F0FF, 0.1F, 6);
        DivineLightEntity.burst(level, hit, new Vec3(0.0D, 1.0D, 0.0D), 1.8D, 0xFFC23D, 0.1F, 8);
        level.m_8767_(GOLD_SPARK, hit.f_82479_, hit.f_82480_, hit.f_82481_, 16, 0.5D, 0.5D, 0.5D, 0.0D);
        level.m_8767_(ParticleTypes.f_123815_, hit.f_82479_, hit.f_82480_, hit.f_82481_, 10, 0.2D, 0.2D, 0.2D, 0.2D);
        level.m_6263_(null, b.f_82479_, b.f_82480_, b.f_82481_, SoundEvents.f_12518_,
                SoundSource.PLAYERS, 1.2F, 1.5F);
        level.m_6263_(null, b.f_82479_, b.f_82480_, b.f_82481_, SoundEvents.f_144243_,
                SoundSource.PLAYERS, 1.5F, 1.4F + this.f_19796_.m_188501_() * 0.4F);
        level.m_6263_(null, hit.f_82479_, hit.f_82480_, hit.f_82481_, SoundEvents.f_11928_,
                SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    /** Следующая точка перескока вокруг вершины: свободная и без блоков на пути; иначе остаёмся на месте. */
    private Vec3 nextStrikeSpot(ServerLevel level) {
        Vec3 top = getTop();
        Vec3 from = m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        // Up to eight random tries. Each needs a clear line at body height from the current spot
        // to the candidate, plus room for the owner's box there.
        for (int attempt = 0; attempt < 8; attempt++) {
            // Turns 100 to 160 degrees either way around the top, so consecutive spots tend to
            // land on far sides of the summit.
            double turn = Math.toRadians(100.0D + this.f_19796_.m_188500_() * 60.0D)
                    * (this.f_19796_.m_188499_() ? 1.0D : -1.0D);
            double angle = strikeAngle + turn;
            // Radius of 2.5 to 5 blocks, and a height offset from -2.4 to +1.6 around the top,
            // biased downward.
            double radius = 2.5D + this.f_19796_.m_188500_() * 2.5D;
            Vec3 spot = top.m_82520_(Math.cos(angle) * radius,
                    (this.f_19796_.m_188500_() - 0.6D) * 4.0D, Math.sin(angle) * radius);
            boolean clear = level.m_45547_(new ClipContext(from, spot.m_82520_(0.0D, 1.0D, 0.0D),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner))
                    .m_6662_() == HitResult.Type.MISS;
            if (clear && roomFor(level, spot)) {
                // The orbit angle advances only on success, so every failed try turns from the
                // same angle.
                strikeAngle = angle;
                return spot;
            }
        }
        // The fallback keeps the current position, and the strike still fires from here.
        return m_20182_();
    }

    // ==================== Финал. ====================

    /**
     * Конец серии молний: точка слэма — перед ближайшим оппонентом или в 6 блоках
     * перед основанием по взгляду владельца.
     */
    private void beginDive(ServerLevel level) {
        // diveFrom is where the last strike left the staff; slam draws its light column down from
        // this point.
        diveFrom = m_20182_();
        foes.removeIf(e -> !e.m_6084_() || e.m_213877_() || e.m_9236_() != level);
        Vec3 target;
        if (!foes.isEmpty()) {
            // The list was sorted nearest-to-base at selection time, so index 0 is the target that
            // was nearest then, not necessarily the nearest now.
            LivingEntity foe = foes.get(0);
            Vec3 flat = new Vec3(foe.m_20185_() - diveFrom.f_82479_, 0.0D, foe.m_20189_() - diveFrom.f_82481_);
            // Stops half the target's width plus 0.6 short of it on the horizontal line from the
            // dive start. If the target is straight below, its own position is used.
            target = flat.m_82556_() < 1.0E-4D
                    ? foe.m_20182_() : foe.m_20182_().m_82546_(flat.m_82541_().m_82490_(foe.m_20205_() * 0.5D + 0.6D));
        } else {
            // Fallback: 6 blocks from the base along the owner's current yaw.
            target = getBase().m_82549_(Vec3.m_82498_(0.0F, owner.m_146908_()).m_82490_(6.0D));
        }
        // Raised 2 blocks before groundAt, so the downward cast starts 3 above the target and can
        // find a floor that sits slightly higher.
        slamAt = groundAt(level, target.m_82520_(0.0D, 2.0D, 0.0D), owner);
        level.m_6263_(null, diveFrom.f_82479_, diveFrom.f_82480_, diveFrom.f_82481_,
                SoundEvents.f_12232_, SoundSource.PLAYERS, 2.0F, 0.8F);
        nextPhase(P_DIVE);
    }

    /** Ствол втягивается, а жезл с владельцем летит к точке слэма. */
    private void diveTick(ServerLevel level, int t) {
        // During the first SHRINK_TICKS ticks the shaft shrinks while the flight goes on: the top
        // falls linearly from the full height to the base and hides on t=5.
        if (isShown()) {
            double p = Math.min(1.0D, (t + 1) / (double) SHRINK_TICKS);
            Vec3 base = getBase();
            Vec3 top = base.m_82520_(0.0D, height * (1.0D - p), 0.0D);
            f_19804_.m_135381_(DATA_TOP, top.m_252839_());
            if (p >= 1.0D) {
                f_19804_.m_135381_(DATA_SHOWN, false);
                level.m_8767_(ParticleTypes.f_123759_, base.f_82479_, base.f_82480_ + 0.3D, base.f_82481_,
                        10, 0.3D, 0.3D, 0.3D, 0.02D);
            }
        }
        Vec3 path = slamAt.m_82546_(m_20182_());
        double dist = path.m_82553_();
        // Moves at most 1.8 blocks per tick and snaps to slamAt once within 1.8. For example, from
        // 9 blocks away it takes four steps of 1.8, then the fifth tick covers the last 1.8 and
        // ends the dive, because distance is measured before moving.
        Vec3 next = dist <= 1.8D ? slamAt : m_20182_().m_82549_(path.m_82490_(1.8D / dist));
        // Упёрлись в блоки — дальше не двигаемся.
        boolean blocked = !roomFor(level, next);
        if (!blocked) {
            m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        }
        level.m_8767_(GOLD_SPARK, m_20185_(), m_20186_() + 1.0D, m_20189_(), 6, 0.4D, 0.6D, 0.4D, 0.0D);
        level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1.0D, m_20189_(), 3, 0.2D, 0.4D, 0.2D, 0.02D);
        // There are three endings: arrival, blocked, or 24 ticks spent. Only the last two
        // re-ground the slam point under where the staff stopped; an arrival keeps the point
        // chosen in beginDive.
        if (dist <= 1.8D || blocked || t + 1 >= PILLAR_DIVE_MAX) {
            if (blocked || t + 1 >= PILLAR_DIVE_MAX) {
                slamAt = groundAt(level, m_20182_().m_82520_(0.0D, 1.0D, 0.0D), owner);
            }
            m_6034_(slamAt.f_82479_, slamAt.f_82480_, slamAt.f_82481_);
            // Hidden here as well, since the dive can end before the shrink finishes.
            f_19804_.m_135381_(DATA_SHOWN, false);
            slam(level);
            nextPhase(P_ERUPT);
        }
    }

    /**
     * Слэм в точке удара: столб света от начала пикирования, лучи вверх, взрыв, пыль блока
     * под ногами и удар по оппонентам вокруг.
     */
    private void slam(ServerLevel level) {
        Vec3 at = slamAt;
        // Столб от точки, откуда начали пикировать.
        DivineLightEntity.beam(level, diveFrom.m_82520_(0.0D, 1.0D, 0.0D), at.m_82520_(0.0D, 0.6D, 0.0D),
                0xFFB01E, 1.6F, 8);
        DivineLightEntity.beam(level, diveFrom.m_82520_(0.0D, 1.0D, 0.0D), at.m_82520_(0.0D, 0.6D, 0.0D),
                0xE4F0FF, 0.9F, 6);
        for (int ray = 0; ray < 12; ray++) {
            Vec3 dir = randomDirection();
            // Только вверх.
            dir = new Vec3(dir.f_82479_, Math.abs(dir.f_82480_) * 0.8D + 0.2D, dir.f_82481_).m_82541_();
            DivineLightEntity.beam(level, at.m_82549_(dir.m_82490_(0.5D)),
                    at.m_82549_(dir.m_82490_(3.0D + this.f_19796_.m_188500_() * 3.0D)),
                    ray % 2 == 0 ? 0xE4F0FF : 0xFFC23D, 0.12F, 6);
        }
        DivineLightEntity.burst(level, at.m_82520_(0.0D, 0.2D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D),
                5.0D, 0xFFC23D, 0.2F, 10);
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.2D, at.f_82481_, 10, 1.5D, 0.1D, 1.5D, 0.06D);
        level.m_8767_(GOLD_SPARK, at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_, 50, 2.0D, 0.6D, 2.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123815_, at.f_82479_, at.f_82480_ + 0.4D, at.f_82481_, 30, 0.4D, 0.2D, 0.4D, 0.35D);
        // The block state half a block below the slam point colours the dust burst, which is
        // skipped when the check below rejects that state.
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5D, at.f_82481_));
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    at.f_82479_, at.f_82480_ + 0.2D, at.f_82481_, 60, 1.5D, 0.3D, 1.5D, 0.3D);
        }
        owner.m_21011_(InteractionHand.MAIN_HAND, true);
        ItemStack staff = owner.m_21205_();
        // Slam damage is one owner attribute value times a fixed 1.5, not the config multiplier
        // the vault smash uses, with the enchantment bonus added per victim.
        float base = (float) owner.m_21133_(Attributes.f_22281_) * 1.5F;
        // Hits only findFoes targets within 4 blocks horizontally, nearest first, and unlike the
        // vault smash and rising strike it sets nothing on fire.
        for (LivingEntity victim : findFoes(level, at, SLAM_RADIUS)) {
            if (victim.m_6469_(owner.m_269291_().m_269075_(owner),
                    base + EnchantmentHelper.m_44833_(staff, victim.m_6336_()))) {
                Vec3 away = victim.m_20182_().m_82546_(at);
                victim.m_147240_(1.2D, -away.f_82479_, -away.f_82481_);
                owner.m_21335_(victim);
            }
        }
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0F, 0.9F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_, SoundSource.PLAYERS, 1.0F, 0.5F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11930_,
                SoundSource.PLAYERS, 2.0F, 0.6F);
    }

    /** Фонтан искр из точки слэма перед восходящим ударом. */
    private void eruptTick(ServerLevel level, int t) {
        // The staff stays at the slam point, and the owner with it, for all 11 ticks.
        Vec3 at = slamAt;
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        for (int h = 0; h < 8; h++) {
            double angle = this.f_19796_.m_188500_() * 6.2831854820251465D;
            double r = this.f_19796_.m_188500_() * 0.25D;
            // With a count of 0 the particle call reads the offsets as one direction at speed 1,
            // so each particle shoots along its own mostly upward vector instead of a random
            // spread.
            level.m_8767_(ParticleTypes.f_123810_,
                    at.f_82479_, at.f_82480_ + 0.2D, at.f_82481_, 0, Math.cos(angle) * r,
                    0.5D + this.f_19796_.m_188500_() * 0.5D, Math.sin(angle) * r, 1.0D);
            level.m_8767_(ParticleTypes.f_123815_,
                    at.f_82479_, at.f_82480_ + 0.2D, at.f_82481_, 0, Math.cos(angle) * r * 1.5D,
                    0.3D + this.f_19796_.m_188500_() * 0.4D, Math.sin(angle) * r * 1.5D, 1.0D);
        }
        level.m_8767_(GOLD_SPARK, at.f_82479_, at.f_82480_ + 0.6D, at.f_82481_, 14, 1.2D, 0.6D, 1.2D, 0.0D);
        if (t % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.2D, at.f_82481_,
                    1, 1.0D, 0.1D, 1.0D, 0.02D);
        }
        if (t % 4 == 0) {
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11874_,
                    SoundSource.PLAYERS, 1.2F, 0.6F);
        }
        // risingStrike fires on t=10, the last erupt tick.
        if (t + 1 >= PILLAR_ERUPT_TICKS) {
            risingStrike(level);
            nextPhase(P_UPPER);
        }
    }

    /** Восходящий удар: копьё света вверх и подброс оппонентов рядом с поджогом. */
    private void risingStrike(ServerLevel level) {
        Vec3 at = slamAt;
        DivineLightEntity.lance(level, at, at.m_82520_(0.0D, 9.0D, 0.0D), 0xFFB01E, 0.9F, 12);
        DivineLightEntity.beam(level, at.m_82520_(0.0D, 0.5D, 0.0D), at.m_82520_(0.0D, 4.5D, 0.0D),
                0xFF1E2E, 0.5F, 9);
        for (int spark = 0; spark < 10; spark++) {
            Vec3 dir = randomDirection();
            dir = new Vec3(dir.f_82479_ * 0.6D, Math.abs(dir.f_82480_) + 0.4D, dir.f_82481_ * 0.6D).m_82541_();
            DivineLightEntity.beam(level, at.m_82520_(0.0D, 0.5D, 0.0D),
                    at.m_82520_(0.0D, 0.5D, 0.0D).m_82549_(dir.m_82490_(3.0D + this.f_19796_.m_188500_() * 3.0D)),
                    0xFFC23D, 0.08F, 7);
        }
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 1.0D, at.f_82481_,
                40, 0.6D, 1.2D, 0.6D, 0.08D);
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_,
                10, 0.6D, 0.4D, 0.6D, 0.0D);
        level.m_8767_(EMBER, at.f_82479_, at.f_82480_ + 1.5D, at.f_82481_, 30, 0.8D, 1.5D, 0.8D, 0.0D);
        owner.m_21011_(InteractionHand.MAIN_HAND, true);
        ItemStack staff = owner.m_21205_();
        // Plain attribute value plus the per-victim enchantment bonus, with no multiplier.
        float base = (float) owner.m_21133_(Attributes.f_22281_);
        for (LivingEntity victim : findFoes(level, at, UPPER_RADIUS)) {
            if (victim.m_6469_(owner.m_269291_().m_269075_(owner),
                    base + EnchantmentHelper.m_44833_(staff, victim.m_6336_()))) {
                // Horizontal motion is cut to 30% and vertical motion is set to 1.1, which throws
                // hit targets almost straight up.
                Vec3 motion = victim.m_20184_();
                victim.m_20334_(motion.f_82479_ * 0.3D, 1.1D, motion.f_82481_ * 0.3D);
                victim.f_19864_ = true;
                victim.m_20254_(4);
                owner.m_21335_(victim);
            }
        }
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12519_,
                SoundSource.PLAYERS, 1.5F, 0.8F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11705_,
                SoundSource.PLAYERS, 1.5F, 0.7F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                SoundSource.PLAYERS, 1.0F, 1.3F);
    }

    /**
     * Жезл с владельцем взлетает за восходящим ударом до 3 блоков и опускается обратно;
     * в конце лок снимается.
     */
    private void upperTick(ServerLevel level, int t) {
        // Height over slamAt: a quarter sine up to 3 for t=0..4, then a linear fall to 0 at t=11.
        // For example, t=0 gives 3*sin(0.2*π/2) ≈ 0.93, t=4 gives 3, and t=8 gives 3*(1-4/7) ≈
        // 1.29.
        double dip = t < 5
                ? 3.0D * Math.sin((t + 1) / 5.0D * 1.5707963705062866D)
                : 3.0D * (1.0D - (t - 4) / 7.0D);
        Vec3 at = slamAt.m_82520_(0.0D, Math.max(0.0D, dip), 0.0D);
        // If the owner's box does not fit at the new height, the staff holds its last position for
        // that tick.
        if (roomFor(level, at)) {
            m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        }
        level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.6D, m_20189_(),
                2, 0.2D, 0.4D, 0.2D, 0.01D);
        level.m_8767_(GOLD_SPARK, m_20185_(), m_20186_() + 0.8D, m_20189_(), 3, 0.3D, 0.5D, 0.3D, 0.0D);
        // After the twelfth tick the owner is placed at slamAt with his current yaw, and the
        // entity ends.
        if (t + 1 >= PILLAR_UPPER_TICKS) {
            release(slamAt, owner.m_146908_());
            m_146870_();
        }
    }

    /** Равномерно случайное направление на единичной сфере. */
    private Vec3 randomDirection() {
        // A uniform y in [-1,1] with a uniform angle gives a uniform point on the sphere, because
        // a sphere's surface area is even along its height. ring is the circle radius at that
        // height.
        double y = this.f_19796_.m_188500_() * 2.0D - 1.0D;
        double angle = this.f_19796_.m_188500_() * 6.2831854820251465D;
        double ring = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
        return new Vec3(Math.cos(angle) * ring, y, Math.sin(angle) * ring);
    }

    /** Поместится ли владелец в указанную точку. */
    private boolean roomFor(ServerLevel level, Vec3 at) {
        // Uses the owner's box for his current pose, moved to the point, so the test is about the
        // rider and not this entity.
        return level.m_45756_(owner, owner.m_6972_(owner.m_20089_()).m_20393_(at));
    }

    // ==================== Враги. ====================

    /**
     * Оппоненты вокруг точки, ближние первыми: враждебные, нацеленные на владельца и те,
     * с кем он недавно дрался; пощажённые клоны пропускаются.
     */
    private List<LivingEntity> findFoes(ServerLevel level, Vec3 center, double radius) {
        LivingEntity lastHurt = owner.m_21214_();
        LivingEntity hurtBy = owner.m_21188_();
        // A horizontal cylinder of the given radius with 4 blocks of vertical reach each way,
        // filtered by distance at each candidate's own y.
        List<LivingEntity> found = level.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius, 4.0D, radius),
                e -> RuyiJinguBangItem.canStrike(owner, e) && e.m_5789_()
                        && e.m_20275_(center.f_82479_, e.m_20186_(), center.f_82481_) <= radius * radius
                        && !(e instanceof HairCloneEntity c && c.isSparedBy(owner))
                        && (e instanceof Enemy || e instanceof Mob m && m.m_5448_() == owner
                        || e == lastHurt || e == hurtBy));
        // The result is copied into a new list before sorting, so the search result is not
        // changed. It is sorted by squared distance to center, nearest first.
        List<LivingEntity> sorted = new ArrayList<>(found);
        sorted.sort(Comparator.comparingDouble(e -> e.m_20238_(center)));
        return sorted;
    }

    // ==================== Рендер-плумбинг. ====================

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction move) {
        // Riders sit exactly at this entity's position with no offset, which is why moving the
        // entity moves the owner in every phase.
        if (m_20363_(passenger)) {
            move.m_20372_(passenger, m_20185_(), m_20186_(), m_20189_());
        }
    }

    @Override
    public Vec3 m_7688_(LivingEntity passenger) {
        return m_20182_();
    }

    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        // Accepts a single rider, and only the owner.
        return m_20197_().isEmpty() && passenger == owner;
    }

    /** Бокс отсечения рендера: от позиции до основания и кончика ствола, с запасом. */
    @Override
    public AABB m_6921_() {
        // Covers the current position, the base and the top, grown by 2 blocks on each side.
        return new AABB(m_20182_(), getBase())
                .m_82367_(new AABB(getTop(), getTop()))
                .m_82400_(2.0D);
    }

    @Override
    public boolean m_6783_(double dist) {
        // 16384 is 128 squared.
        return dist < 16384.0D;
    }

    @Override
    protected void m_8097_() {
        // Initial synced values: VAULT mode, zero vectors and a hidden staff. create and pillar
        // overwrite what their mode uses.
        f_19804_.m_135372_(DATA_MODE, VAULT);
        f_19804_.m_135372_(DATA_BASE, new Vector3f());
        f_19804_.m_135372_(DATA_SHOWN, false);
        f_19804_.m_135372_(DATA_TOP, new Vector3f());
    }

    /**
     * Both tag hooks are empty, so no phase, owner or geometry is written or read. An instance
     * restored from tags has no owner and ends on its first server tick.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }
}
