/*
 * Checks what the client shows for the mod's entities and effects, using Host's rendering
 * counters. drawn sums the hostDrawn counts so a test can tell whether a frame drew anything, and
 * clear removes every non-player entity between cases. The largest test walks every registered
 * wukong entity type, spawns each in front of a creative-mode player, renders two frames around a
 * tick and collects faults in a list, so one run reports every broken type. Other tests read fog
 * values through a lowest-priority listener, watch the cinematic's camera handover, compare a
 * second player's vertex count with and without armour, and follow the monkey model's body
 * rotation frame by frame. Game mode, listeners and joined players are put back in finally blocks.
 */
package com.elneren.wukong.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.boss.brokenshell.BrokenShellEntity;
import com.elneren.wukong.boss.brokenshell.BrokenShellRegistry;
import com.elneren.wukong.boss.duskveil.DuskveilEntity;
import com.elneren.wukong.boss.duskveil.DuskveilRegistry;
import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsMonkeyEntity;
import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsRegistry;
import com.elneren.wukong.boss.lingzhiguai.LingzhiGuaiGrowthEntity;
import com.elneren.wukong.boss.lingzhiguai.LingzhiGuaiRegistry;
import com.elneren.wukong.client.cinematic.BrokenShellCinematic;
import com.elneren.wukong.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 21: every entity type of the mod has a renderer whose model bakes, animates and draws; boss sky and the breakout cinematic. */
class ClientLookTest {

    /**
     * Adds up every value in hostDrawn into one figure; callers read it before and after a frame
     * and compare the two.
     */
    private static int drawn(Minecraft mc) {
        return mc.m_91269_().m_110104_().hostDrawn().values().stream().mapToInt(Integer::intValue).sum();
    }

    private static void clear(ServerLevel level) {
        // Walks a copy so that removing entities inside the loop can't change the list being
        // iterated; players are kept, so the test player survives into the next case.
        for (Entity e : List.copyOf(level.hostEntities())) {
            if (!(e instanceof Player)) e.m_146870_();
        }
    }

    /** A spore growth lives only on a victim: the guai's spores put it there. */
    private static Entity grownOn(Zombie victim) {
        // A boss entity made by m_20615_ is passed to infect only as the source of the spores;
        // get(0) throws if no growth is found near the victim afterwards.
        LingzhiGuaiGrowthEntity.infect(LingzhiGuaiRegistry.BOSS.get().m_20615_(victim.m_9236_()), victim);
        return victim.m_9236_().m_45976_(LingzhiGuaiGrowthEntity.class, victim.m_20191_().m_82400_(3.0)).get(0);
    }

    @Test
    void everyEntityTypeRendersOnTheClient() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        // Creative mode keeps the player out of the fight while hundreds of hostile types are
        // spawned in front of them.
        player.m_143403_(GameType.CREATIVE);
        ServerLevel level = player.m_284548_();
        Minecraft mc = host.minecraft();
        Map<EntityType<?>, EntityRenderer<?>> renderers = mc.m_91290_().hostRenderers();

