// Stand-in of Forge (net.minecraftforge.event.entity.living.LivingConversionEvent), for building and running the mod without the real product.
package net.minecraftforge.event.entity.living;

import java.util.function.Consumer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

public class LivingConversionEvent extends LivingEvent {
    public LivingConversionEvent(LivingEntity entity) {
        super(entity);
    }

    /** Cancelling stops the conversion; setConversionTimer puts it off by that many ticks. */
    @Cancelable
    public static class Pre extends LivingConversionEvent {
        private final EntityType<? extends LivingEntity> outcome;
        private final Consumer<Integer> timer;

        public Pre(LivingEntity entity, EntityType<? extends LivingEntity> outcome, Consumer<Integer> timer) {
            super(entity);
            this.outcome = outcome;
            this.timer = timer;
        }

        public EntityType<? extends LivingEntity> getOutcome() {
            return outcome;
        }

        public void setConversionTimer(int ticks) {
            timer.accept(ticks);
        }
    }
}
