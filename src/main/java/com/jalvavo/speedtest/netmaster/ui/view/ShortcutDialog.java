/*
 * Shows a confirmation dialog for one of four shortcuts, chosen through setShortcutLevel, and
 * reports the user's choice through two listener interfaces. The constructor inflates the view
 * once and wires the cancel and create buttons to it. Each show call builds a new AlertDialog
 * around that same view. The button handlers read selectedLevel and the listener fields, pass the
 * level to the matching listener and dismiss the current dialog. clearListeners stops further
 * callbacks without closing anything.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;

public class ShortcutDialog {
    private View view;
    /**
     * Null until the first show; each show replaces it.
     */
    Dialog dialog;

    private Context context;
    private AlertDialog.Builder dialogBuilder;
    private ImageView iconView;
    private TextView titleView, messageView, cancelButton, createButton;

    /**
     * Passed to both listeners; it stays 0 if setShortcutLevel is never called.
     */
    int selectedLevel = 0;

    ShortcutCreateListener createListener;
    ShortcutCancelListener cancelListener;

    /**
     * Either listener may be null, since the click handlers check before calling.
     */
    public ShortcutDialog(Context context, ShortcutCancelListener cancelListener, ShortcutCreateListener createListener) {
        this.context = context;
        this.cancelListener = cancelListener;
        this.createListener = createListener;
        inflateView();
    }

    private void inflateView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_shortcut, null);
        iconView = (ImageView) view.findViewById(R.id.top_icon);
        titleView = (TextView) view.findViewById(R.id.dialog_score_title);

        messageView = (TextView) view.findViewById(R.id.dialog_score_msg);

        cancelButton = (TextView) view.findViewById(R.id.cancel);
        createButton = (TextView) view.findViewById(R.id.createSC);

        // The buttons are wired once here, so they keep working in every dialog that show creates.
        cancelButton.setOnClickListener(new ShortcutCancelClickListener(this));
        createButton.setOnClickListener(new ShortcutCreateClickListener(this));
    }

    public void show() {
        // Builds a new builder and dialog on each call; the previous dialog reference is
        // overwritten.
        dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialog);
        // A view can have only one parent, so the reused view is detached from any earlier dialog
        // before setView.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialogBuilder.setView(view);
        dialog = dialogBuilder.create();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp_dialog = dialog.getWindow().getAttributes();
        lp_dialog.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is 86% of the display width and the top offset is 10% of its height. On 1080×1920
        // that gives (int) 928.8 = 928 pixels wide and 192 pixels down.
        lp_dialog.width = (int) (display.getWidth() * 0.86);
        lp_dialog.gravity = Gravity.TOP;
        lp_dialog.y = (int) (display.getHeight() * 0.1);
        dialog.getWindow().setAttributes(lp_dialog);

        // Touching outside cancels the dialog without calling either listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Writes into the shared views, so it works before or after show. For example, level 2 shows
     * the speed icon, title and message.
     */
    public void setShortcutLevel(int level) {
        selectedLevel = level;
        switch (level) {
            case 1:
                iconView.setBackgroundResource(R.drawable.shortcut_dialog_icon_boost);
                titleView.setText(context.getResources().getString(R.string.shortcut_dialog_boost_title));
                messageView.setText(context.getResources().getString(R.string.shortcut_dialog_boost_content));
                break;
            case 2:
                iconView.setBackgroundResource(R.drawable.shortcut_dialog_icon_speed);
                titleView.setText(context.getResources().getString(R.string.shortcut_dialog_speed_title));
                messageView.setText(context.getResources().getString(R.string.shortcut_dialog_speed_content));
                break;
            case 3:
                iconView.setBackgroundResource(R.drawable.shortcut_dialog_icon_wificheck);
                titleView.setText(context.getResources().getString(R.string.shortcut_dialog_wificheck_title));
                messageView.setText(context.getResources().getString(R.string.shortcut_dialog_wificheck_content));
                break;
            case 4:
                iconView.setBackgroundResource(R.drawable.shortcut_dialog_icon_vpn);
                titleView.setText(context.getResources().getString(R.string.shortcut_dialog_vpn_title));
                messageView.setText(context.getResources().getString(R.string.shortcut_dialog_vpn_content));
                break;
            // Any other level keeps the icon and texts already on the views, but selectedLevel
            // still takes the new value.
            default:
                break;
        }
    }
    /**
     * Both interfaces receive selectedLevel as their int argument.
     */
    public interface ShortcutCreateListener {
        void onCreated(int rating);
    }
    public interface ShortcutCancelListener {
        void onCancelled(int rating);
    }

    /**
     * Later button taps then only dismiss the dialog and log.
     */
    public void clearListeners() {
        cancelListener = null;
        createListener = null;
    }


    /**
     * Does nothing before the first show or when the dialog is already hidden.
     */
    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
