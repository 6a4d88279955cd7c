/*
 * A bottom sheet that runs one of two flows by swapping child pages inside exchangedata_container,
 * chosen by showConfirm. The export flow shows a confirmation page, then a code page whose
 * CodeCountdown uploads exchangeData after a short delay; CodeUploadCallback then reveals the
 * returned code or shows an error page whose retry starts generation again. The import flow shows
 * a ProgressSheet; submitting a code fetches it, ValidateCallback picks a state, and a confirmed
 * import is saved on a worker thread before a summary is shown on the UI thread. The sheet is made
 * non-cancelable while network or database work runs, and cancelable again once a callback
 * answers. Both flows finish by recording a conversion, dismissing, and passing the code to
 * resultListener if one is set.
 */
package app.dataexchange;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zalririx.app.scheduler.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.model.BackupData;
import app.billing.BillingManager;
import app.scheduler2.AnalyticsLogger;
import app.scheduler2.DbVersionStore;
import w8.ResultCallback;
import x8.ExchangeClient;

/**
 * Bottom sheet that either shares data as a code or imports data from a code
 */

public class DataExchangeSheet extends BottomSheetDialogFragment
{
    /**
     * Created in onCreate from the context, so none of these service fields can be used before
     * onCreate has run.
     */
    ExchangeClient exchangeClient;
    DbVersionStore timetableStore;
    e9.ImportCallback resultListener;
    /**
     * Set only by the export factory; it stays null in the import flow, and onSaveInstanceState
     * then stores nothing for it.
     */
    BackupData exchangeData;
    String instructions, importCode, sheetTitle;
    /**
     * Defaults to true (export flow); newImportSheet sets it to false, which makes onCreateView
     * start the import flow.
     */
    boolean showConfirm = true;
    private FragmentManager childManager;
    BillingManager billingManager;
    SettingsManager settingsManager;

    /**
     * Instances come from the two factories below, which choose between the import flow and the
     * export flow. The framework recreates a sheet through this constructor, and onCreate takes
     * back what the factory set from the saved state.
     */
    public DataExchangeSheet()
    {
    }

    /**
     * Builds an import sheet that skips the confirmation page and opens the progress page at once,
     * filled with code.
     */
    public static DataExchangeSheet newImportSheet(Context context, String code)
    {
        DataExchangeSheet fragment = new DataExchangeSheet();
        fragment.setShowConfirm(false);
        fragment.setImportCode(code);
        fragment.setSheetTitle(context.getString(R.string.dataExchange_import_title));
        return fragment;
    }

    /**
     * Builds an export sheet whose confirmation page shows the timetable instructions and uploads
     * backupData once confirmed.
     */
    public static DataExchangeSheet newTimetableSheet(Context context, String sheetTitle, BackupData backupData)
    {
        DataExchangeSheet fragment = new DataExchangeSheet();
        fragment.setExportData(backupData);
        fragment.setShowConfirm(true);
        fragment.setSheetTitle(sheetTitle);
        fragment.setInstructions(context.getString(R.string.dataExchange_timetable_instructions));
        return fragment;
    }

    private void setExportData(BackupData backupData)
    {
        this.exchangeData = backupData;
    }

    private void setShowConfirm(boolean showConfirm)
    {
        this.showConfirm = showConfirm;
    }

    public void setInstructions(String instructions)
    {
        this.instructions = instructions;
    }

    public void setResultListener(e9.ImportCallback resultListener)
    {
        this.resultListener = resultListener;
    }

    public void setImportCode(String importCode)
    {
        this.importCode = importCode;
    }

    public void setSheetTitle(String title)
    {
        this.sheetTitle = title;
    }

    /**
     * Pushes a new progress page for code; each submit from that page starts its own fetch and
     * ValidateCallback.
     */
    public void startImport(String code)
    {
        ProgressSheet progressSheet = ProgressSheet.newInstance(code);
        progressSheet.setOnSubmitListener(result ->
        {
            // The sheet cannot be cancelled during the fetch; both ValidateCallback outcomes call
            // setCancelable(true) again.
            setCancelable(false);
            progressSheet.setLoading(true);
            progressSheet.setStatus(getString(R.string.dataExchange_import_validating));
            this.exchangeClient.fetchData(result, new ValidateCallback(progressSheet, result));
        });
        replaceFragment(progressSheet, true);
    }

