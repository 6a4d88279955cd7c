/*
 * Opens a URL carried in an intent's notif_launch_url extra in whatever app handles it, then
 * closes the calling activity; without the extra nothing happens.
 */
package app.scheduler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class NotificationUrlLauncher {

    public static void launchUrlFromIntent(Activity activity, Intent intent){
        String url = intent.getStringExtra("notif_launch_url");
        if( url != null ){
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                activity.finish();
            } catch (Exception e){
                Toast.makeText(activity.getApplicationContext(),
                        "Couldn't direct you to specified application", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
