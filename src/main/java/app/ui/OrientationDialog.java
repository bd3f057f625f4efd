package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**	Dialog that locks the screen orientation while it is shown and sizes itself to the screen.
 *
 */
public abstract class OrientationDialog extends Dialog {
	/** Original orientation of the screen */
	public int originalOrientation;
	public Activity activity;
	public String title;
	public int checkedIds[] = null;
	public ItemListener listener;

	public interface ItemListener {
		/** User has clicked an item
		 *
		 *	@param id id of the view which has been clicked, -1 on cancel, -2 on dismiss
		 *	@return true if the dialog should be dismissed, false otherwise */
		public boolean onItemClicked(int id);
	}

	/**	Constructor.
	 *
	 *	@param app the parent activity
	 *	@param resourceId id of an XML which defines the content
	 *	@param titleValue a title of the dialog
	 *	@param dialogIcon an icon to display, can be null
	 *	@param intCheckedIds an array with the IDs of the views to listen to
	 */
	public OrientationDialog(Activity app, int resourceId, String titleValue, Drawable dialogIcon, int intCheckedIds[])
	{
		super(app);
		activity = app;
		// The window feature has to be requested before setContentView, while its drawable can be
		// set only afterwards.
		if (dialogIcon != null) requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(resourceId);
		if (dialogIcon != null) setFeatureDrawable(Window.FEATURE_LEFT_ICON, dialogIcon);
		checkedIds = intCheckedIds;
		title = titleValue;
		// This is captured before any lock, so dismissing restores the activity's own setting.
		originalOrientation = app.getRequestedOrientation();
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.DKGRAY));
		Window w = getWindow();
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width;
		switch (activity.getResources().getConfiguration().orientation)
		{
			// In portrait, diagonals over 7 inches get 70% of the width, over 5 inches get 90%,
			// and smaller screens get full width; for example, 1080 px over 7 inches gives 756.
			case Configuration.ORIENTATION_PORTRAIT:
				// todo also check GUI, if it needs full landscape
				if (getScreenDiagonal() > 7) {
					// if we have a tablet 7 inch+, have less then full screen, but not less than 70%
					width = dm.widthPixels * 7 / 10;
				} else {
					if (getScreenDiagonal() > 5)
					{
						width = dm.widthPixels * 9 / 10;
					}
					else
					{
						width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
					}
				}
				break;
			// In landscape the dialog never takes the full width.
			case Configuration.ORIENTATION_LANDSCAPE:
				// if we have a tablet 7 inch+, have less then full screen, but not less than 70%
				if ((getScreenDiagonal() > 7))
				{
					width = dm.widthPixels * 7 / 10;
				}
				else
				{
					width = dm.widthPixels * 9 / 10;
				}
				break;
			default:
				// For any other orientation the width is 40 pixels narrower than the screen.
				width = dm.widthPixels - 40;
				break;
		}
		w.setLayout(width, LayoutParams.WRAP_CONTENT);
	}

	public void showWithListener(ItemListener l)
	{
		// The listener is stored before buildContent and before the handlers are attached, so
		// content built there can use it.
		listener = l;
		setTitle(title);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		buildContent();
		setOnCancelListener(new OnCancelListener() { @Override public void onCancel(DialogInterface arg0) {
			// A cancel is followed by a dismiss, so the listener sees -1 and then -2.
			if (listener != null) listener.onItemClicked(-1);
		}});
		setOnDismissListener(new OnDismissListener() { @Override public void onDismiss(DialogInterface arg0) {
			if (listener != null) listener.onItemClicked(-2);
			// Every way of closing restores the original orientation.
			lockOrientation(false);
		}});
		if (checkedIds != null) {
			for (final int id: checkedIds) {
				View v = findViewById(id);
				if (v instanceof CompoundButton) {
					CompoundButton rb = (CompoundButton)v;
					rb.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (buttonView instanceof RadioButton) {
								// Radio buttons report only on becoming checked, so unchecking the
								// previous one fires nothing, while other compound buttons report
								// both states.
								if (isChecked) if (listener.onItemClicked(id)) dismiss();
							} else {
								if (listener.onItemClicked(id)) dismiss();
							}
						}
					});
				} else {
					v.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
						if (listener.onItemClicked(id)) dismiss();
					}});
				}
			}
		}
		// The current orientation is held while the dialog is shown.
		lockOrientation(true);
		show();
	}

	/**	Computes the screen diagonal in inches. */
	public final double getScreenDiagonal()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Pixel sizes divided by dpi give inches: 1080x1920 at 480 dpi gives 2.25 by 4, about 4.59
		// diagonal.
		double dpi = dm.densityDpi;
		double x = dm.widthPixels / dpi;
		double y = dm.heightPixels / dpi;
		return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	}

	/**	Lock or unlock the screen orientation.
	 *
	 *	@param lock if true, orientation will be locked
	 */
	public final void lockOrientation(boolean lock)
	{
		int o;
		if (lock)
		{
			switch (activity.getResources().getConfiguration().orientation)
			{
				case Configuration.ORIENTATION_PORTRAIT:
					o = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					o = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				// An undefined orientation leaves the requested orientation unchanged.
				default:
					return;
			}
		}
		else
		{
			o = originalOrientation;
		}
		activity.setRequestedOrientation(o);
	}

	/**	Build the dialog content.
	 *
	 *	This method is used to build dialog once the even listener is set.
	 */
	public abstract void buildContent();
}
