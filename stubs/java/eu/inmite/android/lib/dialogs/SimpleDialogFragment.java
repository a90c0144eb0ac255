/* Stand-in for the eu.inmite styled-dialogs library's SimpleDialogFragment and its builder (not served by any registry here): only the members the app calls. */
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * A title/message dialog with positive and negative buttons, made with
 * {@link #createBuilder(Context, FragmentManager)}. A pressed button is reported with the request
 * code to the target fragment when it implements {@link ISimpleDialogListener}, otherwise to the
 * activity when it does; a cancel goes the same way to {@link ISimpleDialogCancelListener}.
 * Subclasses that override {@link #build} make their own content and are not reported.
 */
public class SimpleDialogFragment extends BaseDialogFragment {

	private static final String ARG_TITLE = "simple_dialog:title";
	private static final String ARG_MESSAGE = "simple_dialog:message";
	private static final String ARG_POSITIVE = "simple_dialog:positive_button";
	private static final String ARG_NEGATIVE = "simple_dialog:negative_button";
	private static final String ARG_REQUEST_CODE = "simple_dialog:request_code";

	/** The request code reported when none was given. */
	private static final int NO_REQUEST_CODE = -1;

	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new SimpleDialogBuilder(context, fragmentManager);
	}

	@Override
	protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		Bundle args = getArguments();
		if (args == null) {
			return builder;
		}
		CharSequence title = args.getCharSequence(ARG_TITLE);
		if (title != null) {
			builder.setTitle(title);
		}
		CharSequence message = args.getCharSequence(ARG_MESSAGE);
		if (message != null) {
			builder.setMessage(message);
		}
		CharSequence positive = args.getCharSequence(ARG_POSITIVE);
		if (positive != null) {
			builder.setPositiveButton(positive, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ISimpleDialogListener listener = findListener(ISimpleDialogListener.class);
					if (listener != null) {
						listener.onPositiveButtonClicked(getRequestCode());
					}
					dismiss();
				}
			});
		}
		CharSequence negative = args.getCharSequence(ARG_NEGATIVE);
		if (negative != null) {
			builder.setNegativeButton(negative, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ISimpleDialogListener listener = findListener(ISimpleDialogListener.class);
					if (listener != null) {
						listener.onNegativeButtonClicked(getRequestCode());
					}
					dismiss();
				}
			});
		}
		return builder;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Only dialogs made by the builder report; subclasses with their own content do not.
		if (getArguments() != null && getArguments().containsKey(ARG_REQUEST_CODE)) {
			ISimpleDialogCancelListener listener = findListener(ISimpleDialogCancelListener.class);
			if (listener != null) {
				listener.onCancelled(getRequestCode());
			}
		}
	}

	private int getRequestCode() {
		Bundle args = getArguments();
		return args == null ? NO_REQUEST_CODE : args.getInt(ARG_REQUEST_CODE, NO_REQUEST_CODE);
	}

	private <L> L findListener(Class<L> type) {
		Fragment target = getTargetFragment();
		if (type.isInstance(target)) {
			return type.cast(target);
		}
		if (type.isInstance(getActivity())) {
			return type.cast(getActivity());
		}
		return null;
	}

	/** Collects the dialog's texts and request code, then shows it. */
	public static class SimpleDialogBuilder {

		private final Context mContext;
		private final FragmentManager mFragmentManager;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private int mRequestCode = NO_REQUEST_CODE;
		private Fragment mTargetFragment;
		private String mTag = "simple_dialog";

		SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public SimpleDialogBuilder setTitle(int titleId) {
			mTitle = mContext.getText(titleId);
			return this;
		}

		public SimpleDialogBuilder setMessage(int messageId) {
			mMessage = mContext.getText(messageId);
			return this;
		}

		public SimpleDialogBuilder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public SimpleDialogBuilder setPositiveButtonText(int textId) {
			mPositiveText = mContext.getText(textId);
			return this;
		}

		public SimpleDialogBuilder setNegativeButtonText(int textId) {
			mNegativeText = mContext.getText(textId);
			return this;
		}

		/** The code reported to the activity's listener (use setTargetFragment for a fragment). */
		public SimpleDialogBuilder setRequestCode(int requestCode) {
			mRequestCode = requestCode;
			return this;
		}

		/** Reports to {@code fragment} with {@code requestCode}. */
		public SimpleDialogBuilder setTargetFragment(Fragment fragment, int requestCode) {
			mTargetFragment = fragment;
			mRequestCode = requestCode;
			return this;
		}

		/** The fragment tag the dialog is shown under. */
		public SimpleDialogBuilder setTag(String tag) {
			mTag = tag;
			return this;
		}

		public DialogFragment show() {
			Bundle args = new Bundle();
			args.putCharSequence(ARG_TITLE, mTitle);
			args.putCharSequence(ARG_MESSAGE, mMessage);
			args.putCharSequence(ARG_POSITIVE, mPositiveText);
			args.putCharSequence(ARG_NEGATIVE, mNegativeText);
			args.putInt(ARG_REQUEST_CODE, mRequestCode);
			SimpleDialogFragment fragment = new SimpleDialogFragment();
			fragment.setArguments(args);
			if (mTargetFragment != null) {
				fragment.setTargetFragment(mTargetFragment, mRequestCode);
			}
			fragment.show(mFragmentManager, mTag);
			return fragment;
		}
	}
}
