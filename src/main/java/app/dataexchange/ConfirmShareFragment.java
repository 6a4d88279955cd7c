package app.dataexchange;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.zalririx.app.scheduler.R;

/**
 * First page of the export flow. It shows the instructions and a share button that runs the given
 * listener.
 */
public class ConfirmShareFragment extends Fragment
{
    String instructions;
    View.OnClickListener shareListener;

    public ConfirmShareFragment()
    {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ConfirmShareFragment.
     */
    public static ConfirmShareFragment newInstance(String instructions, View.OnClickListener confirmListener)
    {
        // The fields are set directly. A page recreated by the framework takes the instructions
        // back from its saved state; the sheet that owns it then shows a new page with a listener.
        ConfirmShareFragment fragment = new ConfirmShareFragment();
        fragment.instructions = instructions;
        fragment.shareListener = confirmListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            instructions = savedInstanceState.getString("instructions");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_exchangedata_confirmshare, container, false);

        TextView instructionsView = rootView.findViewById(R.id.fragment_exchangedata_instructions);
        instructionsView.setText(instructions);

        MaterialButton shareBtn = rootView.findViewById(R.id.fragment_exchangedata_shareBtn);
        // shareListener is attached only when the view is created, so it must be set beforehand.
        shareBtn.setOnClickListener(shareListener);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("instructions", instructions);
    }
}
