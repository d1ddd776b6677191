// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.camel.Camel), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal.camel;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

public class Camel extends AbstractHorse {
    public Camel(EntityType<? extends Camel> type, Level level) {
        super(type, level);
    }

    private boolean sitting;

    public boolean m_264103_() {
        return sitting;
    }

    private boolean dashing;

    public void m_246841_(boolean dashing) {
        this.dashing = dashing;
    }

    public void m_245138_() {
        sitting = true;
    }

    public void m_246761_() {
        sitting = false;
    }

    public boolean m_245824_() {
        return sitting;
    }
}
