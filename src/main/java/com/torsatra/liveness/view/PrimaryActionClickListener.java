/*
 * Relays a click on the panel's primary control to the owning ActionPanel's primary callback, and
 * does nothing when no callback is set.
 */
package com.torsatra.liveness.view;

import android.view.View;

final class PrimaryActionClickListener implements View.OnClickListener{
	final ActionPanel owner;
	/**
	 * Holds its panel and reads primaryCallback at click time, so a callback set or cleared later
	 * still takes effect.
	 */
	PrimaryActionClickListener(ActionPanel panel){
		this.owner = panel;
	}
	@Override
	public final void onClick(View v) {
		if (this.owner.primaryCallback!=null) {
			this.owner.primaryCallback.onAction();
		}
	}

}
