package com.rentanix.adlib.dlg;

/**
 * Receives the button clicks of the exit dialog that AdlibManager.showAdDialog shows.
 */
public interface AdlibDialogAdListener {

	/**
	 * The positive button. The dialog closes after either callback.
	 */
	void onRightClicked();

	/**
	 * The negative button.
	 */
	void onLeftClicked();
}
