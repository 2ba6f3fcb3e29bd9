/*
 * Builds and shows dialogs and popups: alerts made from strings or resource ids, a centered popup
 * window that dims the screen behind it, and a custom loading dialog. The resource-based alert
 * methods resolve their ids to text and hand off to showAlert, which builds the actual dialog.
 */
package app.ui;

import widgets.LoadingDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public abstract class DialogUtils {

    public static void dimBackground(PopupWindow popupWindow) {
        View container = popupWindow.getContentView().getRootView();
        WindowManager wm = (WindowManager) popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
        // The popup's root view carries window layout params. Adding FLAG_DIM_BEHIND with
        // dimAmount 0.5 and pushing the params through updateViewLayout dims what lies behind.
        // This needs an attached view, so call it after the popup is shown, as showPopupWindow
        // does.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.5f;
        if (wm != null) {
            wm.updateViewLayout(container, p);
        }
    }

    public static void showAlertFromResources(Context context, DialogConfig config) {
        showAlertWithResource(
                context,
                context.getString(config.messageResId),
                context.getString(config.positiveResId),
                config.positiveListener,
                config.negativeResId,
                config.negativeListener
        );
    }

    public static void showAlertWithResource(
            Context context,
            String message,
            String positiveText,
            DialogInterface.OnClickListener positiveListener,
            Integer negativeResId,
            DialogInterface.OnClickListener negativeListener
    ) {
        // A null id gives null text, which makes showAlert leave out the negative button.
        String negativeText = negativeResId != null ? context.getString(negativeResId) : null;
        showAlert(context, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static void showAlert(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText,
                                 DialogInterface.OnClickListener negativeListener) {

        AlertDialog.Builder builder =new AlertDialog.Builder(context,android.R.style.Theme_Material_Light_Dialog);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        // The negative button is added only when both the text and the listener are set.
        if (negativeText != null && negativeListener != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        // The dialog is not cancelable, so the back key and outside touches do not close it; only
        // a button does.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    public static PopupWindow showPopupWindow(LayoutInflater inflater, int resId, ViewGroup container) {
        // With attachToRoot set to false, container is used only to resolve the inflated view's
        // layout params.
        View popupView = inflater.inflate(resId, container, false);
        PopupWindow popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setOutsideTouchable(true);
        popupView.setElevation(5.0f);
        // Returning false lets every touch go through normal handling. Because the popup is
        // focusable and outside-touchable, a touch outside it dismisses it.
        popupWindow.setTouchInterceptor((v, m) -> false);
        popupWindow.showAtLocation(container, Gravity.CENTER, 0, 0);
        DialogUtils.dimBackground(popupWindow);

        return popupWindow;
    }

    public static LoadingDialog showCustomDialog(Context context,int layoutId, LoadingDialog.Listener loadingCallback, int screen){
        LoadingDialog dialog = new LoadingDialog(context,layoutId,loadingCallback,screen);
        // The dialog is returned so the caller can dismiss it; touches outside it do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
