/*
 * Settings screen for backing up, restoring, importing and deleting scheduler data. Backup and
 * restore open the system document picker on Android 11 (API 30) and newer, or a folder picker
 * activity below that. Both results come back through onActivityResult, which tells them apart by
 * request code. A chosen backup is checked, opened as a temporary database and shown in a bottom
 * sheet where the user ticks timetables, events and settings. The restore button hands those
 * choices to RestoreClickListener, which runs RestoreTask off the main thread. onCreate must run
 * before onCreateView, because the click handlers use the managers and database store that
 * onCreate sets up.
 */
package app.settings;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalririx.app.scheduler.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.folderpicker.FolderPicker;

import app.ads.AdLoader;
import app.billing.BillingManager;
import app.core.AppSettings;
import e9.ImportCallback;
import app.dataexchange.DataExchangeSheet;
import app.model.BackupInfo;
import app.model.Schedule;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.scheduler.Permissions;
import app.scheduler.ReviewPrompter;
import app.scheduler2.DbVersionStore;
import app.scheduler2.SchedulerDatabaseHelper;

/**
 * Keeps one pending file name between the name prompt and the picker result; on older Android the
 * save path rebuilds the target file from backupFileName, so it must not change in between.
 */
public class DataManagerFragment extends Fragment {

    /**
     * Request codes that onActivityResult uses to tell the picker and permission results apart;
     * the three values must stay distinct.
     */
    private final int createRequestCode = 2;
    private final int pickRequestCode = 3;
    private final int permissionRequestCode = 1;
    /**
     * Replaced by promptBackupName with the user's sanitized name; the legacy save path joins it
     * with backupExtension to build the target file.
     */
    String backupFileName = "BackupFile";
    /**
     * Added to new backup names, and removed from the stored name when a backup is shown for
     * restore.
     */
    String backupExtension = ".MCB";
    AppSettings settingsNavigator;
    View rootView;
    DbVersionStore database;
    private SchedulerDatabaseHelper backupHelper;
    BillingManager billingManager;
    SettingsManager settingsManager;
    /**
     * Code taken from the host activity's intent; when it is present, onCreateView opens the
     * import sheet with it at once.
     */
    private String preEnteredCode;
    private AdLoader interstitialAds;

