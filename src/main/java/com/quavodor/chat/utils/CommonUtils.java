package com.quavodor.chat.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.constants.CommonConstants;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.modules.account.model.data.Board;
import com.quavodor.chat.modules.account.model.parser.UserApiParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Device, text and bundled-data helpers.
 */
public class CommonUtils {
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getUniqueDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Drops MathJax markup (math and script blocks) and keeps the rest of the html.
     */
    public static String removeMathTag(String html) {
        if (html == null) {
            return null;
        }
        return html.replaceAll("(?is)<(math|script)\\b.*?</\\1>", CommonConstants.MATHJX_EXATION);
    }

    public static String removeHTMLTags(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html.replaceAll("(?is)<img[^>]*>", "")).toString().trim();
    }

    /**
     * The src of every img tag, in order.
     */
    public static ArrayList<String> parseImageTag(String html) {
        ArrayList<String> urls = new ArrayList<>();
        if (html != null) {
            Matcher matcher = IMG_SRC.matcher(html);
            while (matcher.find()) {
                urls.add(matcher.group(1));
            }
        }
        return urls;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * How long ago a "yyyy-MM-dd HH:mm:ss" time was, e.g. "2 hours ago"; "" when it does not parse.
     */
    public static String getAskedQuestionTimeInteval(String lastAsked) {
        Date date = Utils.convertyyyyMMdd_HHMMSSintoDate(lastAsked);
        if (date == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The bundled boards (the curriculum response kept in assets), made the current board list.
     */
    public static List<Board> getBoardList(Context context) throws JSONException {
        List<Board> boards = (List<Board>) new UserApiParser().parseApiResponse(
                FileUtils.getAssetFileAsString(context, CommonConstants.FILE_APP_BOARDS), "get_curriculum_ids").getData();
        QuavodorApplication.getInstance().setCurrentBoardList(boards);
        return boards;
    }

    /**
     * The current board list with the bundled grades (the grades response kept in assets) filled in.
     */
    public static List<Board> getModifiedGradeList(Context context) throws JSONException {
        return (List<Board>) new UserApiParser().parseApiResponse(
                FileUtils.getAssetFileAsString(context, CommonConstants.FILE_APP_GRADES), "grade_data_tag").getData();
    }
}
