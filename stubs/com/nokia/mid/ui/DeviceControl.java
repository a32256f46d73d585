package com.nokia.mid.ui;

/**
 * Plain stand-in for the phone's Nokia UI device control, which no registry serves: it vibrates
 * nothing and prints one line of what the phone would do on each call.
 */
public class DeviceControl
{
    public static void startVibra(int strength, long duration)
    {
        System.out.println("DeviceControl: vibrate at strength " + strength + " for " + duration + " ms");
    }

    public static void stopVibra()
    {
        System.out.println("DeviceControl: stop vibrating");
    }
}
