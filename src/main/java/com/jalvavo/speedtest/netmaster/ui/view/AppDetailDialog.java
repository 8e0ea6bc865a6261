/*
 * Fills a dialog with one app's details, taken from either an AppDetail or an AppTrafficInfo. Both
 * entry points reduce their input to a name and a package and meet in showApp. The name and
 * package are kept in fields, so the detail button can pass the package to the listener after
 * showApp has returned. Version and install time come from AppDetailCache and the icon from
 * BitmapCache, both looked up by name and package with the dialog's own context.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.model.process.AppDetail;
import com.jalvavo.speedtest.netmaster.model.traffic.AppTrafficInfo;
import com.jalvavo.speedtest.netmaster.utils.AppDetailCache;
import com.jalvavo.speedtest.netmaster.utils.BitmapCache;

/**
 * Shows an app's icon, name, version and install time. Its button hands the package to the
 * listener, which opens the system app-details screen.
 */
public class AppDetailDialog extends AppCompatDialog {
    private Context context;
    private DialogActionListener listener;
    private String appName;
    /**
     * Read by the detail button's click handler, so it always holds the package of the app shown
     * last.
     */
    private String packageName;
    private ImageView iconView;
    private TextView nameView;
    private TextView versionView;
    private TextView installTimeView;

    public AppDetailDialog(Context context) {
        super(context);
        this.context = context;
    }

    public interface DialogActionListener {
        void openAppDetails(String packageName);
    }

    public void setActionListener(DialogActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_detail);
        iconView = (ImageView) findViewById(R.id.app_detail_icon);
        nameView = (TextView) findViewById(R.id.app_detail_name);
        versionView = (TextView) findViewById(R.id.app_detail_version);
        installTimeView = (TextView) findViewById(R.id.app_detail_install_time);
        findViewById(R.id.app_detail_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the callback, so the dialog closes even with no listener
                // set.
                dismiss();
                if (listener != null) {
                    listener.openAppDetails(packageName);
                }
            }
        });
        findViewById(R.id.app_detail_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showAppDetail(AppDetail app) {
        showApp(app.getName(), app.getPackageName());
    }

    public void showDetails(AppTrafficInfo info) {
        showApp(info.getAppName(), info.getPackageName());
    }

    private void showApp(String name, String pkg) {
        appName = name;
        packageName = pkg;
        // show() runs onCreate the first time, so the views exist before they are filled.
        show();
        AppDetail detail = AppDetailCache.getInstance().getAppDetail(context, name, pkg);
        iconView.setImageBitmap(BitmapCache.getInstance().getBitmap2(context, name, pkg));
        nameView.setText(appName);
        // A null version name becomes an empty string, so the format string gets "" in its slot
        // instead of null.
        versionView.setText(context.getString(R.string.app_detail_version, detail.getVersionName() == null ? "" : detail.getVersionName()));
        // An install time of zero or less shows as an empty string. A positive millisecond
        // timestamp is formatted as a date in the device's date format.
        installTimeView.setText(context.getString(R.string.app_detail_install_time,
                detail.getFirstInstallTime() > 0 ? DateFormat.getDateFormat(context).format(detail.getFirstInstallTime()) : ""));
    }
}
