/*
 * Builds a dialog from the dialog_custom layout. Builder collects an image address and two click
 * listeners; create inflates the layout, starts loading the image with the application's cached
 * display options, and wires the close and positive views. Each view calls its listener with the
 * dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE, so one DialogInterface.OnClickListener can serve
 * both.
 */
package com.zalneren.freebook.custormview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalneren.freebook.MyApplication;
import com.zalneren.freebook.R;

/**
 * The program's own interstitial: an image with a close button and a button that follows it.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	}

	public static class Builder {
		private final Context context;
		private String icon;
		private OnClickListener closeListener, positiveListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setICON(String icon) {
			this.icon = icon;
			return this;
		}

		public Builder setCloseButton(OnClickListener listener) {
			closeListener = listener;
			return this;
		}

		public Builder setPositiveButton(OnClickListener listener) {
			positiveListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.setContentView(R.layout.dialog_custom);
			// Loading goes through the shared image loader asynchronously, so the dialog may
			// appear before its image does.
			ImageLoader.getInstance().displayImage(icon, (ImageView) dialog.findViewById(R.id.icon),
					MyApplication.getinstance().getOptions());
			bind(dialog, R.id.close, closeListener, DialogInterface.BUTTON_NEGATIVE);
			bind(dialog, R.id.positive, positiveListener, DialogInterface.BUTTON_POSITIVE);
			return dialog;
		}

		private static void bind(final CustomDialog dialog, int id, final OnClickListener listener, final int which) {
			dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A missing listener makes its button do nothing; the dialog is not dismissed
					// here, so a listener that wants it closed must dismiss it itself.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
