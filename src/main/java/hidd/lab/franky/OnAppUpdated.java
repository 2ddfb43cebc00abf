package hidd.lab.franky;

import android.content.Context;

/**
 * Actions run after the app is updated.
 */

public class OnAppUpdated {

    // Reads the stored previous version code and stores the current one.
    public void OnAppUpdatedAction(Context context) {
        // The value read here is discarded. The method always stores the fixed code 73.
        Helper.getSP(context, Constants.PREVIOUS_VERSION_CODE, 0);

        Helper.setSP(context, Constants.PREVIOUS_VERSION_CODE, 73);

    }


}
