/*
 * Reports whether audio is playing, and here always answers false.
 */
package com.gallador.cocoskit.util;

public class AudioHelper {

    public static boolean isAudioPlaying()
    {
        return false;
    }

}
