package com.lanbetec.driver.Helper;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** The progress dialog shown while a request is under way. */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
