// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.Vex), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Hurts once for 20 at zero; Minecraft's Vex instead repeats a 1-point hurt every 20 ticks after
 * its life runs out.
 */
public class Vex extends Monster {
    public Vex(EntityType<? extends Vex> type, Level level) {
        super(type, level);
    }

    @Nullable private BlockPos boundOrigin;
    private boolean charging;
    private int limitedLifeTicks = -1;

    public void m_34033_(@Nullable BlockPos origin) { boundOrigin = origin; }
    public void m_34042_(boolean charging) { this.charging = charging; }
    public void m_33987_(int ticks) { limitedLifeTicks = ticks; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (limitedLifeTicks > 0 && --limitedLifeTicks == 0) m_6469_(m_269291_().m_269063_(), 20.0F);
    }
}
