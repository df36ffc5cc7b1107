/*
 * AppCompat variant of the basic demo activity. Like the plain one, it only sets its content view
 * from the named layout.
 */
package PACKAGE_NAME.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import PACKAGE_NAME.R;

public class ACTIVITY_NAME extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.LAYOUT_NAME);
    }
}
