package app.ui;

import android.content.DialogInterface;

/** A listener for OK button of a slider dialog */
public class SliderOkListener implements DialogInterface.OnClickListener {

	public final SliderDialog dialog;

	public SliderOkListener(SliderDialog value) {
		dialog = value;
	}

	@Override
	public void onClick(DialogInterface di, int dummy) {
		// The value is read at click time, so later changes to dialog.value are what gets
		// reported.
		dialog.onValueSelected(dialog.value);
	}
}
