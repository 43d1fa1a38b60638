/*
 * Base for one game screen: GLGame calls update then present each frame, resume on a new surface,
 * pause from onPause and dispose from onDestroy.
 */
package com.obvora.framework;

import com.obvora.framework.impl.GLGame;

/**
 * One screen of a GLGame. The game calls update then present once per frame on the GL thread.
 */
public abstract class Screen {
	protected final GLGame game;

	public Screen(GLGame game) {
		this.game = game;
	}

	public abstract void update(float deltaTime);

	public abstract void present(float deltaTime);

	public abstract void pause();

	public abstract void resume();

	public abstract void dispose();
}
