/*
 * Plays audio files through two back ends chosen on each call by isIncidental: short effects go to
 * a SoundPool that plays at most five sounds at once, and long-running tracks each get their own
 * prepared MediaPlayer. Callers keep the int id returned by getAudioResource and must pass the
 * same isIncidental flag on every later call, because the two back ends number their ids
 * independently. Pause, resume and volume requests reach only the MediaPlayer side, while
 * lifecycle onPause and onResume fan out to both back ends.
 */
package com.talnelix;

import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioManager {
    /**
     * SoundPool loads samples asynchronously, so playing an id straight after getAudioResource can
     * be silent until loading has finished.
     */
    class IncidentalAudioManager {
        private SoundPool mSoundPool = null;

        @SuppressWarnings("deprecation")
        public IncidentalAudioManager() {
            mSoundPool = new SoundPool(5, android.media.AudioManager.STREAM_MUSIC, 0);
        }

        @SuppressWarnings("UnusedParameters")
        public void onPause() {
            // Do nothing.
        }

        public void onResume() {
            // Do nothing.
        }

        public void deleteAudioResource(int id) {
            mSoundPool.unload(id);
        }

        /**
         * The url is used as a local file path; the returned SoundPool sample id is what callers
         * pass to play, restart and delete.
         */
        public int getAudioResource(String url, @SuppressWarnings("UnusedParameters") String path) {
            File tmpFile = new File(url);

            // Register with the soundpool.
            return mSoundPool.load(tmpFile.getAbsolutePath(), 1);
        }

        public void playAudioResource(int id) {
            // Full volume on both channels, priority 1, no loop (0) and normal rate (1.0).
            mSoundPool.play(id, 1.0f, 1.0f, 1, 0, 1.0f);
        }

        public void restartAudioResource(int id) {
            // SoundPool has no rewind, so a restart starts another playback of the sample
            // alongside any that is still sounding.
            playAudioResource(id);
        }
    }

    /**
     * Keeps one prepared MediaPlayer per id, with ids handed out from a counter that starts at 0
     * and is not reused after a delete. mPausedPlayers holds only players paused through
     * pauseResourceAudioResource, so resumeResourceAudioResource restarts just those.
     */
    class OngoingAudioManager implements MediaPlayer.OnCompletionListener {
        private int mTopId = 0;
        private HashMap<Integer, MediaPlayer> mPlayersById = new HashMap<Integer, MediaPlayer>();
        private ArrayList<MediaPlayer> mPausedPlayers = new ArrayList<MediaPlayer>();

        public OngoingAudioManager() {
            // Do nothing.
        }

        @SuppressWarnings("UnusedParameters")
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Do nothing.
        }

        @SuppressWarnings("UnusedParameters")
        public void onPause() {
            // Do nothing.
        }

        public void onResume() {
            // Do nothing.
        }

        /**
         * Unknown ids are ignored here, while play, pause and restart look the player up
         * unchecked.
         */
        public void setVolume(int id, float leftVolume, float rightVolume) {
            if (mPlayersById.containsKey(id)) {
                MediaPlayer player = mPlayersById.get(id);
                player.setVolume(leftVolume, rightVolume);
            }
        }

        public void pauseResourceAudioResource(int id) {
            MediaPlayer player = mPlayersById.get(id);
            if (player.isPlaying()) {
                player.pause();
                // Recorded so that resume restarts only players this method paused, not ones
                // paused through pauseAudioResource.
                mPausedPlayers.add(player);
            }
        }

        public void resumeResourceAudioResource(int id) {
            MediaPlayer player = mPlayersById.get(id);
            // A player not in the list, including null from an unknown id, is left alone.
            if (mPausedPlayers.contains(player)) {
                player.start();
                mPausedPlayers.remove(player);
            }
        }

        public void deleteAudioResource(int id) {
            if (mPlayersById.containsKey(id)) {
                MediaPlayer player = mPlayersById.get(id);
                // Release frees the player's native resources before its id is dropped from the
                // map.
                player.release();
                mPlayersById.remove(id);
            }
        }

        public int getAudioResource(String url, @SuppressWarnings("UnusedParameters") String path) {
            // -1 is what callers get back when opening or preparing the file fails.
            int returnId = -1;

            File tmpFile = new File(url);
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            FileInputStream fileInputStream;
            try {
                fileInputStream = new FileInputStream(tmpFile);
                mediaPlayer.setDataSource(fileInputStream.getFD());
                // prepare() is synchronous, so the player is ready to start as soon as it is
                // stored.
                mediaPlayer.prepare();
                // The id is assigned only after prepare succeeds, so a failure uses up no id; e.g.
                // with mTopId at 3 the player is stored under 3, the counter moves to 4 and 3 is
                // returned.
                mPlayersById.put(mTopId, mediaPlayer);
                mTopId++;
                returnId = mTopId - 1;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return returnId;
        }

        public void playAudioResource(int id) {
            // Assumes the id is live; an unknown or deleted id yields a null player and a
            // NullPointerException.
            mPlayersById.get(id).start();
        }

        public void pauseAudioResource(int id) {
            // The player is not added to mPausedPlayers, so resumeResourceAudioResource will not
            // restart it.
            if (mPlayersById.get(id).isPlaying()) {
                mPlayersById.get(id).pause();
            }
        }

        public void restartAudioResource(int id) {
            MediaPlayer player = mPlayersById.get(id);
            // Seeking to 0 before start replays from the beginning whether the player was playing,
            // paused or finished.
            player.seekTo(0);
            player.start();
        }
    }

    private IncidentalAudioManager mIncidental = null;
    private OngoingAudioManager mOngoing = null;

    public AudioManager() {
        mIncidental = new IncidentalAudioManager();
        mOngoing = new OngoingAudioManager();
    }

    /**
     * The flag picks the back end, and with it the id space the returned id belongs to.
     */
    public int getAudioResource(String url, String path, boolean isIncidental) {
        return isIncidental ? mIncidental.getAudioResource(url, path) : mOngoing.getAudioResource(url,
                path);
    }

    public void playAudioResource(int id, boolean isIncidental) {
        if (isIncidental) {
            mIncidental.playAudioResource(id);
        } else {
            mOngoing.playAudioResource(id);
        }
    }

    /**
     * Always routed to the MediaPlayer side, so the id must be an ongoing one.
     */
    public void pauseAudioResource(int id) {
        // Only valid for non-incidental audio
        mOngoing.pauseAudioResource(id);
    }

    public void restartAudioResource(int id, boolean isIncidental) {
        if (isIncidental) {
            mIncidental.restartAudioResource(id);
        } else {
            mOngoing.restartAudioResource(id);
        }
    }

    /**
     * Incidental ids are dropped silently here, as in resume and setVolume.
     */
    public void pauseResourceAudioResource(int id, boolean isIncidental) {
        // Only valid for non-incidental audio
        if (!isIncidental) {
            mOngoing.pauseResourceAudioResource(id);
        }
    }

    public void resumeResourceAudioResource(int id, boolean isIncidental) {
        // Only valid for non-incidental audio
        if (!isIncidental) {
            mOngoing.resumeResourceAudioResource(id);
        }
    }

    public void setVolume(int id, boolean isIncidental, float leftVolume, float rightVolume) {
        // Only valid for non-incidental audio
        if (!isIncidental) {
            mOngoing.setVolume(id, leftVolume, rightVolume);
        }
    }

    public void deleteAudioResource(int id, boolean isIncidental) {
        if (isIncidental) {
            mIncidental.deleteAudioResource(id);
        } else {
            mOngoing.deleteAudioResource(id);
        }
    }

    /**
     * Both back ends have empty lifecycle handlers, so playback carries on as it is across pause
     * and resume.
     */
    public void onPause() {
        mIncidental.onPause();
        mOngoing.onPause();
    }

    public void onResume() {
        mIncidental.onResume();
        mOngoing.onResume();
    }
}
