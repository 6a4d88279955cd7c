/*
 * Shows an about screen with the app name plus a fixed version string, and four contact entries
 * that all route their taps to onContactClick. That method opens an email composer for the mail
 * entry and opens each other entry's view tag as a web address. prefs is created in onCreate,
 * before onCreateView attaches the listeners, so it already exists when the mail entry is tapped
 * and a conversion is recorded.
 */
package app.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalririx.app.scheduler.R;

import app.core.AppSettings;
import app.prefs.SettingsManager;

public class AboutFragment extends Fragment {

    private AppSettings settings;
    private SettingsManager prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new SettingsManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(R.string.about_activity_title);
        View view = inflater.inflate(R.layout.fragment_settings_about, container, false);

        TextView appTitle = view.findViewById(R.id.about_app_title);

        // The version is appended to the localized name with a space, so a name of "Planner" shows
        // as "Planner v3.5.4".
        appTitle.setText(getString(R.string.app_name) + " v3.5.4");

        view.findViewById(R.id.about_contact_gmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContactClick(view);
            }
        });
        view.findViewById(R.id.about_contact_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContactClick(view);
            }
        });
        view.findViewById(R.id.about_contact_wordpress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContactClick(view);
            }
        });
        view.findViewById(R.id.about_contact_youtube).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContactClick(view);
            }
        });

        return view;

    }

    public void onContactClick(View view) {
        // The tag is read before the id check, so every contact view, the mail one included, needs
        // a tag; a null tag throws a NullPointerException here.
        String link = view.getTag().toString();
        if(view.getId() == R.id.about_contact_gmail) {
            // ACTION_SENDTO with a bare "mailto:" URI leaves the recipient empty in the URI, and
            // the address and subject travel as extras instead.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.contact_mail)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_gmail_subject));
            startActivity(emailIntent);
            // This runs only if startActivity returns; if no app can handle the intent,
            // startActivity throws and nothing is recorded.
            prefs.recordMajorConversion();
        }
        else {
            if(!link.startsWith("https://") && !link.startsWith("http://")) link = "http://" + link;
            Intent web = new Intent(Intent.ACTION_VIEW);
            web.setData(Uri.parse(link));
            startActivity(web);
        }
    }
    public void setSettings(AppSettings settings) {
        this.settings = settings;
    }

}
