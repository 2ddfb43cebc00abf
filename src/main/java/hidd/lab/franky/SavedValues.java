package hidd.lab.franky;

import android.content.Context;
import android.content.ContextWrapper;

import hidd.lab.franky.utils.BRFileUtils;

class SavedValues {
    int id;
    int isRmdUiEnabled;                                                         //value flag to know if the reminder UI was enabled
    int sex;
    String imgUri;

    /**
     * imgUri starts at the default drawable image URI. The int fields start at 0.
     */
    SavedValues(Context context) {
        this.imgUri = BRFileUtils.getDefaultImageDrawableURI(new ContextWrapper(context));
    }
}
