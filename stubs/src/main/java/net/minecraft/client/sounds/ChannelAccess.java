// Stand-in of Minecraft 1.20.1 (net.minecraft.client.sounds.ChannelAccess), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;
import java.util.function.Consumer;

public class ChannelAccess {
    public ChannelHandle hostCreate() { // host
        return new ChannelHandle(new Channel());
    }

    public static class ChannelHandle {
        private final Channel channel;

        ChannelHandle(Channel channel) {
            this.channel = channel;
        }

        public void m_120154_(Consumer<Channel> task) {
            // Runs at once on the calling thread; Minecraft queues it on the sound executor.
            task.accept(channel);
        }

        public Channel hostChannel() { // host
            return channel;
        }
    }
}
