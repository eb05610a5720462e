/*
 * Records microphone audio to one fixed file in the app cache and can play it back. When recording
 * stops, it saves the file path and the file's Base64 text into the ride status held in shared
 * preferences. startRecording must run before stopRecording or startPlaying, because it creates
 * the recorder and sets mFileName. releaseResources frees whichever recorder or player is still
 * held.
 */
package com.syvitra.Utills;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Base64;
import android.util.Log;

import com.syvitra.DataModels.RideStatusData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioRecorder{

    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * Set only by startRecording; read by playback and by stopRecording when it saves.
     */
    private String mFileName = null;

    private MediaRecorder mRecorder = null;

    private MediaPlayer mPlayer = null;

    private Context mCtx;
    public AudioRecorder(Context mCtx) {
        this.mCtx = mCtx;
    }

    public void startPlaying() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    public void stopPlaying() {
        mPlayer.release();
        mPlayer = null;
    }

    public void startRecording() throws IOException {
        try {
            // MediaRecorder needs the audio source set before the output format, and the format
            // set before the encoder and prepare. The settings here are AAC at 44100 Hz and 96000
            // bit/s in an MPEG-4 container.
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioEncodingBitRate(96000);

            String mString = "" + "memoVoice" + ".mp3";
            Log.i("startRecording", "" + mString);
            // Each recording writes to the same cache path, so only the latest memo is kept.
            File mFile = new File(mCtx.getCacheDir().getAbsolutePath() + "/" + mString);
            Log.i("startRecording", mFile.getAbsolutePath());
            mFileName = mFile.getAbsolutePath();
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * If stop throws, the finally block still releases the recorder, but the return skips the
     * save, so the ride status keeps its earlier memo fields.
     */
    public void stopRecording() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "stop() failed");
            return;
        } finally {
            mRecorder.release();
            mRecorder = null;
        }

        // store Voice memo path in sharedPref
        RideStatusData mRideStatusData = new SharedPreferencesHandler(mCtx).readRideStatus();
        mRideStatusData.hasVoiceMemo = true;
        mRideStatusData.voiceMemoPath = mFileName;
        // The whole file is read into memory and encoded; if reading fails, an empty string is
        // stored.
        mRideStatusData.voiceMemoBase64 = encodeAudio(mFileName);
        new SharedPreferencesHandler(mCtx).saveRideStatus(mRideStatusData);
    }

    public void releaseResources() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }


    /**
     * Reads the file in 1024-byte chunks into a byte buffer and returns its Base64 text with the
     * line breaks of Base64.DEFAULT; any exception gives an empty string.
     */
    public String encodeAudio(String path) {

        try {
            File mFile = new File(path);
            long mFileSize = mFile.length();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileInputStream fis = new FileInputStream(new File(path));
            byte[] buf = new byte[1024];
            for (int readNum; (readNum = fis.read(buf)) != -1;) {
                bos.write(buf, 0, readNum);
            }
            byte[] bytes = bos.toByteArray();

            String base64 = new String(Base64.encodeToString(bytes, Base64.DEFAULT).getBytes(), "UTF-8");
            return base64;
        } catch (Exception exp) {
            return "";
        }
    }


}
