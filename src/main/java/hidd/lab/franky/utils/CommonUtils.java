/*
 * Checks whether a ViewGroup directly contains a child with a given id.
 */
package hidd.lab.franky.utils;

import android.view.View;
import android.view.ViewGroup;

public class CommonUtils {
    public static boolean hasChildrenWithId(ViewGroup viewGroup, int targetId) {
        // Only direct children are checked; nested descendants are not searched.
        for (int count = 0; count < viewGroup.getChildCount(); count++) {
            View childView = viewGroup.getChildAt(count);
            if (childView.getId() == targetId) {
                return true;
            }
        }
        return false;
    }

}
