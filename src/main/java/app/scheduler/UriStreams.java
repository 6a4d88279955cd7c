/*
 * Opens a stream for a URI: below Android 11, non-content URIs such as file ones are read straight
 * from their path, and everything else goes through the content resolver.
 */
package app.scheduler;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Objects;

public class UriStreams {

    public static InputStream openUriInputStream(Uri uri, Context context) throws FileNotFoundException {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !Objects.equals(uri.getScheme(), "content"))
            return new FileInputStream(uri.getPath());
        else return context.getContentResolver().openInputStream(uri);
    }

}
