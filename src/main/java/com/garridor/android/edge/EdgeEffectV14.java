/*
 * Static helpers that let EdgeEffectCompat drive a platform EdgeEffect held as a plain Object.
 * Each call casts the object, so anything that is not an EdgeEffect throws ClassCastException.
 */
package com.garridor.android.edge;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

class EdgeEffectV14 {
	
	public static Object createEffect(Context context) {
		return new EdgeEffect(context);
	}

	public static void setSize(Object effect, int width, int height) {
		((EdgeEffect) effect).setSize(width, height);
	}

	public static boolean isFinished(Object effect) {
		return ((EdgeEffect) effect).isFinished();
	}

	public static void finish(Object effect) {
		((EdgeEffect) effect).finish();
	}

	public static boolean onPull(Object effect, float deltaDistance) {
		((EdgeEffect) effect).onPull(deltaDistance);
		// Returns true on every pull, whatever state the effect is in.
		return true;
	}
	
	public static boolean release(Object effect){
		EdgeEffect eff = (EdgeEffect)effect;
		eff.onRelease();
		// After onRelease, the result tells whether the effect has already finished.
		return eff.isFinished();		
	}

	public static boolean draw(Object effect, Canvas canvas) {
		return ((EdgeEffect) effect).draw(canvas);
	}
}
