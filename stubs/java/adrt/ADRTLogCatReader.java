package adrt;

import android.content.Context;

/**
 * Stand-in for the IDE's log bridge, which only exists when the app is built by the IDE on a phone.
 * It forwards nothing.
 */
public class ADRTLogCatReader {

    public static void onContext(Context context, String idePackage) {
    }
}
