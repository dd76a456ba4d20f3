// Stand-in for the engine's transition listener.
package com.rabbit.gbd.graphics.a;

public interface d {
	void a(); // transition finished
	void b(); // transition started
}
