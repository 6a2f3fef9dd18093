package in.bravebex.common.framework;

import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;

import in.bravebex.common.utils.HLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class Utilities
{
    /**
     * Linear interpolation function
     * <br>
     * <br>
     *
     * <math>
     * <mrow>
     * <mi>x0</mi><mo>&lt;</mo><mo>=</mo><mi>x</mi><mo>,</mo><mi>x1</mi><mo>&gt;</mo><mo>=</mo><mi>x</mi><mo>,</mo><mi>y</mi><mfenced open='(' close=')'>
     * <mrow>
     * <mi>x</mi><mfenced open='(' close=')'>
     * <mrow>
     * <mi>y0</mi><mi>y1</mi>
     * </mrow>
     * </mfenced>
     * </mrow>
     * </mfenced><mo>=</mo><mi>y0</mi><mo>+</mo><mfenced open='(' close=')'>
     * <mrow>
     * <mi>y1</mi><mo>-</mo><mi>y0</mi>
     * </mrow>
     * </mfenced><mfrac>
     * <mrow>
     * <mfenced open='(' close=')'>
     * <mrow>
     * <mi>x</mi><mo>-</mo><mi>x0</mi>
     * </mrow>
     * </mfenced>
     * </mrow>
     * <mrow>
     * <mfenced open='(' close=')'>
     * <mrow>
     * <mi>x1</mi><mo>-</mo><mi>x0</mi>
     * </mrow>
     * </mfenced>
     * </mrow>
     * </mfrac>
     * </mrow>
     *</math>
     *
     * @param x X - linear interpolation function argument.
     * @param x0 x0 - lower X table bound. x0 <= x
     * @param x1 x1 - upper X table bound. x1 >= x
     * @param y0 Y(x0) - function Y value at x0 point
     * @param y1 Y(x1) - function Y value at x1 point
     * @return Y(x) - function Y value at x point
     */
    public static float interpolateFloat(float x, float x0, float x1, float y0, float y1){
        // Returns y0 when x0 equals x1 to avoid dividing by zero. x is not clamped, so values
        // outside x0..x1 extrapolate: x = 2 over 0..1 from 0 to 10 gives 20.
        return (y1 == y0 || x0 == x1) ? y0 : y0 + (y1-y0)*(x-x0)/(x1-x0);
    }

    public static double interpolateDouble(long x, long x0, long x1, double y0, double y1){
        // The difference x - x0 is a long divided after multiplying by a double, so the result
        // keeps fractions.
        return (y1 == y0 || x0 == x1) ? y0 : y0 + (y1-y0)*(x-x0)/(x1-x0);
    }

    /**
     * Linear interpolation table
     * @param values y(x)
     * @param arguments x
     * @param x x point
     * @return y(x)
     */
    public static float interpolateTable(float[] values, float[] arguments, float x){
        // Returns 0 for null tables or tables of different lengths; arguments must be ascending.
        if(arguments == null || values == null || values.length != arguments.length){
            return 0;
        }

        final int tableSize = values.length;
        for(int i=0; i<tableSize; i++){
            // Values outside the table clamp to the first or last entry: with arguments {0, 10}
            // and values {1, 3}, x = -5 gives 1, x = 5 gives 2 and x = 20 gives 3.
            if(x <= arguments[i] || i == tableSize-1){
                return values[i];
            }else if(x < arguments[i + 1]){
                return interpolateFloat(x, arguments[i], arguments[i+1], values[i], values[i+1]);
            }
        }

        return 0;
    }

    /**
     * Picks whichever of angle, angle + 2*pi and angle - 2*pi lies closest to refAngle
     * and returns its offset from refAngle.
     * @param angle Angle value (rad)
     * @param refAngle Reference angle value (rad)
     * @return refAngle minus the closest of those angle values (rad)
     */
    public static float nearestAngle(float angle, float refAngle){
        final float pi2 = (float) (2*Math.PI);
        float angle0 = angle;
        float angleP = angle0 + pi2;
        float angleN = angle0 - pi2;
        float delta0 = Math.abs(refAngle - angle0);
        float deltaP = Math.abs(refAngle - angleP);
        float deltaN = Math.abs(refAngle - angleN);
        if(deltaP < deltaN){
            // With angle 6.0 and refAngle 0, angle - 2π is nearest, giving about 0.28 instead of
            // -6.0.
            return refAngle - (deltaP < delta0 ? angleP : angle0);
        }else{
            return refAngle - (deltaN < delta0 ? angleN : angle0);
        }
    }

    public static String formatTimestamp(final long timestamp) {
        long diff = System.currentTimeMillis() - timestamp;
        HLog.debug("fftf", "getDate, timestampt: " + timestamp + "  duration: " + diff);
        // Two days or older shows an absolute date; newer timestamps get a relative span with the
        // resolution set below.
        if (diff >= TimeUnit.DAYS.toMillis(2)) {
            DateFormat format = SimpleDateFormat.getDateInstance();
            return format.format(new Date(timestamp));
        }
        long duration;
        if (diff < DateUtils.DAY_IN_MILLIS) {
            // Under a minute reports seconds, under an hour minutes, under a day hours.
            if (diff < DateUtils.HOUR_IN_MILLIS)
                duration = diff >= DateUtils.MINUTE_IN_MILLIS ? DateUtils.MINUTE_IN_MILLIS : DateUtils.SECOND_IN_MILLIS;
            else
                duration = DateUtils.HOUR_IN_MILLIS;
        } else
            duration = DateUtils.DAY_IN_MILLIS;
        return DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), duration).toString();
    }

    /**
     * Sends a POST only when postData is non-empty, otherwise the default method is used. Headers
     * are set before any body is written, since they cannot change once the output stream is
     * opened. The caller owns the returned connection and must read and disconnect it.
     */
    public static HttpsURLConnection openConnection(String requestURL, String postData, final Bundle headers)
            throws IOException
    {

        URL url = new URL(requestURL);
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
        if(headers != null){
            for(String headerKey : headers.keySet()){
                httpsURLConnection.setRequestProperty(headerKey, headers.getString(headerKey));
            }
        }

        if(!TextUtils.isEmpty(postData)){
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setDoOutput(true);

            OutputStream out = null;
            try {
                out = new BufferedOutputStream(httpsURLConnection.getOutputStream());

                out.write(postData.getBytes("UTF-8"));
                out.flush();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return httpsURLConnection;
    }

    public static Map<String, String> parseQuery(String query) {
        int questionIndex = query.indexOf('?');
        // Only the part after the first '?' is parsed; a '?' at index 0 is kept in the first key.
        query = questionIndex > 0 ? query.substring(questionIndex+1) : query;

        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();
        for (String param : params)
        {
            String[] nameValue = param.split("=");
            // A parameter with no '=' or with more than one '=' is stored with a null value; a
            // later duplicate key overwrites an earlier one. Values are not URL-decoded.
            map.put(nameValue[0], nameValue.length == 2 ? nameValue[1] : null);
        }
        return map;
    }

    public static String htmlToText(String html) {
        // The one-argument fromHtml is deprecated from Android N on, where the flag form gives the
        // same legacy behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(html).toString();
        }
    }

    /**
     * Returns null if the asset cannot be opened or read.
     */
    public static String readAssetText(AssetManager assets, String assetPath) {
        InputStream stream = null;
        String text = null;

        try {
            stream = assets.open(assetPath);
            text = Utilities.readStreamText(stream);
        }catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if(stream != null){
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

        return text;
    }

    public static String readStreamText(InputStream stream) {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();

            final byte[] buffer = new byte[10000];
            int read = 0;
            while ((read = stream.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }

            // The whole stream is read into memory and decoded as UTF-8; the caller keeps
            // ownership of stream and must close it.
            return new String(os.toByteArray(), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
