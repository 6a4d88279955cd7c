/*
 * Runs one app-wide timer that calls every registered listener at a fixed interval. A single
 * CountDownTimer instance lasts an hour and restarts itself when it finishes, so ticks continue
 * until stop. Listeners live in a static 100-slot array; startTicking and stop both empty it, so
 * listeners must be added after startTicking.
 */
package app.scheduler;

import android.os.CountDownTimer;

import java.util.Arrays;

public class TickTimer extends CountDownTimer {
    private static TickTimer instance = null;

    private static TickListener[] listeners = new TickListener[100];

    public static void addListener(TickListener listener){
        // Takes the first empty slot. With all 100 slots filled the listener is dropped silently,
        // and adding the same one twice makes it tick twice.
        for(int i = 0; i < 100; i++){
            if(TickTimer.listeners[i] == null){
                TickTimer.listeners[i] = listener;
                break;
            }
        }
    }

    public static void stop(){
        TickTimer.clearListeners();
        if(TickTimer.instance != null){
            TickTimer.instance.cancel();
        }
        TickTimer.instance = null;
    }

    public static TickTimer startTicking(int interval){
        TickTimer.clearListeners();
        if(TickTimer.instance == null){
            // The interval counts only when the timer is created; later calls return the running
            // timer at its first interval.
            TickTimer.instance = new TickTimer(3600000L, interval);
            TickTimer.instance.start();
        }
        return TickTimer.instance;
    }

    public static void removeListener(TickListener listener){
        for(int i = 0; i < 100; i++){
            // Matches by identity and clears only the first slot holding it.
            if(TickTimer.listeners[i] == listener){
                TickTimer.listeners[i] = null;
                break;
            }
        }
    }

    private TickTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    private static void clearListeners(){
        Arrays.fill(listeners, null);
    }

    @Override
    public void onFinish() {
        TickTimer.instance.start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        for(int i = 0; i < 100; i++){
            if(TickTimer.listeners[i] != null){
                TickTimer.listeners[i].tick();
            }
        }
    }

    public interface TickListener{
        void tick();
    }

}
