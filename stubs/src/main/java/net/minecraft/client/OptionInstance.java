// Stand-in of Minecraft 1.20.1 (net.minecraft.client.OptionInstance), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client;

/**
 * Unlike Minecraft, stores without validation or callback.
 */
public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T m_231551_() {
        return value;
    }

    public void m_231514_(T value) {
        this.value = value;
    }
}
