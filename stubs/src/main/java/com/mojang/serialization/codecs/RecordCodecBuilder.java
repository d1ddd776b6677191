// Stand-in of Mojang's libraries (com.mojang.serialization.codecs.RecordCodecBuilder), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
