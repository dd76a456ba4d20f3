// Stand-in for the ad SDK's callback interface.
package com.MoreGames.API;

public interface u {
}
