package phone;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric shadow for running the shell's TabHost: getParent() of a tab's activity returns the
 * shell that holds it (the real parent), as on a device.
 */
@Implements(Activity.class)
public class ParentActivity extends ShadowActivity {

	@RealObject
	Activity real;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(real, "mParent");
	}
}
