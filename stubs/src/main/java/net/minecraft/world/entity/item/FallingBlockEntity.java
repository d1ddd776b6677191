// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.item.FallingBlockEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.f_49992_.m_49966_();
    public int f_31942_;
    private boolean dropItem = true;
    private boolean cancelDrop;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Takes the block out of the level and lets it fall from there. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity falling = new FallingBlockEntity(EntityType.f_20450_, level);
        falling.blockState = state;
        falling.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        // Leaves air; Minecraft leaves the block's fluid and clears a waterlogged flag on the
        // falling state.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7967_(falling);
        return falling;
    }

    @Override
    public void m_8119_() {
        if (blockState.m_60795_()) { m_146870_(); return; }
        super.m_8119_();
        ++f_31942_;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.98));
        if (!m_9236_().f_46443_ && (m_20096_() || f_31942_ > 600)) {
            // A landed block takes its place; one that may not, or fell too long, drops as an item (unless told not to).
            boolean placed = m_20096_() && !cancelDrop && (m_9236_().m_8055_(m_20183_()).m_60795_() || m_9236_().m_8055_(m_20183_()).m_247087_()) && m_9236_().m_7731_(m_20183_(), blockState, 3);
            if (!placed && !cancelDrop && dropItem) m_19998_(blockState.m_60734_());
            m_146870_();
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("BlockState", NbtUtils.m_129202_(blockState));
        tag.m_128405_("Time", f_31942_);
        tag.m_128379_("DropItem", dropItem);
        tag.m_128379_("CancelDrop", cancelDrop);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // An air state read here stays air and is discarded on the next tick; Minecraft turns it
        // into sand.
        blockState = readBlockState(tag.m_128469_("BlockState"));
        f_31942_ = tag.m_128451_("Time");
        if (tag.m_128425_("DropItem", 99)) dropItem = tag.m_128471_("DropItem");
        cancelDrop = tag.m_128471_("CancelDrop");
    }

    /** The state NbtUtils wrote: the block by name, then each property value it names (air when the block is unknown). */
    private static BlockState readBlockState(CompoundTag tag) {
        Block block = tag.m_128425_("Name", 8) ? BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(tag.m_128461_("Name"))) : null;
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        CompoundTag properties = tag.m_128469_("Properties");
        for (Property<?> property : state.m_61147_()) {
            if (properties.m_128425_(property.m_61708_(), 8)) state = withValue(state, property, properties.m_128461_(property.m_61708_()));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        for (T value : property.m_6908_()) if (property.m_6940_(value).equals(name)) return state.m_61124_(property, value);
        return state;
    }
}
