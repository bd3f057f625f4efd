package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/** Simple dialog with slider top select any value.
 */
public abstract class SliderDialog extends AlertDialog.Builder {
	public int min;
	public int value;
	public SliderDialog(Context ctx, int m, int M, int v) {
		super(ctx);
		min = m;
		value = v;
		SeekBar seek = new SeekBar(getContext());
		// SeekBar progress starts at 0, so it is offset by min: m=10, M=50, v=20 gives max 40 and
		// progress 10.
		seek.setMax(M - m);
		seek.setProgress(v - m);
		TextView txt = new TextView(getContext());
		// TODO change to TextAppearance_Medium for all our dialogs window
		txt.setTextAppearance(android.R.style.TextAppearance_Large);
		txt.setTypeface(null, Typeface.BOLD);
		// The leading spaces indent the number under the bar.
		txt.setText("   " + v);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(seek);
		layout.addView(txt);
		setView(layout);
		seek.setOnSeekBarChangeListener(new SliderChangeListener(this, txt));
		setPositiveButton("Ok", new SliderOkListener(this));
	}

	/** Value has been change by the user.
	 *
	 *	@param value the value selected
	 */
	public abstract void onValueSelected(int value);
}
