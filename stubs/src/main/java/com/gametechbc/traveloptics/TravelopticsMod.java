// Stand-in of another mod (com.gametechbc.traveloptics.TravelopticsMod), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics;

import com.gametechbc.traveloptics.init.TravelopticsEffects;
import com.gametechbc.traveloptics.init.TravelopticsEntities;
import com.gametechbc.traveloptics.init.TravelopticsParticles;
import com.gametechbc.traveloptics.init.TravelopticsSounds;
import com.gametechbc.traveloptics.init.TravelopticsSpells;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(TravelopticsMod.MODID)
public class TravelopticsMod {
    public static final String MODID = "traveloptics";

    public TravelopticsMod(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        TravelopticsEntities.register(bus);
        bus.addListener(TravelopticsEntities::attributes);
        TravelopticsSounds.register(bus);
        TravelopticsParticles.register(bus);
        TravelopticsEffects.register(bus);
        TravelopticsSpells.register(bus);
    }
}
