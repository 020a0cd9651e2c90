/*
 * Plays the default alarm ringtone with alarm audio usage, then blocks whichever thread runs it
 * for the whole sleep before stopping the tone.
 */
package unnamed;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.RingtoneManager;

/** Background work started by MainActivity; id 1 plays the default alarm tone for about five seconds. */
public final class ActivityRunnable implements Runnable {
    private final int id;
    private final Activity activity;

    public ActivityRunnable(int id, Activity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Any id other than 1 makes run do nothing.
        if (id != 1) return;
        var tone = RingtoneManager.getRingtone(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (tone == null) return;
        tone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
        tone.play();
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            // Setting the interrupt flag again keeps it visible to the thread's owner, and the
            // tone is still stopped.
            Thread.currentThread().interrupt();
        }
        tone.stop();
    }
}
