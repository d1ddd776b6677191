// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.ItemStack), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import java.util.Objects;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);
    private final Item item;
    private int count;
    private CompoundTag tag;
    /**
     * Exists only in this stub and holds the name last given to m_41714_; the hover name returns
     * it ahead of the tag, whereas Minecraft's stack keeps the name only in its tag.
     */
    private Component customName;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        if (this.item != null && this.item.m_41465_()) m_41721_(m_41773_());
    }

    public ItemStack(ItemLike item, int count, @Nullable CompoundTag tag) {
        this(item, count);
        // Copies the tag in as the stack's own tag, while Forge's three-argument constructor takes
        // this tag as capability data.
        if (tag != null) this.tag = tag.m_6426_();
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    public boolean m_204117_(TagKey<Item> tag) {
        return BuiltInRegistries.f_257033_.m_263177_(m_41720_()).m_203656_(tag);
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void m_41769_(int amount) {
        m_41764_(count + amount);
    }

    public void m_41774_(int amount) {
        m_41769_(-amount);
    }

    public int m_41741_() {
        return m_41720_().getMaxStackSize(this);
    }

    public boolean m_41753_() {
        return m_41741_() > 1 && (!m_41763_() || !m_41768_());
    }

    public boolean m_41763_() {
        if (m_41619_() || m_41776_() <= 0) return false;
        return tag == null || !tag.m_128471_("Unbreakable");
    }

    public boolean m_41768_() {
        return m_41763_() && m_41773_() > 0;
    }

    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    public int m_41776_() {
        return m_41720_().getMaxDamage(this);
    }

    /** Adds damage (unless unbreakable); true when it reaches the maximum. */
    public boolean m_220157_(int amount, RandomSource random, @Nullable Entity user) {
        // Applies the full amount and ignores a zero or negative one; Minecraft's lets Unbreaking
        // skip points at random, which is what the random source is for, and still applies a
        // negative amount.
        if (!m_41763_() || amount <= 0) return false;
        int damage = m_41773_() + amount;
        m_41721_(damage);
        return damage >= m_41776_();
    }

    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (entity.m_9236_().f_46443_ || !m_41763_()) return;
        if (entity instanceof Player player && player.m_150110_().f_35937_) return;
        if (m_220157_(amount, entity.m_217043_(), entity)) {
            onBroken.accept(entity);
            // Records no broken-item statistic, unlike Minecraft's.
            m_41774_(1);
            m_41721_(0);
        }
    }

    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public CompoundTag m_41698_(String key) {
        if (tag != null && tag.m_128425_(key, 10)) return tag.m_128469_(key);
        CompoundTag element = new CompoundTag();
        m_41784_().m_128365_(key, element);
        return element;
    }

    @Nullable
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
    }

    public void m_41749_(String key) {
        if (tag == null) return;
        tag.m_128473_(key);
        if (tag.m_128456_()) tag = null;
    }

    public void m_41751_(@Nullable CompoundTag tag) {
        // Stores the tag alone, while Minecraft's then writes "Damage" back for an item that can
        // wear out.
        this.tag = tag;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        copy.customName = customName;
        return copy;
    }

    public ItemStack m_255036_(int count) {
        if (m_41619_()) return f_41583_;
        ItemStack copy = m_41777_();
        copy.m_41764_(count);
        return copy;
    }

    public static boolean m_41656_(ItemStack a, ItemStack b) {
        return a.m_150930_(b.m_41720_());
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!a.m_150930_(b.m_41720_())) return false;
        if (a.m_41619_() && b.m_41619_()) return true;
        return Objects.equals(a.tag, b.tag);
    }

    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        if (a.m_41619_() || b.m_41619_()) return false;
        return a.count == b.count && m_150942_(a, b);
    }

    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public static ItemStack m_41712_(CompoundTag in) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(in.m_128461_("id")));
        if (item == null || item == Items.f_41852_) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128445_("Count"));
        if (in.m_128425_("tag", 10)) stack.tag = in.m_128469_("tag").m_6426_();
        return stack;
    }

    public String m_41778_() {
        return m_41720_().m_5671_(this);
    }

    public Component m_41786_() {
        if (customName != null) return customName;
        CompoundTag display = m_41737_("display");
        // Takes the stored name as literal text, while Minecraft's parses it as JSON text.
        if (display != null && display.m_128425_("Name", 8)) return Component.m_237113_(display.m_128461_("Name"));
        return m_41720_().m_7626_(this);
    }

    /** The hover name in brackets, as chat shows a stack. */
    public Component m_5446_() {
        // Adds no rarity colour, no italics for a custom name and no hover card, unlike
        // Minecraft's.
        return Component.m_237119_().m_130946_("[").m_7220_(m_41786_()).m_130946_("]");
    }

    public boolean canPerformAction(net.minecraftforge.common.ToolAction action) {
        return m_41720_().canPerformAction(this, action);
    }

    public ItemStack m_41714_(@Nullable Component name) {
        customName = name;
        // Saves the plain text, so styling is lost on save here, while Minecraft's saves the name
        // as JSON text.
        if (name != null) m_41698_("display").m_128359_("Name", name.getString());
        else {
            CompoundTag display = m_41737_("display");
            if (display != null) display.m_128473_("Name");
        }
        return this;
    }

    public boolean m_41788_() {
        CompoundTag display = m_41737_("display");
        return display != null && display.m_128425_("Name", 8);
    }

    public int m_41779_() {
        return m_41720_().m_8105_(this);
    }

    public UseAnim m_41780_() {
        return m_41720_().m_6164_(this);
    }

    public boolean m_41614_() {
        return m_41720_().m_41472_();
    }

    public SoundEvent m_41616_() {
        return m_41720_().m_6023_();
    }

    public FoodProperties getFoodProperties(@Nullable LivingEntity entity) {
        return m_41720_().getFoodProperties(this, entity);
    }

    /** The item's modifiers for the slot; a stack whose tag has an "AttributeModifiers" list has that list's instead. */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        // Posts no Forge attribute-modifier event, so listeners never change the result, unlike
        // Forge's stack.
        if (tag == null || !tag.m_128425_("AttributeModifiers", 9)) return m_41720_().getAttributeModifiers(slot, this);
        Multimap<Attribute, AttributeModifier> out = com.google.common.collect.HashMultimap.create();
        ListTag list = tag.m_128437_("AttributeModifiers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (entry.m_128441_("Slot") && !entry.m_128461_("Slot").equalsIgnoreCase(slot.name())) continue;
            Attribute attribute = net.minecraft.world.entity.ai.attributes.Attributes.byName(entry.m_128461_("AttributeName"));
            if (attribute == null || !entry.m_128403_("UUID")) continue;
            out.put(attribute, new AttributeModifier(entry.m_128342_("UUID"), entry.m_128461_("Name"), entry.m_128459_("Amount"),
                    AttributeModifier.Operation.m_22236_(entry.m_128451_("Operation"))));
        }
        return out;
    }

    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }

    public boolean m_41793_() {
        return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty();
    }

    public ListTag m_41785_() {
        return tag != null ? tag.m_128437_("Enchantments", 10) : new ListTag();
    }

    public void m_41663_(Enchantment enchantment, int level) {
        CompoundTag own = m_41784_();
        if (!own.m_128425_("Enchantments", 9)) own.m_128365_("Enchantments", new ListTag());
        ListTag list = own.m_128437_("Enchantments", 10);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", String.valueOf(net.minecraft.world.item.enchantment.EnchantmentHelper.idOf(enchantment)));
        entry.m_128376_("lvl", (short) level);
        list.add(entry);
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return net.minecraft.world.item.enchantment.EnchantmentHelper.m_44843_(enchantment, this);
    }

    @Override
    public String toString() {
        return count + " " + m_41720_();
    }

    public enum TooltipPart {
        ENCHANTMENTS, MODIFIERS, UNBREAKABLE, CAN_DESTROY, CAN_PLACE, ADDITIONAL, DYE, UPGRADES;

        public int m_41809_() {
            return 1 << ordinal();
        }
    }
}
