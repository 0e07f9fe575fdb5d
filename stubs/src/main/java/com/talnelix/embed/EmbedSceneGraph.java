// Stand-in for the host Activity of the native talnelix scene-graph renderer, which is not rebuilt: opens for its content key and says the renderer cannot load.
package com.talnelix.embed;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velvaro.VelvaroEmbed;

/**
 * Player of a Velvaro content key. The scene graph renderer is native code
 * (stlport_shared, scenegraph, scenegraph_glue_froyo) that is not part of this build,
 * so the screen opens for its content key and says that the renderer cannot load.
 */
public class EmbedSceneGraph extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txtMessage = new TextView(this);
		txtMessage.setText("Content " + getIntent().getStringExtra(VelvaroEmbed.CONTENT_KEY)
				+ ": the native scene graph renderer cannot be loaded on this device.");
		setContentView(txtMessage);
	}
}
