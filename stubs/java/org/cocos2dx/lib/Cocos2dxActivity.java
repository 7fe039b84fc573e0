/*
 * Stand-in for the Cocos2d-x engine's activity, which cannot be had here: an Activity that names the
 * app's package for the engine and shows the view that onCreateView() returns. No engine runs.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.sPackageName = getApplicationInfo().packageName;
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
