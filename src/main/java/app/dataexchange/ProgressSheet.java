/*
 * Manages the import page's views and hands the entered code back to its owner. The code given to
 * newInstance pre-fills the field when the view is built. After that, the owner drives loading,
 * status text, error colour and the visibility of the input row and buttons through the setters,
 * and receives codes through OnSubmitListener. The setters touch views found in onCreateView, so
 * they work only once the view exists.
 */
package app.dataexchange;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.zalririx.app.scheduler.R;

/**
 * Import page of the sheet: a code field with a submit button, a status line, a progress bar and
 * an action button. DataExchangeSheet drives its states while the code is checked and imported.
 */
public class ProgressSheet extends Fragment
{
    public interface OnSubmitListener
    {
        void onSubmit(String code);
    }

    /**
     * Pre-fill code, read only in onCreateView, so it must be set before the view is created.
     */
    String code;
    /**
     * May be null; a submit click then does nothing.
     */
    OnSubmitListener submitListener;
    EditText codeInput;
    MaterialButton submitButton;
    MaterialButton actionButton;
    TextView statusView;
    ProgressBar progressBar;
    View inputRow;

    /**
     * code is put in the field beforehand; null leaves it empty.
     */
    public static ProgressSheet newInstance(String code)
    {
        ProgressSheet fragment = new ProgressSheet();
        fragment.code = code;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_exchangedata_import, container, false);
        inputRow = rootView.findViewById(R.id.importCode_inputRow);
        codeInput = rootView.findViewById(R.id.importCode_input);
        submitButton = rootView.findViewById(R.id.importCode_submitBtn);
        actionButton = rootView.findViewById(R.id.importCode_actionBtn);
        statusView = rootView.findViewById(R.id.importCode_status);
        progressBar = rootView.findViewById(R.id.importCode_progress);

        if (code != null)
            codeInput.setText(code);
        // After an error only the field stays; typing another code clears the error and brings
        // submit back.
        codeInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Because of the visibility check, ordinary typing while submit is showing leaves
                // the status line untouched.
                if (submitButton.getVisibility() != View.VISIBLE)
                {
                    setSubmitVisible(true);
                    setStatus("");
                }
            }
        });
        submitButton.setOnClickListener(v ->
        {
            // Surrounding spaces are trimmed, so an empty or blank entry such as "   " is never
            // submitted.
            String entered = codeInput.getText().toString().trim();
            if (!entered.isEmpty() && submitListener != null)
                submitListener.onSubmit(entered);
        });
        return rootView;
    }

    public void setOnSubmitListener(OnSubmitListener listener)
    {
        this.submitListener = listener;
    }

    /**
     * While loading the progress bar shows and the field and submit are disabled.
     */
    public void setLoading(boolean loading)
    {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        codeInput.setEnabled(!loading);
        submitButton.setEnabled(!loading);
    }

    public void setStatus(String status)
    {
        // The colour is reset to the normal one on every call, so a status set after showError no
        // longer looks like an error. A null or empty status hides the line.
        statusView.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        statusView.setText(status);
        statusView.setVisibility(status == null || status.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the current status as an error.
     */
    public void showError()
    {
        // Only recolours and shows the line. The text must already have been set through
        // setStatus, and any later setStatus resets the colour.
        statusView.setTextColor(ContextCompat.getColor(requireContext(), R.color.exchange_error));
        statusView.setVisibility(View.VISIBLE);
    }

    public void setInputVisible(boolean visible)
    {
        // Hides the whole row, field and submit together, whereas setSubmitVisible affects only
        // the button.
        inputRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSubmitVisible(boolean visible)
    {
        submitButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setActionVisible(boolean visible)
    {
        actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setActionListener(View.OnClickListener listener)
    {
        actionButton.setOnClickListener(listener);
    }
}
