/* Stand-in for the Aviary SDK's EasingManager (not served by any registry here): only the members its files call; the served easing library (it.sephiroth.android.library.easing) does the work. */
package com.aviary.android.feather.library.utils;

import it.sephiroth.android.library.easing.Easing;

/**
 * Eases a value from a start to an end over a duration, telling the callback each step.
 */
public class EasingManager {

	public interface EasingCallback extends it.sephiroth.android.library.easing.EasingManager.EasingCallback {
	}

	public enum EaseType {
		EaseIn, EaseOut
	}

	private final it.sephiroth.android.library.easing.EasingManager mManager;

	public EasingManager( EasingCallback callback ) {
		mManager = new it.sephiroth.android.library.easing.EasingManager( callback );
	}

	public void start( Class<? extends Easing> clazz, EaseType type, double fromValue, double endValue, int durationMillis ) {
		mManager.start( clazz, it.sephiroth.android.library.easing.EasingManager.EaseType.valueOf( type.name() ), fromValue, endValue, durationMillis );
	}
}
