/*
 * Application subclass plus a set of static helpers that the screens share. It picks unit labels
 * from the device's country or an isMetric flag, and converts raw string readings to Fahrenheit,
 * miles, inches of mercury and rounded temperatures. It derives a purchase level from counts that
 * PurchaseManager stores under getPrefsName(). It compares and formats times in a named zone,
 * falling back to the default zone when the ID is unknown. It also decodes numeric HTML entities.
 * Apart from the instance, which onCreate sets, and the preference counts, the helpers keep no
 * state.
 */
package com.solritra.closest.weather;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeatherApp extends Application {

    private static WeatherApp instance;

    /** The running application, for callers that have no Context at hand. */
    public static WeatherApp getInstance() {
        // Null until the framework calls onCreate, so callers running earlier get null.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Maps the measure type to its unit text from the given context's resources: isMetric picks
     * Celsius, km, mb and km per hour; otherwise Fahrenheit, miles, inches and miles per hour.
     * Visibility and distance share one unit. A null measureType throws NullPointerException at
     * the switch.
     */
    public static String getMeasureLabel(MeasureType measureType, boolean isMetric, Context context) {
        String measureUnit = null;

        if (!isMetric) {
            switch (measureType) {
                case sicaklik:
                    // °F
                    measureUnit = "\u00B0" + context.getString(R.string.fahrenayt_kisaltma);
                    break;
                case gorus:
                case mesafe:
                    // mil
                    measureUnit = context.getString(R.string.mtn_mil);
                    break;
                case basinc:
                    // inch
                    measureUnit = context.getString(R.string.inch_kisaltma);
                    break;
                case ruzgar_hiz:
                    // miles per hour
                    measureUnit = context.getString(R.string.miles_per_hour_kisaltma);
                    break;
            }
        } else{
            switch (measureType) {
                case sicaklik:
                    // °C
                    measureUnit = "\u00B0" + context.getString(R.string.cantigrat_kisaltma);
                    break;
                case gorus:
                case mesafe:
                    // km
                    measureUnit = context.getString(R.string.mtn_km);
                    break;
                case basinc:
                    // milibar
                    measureUnit = context.getString(R.string.mtn_mb);
                    break;
                case ruzgar_hiz:
                    // km/saat
                    measureUnit = context.getString(R.string.kilometer_hour_kisaltma);
                    break;
            }
        }

        return measureUnit;
    }

    /**
     * Same mapping as getMeasureLabel, but the text comes from MainActivity.getStringSafe, so no
     * Context is needed.
     */
    public static String getMeasureSymbol(MeasureType measureType, boolean isMetric) {
        String measureUnit = null;

        if (!isMetric) {
            switch (measureType) {
                case sicaklik:
                    // °F
                    measureUnit = "\u00B0" + MainActivity.getStringSafe(R.string.fahrenayt_kisaltma);
                    break;
                case gorus:
                case mesafe:
                    // mil
                    measureUnit = MainActivity.getStringSafe(R.string.mtn_mil);
                    break;
                case basinc:
                    // inch
                    measureUnit = MainActivity.getStringSafe(R.string.inch_kisaltma);
                    break;
                case ruzgar_hiz:
                    // miles per hour
                    measureUnit = MainActivity.getStringSafe(R.string.miles_per_hour_kisaltma);
                    break;
            }
        } else{
            switch (measureType) {
                case sicaklik:
                    // °C
                    measureUnit = "\u00B0" + MainActivity.getStringSafe(R.string.cantigrat_kisaltma);
                    break;
                case gorus:
                case mesafe:
                    // km
                    measureUnit = MainActivity.getStringSafe(R.string.mtn_km);
                    break;
                case basinc:
                    // milibar
                    measureUnit = MainActivity.getStringSafe(R.string.mtn_mb);
                    break;
                case ruzgar_hiz:
                    // km/saat
                    measureUnit = MainActivity.getStringSafe(R.string.kilometer_hour_kisaltma);
                    break;
            }
        }

        return measureUnit;
    }

    // US, LR ve MM dışındaki ülkeler metrik birim kullanır
    public static boolean isMetricCountry() {

        // Only the country codes US, LR and MM give false; every other default-locale country
        // counts as metric.
        String globalCountryCode = getCountryCode();

        return !(globalCountryCode.equals("US") || globalCountryCode.equals("LR") || globalCountryCode.equals("MM"));
    }

    /**
     * getPurchaseCount returns -1 when no history was ever stored, so the > 0 tests below treat
     * both -1 and 0 as not bought.
     */
    public static int getPurchaseLevel(Context context) {

        // hiç ürün alınmadıysa level 10
        int payingLevel = 10;

        int reklamPurchaseCount = getPurchaseCount(context, "reklam_kaldir01");
        int kahveIsmarlaPurchaseCount = getPurchaseCount(context, "kahve_ismarla01");
        int cayIsmarlaPurchaseCount = getPurchaseCount(context, "cay_ismarla01");

        // bilgi: büyük level kazanır
        if (reklamPurchaseCount > 0) {

            payingLevel = 14;

        } else if (kahveIsmarlaPurchaseCount > 0) {

            payingLevel = 14;

        } else if (cayIsmarlaPurchaseCount > 0) {

            payingLevel = 12;
        }

        return payingLevel;
    }

    /**
     * Reads the count PurchaseManager stored for one of its three product IDs. It returns -1 when
     * that count was never stored, and also for a null or unknown productId.
     */
    public static int getPurchaseCount(Context context, String productId) {

        SharedPreferences sp = context.getSharedPreferences(getPrefsName(), MODE_PRIVATE);

        // default = -1
        int purchaseCount = -1;

        if (productId != null) {

            // ödeme geçmişi sorgulandığında saklanıyor
            switch (productId) {
                case "reklam_kaldir01":
                    purchaseCount = sp.getInt(productId, -1);

                    break;
                case "kahve_ismarla01":
                    purchaseCount = sp.getInt(productId, -1);

                    break;
                case "cay_ismarla01":
                    purchaseCount = sp.getInt(productId, -1);

                    break;
            }
        }

        return purchaseCount;
    }

    private static String prefsName = "yapilanOdemeler";

    public static String getPrefsName() {
        return prefsName;
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isStartOfDay(long millisecTime, String clientZoneId) {

        DateTimeZone clientTimeZone = null;
        // An unknown zone ID falls back to the device's default zone instead of failing in
        // DateTimeZone.forID.
        if (DateTimeZone.getAvailableIDs().contains(clientZoneId)) {
            clientTimeZone = DateTimeZone.forID(clientZoneId);
        } else {
            clientTimeZone = DateTimeZone.getDefault();
        }

        DateTime dateTime = new DateTime(millisecTime, clientTimeZone);

        // verilen zamanın gününü bugünün tarihiyle karşılaştır
        LocalDate startDate = dateTime.toLocalDate();

        boolean isStart = false;
        // True whenever the instant falls anywhere on today's date in that zone, not only at
        // midnight.
        if (startDate.equals(new LocalDate(clientTimeZone))) {
            isStart = true;
        }

        return isStart;
    }

    public static boolean isSameDay(long millisecTime1, long millisecTime2, String clientZoneId) {

        DateTimeZone clientTimeZone = null;
        if (DateTimeZone.getAvailableIDs().contains(clientZoneId)) {
            clientTimeZone = DateTimeZone.forID(clientZoneId);
        } else {
            clientTimeZone = DateTimeZone.getDefault();
        }

        DateTime dateTime1 = new DateTime(millisecTime1, clientTimeZone);
        DateTime dateTime2 = new DateTime(millisecTime2, clientTimeZone);

        // iki tarihin günlerini karşılaştırmak için
        // saat bilgisini atıp yalnızca tarihleri alalım
        LocalDate localDate1 = dateTime1.toLocalDate();
        LocalDate localDate2 = dateTime2.toLocalDate();

        // Compares calendar dates only: 23:59 and 00:01 of the next day in the chosen zone are
        // different days, while 00:01 and 23:59 of one day are the same day.
        return localDate1.compareTo(localDate2) == 0;
    }

    public static String formatMonthName(long millisecTime, String clientZoneId) {

        DateTimeZone clientTimeZone = null;
        if (DateTimeZone.getAvailableIDs().contains(clientZoneId)) {
            clientTimeZone = DateTimeZone.forID(clientZoneId);
        } else {
            clientTimeZone = DateTimeZone.getDefault();
        }

        DateTime dateTime = new DateTime(millisecTime, clientTimeZone);

        // The locale carries only the language code, so month names follow the device language;
        // "MMMM" gives the full name.
        return DateTimeFormat.forPattern("MMMM").withLocale(new Locale(getLanguageCode())).print(dateTime);
    }

    public static String formatWeekdayName(long millisecTime, String clientZoneId) {

        DateTimeZone clientTimeZone;
        if (DateTimeZone.getAvailableIDs().contains(clientZoneId)) {
            clientTimeZone = DateTimeZone.forID(clientZoneId);
        } else {
            clientTimeZone = DateTimeZone.getDefault();
        }

        DateTime dateTime = new DateTime(millisecTime, clientTimeZone);

        // "EEEE" gives the full weekday name in the device language, shown in the chosen zone.
        return DateTimeFormat.forPattern("EEEE").withLocale(new Locale(getLanguageCode())).print(dateTime);
    }

    public static String formatFullDate(long millisecTime, String clientZoneId) {

        DateTimeZone clientTimeZone = null;
        if (DateTimeZone.getAvailableIDs().contains(clientZoneId)) {
            clientTimeZone = DateTimeZone.forID(clientZoneId);
        } else {
            clientTimeZone = DateTimeZone.getDefault();
        }

        DateTime dateTime = new DateTime(millisecTime, clientTimeZone);

        // Day number without padding, then full month, then full weekday, e.g. "5 March Tuesday"
        // in English.
        return DateTimeFormat.forPattern("d MMMM EEEE").withLocale(new Locale(getLanguageCode())).print(dateTime);
    }

    public static long minutesSince(Date date) {
        long response = -1;

        // A null date returns -1 undivided. Otherwise the result is elapsed milliseconds divided
        // by 60000 and truncated, so 90000 ms gives 1, and a future date gives a negative value.
        if (date != null) {
            try {
                long modDate = date.getTime();
                long curDate = Calendar.getInstance().getTime().getTime();

                response = curDate - modDate;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return date != null ? response / 60000 : response;
    }

    public static long secondsSince(Date date) {
        long response = -1;
        if (date != null) {
            try {
                long modDate = date.getTime();
                long curDate = Calendar.getInstance().getTime().getTime();

                response = curDate - modDate;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same as minutesSince but divides by 1000, so 2500 ms elapsed gives 2.
        return date != null ? response / 1000 : response;
    }

    public static String getMeasureUnit(MeasureType measureType, Context context) {
        boolean isUS = false;

        String globalCountryCode = getCountryCode();
        // Unlike getMeasureLabel, the unit system comes from the device country here: US, LR and
        // MM get imperial units, and everything else metric.
        if (globalCountryCode.equals("US") || globalCountryCode.equals("LR") || globalCountryCode.equals("MM")) {
            isUS = true;
        }

        String measureUnit = null;

        if (isUS) {
            switch (measureType) {
                case sicaklik:
                    // °F
                    measureUnit = "\u00B0" + context.getString(R.string.fahrenayt_kisaltma);
                    break;
                case gorus:
                case mesafe:
                    // mil
                    measureUnit = context.getString(R.string.mtn_mil);
                    break;
                case basinc:
                    // inch
                    measureUnit = context.getString(R.string.inch_kisaltma);
                    break;
                case ruzgar_hiz:
                    // miles per hour
                    measureUnit = context.getString(R.string.miles_per_hour_kisaltma);
                    break;
            }
        } else{
            switch (measureType) {
                case sicaklik:
                    // °C
                    measureUnit = "\u00B0" + context.getString(R.string.cantigrat_kisaltma);
                    break;
                case gorus:
                case mesafe:
                    // km
                    measureUnit = context.getString(R.string.mtn_km);
                    break;
                case basinc:
                    // milibar
                    measureUnit = context.getString(R.string.mtn_mb);
                    break;
                case ruzgar_hiz:
                    // km/saat
                    measureUnit = context.getString(R.string.kilometer_hour_kisaltma);
                    break;
            }
        }

        return measureUnit;
    }

    public static float toFahrenheit(String celsius) {
        // °C * 1.8 + 32

        float fahrenheit = -99;
        // Returns -99 for null, empty or unparseable input; "20" gives 20 × 1.8 + 32 = 68.
        if (celsius != null && !celsius.isEmpty()) {
            try {
                fahrenheit = Float.parseFloat(celsius) * 1.8F + 32.0F;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return fahrenheit;
    }

    public static String roundTemperature(String temp) {
        String roundedTemp = temp;
        if (temp != null && !temp.isEmpty()) {
            try {
                // Math.round rounds halves upward, so "21.5" gives "22" and "-2.5" gives "-2".
                // Unparseable input is returned unchanged.
                roundedTemp = String.valueOf((int) (double) Math.round(Double.parseDouble(temp)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return roundedTemp;
    }

    public static double kmToMiles(String km) {
        double miles = 0d;
        if (km != null && !km.isEmpty()) {
            try {
                // Divides by 1.609344 km per mile, so "10" gives about 6.21; invalid input gives
                // 0.
                miles = Double.parseDouble(km) / 1.609344;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return miles;
    }

    public static double hpaToInchesHg(String hpa) {
        double inchesHg = 0d;
        if (hpa != null && !hpa.isEmpty()) {
            try {
                // Multiplies by 0.0295301 inHg per hPa, so "1013.25" gives about 29.92; invalid
                // input gives 0.
                inchesHg = Double.parseDouble(hpa) * 0.0295301;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return inchesHg;
    }

    /**
     * Decodes numeric html entities such as &amp;#252;.
     *
     * @param text null or text that may contain numeric html entities
     * @return decoded text
     */
    public static String decodeHtmlEntities(String text) {

        // Text with no "&#" is returned as the same object without being scanned further.
        if (text == null || text.indexOf("&#") < 0) {
            return text;
        }

        // Splitting on "&#" puts each entity's number at the start of a part: "G&#252;n" splits
        // into "G" and "252;n".
        String[] arr = text.split("&#");

        if (arr == null || arr.length <= 0) return null;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {

            // The first part comes before any "&#", so it is plain text.
            if (i > 0 && arr[i] != null && arr[i].indexOf(";") > 0) {
                // indexOf(";") > 0 above requires at least one character before the semicolon; tmp
                // is the text up to it, such as "252".
                String tmp = arr[i].substring(0, arr[i].indexOf(";"));

                // sayi ise point unicode yap
                int unicodePoint = 0;
                try {
                    unicodePoint = Integer.parseInt(tmp);
                    // The code point is cast to a char, so only values up to 0xFFFF map to one
                    // character.
                    tmp = String.valueOf((char) unicodePoint);
                } catch (Exception ex) {
                    unicodePoint = 0;
                }

                // On success the number and ";" are replaced by the character, turning "252;n"
                // into "ün". A non-numeric or zero value keeps the part unchanged.
                arr[i] = unicodePoint != 0 ? tmp + arr[i].substring(arr[i].indexOf(";") + 1) : arr[i];
            }

            // The parts are joined with no separator, so "G" and "ün" give "Gün".
            sb.append(arr[i]);
        }

        return sb.toString();
    }

    public enum MeasureType {
        sicaklik, gorus, ruzgar_hiz, basinc, mesafe
    }
}
