/*
 * Shows a seven-tile code page that shuffles random characters until the real code arrives, then
 * reveals it tile by tile. onCreateView registers one TickTimer listener per tile, each writing a
 * random character into its tile on every tick. revealCode, which the hosting sheet calls with the
 * uploaded code, removes those listeners one at a time on a CountDownTimer, sets the real
 * characters with a short vibration, and then enables copying, sharing and the done button.
 * Leaving the share chooser clicks the done button, so both paths end in the caller's done
 * listener.
 */
package app.dataexchange;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.zalririx.app.scheduler.R;

import app.scheduler.TickTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShareCodeFragment extends Fragment
{
    String code;
    private MaterialButton doneButton;
    private MaterialButton shareButton;
    private View rootView;
    private LinearLayout codeContainer;
    /**
     * One listener per tile, in tile order; revealCode removes them by the same index it reveals.
     */
    private List<TickTimer.TickListener> tileTasks = new ArrayList<>();

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment ShareCodeFragment.
     */
    public static ShareCodeFragment newInstance()
    {
        ShareCodeFragment fragment = new ShareCodeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_exchangedata_generatecode, container, false);

        codeContainer = rootView.findViewById(R.id.generateCode_codeContainer);
        doneButton = rootView.findViewById(R.id.generateCode_doneBtn);
        shareButton = rootView.findViewById(R.id.generateCode_shareBtn);

        // Hide done and share button at first. these will be made visible when code is ready
        doneButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        // Keep each tile showing random characters until the real code is revealed
        TickTimer.startTicking(50);
        // Assumes codeContainer has at least seven TextView children; revealCode also reads seven
        // characters from the code.
        for (int i = 0; i < 7; i++)
        {
            final int id = i;
            // Each lambda captures its own copy of the loop index, so every listener refreshes a
            // fixed tile.
            TickTimer.TickListener refreshTile = () -> refreshTile(id);
            TickTimer.addListener(refreshTile);
            tileTasks.add(refreshTile);
        }

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // A page left before the code is revealed stops the shuffle with its view.
        TickTimer.stop();
    }

    private void refreshTile(int id)
    {
        String value = randomCode(1);
        ((TextView) codeContainer.getChildAt(id)).setText(value);
    }

    /**
     * Each character is drawn from the 36 permitted characters: nextFloat lies in [0, 1), so the
     * index runs from 0 to 35. Example: 0.5 times 36 gives 18, which picks 'S'.
     */
    protected String randomCode(int size)
    {
        StringBuilder buffer = new StringBuilder();
        String permitted = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        Random random = new Random();
        while (buffer.length() < size)
        {
            buffer.append(permitted.charAt((int) (random.nextFloat() * permitted.length())));
        }
        return buffer.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning from the share chooser finishes the flow
        if (requestCode == 1564)
        {
            // Matches the request code used when the share chooser is started; any result code
            // finishes through the done listener.
            doneButton.performClick();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * revealFinishCallback may be null; doneListener is attached to the done button once every
     * tile is shown.
     */
    public void revealCode(final String code, e9.ImportCallback revealFinishCallback, View.OnClickListener doneListener)
    {
        final Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        ClipboardManager clipboard = ContextCompat.getSystemService(getContext(), ClipboardManager.class);

        this.code = code;

        // 2100 ms at 300 ms steps gives roughly seven ticks, about one per tile; onFinish reveals
        // whatever the timer missed.
        new CountDownTimer(1700 + 400, 300)
        {
            int index = 0;
            int primaryColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);

            @Override
            public void onTick(long millisUntilFinished)
            {
                // Stop shuffling the next tile and show its real character
                TickTimer.removeListener(tileTasks.get(index));
                ((TextView) codeContainer.getChildAt(index)).setText(Character.toString(code.charAt(index)));
                ((TextView) codeContainer.getChildAt(index)).setTextColor(primaryColor);
                index++;

                // API 26 and later take a VibrationEffect; older versions use the 20 ms duration
                // call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
                }
                else
                {
                    vibrator.vibrate(20);
                }
            }

            @Override
            public void onFinish()
            {
                // A late timer skips ticks, so the tiles it did not reach are revealed here.
                while (index < 7)
                    onTick(0);
                // All tile listeners are gone by now, so the shared ticker is stopped here as well
                // as in onDestroyView.
                TickTimer.stop();

                TextView status = rootView.findViewById(R.id.generateCode_status);
                status.setText(R.string.dataExchange_code_generated);

                codeContainer.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Tapping the tiles copies the code in upper case; the toast shows even
                        // when no clipboard service is available.
                        ClipData clip = ClipData.newPlainText("MyClasses Data Code", code.toUpperCase());
                        if (clipboard != null)
                            clipboard.setPrimaryClip(clip);
                        Toast.makeText(getContext(), R.string.dataExchange_code_copied, Toast.LENGTH_SHORT).show();
                    }
                });

                doneButton.setVisibility(View.VISIBLE);
                doneButton.setOnClickListener(doneListener);

                shareButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The code is appended to the link as it stands, with no upper-casing.
                        String link = "https://scheduler.example/import?code=" + code;
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Click this link to import data:\n" + link);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Import MyClasses Data");
                        sendIntent.setType("text/plain");
                        startActivityForResult(Intent.createChooser(sendIntent, "Share Code"), 1564);
                    }
                });

                // Runs only after every tile is revealed and all buttons are wired.
                if (revealFinishCallback != null)
                {
                    revealFinishCallback.onComplete(null);
                }
            }
        }.start();
    }
}
