package phone;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow for running the shell's TabHost: lets the real TabHost.TabSpec keep its
 * indicator and content (the tab's activity intent).
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
