/*
 * Builds activity and broadcast PendingIntents with the caller's flags, adding FLAG_IMMUTABLE from
 * Android 12, where every PendingIntent must declare its mutability; earlier versions get the
 * flags unchanged.
 */
package app.scheduler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

public class PendingIntentCompat {

    public static PendingIntent getActivityCompat(@NonNull Context context, int requestCode, @NonNull Intent intent, int flags){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return PendingIntent.getActivity(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    public static PendingIntent getBroadcastCompat(@NonNull Context context, int requestCode, @NonNull Intent intent, int flags){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return PendingIntent.getBroadcast(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

}
