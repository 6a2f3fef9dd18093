/*
 * Holds one atlas region: the shared texture it is cut from and its corner coordinates, which
 * getTextureRect returns as a new array in the u0, v0, u1, v1 order that drawQuad reads.
 */
package in.bravebex.common.components;

/**
 * A named rectangle of a texture atlas, in texture coordinates (0..1).
 */
public class Sprite {
    private final String name;
    private final SharedTexture texture;
    final float u0, v0, u1, v1;

    Sprite(String name, SharedTexture texture, float u0, float v0, float u1, float v1) {
        this.name = name;
        this.texture = texture;
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;
    }

    public String getName() {
        return name;
    }

    public SharedTexture getTexture() {
        return texture;
    }

    public float[] getTextureRect() {
        return new float[]{u0, v0, u1, v1};
    }
}
