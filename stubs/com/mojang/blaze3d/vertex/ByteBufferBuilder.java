// Stand-in for Mojang's native vertex byte buffer: only its capacity is kept.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    private final int capacity;

    public ByteBufferBuilder(int capacity) { this.capacity = capacity; }

    public int capacity() { return capacity; }
    @Override public void close() {}
}
