package com.torsatra.liveness.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows why the check stopped, with a primary and a secondary button.
 */
public class ActionPanel extends LinearLayout {

	public interface ActionCallback {
		void onAction();
	}

	ActionCallback primaryCallback;
	ActionCallback secondaryCallback;
	private final TextView messageView;
	private final Button primaryButton;
	private final Button secondaryButton;

	public ActionPanel(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		addView(messageView);
		primaryButton = new Button(context);
		primaryButton.setOnClickListener(new PrimaryActionClickListener(this));
		addView(primaryButton);
		secondaryButton = new Button(context);
		secondaryButton.setOnClickListener(new SecondaryActionClickListener(this));
		addView(secondaryButton);
	}

	/**
	 * A null primaryText hides the primary button.
	 */
	public void show(String message, String primaryText, ActionCallback primary, String secondaryText, ActionCallback secondary) {
		messageView.setText(message);
		primaryButton.setText(primaryText);
		primaryButton.setVisibility(primaryText == null ? GONE : VISIBLE);
		primaryCallback = primary;
		secondaryButton.setText(secondaryText);
		secondaryCallback = secondary;
		setVisibility(VISIBLE);
	}
}
