/*
 * Turns a pixel rectangle of a texture into u and v coordinates between 0 and 1 by dividing by the
 * texture's pixel size, and keeps the pixel width and height. The public texture constructor reads
 * texture.width and texture.height, so the Texture must already be loaded.
 */
package engine.core.framework.gl;

/**
 * A rectangle of a texture, in pixels, kept as texture coordinates. v grows downward like the
 * bitmap's rows.
 */
public class TextureRegion {
	public final Texture texture;
	public final float u1, v1, u2, v2, width, height;

	public TextureRegion(Texture texture, float x, float y, float width, float height) {
		this(texture, texture.width, texture.height, x, y, width, height);
	}

	/**
	 * A region with no texture; SpriteBatcher skips it.
	 */
	public TextureRegion(float texWidth, float texHeight, float x, float y, float width, float height) {
		this(null, texWidth, texHeight, x, y, width, height);
	}

	private TextureRegion(Texture texture, float texWidth, float texHeight, float x, float y,
			float width, float height) {
		this.texture = texture;
		// For example, in a 512-pixel texture a 32 by 48 cell at x 32, y 96 gives u 0.0625 to
		// 0.125 and v 0.1875 to 0.28125.
		this.u1 = x / texWidth;
		this.v1 = y / texHeight;
		this.u2 = (x + width) / texWidth;
		this.v2 = (y + height) / texHeight;
		this.width = width;
		this.height = height;
	}
}
