/*
 * Static helpers shared across screens: string checks for form input, UI tweaks (keyboard,
 * snackbars, hiding empty fields, backgrounds), time and date formatting, base64 image conversion,
 * calling and dialing, a network check, and updates to stored ride, coupon and address data. The
 * class keeps no state; every stored change is a fresh SharedPreferencesHandler read followed by a
 * save of the modified object.
 */
package com.syvitra.Utills;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.syvitra.DataModels.DateData;
import com.syvitra.DataModels.RedeemCouponData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalMethods {

    //Validating Phone Number
    public static boolean isValidPhone(String phoneNo) {
        boolean check;
        // Only an all-letter string is rejected by the pattern; any other string of exactly 10
        // characters passes, so "12345-6789" is accepted as well as "1234567890".
        if (Pattern.matches("[a-zA-Z]+", phoneNo)) {
            check = false;
        } else {
            check = phoneNo.length() == 10;
        }
        return check;
    }

    //Validating Email
    public static boolean isValidEmail(String email) {
        // TextUtils.isEmpty treats null and "" alike, so null returns false instead of reaching
        // the matcher.
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    //Validating Password
    public static boolean isValidPassword(String password) {
        int passwordLength = 6;

        // Null or empty fails; otherwise at least 6 characters are needed, so "abcde" fails and
        // "abcdef" passes, with no check on which characters are used.
        if (TextUtils.isEmpty(password)) {
            return false;
        } else return !(password.length() < passwordLength);
    }

    //Validating Name
    public static boolean isValidName(String name) {
        // Only null and "" fail; a string of spaces passes.
        return !TextUtils.isEmpty(name);
    }

    //Validating Quantity
    public static boolean isValidQuantity(String quantity) {
        return !TextUtils.isEmpty(quantity);
    }

    //Validating Address
    public static boolean isValidAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        } else if (address.contains("Tap to select your")) {
            return false;
        } else return !address.contains("No Address returned!");
    }

    //Validating Coordinate Point
    public static boolean isValidPoint(double latitude, double longitude) {
        float[] results = new float[1];
        Location.distanceBetween(28.618468, 77.207807, latitude, longitude, results);
        double distance = results[0];
        // The distance is computed but every point is accepted
        return true;
    }

    public static void hideSoftKeyboard(Activity mActivity) {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = mActivity.getCurrentFocus();
        // With no focused view there is no window token for InputMethodManager, so the keyboard is
        // left as is.
        if (currentFocus == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    public static void showSnackBar(View v, String msg, Context mContext) {
        // The CLOSE listener is empty because Snackbar dismisses itself after an action click; the
        // action text takes colorPrimary.
        Snackbar.make(v, msg, Snackbar.LENGTH_LONG).setAction("CLOSE", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).setActionTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary)).show();
    }

    public static void showSnackBar(Activity activity, String msg) {
        // Anchors to the activity's android.R.id.content view, so callers need no view of their
        // own.
        Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).setAction("CLOSE", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).setActionTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorPrimary)).show();
    }

    public static void setEditTextDisabled(EditText editText) {
        // A null KeyListener blocks typing; an empty field is also set to GONE, so it takes no
        // layout space.
        editText.setKeyListener(null);
        if (editText.getText().toString().isEmpty()) {
            editText.setVisibility(View.GONE);
        }
    }

    public static void setTextViewDisabled(TextView textView) {
        // Hides the view when its text is empty or contains "null" anywhere, as in "Name: null"
        // from concatenating a null value.
        if (textView.getText().toString().isEmpty() || textView.getText().toString().contains("null")) {
            textView.setVisibility(View.GONE);
        }
    }

    public static String getTimeInFormat(Long time) {
        Long currentTime = Calendar.getInstance().getTimeInMillis();
        // getDays gives whole days between now and time; at 0 the HH:MM:SS string is returned,
        // otherwise "N days", e.g. "3 days" for a 3.5-day gap.
        int totalDays = getDays(currentTime, time);
        String timeString;
        Log.i("TimeElapseCounter", time + "");
        Log.i("TimeElapseCounter", currentTime + "");
        // Hours are not wrapped at 24, while minutes and seconds are taken modulo 60: 3,725,000 ms
        // gives "01:02:05".
        timeString = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1));
        if (totalDays == 0) return timeString;
        else return totalDays + " days";
    }

    public static String toUiTime(Long time) {
        String timeString;
        // Same formatting as getTimeInFormat without the day check, so 90,000,000 ms gives
        // "25:00:00"; a null time throws on unboxing.
        timeString = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1));

        return timeString;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network and a network that exists but is not connected both count as offline.
        boolean isConnected = activeNetwork != null && (activeNetwork.isConnected());
        if (!isConnected) {
            // Every false result also shows the noInternetError toast, so callers need no message
            // of their own.
            Toast.makeText(context, context.getString(R.string.noInternetError), Toast.LENGTH_LONG).show();

        }
        return isConnected;
    }

    //Calling We Can Directly Call To The Number
    public static void makeCall(String phone, Context mContext) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        // FLAG_ACTIVITY_NEW_TASK allows starting the call from a non-activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23, if CALL_PHONE is not granted the method silently does nothing, neither
            // requesting it nor opening the dialer.
            if (mContext.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                mContext.startActivity(intent);
            }
        } else {
            mContext.startActivity(intent);
        }
    }

    //Opens the dialer with the number filled in
    public static void showCallIntent(String phone, Context mContext) {
        // ACTION_DIAL only fills in the dialer and needs no permission; unlike makeCall, no
        // FLAG_ACTIVITY_NEW_TASK is set.
        Intent showCallIntent = new Intent(Intent.ACTION_DIAL);
        showCallIntent.setData(Uri.parse("tel:" + phone));
        mContext.startActivity(showCallIntent);
    }


    public static void saveRideType(int rideType, Context mContext) {
        // Read-modify-write of the stored RideStatusData: walletBalance is reset to "0" on every
        // call, and other fields are saved back as read.
        RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
        rideStatusData.rideType = rideType;
        rideStatusData.walletBalance = "0";
        new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);
    }

    public static void updateAppStatus(int rideStatus, Context mContext) {
        SharedPreferencesHandler spHandler = new SharedPreferencesHandler(mContext);
        // Reading first keeps the other stored fields, which a fresh object would overwrite on
        // save.
        RideStatusData rideStatusData = spHandler.readRideStatus();
        rideStatusData.rideSatus = rideStatus;
        spHandler.saveRideStatus(rideStatusData);
    }

    public static String getAppliedCouponCode(Context appContext) {
        RedeemCouponData couponData = new SharedPreferencesHandler(appContext).readCouponData();
        String couponCode;
        // The first applied slot in the order ride, hyperlocal, concierge, food wins, so with ride
        // and food both applied the ride code is returned; with none, the literal "none".
        if (couponData.RideCouponData.isCouponApplied) {
            couponCode = couponData.RideCouponData.appliedCouponStr;
        } else if (couponData.HyperLocalCouponData.isCouponApplied) {
            couponCode = couponData.HyperLocalCouponData.appliedCouponStr;
        } else if (couponData.ConciergeCouponData.isCouponApplied) {
            couponCode = couponData.ConciergeCouponData.appliedCouponStr;
        } else if (couponData.FoodCouponData.isCouponApplied) {
            couponCode = couponData.FoodCouponData.appliedCouponStr;
        } else {
            couponCode = "none";
        }
        return couponCode;
    }

    public static String roundTwoDecimals(String fare) {
        // Non-numeric or null input throws NumberFormatException. "#.##" keeps at most two
        // decimals and drops trailing zeros, e.g. "10.0" gives "10" and "3.14159" gives "3.14",
        // using the default locale's separator.
        double d = Double.valueOf(fare);
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return String.valueOf(twoDForm.format(d));
    }

    public static String encodeTobase64(Bitmap image) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT inserts line breaks, which decodeBase64 accepts since it decodes with the
        // same flag.
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Log.i("encodeTobase64", imageEncoded);
        return imageEncoded;

    }

    public static Bitmap decodeBase64(String encodedString) {
        // Malformed base64 throws IllegalArgumentException, and decodeByteArray returns null when
        // the bytes are not a decodable image.
        byte[] decodedString = Base64.decode(encodedString, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return decodedByte;
    }

    // Convert an image URL to a base64 encoded String
    public static String encodeTobase64(String imageURL) {
        try {
            // The download runs on the calling thread and blocks until it ends; on the main thread
            // Android throws NetworkOnMainThreadException, which the catch turns into null.
            URL imageUrl = new URL(imageURL);
            URLConnection ucon = imageUrl.openConnection();
            InputStream is = ucon.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read = 0;
            // Copies the stream in 1 KB chunks until read returns -1; the raw bytes are encoded as
            // they are, without decoding them as an image.
            while ((read = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, read);
            }
            baos.flush();
            Log.i("encodeTobase64", "DONE");
            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("encodeTobase64", e.toString());
            return null;
        }
    }

    public static int getDays(long startDate, long endDate) {
        Log.i("getDays", "startTime " + startDate);
        Log.i("getDays", "endTime " + endDate);

        // Math.abs makes argument order irrelevant; two times 36 hours apart give 1.
        long different = Math.abs(startDate - endDate);
        // Whole days only: the division truncates before rounding
        int totaldays = Math.round(different / (24 * 60 * 60 * 1000));
        return totaldays;
    }

    public static DateData getDateData(long dateTime) {

        // Each field is padded to two digits by hand: day 5 becomes "05", and Calendar.MONTH 2
        // becomes "03" after the +1 for zero-based months.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateTime);
        String dayOfMonth = "" + cal.get(Calendar.DAY_OF_MONTH);
        String day = (dayOfMonth.length() == 1) ? "0" + cal.get(Calendar.DAY_OF_MONTH) : "" + cal.get(Calendar.DAY_OF_MONTH);
        String month = "" + (cal.get(Calendar.MONTH) + 1);
        month = (month.length() == 1) ? "0" + (cal.get(Calendar.MONTH) + 1) : "" + (cal.get(Calendar.MONTH) + 1);
        String hour = "" + cal.get(Calendar.HOUR_OF_DAY);
        hour = (hour.length() == 1) ? "0" + cal.get(Calendar.HOUR_OF_DAY) : "" + cal.get(Calendar.HOUR_OF_DAY);
        String minute = "" + cal.get(Calendar.MINUTE);
        minute = (minute.length() == 1) ? "0" + cal.get(Calendar.MINUTE) : "" + cal.get(Calendar.MINUTE);

        String myDate = day + "/" + month + "/" + cal.get(Calendar.YEAR);
        String myTime = hour + ":" + minute;

        Log.i("getDateData", myDate);
        Log.i("getDateData", myTime);

        DateData dateData = new DateData();
        dateData.dateStr = myDate;
        String datetime = myDate + " " + myTime;
        // Parsing the padded string back into a Date lets the formatters below supply the weekday
        // name and 12-hour time, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        try {
            Date mDate = sdf.parse(datetime);
            Log.i("getDateData", mDate + " " + dateTime);
            dateData.dayName = new SimpleDateFormat("EEEE").format(mDate);
            dateData.dayOfMonth = new SimpleDateFormat("dd").format(mDate);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                dateData.monthYear = new SimpleDateFormat("MMM | yy").format(mDate);
            } else {
                dateData.monthYear = new SimpleDateFormat("MMM | yy").format(mDate);
            }
            // "hh:mm a" gives 12-hour time, e.g. 14:07 becomes "02:07 PM" in an English locale.
            dateData.timeStr = new SimpleDateFormat("hh:mm a").format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure yields null instead of a partly filled DateData.
            return null;
        }
        return dateData;
    }

    public static void setBackground(Context mContext, int imageRes, View mView) {
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            mView.setBackgroundDrawable(ContextCompat.getDrawable(mContext, imageRes));
        } else {
            mView.setBackground(ContextCompat.getDrawable(mContext, imageRes));
        }
    }

    public static void UpdateAddressUsageCount(Context mContext, String address) {
        SharedPreferencesHandler spHandler = new SharedPreferencesHandler(mContext);
        JSONObject previousData = null;
        JSONArray savedAddress = spHandler.readAddress();
        int updateIndex = -1;
        try {
            // Each saved entry whose similarity to the address is above 0.7 has its usageCount
            // raised by one in the loaded array.
            for (int a = 0; a < savedAddress.length(); a++) {
                double similarity = StringPercentCompare.similarity(address, savedAddress.getJSONObject(a).getString("address"));
                if (similarity > 0.7) {
                    Log.i("UpdateAddressUsage", a + " Match similarity " + similarity);
                    previousData = savedAddress.getJSONObject(a);
                    previousData.put("usageCount", previousData.getInt("usageCount") + 1);
                    updateIndex = a;
                } else {
                    Log.i("UpdateAddressUsage", a + " No Match similarity " + similarity);
                    Log.i("UpdateAddressUsage", address);
                    Log.i("UpdateAddressUsage", savedAddress.getJSONObject(a).getString("address"));
                }
            }
            // Only the last matching entry and its index are saved; with no match nothing is
            // written. A JSONException, e.g. from an entry lacking "address" or "usageCount", ends
            // the loop before any save.
            if (updateIndex != -1) new SharedPreferencesHandler(mContext).updateAddressUsageIndex(previousData, updateIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
