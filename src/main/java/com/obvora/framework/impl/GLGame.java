/*
 * Runs a game in a full-screen activity whose GLSurfaceView uses this object as its renderer, so
 * update, present and resume all run on the GL thread. onCreate builds the view and the Audio. The
 * first onSurfaceCreated asks the subclass for the start screen, and later ones resume the
 * existing screen. onSurfaceChanged records the size that getWidth and getHeight report, and
 * onDrawFrame times each frame. The GL10 kept in onSurfaceCreated is what getGL returns, so
 * texture and drawing code works only after that callback.
 */
package com.obvora.framework.impl;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obvora.framework.Screen;

import engine.core.framework.Audio;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A full-screen activity whose GLSurfaceView renders the current Screen. The screen comes from
 * getStartScreen on the first onSurfaceCreated and is resumed on later ones.
 */
public abstract class GLGame extends Activity implements GLSurfaceView.Renderer {
	public GLSurfaceView glView;
	public FrameLayout frameLayout;
	private Audio audio;
	private Screen screen;
	private GL10 gl;
	private int width;
	private int height;
	private long lastFrameTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		glView = new GLSurfaceView(this);
		glView.setRenderer(this);
		frameLayout = new FrameLayout(this);
		frameLayout.addView(glView);
		setContentView(frameLayout);
		audio = new Audio(this);
	}

	public abstract Screen getStartScreen();

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.gl = gl;
		// A null screen means this is the first surface. A later call means the GL context was
		// created again, so the existing screen gets resume instead of a new start screen.
		if (screen == null)
			screen = getStartScreen();
		else
			screen.resume();
		// Restarting the clock here keeps the first frame's deltaTime from including the time the
		// surface was gone.
		lastFrameTime = SystemClock.uptimeMillis();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.uptimeMillis();
		// Milliseconds become seconds, so 16 ms between frames gives 0.016.
		float deltaTime = (now - lastFrameTime) / 1000.0f;
		lastFrameTime = now;
		if (screen != null) {
			screen.update(deltaTime);
			screen.present(deltaTime);
		}
	}

	@Override
	public void onPause() {
		// The screen is paused before the GL view, and this runs on the UI thread rather than the
		// GL thread.
		if (screen != null)
			screen.pause();
		glView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		glView.onResume();
	}

	@Override
	public void onDestroy() {
		if (screen != null)
			screen.dispose();
		super.onDestroy();
	}

	public GL10 getGL() {
		return gl;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Audio getAudio() {
		return audio;
	}
}
