/*
 * Lets the user pin one of two widget types from a dialog. showPinWidgetDialog offers one option
 * per widget provider; each option requests pinning from the launcher, clears the setting that
 * controls showing this dialog, and closes the dialog. requestPinWidget registers a result
 * receiver once per process and passes a broadcast PendingIntent that the system sends when
 * pinning succeeds, which shows a success toast.
 */
package org.garvivo.android.pesomemo.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import org.garvivo.android.pesomemo.PesoWidgetProvider;
import org.garvivo.android.pesomemo.PesoWidgetProvider2;
import org.garvivo.android.pesomemo.R;

public class ArtsPinAppWidgetUtils {
    /**
     * Kept in a static field so the receiver is registered only on the first pin request of the
     * process.
     */
    private static PinWidgetReceiver pinWidgetReceiver;

    private static void requestPinWidget(Context context, Class<? extends AppWidgetProvider> widgetClass) {
        AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
        // When the launcher or OS cannot pin widgets, the request is skipped silently and no toast
        // follows.
        if (appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported()) {
            ComponentName myProvider = new ComponentName(context, widgetClass);

            // コールバックIntent
            //　他のブロードキャストな受け止められるのでアプリごとにユニークなActionを与える
            final String ACTION_PIN_APP_WIDGET = context.getPackageName() + ".ACTION_PIN_APP_WIDGET";
            if (pinWidgetReceiver == null) {
                pinWidgetReceiver = new PinWidgetReceiver();
                // From Android 13 a runtime registration can carry an export flag, and
                // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from within the app;
                // older versions use the call without a flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(pinWidgetReceiver,
                            new IntentFilter(ACTION_PIN_APP_WIDGET), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(pinWidgetReceiver,
                            new IntentFilter(ACTION_PIN_APP_WIDGET));
                }
            }

            Intent pinnedWidgetCallbackIntent = new Intent(context, PinWidgetReceiver.class);
            pinnedWidgetCallbackIntent.setAction(ACTION_PIN_APP_WIDGET);

            // Request code 0 with an identical explicit intent means every call, for either widget
            // type, yields the same PendingIntent.
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0,
                    pinnedWidgetCallbackIntent, PendingIntent.FLAG_IMMUTABLE);

            // The system sends successCallback only when the widget is actually pinned, so the
            // toast confirms success and nothing reports failure.
            appWidgetManager.requestPinAppWidget(myProvider, null, successCallback);
        }
    }

    public static void showPinWidgetDialog(final Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View customView =
                inflater.inflate(R.layout.dialog_select_pin_app_widget, null);

        final CustomDialog dialog = new CustomDialog(activity);

        dialog.setCustomView(customView);

        customView
                .findViewById(R.id.LayoutWidget1)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArtsPinAppWidgetUtils.requestPinWidget(activity.getApplicationContext(), PesoWidgetProvider.class);

                        // Choosing either widget turns off the setting that controls whether this
                        // dialog is shown.
                        SettingsManager.getInstance().setShowPinWidgetDialog(false);
                        dialog.cancel();
                    }
                });

        customView
                .findViewById(R.id.LayoutWidget2)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArtsPinAppWidgetUtils.requestPinWidget(activity.getApplicationContext(), PesoWidgetProvider2.class);

                        SettingsManager.getInstance().setShowPinWidgetDialog(false);
                        dialog.cancel();
                    }
                });

        dialog.show();
    }

    // requestPinAppWidget() を呼び出すと結果を受け取るコールバックを呼び出せる.
    public static class PinWidgetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the success toast for every broadcast it receives, without checking the action
            // or extras.
            Toast.makeText(context, R.string.pin_app_widget_success, Toast.LENGTH_LONG).show();
        }

    }
}
