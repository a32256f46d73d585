package com.nokia.mid.sound;

/**
 * Plain stand-in for the phone's Nokia UI sound API, which no registry serves: it plays nothing
 * and prints one line of what the phone would do on each call.
 */
public class Sound
{
    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 2;

    private final int length;
    private final int format;

    public Sound(byte[] data, int format)
    {
        // Keeps only the length; the phone plays the data.
        this.length = data.length;
        this.format = format;
        System.out.println("Sound: load " + length + " bytes, format " + format);
    }

    public void play(int loops)
    {
        System.out.println("Sound: play " + length + " bytes, format " + format + ", " + loops + " loops");
    }

    public void stop()
    {
        System.out.println("Sound: stop");
    }

    public void release()
    {
        System.out.println("Sound: release");
    }
}
