package unnamed;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * A time of day, in minutes after midnight, shown as HH:MM in a text view; a tap opens a time
 * picker.
 */
public class TimeSelector implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
	private TextView view;
	private int time;
	private TimePickerDialog dialog;

	public void bindView(TextView view) {
		this.view = view;
		view.setOnClickListener(this);
		// Shows the time at once; before any setTime, 0 shows as 00:00.
		setTime(time);
	}

	public void setTime(int time) {
		this.time = time;
		// Needs bindView first, since it writes to the view. 605 minutes shows as 10:05.
		view.setText(String.format("%02d:%02d", time / 60, time % 60));
	}

	public int getTime() {
		return time;
	}

	@Override
	public void onClick(View v) {
		// true asks for a 24-hour picker.
		dialog = new TimePickerDialog(v.getContext(), this, time / 60, time % 60, true);
		dialog.show();
	}

	@Override
	public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
		// Back to minutes: 10:05 gives 605.
		setTime(hourOfDay * 60 + minute);
	}

	/** Closes the picker if it is open. */
	public void release() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
