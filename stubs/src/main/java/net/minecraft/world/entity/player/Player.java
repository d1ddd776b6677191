// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.player.Player), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final FoodData foodData = new FoodData();
    private final PlayerEnderChestContainer enderChest = new PlayerEnderChestContainer();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    private final String name;
    protected int f_36081_;
    /** host: what the player was told, in order (messages and action-bar text). */
    public final List<Component> hostMessages = new ArrayList<>();
    /** host: the last action-bar text. */
    @Nullable public Component hostActionBar;

    public Player(Level level, BlockPos pos, float yRot, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
        this.f_20883_ = this.f_20885_ = yRot;
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
        this.f_36095_ = new InventoryMenu(0);
        this.f_36096_ = f_36095_;
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1)
                .m_22268_(Attributes.f_22283_, 4.0).m_22268_(Attributes.f_22286_, 0.0);
    }

    public String hostName() { return name; } // host

    @Override
    protected float m_6431_(Pose pose, net.minecraft.world.entity.EntityDimensions size) {
        // Swimming, gliding and spin-attack poses get 1.62 here, while Minecraft gives them 0.4.
        return pose == Pose.CROUCHING ? 1.27F : pose == Pose.SLEEPING || pose == Pose.DYING ? 0.2F : 1.62F;
    }
    @Override public Component m_7755_() { return Component.m_237113_(name); }

    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public FoodData m_36324_() { return foodData; }
    public PlayerEnderChestContainer m_36327_() { return enderChest; }
    public abstract boolean m_5833_();
    public abstract boolean m_7500_();
    public boolean m_36341_() { return m_6144_(); }
    public boolean m_36391_(boolean canAlwaysEat) { return abilities.f_35934_ || canAlwaysEat || foodData.m_38702_() < 20; }
    public void m_6885_() { }
    public void m_36321_() { }
    /**
     * Ignores the argument and always disables, while Minecraft does so only on a random roll that
     * the argument raises.
     */
    public void m_36384_(boolean disable) {
        m_36335_().m_41524_(m_21211_().m_41720_(), 100);
        m_5810_();
    }
    /**
     * Always true, while Minecraft says false between allied team members when friendly fire is
     * off.
     */
    public boolean m_7099_(Player other) { return true; }
    public void m_36246_(net.minecraft.stats.Stat<?> stat) { }
    public void m_6915_() { f_36096_ = f_36095_; }

    @Override
    public void m_213846_(Component message) { hostMessages.add(message); }

    public double getEntityReach() { return m_21133_(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get()) + (abilities.f_35937_ ? 2.0 : 0.0); }
    public double getBlockReach() { return m_21133_(net.minecraftforge.common.ForgeMod.BLOCK_REACH.get()) + (abilities.f_35937_ ? 0.5 : 0.0); }

    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) hostActionBar = message; else hostMessages.add(message);
    }

    /**
     * host: what a respawned player takes from the one it replaces. Forge carries the PlayerPersisted compound over
     * always; the rest (inventory, health, abilities) only when the old player is still alive (leaving the End).
     */
    public void hostRestoreFrom(Player old, boolean alive) {
        if (old.getPersistentData().m_128441_(PERSISTED_NBT_TAG)) {
            getPersistentData().m_128365_(PERSISTED_NBT_TAG, old.getPersistentData().m_128469_(PERSISTED_NBT_TAG).m_6426_());
        }
        abilities.f_35935_ = old.abilities.f_35935_;
        abilities.f_35936_ = old.abilities.f_35936_;
        abilities.f_35937_ = old.abilities.f_35937_;
        abilities.f_35934_ = old.abilities.f_35934_;
        if (alive) {
            for (int i = 0; i < inventory.m_6643_(); i++) inventory.m_6836_(i, old.inventory.m_8020_(i));
            inventory.f_35977_ = old.inventory.f_35977_;
            m_21153_(old.m_21223_());
        }
        hostMessages.addAll(old.hostMessages);
    }

    // ---- equipment maps onto the inventory
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
        detectEquipmentUpdates();
    }

    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.hostPickUpDelay(40);
        // Ignores traceItem and throws straight along the look vector, without Minecraft's random
        // spread and upward push.
        item.m_20256_(m_20154_().m_82490_(0.3));
        m_9236_().m_7967_(item);
        return item;
    }

    // ---- attack
    public float m_36403_(float partialTick) {
        float delay = (float) (1.0 / m_21133_(Attributes.f_22283_) * 20.0);
        return Math.max(0.0F, Math.min(1.0F, (f_36081_ + partialTick) / delay));
    }
    public void m_36334_() { f_36081_ = 0; }
    public void m_36399_(float exhaustion) {
        if (!abilities.f_35934_ && !m_9236_().f_46443_) foodData.m_38703_(exhaustion);
    }

    /** Eating fills the food bar too. */
    @Override
    public ItemStack m_5584_(Level level, ItemStack food) {
        net.minecraft.world.food.FoodProperties properties = food.m_41614_() ? food.getFoodProperties(this) : null;
        if (properties != null) foodData.m_38712_(properties);
        return super.m_5584_(level, food);
    }

    /** host: the player's attack on an entity, with AttackEntityEvent and CriticalHitEvent. */
    public void m_5706_(Entity target) {
        // Keeps only base damage, cooldown scaling and the critical hit, while Minecraft's attack
        // also adds enchantment damage, sprint knockback, sweeping and fire aspect, and its
        // vanilla critical also needs the player not sprinting, not climbing and not blinded.
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        detectEquipmentUpdates();
        if (!target.m_6097_()) return;
        float damage = (float) m_21133_(Attributes.f_22281_);
        float scale = m_36403_(0.5F);
        damage *= 0.2F + scale * scale * 0.8F;
        m_36334_();
        boolean vanillaCrit = scale > 0.9F && f_19789_ > 0.0F && !m_20096_() && !m_20159_() && target instanceof LivingEntity;
        CriticalHitEvent crit = new CriticalHitEvent(this, target, vanillaCrit ? 1.5F : 1.0F, vanillaCrit);
        MinecraftForge.EVENT_BUS.post(crit);
        boolean critical = crit.getResult() == net.minecraftforge.eventbus.api.Event.Result.ALLOW || vanillaCrit && crit.getResult() == net.minecraftforge.eventbus.api.Event.Result.DEFAULT;
        if (critical) damage *= crit.getDamageModifier();
        if (target.m_6469_(m_269291_().m_269075_(this), damage)) {
            if (target instanceof LivingEntity living) {
                living.m_147240_(0.4, Math.sin(m_146908_() * Math.PI / 180.0), -Math.cos(m_146908_() * Math.PI / 180.0));
                m_21335_(living);
            }
            m_36399_(0.1F);
        }
    }

    @Override
    public void m_8119_() {
        ++f_36081_;
        if (m_5803_()) {
            sleepCounter = Math.min(sleepCounter + 1, 100);
            if (!m_9236_().f_46443_ && m_9236_().m_46461_()) m_6145_(false, true);
        } else if (sleepCounter > 0 && ++sleepCounter >= 110) {
            sleepCounter = 0;
        }
        super.m_8119_();
        m_36335_().m_41518_();
        if (!m_9236_().f_46443_) {
            foodData.m_38710_(this);
            if (m_6084_() && !m_5833_()) {
                for (ItemEntity item : m_9236_().m_45976_(ItemEntity.class, m_20191_().m_82377_(1.0, 0.5, 1.0))) {
                    if (!item.hostCanPickUp()) continue;
                    inventory.m_36054_(item.m_32055_());
                    if (item.m_32055_().m_41619_()) item.m_146870_();
                }
            }
        }
    }

    /** A player walks at its movement speed. */
    @Override
    public void m_8107_() {
        m_7910_((float) m_21133_(Attributes.f_22279_));
        super.m_8107_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the selected slot and food are written, while Minecraft also saves the inventory,
        // ender chest, abilities, score and experience.
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        foodData.m_38719_(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        foodData.m_38715_(tag);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Omits Minecraft's difficulty scaling of damage (none on peaceful, halved plus one on
        // easy, 1.5 times on hard).
        if (abilities.f_35934_ && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        if (abilities.f_35936_) return false;
        return super.m_142535_(distance, multiplier, source);
    }

    /** Dying, the player drops all it carries (so LivingDropsEvent holds it). */
    @Override
    protected void m_5907_() {
        // Drops everything regardless of the keepInventory game rule, and does not destroy
        // vanishing-cursed items first as Minecraft does.
        for (List<ItemStack> list : List.of(inventory.f_35974_, inventory.f_35975_, inventory.f_35976_)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).m_41619_()) continue;
                m_5552_(list.get(i), m_20192_() - 0.3F);
                list.set(i, ItemStack.f_41583_);
            }
        }
    }

    /** Wakes up, telling PlayerWakeUpEvent how (a normal morning wake-up is false, false). */
    public void m_6145_(boolean wakeImmediately, boolean updateLevel) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerWakeUpEvent(this, wakeImmediately, updateLevel));
        m_5796_();
        sleepCounter = wakeImmediately ? 0 : 100;
    }
    public boolean m_36318_() { return m_5803_() && sleepCounter >= 100; }
    private int sleepCounter;

    /** A dead player stays (counting its death time) until the server respawns it. */
    @Override
    protected void m_6153_() { ++f_20919_; }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        m_20124_(Pose.DYING);
    }
}
