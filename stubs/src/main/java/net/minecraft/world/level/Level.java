// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.Level), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A level: blocks in chunks made on first use (the flat default world, or what {@link #hostFillChunk} writes), the
 * entities in it, time, rules, and a record of the effects it was asked to show (particles, sounds, level events,
 * explosions, entity events) so that a test can read them.
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));

    /** One thing the level was asked to show or do: kind is particle, sound, levelEvent, entityEvent, explosion or block. */ // host
    public record HostCall(String kind, Object... args) {
        @Override public String toString() { return kind + java.util.Arrays.toString(args); }
    }

    public final boolean f_46443_;
    public final RandomSource f_46441_;
    protected final ResourceKey<Level> dimension;
    protected final DimensionType dimensionType;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    public final List<HostCall> hostCalls = Collections.synchronizedList(new ArrayList<>()); // host
    public final List<Consumer<Entity>> hostOnAdd = new ArrayList<>(); // host: told of each entity added
    public final List<BiConsumer<Entity, Byte>> hostOnEntityEvent = new ArrayList<>(); // host: told of each entity event

    protected Level(ResourceKey<Level> dimension, DimensionType type, boolean clientSide, long seed) {
        this.dimension = dimension;
        this.dimensionType = type;
        this.f_46443_ = clientSide;
        this.f_46441_ = RandomSource.m_216335_(seed);
    }

    // --- what the level is ---
    public ResourceKey<Level> m_46472_() { return dimension; }
    public DimensionType m_6042_() { return dimensionType; }
    @Override public boolean m_5776_() { return f_46443_; }
    @Override public RandomSource m_213780_() { return f_46441_; }
    @Override public int m_141937_() { return dimensionType.f_156647_(); }
    @Override public int m_141928_() { return dimensionType.f_156648_(); }
    public abstract MinecraftServer m_7654_();
    public abstract Difficulty hostDifficulty();
    public Difficulty m_46791_() { return hostDifficulty(); }
    /**
     * Unlike Minecraft, which also feeds in the chunk's inhabited time and the moon's brightness,
     * this passes 0 for both, so only the difficulty and the day time shape the result.
     */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(m_46791_(), dayTime, 0L, 0.0F); }
    public abstract GameRules m_46469_();
    public RegistryAccess m_9598_() { return RegistryAccess.SHARED; }
    private DamageSources damageSources;
    public DamageSources m_269111_() { if (damageSources == null) damageSources = new DamageSources(m_9598_()); return damageSources; }
    public WorldBorder m_6857_() { return WorldBorder.DEFAULT; }

    // --- time and weather ---
    @Override public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public void hostSetTime(long gameTime, long dayTime) { this.gameTime = gameTime; this.dayTime = dayTime; } // host
    public boolean m_46461_() { long t = dayTime % 24000L; return t < 12542L || t > 23459L; }

    // --- blocks ---
    public boolean m_7232_(int cx, int cz) { return chunks.containsKey(ChunkPos.m_45589_(cx, cz)); }
    /**
     * Every position counts as loaded, unlike Minecraft, which answers from the chunks it actually
     * holds; m_7232_, by contrast, is true only for chunks already made here.
     */
    public boolean m_46749_(BlockPos pos) { return true; }
    public boolean m_151572_(int x1, int z1, int x2, int z2) { return true; }
    public LevelChunk m_6325_(int cx, int cz) {
        synchronized (chunks) {
            LevelChunk c = chunks.get(ChunkPos.m_45589_(cx, cz));
            if (c == null) {
                c = new LevelChunk(this, new ChunkPos(cx, cz));
                chunks.put(ChunkPos.m_45589_(cx, cz), c);
                hostFillChunk(c);
            }
            return c;
        }
    }
    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    /** Makes a new chunk: the flat default world (bedrock, stone, dirt, grass at y 64, air above). */ // host
    protected void hostFillChunk(LevelChunk chunk) {
        int bottom = m_141937_();
        chunk.hostSetBase(y -> y == bottom ? Blocks.f_50752_.m_49966_() : y < 61 ? Blocks.f_50069_.m_49966_() : y < 64 ? Blocks.f_50493_.m_49966_()
                : y == 64 ? Blocks.f_50440_.m_49966_() : Blocks.f_50016_.m_49966_());
    }

    @Override public BlockState m_8055_(BlockPos pos) {
        if (m_151570_(pos)) return Blocks.f_50016_.m_49966_();
        return m_46745_(pos).m_8055_(pos);
    }
    @Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    @Override public BlockEntity m_7702_(BlockPos pos) { return m_151570_(pos) ? null : m_46745_(pos).m_7702_(pos); }
    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    /**
     * Of the flags only bit 64 is read, and it is passed on as the moving flag; unlike Minecraft,
     * no neighbour or shape updates, lighting work or client syncing follow, whatever bits 1 and 2
     * ask for.
     */
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        LevelChunk chunk = m_46745_(pos);
        BlockState old = chunk.m_6978_(pos, state, (flags & 64) != 0);
        if (old == null) return false;
        if (old.m_60734_() != state.m_60734_()) {
            chunk.m_62954_().remove(pos);
            old.m_60753_(this, pos, state, (flags & 64) != 0);
            state.m_60696_(this, pos, old, (flags & 64) != 0);
        }
        hostCalls.add(new HostCall("block", pos, old, state));
        return true;
    }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    @Override public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, m_6425_(pos).m_76188_(), 3 | (moving ? 64 : 0)); }
    public boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) { return m_7740_(pos, drop, breaker, 512); }
    /**
     * The breaker and recursion arguments go unused and no destroy game event is recorded;
     * Minecraft hands the breaker to the drops, passes the recursion limit on to setBlock and
     * emits that game event.
     */
    public boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int recursion) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        m_46796_(2001, pos, net.minecraft.world.level.block.Block.m_49956_(state));
        if (drop) net.minecraft.world.level.block.Block.m_49892_(state, this, pos, m_7702_(pos));
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3);
    }

    /**
     * No light spreads here, unlike Minecraft's light engine: block light is only the state's own
     * emission, so a cell beside a torch gets 0 if it emits nothing itself. Sky light is 15 unless
     * an opaque non-air block lies from pos itself up to 64 blocks above it, in which case it is
     * 0; a solid block 65 above casts no shade.
     */
    @Override public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) return m_8055_(pos).m_60791_();
        if (!dimensionType.f_63856_()) return 0;
        for (BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); p.m_123342_() < Math.min(m_151558_(), pos.m_123342_() + 64); p.m_122184_(0, 1, 0))
            if (m_8055_(p).m_60815_() && !m_8055_(p).m_60795_()) return 0;
        return 15;
    }
    /**
     * Sky light is taken at full strength; Minecraft first lowers it by the sky darkening from
     * time and weather, so at night this still reports 15 under open sky.
     */
    public int m_46803_(BlockPos pos) { return Math.max(m_45517_(LightLayer.BLOCK, pos), m_45517_(LightLayer.SKY, pos)); }
    public boolean m_46861_(BlockPos pos) { return m_45527_(pos); }
    public int m_6924_(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, m_151558_() - 1, z);
        while (p.m_123342_() >= m_141937_() && !type.hostCounts(m_8055_(p))) p.m_122184_(0, -1, 0);
        return p.m_123342_() + 1;
    }
    public Holder<Biome> m_204166_(BlockPos pos) { return Biomes.hostDefault(); }
    public double m_45573_(BlockPos pos) {
        VoxelShape s = m_8055_(pos).m_60812_(this, pos);
        if (!s.m_83281_()) return pos.m_123342_() + s.m_83297_(Direction.Axis.Y);
        VoxelShape below = m_8055_(pos.m_7495_()).m_60812_(this, pos.m_7495_());
        double top = below.m_83281_() ? 0.0 : below.m_83297_(Direction.Axis.Y);
        return top >= 1.0 ? pos.m_123342_() - 1 + top : Double.NEGATIVE_INFINITY;
    }
    public boolean m_7966_(Player player, BlockPos pos) { return true; }

    public boolean m_143340_(BlockPos pos) { return true; }
    public void m_46747_(BlockPos pos) {
        BlockEntity be = m_46745_(pos).m_62954_().remove(pos);
        if (be != null) be.m_7651_();
    }
    /** Structures: the stand-in places none. */
    public BlockPos m_215011_(net.minecraft.tags.TagKey<net.minecraft.world.level.levelgen.structure.Structure> tag, BlockPos from, int radius, boolean skipKnown) { return null; }

    // --- collisions and rays ---
    /** The block collision boxes (world coordinates) that overlap box. */ // host
    public List<AABB> hostBlockBoxes(AABB box, boolean suffocatingOnly) {
        List<AABB> out = new ArrayList<>();
        int x0 = Mth.m_14107_(box.f_82288_ - 1.0E-7), y0 = Mth.m_14107_(box.f_82289_ - 1.0E-7), z0 = Mth.m_14107_(box.f_82290_ - 1.0E-7);
        int x1 = Mth.m_14107_(box.f_82291_ + 1.0E-7), y1 = Mth.m_14107_(box.f_82292_ + 1.0E-7), z1 = Mth.m_14107_(box.f_82293_ + 1.0E-7);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++)
            for (int y = Math.max(y0, m_141937_()); y <= Math.min(y1, m_151558_() - 1); y++)
                for (int z = z0; z <= z1; z++) {
                    p.m_122178_(x, y, z);
                    BlockState s = m_8055_(p);
                    if (s.m_60795_() || suffocatingOnly && !s.m_280296_()) continue;
                    for (AABB b : s.m_60812_(this, p).m_83299_()) {
                        AABB w = b.m_82386_(x, y, z);
                        if (w.m_82381_(box)) out.add(w);
                    }
                }
        return out;
    }
    /** The collision shapes of the entities (boats, shulkers...) that box touches, other than entity and its riders. */
    public List<VoxelShape> m_183134_(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        for (Entity e : m_6249_(entity, box.m_82400_(1.0E-7), e -> entity == null ? e.m_5829_() : entity.m_7337_(e)))
            out.add(net.minecraft.world.phys.shapes.Shapes.m_83064_(e.m_20191_()));
        return out;
    }
    /** Whether no living entity stands where the state's collision shape would be at pos. */
    public boolean m_45752_(BlockState state, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext ctx) {
        for (AABB b : state.m_60742_(this, pos, ctx).m_83299_()) {
            AABB w = b.m_82338_(pos);
            // Only live LivingEntity instances block here; Minecraft counts every entity that
            // blocks building, boats and minecarts among them.
            for (Entity e : m_6249_(null, w, e -> e instanceof LivingEntity && e.m_6084_())) if (e != ctx.hostEntity()) return false;
        }
        return true;
    }
    /** The free spot nearest center (within the shape's bounds, in quarter-block steps) where a w*h*d box stands clear of blocks. */
    public java.util.Optional<Vec3> m_151418_(Entity entity, VoxelShape shape, Vec3 center, double w, double h, double d) {
        if (shape.m_83281_()) return java.util.Optional.empty();
        AABB bounds = shape.m_83215_();
        Vec3 best = null;
        double bestSq = Double.MAX_VALUE;
        for (double x = bounds.f_82288_; x <= bounds.f_82291_; x += 0.25)
            for (double y = bounds.f_82289_; y <= bounds.f_82292_; y += 0.25)
                for (double z = bounds.f_82290_; z <= bounds.f_82293_; z += 0.25) {
                    Vec3 p = new Vec3(x, y, z);
                    double sq = p.m_82557_(center);
                    if (sq >= bestSq) continue;
                    AABB box = new AABB(x - w / 2, y, z - d / 2, x + w / 2, y + h, z + d / 2);
                    if (hostBlockBoxes(box, false).isEmpty()) { best = p; bestSq = sq; }
                }
        return java.util.Optional.ofNullable(best);
    }
    /**
     * Only block boxes are checked; Minecraft's test also fails on entity collision shapes and on
     * the world border.
     */
    public boolean m_45756_(Entity entity, AABB box) { return hostBlockBoxes(box, false).isEmpty(); }
    public boolean m_45772_(AABB box) { return m_45756_(null, box); }
    public boolean m_45786_(Entity entity) { return m_45756_(entity, entity.m_20191_()); }
    public boolean m_186437_(Entity entity, AABB box) { return !hostBlockBoxes(box, true).isEmpty(); }
    public boolean m_45784_(Entity entity) {
        for (Entity e : m_45933_(entity, entity.m_20191_())) if (e instanceof LivingEntity && e.m_6084_()) return false;
        return true;
    }
    public boolean m_46855_(AABB box) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = Mth.m_14107_(box.f_82288_); x < Mth.m_14165_(box.f_82291_); x++)
            for (int y = Mth.m_14107_(box.f_82289_); y < Mth.m_14165_(box.f_82292_); y++)
                for (int z = Mth.m_14107_(box.f_82290_); z < Mth.m_14165_(box.f_82293_); z++)
                    if (!m_8055_(p.m_122178_(x, y, z)).m_60819_().m_76178_()) return true;
        return false;
    }

    /** Walks the blocks along the segment and returns the first shape (block or fluid, as the context asks) it hits. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        if (from.equals(to)) return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.m_274446_(to));
        double x0 = Mth.m_14139_(-1.0E-7, from.f_82479_, to.f_82479_), y0 = Mth.m_14139_(-1.0E-7, from.f_82480_, to.f_82480_), z0 = Mth.m_14139_(-1.0E-7, from.f_82481_, to.f_82481_);
        int x = Mth.m_14107_(x0), y = Mth.m_14107_(y0), z = Mth.m_14107_(z0);
        double dx = to.f_82479_ - x0, dy = to.f_82480_ - y0, dz = to.f_82481_ - z0;
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = tdx * (sx > 0 ? 1.0 - frac(x0) : frac(x0)), ty = tdy * (sy > 0 ? 1.0 - frac(y0) : frac(y0)), tz = tdz * (sz > 0 ? 1.0 - frac(z0) : frac(z0));
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y, z);
        // The walk gives up after 4096 cells and reports a miss at to, a cap Minecraft's block
        // walk does not have, so a segment that crosses more cells than that ends early with no
        // hit.
        for (int guard = 0; guard < 4096; guard++) {
            BlockHitResult hit = clipAt(ctx, p, from, to);
            if (hit != null) return hit;
            if (tx > 1.0 && ty > 1.0 && tz > 1.0) break;
            if (tx < ty) {
                if (tx < tz) { x += sx; tx += tdx; } else { z += sz; tz += tdz; }
            } else if (ty < tz) { y += sy; ty += tdy; } else { z += sz; tz += tdz; }
            p.m_122178_(x, y, z);
        }
        Vec3 d = from.m_82546_(to);
        return BlockHitResult.m_82426_(to, Direction.m_122366_(d.f_82479_, d.f_82480_, d.f_82481_), BlockPos.m_274446_(to));
    }
    private static double frac(double v) { return v - Mth.m_14134_(v); }
    private BlockHitResult clipAt(ClipContext ctx, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = m_8055_(pos);
        BlockHitResult block = ctx.m_45694_(state, this, pos).m_83220_(from, to, pos.m_7949_());
        BlockHitResult fluid = ctx.m_45698_(m_6425_(pos), this, pos).m_83220_(from, to, pos.m_7949_());
        if (block == null) return fluid;
        if (fluid == null) return block;
        return from.m_82557_(block.m_82450_()) <= from.m_82557_(fluid.m_82450_()) ? block : fluid;
    }

    // --- entities ---
    /** Adds an entity (not when removed, or when a live one with its UUID is here): EntityJoinLevelEvent may cancel it. */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) return false;
        synchronized (entities) {
            Entity same = entitiesByUuid.get(entity.m_20148_());
            if (same != null && !same.m_213877_()) return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        hostPut(entity);
        return true;
    }
    /** Puts the entity in this level's lists (no event) and tells the listeners. */ // host
    public void hostPut(Entity entity) {
        synchronized (entities) {
            entities.put(entity.m_19879_(), entity);
            entitiesByUuid.put(entity.m_20148_(), entity);
        }
        for (Consumer<Entity> c : List.copyOf(hostOnAdd)) c.accept(entity);
    }
    /** Takes the entity out of this level's lists. */ // host
    public void hostTake(Entity entity) {
        synchronized (entities) {
            entities.remove(entity.m_19879_(), entity);
            entitiesByUuid.remove(entity.m_20148_(), entity);
        }
    }
    /** Every entity in the level that has not been removed, in the order they came. */ // host
    public List<Entity> hostEntities() {
        synchronized (entities) {
            List<Entity> out = new ArrayList<>(entities.size());
            for (Entity e : entities.values()) if (!e.m_213877_()) out.add(e);
            return out;
        }
    }
    public Iterable<Entity> hostAllEntities() { return hostEntities(); }
    public Entity m_6815_(int id) {
        synchronized (entities) { Entity e = entities.get(id); return e == null || e.m_213877_() ? null : e; }
    }
    public abstract List<? extends Player> m_6907_();
    public Player m_46003_(UUID uuid) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }
    public <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : hostEntities())
            if (clazz.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(clazz.cast(e))) out.add(clazz.cast(e));
        return out;
    }
    public <T extends Entity> List<T> m_45976_(Class<T> clazz, AABB box) { return m_6443_(clazz, box, e -> true); }
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : hostEntities()) {
            T t = test.m_141992_(e);
            if (t != null && e.m_20191_().m_82381_(box) && filter.test(t)) out.add(t);
        }
        return out;
    }
    public <T extends Entity> List<T> m_143280_(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : hostEntities()) {
            T t = test.m_141992_(e);
            if (t != null && filter.test(t)) out.add(t);
        }
        return out;
    }
    public <T extends LivingEntity> T m_45963_(Class<? extends T> clazz, net.minecraft.world.entity.ai.targeting.TargetingConditions conditions, LivingEntity source, double x, double y, double z, AABB box) {
        T best = null;
        double bestSq = -1;
        for (T e : m_6443_(clazz, box, e -> true)) {
            if (!conditions.m_26885_(source, e)) continue;
            double sq = e.m_20275_(x, y, z);
            if (best == null || sq < bestSq) { best = e; bestSq = sq; }
        }
        return best;
    }
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : hostEntities()) if (e != except && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        return out;
    }
    public List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> !e.m_5833_()); }
    public Player m_5788_(double x, double y, double z, double range, Predicate<Entity> filter) {
        Player best = null;
        double bestSq = -1;
        for (Player p : m_6907_()) {
            if (p.m_213877_() || filter != null && !filter.test(p)) continue;
            double sq = p.m_20275_(x, y, z);
            if ((range < 0 || sq < range * range) && (best == null || sq < bestSq)) { best = p; bestSq = sq; }
        }
        return best;
    }
    /** The nearest player within range (negative: any distance); the flag leaves out creative players too. */
    public Player m_45924_(double x, double y, double z, double range, boolean noCreative) {
        return m_5788_(x, y, z, range, noCreative ? e -> !e.m_5833_() && !((Player) e).m_7500_() : e -> !e.m_5833_());
    }
    public Player m_45930_(Entity entity, double range) { return m_45924_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), range, false); }

    // --- effects, recorded ---
    public void m_7106_(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) { hostCalls.add(new HostCall("particle", p, x, y, z, dx, dy, dz)); }
    public void m_6493_(ParticleOptions p, boolean force, double x, double y, double z, double dx, double dy, double dz) { m_7106_(p, x, y, z, dx, dy, dz); }
    /** Plays a sound at a place: Forge's PlayLevelSoundEvent.AtPosition may cancel it or change it, then it is recorded. */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        var event = new net.minecraftforge.event.PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z), net.minecraft.core.registries.BuiltInRegistries.f_256894_.m_263177_(sound), source, volume, pitch);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getSound() == null) return;
        hostCalls.add(new HostCall("sound", event.getSound().m_203334_(), event.getSource(), x, y, z, event.getNewVolume(), event.getNewPitch(), except));
    }
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        m_6263_(null, x, y, z, sound, source, volume, pitch);
    }
    public void m_46796_(int type, BlockPos pos, int data) { m_5898_(null, type, pos, data); }
    public void m_5898_(Player except, int type, BlockPos pos, int data) { hostCalls.add(new HostCall("levelEvent", type, pos.m_7949_(), data, except)); }
    public void m_7605_(Entity entity, byte event) {
        hostCalls.add(new HostCall("entityEvent", entity, event));
        for (BiConsumer<Entity, Byte> c : List.copyOf(hostOnEntityEvent)) c.accept(entity, event);
    }
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return m_255391_(source, x, y, z, radius, false, interaction);
    }
    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        GameRules rules = m_46469_();
        // Here BLOCK always destroys without decay and TNT always with it, unlike Minecraft, where
        // each reads its own drop-decay game rule as MOB does; MOB also reads the mobGriefing rule
        // directly, where Forge asks its mob-griefing event.
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case BLOCK -> Explosion.BlockInteraction.DESTROY;
            case MOB -> !rules.m_46207_(GameRules.f_46132_) ? Explosion.BlockInteraction.KEEP
                    : rules.m_46207_(GameRules.f_254692_) ? Explosion.BlockInteraction.DESTROY_WITH_DECAY : Explosion.BlockInteraction.DESTROY;
            case TNT -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
        };
        Explosion e = new Explosion(this, source, x, y, z, radius, fire, blocks);
        hostCalls.add(new HostCall("explosion", source, x, y, z, radius, fire, interaction));
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ExplosionEvent.Start(this, e))) return e;
        if (!f_46443_) {
            e.m_46061_();
            e.m_46075_(true);
        }
        return e;
    }
    public void m_220400_(Entity entity, net.minecraft.world.level.gameevent.GameEvent event, Vec3 pos) { hostCalls.add(new HostCall("gameEvent", event, pos, entity)); }
    public void m_142346_(Entity entity, net.minecraft.world.level.gameevent.GameEvent event, BlockPos pos) { hostCalls.add(new HostCall("gameEvent", event, pos, entity)); }
    public void m_220407_(net.minecraft.world.level.gameevent.GameEvent event, BlockPos pos, net.minecraft.world.level.gameevent.GameEvent.Context ctx) { hostCalls.add(new HostCall("gameEvent", event, pos, ctx)); }
    public void m_214171_(net.minecraft.world.level.gameevent.GameEvent event, Vec3 pos, net.minecraft.world.level.gameevent.GameEvent.Context ctx) { hostCalls.add(new HostCall("gameEvent", event, pos, ctx)); }

    /** The recorded calls of one kind. */ // host
    public List<HostCall> hostCalls(String kind) {
        synchronized (hostCalls) { return hostCalls.stream().filter(c -> c.kind().equals(kind)).toList(); }
    }

    @Override public void close() {}

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT;
    }
}
