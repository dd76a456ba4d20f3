// Stand-in for the engine's audio: it plays nothing, and records what would play so callers can read it.
package com.rabbit.gbd.audio;

import java.util.ArrayList;
import java.util.List;

public class Audio {
	/** Sounds recorded as played, in order. */
	public final List<Integer> played = new ArrayList<Integer>();
	/** The music file kept on each channel, null when stopped. */
	public String[] music = new String[0];
	public boolean enabled = true;
	public boolean paused;

	public void a(int musicChannels, int soundChannels, int sounds) {
		music = new String[musicChannels];
	}

	public void a(String config, int unused) {
		com.rabbit.gbd.graphics.g2d.a.open(config);
	}

	public void a(int channel, String file, boolean loop) {
		com.rabbit.gbd.graphics.g2d.a.open(file);
		music[channel] = file;
	}

	public void a(int channel) {
		if (channel < music.length) music[channel] = null;
	}

	public void a(int channel, int sound, boolean loop, float left, float right) {
		if (enabled && !paused) played.add(sound);
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}
}
