/*
 * Maps the seek bar's position onto the dialog's value range and shows the result in a label as
 * the bar moves.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

/** Keeps the slider dialog's value and its label in step with the bar. */
public class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {

	public final SliderDialog dialog;
	public final TextView label;

	public SliderChangeListener(SliderDialog dialog, TextView label) {
		this.dialog = dialog;
		this.label = label;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress starts at zero, so the value is offset by min: with min 10, progress 5 gives
		// 15.
		dialog.value = dialog.min + progress;
		label.setText("   " + dialog.value);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
