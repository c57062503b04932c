/*
 * Stand-in for Unity's UnityPlayerActivity (the Unity engine is not served): a plain activity,
 * so that the game activities start. It draws nothing; the game's script is not run.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
