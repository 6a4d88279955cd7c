package app.dataexchange;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.zalririx.app.scheduler.R;

/**
 * Error page with an image, a message, and retry and cancel buttons.
 */
public class ErrorFragment extends Fragment
{

    View.OnClickListener cancelListener;
    View.OnClickListener retryListener;
    int imageRes;
    String message;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ErrorFragment.
     */
    public static ErrorFragment newInstance(int imageRes, String errorMessage)
    {
        ErrorFragment fragment = new ErrorFragment();
        // The values are kept in plain fields and read when the view is created. A page recreated
        // by the framework takes them back from its saved state.
        fragment.setImageRes(imageRes);
        fragment.setMessage(errorMessage);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            imageRes = savedInstanceState.getInt("imageRes");
            message = savedInstanceState.getString("message");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_exchangedata_error, container, false);

        ImageView image = rootView.findViewById(R.id.exchangedata_error_image);
        image.setImageResource(imageRes);

        TextView messageView = rootView.findViewById(R.id.exchangedata_error_message);
        messageView.setText(message);

        MaterialButton retryBtn = rootView.findViewById(R.id.exchangeerror_retryBtn);
        // The listeners are read only here, so setRetryListener and setCancelListener must be
        // called before the view is created. A null listener leaves the button with no action.
        retryBtn.setOnClickListener(retryListener);

        MaterialButton cancelBtn = rootView.findViewById(R.id.exchangeerror_cancelBtn);
        cancelBtn.setOnClickListener(cancelListener);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("imageRes", imageRes);
        outState.putString("message", message);
    }

    public void setCancelListener(View.OnClickListener cancelListener)
    {
        this.cancelListener = cancelListener;
    }

    public void setImageRes(int imageRes)
    {
        this.imageRes = imageRes;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setRetryListener(View.OnClickListener retryListener)
    {
        this.retryListener = retryListener;
    }
}
