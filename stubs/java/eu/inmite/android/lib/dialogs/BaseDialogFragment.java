/* Stand-in for the eu.inmite styled-dialogs library's BaseDialogFragment and its Builder (not served by any registry here): only the members the app calls. */
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A support DialogFragment whose content is laid out by a {@link Builder}: title, message, an
 * optional custom view and up to two buttons. Subclasses fill the builder in {@link #build}, which
 * runs in onCreateView, when getDialog() already returns the dialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return build(new Builder(getActivity())).create();
	}

	/** Fills the builder with this dialog's content and returns it. */
	protected abstract Builder build(Builder builder);

	/** Collects the parts of the dialog and lays them out in {@link #create()}. */
	public static class Builder {

		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		private int mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom;
		private CharSequence mPositiveText;
		private View.OnClickListener mPositiveListener;
		private CharSequence mNegativeText;
		private View.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int titleId) {
			return setTitle(mContext.getText(titleId));
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setView(View view) {
			return setView(view, 0, 0, 0, 0);
		}

		/** A custom view with space (in pixels) around it. */
		public Builder setView(View view, int spacingLeft, int spacingTop, int spacingRight,
				int spacingBottom) {
			mView = view;
			mViewSpacingLeft = spacingLeft;
			mViewSpacingTop = spacingTop;
			mViewSpacingRight = spacingRight;
			mViewSpacingBottom = spacingBottom;
			return this;
		}

		public Builder setPositiveButton(int textId, View.OnClickListener listener) {
			return setPositiveButton(mContext.getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, View.OnClickListener listener) {
			return setNegativeButton(mContext.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		/** Lays out title, message, custom view and a button row (negative left, positive right). */
		public View create() {
			int pad = dp(16);
			LinearLayout root = new LinearLayout(mContext);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setMinimumWidth((int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8f));

			if (mTitle != null) {
				TextView title = new TextView(mContext);
				title.setText(mTitle);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				title.setTypeface(Typeface.DEFAULT_BOLD);
				title.setPadding(pad, pad, pad, pad / 2);
				root.addView(title, matchWrap());
			}

			if (mMessage != null) {
				ScrollView scroll = new ScrollView(mContext);
				TextView message = new TextView(mContext);
				message.setText(mMessage);
				message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				message.setPadding(pad, pad / 2, pad, pad);
				scroll.addView(message, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				root.addView(scroll, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
			}

			if (mView != null) {
				ViewParent parent = mView.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(mView);
				}
				FrameLayout frame = new FrameLayout(mContext);
				frame.setPadding(mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight,
						mViewSpacingBottom);
				frame.addView(mView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				root.addView(frame, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
			}

			if (mPositiveText != null || mNegativeText != null) {
				LinearLayout buttons = new LinearLayout(mContext);
				buttons.setOrientation(LinearLayout.HORIZONTAL);
				if (mNegativeText != null) {
					buttons.addView(button(mNegativeText, mNegativeListener),
							new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				}
				if (mPositiveText != null) {
					buttons.addView(button(mPositiveText, mPositiveListener),
							new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				}
				root.addView(buttons, matchWrap());
			}
			return root;
		}

		private Button button(CharSequence text, View.OnClickListener listener) {
			Button button = new Button(mContext, null, android.R.attr.borderlessButtonStyle);
			button.setText(text);
			button.setOnClickListener(listener);
			return button;
		}

		private static LinearLayout.LayoutParams matchWrap() {
			return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		private int dp(int value) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
					mContext.getResources().getDisplayMetrics());
		}
	}
}
