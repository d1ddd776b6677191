// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.Panda), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Panda extends Animal {
    public Panda(EntityType<? extends Panda> type, Level level) {
        super(type, level);
    }

    private boolean sitting;

    public void m_29216_(boolean sitting) {
        this.sitting = sitting;
    }

    public boolean m_29152_() {
        return sitting;
    }

    private boolean eating;

    /**
     * eating, rolling and onBack are only stored, with no getter, unlike Minecraft.
     */
    public void m_29208_(boolean eating) {
        this.eating = eating;
    }

    private boolean rolling;

    public void m_29220_(boolean rolling) {
        this.rolling = rolling;
    }

    private boolean onBack;

    public void m_29222_(boolean onBack) {
        this.onBack = onBack;
    }
}
