/*
 * Shows a full-screen offer for the pro pack with a close button and a purchase button. Its own
 * BillingManager reports setup and state changes through the two Callback methods, and each of
 * them reposts updateProButtons to the UI thread. That method swaps the purchase button for a
 * header once the ledger reports ready. Tapping the purchase button starts the purchase of one
 * product id and records a major conversion.
 */
package app.settings;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalririx.app.scheduler.R;

import app.billing.BillingManager;
import app.prefs.SettingsManager;

public class ProPackDialog extends DialogFragment implements BillingManager.Callback{
    private Toolbar toolbar;
    BillingManager billingManager;
    SettingsManager preferenceStore;
    private Button ctaButton;
    private TextView headerView;

    public ProPackDialog() {
        // Required empty public constructor
    }

    /**
     * Does nothing until billing is ready, leaving the layout's own visibility; after that, a
     * ready ledger shows the header and hides the button, otherwise the reverse.
     */
    private void updateProButtons() {
        if (billingManager.isReady()) {
            if (billingManager.getLedger().isReady()) {
                ctaButton.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
            } else {
                ctaButton.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates and shows the dialog under a fixed tag and returns it so the caller can keep a
     * reference.
     */
    public static ProPackDialog showProPack(FragmentManager fragmentManager) {
        ProPackDialog dialog = new ProPackDialog();
        dialog.show(fragmentManager, "ProStudentPackDialog");
        return dialog;
    }

    private void scheduleRefresh() {
        // runOnUiThread moves the view changes onto the UI thread whichever thread the callback
        // arrives on; with no activity, as after detaching, the update is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::updateProButtons);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.dialog_propack, container, false);

        toolbar = root.findViewById(R.id.dialog_propack_toolbar);
        ctaButton = root.findViewById(R.id.dialog_propack_cta);
        headerView = root.findViewById(R.id.dialog_propack_header);

        // Passing this dialog as the callback routes onSetupFinished and onStateChanged here.
        billingManager = new BillingManager(getActivity(), this);
        preferenceStore = new SettingsManager(getContext());

        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingManager.purchaseProduct(getActivity(), "scheduler.app.propack");
                // A major conversion is recorded on every tap of the button.
                preferenceStore.recordMajorConversion();
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() can be null, in which case nothing is resized; otherwise the window is
        // stretched to fill the screen in both directions.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Drawable closeIcon = getContext().getDrawable(R.drawable.ic_close_black);
        // The close icon is tinted with the theme's on-surface color before it becomes the
        // toolbar's navigation button, which dismisses the dialog.
        closeIcon.setTintList(ContextCompat.getColorStateList(getContext(), R.color.theme_onSurface));
        toolbar.setNavigationIcon(closeIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onSetupFinished() {
        scheduleRefresh();
    }

    @Override
    public void onStateChanged() {
        scheduleRefresh();
    }
}
