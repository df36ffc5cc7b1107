/*
 * Main activity of the basic demo. It sits in the activities subpackage, so R has to be imported
 * from the root package.
 */
package PACKAGE_NAME.activities;

import android.app.Activity;
import android.os.Bundle;

import PACKAGE_NAME.R;

public class ACTIVITY_NAME extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.LAYOUT_NAME);
    }
}
