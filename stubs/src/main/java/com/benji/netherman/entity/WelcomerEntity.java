// Stand-in of another mod (com.benji.netherman.entity.WelcomerEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.benji.netherman.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WelcomerEntity extends AzazelHumanEntity {
    public WelcomerEntity(EntityType<? extends WelcomerEntity> type, Level level) {
        super(type, level);
    }
    private boolean casting;
    private boolean welcoming;
    public void setCasting(boolean value) {
        this.casting = value;
    }
    public void setWelcoming(boolean value) {
        this.welcoming = value;
    }

    public boolean isCasting() {
        return casting;
    }
}
