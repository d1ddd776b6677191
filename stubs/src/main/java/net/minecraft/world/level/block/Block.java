// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.Block), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    private static final List<BlockState> BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.m_61101_();
        synchronized (BY_ID) {
            for (BlockState s : f_49792_.m_61056_()) { IDS.put(s, BY_ID.size()); BY_ID.add(s); }
        }
        m_49959_(f_49792_.m_61090_());
    }

    public static int m_49956_(BlockState state) {
        if (state == null) return 0;
        synchronized (BY_ID) { Integer id = IDS.get(state); return id == null ? 0 : id; }
    }
    public static BlockState m_49803_(int id) {
        synchronized (BY_ID) { return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : Blocks.f_50016_.m_49966_(); }
    }
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    public static void m_49840_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, ItemStack stack) {
        if (level.f_46443_ || stack.m_41619_()) return;
        // The item appears at the block's centre with no random spread and no check of the
        // tile-drops game rule, unlike the game.
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
        level.m_7967_(item);
    }
    /** The block's drops: its loot table blocks/<name> when the data has one, else its item. */
    public static List<ItemStack> m_49874_(BlockState state, net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.entity.BlockEntity be, net.minecraft.world.entity.Entity breaker, ItemStack tool) {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        if (id != null) {
            var table = level.m_7654_().m_278653_().m_278676_(new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_()));
            // The loot parameters are built from the level alone: position, block entity, breaker
            // and tool are dropped here, while the game passes them to the table.
            if (table != net.minecraft.world.level.storage.loot.LootTable.f_79105_)
                return table.m_287195_(new net.minecraft.world.level.storage.loot.LootParams.Builder(level).m_287235_(null));
        }
        Item item = state.m_60734_().m_5456_();
        return item == Items.f_41852_ ? List.of() : List.of(new ItemStack(item));
    }
    public static void m_49892_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.entity.BlockEntity be) {
        if (level instanceof net.minecraft.server.level.ServerLevel server)
            for (ItemStack s : m_49874_(state, server, pos, be, null, ItemStack.f_41583_)) m_49840_(level, pos, s);
    }
    /**
     * Returns the state unchanged, whereas the game updates it against the neighbour on each side.
     */
    public static BlockState m_49931_(BlockState state, net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos) { return state; }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void m_49959_(BlockState state) { this.defaultState = state; }
    public final BlockState m_49966_() { return defaultState; }
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }
    public SoundType m_49962_(BlockState state) { return f_60446_; }
    public float m_7325_() { return f_60444_; }

    public String m_7705_() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }
    public MutableComponent m_49954_() { return Component.m_237115_(m_7705_()); }
    public void m_5871_(ItemStack stack, BlockGetter level, List<Component> tooltip, TooltipFlag flag) {}

    @Override public Item m_5456_() {
        if (item == null) {
            for (Item i : BuiltInRegistries.f_257033_) if (i instanceof BlockItem b && b.m_40614_() == this) { item = i; break; }
        }
        return item != null ? item : Items.f_41852_;
    }

    /** Whether this is one of the air blocks. */ // host
    public boolean hostIsAir() { return this instanceof AirBlock; }

    @Override public String toString() { return "Block{" + BuiltInRegistries.f_256975_.m_7981_(this) + "}"; }
}
