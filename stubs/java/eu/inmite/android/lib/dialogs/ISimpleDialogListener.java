/* Stand-in for the eu.inmite styled-dialogs library's ISimpleDialogListener (not served by any registry here): only the members the app calls. */
package eu.inmite.android.lib.dialogs;

/** Told which button of a SimpleDialogFragment was pressed, with the dialog's request code. */
public interface ISimpleDialogListener {

	void onPositiveButtonClicked(int requestCode);

	void onNegativeButtonClicked(int requestCode);
}
