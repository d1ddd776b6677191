package com.elneren.wukong.client.spell;

import com.elneren.wukong.spell.GameSpells;
import com.elneren.wukong.spell.SpellNetwork;
import com.elneren.wukong.spell.SpellSync;
import com.elneren.wukong.spell.form.GameForm;
import com.elneren.wukong.spell.form.azuredome.AzureDomeLook;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * Client side of forms: a player in a form is not drawn as themselves but as a puppet entity of the form,
 * kept at their position and following their movement. This only affects rendering.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class FormClient {

    private static final Logger LOG = LogUtils.getLogger();

    /** The puppet entity drawn in place of each transformed player. */
    private static final Map<UUID, LivingEntity> PUPPETS = new HashMap<>();
    /** Action to hand to the puppet on its next follow: {action, offset}. */
    private static final Map<UUID, int[]> PENDING = new HashMap<>();


    /** Render scale per form; forms not listed are drawn at 1. */
    private static final Map<GameSpells, Float> SCALE = new EnumMap<>(Map.of(GameSpells.RED_TIDES, 0.80F));

    /** Builders for looks that aren't made from the form's entity type. */
    private static final Map<GameSpells, Function<Level, LivingEntity>> LOOK_MAKERS = new EnumMap<>(GameSpells.class);

    /**
     * Both maps are overwritten, so a later call for the same spell replaces both the scale and
     * the builder.
     */
    public static void registerLook(GameSpells spell, float scale, Function<Level, LivingEntity> maker) {
        SCALE.put(spell, scale);
        LOOK_MAKERS.put(spell, maker);
    }

    /** The last look flags the server sent, per player. */
    private static final Map<UUID, Integer> FLAGS = new HashMap<>();
    /** Client tick at which flag 2 was last switched on, per player; drives the palm pose. */
    private static final Map<UUID, Long> BINDER_CAST = new HashMap<>();
    /** How many ticks the palm pose lasts. */
    static final int PALM_TICKS = 12;
    /**
     * This texture is used by both the mist pass and the gold glow.
     */
    static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("wukong", "textures/gui/spells/white.png");
    /** Pale blue dust shown around a player with flag 1. */
    private static final DustParticleOptions MIST = new DustParticleOptions(new Vector3f(0.92F, 0.94F, 1.0F), 0.9F);
    /** Gold dust rising around a player with flag 2. */
    private static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1.0F, 0.8F, 0.3F), 0.7F);
    /** Raises the arm towards the chest, weighted by {@link #palm(Entity)}. */
    static final HumanoidModel.ArmPose PALM_TO_CHEST = HumanoidModel.ArmPose.create(
            "WUKONG_PALM_TO_CHEST", false, (HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm) -> {
                var part = arm == HumanoidArm.LEFT ? model.f_102812_ : model.f_102811_;
                // side mirrors the two sideways angles, so either arm bends the same way relative
                // to the body.
                var side = arm == HumanoidArm.LEFT ? 1.0F : -1.0F;
                // blends between the current arm pose and the palm pose
                float t = palm(entity);
                part.f_104203_ = Mth.m_14179_(t, part.f_104203_, -1.05F);
                part.f_104204_ = Mth.m_14179_(t, part.f_104204_, 0.9F * side);
                part.f_104205_ = Mth.m_14179_(t, part.f_104205_, -0.1F * side);
            });

    private FormClient() {
    }

    /** A look update arrived from the server: drop or queue the puppet's action, lock and palm timing. */
    public static void onLook(SpellNetwork.Look look) {
        UUID id = look.player();
        // When the form is below 0, the queued action is dropped too, so it can't play on a later
        // puppet.
        if (look.form() < 0) {
            drop(PUPPETS.remove(id));
            PENDING.remove(id);
        } else if (look.action() >= 0) {
            PENDING.put(id, new int[]{look.action(), look.offset()});
        }
        Minecraft mc = Minecraft.m_91087_();
        // The lock applies only to the local player, and only when the update carries an action.
        // It lasts look.lock() client ticks from now.
        if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(id) && look.action() >= 0) {
            lockedUntil = SpellSync.Client.ticks + look.lock();
        }
        // remember when flag 2 turns on
        Integer old = FLAGS.put(id, look.flags());
        // The palm timer restarts only when flag 2 goes from off to on. A player's first look (old
        // is null) never starts it, and repeated updates with flag 2 still on don't restart it.
        if (old != null && (old & 2) == 0 && (look.flags() & 2) != 0) {
            BINDER_CAST.put(id, SpellSync.Client.ticks);
        }
    }

    /** How far the palm pose is raised (0 to 1), rising and falling over {@link #PALM_TICKS} client ticks. */
    static float palm(Entity entity) {
        Long started = BINDER_CAST.get(entity.m_20148_());
        if (started == null) {
            return 0.0F;
        }
        // The partial tick is added so the pose moves smoothly between client ticks.
        float age = SpellSync.Client.ticks - started + Minecraft.m_91087_().m_91296_();
        // Outside the window the arm is not raised, so a stale BINDER_CAST entry has no effect.
        if (age < 0.0F || age > PALM_TICKS) {
            return 0.0F;
        }
        // The pose rises over the first 3 ticks, holds at 1 and falls over the last 3. For
        // example, age 1.5 gives 0.5, age 6 gives 1, and age 10.5 gives 0.5.
        return Mth.m_14036_(Math.min(age / 3.0F, (PALM_TICKS - age) / 3.0F), 0.0F, 1.0F);
    }

    /** Whether the local player is in a form and still within the lock of their last action. */
    public static boolean locked() {
        // inForm() is checked as well, so leaving a form ends the lock early.
        return SpellSync.Client.ticks < lockedUntil && SpellSync.Client.inForm();
    }

    /** Client tick until which the local player's action lock lasts. */
    static long lockedUntil;

    @SubscribeEvent
    public static void onLogOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Puppets are dropped before the map is cleared, and all per-player state and the lock are
        // reset, so nothing carries into the next session.
        PUPPETS.values().forEach(FormClient::drop);
        PUPPETS.clear();
        PENDING.clear();
        FLAGS.clear();
        BINDER_CAST.clear();
        lockedUntil = 0L;
        SpellSync.Client.reset();
    }

    /**
     * Null is accepted so results of Map.get or Map.remove can be passed straight in.
     */
    private static void drop(@Nullable LivingEntity puppet) {
        if (puppet != null) {
            puppet.m_146870_();
        }
    }

    /** The player's puppet, rebuilt if it is missing, in another level or of another entity type. */
    @Nullable
    static LivingEntity puppet(Player player, GameForm form) {
        LivingEntity puppet = PUPPETS.get(player.m_20148_());
        // The level is compared by reference, so a new level object also rebuilds the puppet.
        if (puppet == null || puppet.m_9236_() != player.m_9236_()
                || puppet.m_6095_() != form.look()) {
            drop(puppet);
            puppet = create(form, player.m_9236_());
            // A null puppet is not stored, so building is tried again on the next tick.
            if (puppet == null) {
                return null;
            }
            PUPPETS.put(player.m_20148_(), puppet);
        }
        return puppet;
    }

    /** Builds the look entity for a form, or null if the form's entity type isn't a living entity. */
    @Nullable
    public static LivingEntity create(GameForm form, Level level) {
        // RED_TIDES is checked before LOOK_MAKERS. Registering a maker for it would change only
        // its scale, not its builder.
        if (form.spell() == GameSpells.RED_TIDES) {
            return new RedTidesLook(level);
        }
        Function<Level, LivingEntity> maker = LOOK_MAKERS.get(form.spell());
        if (maker != null) {
            return maker.apply(level);
        }
        Entity entity = form.look().m_20615_(level);
        if (entity instanceof LivingEntity living) {
            living.f_19794_ = true;  // no physics, the position is set from the player
            living.m_20225_(true);
            return living;
        }
        return null;
    }

    /** Render scale of a form's look. */
    public static float scale(GameForm form) {
        return SCALE.getOrDefault(form.spell(), 1.0F);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // This runs once per tick, in the END phase, and only while a level is loaded.
        if (event.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.m_91104_()) {
            return;
        }
        for (AbstractClientPlayer player : mc.f_91073_.m_6907_()) {
            SpellNetwork.Look look = SpellSync.Client.LOOKS.get(player.m_20148_());
            // form is null when there is no look or GameForm.of finds no form for the spell.
            GameForm form = look == null ? null : GameForm.of(GameSpells.byOrdinal(look.form()));
            // a look without a form only gets the aura, no puppet
            if (look != null && form == null) {
                aura(mc, player, look);
            }
            if (form == null) {
                continue;
            }
            LivingEntity puppet = puppet(player, form);
            if (puppet != null) {
                follow(puppet, player, look);
            }
        }
        // puppets of players no longer in a form are discarded
        PUPPETS.entrySet().removeIf(entry -> {
            SpellNetwork.Look look = SpellSync.Client.LOOKS.get(entry.getKey());
            if (look != null && look.form() >= 0) {
                return false;
            }
            drop(entry.getValue());
            return true;
        });
    }

    /** Particles around a player in a look without a form: mist for flag 1, rising gold for flag 2. */
    private static void aura(Minecraft mc, AbstractClientPlayer player, SpellNetwork.Look look) {
        var random = player.m_217043_();
        // lower for the local player in first person so the particles stay out of view
        boolean isSelf = player == mc.f_91074_;
        // In first person the height is lowered to 0.9 so the particles stay out of view;
        // otherwise it is 1.7.
        double height = isSelf && mc.f_91066_.m_92176_().m_90612_() ? 0.9D : 1.7D;
        if ((look.flags() & 1) != 0) {
            for (int i = 0; i < 2; i++) {
                mc.f_91073_.m_7106_(MIST,
                        player.m_20185_() + (random.m_188500_() - 0.5D) * 0.7D,
                        player.m_20186_() + 0.1D + random.m_188500_() * height,
                        player.m_20189_() + (random.m_188500_() - 0.5D) * 0.7D,
                        0.0D, 0.02D, 0.0D);
            }
            // Extra particles appear only on every fifth tick of the player's age.
            if (player.f_19797_ % 5 == 0) {
                mc.f_91073_.m_7106_(ParticleTypes.f_123796_,
                        player.m_20185_() + (random.m_188500_() - 0.5D) * 0.5D,
                        player.m_20186_() + 0.2D + random.m_188500_() * height * 0.7D,
                        player.m_20189_() + (random.m_188500_() - 0.5D) * 0.5D,
                        0.0D, 0.01D, 0.0D);
            }
        } else if ((look.flags() & 2) != 0) {
            // gold dust rising in a ring around the player
            for (int i = 0; i < 2; i++) {
                double angle = random.m_188500_() * Math.PI * 2.0D;
                // The ring radius ranges from 0.35 to 0.5 blocks.
                double radius = 0.35D + random.m_188500_() * 0.15D;
                mc.f_91073_.m_7106_(GOLD,
                        player.m_20185_() + Math.cos(angle) * radius,
                        player.m_20186_() + random.m_188500_() * height,
                        player.m_20189_() + Math.sin(angle) * radius,
                        0.0D, 0.25D, 0.0D);
            }
        }
    }

    static void follow(LivingEntity puppet, Player player, SpellNetwork.Look look) {
        // A queued action is removed here, so it is played on the first follow after it arrives
        // and never again.
        int[] action = PENDING.remove(player.m_20148_());
        puppet.f_19854_ = player.f_19854_;
        puppet.f_19855_ = player.f_19855_;
        puppet.f_19856_ = player.f_19856_;
        puppet.f_19790_ = player.f_19790_;
        puppet.f_19791_ = player.f_19791_;
        puppet.f_19792_ = player.f_19792_;
        puppet.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        puppet.m_6853_(player.m_20096_());
        puppet.f_19797_ = player.f_19797_;
        // a server-given facing or an acting look turns the body at once; otherwise it eases towards the player's body
        boolean attacking = puppet instanceof FormLook al && al.acting();
        // Facing is chosen in this order: the server's faceYaw unless it is NaN, then the player's
        // yaw while acting, else the player's body.
        float facing = !Float.isNaN(look.faceYaw()) ? look.faceYaw() : attacking ? player.m_146908_() : player.f_20883_;
        float before = puppet.f_20883_;
        // With no server facing and no action playing, the body moves 0.6 of the remaining turn
        // each tick. Starting at 0 towards a player body of 100, it reaches 60, then 84, then
        // about 94.
        float body = attacking || !Float.isNaN(look.faceYaw()) ? facing : before + Mth.m_14177_(facing - before) * 0.6F;
        puppet.f_20884_ = before;
        puppet.f_20883_ = body;
        // f_19859_ keeps the value from before this tick, so the render call can blend from it to
        // the new yaw between ticks.
        puppet.f_19859_ = before;
        puppet.m_146922_(body);
        puppet.f_20886_ = puppet.f_20885_;
        puppet.f_20885_ = player.f_20885_;
        puppet.f_19860_ = player.f_19860_;
        puppet.m_146926_(player.m_146909_());
        puppet.m_267651_(false);
        puppet.f_20916_ = player.f_20916_;
        puppet.f_20917_ = player.f_20917_;
        puppet.m_6842_(player.m_20145_());
        if (puppet instanceof FormLook animated) {
            animated.flags(look.flags());
            if (action != null) {
                animated.play(action[0], action[1], player.f_19797_);
            }
            animated.follow(player);
        }
        // An AzureDomeLook gets the same action array. If it is also a FormLook, both branches
        // run.
        if (puppet instanceof AzureDomeLook dome) {
            dome.follow(player, look, action);
        }
    }

    /** Draws a transformed player as their puppet, a misted player as a translucent model, and sets the palm pose. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        SpellNetwork.Look look = SpellSync.Client.LOOKS.get(player.m_20148_());
        if (look == null) {
            return;
        }
        GameForm form = GameForm.of(GameSpells.byOrdinal(look.form()));
        if (form == null) {
            // Flag 1 takes precedence: a misted player never gets the palm pose.
            if ((look.flags() & 1) != 0) {
                event.setCanceled(true);
                mist(event, player == Minecraft.m_91087_().f_91074_);
            } else if ((look.flags() & 2) != 0 && palm(player) > 0.0F) {
                if (player.m_5737_() == HumanoidArm.RIGHT) {
                    ((PlayerModel<?>) event.getRenderer().m_7200_()).f_102815_ = PALM_TO_CHEST;
                } else {
                    ((PlayerModel<?>) event.getRenderer().m_7200_()).f_102816_ = PALM_TO_CHEST;
                }
            }
            return;
        }
        LivingEntity puppet = PUPPETS.get(player.m_20148_());
        if (puppet == null) {
            // puppet not built yet: keep drawing the player until it exists
            return;
        }
        // The player is not drawn once a puppet exists; before that, the player stays visible.
        event.setCanceled(true);
        // the player renderer's shadow stands in for the puppet's
        shadow(event.getRenderer(), puppet instanceof FormLook shape && shape.shadowless() ? 0.0F : 0.5F);
        float partialTick = event.getPartialTick();
        float scale = scale(form);
        event.getPoseStack().m_85836_();
        event.getPoseStack().m_85841_(scale, scale, scale);
        // The catch lets the pop below run after a failed draw. A failure is logged on every frame
        // it happens.
        try {
            // a look may bring its own renderer; otherwise the entity's registered one is used
            EntityRenderer<LivingEntity> skeleton = puppet instanceof FormLook shape
                    && shape.renderer() != null ? shape.renderer()
                    : (EntityRenderer<LivingEntity>) Minecraft.m_91087_().m_91290_().m_114382_(puppet);
            // The yaw passed in blends f_19859_ and the yaw that follow set on the puppet.
            skeleton.m_7392_(puppet,
                    Mth.m_14189_(partialTick, puppet.f_19859_, puppet.m_146908_()),
                    partialTick, event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
        } catch (RuntimeException e) {
            LOG.warn("Wukong: can't draw a transformed player as {}", form.id(), e);
        }
        event.getPoseStack().m_85849_();
    }

    @Nullable
    private static Field shadowRadius;
    private static boolean shadowLookedUp;

    /** Sets the renderer's shadow radius by reflection; gives up quietly if the field can't be reached. */
    private static void shadow(EntityRenderer<?> renderer, float radius) {
        // The field is looked up only once. If that fails, the shadow radius is never changed
        // afterwards.
        if (!shadowLookedUp) {
            shadowLookedUp = true;
            try {
                shadowRadius = ObfuscationReflectionHelper.findField(EntityRenderer.class, "f_114477_");
            } catch (RuntimeException e) {
                LOG.warn("Wukong: can't reach the player renderer's shadow size", e);
            }
        }
        if (shadowRadius != null) {
            try {
                // The float is written only when it differs from the current value.
                if (shadowRadius.getFloat(renderer) != radius) {
                    shadowRadius.setFloat(renderer, radius);
                }
            } catch (IllegalAccessException e) {
                // After one access failure, no further writes are attempted.
                shadowRadius = null;
            }
        }
    }

    /** A pulsing gold glow over a player without a form who has flag 2 and not flag 1. */
    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        SpellNetwork.Look look = SpellSync.Client.LOOKS.get(player.m_20148_());
        // The glow is drawn only with no form, flag 2 set and flag 1 clear, which is the same case
        // where the palm pose applies.
        if (look == null || look.form() >= 0 || (look.flags() & 2) == 0
                || (look.flags() & 1) != 0) {
            return;
        }
        float partialTick = event.getPartialTick();
        float pulse = 0.8F + 0.2F * Mth.m_14031_((player.f_19797_ + partialTick) * 0.12F);
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // scale around the middle of the body rather than the feet
        pose.m_252880_(0.0F, 0.9F, 0.0F);
        pose.m_85841_(1.1F, 1.05F, 1.1F);
        pose.m_252880_(0.0F, -0.9F, 0.0F);
        toModel(pose, player, partialTick);
        VertexConsumer vc = event.getMultiBufferSource().m_6299_(RenderType.m_110488_(WHITE));
        ((PlayerModel<?>) event.getRenderer().m_7200_()).m_7695_(pose, vc, 0xF000F0, OverlayTexture.f_118083_,
                0.5F * pulse, 0.38F * pulse, 0.1F * pulse, 1.0F);
        pose.m_85849_();
    }

    /** Draws the player's model translucent and pale blue, more faintly for other players than for oneself. */
    private static void mist(RenderPlayerEvent.Pre event, boolean self) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) {
            return;
        }
        float partialTick = event.getPartialTick();
        PlayerModel<AbstractClientPlayer> model = ((PlayerModel<AbstractClientPlayer>) event.getRenderer().m_7200_());
        float bodyYaw = Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_);
        float headYaw = Mth.m_14189_(partialTick, player.f_20886_, player.f_20885_) - bodyYaw;
        float headPitch = Mth.m_14179_(partialTick, player.f_19860_, player.m_146909_());
        float walk = player.f_267362_.m_267590_(partialTick);
        float walkSpeed = Math.min(1.0F, player.f_267362_.m_267711_(partialTick));
        model.f_102608_ = player.m_21324_(partialTick);
        model.f_102609_ = false;
        model.f_102610_ = false;
        // Both arm poses are reset so PALM_TO_CHEST or other poses set on this model don't carry
        // into the mist.
        model.f_102816_ = model.f_102815_ = HumanoidModel.ArmPose.EMPTY;
        model.m_6839_(player, walk, walkSpeed, partialTick);
        model.m_6973_(player, walk, walkSpeed, player.f_19797_ + partialTick, headYaw, headPitch);
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        toModel(pose, player, partialTick);
        float flash = 0.85F + 0.15F * Mth.m_14031_((player.f_19797_ + partialTick) * 0.35F);
        // The two passes use alpha times 0.7 and alpha times 0.6. For oneself at flash 1, that is
        // 0.21 for the skin and 0.18 for the white layer.
        float alpha = (self ? 0.3F : 0.15F) * flash;
        MultiBufferSource buffers = event.getMultiBufferSource();
        model.m_7695_(pose, buffers.m_6299_(RenderType.m_110473_(player.m_108560_())), event.getPackedLight(),
                OverlayTexture.f_118083_, 0.78F, 0.85F, 0.98F, alpha * 0.7F);
        model.m_7695_(pose, buffers.m_6299_(RenderType.m_110473_(WHITE)), event.getPackedLight(),
                OverlayTexture.f_118083_, 0.92F, 0.95F, 1.0F, alpha * 0.6F);
        pose.m_85849_();
    }

    /** Turns the pose stack into the player model's space: rotated by body yaw, flipped and scaled like the player renderer. */
    private static void toModel(PoseStack pose, Player player, float partialTick) {
        float bodyYaw = Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_);
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        pose.m_85841_(-0.9375F, -0.9375F, 0.9375F);
        pose.m_252880_(0.0F, -1.501F, 0.0F);
    }

    /** No first-person hand while in a form or in the mist. */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // The hand is hidden while mistLeft() is above 0 even without a form.
        if (mc.f_91074_ != null && (SpellSync.Client.inForm() || SpellSync.Client.mistLeft() > 0)) {
            event.setCanceled(true);
        }
    }
}
