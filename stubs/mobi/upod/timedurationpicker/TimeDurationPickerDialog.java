// Stand-in for mobi.upod's TimeDurationPickerDialog: an AlertDialog holding a duration picker,
// whose OK button reports the chosen duration in milliseconds.
package mobi.upod.timedurationpicker;

import android.app.AlertDialog;
import android.content.Context;

public class TimeDurationPickerDialog extends AlertDialog {
    public interface OnDurationSetListener {
        void onDurationSet(TimeDurationPicker view, long duration);
    }

    private final TimeDurationPicker durationInput;

    /** This stand-in always picks hours and minutes, whatever the time units. */
    public TimeDurationPickerDialog(Context context, OnDurationSetListener listener, long duration, int timeUnits) {
        super(context);
        durationInput = new TimeDurationPicker(context);
        durationInput.setDuration(duration);
        setView(durationInput);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            if (listener != null) {
                listener.onDurationSet(durationInput, durationInput.getDuration());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> {
        });
    }

    public TimeDurationPicker getDurationInput() {
        return durationInput;
    }
}
