/*
 * Lists the user's timetables as settings rows and lets the user add, edit, import or buy more of
 * them. The rows shown depend on the billing ledger. Its slot count caps the listed timetables and
 * adds placeholder rows for unused slots, while a ready ledger lifts the cap and hides the
 * purchase rows. refreshSlots rebuilds every row from scratch; it runs on resume and on both
 * billing callbacks through the UI thread, after the editor closes and after an import.
 */
package app.settings;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.Widgets.TodayTimetableWidget.WidgetProvider;

import java.util.List;

import app.billing.BillingManager;
import app.dataexchange.DataExchangeSheet;
import app.model.Schedule;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.scheduler.ReviewPrompter;
import app.core.AppSettings;
import widgets.WidgetRefresher;
import app.ads.AdLoader;

public class ScheduleSettingsFragment extends Fragment implements BillingManager.Callback {

    public ScheduleSettingsFragment() {
        // Required empty public constructor
    }

    public void setPresenter(AppSettings presenter) {
        this.presenter = presenter;
    }

    AppSettings presenter;
    /**
     * Created in onCreate with this fragment as callback; refreshSlots does nothing until it
     * reports ready.
     */
    BillingManager purchaseManager;
    /**
     * Source of the timetable list, read again on every refresh.
     */
    TimetableRepository slotStore;
    SettingsManager preferenceStore;

