/*
 * Logs a media player error and sends a debug report with its what and extra codes, then asks the
 * ringing activity to recover playback.
 */
package ar.com.daldatix.simplealarm;

import android.media.MediaPlayer;

//Listener para el error del media player.
final class MediaErrorListener implements MediaPlayer.OnErrorListener {
	final AlarmRingingActivity activity;

	MediaErrorListener(AlarmRingingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		SimpleAlarm.logDebug("MEDIA PLAYER ERROR: " + what + " ____ " + extra);
		try {
			SimpleAlarm.sendDebugReport("MEDIA PLAYER ERROR! (" + what + " , " + extra + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.recoverFromPlaybackError();
		// Returning false marks the error as unhandled, so MediaPlayer also calls its
		// OnCompletionListener.
		return false;
	}
}
