/*
 * Sends one file to the upload endpoint as an HTTP POST and reports the result to the caller's
 * Handler. doFileUpload starts a new thread for each call, and that thread runs upload. upload
 * writes the multipart body by hand, streams the file in 8 KB chunks, and then reads the reply
 * with readAll. Every outcome ends as exactly one Message, including a missing file or an HTTP
 * error status, so the handler must deal with both what values.
 */
package com.syvitra;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syvitra.NetworkConnect.ApiUrl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a recorded file to the server as multipart/form-data (field "uploaded_file") on a
 * background thread. The outcome goes to the handler as one Message: what UPLOAD_SUCCESS with the
 * server's reply in obj, or UPLOAD_FAILED with the error text (or the reply of a non-2xx answer).
 */
public class FileUploadUtility {

    private static final String TAG = "FileUploadUtility";

    public static final String method_uploadFile = "upload_voice_memo.php";
    /**
     * Built once, when the class loads, from ApiUrl.Root_AZURE and the script name.
     */
    public static final String url_uploadFile = ApiUrl.Root_AZURE + method_uploadFile;

    public static final int UPLOAD_SUCCESS = 1;
    public static final int UPLOAD_FAILED = 0;

    public static void doFileUpload(final String path, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Obtained before the try so both branches fill in and send the same message. Its
                // target is the handler passed in, so the result arrives on that handler's thread.
                Message message = Message.obtain(handler);
                try {
                    String reply = upload(new File(path));
                    message.what = UPLOAD_SUCCESS;
                    message.obj = reply;
                } catch (Exception e) {
                    Log.i(TAG, "upload failed: " + e);
                    message.what = UPLOAD_FAILED;
                    // For a non-2xx answer this text is "HTTP <code> <reply>", because upload puts
                    // the reply into the exception message.
                    message.obj = e.getMessage();
                }
                message.sendToTarget();
            }
        }).start();
    }

    private static String upload(File file) throws Exception {
        // The timestamp makes the boundary differ on every call. The boundary must not occur
        // inside the file bytes, or multipart parsing would end the part early.
        String boundary = "*****" + System.currentTimeMillis() + "*****";
        String lineEnd = "\r\n";
        String twoHyphens = "--";

        FileInputStream fileInputStream = new FileInputStream(file);
        HttpURLConnection conn = (HttpURLConnection) new URL(url_uploadFile).openConnection();
        try {
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // The body follows the multipart layout in order: the opening boundary line, the part
            // headers, a blank line, the raw bytes, then a CRLF and the closing boundary with
            // trailing hyphens.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\"; filename=\"" + file.getName() + "\"" + lineEnd);
            dos.writeBytes("Content-Type: application/octet-stream" + lineEnd);
            dos.writeBytes(lineEnd);
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                dos.write(buffer, 0, bytesRead);
            }
            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            dos.flush();
            // Closing the stream completes the request body. getResponseCode below then waits for
            // the server's answer.
            dos.close();

            int code = conn.getResponseCode();
            Log.i(TAG, "HTTP " + code + " for " + file.getName());
            // HttpURLConnection throws from getInputStream for codes 400 and up, so those read the
            // error stream instead. The error stream may be null.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String reply = in == null ? "" : readAll(in);
            // Any status outside 200 to 299 becomes an exception. For example, a 500 gives "HTTP
            // 500 " followed by whatever body came back.
            if (code / 100 != 2) {
                throw new Exception("HTTP " + code + " " + reply);
            }
            return reply;
        } finally {
            fileInputStream.close();
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decodes the whole reply as UTF-8 at once, so a multibyte character split across two
        // reads stays intact.
        return out.toString("UTF-8");
    }
}
