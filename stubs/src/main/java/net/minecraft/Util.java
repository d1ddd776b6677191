// Stand-in of Minecraft 1.20.1 (net.minecraft.Util), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft;

import java.util.UUID;
import java.util.function.Consumer;

public class Util {

    public static long m_137550_() { return System.nanoTime() / 1000000L; }
    public static <T> T m_137469_(T object, Consumer<? super T> init) { init.accept(object); return object; }
}
