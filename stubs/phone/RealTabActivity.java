package phone;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow for running the shell's TabHost: lets the real TabActivity find its TabHost
 * and start the tabs' activities through its LocalActivityManager; as the shell is an Activity too, it
 * takes ParentActivity's parts (its own activity and its children's results).
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ParentActivity {
}
