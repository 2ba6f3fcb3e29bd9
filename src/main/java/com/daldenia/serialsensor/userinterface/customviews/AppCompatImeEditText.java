package com.daldenia.serialsensor.userinterface.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A number field that also reports when the user closes the keyboard with back, so what was typed
 * is taken even without the done key.
 */
public class AppCompatImeEditText extends AppCompatEditText {

    public interface ImeListener {
        void onImeAction(int nextAction);
    }

    private ImeListener imeListener;

    public AppCompatImeEditText(Context context) {
        super(context);
    }

    public AppCompatImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImeListener(ImeListener listener) {
        imeListener = listener;
    }

    /**
     * True unless the text is a number.
     */
    public boolean isInvalid() {
        try {
            Float.parseFloat(String.valueOf(getText()));
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && imeListener != null) {
            imeListener.onImeAction(EditorInfo.IME_ACTION_DONE);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
