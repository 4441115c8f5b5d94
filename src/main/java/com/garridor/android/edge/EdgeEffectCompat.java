package com.garridor.android.edge;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;

/**
 * A wrapper that picks one delegate per process and keeps the effect as an Object. Callers
 * therefore never touch the EdgeEffect type, which exists only from API 14.
 */
public class EdgeEffectCompat {
	interface EdgeEffectDelegate {
		Object createEffect(Context context);

		void setSize(Object effect, int width, int height);

		boolean isFinished(Object effect);

		boolean onPull(Object effect, float deltaDistance);

		boolean draw(Object effect, Canvas canvas);

		void finish(Object effect);

		boolean release(Object effect);
	}

	/**
	 * Chosen once in the static block and shared by all instances. Each instance holds only its
	 * own effect object.
	 */
	private static EdgeEffectDelegate impl;
	private Object effect;

	static {
		// Below API 14 a no-op delegate is used, so effect stays null and every call returns its
		// fixed default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			impl = new EdgeEffectV14Delegate();
		else
			impl = new NoOpEdgeEffectImpl();
	}

	public EdgeEffectCompat(Context context) {
		effect = impl.createEffect(context);
	}

	/**
	 * Set the size of this edge effect in pixels.
	 * 
	 * @param width
	 *            Effect width in pixels
	 * @param height
	 *            Effect height in pixels
	 */
	public void setSize(int width, int height) {
		impl.setSize(effect, width, height);
	}

	/**
	 * Reports if this EdgeEffect's animation is finished. If this method
	 * returns false after a call to onPull() it will be necessary to redraw.
	 * 
	 * @return true if animation is finished, false if drawing should continue
	 *         on the next frame.
	 */
	public boolean isFinished() {
		return impl.isFinished(effect);
	}

	/**
	 * Immediately finish the current animation. After this call
	 * {@link #isFinished()} will return true.
	 */
	public void finish() {
		impl.finish(effect);
	}

	/**
	 * A view should call this when content is pulled away from an edge by the
	 * user. This will update the state of the current visual effect and its
	 * associated animation. The host view should always
	 * {@link android.view.View#invalidate()} after this and draw the results
	 * accordingly.
	 * 
	 * @param deltaDistance
	 *            Change in distance since the last call. Values may be 0
	 *            (no change) to 1.f (full length of the view) or negative
	 *            values to express change back toward the edge reached
	 *            to initiate the effect.
	 */
	public boolean onPull(float deltaDistance) {
		return impl.onPull(effect, deltaDistance);
	}

	/**
	 * Call when the object is released after being pulled. This will begin the
	 * "release" effect of the EdgeEffect.
	 */
	public boolean release() {
		return impl.release(effect);
	}

	/**
	 * Draw into the provided canvas. Assumes that the canvas has been rotated
	 * accordingly and the size has been set. The effect will be drawn the full
	 * width of X=0 to X=width, beginning from Y=0 and extending to some factor>
	 * 1.f of height.
	 * 
	 * @param canvas
	 *            Canvas to draw into
	 * @return true if drawing should continue beyond this frame to continue the
	 *         animation
	 */
	public boolean draw(Canvas canvas) {
		return impl.draw(effect, canvas);
	}

	// Compat implementations
	static class NoOpEdgeEffectImpl implements EdgeEffectDelegate {

		@Override
		public Object createEffect(Context context) {
			return null;
		}

		@Override
		public void setSize(Object effect, int width, int height) {}

		@Override
		public boolean isFinished(Object effect) {
			return true;
		}

		@Override
		public boolean onPull(Object effect, float deltaDistance) {
			return false;
		}

		@Override
		public boolean draw(Object effect, Canvas canvas) {
			return false;
		}

		@Override
		public void finish(Object effect) {}

		@Override
		public boolean release(Object effect) {
			return false;
		}
	}

	/**
	 * Forwards to EdgeEffectV14 in a separate class, so EdgeEffect is loaded only once this
	 * delegate is chosen.
	 */
	static class EdgeEffectV14Delegate implements EdgeEffectDelegate {

		@Override
		public Object createEffect(Context context) {
			return EdgeEffectV14.createEffect(context);
		}

		@Override
		public void setSize(Object effect, int width, int height) {
			EdgeEffectV14.setSize(effect, width, height);
		}

		@Override
		public boolean isFinished(Object effect) {
			return EdgeEffectV14.isFinished(effect);
		}

		@Override
		public void finish(Object effect) {
			EdgeEffectV14.finish(effect);
		}

		@Override
		public boolean onPull(Object effect, float deltaDistance) {
			return EdgeEffectV14.onPull(effect, deltaDistance);
		}

		@Override
		public boolean release(Object effect) {
			return EdgeEffectV14.release(effect);
		}

		@Override
		public boolean draw(Object effect, Canvas canvas) {
			return EdgeEffectV14.draw(effect, canvas);
		}

	}
}
