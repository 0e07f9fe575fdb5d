package com.evnevo.AndroidApp.Widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * VideoView that tells its listener when it plays or pauses
 */
public class VideoView extends android.widget.VideoView {
	private PlayPauseListener listener;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPlayPauseListener(PlayPauseListener listener) {
		this.listener = listener;
	}

	@Override
	public void start() {
		super.start();
		if (listener != null) listener.onPlay();
	}

	@Override
	public void pause() {
		super.pause();
		if (listener != null) listener.onPause();
	}

	public interface PlayPauseListener {
		public void onPlay();

		public void onPause();
	}
}
