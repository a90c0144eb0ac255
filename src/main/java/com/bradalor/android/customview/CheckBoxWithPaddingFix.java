/*
 * Image view that acts as a checkbox. It keeps a checked flag and adds the checked state to its
 * drawable state so a state-list drawable can show it. It toggles on click and notifies a listener
 * only on real changes. The initial value comes from the first attribute of the CustomCheckBox
 * styleable.
 */
package com.bradalor.android.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.bradalor.android.R;

public class CheckBoxWithPaddingFix extends ImageView implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckBoxWithPaddingFix view, boolean isChecked);
    }

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    boolean mChecked;
    OnCheckedChangeListener mOnCheckedChangeListener;

    public CheckBoxWithPaddingFix(Context context) {
        this(context, null);
    }

    public CheckBoxWithPaddingFix(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxWithPaddingFix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomCheckBox, defStyle, 0);
        // Index 0 is the first entry declared in CustomCheckBox; no listener can be set yet, so no
        // callback fires here.
        setChecked(a.getBoolean(0, false));
        a.recycle();
        setFocusable(true);
        setClickable(true);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to add the checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means any OnClickListener already sees the new
        // checked value.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing: no redraw and no listener call.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

}
