// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.item.AbstractMovingBlockEntity), for building and running the mod without the real product: only what the Wukong mod uses.
package com.github.alexmodguy.alexscaves.server.entity.item;

import com.github.alexmodguy.alexscaves.server.entity.util.MovingBlockData;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** An entity carrying blocks that it places back when it comes to rest. */
public abstract class AbstractMovingBlockEntity extends Entity {
    private CompoundTag allBlockData = new CompoundTag();
    private int placementCooldown;

    /**
     * This stub never ticks, moves or sets its blocks back down; unlike the Alex's Caves entity,
     * the block data and placement cooldown are only stored.
     */
    protected AbstractMovingBlockEntity(EntityType<? extends AbstractMovingBlockEntity> type, Level level) {
        super(type, level);
    }

    public CompoundTag getAllBlockData() {
        return allBlockData;
    }

    public void setAllBlockData(CompoundTag allBlockData) {
        this.allBlockData = allBlockData;
    }

    public int getPlacementCooldown() {
        return placementCooldown;
    }

    public void setPlacementCooldown(int placementCooldown) {
        this.placementCooldown = placementCooldown;
    }

    /** The blocks as one tag, one entry a block. */
    public static CompoundTag createTagFromData(List<MovingBlockData> data) {
        ListTag list = new ListTag();
        for (MovingBlockData block : data) list.add(block.toTag());
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("BlockData", list);
        return tag;
    }
}
