package app.ui;

import android.content.DialogInterface;

/** A listener for OK button of a slider dialog */
public class SliderOkListener implements DialogInterface.OnClickListener {

	public final SliderDialog dialog;
	public SliderDialog source;

	public SliderOkListener(SliderDialog value) {
		dialog = value;
		source = value;
	}

	@Override
	public void onClick(DialogInterface di, int dummy) {
		// The value is read at click time, so later changes to source.value are what gets
		// reported.
		dialog.onValueSelected(source.value);
	}
}
