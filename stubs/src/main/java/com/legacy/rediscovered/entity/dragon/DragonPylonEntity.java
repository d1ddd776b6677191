// Stand-in of another mod (com.legacy.rediscovered.entity.dragon.DragonPylonEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.entity.dragon;

import java.util.Optional;
import java.util.UUID;
import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class DragonPylonEntity extends Monster {
    @Nullable
    private UUID attachedDragonUUID;

    public void setAttachedDragonUUID(@Nullable UUID uuid) {
        this.attachedDragonUUID = uuid;
    }

    public DragonPylonEntity(EntityType<? extends DragonPylonEntity> type, Level level) {
        super(type, level);
    }
    public Optional<UUID> getAttachedDragonUUID() {
        return Optional.ofNullable(attachedDragonUUID);
    }
}
