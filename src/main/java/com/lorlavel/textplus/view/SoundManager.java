/*
 * Plays short sounds through a SoundPool of up to 4 concurrent streams on the music stream and
 * keeps a map from resource id to the pool's sound id. load fills the map ahead of time, play
 * loads any id it does not find yet, and close releases the pool, after which nothing can be
 * played.
 */
package com.lorlavel.textplus.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {
	private SoundPool soundPool;
	private AudioManager audioManager;
	private HashMap<Integer, Integer> soundPoolMap;
	private Context context;

	public SoundManager(Context context) {
		this.context = context;
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<Integer, Integer>();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void load(int... resIds) {
		for (int resId : resIds) {
			load(resId);
		}
	}

	public void load(int resId) {
		if (resId != 0) {
			// Zero ids are ignored; loading an id again loads it again and keeps the newer sound
			// id in the map.
			soundPoolMap.put(resId, soundPool.load(context, resId, 1));
		}
	}

	public void play(int resId) {
		play(resId, 0);
	}

	public void loop(int resId) {
		// A repeat of -1 makes SoundPool loop until stopped, while 0 plays once.
		play(resId, -1);
	}

	public void play(int resId, int repeat) {
		if (resId != 0) {
			if (!soundPoolMap.containsKey(resId)) {
				load(resId);
			}

			// The current music-stream volume index is passed as both the left and the right
			// volume.
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			soundPool.play(soundPoolMap.get(resId), volume, volume, 1, repeat, 1f);
		}
	}

	public void close() {
		soundPool.release();
	}
}
