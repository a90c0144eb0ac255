/* Stand-in for the eu.inmite styled-dialogs library's ISimpleDialogCancelListener (not served by any registry here): only the members the app calls. */
package eu.inmite.android.lib.dialogs;

/** Told that a SimpleDialogFragment was cancelled (back key or touch outside). */
public interface ISimpleDialogCancelListener {

	void onCancelled(int requestCode);
}
