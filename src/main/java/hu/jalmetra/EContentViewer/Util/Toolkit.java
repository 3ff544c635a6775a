/*
 * Collects stateless static helpers: HTML-to-text cleanup, map merging, file and stream copying,
 * MD5 hashing, conversion between language codes and content_lang names, date parsing and
 * formatting with a default pattern, SQL expansion for logs, and parsing of '#'-separated launch
 * parameters. The stream helpers build on each other: toString reads through readAllBytes, which
 * copies through copyAllBytes, and compareStream compares two getMD5Hash results. No state is kept
 * beyond the constant hex digit table.
 */
package hu.jalmetra.EContentViewer.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import hu.jalmetra.EContentViewer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class Toolkit {

    private static final String TAG = "Toolkit";

    public static String CleanHTML(String html) {

        // Cleaning with the basic whitelist drops disallowed tags such as script along with their
        // content, and text() then strips the remaining markup, so "<b>Hi</b><script>x</script>"
        // becomes "Hi".
        return Jsoup.parse(Jsoup.clean(html, Whitelist.basic())).text();
    }

    /**
     * Modifies map2 in place and returns it. Keys only in map1 are added, and on a duplicate key
     * map2's value wins, so map1 {1:a, 2:b} and map2 {2:c} give {1:a, 2:c}.
     */
    public static <K, V> TreeMap<K,V> combine(TreeMap<K,V> map1, TreeMap<K,V> map2) {
        for (Map.Entry<K,V> entry : map1.entrySet()) {
            if (!map2.containsKey(entry.getKey())) {
                map2.put(entry.getKey(), entry.getValue());
            }
        }
        return map2;
    }

    /**
     * Overwrites destFile and returns true only when every byte was copied and both streams
     * closed; any open, read or write failure returns false.
     */
    public static boolean copy(File srcFile, File destFile) {
        boolean result = false;
        try {
            InputStream in = new FileInputStream(srcFile);
            OutputStream out = new FileOutputStream(destFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            result = true;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param hashOne InputStream of one of the files to compare
     * @param hashTwo InputStream of the second file to compare
     *
     * @return int comparison result.  This follows the rules of Comparable.compareTo().
     * 0 means they are equal.
     */
    public static int compareStream(InputStream hashOne, InputStream hashTwo) throws IOException {
        // Equal content gives equal hashes and therefore 0; a nonzero result orders the hex
        // strings and says nothing about the content itself.
        return getMD5Hash(hashOne).compareToIgnoreCase(getMD5Hash(hashTwo));
    }


    public static String convertLangCodeToString(Context context, CharSequence langCode) {

        // Maps 14 codes to fixed indexes 0 to 13 of content_lang, so "de" returns entry 2; an
        // unknown code returns "". langCode must be a String to match, because a StringBuilder's
        // equals compares identity.
        if (langCode.equals("hu"))
            return context.getResources().getStringArray(R.array.content_lang)[0];
        else if (langCode.equals("en"))
            return context.getResources().getStringArray(R.array.content_lang)[1];
        else if (langCode.equals("de"))
            return context.getResources().getStringArray(R.array.content_lang)[2];
        else if (langCode.equals("es"))
            return context.getResources().getStringArray(R.array.content_lang)[3];
        else if (langCode.equals("fr"))
            return context.getResources().getStringArray(R.array.content_lang)[4];
        else if (langCode.equals("ru"))
            return context.getResources().getStringArray(R.array.content_lang)[5];
        else if (langCode.equals("ro"))
            return context.getResources().getStringArray(R.array.content_lang)[6];
        else if (langCode.equals("sr"))
            return context.getResources().getStringArray(R.array.content_lang)[7];
        else if (langCode.equals("uk"))
            return context.getResources().getStringArray(R.array.content_lang)[8];
        else if (langCode.equals("nl"))
            return context.getResources().getStringArray(R.array.content_lang)[9];
        else if (langCode.equals("it"))
            return context.getResources().getStringArray(R.array.content_lang)[10];
        else if (langCode.equals("pl"))
            return context.getResources().getStringArray(R.array.content_lang)[11];
        else if (langCode.equals("hr"))
            return context.getResources().getStringArray(R.array.content_lang)[12];
        else if (langCode.equals("sk"))
            return context.getResources().getStringArray(R.array.content_lang)[13];
        else
            return "";
    }

    public static String convertLangStringToCode(Context context, CharSequence lang) {

        // Reverse of convertLangCodeToString with the same index order, so the two round-trip. The
        // first matching entry wins, and an unmatched name returns "".
        if (lang.equals(context.getResources().getStringArray(R.array.content_lang)[0]))
            return "hu";
        else if (lang.equals(context.getResources().getStringArray(R.array.content_lang)[1]))
            return "en";
        else if (lang.equals(context.getResources().getStringArray(R.array.content_lang)[2]))
            return "de";
        else if (lang.equals(context.getResources().getStringArray(R.array.content_lang)[3]))
            return "es";
        else if (lang.equals(context.getResources().getStringArray(R.array.content_lang)[4]))
            return "fr";
        else if (lang.equals(context.getResources().getStringArray(R.array.content_lang)[5]))
            return "ru";
        else if (lang.equals(context.getResources().getStringArray(R.array.content_lang)[6]))
            return "ro";
        else if (lang.equals(context.getResources().getStringArray(R.array.content_lang)[7]))
            return "sr";
        else if (lang.equals(context.getResources().getStringArray(R.array.content_lang)[8]))
            return "uk";
        else if (lang.equals(context.getResources().getStringArray(R.array.content_lang)[9]))
            return "nl";
        else if (lang.equals(context.getResources().getStringArray(R.array.content_lang)[10]))
            return "it";
        else if (lang.equals(context.getResources().getStringArray(R.array.content_lang)[11]))
            return "pl";
        else if (lang.equals(context.getResources().getStringArray(R.array.content_lang)[12]))
            return "hr";
        else if (lang.equals(context.getResources().getStringArray(R.array.content_lang)[13]))
            return "sk";
        else
            return "";
    }

    /**
     * Reads only the cursor's current row, so the cursor must already be positioned on a row;
     * every column is stored as text under its column name.
     */
    public static ContentValues convertToContentValues(Cursor cursor) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            contentValues.put(cursor.getColumnName(i),cursor.getString(i));
        }
        return contentValues;
    }

    public static void copyAssets(Context context, String targetFolder) {

        AssetManagerHelper helper = new AssetManagerHelper(context);
        // The pattern matches names ending in jpg, png, js, css or htm followed by any number of
        // l, in any letter case; the empty source path means the asset root.
        helper.copyAssetsFolder("", targetFolder,"^.+\\.(?:(?:[jJ][pP][gG])|(?:[pP][nN][gG])|(?:[jJ][sS])|(?:[cC][sS][sS])|(?:[hH][tT][mM][lL]*))$");
    }

    /**
     * A null or empty format falls back to yyyy-MM-dd HH:mm:ss in the default time zone. A parse
     * failure returns 0, which cannot be told apart from a real zero timestamp.
     */
    public static long dateStringToLong(String date, String format) {
        DateFormat dateFormat;
        if (isNullOrEmpty(format)){
            format = "yyyy-MM-dd HH:mm:ss";
        }

        dateFormat = new SimpleDateFormat(format);
        long result = 0;
        try {
            result = dateFormat.parse(date).getTime();
        } catch (ParseException e) {

        }
        return result;
    }

    /**
     * Inverse of dateStringToLong with the same default pattern and the default time zone.
     */
    public static String dateStringFromLong(long timeInMillis, String format) {
        DateFormat dateFormat;
        if (isNullOrEmpty(format)){
            format = "yyyy-MM-dd HH:mm:ss";
        }
        dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date(timeInMillis));
    }

    /**
     * Lowercase lookup indexed by a 4-bit value, so each digest byte becomes two hex characters.
     */
    private static char[] hexDigits = "0123456789abcdef".toCharArray();
    /**
     * The file stream is closed once it has been hashed.
     */
    public static String getMD5Hash(File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            return getMD5Hash(fileInputStream);
        } finally {
            fileInputStream.close();
        }
    }

    /**
     * @return String an MD5 hex string or "" if any exception occurred.
     */
    public static String getMD5Hash(InputStream inputStream) throws IOException {
        // Stays "" unless hashing completes, so callers see failure as an empty hash.
        String md5 = "";
        try {
            if (inputStream.markSupported()) {
                // The mark covers the whole stream, so the reset below can return to the start.
                inputStream.mark(Integer.MAX_VALUE);
            }
            byte[] buf = new byte[4096];
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            int bytesRead;
            while ((bytesRead = inputStream.read(buf)) != -1) {
                messageDigest.update(buf, 0, bytesRead);
            }

            if (inputStream.markSupported()) {
                inputStream.reset();
            }

            // MD5 yields 16 bytes, so the result is always 32 characters.
            byte[] digest = messageDigest.digest();
            StringBuilder hashString = new StringBuilder(2 * digest.length);
            for (byte b : digest) {
                // The mask is needed because bytes are signed: for b = -93 (0xA3), b >> 4 is -6,
                // and masking gives 10, which is 'a'; b & 0x0f is 3, giving "a3".
                hashString.append(hexDigits[(b >> 4) & 0x0f]);
                hashString.append(hexDigits[b & 0x0f]);
            }
            md5 = hashString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Neither stream is closed here. The total is an int, so a stream longer than
     * Integer.MAX_VALUE bytes wraps the count negative.
     */
    public static int copyAllBytes(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buf = new byte[4096];

        int bytesRead;
        int totalBytesRead = 0;
        while ((bytesRead = inputStream.read(buf)) != -1) {
            outputStream.write(buf, 0, bytesRead);
            totalBytesRead += bytesRead;
        }
        return totalBytesRead;
    }

    /**
     * Holds the whole stream in memory, so it suits only inputs that fit comfortably in the heap.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        copyAllBytes(inputStream, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public static String toString(InputStream inputStream) throws IOException {
        Log.d(TAG, "");
        try {
            byte[] buf = readAllBytes(inputStream);
            // Always decodes as UTF-8, and the finally block closes the stream even when reading
            // fails.
            return new String(buf, "UTF-8");
        } finally {
            inputStream.close();
        }
    }

    public static boolean isNullOrEmpty(String value) {
        // Whitespace counts as content, so " " is not treated as empty.
        return value == null || value.equalsIgnoreCase("");
    }

    public static String repeatString(String str, int count){
        StringBuilder sb = new StringBuilder();
        // A count of zero or below returns an empty string.
        for (int i = 0; i < count; i++) {
            sb.append(str);
        }
        return sb.toString();
    }

    public static String getSqlForLogging(String sql, ArrayList<String> sqlParams)
    {
        String result = sql;

        int i = 0;
        int max = sqlParams.size();

        try {
            while (i < max)
            {
                // Fills each ? in order with the quoted parameter, so "a=? and b=?" with [1, x]
                // becomes "a='1' and b='x'". Surplus parameters change nothing, and unmatched ?
                // stay as they are. A value containing $ or \ is read as a replacement reference
                // and can throw, which returns the original SQL.
                result = result.replaceFirst("\\?",  "'"+ sqlParams.get(i) + "'");
                i++;
            }
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
            return sql;
        }

        return result;
    }

    public static ArrayList<String> splitStr(String data, String splitter) {
        // The splitter is a regular expression, and trailing empty strings are dropped, so "1,2,,"
        // gives [1, 2].
        return new ArrayList<>(Arrays.asList(data.split(splitter)));
    }

    public static ArrayList<String> splitStrByComma(String data) {
        return splitStr(data,",");
    }



    public static Pair<Integer, ArrayList<Integer>> getNativeSearchParameters (String urlParameter) {
        // a beérkező String: '<URI>#<parameter>#<resultIDs>'
        // ehhez képest csak a [1] és [2] értékével kell foglalkozni
        String[] items = urlParameter.split("#");
        // "uri#5#3,7" gives category 5 and results [3, 7]. For "uri#5#" the trailing empty part is
        // dropped, so the list is empty. Non-numeric parts throw NumberFormatException.
        if (items.length >= 2) {
            int selectedCategory = Integer.parseInt(items[1]);
            String[] resultIds = new String[0];
            if (items.length >=3) {
                resultIds = items[2].split(",");
            }
            ArrayList<Integer> searchResults = new ArrayList<>(resultIds.length);
            for (String id : resultIds)
                searchResults.add(Integer.parseInt(id));

            return Pair.create(selectedCategory, searchResults);
        } else {
            throw new IllegalArgumentException("Hibás paraméterezés keresőlap megnyitásakor.");
        }


    }

    public static Pair<Integer, Integer> getLaunchItemParameters(String urlParameter) {
        // a beérkező String: '<URI>#<parameter>#<resultIDs>'
        // ehhez képest csak a [1] és [2] értékével kell foglalkozni
        String[] items = urlParameter.split("#");
        // Needs all three parts, and the third must be a single integer, so "uri#4#12" gives (4,
        // 12) and "uri#4" throws.
        if (items.length >= 3) {
            int selectedCategory = Integer.parseInt(items[1]);
            int selectedItem = Integer.parseInt(items[2]);
            return Pair.create(selectedCategory, selectedItem);
        } else {
            throw new IllegalArgumentException("Hibás paraméterezés elem indításához.");
        }
    }

}