    /**
     * Used for both the first attempt and every retry, so the same errorPage instance is reused
     * and may be shown more than once.
     */
    public void startCodeGeneration(ErrorFragment errorPage)
    {
        setCancelable(false);
        ShareCodeFragment codePage = ShareCodeFragment.newInstance();
        replaceFragment(codePage, true);
        // Waits 500 ms before uploading; the single interval equals the whole span, so the work
        // happens in onFinish.
        new CodeCountdown(500, 500, codePage, errorPage).start();
    }

    /**
     * Every page is pushed onto the child back stack, so going back returns to the previous page;
     * the pop animations play the enter and exit in reverse.
     */
    public void replaceFragment(Fragment fragment, boolean animate)
    {
        FragmentTransaction transaction = childManager.beginTransaction();
        if (animate)
        {
            transaction.setCustomAnimations(R.anim.fragment_enter_right, R.anim.fragment_exit_left, R.anim.fragment_enter_left, R.anim.fragment_exit_right);
        }
        transaction.replace(R.id.exchangedata_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        exchangeClient = new ExchangeClient(getContext());
        timetableStore = DbVersionStore.getInstance(getContext());
        childManager = getChildFragmentManager();
        billingManager = new BillingManager(getContext(), null);
        settingsManager = new SettingsManager(getContext());
        if (savedInstanceState != null)
        {
            showConfirm = savedInstanceState.getBoolean("showConfirm");
            importCode = savedInstanceState.getString("importCode");
            sheetTitle = savedInstanceState.getString("sheetTitle");
            instructions = savedInstanceState.getString("instructions");
            String data = savedInstanceState.getString("exchangeData");
            try
            {
                // The saved JSON is parsed back into a BackupData; malformed JSON is rethrown as
                // an IllegalStateException, so bad saved state stops the restore instead of
                // yielding a null export.
                exchangeData = data == null ? null : new BackupData(ExchangeClient.fromJson(new JSONObject(data)));
            }
            catch (JSONException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showConfirm", showConfirm);
        outState.putString("importCode", importCode);
        outState.putString("sheetTitle", sheetTitle);
        outState.putString("instructions", instructions);
        // The export data is kept as the JSON that the upload sends.
        if (exchangeData != null)
            outState.putString("exchangeData", ExchangeClient.toJson(exchangeData.toMap()).toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_exchangedata_main, container, false);

        ((TextView) rootView.findViewById(R.id.exchangedata_title)).setText(sheetTitle);

        // Runs on every view creation, so a recreated sheet starts its flow again from the first
        // page.
        if (showConfirm)
        {
            // The error page is built up front and shared by the confirm and retry listeners, so
            // its cancel and retry actions stay wired through every generation attempt.
            ErrorFragment errorPage = ErrorFragment.newInstance(R.drawable.im_errorstate_network, getString(R.string.dataExchange_error_msg));
            errorPage.setCancelListener(this::onCancel);
            errorPage.setRetryListener((view) -> onRetry(errorPage, view));

            replaceFragment(ConfirmShareFragment.newInstance(instructions, view -> onConfirm(errorPage, view)), true);
        }
        else
        {
            startImport(importCode);
        }

        return rootView;
    }

    private void onRetry(ErrorFragment error, View v)
    {
        startCodeGeneration(error);
    }

    private void onCancel(View v)
    {
        dismiss();
    }

    private void onConfirm(ErrorFragment errorPage, View v)
    {
        startCodeGeneration(errorPage);
    }

    class CodeUploadCallback implements ResultCallback<String>
    {
        private final CodeCountdown countdown;

        CodeUploadCallback(CodeCountdown codeCountdown)
        {
            this.countdown = codeCountdown;
        }

        @Override
        public void onSuccess(String code)
        {
            // Reads the outer sheet through countdown.sheet; a detached sheet ignores the upload
            // result.
            if (!countdown.sheet.isAdded()) return;
            // No reveal-finish callback is passed; the done button copies the code into the result
            // path below.
            countdown.shareFragment.revealCode(code, null, view -> onCopyCode(code, view));
        }

        private void onCopyCode(String code, View view)
        {
            // Order: recordMajorConversion on settingsManager, then dismiss(), then the code goes to
            // resultListener if one is set.
            countdown.sheet.settingsManager.recordMajorConversion();
            countdown.sheet.dismiss();
            if (countdown.sheet.resultListener != null)
            {
                countdown.sheet.resultListener.onComplete(code);
            }
        }

        @Override
        public void onError(int statusCode)
        {
            if (!countdown.sheet.isAdded()) return;
            // Cancelling is allowed again, and the error page is shown without animation; its
            // retry calls startCodeGeneration, which pushes a new code page.
            countdown.sheet.setCancelable(true);
            countdown.sheet.replaceFragment(countdown.errorFragment, false);
        }
    }

    class CodeCountdown extends CountDownTimer
    {
        final DataExchangeSheet sheet;
        final ShareCodeFragment shareFragment;
        final ErrorFragment errorFragment;

        CodeCountdown(long millisInFuture, long countDownInterval, ShareCodeFragment codePage, ErrorFragment errorPage)
        {
            super(millisInFuture, countDownInterval);
            sheet = DataExchangeSheet.this;
            shareFragment = codePage;
            errorFragment = errorPage;
        }

        @Override
        public void onFinish()
        {
            // A sheet that the framework has recreated since (a rotation) starts its flow again,
            // so answers for the old one are dropped here and in the callbacks.
            if (!sheet.isAdded()) return;
            // The upload answer comes to a new CodeUploadCallback bound to this countdown, which
            // holds the code page and error page for that attempt.
            sheet.exchangeClient.uploadData(sheet.exchangeData, new CodeUploadCallback(this));
        }

        @Override
        public void onTick(long millisUntilFinished)
        {

        }
    }

    /**
     * Turns the fetch for an entered code into one of four states: expired, ready, out of slots,
     * or billingManager not ready.
     */
    class ValidateCallback implements ResultCallback<BackupData>
    {
        final ProgressSheet progress;
        final String code;
        final DataExchangeSheet sheet;

        ValidateCallback(ProgressSheet progress, String code)
        {
            this.sheet = DataExchangeSheet.this;
            this.progress = progress;
            this.code = code;
        }


        @Override
        public void onSuccess(BackupData backupData)
        {
            if (!sheet.isAdded()) return;
            sheet.setCancelable(true);
            progress.setLoading(false);

            // An outdated code keeps the input visible so another code can be entered, but hides
            // submit and marks the page as an error.
            if (backupData.isOutdated())
            {
                progress.setInputVisible(true);
                progress.setStatus(getString(R.string.dataExchange_import_expired));
                progress.setSubmitVisible(false);
                progress.showError();
            }
            else if (sheet.billingManager.isReady())
            {
                progress.setInputVisible(false);
                progress.setActionVisible(true);
                // Free slots are the ledger's slot count minus the timetables already stored; the
                // result can be zero or negative.
                int timetableCount = new TimetableRepository(sheet.getContext()).getTimetables().size();
                int freeTimetableSlot = sheet.billingManager.getLedger().getSlotCount() - timetableCount;
                // The import proceeds if the ledger is ready, if there are no schedules, or if the
                // schedules fit. Example: 5 slots and 3 stored timetables leave 2 free, so 2
                // schedules pass and 3 schedules fail unless the ledger is ready.
                if (sheet.billingManager.getLedger().isReady() || backupData.schedules.size() <= 0 || backupData.schedules.size() <= freeTimetableSlot)
                {
                    progress.setStatus(getString(R.string.dataExchange_import_ready));
                    progress.setActionListener(view -> onConfirmImport(progress, backupData, code, view));
                }
                else
                {
                    progress.setStatus(getString(R.string.dataExchange_import_slotError));
                    // The action button is relabelled as Cancel and only dismisses the sheet.
                    progress.actionButton.setText(getString(R.string.Cancel));
                    progress.setActionListener(this::dismissSlotError);
                }
            }
            else
            {
                progress.setInputVisible(false);
                progress.setStatus(getString(R.string.dataExchange_import_productError));
                progress.actionButton.setText(getString(R.string.Done));
                progress.setActionListener(this::dismissProductError);
            }
        }

        @Override
        public void onError(int statusCode)
        {
            if (!sheet.isAdded()) return;
            sheet.setCancelable(true);

            // A 404 is shown inline as an invalid code with the input left open; any other status
            // replaces the page with a network error page.
            if (statusCode == 404)
            {
                progress.setInputVisible(true);
                progress.setLoading(false);
                progress.setSubmitVisible(false);
                progress.setStatus(getString(R.string.dataExchange_import_invalid));
                progress.showError();
            }
            else
            {
                ErrorFragment errorFragment = ErrorFragment.newInstance(R.drawable.im_errorstate_network, getString(R.string.dataExchange_error_msg));
                errorFragment.setCancelListener(this::dismissError);
                errorFragment.setRetryListener(this::retryEntry);
                replaceFragment(errorFragment, true);
            }
        }

        private void dismissError(View v)
        {
            dismiss();
        }

        private void retryEntry(View v)
        {
            // Retry starts a fresh progress page with no code filled in.
            startImport(null);
        }

        private void onConfirmImport(ProgressSheet progress, BackupData backupData, String code, View view)
        {
            sheet.setCancelable(false);
            progress.setStatus(getString(R.string.dataExchange_import_process));
            progress.setLoading(true);
            AnalyticsLogger.getInstance(sheet.getContext()).logImport(backupData);
            // importData runs off the UI thread; the sheet stays non-cancelable until showSummary
            // re-enables it.
            new Thread(() -> saveThenSummarize(backupData, progress, code)).start();
        }

        private void saveThenSummarize(BackupData backupData, ProgressSheet progress, String code)
        {
            timetableStore.importData(backupData);
            FragmentActivity activity = getActivity();
            // The summary is posted back to the UI thread, and is skipped if the fragment no
            // longer has an activity.
            if (activity != null) activity.runOnUiThread(() -> showSummary(backupData, progress, code));
        }

        private void showSummary(BackupData backupData, ProgressSheet progress, String code)
        {
            // The summary may arrive after the sheet has been detached, and is dropped in that
            // case.
            if (!sheet.isAdded()) return;
            String dataSummaryStr = "";
            try
            {
                Resources res = getContext().getResources();
                String schedulesCount = res.getQuantityString(R.plurals.dataExchange_import_timetableCount, backupData.schedules.size(), backupData.schedules.size());
                String eventsCount = res.getQuantityString(R.plurals.dataExchange_import_eventCount, backupData.events.size(), backupData.events.size());
                // Only non-zero counts are listed, with a newline only when both appear. Example:
                // 2 schedules and 0 events give just the schedule line; 2 and 3 give two lines; 0
                // and 0 give an empty status.
                dataSummaryStr += backupData.schedules.size() > 0 ? schedulesCount : "";
                dataSummaryStr += (backupData.schedules.size() > 0 && backupData.events.size() > 0) ? "\n" : "";
                dataSummaryStr += backupData.events.size() > 0 ? eventsCount : "";
            }
            catch (Exception ex)
            {
                // Any failure while building the plural strings falls back to the generic
                // completion message.
                dataSummaryStr = getString(R.string.dataExchange_import_complete);
            }

            sheet.setCancelable(true);
            progress.setStatus(dataSummaryStr);
            progress.setLoading(false);
            progress.setActionListener(view -> onDone(code, view));
            progress.actionButton.setText(getString(R.string.Done));
        }

        /**
         * Reads settingsManager and resultListener of the enclosing sheet, the same instance held
         * in sheet.
         */
        private void onDone(String code, View view)
        {
            // Same order as the export path: recordMajorConversion, then dismiss(), then resultListener
            // with the code.
            settingsManager.recordMajorConversion();
            dismiss();
            if (resultListener != null)
            {
                resultListener.onComplete(code);
            }
        }

        private void dismissSlotError(View v)
        {
            dismiss();
        }

        private void dismissProductError(View v)
        {
            dismiss();
        }
    }
}
