// Stand-in for the engine's base activity: sets up the engine handles, a plain content view, and
// runs the scene's frames on the main Looper every 16 ms while resumed. Nothing is rendered.
package com.rabbit.gbd.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.rabbit.gbd.Engine;
import com.rabbit.gbd.c_2;

public class a extends Activity {
	private com.rabbit.gbd.g.f scene;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			c_2.f.beginFrame();
			scene.a();
			c_2.f.endFrame();
			handler.postDelayed(this, 16);
		}
	};

	public void a(Activity activity, com.rabbit.gbd.g.f value, int width, int height, int unused1, int unused2) {
		scene = value;
		c_2.a = activity;
		c_2.b = new com.rabbit.gbd.input.Input(activity, width, height);
		c_2.e = new com.rabbit.gbd.audio.Audio();
		c_2.f = new com.rabbit.gbd.graphics.g2d.a();
		Engine.context = activity;
		Engine.audio = c_2.e;
		Engine.graphics = c_2.f;
		setContentView(new View(this));
		scene.e();
		scene.a(null, width, height);
	}

	@Override
	protected void onResume() {
		super.onResume();
		scene.d();
		handler.removeCallbacks(frame);
		handler.post(frame);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(frame);
		scene.c();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		scene.b();
	}
}
