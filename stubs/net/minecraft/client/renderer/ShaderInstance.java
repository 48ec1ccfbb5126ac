// Stand-in for Minecraft's compiled shader program: only its name (no GL program).
package net.minecraft.client.renderer;

public class ShaderInstance implements AutoCloseable {
    private final String name;

    public ShaderInstance(String name) { this.name = name; }

    public String getName() { return name; }
    @Override public void close() {}
}
