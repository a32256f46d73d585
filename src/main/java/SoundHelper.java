import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Static utility class for audio playback, vibration feedback, timing, and resource loading.
 * <p>
 * Provides MIDI music playback via both the Nokia SDK {@code Sound} class and the
 * standard JSR-135 {@code Manager}/{@code Player} API, sound-effect playback as a
 * fallback, haptic vibration, frame-rate timing helpers, and convenience methods
 * for loading resources from the JAR.
 */
public final class SoundHelper {

    /** Timestamp (ms) of the last {@link #resetTimer()} call. */
    private static long startTime = 0;

    /** Master switch for background music playback. */
    private static boolean musicOn = true;
    /** Master switch for haptic vibration feedback. */
    private static boolean vibraOn = true;

    /** The current JSR-135 MIDI player instance, or {@code null} if stopped. */
    private static Player player = null;
    /** The current Nokia SDK sound effect, or {@code null} if stopped. */
    private static Sound sound = null;

    /*--- Recursos ---*/

    /**
     * Opens a resource file from the JAR as a {@link DataInputStream}.
     * @param file the resource filename (without leading slash)
     * @return a data input stream for reading the resource bytes
     */
    public static final DataInputStream openResource( String file ) {
        // The leading slash makes the lookup absolute from the JAR root rather than relative to
        // the package of the application class. A missing resource yields a null stream, so the
        // failure only shows when the first read happens.
        return new DataInputStream( AppLink.app.getClass().getResourceAsStream( "/" + file ) );
    }

