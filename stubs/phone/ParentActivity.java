package phone;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric shadow for running the shell's TabHost: getParent() of a tab's activity returns the
 * shell that holds it (the real parent), as on a device. As on a device, a tab's activity asks for a
 * result under its embedded id, and the answer goes through the parent's dispatchActivityResult
 * (an ActivityGroup hands it to that child). A tab's activity that finishes (e.g. on the back key, which
 * goes to the focused tab's window) finishes its parent, as Activity.finish does on a device.
 */
@Implements(Activity.class)
public class ParentActivity extends ShadowActivity {

	@RealObject
	Activity real;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(real, "mParent");
	}

	@Implementation
	protected void finish() {
		if (getParent() != null)
			getParent().finishFromChild(real);
		else
			super.finish();
	}

	@Implementation
	protected void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
		real.startActivityForResult((String) ReflectionHelpers.getField(child, "mEmbeddedID"), intent, requestCode,
				options);
	}

	@Implementation
	protected void dispatchActivityResult(String who, int requestCode, int resultCode, Intent data, String reason) {
		ReflectionHelpers.callInstanceMethod(real, "dispatchActivityResult", ClassParameter.from(String.class, who),
				ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
				ClassParameter.from(Intent.class, data), ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, reason));
	}
}
