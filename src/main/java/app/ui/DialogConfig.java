package app.ui;

import android.content.DialogInterface;

/**
 * An alert to show, as string resource ids and button listeners. A null negativeResId means no
 * negative button.
 */
public class DialogConfig {
    public final int messageResId;
    public final int positiveResId;
    public final DialogInterface.OnClickListener positiveListener;
    public final Integer negativeResId;
    public final DialogInterface.OnClickListener negativeListener;

    public DialogConfig(int messageResId, int positiveResId, DialogInterface.OnClickListener positiveListener,
                        Integer negativeResId, DialogInterface.OnClickListener negativeListener) {
        this.messageResId = messageResId;
        this.positiveResId = positiveResId;
        this.positiveListener = positiveListener;
        this.negativeResId = negativeResId;
        this.negativeListener = negativeListener;
    }
}
