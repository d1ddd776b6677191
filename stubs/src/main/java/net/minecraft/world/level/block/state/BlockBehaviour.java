// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.state.BlockBehaviour), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderTags;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties f_60439_;
    protected final boolean f_60443_;
    protected final float f_60444_;
    protected final SoundType f_60446_;

    protected BlockBehaviour(Properties properties) {
        this.f_60439_ = properties;
        this.f_60443_ = properties.hasCollision;
        this.f_60444_ = properties.explosionResistance;
        this.f_60446_ = properties.soundType;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83144_(); }
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_60443_ ? state.m_60651_(level, pos, context) : Shapes.m_83040_();
    }
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.m_76145_(); }
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {}
    /**
     * Here this does nothing; the game's default removes the block entity at pos when the block is
     * replaced by a different block.
     */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {}
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {}

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean requiresCorrectToolForDrops;
        boolean replaceable;
        boolean liquid;
        /**
         * Here randomTicks has no setter, so it always stays false; in the game, randomTicks()
         * sets it to true.
         */
        boolean randomTicks;
        SoundType soundType = SoundType.f_56742_;
        MapColor mapColor = MapColor.f_283808_;
        ToIntFunction<BlockState> lightEmission = s -> 0;

        public static Properties m_284310_() { return new Properties(); }

        public Properties m_60913_(float destroyTime, float resistance) { this.destroyTime = destroyTime; this.explosionResistance = Math.max(0.0F, resistance); return this; }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        public Properties m_60966_() { return m_60978_(0.0F); }
        public Properties m_60999_() { requiresCorrectToolForDrops = true; return this; }
        public Properties m_60918_(SoundType s) { soundType = s; return this; }
        public Properties m_284180_(MapColor c) { mapColor = c; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties m_60955_() { canOcclude = false; return this; }
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
        public Properties m_280658_() { replaceable = true; return this; }
        public Properties m_278788_() { liquid = true; return this; }
    }

    public abstract static class BlockStateBase {
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) { this.owner = owner; this.values = Collections.unmodifiableMap(values); }

        private BlockState self() { return (BlockState) this; }

        public Block m_60734_() { return owner; }
        public boolean m_60713_(Block block) { return owner == block; }
        public boolean m_204336_(TagKey<Block> tag) { return HolderTags.has(tag, owner) || HolderTags.hasLocation(tag, BuiltInRegistries.f_256975_.m_7981_(owner)); }
        public boolean m_60795_() { return owner.hostIsAir(); }
        public boolean m_247087_() { return owner.f_60439_.replaceable; }
        public boolean m_278721_() { return owner.f_60439_.liquid; }
        public boolean m_280555_() { return !m_60795_() && !m_278721_() && owner.f_60439_.hasCollision; }
        public boolean m_280296_() { return !m_60795_() && !m_278721_() && owner.f_60439_.hasCollision && owner.f_60439_.canOcclude; }
        public boolean m_60815_() { return owner.f_60439_.canOcclude; }
        public float m_60800_(BlockGetter level, BlockPos pos) { return owner.f_60439_.destroyTime; }
        public int m_60791_() { return owner.f_60439_.lightEmission.applyAsInt(self()); }
        public SoundType m_60827_() { return owner.m_49962_(self()); }
        public RenderShape m_60799_() { return owner.m_7514_(self()); }
        public FluidState m_60819_() { return owner.m_5888_(self()); }
        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return m_60651_(level, pos, CollisionContext.m_82749_()); }
        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.m_5940_(self(), level, pos, ctx); }
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return owner.m_5939_(self(), level, pos, CollisionContext.m_82749_()); }
        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.m_5939_(self(), level, pos, ctx); }
        public boolean m_60838_(BlockGetter level, BlockPos pos) { return owner.f_60439_.canOcclude && m_60808_(level, pos).hostIsFullBlock(); }
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return m_60812_(level, pos).hostCoversFace(face); }
        public boolean m_60796_(BlockGetter level, BlockPos pos) { return m_60812_(level, pos).hostIsFullBlock(); }
        public boolean m_60804_(BlockGetter level, BlockPos pos) { return m_60783_(level, pos, Direction.UP); }
        public boolean m_60828_(BlockGetter level, BlockPos pos) { return m_280296_() && m_60812_(level, pos).hostIsFullBlock(); }
        public boolean m_60710_(LevelReader level, BlockPos pos) { return owner.m_7898_(self(), level, pos); }
        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) { return owner.m_6227_(self(), level, hit.m_82425_(), player, hand, hit); }
        public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean moving) { owner.m_6810_(self(), level, pos, newState, moving); }
        public void m_60696_(Level level, BlockPos pos, BlockState oldState, boolean moving) { owner.m_6807_(self(), level, pos, oldState, moving); }

        /**
         * Here any entity may destroy any block except bedrock or one with a negative destroy
         * time, so a destroy time of -1 gives false; Forge's default instead checks the
         * dragon-immune tag for the ender dragon and the wither's own rule for the wither and its
         * skulls.
         */
        public boolean canEntityDestroy(BlockGetter level, BlockPos pos, Entity entity) { return !m_60713_(net.minecraft.world.level.block.Blocks.f_50752_) && owner.f_60439_.destroyTime >= 0; }
        /**
         * Here the block is set to air with flag 3 and nothing else happens; Forge's default also
         * calls the block's wasExploded hook afterwards.
         */
        public void onBlockExploded(Level level, BlockPos pos, Explosion explosion) {
            level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
        }
        public float getExplosionResistance(BlockGetter level, BlockPos pos, Explosion explosion) { return owner.f_60444_; }

        public Collection<Property<?>> m_61147_() { return values.keySet(); }
        public <T extends Comparable<T>> boolean m_61138_(Property<T> p) { return values.containsKey(p); }
        public <T extends Comparable<T>> T m_61143_(Property<T> p) {
            Comparable<?> v = values.get(p);
            if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
            return p.m_61709_().cast(v);
        }
        public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V value) {
            if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
            if (!p.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + owner + ", it is not an allowed value");
            Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
            m.put(p, value);
            return owner.m_49965_().with(m);
        }

        @Override public String toString() {
            StringBuilder b = new StringBuilder("Block{" + BuiltInRegistries.f_256975_.m_7981_(owner) + "}");
            if (!values.isEmpty()) {
                b.append('[');
                values.forEach((p, v) -> b.append(p.m_61708_()).append('=').append(v).append(','));
                b.setCharAt(b.length() - 1, ']');
            }
            return b.toString();
        }
    }
}
