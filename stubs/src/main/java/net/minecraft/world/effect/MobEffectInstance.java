// Stand-in of Minecraft 1.20.1 (net.minecraft.world.effect.MobEffectInstance), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;
    private MobEffectInstance hiddenEffect;

    public MobEffectInstance(MobEffect effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this(effect, duration, amplifier, ambient, visible, showIcon, null);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon, MobEffectInstance hiddenEffect) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
        this.hiddenEffect = hiddenEffect;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this.effect = other.effect;
        setDetailsFrom(other);
    }

    private void setDetailsFrom(MobEffectInstance other) {
        duration = other.duration;
        amplifier = other.amplifier;
        ambient = other.ambient;
        visible = other.visible;
        showIcon = other.showIcon;
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public int m_19564_() {
        return amplifier;
    }

    public boolean m_19571_() {
        return ambient;
    }

    public boolean m_19572_() {
        return visible;
    }

    public boolean m_19575_() {
        return showIcon;
    }

    public boolean m_267577_() {
        return duration == INFINITE_DURATION;
    }

    public boolean m_267633_(int ticks) {
        return !m_267577_() && duration <= ticks;
    }

    /** One tick: applies the effect when due and counts down; a run-out hidden effect takes over. False once it has ended. */
    public boolean m_19552_(LivingEntity entity, Runnable onHiddenExpired) {
        if (m_267577_() || duration > 0) {
            if (effect.m_6584_(m_267577_() ? entity.f_19797_ : duration, amplifier)) effect.m_6742_(entity, amplifier);
            if (!m_267577_()) duration--;
            if (duration == 0 && hiddenEffect != null) {
                setDetailsFrom(hiddenEffect);
                hiddenEffect = hiddenEffect.hiddenEffect;
                onHiddenExpired.run();
            }
        }
        return m_267577_() || duration > 0;
    }

    public String m_19576_() {
        return effect.m_19481_();
    }

    public CompoundTag m_19555_(CompoundTag tag) {
        ResourceLocation id = BuiltInRegistries.f_256974_.m_7981_(effect);
        tag.m_128359_("forge:id", String.valueOf(id));
        tag.m_128344_("Id", (byte) BuiltInRegistries.f_256974_.m_7447_(effect));
        tag.m_128344_("Amplifier", (byte) amplifier);
        tag.m_128405_("Duration", duration);
        tag.m_128379_("Ambient", ambient);
        tag.m_128379_("ShowParticles", visible);
        tag.m_128379_("ShowIcon", showIcon);
        if (hiddenEffect != null) tag.m_128365_("HiddenEffect", hiddenEffect.m_19555_(new CompoundTag()));
        return tag;
    }

    public static MobEffectInstance m_19560_(CompoundTag tag) {
        MobEffect effect = tag.m_128441_("forge:id")
                ? BuiltInRegistries.f_256974_.m_7745_(ResourceLocation.m_135820_(tag.m_128461_("forge:id")))
                : BuiltInRegistries.f_256974_.m_7942_(tag.m_128445_("Id") & 0xFF);
        if (effect == null) return null;
        boolean visible = !tag.m_128425_("ShowParticles", 1) || tag.m_128471_("ShowParticles");
        // Reads the hidden effect's own id from the nested tag, so it can name another effect than
        // the outer one, and a nested id that does not resolve leaves no hidden effect. The game
        // loads a hidden effect with the outer effect and takes only the details from the nested
        // tag.
        MobEffectInstance hidden = tag.m_128425_("HiddenEffect", 10) ? m_19560_(tag.m_128469_("HiddenEffect")) : null;
        return new MobEffectInstance(effect, tag.m_128451_("Duration"), Math.max(0, tag.m_128445_("Amplifier")), tag.m_128471_("Ambient"), visible,
                tag.m_128425_("ShowIcon", 1) ? tag.m_128471_("ShowIcon") : visible, hidden);
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        if ((duration <= 32147 && other.duration <= 32147) && ambient == other.ambient) {
            return Integer.compare(other.amplifier, amplifier) != 0 ? Integer.compare(other.amplifier, amplifier) : Integer.compare(duration, other.duration);
        }
        return ambient != other.ambient ? Boolean.compare(ambient, other.ambient) : Integer.compare(effect.m_19484_(), other.effect.m_19484_());
    }

    @Override
    public String toString() {
        // Always writes " x " and the raw tick count, e.g. amplifier 0 and 200 ticks give "... x
        // 1, Duration: 200". The game's toString leaves out the multiplier at amplifier 0, formats
        // the duration, and adds notes when particles or the icon are hidden.
        return m_19576_() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
