/*
 * Top-level settings screen that fills a container with six large rows, each built from one
 * template with an icon, title, subtitle and click handler. Five rows forward to the AppSettings
 * navigator, which must be set through setSettingsNavigator before a row is tapped. The remaining
 * row opens ProPackDialog in this fragment's child fragment manager. Rows appear on screen in the
 * order of the addView calls.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalririx.app.scheduler.R;

import app.core.AppSettings;

public class SettingsMainFragment extends Fragment {

    /**
     * Handlers read this field when a row is tapped, not when the view is created, so it can be
     * assigned after onCreateView.
     */
    public AppSettings navigator;

    /**
     * Inflates one row, using parent only for layout params; nothing is attached, so the caller
     * must add the returned view. header and subHeader are string resource ids, and imageId is a
     * drawable id.
     */
    private View createSettingsRow(LayoutInflater inflater, int imageId, int header, int subHeader, View.OnClickListener onClick, ViewGroup parent) {
        View card = inflater.inflate(R.layout.template_settings_row_large, parent, false);
        ImageView icon = card.findViewById(R.id.template_row_icon);
        icon.setImageResource(imageId);
        TextView headerView = card.findViewById(R.id.template_row_title);
        headerView.setText(header);
        TextView subHeaderView = card.findViewById(R.id.template_row_subtitle);
        subHeaderView.setText(subHeader);
        card.setOnClickListener(onClick);

        return card;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_main, container, false);
        getActivity().setTitle(R.string.settings_activity_title);

        LinearLayout settings_main = rootView.findViewById(R.id.settings_main_container);

        // Each row is inflated against settings_main and then appended to it, after the rows added
        // before it.
        settings_main.addView(createSettingsRow(inflater, R.drawable.app_icon,
                R.string.settings_application_title, R.string.settings_application_subtitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigator.openApplicationSettings();
                    }
                }, settings_main));

        settings_main.addView(createSettingsRow(inflater, R.drawable.im_graphic_grid,
                R.string.settings_timetables_title, R.string.settings_timetables_subtitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigator.openTimetableSettings();
                    }
                }, settings_main));

        settings_main.addView(createSettingsRow(inflater, R.drawable.ic_settings_data,
                R.string.settings_data_title, R.string.settings_data_subtitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigator.openDataSettings();
                    }
                }, settings_main));

        settings_main.addView(createSettingsRow(inflater, R.drawable.ic_settings_notification,
                R.string.settings_notifications_title, R.string.settings_notifications_subtitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigator.openNotificationSettings();
                    }
                }, settings_main));

        settings_main.addView(createSettingsRow(inflater, R.drawable.ic_settings_prostudent,
                R.string.settings_prostudent_title, R.string.settings_prostudent_subtitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shown through the child fragment manager, so the dialog is tied to this
                        // fragment's lifecycle.
                        ProPackDialog.showProPack(getChildFragmentManager());
                    }
                }, settings_main));

        settings_main.addView(createSettingsRow(inflater, R.drawable.ic_settings_about,
                R.string.settings_about_title, R.string.settings_about_subtitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigator.openAboutSettings();
                    }
                }, settings_main));

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setSettingsNavigator(AppSettings settingsNavigator) {
        this.navigator = settingsNavigator;
    }
}
