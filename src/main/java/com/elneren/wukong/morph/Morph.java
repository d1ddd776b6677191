package com.elneren.wukong.morph;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.item.HairClones;
import com.elneren.wukong.item.Immobilize;
import com.elneren.wukong.morph.compat.MorphCompat;
import com.elneren.wukong.network.WukongNetwork;
import com.elneren.wukong.spell.SpellSlots;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * The server keeps each player's form and look in persistent data and sends them to clients, which
 * read them from the seen maps.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class Morph {
    /** Key mapping name of the transform key. */
    public static final String TRANSFORM_KEY = "key.wukong.transform";
    /** Key mapping names of the form's powers, in order. */
    public static final String[] POWER_KEYS = { "key.wukong.mob_power", "key.wukong.mob_power_2",
            "key.wukong.mob_power_3", "key.wukong.mob_power_4" };

    /**
     * Holds the form's entity type id. An absent or empty value means your own body.
     */
    private static final String FORM = "wukong.form";
    /** The player's look index. 0 is the player's own look. */
    private static final String LOOK = "wukong.look";
    /** Set when transformation gave you flight, so it can be taken back untouched. */
    private static final String GAVE_FLIGHT = "wukong.formFlight";

    /** Vanilla base flying speed; creatures' speed factors scale it. */
    private static final float NORMAL_FLY_SPEED = 0.05F;

    /** Gold dust for the transform effect. */
    private static final DustParticleOptions GOLD =
            new DustParticleOptions(new Vector3f(1.0F, 0.82F, 0.3F), 1.2F);

    /**
     * These fixed ids let each hidden modifier be found and replaced in later sessions. Changing
     * one would leave the old modifier on saved players with nothing to remove it.
     */
    private static final UUID HEALTH = UUID.fromString("3c4f1b9e-7d2a-4e61-9a3f-0b8c5d2e7f11");
    private static final UUID SPEED = UUID.fromString("8a1d6e2f-5b4c-4f93-8e7a-2c9d0f1b3a22");
    private static final UUID ARMOR = UUID.fromString("5e9b2c7a-1f3d-4a86-b0c4-7d2e8f9a1b33");
    private static final UUID STEADY = UUID.fromString("b2f7a1c9-3e5d-4c08-9f6b-1a4d7e2c8b44");
    private static final UUID REACH = UUID.fromString("4d8e2a6c-9b1f-4e37-a5c2-6f0b3d9e1a55");
    private static final UUID STRIDE = UUID.fromString("e7a3c5b1-2d9f-4b86-8c4e-1f6a0d2b7c66");

    /** Last-seen forms, readable on the client (whose persistent data is empty). */
    public static final Map<UUID, EntityType<?>> SEEN_FORMS = new ConcurrentHashMap<>();
    /** Last-seen skin looks, readable on the client (whose persistent data is empty). */
    public static final Map<UUID, Integer> SEEN_LOOKS = new ConcurrentHashMap<>();

    /** A player's current skin look. 0 is their own look. */
    public static int lookOf(Player player) {
        // Players never synced read as their own look.
        if (player.m_9236_().m_5776_()) return SEEN_LOOKS.getOrDefault(player.m_20148_(), 0);
        return player.getPersistentData().m_128451_(LOOK);
    }

    /** Sets the skin look and syncs it. */
    static void setLook(ServerPlayer player, int look) {
        // Look 0 is stored as an absent key, so only a look that differs from your own is kept.
        if (look == 0) player.getPersistentData().m_128473_(LOOK);
        else player.getPersistentData().m_128405_(LOOK, look);
        sync(player);
    }

    /** The player's current form, or null in their own body. */
    @Nullable
    public static EntityType<?> formOf(Player player) {
        // On the client, a player never synced has no form.
        if (player.m_9236_().m_5776_()) return SEEN_FORMS.get(player.m_20148_());
        String id = player.getPersistentData().m_128461_(FORM);
        if (id.isEmpty()) return null;
        // A malformed id gives a null key and counts as your own body.
        ResourceLocation key = ResourceLocation.m_135820_(id);
        // An id no longer registered also counts as your own body, since the registry would give
        // its default entity.
        return key == null || !ForgeRegistries.ENTITY_TYPES.containsKey(key) ? null
                : ForgeRegistries.ENTITY_TYPES.getValue(key);
    }

    @Nullable
    public static MorphForm form(Player player) {
        EntityType<?> type = formOf(player);
        return type == null ? null : MorphForm.of(type, player.m_9236_());
    }

    public static boolean isMorphed(Player player) {
        return form(player) != null;
    }

    /** The server's answer to the player's choice: become it, or come back to yourself. */
    public static void choose(ServerPlayer player, String id) {
        if (!player.m_6084_() || player.m_5833_()) return;
        // An empty id means returning to your own body. It is handled before the config, staff and
        // binding checks, so those never block the way back.
        if (id.isEmpty()) {
            if (formOf(player) != null) become(player, null);
            return;
        }
        if (!WukongConfig.MORPH_ENABLED.get()) return;
        if (WukongConfig.MORPH_NEEDS_STAFF.get() && HairClones.staffHand(player) == null) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.need_staff")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        if (SpellSlots.blocksMorph(player)) return;
        if (Immobilize.isBound(player)) return;
        ResourceLocation key = ResourceLocation.m_135820_(id);
        EntityType<?> type = key == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(key);
        // Choosing the form you already wear does nothing, so powers and health are not reset.
        if (type != null && type != formOf(player) && MorphForm.of(type, player.m_9236_()) != null)
            become(player, type);
    }

    /**
     * Puts on a form (or takes it off). The hidden attribute modifiers, abilities and
     * movement mode change here, once; the per-tick work in {@link #onPlayerTick}
     * maintains the steady conditions.
     *
     * @return false when the form is unavailable or will not fit where you are.
     */
    public static boolean become(ServerPlayer player, @Nullable EntityType<?> type) {
        // A type with no form means the creature is unavailable. A null type means your own body.
        MorphForm form = type == null ? null : MorphForm.of(type, player.m_9236_());
        if (type != null && form == null) return false;
        // The room check comes before any state changes, so a refused change leaves form, look,
        // powers and health untouched.
        if (!fits(player, form)) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.no_room")
                    .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        // The share is taken before apply changes max health, because apply clamps health to the
        // new maximum. For example, 10 of 20 health is 0.5, so in a body with 40 max health the
        // player gets 20.
        float healthShare = player.m_21223_() / player.m_21233_();
        MorphPowers.reset(player);
        MorphWeakness.reset(player);
        player.getPersistentData().m_128473_(LOOK); // the new body arrives in their own skin
        if (type == null) player.getPersistentData().m_128473_(FORM);
        else player.getPersistentData().m_128359_(FORM, String.valueOf(EntityType.m_20613_(type)));
        apply(player, form);
        MorphGear.update(player, type);
        // Keep the same share of health in the new body, and always leave at least 1,
        // so the transformation itself can never kill you.
        player.m_21153_(Math.max(1.0F, healthShare * player.m_21233_()));
        player.m_6210_(); // push the new size and eye height now
        // The sync comes after the stored look is cleared, so viewers receive look 0 with the new
        // form.
        sync(player);
        transformEffects(player.m_284548_(), player);
        player.m_5661_(type == null
                ? Component.m_237115_("message.wukong.morph.back").m_130940_(ChatFormatting.GOLD)
                : Component.m_237110_("message.wukong.morph.become", type.m_20676_())
                        .m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    /**
     * Returning to your own body is measured at your own size for the current pose, so it can be
     * refused too.
     */
    private static boolean fits(Player player, @Nullable MorphForm form) {
        EntityDimensions size = form == null ? player.m_6972_(player.m_20089_())
                : EntityDimensions.m_20395_(form.width(), form.height());
        AABB box = size.m_20393_(player.m_20182_()).m_82406_(1.0E-4D);
        return player.m_9236_().m_45756_(player, box);
    }

    private static void apply(ServerPlayer player, @Nullable MorphForm form) {
        // Max health follows the form only when the config allows it.
        boolean health = form != null && WukongConfig.MORPH_HEALTH.get();
        // The player's base max health is 20, so this offset makes max health equal the form's. A
        // form with 40 gets +20, and one with 8 gets -12.
        modify(player, Attributes.f_22276_, HEALTH, health ? form.maxHealth() - 20.0 : 0.0,
                AttributeModifier.Operation.ADDITION);
        // MULTIPLY_TOTAL scales by 1 plus the amount, so a factor of 1.5 gives +0.5. A factor of
        // 1.0 gives 0, which removes the modifier.
        modify(player, Attributes.f_22279_, SPEED, form == null ? 0.0 : form.speedFactor() - 1.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        modify(player, Attributes.f_22284_, ARMOR, form == null ? 0.0 : form.armor(),
                AttributeModifier.Operation.ADDITION);
        modify(player, Attributes.f_22278_, STEADY, form == null ? 0.0 : form.knockbackResistance(),
                AttributeModifier.Operation.ADDITION);
        // Taller and wider forms reach further: the extra eye height over the player's,
        // plus half the extra width.
        double reach = form == null ? 0.0
                : Math.max(0.0, form.eyeHeight() - 1.62) + Math.max(0.0, (form.width() - 0.6) * 0.5);
        // The same id serves both reach attributes, since each attribute keeps its own modifiers.
        modify(player, ForgeMod.ENTITY_REACH.get(), REACH, reach, AttributeModifier.Operation.ADDITION);
        modify(player, ForgeMod.BLOCK_REACH.get(), REACH, reach, AttributeModifier.Operation.ADDITION);
        // Step height grows with the form's height: a quarter of it, capped at 3, beyond vanilla's 0.6.
        double stride = form == null ? 0.0 : Math.max(0.0, Math.min(form.height() * 0.25, 3.0) - 0.6);
        modify(player, ForgeMod.STEP_HEIGHT_ADDITION.get(), STRIDE, stride, AttributeModifier.Operation.ADDITION);
        // Clamp health to the new maximum.
        if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_());
        flight(player, form);
    }

    /** Sets one attribute's single hidden modifier, replacing whatever was there. */
    private static void modify(Player player, Attribute attribute, UUID id, double amount,
                               AttributeModifier.Operation operation) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) return;
        // The old modifier is removed first, so repeated calls from settle never stack. An amount
        // of 0 leaves the attribute with no modifier at all.
        instance.m_22120_(id);
        if (amount != 0.0) instance.m_22118_(
                new AttributeModifier(id, "Wukong: 72 Transformations", amount, operation));
    }

    /**
     * Flight for the flyers: grants the ability and sets the form's flying speed, or
     * takes both back when the form no longer flies. Flight that the form did not
     * give is never taken away.
     */
    private static void flight(ServerPlayer player, @Nullable MorphForm form) {
        // Read once before either branch clears the marker.
        boolean gave = player.getPersistentData().m_128471_(GAVE_FLIGHT);
        boolean changed = false;
        if (form != null && form.flies()) {
            // The marker is set only when the ability was missing, so flight the player already
            // had is never recorded and never taken back.
            if (!player.m_150110_().f_35936_) {
                player.m_150110_().f_35936_ = true;
                player.getPersistentData().m_128379_(GAVE_FLIGHT, true);
                changed = true;
            }
            // For example, a flySpeed of 2 gives 0.1.
            float speed = NORMAL_FLY_SPEED * form.flySpeed();
            if (player.m_150110_().m_35942_() != speed) {
                player.m_150110_().m_35943_(speed);
                changed = true;
            }
        } else {
            if (gave) {
                player.getPersistentData().m_128473_(GAVE_FLIGHT);
                // Only flight the form gave is taken back; creative and spectator players keep theirs.
                if (!player.m_7500_() && !player.m_5833_()) {
                    player.m_150110_().f_35936_ = false;
                    player.m_150110_().f_35935_ = false;
                }
                changed = true;
            }
            // Outside a flying form, the flying speed is always put back to 0.05, whatever set it.
            if (player.m_150110_().m_35942_() != NORMAL_FLY_SPEED) {
                player.m_150110_().m_35943_(NORMAL_FLY_SPEED);
                changed = true;
            }
        }
        // Abilities are pushed only when a field changed, so repeated calls do not resend them.
        if (changed) player.m_6885_();
    }

    /** Particles and sounds around the player when the form changes. */
    private static void transformEffects(ServerLevel level, Player player) {
        Vec3 centre = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0);
        // The spread is at least 0.4. For example, width 0.6 gives 0.4, and width 2 gives 1.2.
        double spread = Math.max(0.4, player.m_20205_() * 0.6);
        level.m_8767_(ParticleTypes.f_123796_, centre.f_82479_, centre.f_82480_, centre.f_82481_, 30,
                spread, player.m_20206_() * 0.4, spread, 0.04);
        level.m_8767_(ParticleTypes.f_123759_, centre.f_82479_, centre.f_82480_, centre.f_82481_, 20,
                spread, player.m_20206_() * 0.4, spread, 0.03);
        level.m_8767_(GOLD, centre.f_82479_, centre.f_82480_, centre.f_82481_, 24,
                spread, player.m_20206_() * 0.4, spread, 0);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12052_, SoundSource.PLAYERS, 1.0F, 1.2F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2F, 1.0F);
    }

    /** Tells the player and everyone tracking them what they have turned into. */
    public static void sync(ServerPlayer player) {
        EntityType<?> type = formOf(player);
        // An empty id tells receivers the player is in their own body, matching the empty choice
        // in choose.
        WukongNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new WukongNetwork.MorphSync(player.m_20148_(),
                        type == null ? "" : String.valueOf(EntityType.m_20613_(type)), lookOf(player)));
    }

    // The body.

    // A form sets the player's hitbox and eye height, except while sleeping.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onSize(EntityEvent.Size event) {
        // With no level, or if reading the form throws, the default size stands.
        if (!(event.getEntity() instanceof Player player) || player.m_9236_() == null) return;
        MorphForm form;
        try { form = form(player); } catch (RuntimeException e) { return; }
        // While sleeping, the default size is kept.
        if (form != null && event.getPose() != Pose.SLEEPING) {
            event.setNewSize(EntityDimensions.m_20395_(form.width(), form.height()), false);
            event.setNewEyeHeight(form.eyeHeight());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, on the server only.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        MorphForm form = form(player);
        if (form == null) return;

        // Steady conditions, reapplied every tick.
        if (form.breathesWater()) player.m_20301_(player.m_6062_()); // gills, not a tank
        if (form.fireImmune() && player.m_6060_()) player.m_20095_();
        if (form.swimmer() && player.m_20069_()) keep(player, MobEffects.f_19593_, 0, 20);
        // A negative jumpBoost means none. A jumpBoost of 0 is the first level.
        if (form.jumpBoost() >= 0) keep(player, MobEffects.f_19603_, form.jumpBoost(), 20);
        // Renewed under 210 ticks, so it never reaches the last 200 ticks where the client flickers.
        if (form.nightVision()) keep(player, MobEffects.f_19611_, 0, 420);
        // Climbing: reset your fall while you are braced against a wall.
        if (form.climbs() && player.f_19862_) player.f_19789_ = 0;
        // Give flight back if something took the ability away.
        if (form.flies() && !player.m_150110_().f_35936_) flight(player, form);

        if (form.snowTrail()) snowTrail(player);

        MorphPowers.idleSound(player, form);
        MorphPowers.tick(player, form);
    }

    /** Holds an effect at the level wanted, refreshing only once it starts to lapse. */
    private static void keep(Player player, MobEffect effect, int level, int duration) {
        MobEffectInstance current = player.m_21124_(effect);
        // With a duration of 20, the effect is renewed once under 10 ticks remain, or at once if
        // the level differs.
        if (current == null || current.m_19564_() != level || current.m_19557_() < duration / 2)
            player.m_7292_(new MobEffectInstance(effect, duration, level, true, false, false));
    }

    /** Leaves snow where the player stands, like a snow golem. */
    private static void snowTrail(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // When this game rule is off, no snow is placed.
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) return;
        BlockState snow = Blocks.f_50125_.m_49966_();
        BlockPos at = player.m_20183_();
        // Only into air, outside the excluded biomes, and where snow can stay.
        if (level.m_8055_(at).m_60795_() && !level.m_204166_(at).m_203656_(BiomeTags.f_263828_)
                && snow.m_60710_(level, at))
            level.m_46597_(at, snow);
    }

    // The nature.

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttacked(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().m_5776_()) return;
        // Damage that MorphWeakness deals itself is never cancelled here.
        if (MorphWeakness.hurting) return;
        MorphForm form = form(player);
        if (form == null) return;
        DamageSource source = event.getSource();
        // The whole attack is cancelled, not reduced.
        if ((form.fireImmune() && source.m_269533_(DamageTypeTags.f_268745_))
                || (form.noFallDamage() && source.m_269533_(DamageTypeTags.f_268549_))
                || (form.breathesWater() && source.m_276093_(DamageTypes.f_268722_)))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        MorphForm form = form(player);
        // A climbing form braced against a wall, or a fall MorphPowers protects, also cancels the
        // fall. The distance is zeroed first.
        if ((form != null && (form.noFallDamage() || (form.climbs() && player.f_19862_)))
                || MorphPowers.safeFromFall(player)) {
            event.setDistance(0);
            event.setCanceled(true);
        }
    }

    /** Effects the form's creature cannot take do not apply to the player either. */
    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().m_5776_()) return;
        EntityType<?> type = formOf(player);
        if (type == null) return;
        // With no puppet creature, the effect applies as usual.
        LivingEntity creature = MorphPowers.puppet((ServerLevel) player.m_9236_(), type);
        if (creature != null && !creature.m_7301_(event.getEffectInstance()))
            event.setResult(Event.Result.DENY);
    }

    // Leaving the room and coming back.

    // Modifiers, abilities and size are reapplied from the stored form on login, respawn
    // and dimension change.
    @SubscribeEvent
    public static void onLogIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) settle(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) settle(player);
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) settle(player);
    }

    /**
     * Unlike become, this keeps current health apart from clamping, and does not reset powers.
     */
    private static void settle(ServerPlayer player) {
        EntityType<?> type = formOf(player);
        MorphForm form = type == null ? null : MorphForm.of(type, player.m_9236_());
        // A stored form that no longer resolves is cleared along with its look and gear.
        if (type != null && form == null) {
            // The stored form is no longer available, so drop it.
            player.getPersistentData().m_128473_(FORM);
            player.getPersistentData().m_128473_(LOOK); // a look only meant for the old form
            MorphGear.removeAll(player);
        }
        // apply runs even with no form, so modifiers and form flight left over from a dropped form
        // are removed.
        apply(player, form);
        player.m_6210_();
        sync(player);
    }

    // A player who starts tracking a morphed player is told their form.
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof ServerPlayer seen)
                || !(event.getEntity() instanceof ServerPlayer viewer)) return;
        EntityType<?> type = formOf(seen);
        // Only morphed players are announced to a new viewer.
        if (type != null) WukongNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new WukongNetwork.MorphSync(seen.m_20148_(), String.valueOf(EntityType.m_20613_(type)), lookOf(seen)));
    }

    /** Whether a creature can be put on. */
    public static boolean canBecome(EntityType<?> type) {
        // Two entity types are excluded outright. MorphCompat decides the rest.
        return type != EntityType.f_20532_ && type != EntityType.f_20529_ && MorphCompat.isCreature(type);
    }

    private Morph() {}
}
