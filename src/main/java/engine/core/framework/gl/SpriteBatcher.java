/*
 * Buffers sprite quads in a float array and sends them to GL only when the texture changes, the
 * buffer fills or endBatch is called. Callers run beginBatch, any number of drawSprite calls, then
 * endBatch, all on the GL thread. The colour from setColor is copied into each vertex as it is
 * added. The index buffer is built once, because every quad uses the same two-triangle pattern
 * offset by four vertices per sprite.
 */
package engine.core.framework.gl;

import com.obvora.framework.impl.GLGame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collects sprites that share a texture and draws them with one glDrawElements call. Each
 * vertex is x, y, r, g, b, a, u, v.
 */
public class SpriteBatcher {
	private static final int VERTEX_FLOATS = 8;
	private static final int SPRITE_FLOATS = 4 * VERTEX_FLOATS;
	/**
	 * This is the byte step between consecutive vertices: 8 floats of 4 bytes gives 32, and every
	 * gl*Pointer call in flush uses it.
	 */
	private static final int STRIDE = VERTEX_FLOATS * 4;

	private final GLGame game;
	private final int maxSprites;
	private final float[] verticesBuffer;
	private final FloatBuffer vertices;
	private final ShortBuffer indices;
	private int numSprites;
	private Texture currentTexture;
	private float r = 1, g = 1, b = 1, a = 1;

	public SpriteBatcher(GLGame game, int maxSprites) {
		this.game = game;
		this.maxSprites = maxSprites;
		verticesBuffer = new float[maxSprites * SPRITE_FLOATS];
		// The GL pointer calls read direct buffers in native byte order. Vertices are first
		// written to the float array and copied into this buffer during flush.
		vertices = ByteBuffer.allocateDirect(verticesBuffer.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Each sprite needs six indices of 2 bytes each.
		indices = ByteBuffer.allocateDirect(maxSprites * 6 * 2)
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int i = 0; i < maxSprites; i++) {
			// Sprite i uses vertices 4i to 4i+3 as triangles (0,1,2) and (2,3,0), so sprite 1
			// gives 4,5,6,6,7,4. The indices are read as unsigned 16-bit values, so the short cast
			// keeps them correct for up to 16384 sprites.
			short v = (short) (i * 4);
			indices.put(v).put((short) (v + 1)).put((short) (v + 2));
			indices.put((short) (v + 2)).put((short) (v + 3)).put(v);
		}
		// flip sets the limit at the filled length and the position at 0.
		indices.flip();
	}

	public void beginBatch() {
		numSprites = 0;
		currentTexture = null;
		// Resetting the tint here stops a colour set in one batch from carrying into the next.
		setColor(1, 1, 1, 1);
	}

	/**
	 * Tint of the sprites drawn after this call.
	 */
	public void setColor(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public void drawSprite(float cx, float cy, float width, float height, TextureRegion region) {
		float hw = width / 2;
		float hh = height / 2;
		float x1 = cx - hw, y1 = cy - hh, x2 = cx + hw, y2 = cy + hh;
		addSprite(x1, y1, x2, y1, x2, y2, x1, y2, region);
	}

	/**
	 * Rotated by angleDeg about the centre.
	 */
	public void drawSprite(float cx, float cy, float width, float height, float angleDeg,
			TextureRegion region) {
		float hw = width / 2;
		float hh = height / 2;
		double rad = Math.toRadians(angleDeg);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		// Each corner (±hw, ±hh) is rotated and added to the centre. With hw 2, hh 1 and 90
		// degrees, the top-left corner lands at (cx + 1, cy - 2). In this y-down world a positive
		// angle turns the sprite clockwise on screen.
		addSprite(cx + (-hw * cos + hh * sin), cy + (-hw * sin - hh * cos),
				cx + (hw * cos + hh * sin), cy + (hw * sin - hh * cos),
				cx + (hw * cos - hh * sin), cy + (hw * sin + hh * cos),
				cx + (-hw * cos - hh * sin), cy + (-hw * sin + hh * cos), region);
	}

	public void endBatch() {
		flush();
	}

	/**
	 * Corners in order top-left, top-right, bottom-right, bottom-left.
	 */
	private void addSprite(float x1, float y1, float x2, float y2, float x3, float y3, float x4,
			float y4, TextureRegion region) {
		// A region without a texture adds nothing, so it never starts or splits a batch.
		if (region.texture == null)
			return;
		// Flushing before the switch draws every queued sprite with the texture it was added with.
		// A full buffer flushes the same way, so numSprites never exceeds maxSprites.
		if (region.texture != currentTexture || numSprites == maxSprites) {
			flush();
			currentTexture = region.texture;
		}
		// Each sprite takes 32 floats, so sprite 3 starts at index 96.
		int i = numSprites * SPRITE_FLOATS;
		// u1/v1 go to the top-left corner and u2/v2 to the bottom-right, so the region's top-left
		// texel lands at the sprite's top-left corner.
		i = putVertex(i, x1, y1, region.u1, region.v1);
		i = putVertex(i, x2, y2, region.u2, region.v1);
		i = putVertex(i, x3, y3, region.u2, region.v2);
		putVertex(i, x4, y4, region.u1, region.v2);
		numSprites++;
	}

	/**
	 * Writes one vertex in x, y, r, g, b, a, u, v order and returns the index just past it.
	 */
	private int putVertex(int i, float x, float y, float u, float v) {
		float[] buf = verticesBuffer;
		buf[i++] = x;
		buf[i++] = y;
		buf[i++] = r;
		buf[i++] = g;
		buf[i++] = b;
		buf[i++] = a;
		buf[i++] = u;
		buf[i++] = v;
		return i;
	}

	private void flush() {
		// With nothing queued, no GL call is made and the count stays at zero.
		if (numSprites == 0 || currentTexture == null) {
			numSprites = 0;
			return;
		}
		GL10 gl = game.getGL();
		// The direct buffer is refilled from the array on every flush.
		vertices.clear();
		vertices.put(verticesBuffer, 0, numSprites * SPRITE_FLOATS);
		vertices.flip();
		currentTexture.bind();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Positions count in floats: colour starts 2 floats into each vertex and texture
		// coordinates start at 6. Each gl*Pointer call reads the buffer at its current position.
		vertices.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, STRIDE, vertices);
		vertices.position(2);
		gl.glColorPointer(4, GL10.GL_FLOAT, STRIDE, vertices);
		vertices.position(6);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, STRIDE, vertices);
		indices.position(0);
		// Each sprite is two triangles of three indices.
		gl.glDrawElements(GL10.GL_TRIANGLES, numSprites * 6, GL10.GL_UNSIGNED_SHORT, indices);
		// The client states are switched off again so later GL code does not read these arrays.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		numSprites = 0;
	}
}
