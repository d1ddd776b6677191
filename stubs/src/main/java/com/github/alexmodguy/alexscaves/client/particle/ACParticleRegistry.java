// Stand-in of another mod (com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.client.particle;

public class ACParticleRegistry {
}
