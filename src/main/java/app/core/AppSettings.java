/*
 * Lets settings screens ask the host activity to switch pages, one method per page.
 */
package app.core;

/** Navigation between the settings screens, implemented by the activity hosting them. */
public interface AppSettings {
    void openApplicationSettings();

    void openTimetableSettings();

    void openDataSettings();

    void openNotificationSettings();

    void openAboutSettings();
}
