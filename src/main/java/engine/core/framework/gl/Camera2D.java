/*
 * Maps a fixed world of frustumWidth by frustumHeight units onto the whole GL surface, and turns
 * touch positions back into those units. setViewportAndMatrices sets an orthographic projection
 * with y 0 at the top, resets the modelview and enables 2D texturing, so it must run on the GL
 * thread before drawing.
 */
package engine.core.framework.gl;

import com.obvora.framework.impl.GLGame;

import javax.microedition.khronos.opengles.GL10;

/**
 * A 2D camera showing a frustumWidth x frustumHeight world with its origin at the top left and y
 * growing downward.
 */
public class Camera2D {
	public final float frustumWidth, frustumHeight;
	private final GLGame game;

	public Camera2D(GLGame game, float frustumWidth, float frustumHeight) {
		this.game = game;
		this.frustumWidth = frustumWidth;
		this.frustumHeight = frustumHeight;
	}

	public void setViewportAndMatrices() {
		GL10 gl = game.getGL();
		gl.glViewport(0, 0, surfaceWidth(), surfaceHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Passing frustumHeight as bottom and 0 as top flips y, so world y grows downward like
		// touch coordinates.
		gl.glOrthof(0, frustumWidth, frustumHeight, 0, 1, -1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	public float touchToWorldX(float screenX) {
		// This is a pure scale with no offset: on a 720-pixel-wide surface with a 480-unit world,
		// screenX 360 becomes 240.
		return screenX * frustumWidth / surfaceWidth();
	}

	public float touchToWorldY(float screenY) {
		return screenY * frustumHeight / surfaceHeight();
	}

	private int surfaceWidth() {
		int w = game.getWidth();
		// Zero means onSurfaceChanged has not run yet, so the view's own laid-out size is used
		// instead.
		return w != 0 ? w : game.glView.getWidth();
	}

	private int surfaceHeight() {
		int h = game.getHeight();
		return h != 0 ? h : game.glView.getHeight();
	}
}
