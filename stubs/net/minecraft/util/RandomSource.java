// Stand-in for Minecraft's random source: a seeded java.util.Random behind the game's interface.
package net.minecraft.util;

import java.util.Random;

/**
 * Offers only these five draws; Minecraft's interface also has seeding, Gaussian and forking
 * methods.
 */
public interface RandomSource {
    static RandomSource create() { return new Simple(new Random()); }
    static RandomSource create(long seed) { return new Simple(new Random(seed)); }

    int nextInt();
    int nextInt(int bound);
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();

    final class Simple implements RandomSource {
        private final Random random;
        Simple(Random random) { this.random = random; }
        public int nextInt() { return random.nextInt(); }
        public int nextInt(int bound) { return random.nextInt(bound); }
        public boolean nextBoolean() { return random.nextBoolean(); }
        public float nextFloat() { return random.nextFloat(); }
        public double nextDouble() { return random.nextDouble(); }
    }
}
