package in.bravebex.common.framework;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Plays short interface sounds by index. The sounds are the raw resources given to the
 * constructor; an index without a loaded sound plays nothing.
 */
public class SoundManager {
    private final SoundPool soundPool;
    private final int[] soundIds;

    public SoundManager(Context context, int... rawSoundIds) {
        // At most four sounds play at once.
        soundPool = new SoundPool.Builder().setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
        soundIds = new int[rawSoundIds.length];
        for (int i = 0; i < rawSoundIds.length; i++) {
            // load returns before the sound is ready; a sound played too early may not be heard.
            soundIds[i] = soundPool.load(context, rawSoundIds[i], 1);
        }
    }

    public void playSound(int index) {
        // An index outside the constructor's list is ignored.
        if (index >= 0 && index < soundIds.length) {
            soundPool.play(soundIds[index], 1f, 1f, 1, 0, 1f);
        }
    }

    public void release() {
        soundPool.release();
    }
}
