/*
 * Lets callers use the hour and minute accessors on any API level. On API 23 and up they go to the
 * newer TimePicker methods, and below that to the older current-hour and current-minute methods.
 */
package hidd.lab.franky;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TimePicker;

public class TimePickerCompat extends TimePicker {

    public TimePickerCompat(Context context) {
        super(context);
    }

    public TimePickerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePickerCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimePickerCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setHour(int hour) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.setHour(hour);
        } else {
            super.setCurrentHour(hour);
        }
    }

    @Override
    public void setMinute(int minute) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.setMinute(minute);
        } else {
            super.setCurrentMinute(minute);
        }
    }

    /**
     * Below API 23 the older getter returns an Integer, which is unboxed here to match the int
     * return type; getMinute works the same way.
     */
    @Override
    public int getHour() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return super.getHour();
        } else {
            return super.getCurrentHour();
        }
    }

    @Override
    public int getMinute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return super.getMinute();
        } else {
            return super.getCurrentMinute();
        }
    }
}
