/*
 * Checks and requests the notification, storage and exact-alarm grants, choosing per Android
 * version how each is tested and asked for. The has and can methods only read state, and report
 * true where the running version has no such grant to give. Notifications are requested through
 * the activity result registry, storage through a fragment permission request, and exact alarms
 * through a system settings screen. checkExactAlarmPermission shows a dialog that leads to
 * openExactAlarmSettings, and showNotificationRationale shows one that leads to the app's
 * notification settings.
 */
package app.scheduler;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zalririx.app.scheduler.R;

public class Permissions {

    /**
     * Registers on the activity's result registry under a fixed key, which works at any time (a
     * click included); a later request replaces the earlier callback.
     */
    public static void requestNotificationPermission(ComponentActivity activity, ActivityResultCallback<Boolean> callback){
        ActivityResultLauncher<String> launcher = activity.getActivityResultRegistry().register(
                "notification_permission", new ActivityResultContracts.RequestPermission(), callback);
        // The Boolean result, true when granted, reaches the callback registered above.
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Asks for the legacy read and write storage permissions only below Android 11; from Android
     * 11 this does nothing, since hasStoragePermission there tests all-files access, which is
     * granted in settings and not by request. Results go to the fragment's permission-result
     * handler with requestCode.
     */
    public static void requestStoragePermission(Context context, Fragment fragment, int requestCode){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            fragment.requestPermissions(
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode
            );
        }
    }

    public static void checkExactAlarmPermission(Activity activity){
        // The dialog appears only while the grant is missing, so once permission is given this
        // call does nothing.
        if(!canScheduleExactAlarms(activity)){
            showExactAlarmDialog(activity);
        }
    }

    // check permissions
    public static boolean hasNotificationPermission(Context context){
        // Below Android 13 notifications need no runtime permission, so the short-circuit returns
        // true without checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canScheduleExactAlarms(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return context.getSystemService(AlarmManager.class).canScheduleExactAlarms();
        else return true;
    }

    public static boolean hasStoragePermission(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return Environment.isExternalStorageManager();
        else {
            int readResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeResult = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Both legacy permissions must be granted; either one missing gives false.
            return readResult == PackageManager.PERMISSION_GRANTED &&
                    writeResult == PackageManager.PERMISSION_GRANTED;
        }
    }

    private static void openExactAlarmSettings(Activity activity){
        // This settings screen exists only from Android 12. checkExactAlarmPermission never
        // reaches here on earlier versions, because canScheduleExactAlarms returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    /**
     * True when the user has denied the notification permission before and the system suggests
     * explaining why; the caller decides whether to show the rationale.
     */
    public static boolean shouldShowNotificationRationale(ComponentActivity activity){
        return activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
    }

    public static void showNotificationRationale(Context context, ComponentActivity activity){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The content view is passed only so the inflated layout gets proper layout parameters;
        // attachToRoot false keeps it out of that view, and the dialog shows it instead.
        final ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_notification_rationale, viewGroup, false);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        View retry_btn  = dialogView.findViewById(R.id.dialog_notif_retry_btn);
        retry_btn.setOnClickListener(v -> {
            // Closing first means the dialog is gone when the user comes back from settings.
            alertDialog.cancel();
            Intent intent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8 this opens the app's own notification settings, picked by the
                // package extra; NEW_TASK lets it start even when context is not an activity.
                intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            }
            else {
                // Below Android 8 the per-app notification settings action is not available, so
                // the notification listener settings screen is opened.
                intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            }
            context.startActivity(intent);
        });
        View cancel_btn  = dialogView.findViewById(R.id.dialog_notif_cancel_btn);
        cancel_btn.setOnClickListener(v -> {
            alertDialog.cancel();
        });
        alertDialog.show();
    }

    private static void showExactAlarmDialog(Activity activity){
        // Not cancelable, so back presses and outside taps don't close it; only the two buttons
        // do, and AlertDialog dismisses itself after either button's handler runs.
        new AlertDialog.Builder(activity)
                .setTitle("Permission Required")
                .setMessage("This app requires the 'Schedule Exact Alarm' permission to function properly. Please grant this permission.")
                .setPositiveButton("Grant Permission", (dialog, which) -> onGrantExactAlarm(activity, dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> onCancelExactAlarm(dialog, which))
                .setCancelable(false)
                .show();
    }

    private static void onGrantExactAlarm(Activity activity, DialogInterface dialog, int which) {
        openExactAlarmSettings(activity);
    }

    private static void onCancelExactAlarm(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
