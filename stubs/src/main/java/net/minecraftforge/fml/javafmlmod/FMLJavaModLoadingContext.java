// Stand-in of Forge (net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext), for building and running the mod without the real product.
package net.minecraftforge.fml.javafmlmod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

/** What the loader hands a mod: its own event bus and config registration. */
public class FMLJavaModLoadingContext {
    /**
     * This is the last context built, seen by every thread, while Forge's get() gives the active
     * mod's context on the loading thread.
     */
    private static FMLJavaModLoadingContext current;
    private final String modId;
    private final IEventBus modEventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public FMLJavaModLoadingContext(String modId) {
        this.modId = modId;
        this.modEventBus = new EventBus(modId);
        current = this;
    }

    /** The context of the mod being loaded. */
    public static FMLJavaModLoadingContext get() {
        return current;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, modId, fileName));
    }

    /** The configs registered so far, for the loader to load. */
    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }
}
