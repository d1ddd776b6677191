// Stand-in of another mod (com.legacy.rediscovered.entity.pigman.PigmanEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.entity.pigman;

import com.legacy.rediscovered.entity.util.IPigman;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class PigmanEntity extends Monster implements IPigman {
    public PigmanEntity(EntityType<? extends PigmanEntity> type, Level level) {
        super(type, level);
    }
    private int convertTime;
    public void setConvertTime(int value) {
        this.convertTime = value;
    }

    private IPigman.Type pigmanType = IPigman.Type.PIGMAN;
    private boolean immuneToZombification;

    @Override
    public IPigman.Type getPigmanType() {
        return pigmanType;
    }

    public void setPigmanType(IPigman.Type type) {
        this.pigmanType = type;
    }

    @Override
    public boolean isImmuneToZombification() {
        return immuneToZombification;
    }

    public void setImmuneToZombification(boolean immune) {
        this.immuneToZombification = immune;
    }
}
