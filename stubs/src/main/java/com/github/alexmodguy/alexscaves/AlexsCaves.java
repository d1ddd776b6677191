// Stand-in of another mod (com.github.alexmodguy.alexscaves.AlexsCaves), for building and running the mod without the real product: only what the Wukong mod uses.
package com.github.alexmodguy.alexscaves;

import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(AlexsCaves.MODID)
public class AlexsCaves {
    public static final String MODID = "alexscaves";
    public static final CommonConfig COMMON_CONFIG;
    public static final ClientConfig CLIENT_CONFIG;
    private static final ForgeConfigSpec COMMON_SPEC;
    private static final ForgeConfigSpec CLIENT_SPEC;
    /**
     * Holds every message given to sendMSGToAll, where the real class sends it to clients over the
     * network. Nothing here removes entries, and sent() returns this list itself.
     */
    private static final List<Object> SENT = new ArrayList<>();

    static {
        ForgeConfigSpec.Builder common = new ForgeConfigSpec.Builder();
        COMMON_CONFIG = new CommonConfig(common);
        COMMON_SPEC = common.build();
        ForgeConfigSpec.Builder client = new ForgeConfigSpec.Builder();
        CLIENT_CONFIG = new ClientConfig(client);
        CLIENT_SPEC = client.build();
    }

    public AlexsCaves(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        ACEntityRegistry.register(bus);
        bus.addListener(ACEntityRegistry::attributes);
        ACSoundRegistry.register(bus);
        ACParticleRegistry.register(bus);
        ACEffectRegistry.register(bus);
        ACItemRegistry.register(bus);
        ACBlockRegistry.register(bus);
        context.registerConfig(ModConfig.Type.COMMON, COMMON_SPEC);
        context.registerConfig(ModConfig.Type.CLIENT, CLIENT_SPEC);
    }

    /** Sends the message to every player (recorded in the stand-in). */
    public static void sendMSGToAll(Object message) {
        SENT.add(message);
    }

    public static List<Object> sent() {
        return SENT;
    }

    public static class CommonConfig {
        public final ForgeConfigSpec.IntValue nucleeperFuseTime;
        public final ForgeConfigSpec.BooleanValue devastatingTremorzillaBeam;
        public final ForgeConfigSpec.IntValue atlatitanMaxExplosionResistance;
        public final ForgeConfigSpec.DoubleValue luxtructosaurusBlockDropChance;

        CommonConfig(ForgeConfigSpec.Builder builder) {
            nucleeperFuseTime = builder.defineInRange("nucleeper_fuse_time", 300, 20, 12000);
            devastatingTremorzillaBeam = builder.define("devastating_tremorzilla_beam", true);
            atlatitanMaxExplosionResistance = builder.defineInRange("atlatitan_max_explosion_resistance", 10, 0, Integer.MAX_VALUE);
            luxtructosaurusBlockDropChance = builder.defineInRange("luxtructosaurus_block_drop_chance", 0.2, 0.0, 1.0);
        }
    }

    public static class ClientConfig {
        public final ForgeConfigSpec.BooleanValue screenShaking;

        ClientConfig(ForgeConfigSpec.Builder builder) {
            screenShaking = builder.define("screen_shaking", true);
        }
    }
}
