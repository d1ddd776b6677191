// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.MushroomCow), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MushroomCow extends Cow {
    public MushroomCow(EntityType<? extends MushroomCow> type, Level level) {
        super(type, level);
    }

    /**
     * Never changes here, and only RED exists, unlike Minecraft's red and brown types.
     */
    private MushroomType type = MushroomType.RED;

    public MushroomType m_28554_() {
        return type;
    }

    public enum MushroomType {
        RED(Blocks.f_50073_);

        private final Block block;

        MushroomType(Block block) {
            this.block = block;
        }

        public BlockState m_28969_() {
            return block.m_49966_();
        }
    }
}
