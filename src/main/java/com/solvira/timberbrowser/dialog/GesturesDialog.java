/*
 * Full-screen overlay that shows gesture help and captures drawn gestures. The constructor
 * inflates the help layout, wraps it in a GestureOverlayView and loads a gesture library chosen by
 * swipe direction. When a stroke is drawn, onGesturePerformed matches it against that library and,
 * on a confident match, records one of the GESTURE_ codes and closes. The caller reads that code
 * through getGesture after dismissal. A check row toggles the "gesbool" preference that the
 * constructor also reads, keeping gestureEnabled, the stored string and the check icon in step.
 */
package com.solvira.timberbrowser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;

import java.util.ArrayList;

public class GesturesDialog extends Dialog implements
		GestureOverlayView.OnGesturePerformedListener, View.OnClickListener {
	private Context context;
	/**
	 * Codes stored by setGesture and returned by getGesture.
	 */
	public static final int GESTURE_OPEN_NEW_TAB = 0;
	public static final int GESTURE_CLOSE_TAB = 1;
	public static final int GESTURE_CLOSE_ALL_TAB = 2;
	public static final int GESTURE_ADD_BOOKMARK = 3;
	public static final int GESTURE_MOVE_UP = 4;
	public static final int GESTURE_MOVE_DOWN = 5;
	/**
	 * Remains -1 when the dialog is closed with the close button or every drawn stroke scored too
	 * low.
	 */
	private int gesture = -1;
	private String direction = null;
	private ImageView pageUpIcon;
	private ImageView pageDownIcon;
	private GestureLibrary gestureLibrary;
	private int startIndex;
	private RelativeLayout titleLayout;
	private ImageView checkIcon;
	private RelativeLayout checkButtonLayout;
	boolean gestureEnabled = false;
	
	/**
	 * Stores the inverse of the checked state: checked saves "false", unchecked saves "true", and
	 * checking also shows the explanatory toast.
	 */
	CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				DevicePreferences.save(context, "gesbool", "false");
				Toast.makeText(context, context.getResources().getString(R.string.gesture_dialog_check_desc), Toast.LENGTH_LONG).show();
			} else {
				DevicePreferences.save(context, "gesbool", "true");
			}
		}
	};

	public GesturesDialog(Context context, String direction, boolean gestureEnabled, int index) {
		super(context, R.style.full_screen_dialog);
		this.context = context;
		this.direction = direction;
		this.startIndex = index;
		ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
		// A transparent color with alpha 0 as the window background leaves only the overlay's
		// content visible.
		transparentDrawable.setAlpha(0);
		getWindow().setBackgroundDrawable(transparentDrawable);
		
		View wrapper = getLayoutInflater()
				.inflate(R.layout.layout_dialog_gesture, null);
		
		
		wrapper.findViewById(R.id.btn_close).setOnClickListener(this);
		
		TextView title = (TextView)wrapper.findViewById(R.id.tv_dialog_title);
		title.setTypeface(Utils.getTypeface(this.context, "fonts/HANDotum.ttf"));
		
		
		// parseBoolean yields true only for the text "true", ignoring case; a missing preference
		// reads as false, so the check icon shows until gestures are turned on.
		this.gestureEnabled = Boolean.parseBoolean(DevicePreferences.restore(this.context, "gesbool"));
		checkButtonLayout = (RelativeLayout)wrapper.findViewById(R.id.rl_check_btn);
		checkIcon = (ImageView)wrapper.findViewById(R.id.iv_check_btn);
		// A visible check icon marks gestures as turned off.
		if ( this.gestureEnabled ) {
			checkIcon.setVisibility(View.GONE);
		} else {
			checkIcon.setVisibility(View.VISIBLE);
		}
		// Each tap flips the flag, the preference and the icon together so the three never
		// disagree; turning gestures off shows the same toast as the checkbox listener.
		checkButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GesturesDialog.this.gestureEnabled) {
					GesturesDialog.this.gestureEnabled = false;
					DevicePreferences.save(context, "gesbool", "false");
					checkIcon.setVisibility(View.VISIBLE);
					Toast.makeText(context, context.getResources().getString(R.string.gesture_dialog_check_desc), Toast.LENGTH_LONG).show();
				} else {
					GesturesDialog.this.gestureEnabled = true;
					DevicePreferences.save(context, "gesbool", "true");
					checkIcon.setVisibility(View.GONE);
				}
			}
		});
		
		TextView uncheckText = (TextView)wrapper.findViewById(R.id.tv_check);
		uncheckText.setTypeface(Utils.getTypeface(this.context, "fonts/HANDotum.ttf"));
		
		titleLayout = (RelativeLayout)wrapper.findViewById(R.id.rl_title);
		pageUpIcon = (ImageView)wrapper.findViewById(R.id.iv_page_up);
		pageDownIcon = (ImageView)wrapper.findViewById(R.id.iv_page_down);


		// Exactly "right" picks the right-hand icons and library; any other non-null value picks
		// the left-hand ones.
		if (this.direction != null) {
			if (this.direction.equals("right")) { // Swipe to right
				setGestureDrawable(1);
				gestureLibrary = GestureLibraries.fromRawResource(context, R.raw.gestures_right);
			}
			else { // Swipe to left
				setGestureDrawable(0);
				gestureLibrary = GestureLibraries.fromRawResource(context, R.raw.gestures_left);
			}
		}

		// The overlay becomes the content view, so strokes drawn anywhere over the help layout
		// reach onGesturePerformed.
		GestureOverlayView overlay = new GestureOverlayView(context);
		overlay.addView(wrapper);
		overlay.addOnGesturePerformedListener(this);
		overlay.setGestureStrokeWidth(28);
		// White for both confident and uncertain strokes keeps the trace looking the same while
		// drawing.
		overlay.setGestureColor(Color.parseColor("#ffffff"));
		overlay.setUncertainGestureColor(Color.parseColor("#ffffff"));
		
		// If the raw library cannot be loaded, the dialog is dismissed before content is set,
		// since recognition would have nothing to match against.
		if (!gestureLibrary.load()) {
			this.dismiss();
		}

		this.setContentView(overlay);
	}

	/**
	 * Draw Gesture Icon according to direction
	 * @param direction 1 to Right, else to left
	 */
	public void setGestureDrawable(int direction) {
		if (direction == 1) { // Right
			pageUpIcon.setImageResource(R.drawable.gesture_right_pageup);
			pageDownIcon.setImageResource(R.drawable.gesture_right_pagedown);
		}
		else { // Left
			pageUpIcon.setImageResource(R.drawable.gesture_left_pageup);
			pageDownIcon.setImageResource(R.drawable.gesture_left_pagedown);
		}
	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		// recognize returns predictions sorted by descending score, so index 0 is the best match;
		// an empty list leaves the dialog open without any toast.
		ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
		if (predictions.size() > 0) {
			Prediction prediction = predictions.get(0);
			String name = prediction.name;
			String message = null;
			// Scores above 2.0 count as a match. A top prediction "close_tab" at 3.1 stores
			// GESTURE_CLOSE_TAB (1), toasts its label and closes, while a score of 1.5 only shows
			// the error toast and keeps the overlay open for another try.
			if (prediction.score > 2.0) {
				if (name.equals("open_new_tab")) {
					setGesture(GESTURE_OPEN_NEW_TAB);
					message = context.getResources().getString(R.string.gesture_dialog_open_new_tab);
				}
				else if (name.equals("close_tab")) {
					setGesture(GESTURE_CLOSE_TAB);
					message = context.getResources().getString(R.string.gesture_dialog_close_tab);
				}
				else if (name.equals("close_all_tab")) {
					setGesture(GESTURE_CLOSE_ALL_TAB);
					message = context.getResources().getString(R.string.gesture_dialog_close_all_tab);
				}
				else if (name.equals("add_bookmark")) {
					setGesture(GESTURE_ADD_BOOKMARK);
					message = context.getResources().getString(R.string.gesture_dialog_add_bookmark);
				}
				else if (name.equals("move_up")) {
					setGesture(GESTURE_MOVE_UP);
					message = context.getResources().getString(R.string.gesture_dialog_move_up);
				}
				else if (name.equals("move_down")) {
					setGesture(GESTURE_MOVE_DOWN);
					message = context.getResources().getString(R.string.gesture_dialog_move_down);
				}
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				// Dismissal follows every confident match, so code reacting to the dismiss can
				// read the recorded code through getGesture.
				dismiss();
			}
			else {
				String errorMessage = context.getResources().getString(R.string.gesture_dialog_error);
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void setGesture(int gesture) {
		this.gesture = gesture;
	}

	public int getGesture() {
		return gesture;
	}

	@Override
	public void onClick(View v) {
		// Only the close button reacts here; the recorded gesture is left unchanged.
		if (v.getId() == R.id.btn_close) {
			dismiss();
		}		
	}
}
