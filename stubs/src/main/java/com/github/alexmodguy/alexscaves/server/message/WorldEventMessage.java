// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.message.WorldEventMessage), for building and running the mod without the real product: only what the Wukong mod uses.
package com.github.alexmodguy.alexscaves.server.message;

/**
 * This record only holds the event type and block coordinates; it has no encode, decode or handle
 * methods. The mod's message is sent over the network and acted on when it arrives.
 */
public record WorldEventMessage(int eventType, int blockX, int blockY, int blockZ) {
}