    /**
     * Records the current time as the reference point for frame timing.
     */
    public static final void resetTimer() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Returns the number of milliseconds elapsed since the last {@link #resetTimer()} call.
     * @return elapsed time in milliseconds
     */
    public static final int elapsedTime() {
        // The cast to int is safe for frame timing, since it only overflows after about 24 days
        // without a reset.
        return ( int ) ( System.currentTimeMillis() - startTime );
    }

    /**
     * Sleeps for the remaining time needed to fill a target frame duration.
     * <p>
     * If {@code timeTarget} minus the elapsed time since the last timer reset is
     * positive, the thread sleeps for that remainder.  Otherwise it returns immediately.
     *
     * @param timeTarget the desired total frame duration in milliseconds
     */
    public static final void waitFrame( int timeTarget ) {
        // The remainder is negative when the frame already overran its budget, and sleep then
        // returns at once. A frame that ran long is not paid back later.
        sleep( timeTarget - elapsedTime() );
    }

    /**
     * Suspends the current thread for the specified number of milliseconds.
     * @param t the sleep duration in milliseconds (no-op if {@code <= 0})
     */
    public static final void sleep( long t ) {
        if ( t > 0 ) {
            try {
                // An interruption is swallowed, so the frame may end early without any signal to
                // the caller.
                Thread.currentThread().sleep( t );
            } catch ( Exception err ) {
            }
        }
    }

    /**
     * Enables or disables background music.  Disabling stops any playing music immediately.
     * @param value {@code true} to enable music, {@code false} to disable
     */
    public static final void setMusicEnabled( boolean value ) {
        // Music is stopped before the flag is cleared, while the player reference is still valid.
        // stopMusic itself ignores the flag.
        if ( !value ) {
            stopMusic();
        }
        musicOn = value;
    }

    /**
     * Enables or disables vibration.  Disabling stops any active vibration immediately.
     * @param value {@code true} to enable vibration, {@code false} to disable
     */
    public static final void setVibraEnabled( boolean value ) {
        // Vibration is stopped while vibraOn still holds its old value, because vibrate() does
        // nothing once the flag is false.
        if ( !value ) {
            vibrate( 0 );
        }
        vibraOn = value;
    }

    /**
     * Plays a MIDI or WAV music file using the JSR-135 {@code Manager} API.
     * <p>
     * If the device does not support MIDI, the call is forwarded to
     * {@link #playSound(String, boolean)} with the filename extension changed
     * to {@code .ott} (Nokia sound format).
     *
     * @param file name of the music resource file (e.g. {@code "level1.mid"})
     * @param loop {@code true} to loop the music indefinitely, {@code false} to play once
     */
    public static final void playMusic( String file, boolean loop ) {
        if ( musicOn == false ) {
            return;
        }
        // A second request while a player or sound exists is ignored, even for a different file. The
        // caller must call stopMusic first to switch tracks.
        if ( player != null || sound != null ) {
            return;
        }
        stopMusic();
        try {
            // On devices without MIDI, a ".mid" name becomes ".ott" and goes to the Nokia Sound
            // path. For example "level1.mid" becomes "level1.ott". Any other extension is passed
            // through unchanged.
            if ( supportsMidi() == false ) {
                if ( file.toLowerCase().endsWith( ".mid" ) ) {
                    file = file.substring( 0, file.length() - 4 ) + ".ott";
                }
                playSound( file, loop );
                return;
            }
            // The MIME type comes from the extension alone: ".wav" selects WAV and anything else
            // is treated as MIDI.
            player = Manager.createPlayer( openResource( file ), file.toLowerCase().endsWith( ".wav" ) ? "audio/x-wav" : "audio/midi" );
            if ( loop ) {
                // A loop count of -1 repeats indefinitely in JSR-135.
                player.setLoopCount( -1 );
            }
            player.start();
        } catch ( Exception err ) {
            // A player that failed to start is released, so a later request can try again.
            stopMusic();
        }
    }

    /**
     * Stops any currently playing music, either MIDI via JSR-135 or sound effect via Nokia SDK.
     */
    public static final void stopMusic() {
        try {
            // The branch is chosen by device capability, not by which object is actually playing.
            // Each call also queries the supported content types again.
            if ( supportsMidi() == true ) {
                if ( player != null ) {
                    player.stop();
                    // The order is stop, then deallocate, then close, which releases the player's
                    // resources before it is discarded. The field is only cleared if none of these
                    // throws.
                    player.deallocate();
                    player.close();
                    player = null;
                }
            } else {
                stopSound();
            }
        } catch ( Exception err ) {
        }
    }

    /**
     * Triggers haptic vibration for the given duration if vibration is enabled.
     * @param time vibration duration in milliseconds; 0 stops any active vibration
     */
    public static final void vibrate( int time ) {
        if ( vibraOn ) {
            vibrateDevice( time );
        }
    }

    /*-- internos --*/

    /**
     * Checks whether the device supports MIDI audio format.
     * Iterates over {@link Manager#getSupportedContentTypes(String)} looking for
     * any MIDI MIME variant.
     *
     * @return {@code true} if a MIDI content type is supported
     */
    private static boolean supportsMidi() {
        // Passing null asks for the content types of all protocols.
        String[] types = Manager.getSupportedContentTypes( null );
        for ( int i = 0; i < types.length; i++ ) {
            if ( types[ i ].equals( "audio/mid" ) || types[ i ].equals( "audio/midi" ) || types[ i ].equals( "audio/x-mid" ) || types[ i ].equals( "audio/x-midi" ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plays a sound effect resource using the Nokia SDK {@code Sound} API.
     * <p>
     * Reads the entire resource into a byte array and creates a new
     * {@link Sound} instance.  Supports WAV and Nokia-proprietary format.
     *
     * @param file name of the sound resource file (e.g. {@code "effect.ott"})
     * @param loop {@code true} to repeat the sound 64 times, {@code false} to play once
     */
    private static void playSound( String file, boolean loop ) {
        if ( musicOn == false ) {
            return;
        }
        // As with player, a second effect is ignored while one is held.
        if ( sound != null ) {
            return;
        }
        // On non-MIDI devices this ends up in stopSound. The sound field is already null there, so
        // nothing is stopped.
        stopMusic();
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            DataInputStream dis = openResource( file );
            int val;
            // The resource is copied one byte at a time because the Sound constructor needs the
            // whole data in memory.
            while ( ( val = dis.read() ) != ( -1 ) ) {
                bOut.write( val );
            }
            dis.close();
            // An empty resource creates no Sound, so sound stays null.
            if ( bOut.size() > 0 ) {
                sound = new Sound( bOut.toByteArray(), file.toLowerCase().endsWith( ".wav" ) ? Sound.FORMAT_WAV : Sound.FORMAT_TONE );
                // Looping is approximated by 64 repeats, because this API is given a fixed count
                // here.
                sound.play( loop ? 64 : 1 );
            }
        } catch ( Exception err ) {
            // A sound that failed to play is released, so later effects are not blocked by it.
            stopSound();
        }
    }

    /**
     * Stops any currently playing Nokia SDK sound effect and releases its resources.
     */
    private static void stopSound() {
        if ( sound != null ) {
            try {
                sound.stop();
                sound.release();
                // The field is only cleared after a successful stop and release. If either throws,
                // the reference is kept and later playSound calls stay blocked.
                sound = null;
            } catch ( Exception err ) {
            }
        }
    }

    /**
     * Starts or stops the device's vibration.
     * 
     * @param time vibration duration. If zero or negative value, vibration is stopped.
     */
    private static void vibrateDevice( int time ) {
        try {
            if ( time > 0 ) {
                // The vibration runs at intensity 75 out of 100 for the given number of
                // milliseconds.
                DeviceControl.startVibra( 75, time );
            } else {
                DeviceControl.stopVibra();
            }
        } catch ( Exception err ) {
        }
    }
}
