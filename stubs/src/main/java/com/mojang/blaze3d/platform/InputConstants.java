// Stand-in of Minecraft 1.20.1 (com.mojang.blaze3d.platform.InputConstants), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);

    /** True while the host holds that GLFW key down. */
    public static boolean m_84830_(long window, int key) {
        // Ignores the window argument, where Minecraft asks GLFW for the key's state on that
        // window.
        return KeyMapping.hostIsDown(key);
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type m_84868_() {
            return type;
        }

        public int m_84873_() {
            return value;
        }

        public String m_84874_() {
            return name;
        }

        public Component m_84875_() {
            // Shows printable codes as their own character, where Minecraft asks GLFW for the
            // layout's key name.
            if (type == Type.KEYSYM && value >= 32 && value <= 96 && value != 32) return Component.m_237113_(String.valueOf((char) value));
            return Component.m_237115_(name);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key other && type == other.type && value == other.value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key m_84895_(int value) {
            return map.computeIfAbsent(value, v -> new Key(v < 0 ? prefix + ".unknown" : this == MOUSE ? prefix + "." + (v + 1)
                    : prefix + "." + keyName(v), this, v));
        }

        private static String keyName(int glfwKey) {
            return switch (glfwKey) {
                case 32 -> "space";
                case 256 -> "escape";
                case 257 -> "enter";
                case 258 -> "tab";
                case 259 -> "backspace";
                case 280 -> "caps.lock";
                case 340 -> "left.shift";
                case 341 -> "left.control";
                case 342 -> "left.alt";
                case 344 -> "right.shift";
                case 345 -> "right.control";
                case 346 -> "right.alt";
                case 59 -> "semicolon";
                case 96 -> "grave.accent";
                // Only these keys and letters get names, while Minecraft's table names every GLFW
                // key.
                default -> glfwKey >= 33 && glfwKey <= 95 ? String.valueOf((char) Character.toLowerCase(glfwKey)) : "key" + glfwKey;
            };
        }
    }
}
