/*
 * Relays a click on the panel's secondary control to the owning ActionPanel's secondary callback,
 * and does nothing when no callback is set.
 */
package com.torsatra.liveness.view;

import android.view.View;

final class SecondaryActionClickListener implements View.OnClickListener {
	final ActionPanel owner;
	/**
	 * Reads secondaryCallback at each click rather than at construction, so changing the callback
	 * later still takes effect.
	 */
	SecondaryActionClickListener(ActionPanel panel){
		this.owner = panel;
	}
	@Override
	public final void onClick(View v) {
		if (this.owner.secondaryCallback!=null) {
			this.owner.secondaryCallback.onAction();
		}
	}
}
