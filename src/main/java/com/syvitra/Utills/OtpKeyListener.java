/*
 * Links one OTP digit field to its neighbours: typing a character moves focus forward, and
 * pressing delete in an empty field moves focus back. The constructor installs only the key
 * listener, so the forward step also needs the instance added as a text watcher on mMe.
 */
package com.syvitra.Utills;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.syvitra.interfaces.onOtpPunchListener;

public class OtpKeyListener implements TextWatcher {

    private EditText mMe;
    private EditText mNext;
    private EditText mPrevious;
    private Context mContext;
    private onOtpPunchListener mListener;

    public OtpKeyListener(EditText mMe, EditText mNext, EditText mPrevious, onOtpPunchListener listener, Context mContext) {
        this.mMe = mMe;
        this.mNext = mNext;
        this.mPrevious = mPrevious;
        this.mContext = mContext;
        this.mListener = listener;

        mMe.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Acts on the key-up event, when the field's emptiness is checked after the key
                // press. Returning false lets the key still reach the field.
                if ((event.getAction() != KeyEvent.ACTION_DOWN)) {
                    if ((keyCode == KeyEvent.KEYCODE_DEL) && (mPrevious != null)) {
                        Log.i("textWatcher!!","text: "+mMe.getText().toString().isEmpty());
                        if(mMe.getText().toString().isEmpty()) {
                            mPrevious.requestFocus();
                            mPrevious.setSelection(mPrevious.getText().toString().length());
                            return false;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.i("textWatcher!!","beforeTextChanged");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.i("textWatcher!!","onTextChanged");
    }

    /**
     * A middle field moves focus and calls onPunch only when it holds exactly one character. The
     * last field, with no mNext, calls onPunch on every change, including deletion. A null
     * listener throws here.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Log.i("textWatcher!!","afterTextChanged");
        String m = s.toString();
        if(mNext!=null) {
            if(m.length() == 1)
            {
                mNext.requestFocus();
                mListener.onPunch();
            }
        }
        else
            mListener.onPunch();
    }
}
