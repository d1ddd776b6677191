// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.Entity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps an entity's position, box, motion, rotation, flags, riders and save data as plain fields.
 * hostTick drives each tick through the tick or ride tick and then ticks the riders that are not
 * players. m_6478_ moves the entity against solid blocks alone. Many members are empty or fixed
 * bodies.
 */
public abstract class Entity {
    public static final AtomicInteger f_19843_ = new AtomicInteger();

    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }
    public enum MovementEmission {
        NONE, SOUNDS, EVENTS, ALL;
    }
    public enum RemovalReason {
        KILLED(true), DISCARDED(true), CHANGED_DIMENSION(false);
        private final boolean destroy;
        RemovalReason(boolean destroy) { this.destroy = destroy; }
        public boolean m_146965_() { return destroy; }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = f_19843_.incrementAndGet();
    protected UUID f_19820_;
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    public double f_19790_, f_19791_, f_19792_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float eyeHeight;
    private boolean onGround;
    public boolean f_19862_, f_19863_, f_19864_;
    public boolean f_19812_;
    public boolean f_19794_;
    public boolean f_19811_;
    public boolean f_19850_;
    public float f_19789_;
    public float f_19787_, f_19788_;
    public int f_19797_;
    public int f_19802_;
    public boolean f_146808_, f_146809_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    @Nullable private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private Entity vehicle;
    private CompoundTag persistentData;
    private int remainingFireTicks;
    private boolean noGravity, invisible, silent, glowingTag, invulnerable, shiftKeyDown, sprinting, swimming;
    private final Set<String> tags = new HashSet<>();
    @Nullable private Component customName;
    private Pose pose = Pose.STANDING;
    private int ticksFrozen;
    private float maxUpStep = 0.6F;
    protected boolean f_19798_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19820_ = new UUID(f_19796_.m_188505_(), f_19796_.m_188505_());
        this.dimensions = type == null ? EntityDimensions.m_20398_(0.6F, 1.8F) : type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        // Forge lets listeners size the new entity (its fields below this class are not set yet).
        net.minecraftforge.event.entity.EntityEvent.Size size = new net.minecraftforge.event.entity.EntityEvent.Size(this, Pose.STANDING, dimensions, m_6431_(Pose.STANDING, dimensions));
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(size);
        this.dimensions = size.getNewSize();
        this.m_6034_(0.0, 0.0, 0.0);
        this.eyeHeight = size.getNewEyeHeight();
    }

    // ---- identity
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return f_19820_; }
    public void m_20084_(UUID uuid) { this.f_19820_ = uuid; }
    public String m_20149_() { return f_19820_.toString(); }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    /** host: move this entity to another level (dimension change, client copy). */
    public void hostSetLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public RandomSource m_217043_() { return f_19796_; }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public boolean m_7306_(@Nullable Entity entity) { return entity == this; }
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
    public boolean isMultipartEntity() { return false; }
    @Nullable public net.minecraftforge.entity.PartEntity<?>[] getParts() { return null; }
    public boolean shouldRiderSit() { return true; }
    public void onRemovedFromWorld() { }
    public void reviveCaps() { }
    public boolean isAddedToWorld() { return level != null && !m_213877_(); }
    public net.minecraft.world.damagesource.DamageSources m_269291_() { return level.m_269111_(); }

    // ---- synched data and size
    protected void m_8097_() { }
    /**
     * Empty here; Minecraft's refreshes the size when the pose data changes, though in this stub
     * the pose is a plain field and m_20124_ refreshes the size itself.
     */
    public void m_7350_(EntityDataAccessor<?> key) { }
    public EntityDimensions m_6972_(Pose pose) { return type == null ? dimensions : type.m_20680_(); }
    protected float m_6431_(Pose pose, EntityDimensions size) { return size.f_20378_ * 0.85F; }
    public void m_6210_() {
        Pose pose = m_20089_();
        EntityDimensions size = m_6972_(pose);
        net.minecraftforge.event.entity.EntityEvent.Size event = new net.minecraftforge.event.entity.EntityEvent.Size(this, pose, dimensions, size, eyeHeight, m_6431_(pose, size));
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        dimensions = event.getNewSize();
        eyeHeight = event.getNewEyeHeight();
        m_20011_(dimensions.m_20393_(m_20182_()));
    }
    public final float m_20206_() { return dimensions.f_20378_; }
    public final float m_20205_() { return dimensions.f_20377_; }
    public float m_20192_() { return eyeHeight; }
    public final float m_20236_(Pose pose) { return m_6431_(pose, m_6972_(pose)); }
    public Pose m_20089_() { return pose; }
    public void m_20124_(Pose pose) {
        if (this.pose == pose) return;
        this.pose = pose;
        m_6210_();
    }
    public boolean m_6047_() { return pose == Pose.CROUCHING; }
    public AABB m_20191_() { return bb; }
    public void m_20011_(AABB bb) { this.bb = bb; }
    public AABB m_6921_() { return bb.m_82400_(0.5); }
    public void m_274367_(float step) { this.maxUpStep = step; }

    // ---- position and rotation
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public final double m_20185_() { return x; }
    public final double m_20186_() { return y; }
    public final double m_20189_() { return z; }
    public double m_20227_(double frac) { return y + m_20206_() * frac; }
    public double m_20188_() { return y + eyeHeight; }
    public double m_20208_(double spread) { return x + m_20205_() * (2.0 * f_19796_.m_188500_() - 1.0) * spread; }
    public double m_20262_(double spread) { return z + m_20205_() * (2.0 * f_19796_.m_188500_() - 1.0) * spread; }
    public double m_20187_() { return m_20227_(f_19796_.m_188500_()); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public int m_146903_() { return Mth.m_14107_(x); }
    public int m_146904_() { return Mth.m_14107_(y); }
    public int m_146907_() { return Mth.m_14107_(z); }
    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public final Vec3 m_20299_(float partialTick) {
        return new Vec3(Mth.m_14139_(partialTick, f_19854_, x), Mth.m_14139_(partialTick, f_19855_, y) + eyeHeight, Mth.m_14139_(partialTick, f_19856_, z));
    }
    public final Vec3 m_20318_(float partialTick) {
        return new Vec3(Mth.m_14139_(partialTick, f_19854_, x), Mth.m_14139_(partialTick, f_19855_, y), Mth.m_14139_(partialTick, f_19856_, z));
    }
    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        this.bb = dimensions.m_20384_(x, y, z);
    }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_20343_(double x, double y, double z) { m_6034_(x, y, z); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
        m_6034_(x, y, z);
        m_146922_(yRot); m_146926_(xRot);
        f_19859_ = this.yRot; f_19860_ = this.xRot;
    }
    public void m_20219_(Vec3 pos) { m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot); }
    public void m_20035_(BlockPos pos, float yRot, float xRot) { m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, xRot); }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void m_6027_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void m_20359_(Entity other) { m_7678_(other.x, other.y, other.z, other.yRot, other.xRot); }
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot);
    }
    protected void m_19915_(float yRot, float xRot) { m_146922_(yRot % 360.0F); m_146926_(xRot % 360.0F); }
    public void m_217006_(double x, double y, double z) { }
    /** Whether this side moves the entity. The stand-in's server moves everything (the client copies what it sees). */
    public boolean m_6109_() { return !level.f_46443_; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = xRot; }
    public float m_6080_() { return 0.0F; }
    public void m_5616_(float yHeadRot) { }
    public void m_5618_(float yBodyRot) { }
    public float m_5675_(float partialTick) { return partialTick == 1.0F ? yRot : Mth.m_14179_(partialTick, f_19859_, yRot); }
    public float m_5686_(float partialTick) { return partialTick == 1.0F ? xRot : Mth.m_14179_(partialTick, f_19860_, xRot); }
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    public Vec3 m_20252_(float partialTick) { return Vec3.m_82498_(m_5686_(partialTick), m_5675_(partialTick)); }
    public Vec3 m_20156_() { return Vec3.m_82498_(0.0F, yRot); }
    public Direction m_6350_() { return Direction.m_122364_(yRot); }
    public void m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 at) {
        Vec3 from = m_146892_();
        double dx = at.f_82479_ - from.f_82479_, dy = at.f_82480_ - from.f_82480_, dz = at.f_82481_ - from.f_82481_;
        double h = Math.sqrt(dx * dx + dz * dz);
        m_146926_(Mth.m_14177_((float) (-(Mth.m_14136_(dy, h) * 180.0F / (float) Math.PI))));
        m_146922_(Mth.m_14177_((float) (Mth.m_14136_(dz, dx) * 180.0F / (float) Math.PI) - 90.0F));
        m_5616_(yRot);
        f_19860_ = xRot; f_19859_ = yRot;
    }

    // ---- distances
    public float m_20270_(Entity other) {
        float dx = (float) (x - other.x), dy = (float) (y - other.y), dz = (float) (z - other.z);
        return Mth.m_14116_(dx * dx + dy * dy + dz * dz);
    }
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20280_(Entity other) { return m_20238_(other.m_20182_()); }
    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    /**
     * The view-scale option is ignored, unlike Minecraft, which multiplies the 64 by the static
     * view scale; with a box size of 1, an entity here shows below a squared distance of 4096.
     */
    public boolean m_6783_(double distanceSqr) {
        double size = bb.m_82309_();
        if (Double.isNaN(size)) size = 1.0;
        size *= 64.0;
        return distanceSqr < size * size;
    }
    public boolean m_6000_(double x, double y, double z) { return m_6783_(m_20275_(x, y, z)); }

    // ---- motion
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
        f_19812_ = true;
    }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    /** Moves by the given motion; in the stand-in the floor of the level is the only obstacle. */
    public void m_6478_(MoverType type, Vec3 motion) {
        if (f_19794_) {
            m_6034_(x + motion.f_82479_, y + motion.f_82480_, z + motion.f_82481_);
            return;
        }
        // Sideways: a block in the way is climbed when it is no higher than the step height, else it stops the move.
        double nx = x + motion.f_82479_, nz = z + motion.f_82481_;
        f_19862_ = false;
        if (motion.f_82479_ != 0.0 || motion.f_82481_ != 0.0) {
            double top = solidTop(nx, y, y + m_20206_() - 0.01, nz);
            if (top > y + 1.0E-4) {
                if (top - y <= maxUpStep + 1.0E-4 && solidTop(nx, top, top + m_20206_() - 0.01, nz) == Double.NEGATIVE_INFINITY) {
                    m_6034_(x, top, z);
                } else {
                    nx = x;
                    nz = z;
                    f_19862_ = true;
                    deltaMovement = new Vec3(0.0, deltaMovement.f_82480_, 0.0);
                }
            }
        }
        double ny = y + motion.f_82480_;
        double floor = floorBelow(Math.max(2.0, -motion.f_82480_ + 1.0));
        boolean landed = motion.f_82480_ < 0 && ny <= floor && y >= floor - 1.0E-4;
        if (landed) ny = floor;
        double fallBefore = f_19789_;
        m_6034_(nx, ny, nz);
        f_19863_ = landed;
        this.onGround = landed || (motion.f_82480_ == 0 && Math.abs(y - floor) < 1.0E-4);
        float dist = (float) Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        f_19787_ += dist * 0.6F;
        f_19788_ += (float) Math.sqrt(dist * dist + motion.f_82480_ * motion.f_82480_) * 0.6F;
        if (onGround) {
            if (fallBefore > 0) m_7840_(motion.f_82480_, true, null, m_20183_());
            if (deltaMovement.f_82480_ < 0) deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0, deltaMovement.f_82481_);
        } else if (motion.f_82480_ < 0) {
            f_19789_ -= (float) motion.f_82480_;
        }
    }
    /** The motion cut by what the box would run into; the stand-in's only obstacle is the floor under the box. */
    public static Vec3 m_198894_(@Nullable Entity entity, Vec3 motion, AABB box, Level level, List<net.minecraft.world.phys.shapes.VoxelShape> colliders) {
        if (motion.f_82480_ >= 0.0 || entity == null) return motion;
        double floor = entity.floorBelow(-motion.f_82480_ + 1.0);
        double drop = Math.max(motion.f_82480_, floor - box.f_82289_);
        return new Vec3(motion.f_82479_, Math.min(0.0, drop), motion.f_82481_);
    }

    /**
     * The top of the highest solid block under the box's corners (the box centred at bx, bz) between the heights, or
     * -infinity when they are all air.
     */
    private double solidTop(double bx, double fromY, double toY, double bz) {
        if (level == null) return Double.NEGATIVE_INFINITY;
        double w = m_20205_() / 2.0 - 1.0E-3;
        double top = Double.NEGATIVE_INFINITY;
        for (int by = Mth.m_14107_(fromY); by <= Mth.m_14107_(toY); by++) {
            for (int corner = 0; corner < 4; corner++) {
                double cx = bx + ((corner & 1) == 0 ? -w : w), cz = bz + ((corner & 2) == 0 ? -w : w);
                if (level.m_8055_(BlockPos.m_274561_(cx, by, cz)).m_280555_()) { top = by + 1.0; break; }
            }
        }
        return top;
    }

    /** The height this entity stands on: the top of the highest solid block under any corner of its box, within depth. */
    protected double floorBelow(double depth) {
        if (level == null) return Double.NEGATIVE_INFINITY;
        int start = Mth.m_14107_(y + 1.0E-4);
        for (int by = start; by >= start - depth && by >= level.m_141937_(); by--) {
            if (solidTop(x, by, by, z) != Double.NEGATIVE_INFINITY) return by + 1.0;
        }
        return Double.NEGATIVE_INFINITY;
    }

    /**
     * Damage goes straight to m_142535_ with multiplier 1 and the state is ignored, whereas
     * Minecraft passes the fall through the landed-on block's fallOn, which lets blocks change or
     * cancel it.
     */
    protected void m_7840_(double dy, boolean onGround, @Nullable BlockState state, BlockPos pos) {
        if (onGround) {
            if (f_19789_ > 0.0F) m_142535_(f_19789_, 1.0F, m_269291_().m_268989_());
            f_19789_ = 0.0F;
        } else if (dy < 0.0) {
            f_19789_ -= (float) dy;
        }
    }
    /**
     * Always false with nothing done, unlike Minecraft, which also passes the fall on to each
     * passenger before returning false.
     */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    public void m_183634_() { f_19789_ = 0.0F; }

    // ---- the tick
    /** host: what the level does for each entity every tick (old position, tickCount, its tick or ride tick, then its riders). */
    public void hostTick() {
        if (m_213877_()) return;
        if (f_19797_ == 0) m_6210_();
        hostSetOld();
        f_19797_++;
        if (vehicle != null) m_6083_(); else m_8119_();
        hostTickPassengers();
    }

    private void hostSetOld() {
        f_19790_ = x; f_19791_ = y; f_19792_ = z;
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
    }

    private void hostTickPassengers() {
        for (Entity p : new ArrayList<>(passengers)) {
            if (p.m_213877_() || p.vehicle != this) { p.m_8127_(); continue; }
            if (p instanceof Player) { m_20201_(p); continue; } // players tick with the server; they are only carried here
            p.hostTick();
        }
    }

    public void m_8119_() { m_6075_(); }
    /**
     * Only water, lava, fire and the fixed fall-out height are handled, while Minecraft's base
     * tick also runs portals, freezing and fluid pushing.
     */
    public void m_6075_() {
        f_19798_ = touches(net.minecraft.tags.FluidTags.f_13131_);
        inLava = touches(net.minecraft.tags.FluidTags.f_13132_);
        if (f_19798_) { f_19789_ = 0.0F; remainingFireTicks = 0; }
        if (inLava && !m_5825_()) { m_20254_(15); if (!level.f_46443_) m_6469_(m_269291_().m_269387_(), 4.0F); }
        if (remainingFireTicks > 0) {
            if (m_5825_()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && !level.f_46443_) m_6469_(m_269291_().m_269387_(), 1.0F);
                remainingFireTicks--;
            }
        }
        // A fixed height, unlike Minecraft, which discards at 64 below the level's minimum build
        // height; the two agree only when that minimum is -64.
        if (y < -128.0) m_6088_();
    }
    protected void m_6088_() { m_146870_(); }
    public void m_6083_() {
        m_20256_(Vec3.f_82478_);
        m_8119_();
        if (vehicle != null) vehicle.m_20201_(this);
    }
    protected boolean m_142391_() { return true; }

    // ---- removal
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        m_20153_();
        // The vehicle is left for every reason here, while Minecraft leaves it only for reasons
        // that destroy the entity, so a CHANGED_DIMENSION removal also dismounts.
        if (vehicle != null) m_8127_();
        onRemovedFromWorld();
    }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    public boolean m_213877_() { return removalReason != null; }
    public void m_146912_() { removalReason = null; }
    public boolean m_6084_() { return !m_213877_(); }

    // ---- damage and flags
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        f_19864_ = true;
        return false;
    }
    public boolean m_6673_(DamageSource source) {
        return m_213877_() || invulnerable && !source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268724_) && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_);
    }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_6060_() { return remainingFireTicks > 0 && !m_5825_(); }
    /**
     * The 20 ticks a second are not lowered by fire protection, unlike Minecraft, which shortens
     * the time for living entities; 3 seconds always sets 60 ticks unless more remain.
     */
    public void m_20254_(int seconds) {
        int ticks = seconds * 20;
        if (remainingFireTicks < ticks) m_7311_(ticks);
    }
    public void m_7311_(int ticks) { remainingFireTicks = ticks; }
    public int m_20094_() { return remainingFireTicks; }
    public void m_20095_() { m_7311_(0); }
    public boolean m_5825_() { return type != null && type.m_20672_(); }
    public boolean m_6051_() { return m_6060_(); }
    public int m_146888_() { return ticksFrozen; }
    public void m_146917_(int ticks) { ticksFrozen = ticks; }
    public int m_146891_() { return 140; }
    public boolean m_146890_() { return ticksFrozen >= m_146891_(); }
    public boolean m_142079_() { return true; }
    /**
     * These flags are plain fields here, not synched entity data as in Minecraft, so setting one
     * sends nothing to the client.
     */
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public boolean m_20067_() { return silent; }
    public void m_20225_(boolean silent) { this.silent = silent; }
    public boolean m_146886_() { return glowingTag; }
    public void m_146915_(boolean glowing) { this.glowingTag = glowing; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { this.shiftKeyDown = down; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_6069_() { return swimming; }
    public void m_20282_(boolean swimming) { this.swimming = swimming; }
    public boolean m_5833_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_6097_() { return true; }
    public boolean m_5829_() { return false; }
    public boolean m_7337_(Entity other) { return other.m_5829_() && !m_20365_(other); }
    public void m_7334_(Entity other) {
        if (m_20365_(other) || other.f_19794_ || f_19794_) return;
        double dx = other.x - x, dz = other.z - z;
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d >= 0.01) {
            d = Math.sqrt(d);
            dx /= d; dz /= d;
            double f = Math.min(1.0, 1.0 / d) * 0.05;
            dx *= f; dz *= f;
            if (!m_20160_() && m_6094_()) m_5997_(-dx, 0.0, -dz);
            if (!other.m_20160_() && other.m_6094_()) other.m_5997_(dx, 0.0, dz);
        }
    }
    public boolean m_20069_() { return f_19798_; }
    public boolean m_20070_() { return f_19798_; }
    public boolean m_20071_() { return f_19798_; }
    public boolean m_20072_() { return m_204029_(net.minecraft.tags.FluidTags.f_13131_); }
    public boolean m_204029_(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid) {
        return level != null && level.m_6425_(BlockPos.m_274561_(x, m_20188_(), z)).m_205070_(fluid);
    }
    /** Forge: how deep the entity stands in fluid of that type (the stand-in's fluid types are plain objects, as FluidState gives them). */
    public double getFluidTypeHeight(Object fluidType) {
        if (level == null || fluidType == null) return 0.0;
        double top = 0.0;
        for (int by = Mth.m_14107_(bb.f_82289_); by <= Mth.m_14107_(bb.f_82292_); by++) {
            BlockPos pos = BlockPos.m_274561_(x, by, z);
            net.minecraft.world.level.material.FluidState state = level.m_6425_(pos);
            if (fluidType.equals(state.getFluidType())) top = by + state.m_76155_(level, pos);
        }
        return Math.max(0.0, top - bb.f_82289_);
    }

    /** How deep the entity stands in the fluid, from its feet. */
    public double m_204036_(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid) {
        if (level == null) return 0.0;
        double top = 0.0;
        for (int by = Mth.m_14107_(bb.f_82289_); by <= Mth.m_14107_(bb.f_82292_); by++) {
            BlockPos pos = BlockPos.m_274561_(x, by, z);
            net.minecraft.world.level.material.FluidState state = level.m_6425_(pos);
            if (state.m_205070_(fluid)) top = by + state.m_76155_(level, pos);
        }
        return Math.max(0.0, top - bb.f_82289_);
    }
    protected Vec3 f_19865_ = Vec3.f_82478_;
    public void m_7601_(BlockState state, Vec3 factor) { f_19789_ = 0.0F; f_19865_ = factor; }
    public boolean m_20077_() { return inLava; }
    private boolean inLava;

    /** Whether any block the box spans holds a fluid of the tag. */
    private boolean touches(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid) {
        if (level == null) return false;
        for (int by = Mth.m_14107_(bb.f_82289_); by <= Mth.m_14107_(bb.f_82292_); by++) {
            if (level.m_6425_(BlockPos.m_274561_(x, by, z)).m_205070_(fluid)) return true;
        }
        return false;
    }
    public boolean m_5830_() { return false; }
    public boolean m_7307_(Entity other) { return false; }
    public MovementEmission m_142319_() { return MovementEmission.ALL; }
    public boolean m_6063_() { return false; }
    public boolean m_6072_() { return true; }
    public float m_6143_() { return 0.0F; }
    protected boolean m_7341_(Entity vehicle) { return !m_6144_() && !vehicle.m_20159_(); }
    public void m_6457_(ServerPlayer player) { }
    public void m_6452_(ServerPlayer player) { }
    public void m_8038_(ServerLevel level, LightningBolt bolt) {
        m_20254_(8);
        m_6469_(m_269291_().m_269548_(), 5.0F);
    }
    /** How bright it is where the entity stands, from 0 to 1. */
    public float m_213856_() {
        return level == null ? 0.0F : level.m_46803_(m_20183_()) / 15.0F;
    }
    public void m_20101_() { }

    // ---- names and tags
    public Component m_7755_() {
        return customName != null ? customName : m_5677_();
    }
    public Component m_5446_() { return m_7755_(); }
    protected Component m_5677_() { return type == null ? Component.m_237113_(getClass().getSimpleName()) : type.m_20676_(); }
    public boolean m_8077_() { return customName != null; }
    public void m_6593_(@Nullable Component name) { this.customName = name; }
    public Set<String> m_19880_() { return tags; }
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean m_20137_(String tag) { return tags.remove(tag); }

    // ---- riding
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    @Nullable public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
    @Nullable public LivingEntity m_6688_() { return null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public boolean m_20159_() { return vehicle != null; }
    @Nullable public Entity m_20202_() { return vehicle; }
    public boolean m_20363_(Entity passenger) { return passengers.contains(passenger); }
    public boolean m_20365_(Entity other) { return rootVehicle() == other.rootVehicle(); }
    private Entity rootVehicle() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }
    public boolean m_20329_(Entity vehicle) { return m_7998_(vehicle, false); }
    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        if (!force && !m_7341_(vehicle)) return false;
        for (Entity e = vehicle.vehicle; e != null; e = e.vehicle) if (e == this) return false;
        if (!force && !vehicle.m_7310_(this)) return false;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityMountEvent(this, vehicle, level, true))) return false;
        if (m_20159_()) m_8127_();
        m_20124_(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.m_20348_(this);
        return true;
    }
    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }
    protected void m_20348_(Entity passenger) { passengers.add(passenger); }
    protected void m_20351_(Entity passenger) { passengers.remove(passenger); }
    public void m_8127_() {
        if (vehicle != null) {
            Entity old = vehicle;
            if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityMountEvent(this, old, level, false)) && old.m_6084_()) return;
            vehicle = null;
            old.m_20351_(this);
        }
    }
    public void m_20153_() { for (Entity p : new ArrayList<>(passengers)) p.m_8127_(); }
    public void m_20201_(Entity passenger) { m_19956_(passenger, Entity::m_6034_); }
    protected void m_19956_(Entity passenger, MoveFunction move) {
        if (!m_20363_(passenger)) return;
        double py = y + m_6048_() + passenger.m_6049_();
        move.m_20372_(passenger, x, py, z);
    }
    public double m_6048_() { return dimensions.f_20378_ * 0.75; }
    public double m_6049_() { return 0.0; }
    public Vec3 m_7688_(LivingEntity passenger) { return new Vec3(x, bb.f_82292_, z); }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // ---- drops and sounds
    @Nullable public ItemEntity m_19998_(ItemLike item) { return m_20000_(item, 0); }
    @Nullable public ItemEntity m_20000_(ItemLike item, int yOffset) { return m_5552_(new ItemStack(item), (float) yOffset); }
    @Nullable public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0.0F); }
    /**
     * There is no Forge drop capture: the item always joins the level at once, whereas Forge adds
     * it to the captured drops list when capture is on.
     */
    @Nullable public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        item.hostDefaultPickUpDelay();
        level.m_7967_(item);
        return item;
    }
    public ItemStack m_142340_() { return ItemStack.f_41583_; }
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!silent) level.m_6263_(null, x, y, z, sound, m_5720_(), volume, pitch);
    }
    public void m_7822_(byte id) { }
    protected void m_7355_(BlockPos pos, BlockState state) { }
    public void m_216990_(SoundEvent sound) { if (!silent) level.m_6263_(null, x, y, z, sound, m_5720_(), 1.0F, 1.0F); }

    /**
     * Null here, while Minecraft makes this abstract so every entity class supplies its spawn
     * packet.
     */
    @Nullable public Packet<ClientGamePacketListener> m_5654_() { return null; }

    public void m_213846_(Component message) { }

    /** Forge's dimension change for ordinary entities: a copy of this entity (same data and UUID) goes into the level. */
    @Nullable
    public Entity changeDimension(ServerLevel dest, net.minecraftforge.common.util.ITeleporter teleporter) {
        if (!(level instanceof ServerLevel from) || m_213877_()) return null;
        net.minecraft.world.level.portal.PortalInfo info = teleporter.getPortalInfo(this, dest,
                l -> new net.minecraft.world.level.portal.PortalInfo(m_20182_(), m_20184_(), yRot, xRot));
        if (info == null) return null;
        return teleporter.placeEntity(this, from, dest, info.f_77678_, spawn -> {
            Entity copy = type.m_20615_(dest);
            if (copy == null) return null;
            copy.m_20258_(m_20240_(new CompoundTag()));
            copy.m_7678_(info.f_77676_.f_82479_, info.f_77676_.f_82480_, info.f_77676_.f_82481_, info.f_77678_, info.f_77679_);
            copy.m_20256_(info.f_77677_);
            m_142687_(RemovalReason.CHANGED_DIMENSION);
            dest.m_7967_(copy);
            return copy;
        });
    }

    // ---- save and load
    protected void m_7378_(CompoundTag tag) { }
    protected void m_7380_(CompoundTag tag) { }

    /** host: the whole-entity save (id, position, motion, rotation, flags, tags, persistent data, then the additional data). */
    public CompoundTag m_20240_(CompoundTag tag) {
        if (type != null && EntityType.m_20613_(type) != null) tag.m_128359_("id", EntityType.m_20613_(type).toString());
        // Pos and Motion are x, y, z compounds and the rotation sits under YRot and XRot, while
        // Minecraft writes double lists Pos and Motion and a float list Rotation, so these saves
        // do not match Minecraft's.
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", f_19820_);
        // The name is stored as its plain text and the tags as one newline-joined string, where
        // Minecraft stores the name as component JSON and the tags as a string list; m_20258_
        // reads this form back.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (silent) tag.m_128379_("Silent", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (glowingTag) tag.m_128379_("Glowing", true);
        if (invisible) tag.m_128379_("Invisible", true);
        if (ticksFrozen > 0) tag.m_128405_("TicksFrozen", ticksFrozen);
        if (!tags.isEmpty()) tag.m_128359_("Tags", String.join("\n", tags));
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("Pos")) {
            CompoundTag pos = tag.m_128469_("Pos");
            m_7678_(pos.m_128459_("x"), pos.m_128459_("y"), pos.m_128459_("z"), tag.m_128457_("YRot"), tag.m_128457_("XRot"));
        } else {
            m_146922_(tag.m_128457_("YRot")); m_146926_(tag.m_128457_("XRot"));
        }
        if (tag.m_128441_("Motion")) {
            CompoundTag motion = tag.m_128469_("Motion");
            m_20334_(motion.m_128459_("x"), motion.m_128459_("y"), motion.m_128459_("z"));
        }
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) f_19820_ = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        silent = tag.m_128471_("Silent");
        noGravity = tag.m_128471_("NoGravity");
        glowingTag = tag.m_128471_("Glowing");
        invisible = tag.m_128471_("Invisible");
        ticksFrozen = tag.m_128451_("TicksFrozen");
        tags.clear();
        for (String t : tag.m_128461_("Tags").split("\n")) if (!t.isEmpty()) tags.add(t);
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }

    private static CompoundTag doubles(double x, double y, double z) {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("x", x);
        tag.m_128347_("y", y);
        tag.m_128347_("z", z);
        return tag;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " @ " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }
}
