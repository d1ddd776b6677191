package com.elneren.wukong.client.morph;

import com.elneren.wukong.client.ClientForgeEvents;
import com.elneren.wukong.client.ClientInput;
import com.elneren.wukong.client.morph.compat.MorphCompatClient;
import com.elneren.wukong.entity.ErlangEntity;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphPowers;
import com.elneren.wukong.morph.MorphSounds;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * The client side of morphing: keeps a look-alike creature for every morphed player,
 * moves it along with the player and draws it instead of the player's model.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class MorphClient {
    private static final Logger LOG = LogUtils.getLogger();

    /** Death animation tick at which the poof particles appear; from then on nothing is drawn. */
    private static final int DEATH_POOF = 20;

    /** The look-alike creature of each morphed player, by player id. */
    private static final Map<UUID, LivingEntity> LOOKS = new HashMap<>();
    /** Forms whose own tick threw; they are no longer ticked. */
    private static final Set<EntityType<?>> NO_TICK = new HashSet<>();
    /** Forms whose renderer threw; players in them are drawn as usual. */
    private static final Set<EntityType<?>> NO_DRAW = new HashSet<>();
    /** The local player's page of powers. */
    private static int page;

    private MorphClient() {
    }

    /**
     * Applies a form and look sync from the server.
     *
     * @param form the entity type id of the form; empty string for no form
     * @param look the look bits of the form; 0 for none
     */
    public static void onSync(UUID id, String form, int look) {
        ResourceLocation key = form.isEmpty() ? null : ResourceLocation.m_135820_(form);
        EntityType<?> type = key == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(key);
        // put and remove both return the form held before, so before is null for a first sync and
        // type is null for an empty id or one the registry doesn't resolve, which counts as no
        // form.
        EntityType<?> before = type == null ? Morph.SEEN_FORMS.remove(id) : Morph.SEEN_FORMS.put(id, type);
        // The look is stored before the form check, so a sync that only changes the look still
        // applies and keeps the current creature.
        if (look == 0) {
            Morph.SEEN_LOOKS.remove(id);
        } else {
            Morph.SEEN_LOOKS.put(id, look);
        }
        // Entity types are registry singletons, so comparing references is enough.
        if (before == type) {
            return;
        }
        // The form changed: drop the old creature and let the player's size be recomputed.
        drop(LOOKS.remove(id));
        if (ClientInput.isLocalPlayer(id)) {
            MorphHud.clear();
            page = 0;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ != null) {
            Player seen = minecraft.f_91073_.m_46003_(id);
            if (seen != null) {
                seen.m_6210_();
            }
        }
    }

    /** Forgets all morph state when leaving the world. */
    @SubscribeEvent
    public static void onLogOut(ClientPlayerNetworkEvent.LoggingOut event) {
        Morph.SEEN_FORMS.clear();
        Morph.SEEN_LOOKS.clear();
        LOOKS.clear();
        MorphMoves.forgetAll();
        MorphHud.clear();
    }

    /** A player used a power: starts its move and, for the local player, the cooldown on the HUD. */
    public static void onPower(UUID id, int move, int cooldown) {
        MorphMoves.powerUsed(id, move);
        if (ClientInput.isLocalPlayer(id)) {
            MorphHud.used(move, cooldown);
        }
    }

    /**
     * The look-alike creature of a morphed player.
     *
     * @return the creature, or {@code null} if the player isn't morphed or the form can't be created
     */
    @Nullable
    static LivingEntity creatureOf(Player player) {
        EntityType<?> type = Morph.formOf(player);
        return type == null ? null : look(player, type);
    }

    /** Replaces, or mutes, sounds that {@link MorphSounds} gives a voice to. */
    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        Minecraft minecraft = Minecraft.m_91087_();
        // Sounds with no level loaded are left untouched.
        if (sound == null || minecraft.f_91073_ == null) return;

        MorphSounds.Voice v = MorphSounds.voiceFor(minecraft.f_91073_, sound.m_7904_(), new Vec3(
                sound.m_7772_(), sound.m_7780_(), sound.m_7778_()));
        if (v == null) {
            return;
        }
        // A voice without a sound mutes the original; otherwise the replacement keeps the
        // original's source and position.
        event.setSound(v.sound() == null ? null : new SimpleSoundInstance(v.sound(), sound.m_8070_(),
                v.volume(), v.pitch(), RandomSource.m_216327_(), sound.m_7772_(), sound.m_7780_(), sound.m_7778_()));
    }

    /** A player attacked; plays the creature's attack move. */
    public static void onStrike(UUID id) {
        MorphMoves.attacked(id);
    }

    /** Whether the player's creature is in a resting pose, or is a sitting camel. */
    public static boolean holdsStill(Player player) {
        EntityType<?> type = Morph.formOf(player);
        LivingEntity creature = type == null ? null : look(player, type);
        if (creature == null) {
            return false;
        }
        // Any look bit shared with the creature's rest bits means a resting pose.
        return (Morph.lookOf(player) & MorphPowers.restBits(creature)) != 0
                || creature instanceof Camel camel && camel.m_245824_();
    }

    /** Player tick of the last get-up hint. */
    private static long lastHint;

    /** Tells the player which power key gets them up again, at most once every 40 ticks. */
    public static void hintGetUp(Player player) {
        Minecraft minecraft = Minecraft.m_91087_();
        LivingEntity creature = creatureOf(player);
        // Skips if fewer than 40 ticks passed, unless the player's tick count is below the last
        // hint. With lastHint 100, tick 130 is skipped, 140 shows, and tick 5 shows.
        if (creature == null || player.f_19797_ - lastHint < 40 && player.f_19797_ >= lastHint) return;
        lastHint = player.f_19797_;
        List<String> powers = MorphPowers.powers(creature, Morph.form(player));
        // Only the first resting power found is hinted, named by its slot's key.
        for (int slot = 0; slot < powers.size(); slot++) {
            String power = powers.get(slot);
            if (power.equals("sit") || power.equals("lie_down") || power.equals("sleep")
                    || power.equals("hang") || power.equals("eat_bamboo")) {
                minecraft.f_91065_.m_93063_(power.equals("eat_bamboo")
                        ? Component.m_237115_("message.wukong.morph.eating")
                        : Component.m_237110_("message.wukong.morph.get_up",
                            ClientForgeEvents.powerKeyName(slot)), false);
                return;
            }
        }
    }

    private static void drop(@Nullable LivingEntity creature) {
        if (creature != null) {
            creature.m_146870_();
        }
    }

    /**
     * The player's creature, made anew when the form or the level changed.
     *
     * @return the creature, or {@code null} if the form can't be created
     */
    @Nullable
    private static LivingEntity look(Player player, EntityType<?> type) {
        LivingEntity creature = LOOKS.get(player.m_20148_());
        // The creature is remade when missing, of another type, or in another level than the
        // player.
        if (creature == null || creature.m_6095_() != type || creature.m_9236_() != player.m_9236_()) {
            creature = MorphForm.create(type, player.m_9236_());
            if (creature == null) {
                return null;
            }
            creature.f_19794_ = true;
            creature.m_20225_(true);
            // The creature this replaces, if any, is dropped.
            drop(LOOKS.put(player.m_20148_(), creature));
            // A new creature starts without any move.
            MorphMoves.forget(player.m_20148_());
        }
        return creature;
    }

    /** Moves every morphed player's creature along and drops creatures of players no longer morphed. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Runs once per client tick, at its end, and not while paused.
        if (event.phase != TickEvent.Phase.END || minecraft.f_91073_ == null || minecraft.m_91104_()) {
            return;
        }
        for (AbstractClientPlayer player : minecraft.f_91073_.m_6907_()) {
            EntityType<?> type = Morph.formOf(player);
            if (type == null) {
                continue;
            }
            LivingEntity creature = look(player, type);
            if (creature != null) {
                follow(creature, player);
            }
        }
        // Creatures of players missing from SEEN_FORMS are dropped here, including ones whose
        // players left the level.
        LOOKS.entrySet().removeIf(seen -> {
            if (!Morph.SEEN_FORMS.containsKey(seen.getKey())) {
                drop(seen.getValue());
                return true;
            }
            return false;
        });
    }

    /** Copies the player's position, rotation and state onto the creature and ticks it. */
    private static void follow(LivingEntity creature, Player player) {
        // The Ender Dragon's body faces the other way.
        float turn = creature instanceof EnderDragon ? 180.0F : 0.0F;
        creature.f_19859_ = player.f_19859_ + turn;
        creature.m_146922_(player.m_146908_() + turn);
        // While the local player is seen from inside, the creature is ticked 10000 blocks off.
        double away = seenFromInside(player) ? 10_000 : 0;
        // The previous position is offset too, so the creature sees no jump between old and new
        // position.
        creature.f_19854_ = player.f_19854_ + away;
        creature.f_19855_ = player.f_19855_;
        creature.f_19856_ = player.f_19856_;
        creature.m_6034_(player.m_20185_() + away, player.m_20186_(), player.m_20189_());

        creature.m_6853_(player.m_20096_());
        creature.m_20256_(player.m_20184_());
        creature.m_20260_(player.m_6144_());
        creature.m_6858_(player.m_20142_());
        creature.m_6842_(player.m_20145_());
        creature.f_19797_ = player.f_19797_;

        MorphLooks.beforeTick(creature, player);
        MorphCompatClient.beforeTick(creature, player);

        ErlangEntity standIn = player.m_20202_() instanceof ErlangEntity ride && ride.isStandIn()
                ? ride : null;
        if (creature instanceof ErlangEntity erlang) {
            erlang.mirror(standIn);
        }
        // A form whose tick throws once is never ticked again.
        if (!NO_TICK.contains(creature.m_6095_())) {
            try {
                creature.m_8119_();
            } catch (RuntimeException e) {
                LOG.warn("Wukong: a transformed player's {} can't move about on its own", EntityType.m_20613_(creature.m_6095_()), e);
                NO_TICK.add(creature.m_6095_());
            }
        }
        if (NO_TICK.contains(creature.m_6095_())) {
            // This runs on every tick for such forms, not just the first failure.
            creature.m_267651_(false);
        }

        // After the tick, put the creature back exactly where the player is.
        creature.f_19854_ = player.f_19854_;
        creature.f_19855_ = player.f_19855_;
        creature.f_19856_ = player.f_19856_;
        creature.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());

        creature.f_19859_ = player.f_19859_ + turn;
        creature.m_146922_(player.m_146908_() + turn);
        creature.f_19860_ = player.f_19860_;
        creature.m_146926_(player.m_146909_());

        // These four rotations get the Ender Dragon's 180 degree turn like the yaw above.
        creature.f_20886_ = player.f_20886_ + turn;
        creature.f_20885_ = player.f_20885_ + turn;
        creature.f_20884_ = player.f_20884_ + turn;
        creature.f_20883_ = player.f_20883_ + turn;

        if (standIn != null && creature instanceof ErlangEntity) {
            // Riding a stand-in: the creature turns with the stand-in.
            creature.f_19859_ = standIn.f_19859_;
            creature.m_146922_(standIn.m_146908_());
            creature.f_20884_ = standIn.f_20884_;
            creature.f_20883_ = standIn.f_20883_;
            creature.f_20886_ = standIn.f_20886_;
            creature.f_20885_ = standIn.f_20885_;
            creature.f_19860_ = standIn.f_19860_;
            creature.m_146926_(standIn.m_146909_());
        }

        // The Wither's side heads look at nearby targets.
        if (creature instanceof WitherBoss wither && player.f_19797_ % 5 == 0) {
            LivingEntity first = MorphPowers.witherTarget(player.m_9236_(), player, null);
            LivingEntity second = MorphPowers.witherTarget(player.m_9236_(), player, first);
            wither.m_31454_(1, first == null ? 0 : first.m_19879_());
            // The second head gets 0 when there is no second target or it is the first head's
            // target.
            wither.m_31454_(2, second == null || second == first ? 0 : second.m_19879_());
        }
        creature.f_20912_ = InteractionHand.MAIN_HAND;
        if (creature instanceof Mob mob) {
            mob.m_21559_(player.m_5737_() == HumanoidArm.LEFT);
        }

        MorphLooks.show(creature, player, Morph.lookOf(player));
        MorphCompatClient.afterTick(creature, player);

        creature.f_20916_ = player.f_20916_;
        creature.f_20917_ = player.f_20917_;

        creature.f_20919_ = player.f_20919_;
        // Only the exact tick matches, so the 20 particles are spawned once per death.
        if (player.f_20919_ == DEATH_POOF) {
            for (int i = 0; i < 20; i++) {
                player.m_9236_().m_7106_(ParticleTypes.f_123759_, player.m_20208_(1),
                    player.m_20187_(), player.m_20262_(1), player.m_217043_().m_188583_() * 0.02,
                    player.m_217043_().m_188583_() * 0.02, player.m_217043_().m_188583_() * 0.02);
            }
        }
        MorphMoves.tick(creature, player);
    }

    /** Whether this is the local player viewed in first person. */
    private static boolean seenFromInside(Player player) {
        Minecraft minecraft = Minecraft.m_91087_();
        // True only for the local player, when it is the camera entity and the view is first
        // person.
        return player == minecraft.f_91074_ && minecraft.m_91288_() == player
                && minecraft.f_91066_.m_92176_().m_90612_();
    }

    /** Climbing, slow falling and lava walking for the local morphed player, unless flying. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the local player's own motion is changed, once per tick at its start.
        if (event.phase != TickEvent.Phase.START || !(event.player instanceof LocalPlayer player)) return;

        MorphForm form = Morph.form(player);
        if (form == null) {
            return;
        }
        if (player.m_150110_().f_35935_) {
            return;
        }
        // Against a wall a climbing form goes up, or holds on while sneaking.
        Vec3 motion = player.m_20184_();
        if (form.climbs() && player.f_19862_) {
            // Sneaking keeps upward motion but stops any fall; otherwise the player rises at 0.2.
            player.m_20334_(motion.f_82479_, player.m_6144_() ? Math.max(motion.f_82480_, 0.0) : 0.2,
                    motion.f_82481_);
        } else if (form.slowFalls() && !player.m_20096_() && motion.f_82480_ < 0) {
            player.m_20256_(motion.m_82542_(1.0, 0.6, 1.0));
        }
        // Lava walking starts again from the motion read above and keeps the upward speed at no
        // less than 0.08.
        if (form.lavaWalker() && player.m_20077_()) {
            player.m_20334_(motion.f_82479_, Math.max(motion.f_82480_, 0.08), motion.f_82481_);
        }
    }

    /** Draws the creature in place of the player's model. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        EntityType<?> type = Morph.formOf(player);
        // For forms in NO_DRAW, the event isn't cancelled and the player's own model is drawn.
        if (type == null || NO_DRAW.contains(type)) {
            return;
        }
        LivingEntity creature = look(player, type);
        if (creature == null) {
            return;
        }
        // Cancelled before the death check, so from DEATH_POOF on neither player nor creature is
        // drawn.
        event.setCanceled(true);
        if (player.f_20919_ >= DEATH_POOF) {
            return;
        }

        float partialTick = event.getPartialTick();
        MorphForm form = MorphForm.of(type, player.m_9236_());
        float scale = form == null ? 1.0f : form.scale();
        // Every push here is matched by the pop below, and a caught renderer exception still
        // reaches it.
        event.getPoseStack().m_85836_();
        if (creature instanceof EnderDragon dragon) {
            // Shift the dragon so that its head is where the player is.
            Vec3 head = dragon.f_31080_.m_20191_().m_82399_().m_82546_(dragon.m_20182_());
            if (head.m_82556_() < 1.0E-4) {
                // Head part not placed yet: use a fixed offset along the player's yaw.
                float yaw = player.m_146908_() * 0.017453292F;
                // 6.5 blocks ahead along the player's yaw and 1 block up.
                head = new Vec3(-Mth.m_14031_(yaw) * 6.5, 1.0, Mth.m_14089_(yaw) * 6.5);
            }
            // Moves by minus the head offset, raised by half the player's height.
            event.getPoseStack().m_85837_(-head.f_82479_, player.m_20206_() * 0.5 - head.f_82480_, -head.f_82481_);
        }
        // Scaling after the dragon shift leaves the shift in unscaled blocks.
        event.getPoseStack().m_85841_(scale, scale, scale);

        // A form whose renderer throws once is drawn as the player from then on.
        try {
            @SuppressWarnings("unchecked")
            EntityRenderer<LivingEntity> renderer = (EntityRenderer<LivingEntity>) Minecraft.m_91087_().m_91290_().m_114382_(creature);
            // The yaw passed on is interpolated between the player's previous and current yaw.
            renderer.m_7392_(creature, Mth.m_14179_(partialTick, player.f_19859_, player.m_146908_()), partialTick,
                    event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
        } catch (RuntimeException e) {
            LOG.warn("Wukong: can't draw a transformed player as {}", EntityType.m_20613_(type), e);
            // NO_DRAW is per type, so the form is drawn as the player for everyone from now on.
            NO_DRAW.add(type);
        }
        event.getPoseStack().m_85849_();
    }

    /** The camera's move method, looked up once by reflection. */
    private static boolean lookedForCameraMove;
    @Nullable
    private static Method cameraMove;

    /** Pulls the third-person camera back for big forms, and further back and up for the Ender Dragon. */
    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        Camera camera = event.getCamera();
        CameraType view = Minecraft.m_91087_().f_91066_.m_92176_();
        if (view.m_90612_() || !(camera.m_90592_() instanceof Player player) || Morph.formOf(player) == null) {
            return;
        }
        double back;
        double up;
        if (LOOKS.get(player.m_20148_()) instanceof EnderDragon) {
            // For the dragon, only the rear third-person view is moved; the front view is
            // unchanged.
            if (view != CameraType.THIRD_PERSON_BACK) {
                return;
            }
            back = 12;
            up = 3;
        } else {
            MorphForm form = Morph.form(player);
            // The larger of width and 60% of height, raised below by the compat drawn size.
            double size = form == null ? 0 : Math.max(form.width(), form.height() * 0.6);
            LivingEntity creature = LOOKS.get(player.m_20148_());
            if (creature != null) {
                size = Math.max(size, MorphCompatClient.drawnSize(creature));
            }
            if (size <= 2) {
                return;
            }
            // Size 5 gives 3 × 1.3 = 3.9 blocks back; sizes up to 2 leave the camera alone.
            back = (size - 2.0) * 1.3;
            up = 0;
        }
        // The lookup is tried only once; if it fails, cameraMove stays null for the session.
        if (cameraMove == null && !lookedForCameraMove) {
            lookedForCameraMove = true;
            try {
                cameraMove = ObfuscationReflectionHelper.findMethod(Camera.class, "m_90568_",
                        double.class, double.class, double.class);
            } catch (RuntimeException e) {
                LOG.warn("Wukong: the camera can't be drawn back for the Ender Dragon", e);
            }
        }
        if (cameraMove != null) {
            try {
                cameraMove.invoke(camera, -back, up, 0.0);
            } catch (ReflectiveOperationException | RuntimeException e) {
                // A failed call clears cameraMove, and since the lookup isn't repeated, the camera
                // is never moved again.
                cameraMove = null;
            }
        }
    }

    /** In first person with an empty main hand, draws the creature's hand instead of the player's. */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || event.getHand() != InteractionHand.MAIN_HAND
                || !event.getItemStack().m_41619_()) {
            return;
        }
        EntityType<?> type = Morph.formOf(player);
        if (type == null) {
            return;
        }
        // Cancelled even when the creature can't be created, so no hand is drawn then.
        event.setCanceled(true);
        LivingEntity creature = look(player, type);
        if (creature != null) {
            MorphHand.render(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(),
                    player, creature, event.getSwingProgress(), event.getEquipProgress());
        }
    }

    /**
     * A power key reaches its power on the page shown; while sneaking, the one on the next page,
     * if the form has one.
     *
     * @return the power slot for the key
     */
    public static int powerSlot(Player player, int key) {
        return MorphPowers.keySlot(page(player), key, player.m_6144_(), powerCount(player));
    }

    /** The page of powers the keys reach now; the first when the form has fewer pages. */
    public static int page(Player player) {
        return page < MorphPowers.pages(powerCount(player)) ? page : 0;
    }

    /** How many powers the player's form has; 0 when not morphed. */
    public static int powerCount(Player player) {
        LivingEntity creature = creatureOf(player);
        return creature == null ? 0 : MorphPowers.powers(creature, Morph.form(player)).size();
    }

    /** The page key: shows the next page of powers, back to the first after the last. */
    public static void turnPage(Player player) {
        page = MorphPowers.nextPage(page(player), powerCount(player));
    }

    /** Same as {@link Morph#formOf}; {@code null} when the player isn't morphed. */
    @Nullable
    public static EntityType<?> formOf(Player player) {
        return Morph.formOf(player);
    }

    /** A creature of the given type for display, or {@code null} if it can't be created. */
    @Nullable
    static LivingEntity picture(EntityType<?> type, Level level) {
        LivingEntity creature = MorphForm.create(type, level);
        if (creature != null) {
            // Unlike look, the display creature only gets this flag.
            creature.f_19794_ = true;
        }
        return creature;
    }
}