    View rootView;
    /**
     * settingsContainer holds the timetable rows and the import row, slotsContainer the
     * placeholder rows for unused slots.
     */
    LinearLayout settingsContainer, slotsContainer, emptyStateView;
    RelativeLayout purchaseSlotRow, purchaseProRow;
    FloatingActionButton addButton;
    TextView slotsLabel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        purchaseManager = new BillingManager(getActivity(), this);
        slotStore = new TimetableRepository(getContext());
        preferenceStore = new SettingsManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settings_schedule, container, false);
        getActivity().setTitle(getText(R.string.settings_schedule_title));

        settingsContainer = rootView.findViewById(R.id.settings_schedule_container);
        slotsContainer = rootView.findViewById(R.id.settings_slots_container);
        emptyStateView = rootView.findViewById(R.id.settings_slots_emptyState);
        purchaseSlotRow = rootView.findViewById(R.id.setting_row_purchase_slot);
        purchaseProRow = rootView.findViewById(R.id.setting_row_purchase_pro);
        slotsLabel = rootView.findViewById(R.id.settings_schedule_slotsLabel);
        addButton = rootView.findViewById(R.id.settings_schedule_addBtn);

        purchaseSlotRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until billing is ready; while a transaction is pending only a
                // notice is shown and no second purchase is started.
                if (purchaseManager.isReady()) {
                    if (purchaseManager.isTransactionPending()) {
                        Toast.makeText(getContext(), getString(R.string.settings_schedule_pendingTransaction_notice), Toast.LENGTH_SHORT).show();
                    } else {
                        purchaseManager.purchaseNextSlot(getActivity());
                        // A major conversion is recorded whenever the purchase flow is started
                        // from this row.
                        preferenceStore.recordMajorConversion();
                    }
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddSlotClicked();
            }
        });

        purchaseProRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pro offer is shown as a child fragment of this screen.
                ProPackDialog.showProPack(getChildFragmentManager());
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming rebuilds the list through the same UI-thread path the billing callbacks use.
        scheduleRefresh();
    }

    private void onAddSlotClicked() {
        showSlotEditor(null);
    }

    private void onSlotClicked(Schedule slot) {
        showSlotEditor(slot);
    }

    /**
     * A null slot means a new timetable. On dismiss, while this screen is still attached, the list
     * and the home-screen widget are refreshed, and the review prompt runs only after adding, not
     * after editing.
     */
    private void showSlotEditor(Schedule slot) {
        ScheduleEditorDialog editorDialog = new ScheduleEditorDialog(slot);
        // showNow commits the transaction at once, so the editor's Dialog exists by the next line
        // for the dismiss listener to be attached.
        editorDialog.showNow(getChildFragmentManager(), editorDialog.getTag());
        editorDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // Hands the dismissal on to the editor first, so it leaves the fragment manager.
                editorDialog.onDismiss(dialog);
                if (getActivity() == null) return;
                refreshSlots();
                WidgetRefresher.refresh(getActivity().getApplicationContext(), WidgetProvider.class);
                if (slot == null) ReviewPrompter.promptReviewPeriodically(getActivity(), preferenceStore.getSettings().majorConversionEvent);
            }
        });
    }

    private void refreshSlots() {
        // Without a ready billing manager the whole rebuild is skipped and the previous rows stay.
        if (!purchaseManager.isReady()) return;
        final List<Schedule> slots = slotStore.getTimetables();

        int maxSlots = purchaseManager.getLedger().getSlotCount();
        // Can be negative when more timetables exist than slots: 5 timetables in 3 slots give -2.
        int emptySlotCount = maxSlots - slots.size();

        // Lists at most as many timetables as there are slots, in the repository's order; with 5
        // timetables and 3 slots only the first 3 get rows.
        int populateCount = Math.min(slots.size(), maxSlots);

        // A ready ledger lifts the cap and every timetable is listed.
        if (purchaseManager.getLedger().isReady()) {
            populateCount = slots.size();
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());


        // Both containers are cleared before filling, so repeated refreshes do not stack duplicate
        // rows.
        settingsContainer.removeAllViews();
        for (int i = 0; i < populateCount; i++) {
            String value = "";
            // The row whose id matches the active schedule id from the settings gets the literal
            // value Active.
            if (slots.get(i).id == preferenceStore.getSettings().activeScheduleId) {
                value = "Active";
            }
            View slotSettingsRow = createSettingsRow(inflater, slots.get(i).name, value, true);

            // Copied into a final local so each listener opens its own timetable from the list
            // captured by this refresh.
            final int position = i;
            slotSettingsRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSlotClicked(slots.get(position));
                }
            });

            settingsContainer.addView(slotSettingsRow);
        }

        slotsContainer.removeAllViews();
        if (purchaseManager.getLedger().isReady()) {
            addButton.show();
            emptyStateView.setVisibility(View.GONE);
            purchaseSlotRow.setVisibility(View.GONE);
            purchaseProRow.setVisibility(View.GONE);
            slotsLabel.setVisibility(View.GONE);
        } else {
            purchaseSlotRow.setVisibility(View.VISIBLE);
            purchaseProRow.setVisibility(View.VISIBLE);
            // With no free slot, for example 3 timetables in 3 slots, the add button is hidden and
            // the empty-state view shown instead of placeholders.
            if (emptySlotCount <= 0) {
                addButton.hide();
                emptyStateView.setVisibility(View.VISIBLE);
            } else {
                addButton.show();
                emptyStateView.setVisibility(View.GONE);
                // One disabled placeholder per free slot: 1 timetable in 3 slots gives 2 rows,
                // none of which gets a click listener.
                for (int i = 0; i < emptySlotCount; i++) {
                    View slotSettingsRow = createSettingsRow(inflater, getString(R.string.settings_scheduleEditor_slotEmptyTitle), "", false);
                    slotsContainer.addView(slotSettingsRow);
                }
            }
        }

        // Add import row unless the slots are exactly filled
        if ((emptySlotCount != 0) || purchaseManager.getLedger().isReady()) {
            View slotSettingsRow = createSettingsRow(inflater, getString(R.string.dataExchange_import_title), "", true);
            // Tinted with colorPrimaryLighter, unlike the timetable rows added before it.
            slotSettingsRow.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.colorPrimaryLighter));
            slotSettingsRow.setOnClickListener(e -> showImportDialog(e));
            settingsContainer.addView(slotSettingsRow);
        }
    }

    private void showImportDialog(View v) {
        AdLoader adLoader = AdLoader.getInstance(getContext());
        DataExchangeSheet sheet = DataExchangeSheet.newImportSheet(getContext(), null);
        // When the sheet reports a result, showAdThenRefresh runs with the loader fetched here.
        sheet.setResultListener(s -> showAdThenRefresh(adLoader, s));
        sheet.show(getChildFragmentManager(), null);
    }

    private void refreshIfLoaded() {
        if (purchaseManager.isReady()) refreshSlots();
    }

    private void scheduleRefresh() {
        if (getActivity() != null) {
            // Posts the rebuild to the UI thread, where views may be changed; once detached from
            // its activity the refresh is dropped.
            getActivity().runOnUiThread(this::refreshIfLoaded);
        }
    }

    private View createSettingsRow(LayoutInflater inflater, String title, String value, boolean enable) {
        // Inflated without a parent, so the template's own layout params are not applied; the
        // explicit params below set full width and content height.
        View settingsView = inflater.inflate(R.layout.template_settings_row, null);
        ((TextView) settingsView.findViewById(R.id.template_settings_row_title)).setText(title);
        ((TextView) settingsView.findViewById(R.id.template_settings_row_value)).setText(value);
        // A disabled row only looks different: no arrow, and a bold italic title in the
        // surface_lv3 color. Whether it reacts to taps depends on the caller's listener.
        if (!enable) {
            settingsView.findViewById(R.id.template_settings_row_arrow).setVisibility(View.GONE);
            ((TextView) settingsView.findViewById(R.id.template_settings_row_title)).setTypeface(null, Typeface.BOLD_ITALIC);
            ((TextView) settingsView.findViewById(R.id.template_settings_row_title)).setTextColor(ContextCompat.getColor(getContext(), R.color.surface_lv3));
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // topMargin is in raw pixels, giving a 3-pixel gap above each row.
        layoutParams.topMargin = 3;
        settingsView.setLayoutParams(layoutParams);
        return settingsView;
    }

    private void showAdThenRefresh(AdLoader adLoader, String s) {
        // Without a ready ledger an interstitial ad is shown after the import; with one, the
        // periodic review prompt runs instead, and the list is rebuilt either way.
        if (!purchaseManager.getLedger().isReady()) {
            adLoader.showInterstitial("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", getActivity());
        } else {
            ReviewPrompter.promptReviewPeriodically(getActivity(), preferenceStore.getSettings().majorConversionEvent);
        }
        refreshSlots();
    }

    @Override
    public void onSetupFinished() {
        // Finished billing setup is what first lets refreshSlots do anything, since it returns
        // early until billing is ready.
        scheduleRefresh();
    }

    @Override
    public void onStateChanged() {
        // Any billing state change rebuilds the rows with the ledger's current slot count.
        scheduleRefresh();
    }

}
