// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.LivingEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);

    /** host: attribute suppliers by entity type, as EntityAttributeCreationEvent gave them. */
    public static final Map<EntityType<?>, AttributeSupplier> HOST_ATTRIBUTES = new HashMap<>();

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    /** Weaker but longer effects a stronger one covers for now, with the tick they were covered at; they come back after. */
    private final Map<MobEffect, List<Covered>> hiddenEffects = new HashMap<>();
    private record Covered(MobEffectInstance effect, int since) { }
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** What each slot held when its attribute modifiers were last applied. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public boolean f_20911_;
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;
    public int f_20913_;
    public int f_20916_, f_20917_;
    public int f_20919_;
    public float f_20920_, f_20921_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    protected boolean f_20899_;
    public float f_20900_, f_20901_, f_20902_;
    protected int f_20903_;
    protected double f_20904_, f_20905_, f_20906_;
    protected int f_20889_;
    protected boolean f_20890_;
    protected ItemStack f_20935_ = ItemStack.f_41583_;
    protected int f_20936_;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable protected Player f_20888_;
    @Nullable private DamageSource lastDamageSource;
    private long lastDamageStamp;
    protected float f_20898_;
    private float absorption;
    private int airSupply = 300;
    private int noJumpDelay;
    private boolean fallFlying, discardFriction;
    private InteractionHand usingHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = HOST_ATTRIBUTES.get(type);
        this.attributes = new AttributeMap(supplier != null ? supplier : defaultAttributes().m_22265_());
        this.f_19804_.m_135381_(DATA_HEALTH_ID, m_21233_());
        this.f_20885_ = this.f_20883_ = m_146908_();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_HEALTH_ID, 1.0F);
    }

    /** The attributes of a type nobody registered any for (the vanilla ones): the set its kind starts from. */
    private AttributeSupplier.Builder defaultAttributes() {
        if (this instanceof Player) return Player.m_36340_();
        if (this instanceof net.minecraft.world.entity.monster.Monster) return net.minecraft.world.entity.monster.Monster.m_33035_();
        if (this instanceof Mob) return Mob.m_21552_();
        return m_21183_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        AttributeSupplier.Builder builder = new AttributeSupplier.Builder().m_22268_(Attributes.f_22276_, 20.0).m_22268_(Attributes.f_22278_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.7).m_22268_(Attributes.f_22284_, 0.0).m_22268_(Attributes.f_22285_, 0.0);
        // Forge's own attributes, once Forge has registered them.
        if (net.minecraftforge.common.ForgeMod.ENTITY_REACH.isPresent()) builder.m_22268_(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get(), 3.0);
        if (net.minecraftforge.common.ForgeMod.BLOCK_REACH.isPresent()) builder.m_22268_(net.minecraftforge.common.ForgeMod.BLOCK_REACH.get(), 4.5);
        if (net.minecraftforge.common.ForgeMod.STEP_HEIGHT_ADDITION.isPresent()) builder.m_22268_(net.minecraftforge.common.ForgeMod.STEP_HEIGHT_ADDITION.get(), 0.0);
        return builder;
    }

    // ---- attributes
    public AttributeMap m_21204_() { return attributes; }
    @Nullable public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }
    public int m_21230_() { return Mth.m_14107_(m_21133_(Attributes.f_22284_)); }

    // ---- health
    public float m_21223_() { return this.f_19804_.m_135370_(DATA_HEALTH_ID); }
    public void m_21153_(float health) { this.f_19804_.m_135381_(DATA_HEALTH_ID, Mth.m_14036_(health, 0.0F, m_21233_())); }
    public final float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public float getMaxHealth() { return m_21233_(); }
    public boolean m_21224_() { return m_21223_() <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }
    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        float health = m_21223_();
        if (health > 0.0F && amount > 0) m_21153_(health + amount);
    }
    public float m_6103_() { return absorption; }
    public void m_7911_(float amount) { absorption = Math.max(0.0F, amount); }

    // ---- hurt and death
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268745_) && m_21023_(net.minecraft.world.effect.MobEffects.f_19607_)) return false;
        this.f_20891_ = 0;
        if (m_5803_()) m_5796_();
        if (amount > 0.0F && m_21254_() && source.m_7270_() != null && source.m_7639_() != null) {
            Vec3 toSource = source.m_7270_().m_82546_(m_20182_()).m_82541_();
            if (toSource.m_82526_(m_20252_(1.0F)) > 0.0) {
                net.minecraftforge.event.entity.living.ShieldBlockEvent block = new net.minecraftforge.event.entity.living.ShieldBlockEvent(this, source, amount);
                // A blocked hit here neither wears the shield down nor pushes a melee attacker
                // back; the game does both.
                if (!MinecraftForge.EVENT_BUS.post(block)) {
                    amount -= block.getBlockedDamage();
                    if (amount <= 0.0F) return false;
                }
            }
        }
        boolean took = true;
        if (f_19802_ > 10.0F) {
            if (amount <= f_20898_) return false;
            m_6475_(source, amount - f_20898_);
            f_20898_ = amount;
            took = false;
        } else {
            f_20898_ = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20917_ = 10;
            f_20916_ = f_20917_;
        }
        Entity attacker = source.m_7639_();
        if (attacker != null) {
            if (attacker instanceof LivingEntity living) m_6703_(living);
            if (attacker instanceof Player player) { f_20889_ = 100; f_20888_ = player; }
        }
        if (took) {
            m_9236_().m_7605_(this, (byte) 2);
            f_19864_ = true;
            if (attacker != null) {
                double dx = attacker.m_20185_() - m_20185_(), dz = attacker.m_20189_() - m_20189_();
                while (dx * dx + dz * dz < 1.0E-4) { dx = (Math.random() - Math.random()) * 0.01; dz = (Math.random() - Math.random()) * 0.01; }
                m_147240_(0.4, dx, dz);
            }
        }
        if (m_21224_()) {
            // No death sound plays here; the game plays the entity's death sound (m_5592_) just
            // before dying.
            if (!checkTotemDeathProtection(source)) m_6667_(source);
        } else if (took) {
            SoundEvent hurt = m_7975_(source);
            if (hurt != null) m_5496_(hurt, m_6121_(), m_6100_());
        }
        lastDamageSource = source;
        lastDamageStamp = m_9236_().m_46467_();
        return true;
    }
    protected int f_20891_;

    /** A totem of undying in a hand saves the dying entity once (LivingUseTotemEvent may say no). */
    private boolean checkTotemDeathProtection(DamageSource source) {
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return false;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = m_21120_(hand);
            net.minecraft.resources.ResourceLocation key = net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(held.m_41720_());
            // Any item whose path is totem_of_undying counts, in any namespace; the game tests for
            // the vanilla totem item itself.
            if (held.m_41619_() || key == null || !key.m_135815_().equals("totem_of_undying")) continue;
            if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingUseTotemEvent(this, source, held, hand))) return false;
            held.m_41774_(1);
            m_21153_(1.0F);
            m_21219_();
            m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19605_, 900, 1));
            m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19617_, 100, 1));
            m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19607_, 800, 0));
            m_9236_().m_7605_(this, (byte) 35);
            return true;
        }
        return false;
    }

    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        amount = m_21161_(source, amount);
        amount = m_6515_(source, amount);
        float afterAbsorb = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - afterAbsorb));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorb);
        afterAbsorb = MinecraftForge.EVENT_BUS.post(damage) ? 0.0F : damage.getAmount();
        if (afterAbsorb != 0.0F) m_21153_(m_21223_() - afterAbsorb);
    }
    protected float m_21161_(DamageSource source, float amount) {
        if (!source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268490_)) {
            // Armour is not worn down here; the game damages it just before this reduction.
            amount = net.minecraft.world.damagesource.CombatRules.m_19272_(amount, m_21230_(), (float) m_21133_(Attributes.f_22285_));
        }
        return amount;
    }
    protected float m_6515_(DamageSource source, float amount) {
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return amount;
        // Protection enchantments take nothing off here; the game applies them after resistance.
        MobEffectInstance resistance = m_21124_(net.minecraft.world.effect.MobEffects.f_19606_);
        if (resistance != null) {
            int k = (resistance.m_19564_() + 1) * 5;
            amount = Math.max(amount * (25 - k) / 25.0F, 0.0F);
        }
        return amount;
    }
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || f_20890_) return;
        Entity killer = source.m_7639_();
        LivingEntity credited = killer instanceof LivingEntity l ? l : m_21232_();
        f_20890_ = true;
        if (!m_9236_().f_46443_) {
            // The answer of m_214076_ is ignored here and the drops always follow. In the game, a
            // killer that answers false skips the drops, and the call goes to the source's entity
            // even when it is not living.
            if (credited != null && m_9236_() instanceof ServerLevel server) credited.m_214076_(server, this);
            m_6668_(source);
            m_21268_(credited);
        }
        m_9236_().m_7605_(this, (byte) 3);
        m_20124_(Pose.DYING);
    }
    protected void m_21268_(@Nullable LivingEntity killer) { }
    public boolean m_214076_(ServerLevel level, LivingEntity killed) { return true; }
    /** The drops: equipment and whatever subclasses add, passed through LivingDropsEvent. */
    protected void m_6668_(DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        captureDrops = drops;
        boolean recent = f_20889_ > 0;
        // Looting is always 0 here, and there is no loot table and no mob-loot gamerule check; the
        // game rolls the entity's loot table and passes the killer's looting level.
        if (m_6125_()) m_7472_(source, 0, recent);
        m_5907_();
        captureDrops = null;
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, 0, recent);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            for (ItemEntity item : event.getDrops()) m_9236_().m_7967_(item);
        }
        if (recent && f_20888_ != null && m_9236_() instanceof ServerLevel server) {
            net.minecraftforge.event.entity.living.LivingExperienceDropEvent xp =
                    new net.minecraftforge.event.entity.living.LivingExperienceDropEvent(this, f_20888_, experienceReward());
            if (!MinecraftForge.EVENT_BUS.post(xp) && xp.getDroppedExperience() > 0) {
                ExperienceOrb.m_147082_(server, m_20182_(), xp.getDroppedExperience());
            }
        }
    }
    /** The experience this entity is worth when a player kills it. */
    protected int experienceReward() { return 0; }
    @Nullable private List<ItemEntity> captureDrops;
    @Override
    @Nullable
    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (captureDrops == null) return super.m_5552_(stack, yOffset);
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + yOffset, m_20189_(), stack);
        item.hostDefaultPickUpDelay();
        captureDrops.add(item);
        return item;
    }
    protected boolean m_6125_() { return true; }
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) { }
    /** What the entity carries, dropped on death (through the captured drops). */
    protected void m_5907_() { }
    protected void m_6153_() {
        ++f_20919_;
        if (f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) {
            m_9236_().m_7605_(this, (byte) 60);
            m_142687_(RemovalReason.KILLED);
        }
    }
    @Nullable public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public void m_6703_(@Nullable LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = f_19797_; }
    public void m_6598_(@Nullable Player player) { f_20888_ = player; f_20889_ = f_19797_; }
    @Nullable public LivingEntity m_21214_() { return lastHurtMob; }
    public int m_21215_() { return lastHurtMobTimestamp; }
    public void m_21335_(@Nullable Entity entity) {
        lastHurtMob = entity instanceof LivingEntity l ? l : null;
        lastHurtMobTimestamp = f_19797_;
    }
    @Nullable public LivingEntity m_21232_() {
        if (f_20888_ != null) return f_20888_;
        return lastHurtByMob;
    }
    @Nullable public DamageSource m_21225_() {
        if (m_9236_().m_46467_() - lastDamageStamp > 40L) lastDamageSource = null;
        return lastDamageSource;
    }
    /**
     * Both sounds are null here, so an entity without its own stays silent; the game's base class
     * answers the generic hurt and death sounds.
     */
    @Nullable protected SoundEvent m_7975_(DamageSource source) { return null; }
    @Nullable protected SoundEvent m_5592_() { return null; }
    protected float m_6121_() { return 1.0F; }
    public float m_6100_() { return m_6162_() ? (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2F + 1.5F : (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2F + 1.0F; }
    public SoundEvent m_7866_(ItemStack food) { return food.m_41616_(); }
    /** Eats one of the stack (a creative player keeps it), taking each of the food's effects by its chance. */
    public ItemStack m_5584_(Level level, ItemStack food) {
        if (!food.m_41614_()) return food;
        net.minecraft.world.food.FoodProperties properties = food.getFoodProperties(this);
        // No eating sound plays here, unlike the game's version, which plays the food's eating
        // sound.
        if (properties != null && !level.f_46443_) {
            for (com.mojang.datafixers.util.Pair<MobEffectInstance, Float> e : properties.m_38749_()) {
                if (e.getFirst() != null && f_19796_.m_188501_() < e.getSecond()) m_7292_(new MobEffectInstance(e.getFirst()));
            }
        }
        if (!(this instanceof Player p && p.m_150110_().f_35937_)) food.m_41774_(1);
        return food;
    }
    public boolean m_6162_() { return false; }
    public float m_6134_() { return m_6162_() ? 0.5F : 1.0F; }
    public MobType m_6336_() { return MobType.f_21640_; }
    public boolean m_21222_() { return m_6336_() == MobType.f_21641_; }
    public boolean m_5789_() { return true; }
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return m_6084_() && !m_5833_(); }
    public boolean m_6779_(LivingEntity target) { return !(target instanceof Player p && m_9236_().m_46791_() == net.minecraft.world.Difficulty.PEACEFUL) && target.m_142066_(); }
    public boolean m_142066_() { return !m_20147_() && m_271807_(); }
    public boolean m_271807_() { return !m_5833_() && m_6084_(); }
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        if (to.m_82557_(from) > 128.0 * 128.0) return false;
        return m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this)).m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS;
    }
    public boolean m_6126_() { return false; }
    public boolean m_6040_() { return false; }
    public boolean m_5801_() { return true; }
    public boolean m_6052_() { return true; }
    protected boolean m_6107_() { return m_21224_(); }
    public boolean m_21255_() { return fallFlying; }
    public boolean m_5803_() { return sleepingPos != null; }
    @Nullable private BlockPos sleepingPos;
    /** Lies down in the bed at pos. */
    public void m_5802_(BlockPos pos) {
        if (m_20159_()) m_8127_();
        // The bed block is not marked occupied here, as it is in the game.
        m_20124_(Pose.SLEEPING);
        m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6875, pos.m_123343_() + 0.5);
        sleepingPos = pos;
        m_20256_(Vec3.f_82478_);
        f_19812_ = true;
    }
    /** Gets up beside the bed. */
    public void m_5796_() {
        // Stands one block above the bed's spot; the game looks for a free spot beside the bed and
        // clears its occupied flag.
        if (sleepingPos != null) m_6034_(sleepingPos.m_123341_() + 0.5, sleepingPos.m_123342_() + 1.0, sleepingPos.m_123343_() + 0.5);
        m_20124_(Pose.STANDING);
        sleepingPos = null;
    }
    public void m_147244_(boolean discard) { discardFriction = discard; }
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    @Override
    public void m_7822_(byte id) {
        switch (id) {
            case 2, 33, 36, 37, 44, 57 -> { f_20917_ = 10; f_20916_ = f_20917_; }
            case 3 -> { m_21153_(0.0F); m_6667_(m_269291_().m_269264_()); }
            case 46 -> { }
            default -> super.m_7822_(id);
        }
    }

    // ---- air and fire
    public int m_20146_() { return airSupply; }
    public void m_20301_(int air) { airSupply = air; }
    public int m_6062_() { return 300; }

    // ---- effects
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public Map<MobEffect, MobEffectInstance> m_21221_() { return activeEffects; }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    @Nullable public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    public final boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }
    public final boolean m_7292_(MobEffectInstance effect, @Nullable Entity source) { return m_147207_(effect, source); }
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, effect);
        MinecraftForge.EVENT_BUS.post(applicable);
        if (applicable.getResult() == Event.Result.DENY) return false;
        if (applicable.getResult() == Event.Result.DEFAULT && !m_7301_(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect, source));
        if (old == null) {
            activeEffects.put(effect.m_19544_(), effect);
            if (!m_9236_().f_46443_) effect.m_19544_().m_6385_(this, attributes, effect.m_19564_());
            return true;
        }
        // A weaker effect that outlasts the current one is simply refused here. The game keeps it
        // hidden, to come back when the stronger one ends, and also takes changes to the ambient,
        // particle and icon flags as an update.
        if (effect.m_19564_() > old.m_19564_() || effect.m_19564_() == old.m_19564_() && effect.m_19557_() > old.m_19557_()) {
            if (effect.m_19564_() > old.m_19564_() && old.m_19557_() > effect.m_19557_()) {
                hiddenEffects.computeIfAbsent(effect.m_19544_(), k -> new ArrayList<>()).add(new Covered(old, f_19797_));
            }
            activeEffects.put(effect.m_19544_(), effect);
            if (!m_9236_().f_46443_) {
                old.m_19544_().m_6386_(this, attributes, old.m_19564_());
                effect.m_19544_().m_6385_(this, attributes, effect.m_19564_());
            }
            return true;
        }
        return false;
    }
    /** Puts the effect on without asking whether it may (and without the events). */
    public void m_147215_(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.put(effect.m_19544_(), effect);
        if (!m_9236_().f_46443_) {
            if (old != null) old.m_19544_().m_6386_(this, attributes, old.m_19564_());
            effect.m_19544_().m_6385_(this, attributes, effect.m_19564_());
        }
    }
    public boolean m_7301_(MobEffectInstance effect) {
        if (m_6336_() == MobType.f_21641_) {
            MobEffect e = effect.m_19544_();
            return e != net.minecraft.world.effect.MobEffects.f_19614_ && e != net.minecraft.world.effect.MobEffects.f_19597_;
        }
        return true;
    }
    public boolean m_21195_(MobEffect effect) {
        // No MobEffectEvent.Remove is posted here; in Forge, cancelling that event keeps the
        // effect.
        MobEffectInstance removed = activeEffects.remove(effect);
        hiddenEffects.remove(effect);
        if (removed == null) return false;
        if (!m_9236_().f_46443_) removed.m_19544_().m_6386_(this, attributes, removed.m_19564_());
        return true;
    }
    /** Forge: the effects that item cures go (milk, the default curative item of every effect, cures them all). */
    public boolean curePotionEffects(ItemStack curativeItem) {
        if (m_9236_().f_46443_ || curativeItem.m_41720_() != net.minecraft.world.item.Items.f_42455_) return false;
        return m_21219_();
    }
    public boolean m_21219_() {
        boolean any = false;
        for (MobEffect e : new ArrayList<>(activeEffects.keySet())) any |= m_21195_(e);
        return any;
    }
    /** Whether invisibility was on at the last look: the flag follows the effect only when it comes or goes. */
    private boolean invisibleByEffect;
    protected void m_21217_() {
        boolean invisible = activeEffects.containsKey(net.minecraft.world.effect.MobEffects.f_19609_);
        if (invisible != invisibleByEffect) { m_6842_(invisible); invisibleByEffect = invisible; }
        List<MobEffectInstance> expired = new ArrayList<>();
        for (MobEffect e : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance inst = activeEffects.get(e);
            // Effects expire here on client copies too. The game removes an expired effect only on
            // the server, where Forge posts MobEffectEvent.Expired.
            if (inst != null && !inst.m_19552_(this, () -> { })) {
                activeEffects.remove(e);
                expired.add(inst);
                MobEffectInstance back = uncover(e);
                if (back != null) {
                    activeEffects.put(e, back);
                    if (!m_9236_().f_46443_) e.m_6385_(this, attributes, back.m_19564_());
                }
            }
        }
        if (!m_9236_().f_46443_) for (MobEffectInstance inst : expired) inst.m_19544_().m_6386_(this, attributes, inst.m_19564_());
    }

    /** The strongest covered effect that still has time left, as it stands now. */
    @Nullable
    private MobEffectInstance uncover(MobEffect effect) {
        List<Covered> list = hiddenEffects.remove(effect);
        if (list == null) return null;
        MobEffectInstance best = null;
        for (Covered entry : list) {
            MobEffectInstance old = entry.effect();
            int left = old.m_19557_() - (f_19797_ - entry.since());
            if (left > 0 && (best == null || old.m_19564_() > best.m_19564_())) {
                best = new MobEffectInstance(effect, left, old.m_19564_(), old.m_19571_(), old.m_19572_(), old.m_19575_());
            }
        }
        return best;
    }

    // ---- equipment and hands
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); detectEquipmentUpdates(); }
    /**
     * Swaps the attribute modifiers of each slot whose stack changed since the last look. On both sides: a client copy so
     * gets from its copied equipment the modifiers the game's attribute packets would bring it.
     */
    protected final void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.f_41583_), now = m_6844_(slot);
            if (ItemStack.m_41728_(now, last)) continue;
            if (!last.m_41619_()) attributes.m_22161_(last.m_41638_(slot));
            if (!now.m_41619_()) attributes.m_22178_(now.m_41638_(slot));
            lastEquipment.put(slot, now.m_41777_());
        }
    }
    public Iterable<ItemStack> m_6168_() {
        List<ItemStack> armor = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) armor.add(m_6844_(slot));
        return armor;
    }
    public Iterable<ItemStack> m_20158_() {
        List<ItemStack> all = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) all.add(m_6844_(slot));
        return all;
    }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    /**
     * Armour slots get different event ids here. The game sends 49 for head, 50 for chest, 51 for
     * legs and 52 for feet; only the hands' 47 and 48 agree.
     */
    public void m_21166_(EquipmentSlot slot) { m_9236_().m_7605_(this, (byte) (47 + slot.ordinal())); }
    public void m_21190_(InteractionHand hand) { m_21166_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }

    // ---- swinging
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    public void m_21011_(InteractionHand hand, boolean sendToAll) {
        // sendToAll is ignored and nothing goes to watchers; the game's server broadcasts the
        // swing.
        if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) {
            f_20913_ = -1;
            f_20911_ = true;
            f_20912_ = hand;
        }
    }
    public float m_21324_(float partialTick) {
        float d = f_20921_ - f_20920_;
        if (d < 0.0F) d++;
        return f_20920_ + d * partialTick;
    }
    protected void m_21203_() {
        // Always 6 ticks here; the game shortens the swing with haste and lengthens it with mining
        // fatigue.
        int duration = 6;
        if (f_20911_) {
            ++f_20913_;
            if (f_20913_ >= duration) { f_20913_ = 0; f_20911_ = false; }
        } else {
            f_20913_ = 0;
        }
        f_20921_ = (float) f_20913_ / duration;
    }

    // ---- item use
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        LivingEntityUseItemEvent.Start start = new LivingEntityUseItemEvent.Start(this, stack, stack.m_41779_());
        if (MinecraftForge.EVENT_BUS.post(start) || start.getDuration() <= 0) return;
        int duration = start.getDuration();
        f_20935_ = stack;
        f_20936_ = duration;
        usingHand = hand;
    }
    public boolean m_6117_() { return !f_20935_.m_41619_(); }
    public ItemStack m_21211_() { return f_20935_; }
    public int m_21212_() { return f_20936_; }
    public int m_21252_() { return m_6117_() ? f_20935_.m_41779_() - f_20936_ : 0; }
    public InteractionHand m_7655_() { return usingHand; }
    protected void m_142106_() {
        if (!m_6117_()) return;
        ItemStack held = m_21120_(usingHand);
        if (held.m_41619_() || held.m_41720_() != f_20935_.m_41720_()) { m_5810_(); return; }
        f_20935_ = held;
        LivingEntityUseItemEvent.Tick tick = new LivingEntityUseItemEvent.Tick(this, f_20935_, f_20936_);
        f_20936_ = MinecraftForge.EVENT_BUS.post(tick) ? -1 : tick.getDuration();
        if (f_20936_ > 0) f_20935_.m_41720_().m_5929_(m_9236_(), this, f_20935_, f_20936_);
        // Completes every item when the count reaches 0, even the crossbow, which the game only
        // finishes on release.
        if (--f_20936_ == 0 && !m_9236_().f_46443_) m_8095_();
    }
    protected void m_8095_() {
        if (m_9236_().f_46443_ && !m_6117_()) return;
        InteractionHand hand = usingHand;
        if (f_20935_.m_41720_() != m_21120_(hand).m_41720_()) { m_21253_(); return; }
        ItemStack copy = f_20935_.m_41777_();
        ItemStack result = f_20935_.m_41720_().m_5922_(f_20935_, m_9236_(), this);
        LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, copy, m_21212_(), result);
        MinecraftForge.EVENT_BUS.post(finish);
        result = finish.getResultStack();
        if (result != f_20935_) m_21008_(hand, result);
        m_5810_();
    }
    public void m_21253_() {
        if (!f_20935_.m_41619_()) {
            if (!MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(this, f_20935_, m_21212_()))) {
                ItemStack copy = m_9236_().f_46443_ ? f_20935_.m_41777_() : f_20935_;
                copy.m_41720_().m_5551_(copy, m_9236_(), this, m_21212_());
            }
        }
        m_5810_();
    }
    public void m_5810_() {
        f_20935_ = ItemStack.f_41583_;
        f_20936_ = 0;
    }
    public boolean m_21254_() {
        return m_6117_() && "BLOCK".equals(f_20935_.m_41780_().name()) && f_20935_.m_41779_() - f_20936_ >= 5;
    }

    // ---- movement
    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        strength = event.getStrength();
        x = event.getRatioX();
        z = event.getRatioZ();
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        f_19812_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_, motion.f_82481_ / 2.0 - push.f_82481_);
    }
    public void m_6862_(boolean jumping) { f_20899_ = jumping; }
    /** Moves there if the spot is free (the stand-in's check: the entity's box at the spot holds no block). */
    public boolean m_20984_(double x, double y, double z, boolean particles) {
        double ox = m_20185_(), oy = m_20186_(), oz = m_20189_();
        m_6021_(x, y, z);
        if (!m_9236_().m_45786_(this)) { m_6021_(ox, oy, oz); return false; }
        if (this instanceof PathfinderMob mob) mob.m_21573_().m_26573_();
        return true;
    }
    protected float m_6118_() { return 0.42F; }
    protected void m_6135_() {
        Vec3 motion = m_20184_();
        MobEffectInstance boost = m_21124_(net.minecraft.world.effect.MobEffects.f_19603_);
        m_20334_(motion.f_82479_, m_6118_() + (boost == null ? 0.0F : 0.1F * (boost.m_19564_() + 1)), motion.f_82481_);
        if (m_20142_()) {
            float rad = m_146908_() * ((float) Math.PI / 180F);
            m_20256_(m_20184_().m_82520_(-Mth.m_14031_(rad) * 0.2F, 0.0, Mth.m_14089_(rad) * 0.2F));
        }
        f_19812_ = true;
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }
    public void m_7910_(float speed) { this.speed = speed; }
    private float speed;
    public void m_7023_(Vec3 travel) {
        if (!m_6109_()) return;
        double gravity = m_20068_() ? 0.0 : 0.08;
        if (gravity > 0.0 && m_20184_().f_82480_ <= 0.0 && m_21023_(net.minecraft.world.effect.MobEffects.f_19591_)) { gravity = 0.01; f_19789_ = 0.0F; }
        // Ground friction is fixed at 0.6 here. The game reads the slipperiness of the block below
        // (ice gives 0.98) and has separate movement for water, lava, elytra flight and
        // levitation.
        float friction = m_20096_() ? 0.6F * 0.91F : 0.91F;
        float moveSpeed = m_20096_() ? speed * (0.21600002F / (friction * friction * friction)) : 0.02F;
        m_19920_(moveSpeed, travel);
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 motion = m_20184_();
        double my = motion.f_82480_ - gravity;
        if (discardFriction) m_20334_(motion.f_82479_, my, motion.f_82481_);
        else m_20334_(motion.f_82479_ * friction, my * 0.98, motion.f_82481_ * friction);
    }
    public void m_19920_(float amount, Vec3 input) {
        double len = input.m_82556_();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.m_82541_() : input).m_82490_(amount);
        float sin = Mth.m_14031_(m_146908_() * ((float) Math.PI / 180F));
        float cos = Mth.m_14089_(m_146908_() * ((float) Math.PI / 180F));
        m_20256_(m_20184_().m_82520_(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82481_ * cos + v.f_82479_ * sin));
    }
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent fall = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(fall)) return false;
        distance = fall.getDistance();
        multiplier = fall.getDamageMultiplier();
        int damage = m_5639_(distance, multiplier);
        if (damage > 0) {
            m_6469_(source, damage);
            return true;
        }
        return false;
    }
    protected int m_5639_(float distance, float multiplier) {
        MobEffectInstance jump = m_21124_(net.minecraft.world.effect.MobEffects.f_19603_);
        float boost = jump == null ? 0.0F : jump.m_19564_() + 1;
        return Mth.m_14167_((distance - 3.0F - boost) * multiplier);
    }
    protected void m_7324_(Entity other) { other.m_7334_(this); }
    protected void m_6138_() {
        // No maxEntityCramming check here; the game hurts an entity crowded past that gamerule's
        // limit.
        for (Entity e : m_9236_().m_6249_(this, m_20191_(), net.minecraft.world.entity.EntitySelector.m_20421_(this))) m_7324_(e);
    }
    protected float m_5632_(float yRot, float xRot) {
        float d = Mth.m_14177_(yRot - f_20883_);
        f_20883_ += d * 0.3F;
        float off = Mth.m_14177_(m_146908_() - f_20883_);
        if (Math.abs(off) > 50.0F) f_20883_ += off - Math.signum(off) * 50.0F;
        return xRot;
    }
    public void m_267651_(boolean flying) {
        float dx = (float) (m_20185_() - f_19854_), dy = flying ? (float) (m_20186_() - f_19855_) : 0.0F, dz = (float) (m_20189_() - f_19856_);
        m_267689_(Mth.m_14116_(dx * dx + dy * dy + dz * dz));
    }
    protected void m_267689_(float distance) {
        f_267362_.m_267566_(Math.min(distance * 4.0F, 1.0F), 0.4F);
    }

    @Override public float m_6080_() { return f_20885_; }
    @Override public void m_5616_(float yHeadRot) { f_20885_ = yHeadRot; }
    @Override public void m_5618_(float yBodyRot) { f_20883_ = yBodyRot; }

    // ---- the tick
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        detectEquipmentUpdates();
        m_142106_();
        m_21203_();
        m_8107_();
        m_267651_(false);
        double dx = m_20185_() - f_19854_, dz = m_20189_() - f_19856_;
        float yaw = f_20883_;
        if (dx * dx + dz * dz > 0.0025) yaw = (float) Mth.m_14136_(dz, dx) * (180F / (float) Math.PI) - 90.0F;
        if (f_20921_ > 0.0F) yaw = m_146908_();
        m_5632_(yaw, 0.0F);
    }
    /** A rider's tick: it falls no distance while carried. */
    @Override
    public void m_6083_() {
        super.m_6083_();
        m_183634_();
    }

    @Override
    public void m_6075_() {
        f_20920_ = f_20921_;
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        super.m_6075_();
        // Air is never used up here, so nothing drowns. The game's base tick spends it under water
        // and deals 2 damage each time it reaches -20.
        if (m_6084_() && m_5830_()) m_6469_(m_269291_().m_269318_(), 1.0F);
        if (f_20916_ > 0) --f_20916_;
        if (f_19802_ > 0) --f_19802_;
        if (m_21224_() && m_9236_().m_46749_(m_20183_())) m_6153_();
        if (f_20889_ > 0) --f_20889_; else f_20888_ = null;
        if (lastHurtMob != null && !lastHurtMob.m_6084_()) lastHurtMob = null;
        if (lastHurtByMob != null) {
            if (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100) m_6703_(null);
        }
        m_21217_();
    }

    public void m_8107_() {
        if (noJumpDelay > 0) --noJumpDelay;
        if (f_20903_ > 0) {
            double nx = m_20185_() + (f_20904_ - m_20185_()) / f_20903_;
            double ny = m_20186_() + (f_20905_ - m_20186_()) / f_20903_;
            double nz = m_20189_() + (f_20906_ - m_20189_()) / f_20903_;
            --f_20903_;
            m_6034_(nx, ny, nz);
        }
        Vec3 motion = m_20184_();
        double mx = Math.abs(motion.f_82479_) < 0.003 ? 0.0 : motion.f_82479_;
        double my = Math.abs(motion.f_82480_) < 0.003 ? 0.0 : motion.f_82480_;
        double mz = Math.abs(motion.f_82481_) < 0.003 ? 0.0 : motion.f_82481_;
        m_20334_(mx, my, mz);
        if (m_6107_()) {
            f_20899_ = false;
            f_20900_ = 0.0F;
            f_20902_ = 0.0F;
        } else if (m_21515_()) {
            m_6140_();
        }
        // noJumpDelay only counts down here. The game sets it back to 0 as soon as the entity
        // stops jumping, and swims upward in water or lava instead.
        if (f_20899_ && m_20096_() && noJumpDelay == 0) {
            m_6135_();
            noJumpDelay = 10;
        }
        f_20900_ *= 0.98F;
        f_20902_ *= 0.98F;
        m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
        if (!m_9236_().f_46443_ && !m_6107_()) m_6138_();
    }
    public boolean m_21515_() { return !m_9236_().f_46443_ && !(this instanceof Mob mob && mob.m_21525_()); }
    protected void m_6140_() { }

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        f_20904_ = x; f_20905_ = y; f_20906_ = z;
        f_20903_ = steps;
        // The rotation is set at once here; the game eases it over the same steps as the position.
        m_146922_(yRot); m_146926_(xRot);
    }

    // ---- save
    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128405_("HurtTime", f_20916_);
        tag.m_128405_("HurtByTimestamp", lastHurtByMobTimestamp);
        // The sleeping position and elytra flight are not saved here, unlike the game's SleepingX,
        // SleepingY, SleepingZ and FallFlying.
        tag.m_128405_("DeathTime", f_20919_);
        tag.m_128350_("AbsorptionAmount", m_6103_());
        tag.m_128365_("Attributes", attributes.m_22180_());
        if (!activeEffects.isEmpty()) {
            net.minecraft.nbt.ListTag effects = new net.minecraft.nbt.ListTag();
            for (MobEffectInstance effect : activeEffects.values()) effects.add(effect.m_19555_(new CompoundTag()));
            tag.m_128365_("ActiveEffects", effects);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        m_7911_(tag.m_128457_("AbsorptionAmount"));
        if (tag.m_128425_("Attributes", 9) && !m_9236_().f_46443_) attributes.m_22168_(tag.m_128437_("Attributes", 10));
        if (tag.m_128425_("ActiveEffects", 9)) {
            net.minecraft.nbt.ListTag effects = tag.m_128437_("ActiveEffects", 10);
            for (int i = 0; i < effects.size(); i++) {
                MobEffectInstance effect = MobEffectInstance.m_19560_(effects.m_128728_(i));
                if (effect != null) activeEffects.put(effect.m_19544_(), effect);
            }
        }
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
        f_20916_ = tag.m_128451_("HurtTime");
        f_20919_ = tag.m_128451_("DeathTime");
        lastHurtByMobTimestamp = tag.m_128451_("HurtByTimestamp");
    }
}
