/*
 * Creates a GL texture name, uploads a bitmap into it with linear filtering and records its size.
 * The bitmap is either decoded from an asset for the upload or supplied by the caller. Both
 * constructors upload at once through game.getGL, so they must run on the GL thread after
 * onSurfaceCreated. reload repeats the whole upload into a fresh name.
 */
package engine.core.framework.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.obvora.framework.impl.GLGame;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * An OpenGL texture made from an asset image, or from a bitmap the caller drew.
 */
public class Texture {
	public int width, height;
	private final GLGame game;
	private final String fileName;
	private final Bitmap bitmap;
	private int textureId;

	/**
	 * Throws a RuntimeException when the asset can't be read.
	 */
	public Texture(GLGame game, String fileName) {
		this.game = game;
		this.fileName = fileName;
		this.bitmap = null;
		load();
	}

	/**
	 * Keeps the bitmap so reload can upload it again.
	 */
	public Texture(GLGame game, Bitmap bitmap) {
		this.game = game;
		this.fileName = null;
		this.bitmap = bitmap;
		load();
	}

	private void load() {
		Bitmap bmp = bitmap;
		if (bmp == null) {
			// An asset texture decodes a fresh bitmap on every load, so reload works without
			// keeping the pixels.
			try (InputStream in = game.getAssets().open(fileName)) {
				bmp = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
			}
		}
		GL10 gl = game.getGL();
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		textureId = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Unbinding here means bind must be called before drawing with this texture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		width = bmp.getWidth();
		height = bmp.getHeight();
		// Only a bitmap decoded here is recycled; the caller's bitmap is kept for reload.
		if (bmp != bitmap)
			bmp.recycle();
	}

	/**
	 * Uploads again after the GL context was lost.
	 */
	public void reload() {
		load();
	}

	/**
	 * SpriteBatcher.flush calls this before drawing each batch.
	 */
	public void bind() {
		game.getGL().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}
}
