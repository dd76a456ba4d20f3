package com.game.BubbleTotem;

import android.app.Activity;
import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SaveData's file in the app's private files. No checked exception leaves it: a failed open is
 * reported by exists and create, and a failed read or write leaves the buffer or file as it is.
 */
public class IniStorage
{
	private FileInputStream input;
	private FileOutputStream output;
	
	public boolean exists(Activity activity, String name) {
		try {
			input = activity.openFileInput(name);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	public void read(byte[] buffer) {
		try {
			int done = 0;
			int count;
			while (done < buffer.length && (count = input.read(buffer, done, buffer.length - done)) > 0) {
				done += count;
			}
		} catch (IOException e) {
		}
	}
	
	public void close() {
		try {
			input.close();
		} catch (IOException e) {
		}
	}
	
	public boolean create(Activity activity, String name) {
		try {
			output = activity.openFileOutput(name, Context.MODE_PRIVATE);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	public void write(byte[] buffer) {
		try {
			output.write(buffer);
		} catch (IOException e) {
		}
	}
	
	/** Writes out and closes the file that create opened. */
	public void flush() {
		try {
			output.flush();
			output.close();
		} catch (IOException e) {
		}
	}
}
