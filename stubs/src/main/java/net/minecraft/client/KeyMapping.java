// Stand-in of Minecraft 1.20.1 (net.minecraft.client.KeyMapping), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Set<Integer> HELD = new HashSet<>();
    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private final IKeyConflictContext conflictContext;
    private final KeyModifier keyModifier;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this(name, context, KeyModifier.NONE, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, KeyModifier modifier, InputConstants.Type type, int keyCode,
                      String category) {
        this.name = name;
        this.category = category;
        this.conflictContext = context;
        this.keyModifier = modifier;
        this.key = type.m_84895_(keyCode);
        this.defaultKey = key;
        ALL.put(name, this);
    }

    public boolean m_90857_() {
        return isDown && conflictContext.isActive() && keyModifier.isActive(conflictContext);
    }

    public void m_7249_(boolean down) {
        isDown = down;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String m_90860_() {
        return name;
    }

    public String m_90858_() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public InputConstants.Key m_90861_() {
        return defaultKey;
    }

    public void m_90848_(InputConstants.Key key) {
        this.key = key;
    }

    public IKeyConflictContext getKeyConflictContext() {
        return conflictContext;
    }

    public KeyModifier getKeyModifier() {
        return keyModifier;
    }

    public boolean m_90862_() {
        return key.equals(InputConstants.f_84822_);
    }

    public boolean m_90850_(KeyMapping other) {
        return key.equals(other.key);
    }

    public boolean m_90832_(int keysym, int scancode) {
        // The scancode is ignored here, unlike Minecraft, which matches a scancode binding by it
        // when the key code is unknown.
        return key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keysym;
    }

    public boolean m_90830_(int button) {
        return key.m_84868_() == InputConstants.Type.MOUSE && key.m_84873_() == button;
    }

    public Component m_90863_() {
        Component name = key.m_84875_();
        return keyModifier == KeyModifier.NONE ? name
                : Component.m_237113_(keyModifier.name().charAt(0) + keyModifier.name().substring(1).toLowerCase() + " + ").m_7220_(name);
    }

    /** The bound key's name for a keybind component (the game's key resolver). */
    public static Supplier<Component> m_90842_(String name) {
        KeyMapping mapping = ALL.get(name);
        return mapping == null ? () -> Component.m_237115_(name) : mapping::m_90863_;
    }

    @Override
    public int compareTo(KeyMapping other) {
        // Raw names and categories are compared here, unlike Minecraft, which compares translated
        // names and orders categories by a fixed category order.
        return category.equals(other.category) ? name.compareTo(other.name) : category.compareTo(other.category);
    }

    /** Whether the host holds that GLFW key (any mapping or none). */
    public static boolean hostIsDown(int glfwKey) { // host
        return HELD.contains(glfwKey);
    }

    /** A key goes down: an open screen gets it, otherwise every mapping on it is set down and clicked. */
    public static void hostPress(int glfwKey) { // host
        HELD.add(glfwKey);
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91080_ != null) {
            mc.f_91080_.m_7933_(glfwKey, 0, 0);
            // The screen may have closed (or swapped) itself on the key.
            if (mc.f_91080_ != null && glfwKey >= 32 && glfwKey < 127) {
                char typed = (char) glfwKey;
                mc.f_91080_.m_5534_(hostIsDown(340) || hostIsDown(344) ? typed : Character.toLowerCase(typed), 0);
            }
            return;
        }
        hostClick(InputConstants.Type.KEYSYM.m_84895_(glfwKey));
    }

    public static void hostRelease(int glfwKey) { // host
        HELD.remove(glfwKey);
        hostSet(InputConstants.Type.KEYSYM.m_84895_(glfwKey), false);
    }

    static void hostClick(InputConstants.Key key) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) {
                mapping.isDown = true;
                if (mapping.keyModifier.isActive(mapping.conflictContext)) mapping.clickCount++;
            }
        }
    }

    static void hostSet(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL.values()) if (mapping.key.equals(key)) mapping.isDown = down;
    }

    public static Collection<KeyMapping> hostAll() { // host
        return ALL.values();
    }
}