        List<String> faults = new ArrayList<>();
        int types = 0;
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            // Only types in the "wukong" namespace are checked, and types counts them before any
            // are skipped, for the size check at the end.
            if (!"wukong".equals(id.m_135827_())) continue;
            types++;
            try {
                Entity entity = type.m_20615_(level);
                // A multipart boss makes its own parts (their factory makes none); the boss's renderer draws them.
                if (entity == null || entity instanceof PartEntity<?>) continue;
                // A missing renderer is recorded as a fault rather than thrown, so the loop goes
                // on to the next type.
                EntityRenderer<?> renderer = renderers.get(type);
                if (renderer == null) {
                    faults.add(id + ": no renderer");
                    continue;
                }
                // The growth is made on a zombie from TestHost.spawn instead of being placed like
                // the other types.
                if (type == LingzhiGuaiRegistry.GROWTH.get()) {
                    entity = grownOn(TestHost.spawn(EntityType.f_20501_, player, 0, 6));
                } else {
                    // Every other entity goes one block above the player and six along z, with yaw
                    // 180, and is then added to the level.
                    entity.m_7678_(player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_() + 6.0, 180.0F, 0.0F);
                    level.m_7967_(entity);
                }
                // A null hostCopyOf means the client level holds no copy of the entity, so there
                // would be nothing to render.
                if (mc.f_91073_.hostCopyOf(entity) == null) {
                    faults.add(id + ": no client copy");
                    continue;
                }
                // A frame, a tick, another frame: the model is posed twice. Some effects end on their first tick.
                int before = drawn(mc);
                // Two counters answer two questions: hostRendered unchanged means the entity was
                // never rendered, while drawn unchanged means it was rendered but drew nothing.
                int rendered = mc.m_91290_().hostRendered();
                host.render(0.0F);
                host.tick();
                host.render(0.5F);
                // A NoopRenderer draws nothing by design, so it is held only to the rendered
                // check.
                if (mc.m_91290_().hostRendered() == rendered) faults.add(id + ": not rendered");
                else if (!(renderer instanceof NoopRenderer) && drawn(mc) == before) faults.add(id + ": drew nothing");
            } catch (RuntimeException | LinkageError e) {
                // LinkageError is caught as well, so one renderer with a missing class or method
                // is recorded and the remaining types are still tested.
                faults.add(id + ": " + e);
            } finally {
                // Clearing in finally means even a failed case leaves only players behind for the
                // next type.
                clear(level);
            }
        }
        player.m_143403_(GameType.SURVIVAL);
        host.tick();
        // Requiring more than 300 types keeps the test from passing when the loop finds almost
        // nothing to check.
        assertTrue(types > 300, "the mod's entity types: " + types);
        assertEquals(List.of(), faults);
    }

    /** What the fog ended up as in the last frame, after every handler. */
    private static final class Fog {
        /**
         * Set by the lowest-priority handler, so it holds the red value after every other handler
         * has changed it.
         */
        float red;
        /**
         * Only FOG_TERRAIN updates this, so other fog modes in the same frame can't overwrite the
         * distance being tested.
         */
        float far;

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void color(ViewportEvent.ComputeFogColor event) {
            red = event.getRed();
        }

        /**
         * receiveCanceled lets this handler still record the distance when an earlier handler
         * cancels the event.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
        public void distance(ViewportEvent.RenderFog event) {
            if (event.getMode() == FogRenderer.FogMode.FOG_TERRAIN) far = event.getFarPlaneDistance();
        }
    }

    @Test
    void bossSkyAndTheBreakoutCinematic() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        player.m_143403_(GameType.CREATIVE);
        Minecraft mc = host.minecraft();
        Fog fog = new Fog();
        // Registering before the try means the unregister in finally always matches a
        // registration.
        MinecraftForge.EVENT_BUS.register(fog);
        try {
            // The Duskveil's Blood Moon pulls the fog red and close; it fades once the boss is gone.
            host.render(0.0F);
            // The fog distance with no boss nearby is the baseline the fade must return to.
            float plain = fog.far;
            DuskveilEntity veil = TestHost.spawn(DuskveilRegistry.BOSS.get(), player, 0, 20);
            veil.becomeSecondPhase();
            // 26 ticks are expected to bring the sky to full strength, where red reads 0.55 and
            // the far plane 60, each within 1e-3.
            host.ticks(26);
            host.render(1.0F);
            assertEquals(0.55F, fog.red, 1e-3F);
            assertEquals(60.0F, fog.far, 1e-3F);
            veil.m_146870_();
            // 21 ticks after the boss is removed are expected to be enough for the fog to return
            // to plain.
            host.ticks(21);
            host.render(1.0F);
            assertEquals(plain, fog.far, 1e-3F);

            // The Broken Shell's breakout takes the camera while it plays and gives it back when he is gone.
            BrokenShellEntity shell = BrokenShellRegistry.BOSS.get().m_20615_(player.m_284548_());
            shell.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 10.0, 180.0F, 0.0F);
            // The shell goes through m_6518_ with MOB_SUMMONED before m_7967_ adds it, and two
            // ticks later the cinematic must be playing.
            shell.m_6518_(player.m_284548_(), player.m_284548_().m_6436_(shell.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            player.m_284548_().m_7967_(shell);
            host.ticks(2);
            assertTrue(BrokenShellCinematic.playing());
            // f_91074_ and m_91288_() differ while the cinematic plays and match again once the
            // shell is removed; that pair is how the camera handover is checked.
            assertNotSame(mc.f_91074_, mc.m_91288_());
            // One frame is drawn during the cinematic so its rendering runs at least once.
            host.render(0.5F);
            shell.m_146870_();
            host.ticks(2);
            assertFalse(BrokenShellCinematic.playing());
            assertSame(mc.f_91074_, mc.m_91288_());
        } finally {
            MinecraftForge.EVENT_BUS.unregister(fog);
            player.m_143403_(GameType.SURVIVAL);
        }
    }

    /** Vertices one frame draws for another player standing in front of this one, wearing these pieces head to feet. */
    private static int drawnWearing(Host host, ServerPlayer wearer, Item... pieces) {
        // Pieces fill the slots head to feet in order, and slots past the given pieces get
        // f_41583_, so a call with no pieces strips the wearer.
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < slots.length; i++) {
            wearer.m_8061_(slots[i], i < pieces.length ? new ItemStack(pieces[i]) : ItemStack.f_41583_);
        }
        // The equipment is set and one tick runs before counting, and only the frame's own
        // vertices are returned, as the difference of drawn.
        host.tick();
        int before = drawn(host.minecraft());
        host.render(0.0F);
        return drawn(host.minecraft()) - before;
    }

    @Test
    void armourModelsDrawOnTheWearer() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        ServerPlayer wearer = host.join("wearer");
        // The wearer goes four blocks along z from the player with yaw 180, the same placement
        // pattern the entity test uses.
        wearer.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 4.0, 180.0F, 0.0F);
        try {
            int bare = drawnWearing(host, wearer);
            // bare > 0 shows the wearer is drawn at all; without it the armour comparison would
            // prove nothing.
            assertTrue(bare > 0, "the wearer is drawn");
            assertTrue(drawnWearing(host, wearer, ModItems.GREAT_SAGE_HELMET.get(), ModItems.GREAT_SAGE_CHESTPLATE.get(),
                    ModItems.GREAT_SAGE_LEGGINGS.get(), ModItems.GREAT_SAGE_BOOTS.get()) > bare, "the Great Sage set");
        } finally {
            host.leave(wearer);
        }
    }

    /** The monkey's spin punch turns the body a full revolution forward; it never spins back, in the punch or after it. */
    @Test
    void theMonkeysSpinPunchTurnsOnlyForward() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        ServerPlayer rider = host.join("rider");
        try {
            HeavenlyKingsMonkeyEntity monkey = TestHost.spawn(HeavenlyKingsRegistry.MONKEY.get(), player, 0, 6);
            rider.m_20329_(monkey);
            // Qi is set to QI_PER_FINISHER just before finisher(4, 0), and the assertion checks
            // that the punch then starts.
            monkey.setQiPoints(HeavenlyKingsMonkeyEntity.QI_PER_FINISHER);
            assertTrue(monkey.finisher(4, 0), "the spin punch starts");
            // The model is taken from the renderer registered for MONKEY; the casts expect a
            // LivingEntityRenderer whose model is a HierarchicalModel.
            HierarchicalModel<?> model = (HierarchicalModel<?>) ((LivingEntityRenderer<?, ?>) host.minecraft().m_91290_()
                    .hostRenderers().get(HeavenlyKingsRegistry.MONKEY.get())).m_7200_();
            // orElseThrow fails the test if the model has no part named "body".
            ModelPart body = model.m_233393_("body").orElseThrow();
            // Half a tick apart, through the punch and the blend into what follows; a small swing back (under about 30
            // degrees in half a tick) is allowed.
            host.render(0.0F);
            float last = body.f_104204_;
            // Two frames per tick over the punch's FINISH_LENGTH plus 6 more ticks for the blend;
            // a length of 20, for example, gives 2 * 26 = 52 half steps.
            int halves = 2 * (HeavenlyKingsMonkeyEntity.FINISH_LENGTH[HeavenlyKingsMonkeyEntity.SPIN_PUNCH] + 6);
            for (int half = 1; half <= halves; half++) {
                // Even half steps tick and then render at 0.0, odd ones render at 0.5 without
                // ticking, so frames alternate between on-tick and mid-tick.
                if (half % 2 == 0) host.tick();
                host.render(half % 2 == 0 ? 0.0F : 0.5F);
                // IEEEremainder wraps the change into [-π, π], so a step across a full turn reads
                // as a small forward turn rather than a whole turn back; the -0.5 radian limit is
                // about 28.6 degrees.
                double turn = Math.IEEEremainder(body.f_104204_ - last, 2 * Math.PI);
                assertTrue(turn > -0.5, "the body turns back " + Math.toDegrees(-turn) + " degrees at half tick " + half);
                last = body.f_104204_;
            }
        } finally {
            host.leave(rider);
        }
    }
}