    /**
     * Opens a chooser for a backup file, and the result arrives under pickRequestCode. The system
     * picker accepts any MIME type, so the backup file is not filtered out; older versions use the
     * folder picker in file-picking mode.
     */
    private void startRestorePicker() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        } else {
            intent = new Intent(getContext(), FolderPicker.class);
            intent.putExtra("title", getString(R.string.data_manager_select_backup_file));
            intent.putExtra("pickFiles", true);
        }
        startActivityForResult(intent, pickRequestCode);
    }

    /**
     * Asks where to save the backup, and the result is handled under createRequestCode. The system
     * picker is given the suggested name backupFileName plus backupExtension; the folder picker
     * returns only a folder, and onActivityResult adds the file name itself.
     */
    private void startBackupCreator() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_TITLE, backupFileName + backupExtension);
            startActivityForResult(intent, createRequestCode);
        } else {
            intent = new Intent(getContext(), FolderPicker.class);
            startActivityForResult(intent, createRequestCode);
        }
    }

    /**
     * Shows an interstitial for the given unit id, then lets ReviewPrompter decide from the stored
     * majorConversionEvent whether to ask for a review.
     */
    final void showAdUnit(String id) {
        //Ad Unit
        interstitialAds.showInterstitial(id, getActivity());

        //Review Prompt
        ReviewPrompter.promptReviewPeriodically(getActivity(), settingsManager.getSettings().majorConversionEvent);
    }

    /**
     * Builds the restore bottom sheet for a backup that isValidBackup has already accepted. The
     * backup info is read before upgradeBackup runs, then the schedules and event count are read
     * from the upgraded handle. That handle lives in a one-element array shared by the dismiss
     * listener and RestoreClickListener.
     */
    public void showRestoreDialog(Uri backupFileUri) {

        SQLiteDatabase db = database.openBackup(backupFileUri);
        BackupInfo backupInfo = new BackupInfo(db);
        // The upgrade starts from the backup's own schema version, and the returned handle
        // replaces db for every later read.
        db = database.upgradeBackup(db, db.getVersion());

        // Removes the extension wherever it appears, so "Term1.MCB" becomes "Term1"; RestoreTask
        // also uses this name to rename a lone default timetable.
        String name = backupInfo.name.replace(backupExtension, "");
        List<Schedule> schedules = backupInfo.loadSchedules(db);
        int eventCount = backupInfo.countEvents(db);

        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        View restoreBackupDialog = getLayoutInflater().inflate(R.layout.dialog_restore_backup, null, false);
        LinearLayout itemsLayout = restoreBackupDialog.findViewById(R.id.dialog_restore_items_layout);
        TextView backupNameField = restoreBackupDialog.findViewById(R.id.restore_backup_name_field);
        TextView backupInfoField = restoreBackupDialog.findViewById(R.id.restore_backup_info_field);
        Button restoreBtn = restoreBackupDialog.findViewById(R.id.dialog_restore_restoreBtn);
        TextView slotsLackNotice = restoreBackupDialog.findViewById(R.id.dialog_restore_slotsLackNotice);
        CheckBox eventsBox = restoreBackupDialog.findViewById(R.id.dialog_restore_checkbox_events);
        CheckBox settingsBox = restoreBackupDialog.findViewById(R.id.dialog_restore_checkbox_settings);
        // Animates the rows as checkboxes are added, without animating the parent layouts.
        LayoutTransition transition = new LayoutTransition();
        transition.setAnimateParentHierarchy(false);
        itemsLayout.setLayoutTransition(transition);

        TimetableRepository timetableManager = new TimetableRepository(getContext());
        int timetableCount = timetableManager.getTimetables().size();
        // Free slots: for example, 3 slots with 2 existing timetables leaves 1; the value can be
        // zero or negative.
        int slotsLeft = billingManager.getLedger().getSlotCount() - timetableCount;

        // At start the notice shows only when no slot is free and the ledger is not ready.
        slotsLackNotice.setVisibility(slotsLeft <= 0 && !billingManager.getLedger().isReady() ? View.VISIBLE : View.GONE);

        // Non-pro users may only select as many timetables as they have free slots
        final List<CheckBox> checkBoxes = new ArrayList<>();
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Recounts the ticked boxes on every change instead of keeping a running total.
                int activeCheckboxes = 0;
                for (CheckBox checkbox : checkBoxes
                ) {
                    if (checkbox.isChecked()) {
                        activeCheckboxes++;
                    }
                }

                // With slotsLeft 1, one tick makes the count 1, which is not below 1. Unticked
                // boxes are then disabled, and ticked ones stay enabled so they can be unticked.
                boolean isSlotLimitOkay = activeCheckboxes < slotsLeft || billingManager.getLedger().isReady();
                for (CheckBox checkbox : checkBoxes
                ) {
                    checkbox.setEnabled(checkbox.isChecked() || isSlotLimitOkay);
                }

                // When every box is ticked, the notice keeps its current visibility.
                if (activeCheckboxes != checkBoxes.size()) {
                    slotsLackNotice.setVisibility(isSlotLimitOkay ? View.GONE : View.VISIBLE);
                }
            }
        };

        // Each schedule gets a box at the same index in checkBoxes, and RestoreTask relies on this
        // pairing. Boxes are inserted at position 0, so they appear in reverse order above the
        // children already in the layout.
        for (Schedule schedule : schedules
        ) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(schedule.name + " (Timetable)");
            checkBox.setOnCheckedChangeListener(checkedChangeListener);
            checkBoxes.add(checkBox);
            // A box starts disabled when no slot is free, unless the ledger is ready.
            checkBox.setEnabled(slotsLeft > 0 || billingManager.getLedger().isReady());
            itemsLayout.addView(checkBox, 0);
        }

        backupNameField.setText(name);
        // Shows the backup time as day/month/year with 12-hour time and an AM/PM marker.
        backupInfoField.setText(getString(R.string.data_manager_backup_date_label) + " " + backupInfo.time.toString("dd/MM/yyyy hh:mm a"));

        eventsBox.setText(eventCount + " " + getString(R.string.Events));

        // A one-element array, so the dismiss listener and the restore task work on the same
        // handle.
        final SQLiteDatabase[] databases = new SQLiteDatabase[]{db};
        restoreBtn.setOnClickListener(new RestoreClickListener(this, schedules, checkBoxes, databases, timetableManager, name, eventsBox, settingsBox, dialog));

        // Dismissal by any route closes the backup and deletes its temporary file, found through
        // the database path.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                databases[0].close();
                database.deleteTempFile(Uri.parse(databases[0].getPath()));
            }
        });

        dialog.setContentView(restoreBackupDialog);
        dialog.setCancelable(true);
        // Back can cancel the sheet, but an outside tap does not, so a stray touch does not
        // discard the choices.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Asks for a backup name, then opens the save picker. Characters other than letters and digits
     * are removed: "My Term!" becomes "MyTerm" and is kept, while "a-b" becomes "ab", which is too
     * short, so the previous backupFileName stays.
     */
    public void promptBackupName() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_edittext, null, false);
        EditText input = dialogView.findViewById(R.id.dialog_edittext);
        input.setText(backupFileName);
        input.setHint(R.string.data_manager_enter_file_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.data_manager_enter_file_name).setCancelable(true)
                .setMessage(R.string.data_manager_backup_filename_request)
                .setView(dialogView).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fileName = input.getText().toString().replaceAll("[^A-Za-z0-9]", "");
                if (fileName.length() > 3) {
                    backupFileName = fileName;
                }
                // The picker opens whether or not the typed name was accepted.
                startBackupCreator();
            }
        });
        builder.show();
    }

    /**
     * Dispatches activity results by request code. For a new backup, the target URI comes from the
     * system picker, or from the returned folder plus the file name on older versions; missing
     * data or a null path ends quietly. For a restore, the chosen file must pass isValidBackup
     * before the sheet opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == permissionRequestCode) {
            // A permission screen result goes to the same handler as a runtime answer, and that
            // handler rechecks the permission itself.
            onRequestPermissionsResult(permissionRequestCode, new String[]{""}, new int[]{0});
        } else if (requestCode == createRequestCode && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    uri = data.getData();
                } else {
                    if (data.hasExtra("data")) {
                        uri = Uri.fromFile(new File(data.getStringExtra("data"), backupFileName + backupExtension));
                    } else {
                        return;
                    }
                }
                if (uri == null || uri.getPath() == null)
                    return;

                // The parent folder of the target, used only by the write check below.
                File fileDest = new File(uri.getPath()).getParentFile();
                // On API 28 and lower an unwritable destination folder only shows a message, and
                // nothing is written.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !fileDest.canWrite()) {
                    Toast.makeText(getContext(), R.string.data_manager_non_writable_directory, Toast.LENGTH_SHORT).show();
                } else {
                    // After the backup is written, the ledger state chooses between an ad and a
                    // review prompt. Then the success toast shows and a major conversion is
                    // recorded.
                    createBackup(uri);
                    if (!billingManager.getLedger().isReady()) {
                        showAdUnit("YOUR_AD_UNIT_ID_1");
                    } else {
                        ReviewPrompter.promptReviewPeriodically(getActivity(), settingsManager.getSettings().majorConversionEvent);
                    }
                    Toast.makeText(getContext(), R.string.data_manager_backup_successful, Toast.LENGTH_SHORT).show();
                    settingsManager.recordMajorConversion();
                }
            }
        } else if (requestCode == pickRequestCode && data != null) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                uri = data.getData();
            } else {
                if (data.hasExtra("data")) {
                    // On older versions, the folder picker's "data" extra holds the picked file's
                    // path.
                    uri = Uri.fromFile(new File(data.getStringExtra("data")));
                } else {
                    return;
                }
            }
            if (uri == null || uri.getPath() == null)
                return;
            if (database.isValidBackup(uri)) {
                showRestoreDialog(uri);
            } else {
                Toast.makeText(getContext(), R.string.data_manager_invalid_backup_data, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets up the singletons and managers that the click handlers use. It also takes the
     * pre-entered code out of the activity intent, so a later recreation of this fragment reads
     * null and does not open the import sheet again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAds = AdLoader.getInstance(getContext());
        settingsManager = new SettingsManager(getContext());
        billingManager = new BillingManager(getActivity(), null);
        database = DbVersionStore.getInstance(getContext());
        backupHelper = SchedulerDatabaseHelper.getInstance(getContext());
        preEnteredCode = getActivity().getIntent().getStringExtra("pre-entered-code");
        getActivity().getIntent().removeExtra("pre-entered-code");
    }

    /**
     * Requests storage permission each time the view is built, then wires the six action rows.
     * Backup goes through the name prompt, restore through the file picker and import through
     * DataExchangeSheet. Each of the three delete rows asks for confirmation first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestStoragePermission();
        getActivity().setTitle(R.string.data_manager_title);
        rootView = inflater.inflate(R.layout.fragment_settings_data_manager, container, false);
        LinearLayout backupBtn = rootView.findViewById(R.id.datamanager_backup_btn);
        LinearLayout restoreBtn = rootView.findViewById(R.id.datamanager_restore_btn);
        LinearLayout importBtn = rootView.findViewById(R.id.datamanager_importViaCode_btn);
        LinearLayout deletePastEvents = rootView.findViewById(R.id.datamanager_deletePastEvents_btn);
        LinearLayout deleteAllEvents = rootView.findViewById(R.id.datamanager_deleteAllEvents_btn);
        LinearLayout deleteCompletedTasks = rootView.findViewById(R.id.datamanager_deleteCompletedTasks_btn);

        backupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptBackupName();
            }
        });

        restoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRestorePicker();
            }
        });

        importBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet receives the pre-entered code, which may be null.
                DataExchangeSheet dialog = DataExchangeSheet.newImportSheet(getContext(), preEnteredCode);
                // After a completed import, the ledger state chooses between an ad and a review
                // prompt.
                dialog.setResultListener(new ImportCallback() {
                    @Override
                    public void onComplete(String code) {
                        //Ad Unit
                        if (!billingManager.getLedger().isReady()) {
                            showAdUnit("YOUR_AD_UNIT_ID_2");
                        } else {
                            ReviewPrompter.promptReviewPeriodically(getActivity(), settingsManager.getSettings().majorConversionEvent);
                        }
                    }
                });
                dialog.show(getChildFragmentManager(), "");
            }
        });

        deletePastEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.data_manager_deletePastEvents_confirm).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The deletion runs on the main thread right after Yes; No only closes the
                        // dialog.
                        database.deletePastEvents();
                        Toast.makeText(getContext(), R.string.data_manager_deletePastEvents_success, Toast.LENGTH_SHORT).show();
                        // The conversion is recorded before the review prompt reads
                        // majorConversionEvent.
                        settingsManager.recordMajorConversion();
                        ReviewPrompter.promptReviewPeriodically(getActivity(), settingsManager.getSettings().majorConversionEvent);
                    }
                }).setNegativeButton(R.string.No, null).show();
            }
        });
        deleteAllEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.data_manager_deleteAllEvents_confirm).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        database.deleteAllEvents();
                        Toast.makeText(getContext(), R.string.data_manager_deleteAllEvents_success, Toast.LENGTH_SHORT).show();
                        settingsManager.recordMajorConversion();
                        ReviewPrompter.promptReviewPeriodically(getActivity(), settingsManager.getSettings().majorConversionEvent);
                    }
                }).setNegativeButton(R.string.No, null).show();
            }
        });
        deleteCompletedTasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.data_manager_deleteCompletedTasks_confirm).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        database.deleteCompletedTasks();
                        Toast.makeText(getContext(), R.string.data_manager_deleteCompletedTasks_success, Toast.LENGTH_SHORT).show();
                        settingsManager.recordMajorConversion();
                        ReviewPrompter.promptReviewPeriodically(getActivity(), settingsManager.getSettings().majorConversionEvent);
                    }
                }).setNegativeButton(R.string.No, null).show();
            }
        });

        // A simulated tap sends a code passed in the intent straight to the import sheet.
        if (preEnteredCode != null) {
            importBtn.performClick();
        }

        return rootView;
    }

    /**
     * Reports the outcome by rechecking the permission, not by reading grantResults. On denial, a
     * dialog offers Retry, which requests again, or Okay, which only closes it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && requestCode == permissionRequestCode) {
            if (Permissions.hasStoragePermission(getContext())) {
                Toast.makeText(getContext(), "Permissions granted", Toast.LENGTH_SHORT).show();
            } else {
                new AlertDialog.Builder(getContext()).setTitle("Permissions not granted")
                        .setMessage("Backup & restore might not work because it requires storage permissions")
                        .setNegativeButton("Okay", (dialog, which) -> dismissDialog(dialog, which))
                        .setPositiveButton("Retry", (dialog, which) -> retryPermission(dialog, which)).show();
            }
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void retryPermission(DialogInterface dialog, int which) {
        requestStoragePermission();
    }

    /**
     * Requests only when the permission is not already held, so no prompt appears once it is
     * granted.
     */
    public void requestStoragePermission() {
        if (!Permissions.hasStoragePermission(getContext())) {
            Permissions.requestStoragePermission(getContext(), this, permissionRequestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Writes a BackupInfo row with the chosen name into the live database, exports the whole
     * database to the URI, then drops the info table again. The info therefore exists only inside
     * the exported file, where showRestoreDialog later reads it. The database is reopened before
     * each write.
     */
    public void createBackup(Uri path) {
        BackupInfo backupInfo = new BackupInfo(backupFileName, 25);
        SQLiteDatabase db = backupHelper.reopenWritableDatabase();
        backupInfo.save(db);

        backupHelper.exportDatabase(getContext().getContentResolver(), path);

        db = backupHelper.reopenWritableDatabase();
        backupInfo.dropTable(db);
    }

    public void setSettingsNavigator(AppSettings navigator) {
        settingsNavigator = navigator;
    }

}
