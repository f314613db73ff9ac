package com.meldera.quiz.other

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.IBinder
import android.util.Log
import com.pics.quiz.R

/**
 * Loops the music sound while the service runs.
 */
class MusicService : Service() {

    private var mediaPlayer: MediaPlayer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A second start while the music plays keeps the same player.
        if (mediaPlayer == null) {
            try {
                mediaPlayer = MediaPlayer().apply {
                    setDataSource(this@MusicService, Uri.parse("android.resource://$packageName/${R.raw.music}"))
                    isLooping = true
                    setOnPreparedListener { it.start() }
                    prepareAsync()
                }
            } catch (e: Exception) {
                Log.e("MusicService", e.localizedMessage ?: "music error")
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // release also stops the playback.
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
