package phone;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Robolectric shadow for running the shell's TabHost: lets the real TabActivity find its TabHost
 * and start the tabs' activities through its LocalActivityManager.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
