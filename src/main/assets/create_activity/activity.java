/*
 * Template for a plain platform Activity that only inflates its layout. The upper-case names are
 * filled in when an activity is created.
 */
package PACKAGE_NAME;

import android.app.Activity;
import android.os.Bundle;

public class ACTIVITY_NAME extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.LAYOUT_NAME);
    }
}
