// Stand-in for mobi.upod's TimeDurationPicker: a view for choosing a duration, here as hours and
// minutes.
package mobi.upod.timedurationpicker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimeDurationPicker extends LinearLayout {
    private static final long MINUTE_MILLIS = 60_000L;

    private final NumberPicker hours;
    private final NumberPicker minutes;

    public TimeDurationPicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        hours = numberPicker(context, 23);
        minutes = numberPicker(context, 59);
        addView(hours);
        addView(minutes);
    }

    /** The chosen duration in milliseconds. */
    public long getDuration() {
        return (hours.getValue() * 60L + minutes.getValue()) * MINUTE_MILLIS;
    }

    /** Shows the duration in whole minutes, at most 23 hours 59 minutes. */
    public void setDuration(long millis) {
        long totalMinutes = Math.max(0, millis / MINUTE_MILLIS);
        hours.setValue((int) Math.min(23, totalMinutes / 60));
        minutes.setValue((int) (totalMinutes % 60));
    }

    private static NumberPicker numberPicker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        return picker;
    }
}
