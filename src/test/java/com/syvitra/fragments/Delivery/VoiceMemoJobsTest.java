/*
 * Walks through the voice memo sheet from the Order Now confirmation: the microphone permission
 * request, recording, playback through MediaPlayer, and the upload that comes before the booking.
 * The shadowed recorder writes nothing, so the test writes known bytes into the memo file between
 * the two record taps. It then expects exactly those bytes, Base64 encoded, in the upload.
 */
package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.syvitra.R;
import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** A voice memo recorded on the delivery confirmation, played back, uploaded with the booking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class VoiceMemoJobsTest {

    @Test
    public void recordAMemoBookWithItAndPlayItBack() throws Exception {
        Home home = Run.home();
        Run.orderNowToIndiaGate(home);

        Run.tapId(home, R.id.voiceMemo); // 168: the memo sheet asks for the microphone; the user allows it
        Run.shows(home, "Tap record");
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.RECORD_AUDIO, asked[0]);
        // The permission is granted after the sheet has asked for it and before the first record
        // tap.
        shadowOf(home.getApplication()).grantPermissions(asked);
        File memo = new File(home.getCacheDir(), "memoVoice.mp3");
        byte[] sound = "ID3 a memo: ring the bell twice".getBytes("UTF-8");
        // The first tap on recordRL starts recording and the second stops it; the file written in
        // between is what the app then holds as the memo.
        Run.tapId(home, R.id.recordRL);
        Files.write(memo.toPath(), sound); // what the microphone records (the shadowed MediaRecorder writes nothing)
        Run.tapId(home, R.id.recordRL);
        assertTrue(Run.status(home).hasVoiceMemo);
        // played back on the sheet (the tracking sheet's own memo button, 171, stays hidden as the code has it)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(memo.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A one-element array lets the listener lambda pass out the shadow of the player the app
        // creates.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        Run.tapId(home, R.id.playRL);
        assertEquals(DataSource.toDataSource(memo.getAbsolutePath()), player[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        Run.tapId(home, R.id.confirmMemo); // the memo is uploaded and the delivery booked
        JSONObject upload = Run.last("upload_voice_memo.php");
        assertEquals("memoVoice.mp3", upload.getString("uploaded_file_name"));
        assertEquals(Base64.getEncoder().encodeToString(sound), upload.getString("uploaded_file"));
        Run.await(() -> Run.status(home).rideSatus == 153);
    }
}
