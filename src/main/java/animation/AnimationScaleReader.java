/*
 * Reads the global animator duration scale setting, returning 1.0 when it is not set.
 */
package animation;

import android.content.ContentResolver;
import android.provider.Settings;

public class AnimationScaleReader  {

	public float getAnimatorDurationScale(ContentResolver resolver) {
		return Settings.Global.getFloat(resolver, Settings.Global.ANIMATOR_DURATION_SCALE,1.0f);
	}
	
}
