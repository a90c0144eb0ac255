/*
 * Provides a two-button on/off switch: the constructor inflates the buttons, applies optional
 * labels and a shared background from XML, and starts with the off button selected. Every state
 * change goes through setValueInternal, which keeps the two buttons' selected states opposite. It
 * calls the listener only when notification is requested, so the NoCallback variants change the
 * buttons silently.
 */
package com.bradalor.android.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bradalor.android.R;

public class ToggleBtn extends LinearLayout implements View.OnClickListener {

    public static interface OnCheckedChangedListener {
        void onCheckChanged(View view, boolean isOn);
    }

    /**
     * Starts false, so a new toggle shows off until setValue, toggle or a click changes it.
     */
    private boolean mChecked = false;

    Button onBtn;

    Button offBtn;

    OnCheckedChangedListener mOnChangedListener;

    public ToggleBtn(Context context) {
        this(context, null);
        setOnClickListener(this);
    }

    public ToggleBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Toggle, defStyle, 0);
        String onText = a.getString(0);
        String offText = a.getString(1);
        Drawable drawable = a.getDrawable(2);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toggle_btn, this, true);
        onBtn = (Button) layout.findViewById(R.id.toggle_on);
        offBtn = (Button) layout.findViewById(R.id.toggle_off);
        // A null label keeps whatever text the inflated layout gives the button.
        if (onText != null)
            onBtn.setText(onText);
        if (offText != null)
            offBtn.setText(offText);
        if (drawable != null) {
            onBtn.setBackgroundDrawable(drawable);
            offBtn.setBackgroundDrawable(drawable);
        }
        a.recycle();
        setOnClickListener(this);
        offBtn.setSelected(mChecked == false);
        onBtn.setSelected(mChecked);
    }

    /**
     * Does nothing when the state is unchanged, so setValue(true) on a toggle that is already on
     * neither reselects the buttons nor calls the listener.
     */
    private void setValueInternal(boolean isOn, boolean notify) {
        if (mChecked != isOn) {
            mChecked = isOn;
            offBtn.setSelected(mChecked == false);
            onBtn.setSelected(mChecked);
            if (notify && mOnChangedListener != null) {
                mOnChangedListener.onCheckChanged(this, mChecked);
            }
        }
    }

    public boolean getValue() {
        return mChecked;
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        mOnChangedListener = listener;
    }

    public void setValue(boolean isOn) {
        setValueInternal(isOn, true);
    }

    public void setValueWithNoCallback(boolean isOn) {
        setValueInternal(isOn, false);
    }

    /**
     * Flips the state and notifies the listener; toggleWithNoCallback changes the buttons the same
     * way without calling it.
     */
    public void toggle() {
        setValueInternal(mChecked == false, true);
    }

    public void toggleWithNoCallback() {
        setValueInternal(mChecked == false, false);
    }

}
