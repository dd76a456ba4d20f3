// Stand-in for the engine's scene interface: the callbacks the engine's activity calls.
package com.rabbit.gbd.g;

import javax.microedition.khronos.opengles.GL10;

public interface f {
	void a();                           // one frame
	void a(GL10 gl, int width, int height); // surface size
	void b();                           // destroyed
	void c();                           // paused
	void d();                           // resumed
	void e();                           // created
}
