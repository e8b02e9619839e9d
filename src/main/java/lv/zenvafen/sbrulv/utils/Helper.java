/*
 * Static helpers for a language-learning Android app: they map module IDs to pictures, check form
 * input, and build alert dialogs. They also show the word and dictionary action menus, whose rows
 * post EventBus events for other screens to handle. Other helpers convert screen units, store
 * course audio as files in the app's private files folder, format dates and prices, read
 * connectivity and preferences, and record in-app purchases. Methods that take no Context reach
 * the system through App.getInstance(), so they need the App instance to exist. The static dialog
 * field is shared by the dictionary menu and the promotion popup; whichever ran last owns it.
 */
package lv.zenvafen.sbrulv.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.adapters.PopUpPagerAdapter;
import lv.zenvafen.sbrulv.events.OnContextMenuLearnEvent;
import lv.zenvafen.sbrulv.events.OnContextMenuOrphographyEvent;
import lv.zenvafen.sbrulv.events.OnContextMenuTalkEvent;
import lv.zenvafen.sbrulv.events.OnContextMenuVerifyEvent;
import lv.zenvafen.sbrulv.events.OnDictionaryContextMenuLearnEvent;
import lv.zenvafen.sbrulv.events.OnDictionaryContextMenuOrthograthyEvent;
import lv.zenvafen.sbrulv.events.OnDictionaryContextMenuTalkEvent;
import lv.zenvafen.sbrulv.events.OnDictionaryContextMenuTestEvent;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.models.MyPurchase;
import lv.zenvafen.sbrulv.models.PopUpViewPagerItem;
import lv.zenvafen.sbrulv.view.PopUpDotProgress;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * A holder of static members only; apart from the module ID constants, its one piece of state is
 * the shared dialog reference.
 */
public class Helper {

    /**
     * Module IDs are grouped by language, with English IDs first. Because they serve as case
     * labels in initModuleImage, any two equal values would stop that switch compiling. The
     * English and Latvian groups use theme names of their own (emotions, acquaintance, units and
     * so on), yet the switch puts each of them in a picture group alongside other languages' sets.
     */
    public static final int MODULE_ID_GOLD_WORDS_EN = 1;
    public static final int MODULE_ID_EMOTIONS_EN = 2;
    public static final int MODULE_ID_ADVANCED_SET_EN = 3;
    public static final int MODULE_ID_ACQUAINTANCE_EN = 4;
    public static final int MODULE_ID_TALK_AND_CHAT_EN = 5;
    public static final int MODULE_ID_TRAVEL_EN = 6;
    public static final int MODULE_ID_SHOPS_EN = 7;
    public static final int MODULE_ID_UNITS_EN = 8;
    public static final int MODULE_ID_CONGRATULATIONS_EN = 9;
    public static final int MODULE_ID_HOBBIES_EN = 10;
    public static final int MODULE_ID_IRREGULAR_VERBS_EN = 11;
    public static final int MODULE_ID_BUSINESS_1_EN = 20;
    public static final int MODULE_ID_BUSINESS_2_EN = 21;
    public static final int MODULE_ID_ACCOUNTING_EN = 22;
    public static final int MODULE_ID_OFFICE_WORK_EN = 23;
    public static final int MODULE_ID_ANTONYMS_EN = 793;
    public static final int MODULE_ID_ADVANCED_SET_LV = 107;
    public static final int MODULE_ID_EMOTIONS_LV = 104;
    public static final int MODULE_ID_GOLD_WORDS_LV = 103;


    /**
     * From here each language repeats the same run of themed sets with its own ID block. The
     * Japanese and Finnish entries, together at the end of the list, cover only some of the
     * themes.
     */
    public static final int MODULE_ID_GOLD_WORDS_AE = 31;
    public static final int MODULE_ID_MOTO_AE = 32;
    public static final int MODULE_ID_GOLDEN_SET_AE = 33;
    public static final int MODULE_ID_PICKUP_AE = 34;
    public static final int MODULE_ID_GETFRIEND_AE = 35;
    public static final int MODULE_ID_HOLIDAY_AE = 36;
    public static final int MODULE_ID_SHOPING_AE = 37;
    public static final int MODULE_ID_TEACHER_AE = 38;
    public static final int MODULE_ID_POZDRAVLENIJA_AE = 39;
    public static final int MODULE_ID_PHOTO_AE = 40;
    public static final int MODULE_ID_BUSSINESS_1_AE = 47;
    public static final int MODULE_ID_BUSSINESS_2_AE = 48;
    public static final int MODULE_ID_OFFICE_AE = 49;
    public static final int MODULE_ID_BUSSINESS_4_AE = 50;
    public static final int MODULE_ID_NEPRAVILNIHE_GLAGOLI_AE = 44;

    public static final int MODULE_ID_GOLD_WORDS_FR = 109;
    public static final int MODULE_ID_MOTO_FR = 110;
    public static final int MODULE_ID_GOLDEN_SET_FR = 111;
    public static final int MODULE_ID_GETFRIEND_FR = 112;
    public static final int MODULE_ID_PICKUP_FR = 113;
    public static final int MODULE_ID_HOLIDAY_FR = 114;
    public static final int MODULE_ID_SHOPING_FR = 115;
    public static final int MODULE_ID_TEACHER_FR = 116;
    public static final int MODULE_ID_POZDRAVLENIJA_FR = 117;
    public static final int MODULE_ID_PHOTO_FR = 118;
    public static final int MODULE_ID_BUSSINESS_1_FR = 130;
    public static final int MODULE_ID_BUSSINESS_2_FR = 131;
    public static final int MODULE_ID_OFFICE_FR = 132;
    public static final int MODULE_ID_BUSSINESS_4_FR = 133;
    public static final int MODULE_ID_NEPRAVILNIHE_GLAGOLI_FR = 119;

    public static final int MODULE_ID_GOLD_WORDS_ES = 147;
    public static final int MODULE_ID_MOTO_ES = 148;
    public static final int MODULE_ID_GOLDEN_SET_ES = 149;
    public static final int MODULE_ID_GETFRIEND_ES = 150;
    public static final int MODULE_ID_PICKUP_ES = 151;
    public static final int MODULE_ID_HOLIDAY_ES = 152;
    public static final int MODULE_ID_SHOPING_ES = 153;
    public static final int MODULE_ID_TEACHER_ES = 154;
    public static final int MODULE_ID_POZDRAVLENIJA_ES = 155;
    public static final int MODULE_ID_PHOTO_ES = 156;
    public static final int MODULE_ID_BUSSINESS_1_ES = 163;
    public static final int MODULE_ID_BUSSINESS_2_ES = 164;
    public static final int MODULE_ID_OFFICE_ES = 165;
    public static final int MODULE_ID_BUSSINESS_4_ES = 166;
    public static final int MODULE_ID_NEPRAVILNIHE_GLAGOLI_ES = 157;

    public static final int MODULE_ID_GOLD_WORDS_IT = 226;
    public static final int MODULE_ID_MOTO_IT = 227;
    public static final int MODULE_ID_GOLDEN_SET_IT = 228;
    public static final int MODULE_ID_GETFRIEND_IT = 229;
    public static final int MODULE_ID_PICKUP_IT = 230;
    public static final int MODULE_ID_HOLIDAY_IT = 231;
    public static final int MODULE_ID_SHOPING_IT = 232;
    public static final int MODULE_ID_TEACHER_IT = 233;
    public static final int MODULE_ID_POZDRAVLENIJA_IT = 234;
    public static final int MODULE_ID_PHOTO_IT = 235;

    public static final int MODULE_ID_BUSSINESS_1_IT = 245;
    public static final int MODULE_ID_BUSSINESS_2_IT = 246;
    public static final int MODULE_ID_OFFICE_IT = 247;
    public static final int MODULE_ID_BUSSINESS_4_IT = 248;
    public static final int MODULE_ID_NEPRAVILNIHE_GLAGOLI_IT = 236;

    public static final int MODULE_ID_GOLD_WORDS_DE = 253;
    public static final int MODULE_ID_MOTO_DE = 254;
    public static final int MODULE_ID_GOLDEN_SET_DE = 255;
    public static final int MODULE_ID_GETFRIEND_DE = 256;
    public static final int MODULE_ID_PICKUP_DE = 257;
    public static final int MODULE_ID_HOLIDAY_DE = 258;
    public static final int MODULE_ID_SHOPING_DE = 259;
    public static final int MODULE_ID_TEACHER_DE = 260;
    public static final int MODULE_ID_POZDRAVLENIJA_DE = 261;
    public static final int MODULE_ID_PHOTO_DE = 262;

    public static final int MODULE_ID_BUSSINESS_1_DE = 272;
    public static final int MODULE_ID_BUSSINESS_2_DE = 273;
    public static final int MODULE_ID_OFFICE_DE = 274;
    public static final int MODULE_ID_BUSSINESS_4_DE = 275;
    public static final int MODULE_ID_NEPRAVILNIHE_GLAGOLI_DE = 263;

    public static final int MODULE_ID_GOLD_WORDS_KZ = 322;
    public static final int MODULE_ID_MOTO_KZ = 323;
    public static final int MODULE_ID_GOLDEN_SET_KZ = 324;
    public static final int MODULE_ID_GETFRIEND_KZ = 325;
    public static final int MODULE_ID_PICKUP_KZ = 326;
    public static final int MODULE_ID_HOLIDAY_KZ = 327;
    public static final int MODULE_ID_SHOPING_KZ = 328;
    public static final int MODULE_ID_TEACHER_KZ = 329;
    public static final int MODULE_ID_POZDRAVLENIJA_KZ = 330;
    public static final int MODULE_ID_PHOTO_KZ = 331;

    public static final int MODULE_ID_BUSSINESS_1_KZ = 334;
    public static final int MODULE_ID_BUSSINESS_2_KZ = 335;
    public static final int MODULE_ID_OFFICE_KZ = 336;
    public static final int MODULE_ID_BUSSINESS_4_KZ = 337;
    public static final int MODULE_ID_NEPRAVILNIHE_GLAGOLI_KZ = 338;

    /**
     * The Chinese block has no office, fourth business set or irregular verbs IDs, so
     * initModuleImage leaves those pictures out for this language.
     */
    public static final int MODULE_ID_GOLD_WORDS_CN = 397;
    public static final int MODULE_ID_MOTO_CN = 398;
    public static final int MODULE_ID_GOLDEN_SET_CN = 399;
    public static final int MODULE_ID_GETFRIEND_CN = 400;
    public static final int MODULE_ID_PICKUP_CN = 401;
    public static final int MODULE_ID_HOLIDAY_CN = 402;
    public static final int MODULE_ID_SHOPING_CN = 403;
    public static final int MODULE_ID_TEACHER_CN = 404;
    public static final int MODULE_ID_POZDRAVLENIJA_CN = 405;
    public static final int MODULE_ID_PHOTO_CN = 406;

    public static final int MODULE_ID_BUSSINESS_1_CN = 409;
    public static final int MODULE_ID_BUSSINESS_2_CN = 410;

    public static final int MODULE_ID_GETFRIEND_FI = 298;
    public static final int MODULE_ID_GOLD_WORDS_JP = 279;
    public static final int MODULE_ID_GOLD_WORDS_FI = 284;
    public static final int MODULE_ID_GOLDEN_SET_JP = 280;
    public static final int MODULE_ID_GOLDEN_SET_FI = 286;
    public static final int MODULE_ID_MOTO_FI= 285;
    public static final int MODULE_ID_HOLIDAY_JP = 281;
    public static final int MODULE_ID_HOLIDAY_FI = 288;
    public static final int MODULE_ID_PHOTO_FI = 289;
    public static final int MODULE_ID_PICKUP_FI = 290;
    public static final int MODULE_ID_TEACHER_FI = 291;
    public static final int MODULE_ID_SHOPING_FI = 287;

    /**
     * Set by showDictionaryContextMenu and showPopUp. Their click handlers read this field at
     * click time and cancel whatever dialog it holds then, so it must be assigned before the
     * dialog is shown.
     */
    private static AlertDialog dialog;

    /**
     * Chooses one shared picture per theme. IDs from every language that belong to the same theme
     * fall into the same case group. An ID that matches no case leaves the ImageView's current
     * image unchanged, because the switch has no default branch.
     */
    public static void initModuleImage(int moduleID, ImageView imageView) {

        switch (moduleID) {

            case MODULE_ID_GOLD_WORDS_EN:
            case MODULE_ID_GOLD_WORDS_AE:
            case MODULE_ID_GOLD_WORDS_LV:
            case MODULE_ID_GOLD_WORDS_FR:
            case MODULE_ID_GOLD_WORDS_ES:
            case MODULE_ID_GOLD_WORDS_IT:
            case MODULE_ID_GOLD_WORDS_DE:
            case MODULE_ID_GOLD_WORDS_JP:
            case MODULE_ID_GOLD_WORDS_FI:
            case MODULE_ID_GOLD_WORDS_KZ:
            case MODULE_ID_GOLD_WORDS_CN:
                imageView.setImageResource(R.drawable.img_gold_words);
                break;
            // The Latvian emotions module also uses the moto picture.
            case MODULE_ID_EMOTIONS_EN:
            case MODULE_ID_MOTO_AE:
            case MODULE_ID_EMOTIONS_LV:
            case MODULE_ID_MOTO_FR:
            case MODULE_ID_MOTO_ES:
            case MODULE_ID_MOTO_IT:
            case MODULE_ID_MOTO_DE:
            case MODULE_ID_MOTO_FI:
            case MODULE_ID_MOTO_KZ:
            case MODULE_ID_MOTO_CN:
                imageView.setImageResource(R.drawable.img_moto);
                break;
            // The Latvian advanced set shares the golden set picture.
            case MODULE_ID_ADVANCED_SET_EN:
            case MODULE_ID_GOLDEN_SET_AE:
            case MODULE_ID_ADVANCED_SET_LV:
            case MODULE_ID_GOLDEN_SET_FR:
            case MODULE_ID_GOLDEN_SET_ES:
            case MODULE_ID_GOLDEN_SET_IT:
            case MODULE_ID_GOLDEN_SET_DE:
            case MODULE_ID_GOLDEN_SET_JP:
            case MODULE_ID_GOLDEN_SET_FI:
            case MODULE_ID_GOLDEN_SET_KZ:
            case MODULE_ID_GOLDEN_SET_CN:
                imageView.setImageResource(R.drawable.img_golden_set);
                break;
            case MODULE_ID_ACQUAINTANCE_EN:
            case MODULE_ID_PICKUP_AE:
            case MODULE_ID_PICKUP_FR:
            case MODULE_ID_PICKUP_ES:
            case MODULE_ID_PICKUP_IT:
            case MODULE_ID_PICKUP_DE:
            case MODULE_ID_PICKUP_FI:
            case MODULE_ID_PICKUP_KZ:
            case MODULE_ID_PICKUP_CN:
                imageView.setImageResource(R.drawable.img_pick_up);
                break;
            case MODULE_ID_TALK_AND_CHAT_EN:
            case MODULE_ID_GETFRIEND_AE:
            case MODULE_ID_GETFRIEND_FR:
            case MODULE_ID_GETFRIEND_ES:
            case MODULE_ID_GETFRIEND_IT:
            case MODULE_ID_GETFRIEND_DE:
            case MODULE_ID_GETFRIEND_FI:
            case MODULE_ID_GETFRIEND_KZ:
            case MODULE_ID_GETFRIEND_CN:
                imageView.setImageResource(R.drawable.img_getfriend);
                break;
            case MODULE_ID_TRAVEL_EN:
            case MODULE_ID_HOLIDAY_AE:
            case MODULE_ID_HOLIDAY_FR:
            case MODULE_ID_HOLIDAY_ES:
            case MODULE_ID_HOLIDAY_IT:
            case MODULE_ID_HOLIDAY_DE:
            case MODULE_ID_HOLIDAY_JP:
            case MODULE_ID_HOLIDAY_FI:
            case MODULE_ID_HOLIDAY_KZ:
            case MODULE_ID_HOLIDAY_CN:
                imageView.setImageResource(R.drawable.img_holiday);
                break;
            case MODULE_ID_SHOPS_EN:
            case MODULE_ID_SHOPING_AE:
            case MODULE_ID_SHOPING_FR:
            case MODULE_ID_SHOPING_ES:
            case MODULE_ID_SHOPING_IT:
            case MODULE_ID_SHOPING_DE:
            case MODULE_ID_SHOPING_FI:
            case MODULE_ID_SHOPING_KZ:
            case MODULE_ID_SHOPING_CN:
                imageView.setImageResource(R.drawable.img_shoping);
                break;
            case MODULE_ID_UNITS_EN:
            case MODULE_ID_TEACHER_AE:
            case MODULE_ID_TEACHER_FR:
            case MODULE_ID_TEACHER_ES:
            case MODULE_ID_TEACHER_IT:
            case MODULE_ID_TEACHER_DE:
            case MODULE_ID_TEACHER_FI:
            case MODULE_ID_TEACHER_KZ:
            case MODULE_ID_TEACHER_CN:
                imageView.setImageResource(R.drawable.img_techer);
                break;
            case MODULE_ID_CONGRATULATIONS_EN:
            case MODULE_ID_POZDRAVLENIJA_AE:
            case MODULE_ID_POZDRAVLENIJA_FR:
            case MODULE_ID_POZDRAVLENIJA_ES:
            case MODULE_ID_POZDRAVLENIJA_IT:
            case MODULE_ID_POZDRAVLENIJA_DE:
            case MODULE_ID_POZDRAVLENIJA_KZ:
            case MODULE_ID_POZDRAVLENIJA_CN:
                imageView.setImageResource(R.drawable.img_pozdravlenija);
                break;
            case MODULE_ID_HOBBIES_EN:
            case MODULE_ID_PHOTO_AE:
            case MODULE_ID_PHOTO_FR:
            case MODULE_ID_PHOTO_ES:
            case MODULE_ID_PHOTO_IT:
            case MODULE_ID_PHOTO_DE:
            case MODULE_ID_PHOTO_FI:
            case MODULE_ID_PHOTO_KZ:
            case MODULE_ID_PHOTO_CN:
                imageView.setImageResource(R.drawable.img_photo);
                break;
            case MODULE_ID_BUSINESS_1_EN:
            case MODULE_ID_BUSSINESS_1_AE:
            case MODULE_ID_BUSSINESS_1_FR:
            case MODULE_ID_BUSSINESS_1_ES:
            case MODULE_ID_BUSSINESS_1_IT:
            case MODULE_ID_BUSSINESS_1_DE:
            case MODULE_ID_BUSSINESS_1_KZ:
            case MODULE_ID_BUSSINESS_1_CN:
                imageView.setImageResource(R.drawable.img_busines1);
                break;
            case MODULE_ID_BUSINESS_2_EN:
            case MODULE_ID_BUSSINESS_2_AE:
            case MODULE_ID_BUSSINESS_2_FR:
            case MODULE_ID_BUSSINESS_2_ES:
            case MODULE_ID_BUSSINESS_2_IT:
            case MODULE_ID_BUSSINESS_2_DE:
            case MODULE_ID_BUSSINESS_2_KZ:
            case MODULE_ID_BUSSINESS_2_CN:
                imageView.setImageResource(R.drawable.img_busines2);
                break;
            case MODULE_ID_ACCOUNTING_EN:
            case MODULE_ID_OFFICE_AE:
            case MODULE_ID_OFFICE_FR:
            case MODULE_ID_OFFICE_ES:
            case MODULE_ID_OFFICE_IT:
            case MODULE_ID_OFFICE_DE:
            case MODULE_ID_OFFICE_KZ:
                imageView.setImageResource(R.drawable.img_office);
                break;
            case MODULE_ID_OFFICE_WORK_EN:
            case MODULE_ID_BUSSINESS_4_AE:
            case MODULE_ID_BUSSINESS_4_FR:
            case MODULE_ID_BUSSINESS_4_ES:
            case MODULE_ID_BUSSINESS_4_IT:
            case MODULE_ID_BUSSINESS_4_DE:
            case MODULE_ID_BUSSINESS_4_KZ:
                imageView.setImageResource(R.drawable.img_busines4);
                break;
            case MODULE_ID_IRREGULAR_VERBS_EN:
            case MODULE_ID_NEPRAVILNIHE_GLAGOLI_AE:
            case MODULE_ID_NEPRAVILNIHE_GLAGOLI_FR:
            case MODULE_ID_NEPRAVILNIHE_GLAGOLI_ES:
            case MODULE_ID_NEPRAVILNIHE_GLAGOLI_IT:
            case MODULE_ID_NEPRAVILNIHE_GLAGOLI_DE:
            case MODULE_ID_NEPRAVILNIHE_GLAGOLI_KZ:
                imageView.setImageResource(R.drawable.img_nepraviljnije_glagoli);
                break;
            // The only case with a single ID: only the English antonyms module uses this picture.
            case MODULE_ID_ANTONYMS_EN:
                imageView.setImageResource(R.drawable.img_antonimi);
                break;

        }
    }

    /**
     * Requires at least two characters. For example, "A" gives false and "Al" gives true.
     */
    public static boolean isNameValid(String name) {
        return name.isEmpty() || name.length() <= 1 ? false : true;
    }

    public static boolean isEmailValid(String email) {
        return email.isEmpty() || email.indexOf('@') <= 0 ? false : true;
    }

    public static boolean isPasswordValid(String password) {
        return password.isEmpty() || password.length() <= 1 ? false : true;
    }

    /**
     * True when every character is a Cyrillic letter from the listed ranges. Because the pattern
     * uses '*', an empty string also matches and returns true. Digits, spaces or Latin letters
     * make it false. The letters ё and Ё are listed separately because they lie outside the а-я
     * and А-Я ranges.
     */
    public static boolean isPasswordCyrillic(String pass) {
        String pattern = "[а-яА-ЯёЁ]*";
        Pattern pat = Pattern.compile(pattern);
        Matcher mat = pat.matcher(pass);
        return mat.matches();
    }


    /**
     * Pads a value below 10 with a leading zero for clock-style display, so 7 gives "07" and 12
     * gives "12".
     */
    public static String getFormatTime(int variable) {
        if (variable < 10) return "0" + variable;
        else return String.valueOf(variable);
    }


    /**
     * The color here is a raw ARGB int passed straight to setTextColor, not a color resource ID.
     * The okCancelAlert overloads differ: they resolve their colors through ContextCompat.
     */
    public static AlertDialog okAlert(final Context context,
                                String title, String message,
                                DialogInterface.OnClickListener onClickListener, int color) {

        return okAlert(context, title, message, context.getString(R.string.ok),  onClickListener, color);
    }

    public static AlertDialog okAlert(final Context context,
                                String title, String message, String okMessage,
                                DialogInterface.OnClickListener onClickListener, int color) {

        // Because setCancelable(false) is set, back presses and outside taps do not close the
        // dialog, so the positive button is the only way out. If the listener is null, the button
        // just dismisses it.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okMessage, onClickListener)
                .setCancelable(false)
                .create();
        // show() must run first, because AlertDialog creates its buttons only when it is shown;
        // getButton before that returns null.
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        return alertDialog;
    }

    /**
     * Отображение отклика с двумя кнопками
     *
     * @param context Контекст
     * @param title   Заголовок окна (заголовок)
     * @param message Сообщение (текст)
     */
    public static void okCancelAlert(final Context context,
                                     String title, String message,
                                     DialogInterface.OnClickListener onOkClick,
                                     DialogInterface.OnClickListener onCancelClick, int okColor,int cancelColor) {

        // Delegates with the standard ok and cancel string resources. okColor and cancelColor are
        // color resource IDs.
        okCancelAlert(
                context, title, message,
                R.string.ok, R.string.cancel,
                onOkClick, onCancelClick,okColor,cancelColor);
    }

    /**
     * Отображение отклика с двумя кнопками
     *
     * @param context         Контекст
     * @param title           Заголовок окна (заголовок)
     * @param message         Сообщение (текст)
     */
    public static void okCancelAlert(final Context context,
                                     String title, String message,
                                     int okMessageId, int cancelMessageId,
                                     DialogInterface.OnClickListener onOkClick,
                                     DialogInterface.OnClickListener onCancelClick, int okColor,int cancelColor) {

        // Button labels are string resource IDs here. The text-based overload further down takes
        // plain strings instead.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okMessageId, onOkClick)
                .setNegativeButton(cancelMessageId, onCancelClick)
                .setCancelable(false)
                .create();
        alertDialog.show();
        // Both buttons are colored after show() for the same reason as in okAlert.
        // ContextCompat.getColor turns the resource IDs into ARGB ints.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, okColor));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, cancelColor));
    }


    /**
     * Same dialog as the resource-ID overload, but with literal button labels.
     */
    public static void okCancelAlert(final Context context,
                                     String title, String message, String okText, String cancelText,
                                     DialogInterface.OnClickListener onOkClick,
                                     DialogInterface.OnClickListener onCancelClick, int okColor,int cancelColor) {

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, onOkClick)
                .setNegativeButton(cancelText, onCancelClick)
                .setCancelable(false)
                .create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, okColor));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, cancelColor));
    }


    /**
     * Отображение общей ошибки
     *
     * @param context  Контекст
     * @param ok_color Цвет кнопки
     */
    @SuppressWarnings("unused")
    public static void apiErrorAlert(final Context context, int ok_color) {
        // A null listener means the OK button only closes the dialog.
        okAlert(
                context, context.getString(R.string.attention),
                context.getString(R.string.common_error),
                null, ok_color);
    }

    /**
     * Отображение отклика сервера
     *
     * @param context Контекст
     * @param error   Ошибка запроса
     */
    @SuppressWarnings("unused")
    public static void volleyAlert(final Context context, VolleyErrorBase error,
                                   DialogInterface.OnClickListener onClickListener, int ok_color
    ) {

        // The Volley error message becomes the dialog title, and the error class name becomes the
        // body. Branches are tried in order, so the first instanceof that matches wins; a
        // NoConnectionError is also a NetworkError, so the first branch leaves it out.
        if (error.getError() instanceof NetworkError && !(error.getError() instanceof NoConnectionError)) {
            okAlert(context, error.getMessage(), "NetworkError", null, ok_color);
        } else if (error.getError() instanceof ServerError) {
             okAlert(context, error.getMessage(), "ServerError", null, ok_color);
        } else if (error.getError() instanceof AuthFailureError) {
            okAlert(context, error.getMessage(), "AuthFailureError", null, ok_color);

        } else if (error.getError() instanceof ParseError) {
             okAlert(context, error.getMessage(), "ParseError", null, ok_color);

        } else if (error.getError() instanceof NoConnectionError) {
             okAlert(context, error.getMessage(), "NoConnectionError", null, ok_color);

        } else if (error.getError() instanceof TimeoutError) {
            okAlert(context, error.getMessage(), "TimeoutError", null, ok_color);

        } else {
            // Any other error type gets a localized title instead of the error's own message,
            // together with a fixed class-name body.
            okAlert(context, context.getString(R.string.unknown_error), "UnknownError", null, ok_color);
        }

    }

    /**
     * Safe to call with a null view, and does nothing when the input method manager reports no
     * active input. The view's window token tells the system which window's keyboard to hide.
     */
    public static void hideKeyboard(View view) {
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive()) return;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Показ контекстного меню модуля слов в нижней панели
     *
     * @param bottomSheetLayout панель, в которой показывается меню
     */
    public static void showWordsModuleContextMenu(int mode_orthography,int mode_memo,
                                                  final int dictionaryId,
                                                  final int divisionId,
                                                  Context context,
                                                  FrameLayout bottomSheetLayout,FrameLayout fullLayout) {

        // mode_orthography == 0 uses the four-row layout with no orthography row. Any other value
        // uses the five-row layout. The orthography row and icon stay null in the four-row case, which
        // is why every later use of them is guarded.
        LinearLayout sheetView = null;
        LinearLayout rowOrthograthy = null;
        ImageView iv_orthograthy = null;

        // Both branches inflate with a null parent, so the sheet's root layout params are not
        // applied until the view is added to bottomSheetLayout below.
        if (mode_orthography == 0) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sheetView = (LinearLayout) inflater.inflate(R.layout.words_dialog_four_item, null);
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sheetView = (LinearLayout) inflater.inflate(R.layout.words_dialog_five_item, null);
            rowOrthograthy = (LinearLayout) sheetView.findViewById(R.id.rowOrthograthy);
            iv_orthograthy = (ImageView) sheetView.findViewById(R.id.iv_orthograthy);
        }

        // These four rows and three icons are looked up in both layouts, so both layouts must
        // contain these IDs.
        LinearLayout rowLearn = (LinearLayout) sheetView.findViewById(R.id.rowLearn);
        LinearLayout rowTalk = (LinearLayout) sheetView.findViewById(R.id.rowTalk);
        LinearLayout rowTest = (LinearLayout) sheetView.findViewById(R.id.rowTest);
        LinearLayout rowClose = (LinearLayout) sheetView.findViewById(R.id.rowClose);

        ImageView iv_learn = (ImageView) sheetView.findViewById(R.id.iv_learn);
        ImageView iv_test = (ImageView) sheetView.findViewById(R.id.iv_test);
        ImageView iv_talk = (ImageView) sheetView.findViewById(R.id.iv_talk);

        // Tints each row icon black with SRC_IN, which keeps the icon's shape and replaces its
        // colors. The orthography icon is tinted only when the five-row layout supplied it.
        iv_learn.getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), android.R.color.black), PorterDuff.Mode.SRC_IN);
        iv_test.getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), android.R.color.black), PorterDuff.Mode.SRC_IN);
        iv_talk.getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), android.R.color.black), PorterDuff.Mode.SRC_IN);
        if (iv_orthograthy != null) {
            iv_orthograthy.getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), android.R.color.black), PorterDuff.Mode.SRC_IN);
        }

        // BottomSheetBehavior.from requires bottomSheetLayout to be a CoordinatorLayout child with
        // a bottom sheet behavior; otherwise it throws IllegalArgumentException.
        final BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);

        // One listener serves every row and branches on the clicked view's ID. The learn event
        // also carries mode_memo; the other events carry only the dictionary and division IDs. The
        // close row matches no case, so it only collapses the sheet.
        View.OnClickListener dialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rowLearn:
                        EventBus.getDefault().post(new OnContextMenuLearnEvent(dictionaryId, divisionId,mode_memo));
                        break;
                    case R.id.rowOrthograthy:
                        EventBus.getDefault().post(new OnContextMenuOrphographyEvent(dictionaryId, divisionId));
                        break;
                    case R.id.rowTalk:
                        EventBus.getDefault().post(new OnContextMenuTalkEvent(dictionaryId, divisionId));
                        break;
                    case R.id.rowTest:
                        EventBus.getDefault().post(new OnContextMenuVerifyEvent(dictionaryId, divisionId));
                        break;
                    default:
                        break;
                }
                // Runs after every branch, so any row click, including close, collapses the sheet
                // after posting its event.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        };

        rowLearn.setOnClickListener(dialogClickListener);
        rowTalk.setOnClickListener(dialogClickListener);
        // Needed because rowOrthograthy is null in the four-row layout.
        if (mode_orthography != 0) {

            rowOrthograthy.setOnClickListener(dialogClickListener);
        }
        rowTest.setOnClickListener(dialogClickListener);
        rowClose.setOnClickListener(dialogClickListener);
        // Clearing the container first means repeated calls replace the previous menu instead of
        // stacking sheets on top of each other.
        bottomSheetLayout.removeAllViews();
        bottomSheetLayout.addView(sheetView);
        // Expanding happens last, once the new content is attached, so the sheet opens showing
        // this menu.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }


    /**
     * Uses the same row layouts as the words menu, but shows them in a bottom-aligned AlertDialog
     * instead of a bottom sheet. Events here carry the selected wordsId list instead of dictionary
     * and division IDs.
     */
    public static void showDictionaryContextMenu(int mode_orthography, int mode_memo,
                                                 final ArrayList<String> wordsId,
                                                 Context context) {

        // Clears the shared reference before building, so the listener below only ever cancels the
        // dialog created in this call, assigned before it is shown.
        dialog = null;

        LinearLayout sheetView = null;
        LinearLayout rowOrthograthy = null;
        if (mode_orthography == 0) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sheetView = (LinearLayout) inflater.inflate(R.layout.words_dialog_four_item, null);
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sheetView = (LinearLayout) inflater.inflate(R.layout.words_dialog_five_item, null);
            rowOrthograthy = (LinearLayout) sheetView.findViewById(R.id.rowOrthograthy);
        }

        LinearLayout rowLearn = (LinearLayout) sheetView.findViewById(R.id.rowLearn);
        LinearLayout rowTalk = (LinearLayout) sheetView.findViewById(R.id.rowTalk);
        LinearLayout rowTest = (LinearLayout) sheetView.findViewById(R.id.rowTest);
        LinearLayout rowClose = (LinearLayout) sheetView.findViewById(R.id.rowClose);

        // The close row falls to the default branch, so it only cancels the dialog. Every other
        // row posts its event first and then cancels.
        View.OnClickListener dialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rowLearn:
                        EventBus.getDefault().post(new OnDictionaryContextMenuLearnEvent(mode_memo, wordsId));
                        break;
                    case R.id.rowTalk:
                        EventBus.getDefault().post(new OnDictionaryContextMenuTalkEvent(wordsId));
                        break;
                    case R.id.rowOrthograthy:
                        EventBus.getDefault().post(new OnDictionaryContextMenuOrthograthyEvent(wordsId));
                        break;
                    case R.id.rowTest:
                        EventBus.getDefault().post(new OnDictionaryContextMenuTestEvent(wordsId));
                        break;
                    default:
                        break;
                }
                dialog.cancel();
            }
        };

        rowLearn.setOnClickListener(dialogClickListener);
        rowTalk.setOnClickListener(dialogClickListener);
        if (mode_orthography != 0) {
            rowOrthograthy.setOnClickListener(dialogClickListener);
        }
        rowTest.setOnClickListener(dialogClickListener);
        rowClose.setOnClickListener(dialogClickListener);


        // The menu layout becomes the dialog's entire content view; no title or buttons are added.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(sheetView);
        dialog = builder.create();
        // Changing gravity on the live attributes before show() places the dialog at the bottom of
        // the screen.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        dialog.show();
    }


    /**
     * Divides by densityDpi over DENSITY_DEFAULT (160) and rounds to a whole number. At 480 dpi,
     * 900 px gives 900 / 3 = 300. The metrics come from Resources.getSystem(), so they are the
     * system's, not the app's.
     */
    public static float pxToDp(float px) {
        float density = Resources.getSystem().getDisplayMetrics().densityDpi;
        return Math.round( px / (density / DisplayMetrics.DENSITY_DEFAULT) );
    }

    /**
     * The inverse of pxToDp, also rounded. At 320 dpi, 300 dp gives 300 * 2 = 600 px.
     */
    public static float dpToPx(float dp){
        float density = Resources.getSystem().getDisplayMetrics().densityDpi;
        return Math.round( dp * (density / DisplayMetrics.DENSITY_DEFAULT) );
    }

    /**
     * Uses the system display metrics, so the value follows the current orientation's width in
     * pixels.
     */
    public static float screeWidthPx(){
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static float screeHeightPx(){
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * The threshold is 600 raw pixels, not dp, so the answer depends on pixel count. For example,
     * a 1080-px-wide screen is never "little", whatever its density.
     */
    public static boolean isLittleDisplay(){
        float width = screeWidthPx();
        float minWidth = 600;
        if ( width < minWidth ){
            return true;
        }
        return false;
    }

    /**
     * adjust the alpha of a color
     * @param factor 0 (transparent) to 1 (opaque)
     */
    public static int adjustAlpha(int color, float factor) {
        // Only the alpha channel is scaled, then rounded. With alpha 255 and factor 0.8, the new
        // alpha is 204; red, green and blue are kept as they are.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Replaces the view's background with a white oval circled by a 25dp ring of the given color
     * at 80% of its alpha. A ring that wide can cover most of a small view.
     */
    public static void setColor(View view, int color, Resources resources){
        // applyDimension turns 25 dp into pixels using the passed resources' metrics, so at 2x
        // density the stroke is 50 px.
        int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, resources.getDisplayMetrics());
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(Color.WHITE);
        gd.setStroke(strokeWidth, Helper.adjustAlpha(color, 0.8f));

        view.setBackground(gd);
    }

    /**
     * Writes the bytes to audioCourse<ID>.mp3 under the app's private audioCourse folder,
     * overwriting any earlier file for that ID. If an IOException occurs, it is logged and the
     * File reference is still returned once it was created. readAudioOnFile's existence check is
     * what tells whether the file is really there.
     */
    public static  File saveAudioInFile(int ID, byte[] file) {
        File audio_file = null;
        try {
            // mkdirs creates the folder the first time and does nothing if it already exists.
            File dir = new File(App.getInstance().getFilesDir() + "/audioCourse/");
            dir.mkdirs();
            audio_file = new File(dir, "audioCourse"+ID+".mp3");
            // The finally block closes the stream even when write throws. The exception then moves
            // to the outer catch.
            FileOutputStream fileOutputStream = new FileOutputStream(audio_file);
            try {
                fileOutputStream.write(file);
            } finally {
                fileOutputStream.close();
            }

            Log.i("dialogMp3", "файл записан" + audio_file.getAbsolutePath());

        } catch (IOException e) {
            e.printStackTrace();
        }

        return audio_file;
    }

    /**
     * Builds the same path as saveAudioInFile for this ID. It returns the file only if it exists
     * as a regular file, and null otherwise, so callers must handle null as "not downloaded".
     */
    public static File readAudioOnFile(int ID){

        File dir = new File(App.getInstance().getFilesDir() + "/audioCourse/");
        File audio_file = new File(dir, "audioCourse"+ID+".mp3");

        if ((audio_file != null) && (audio_file.exists()) && (audio_file.isFile())) {
            Log.i("audioCourseMp3", "файл найден" + audio_file.getAbsolutePath());
            return audio_file;
        }
        return null;
    }

    /**
     * Returns one '-' per requested character. A zero or negative length gives an empty string;
     * for example, 4 gives "----".
     */
    public static String createMask(int lengthWords) {
        String result="";
        for (int i=0; i<lengthWords; i++) result = result + "-";
        return result;
    }


    /**
     * Takes a Unix time in seconds. It counts whole days between then and now, ignoring which one
     * comes first, and returns a fixed Russian phrase for each range.
     */
    public static String getFormatDate(int timeStamp) {

        // Whole seconds since the epoch, cast to int to match the parameter.
        int currentTimeStamp =  (int) (System.currentTimeMillis() / 1000L); //текущее время в формате timeStamp

        int formatTime;

        // Integer division truncates to whole days before abs is applied. For example, a gap of
        // 200000 seconds gives 2 days.
        formatTime = Math.abs((currentTimeStamp - timeStamp) / (60 * 60 * 24));
        if (formatTime < 1) {
            return "Сегодня";
        } else if (formatTime == 1) {
            return "Вчера";
        } else if (formatTime < 7) {
            return formatTime + " дней назад";
        } else if (formatTime <=30) {
            return (formatTime / 7) + " недель назад";
        } else if (formatTime < 365) {
            return (formatTime / 30) + " месяцев назад";
        } else if (formatTime==365) {
            return  "год назад";
        } else if (formatTime>365) {
            return (formatTime / 365) + " лет назад";
        }
        else return "что-то пошло не так";
    }



    /**
     * Whole days from badTimeStamp to goodTimeStamp, truncated toward zero. The result is negative
     * when badTimeStamp is later. For example, 200000 minus 0 gives 2.
     */
    public static int compareTimeStamp(int goodTimeStamp, int badTimeStamp) {
        return (goodTimeStamp - badTimeStamp) / (60 * 60 * 24);
    }


    /**
     * True whenever the system reports an active network.
     */
    public static boolean haveConnection() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    /**
     * False when there is no active network, or when the active one is not Wi-Fi (mobile data, for
     * example).
     */
    public static boolean isWifiConnection() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if (nInfo != null)
            return nInfo.getType() == ConnectivityManager.TYPE_WIFI;
        else return false;
    }

    /**
     * Reads the user's setting from the default shared preferences. If it was never saved, the
     * answer is false.
     */
    public static boolean canILoadAudioFrom3g() {
        Context context;
        context = App.getInstance();
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("sp_downloadWith3G", false);
    }

    /**
     * With the mobile-data setting on, audio loading is allowed whatever the network. Without it,
     * only Wi-Fi allows it.
     */
    public static boolean canILoadAudio() {
        if (canILoadAudioFrom3g()) return true;
        else if (isWifiConnection()) return true;
        else return false;
    }

    /**
     * toggleSoftInput flips the keyboard's state, so calling this while the keyboard is already
     * showing can hide it.
     */
    public static void showKeyBoard(){
        InputMethodManager imm = (InputMethodManager)  App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }


    /**
     * Builds and shows a fixed four-page promotion dialog with a dot indicator. listener is
     * attached to the select button; the close icon cancels the dialog. The shown dialog is
     * returned, and the shared dialog field is left pointing at it.
     */
    public static AlertDialog showPopUp(Context context, int discount, String price, View.OnClickListener listener){
        dialog = null;

        LinearLayout contentView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = (LinearLayout) inflater.inflate(R.layout.pop_up, null);

        ImageView iv_close = (ImageView) contentView.findViewById(R.id.iv_close);
        ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
        LinearLayout dotContainer = (LinearLayout) contentView.findViewById(R.id.dotContainer);
        LinearLayout contentContainer = (LinearLayout) contentView.findViewById(R.id.contentContainer);
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        TextView tv_description = (TextView) contentView.findViewById(R.id.tv_description);
        TextView tv_discount = (TextView) contentView.findViewById(R.id.tv_discount);
        Button btn_select = (Button) contentView.findViewById(R.id.btn_select);

        // The handler reads the shared field when clicked, so it cancels this popup only while the
        // field still refers to it.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        btn_select.setOnClickListener(listener);
        // Only a positive discount is shown, for example "-30%". Zero or a negative value hides
        // the label entirely.
        if(discount > 0) tv_discount.setText("-"+discount+"%");
        else tv_discount.setVisibility(View.GONE);
        // price is inserted as given, so callers pass the already formatted store price.
        tv_description.setText("Далее 1 месяц за " + price);

        // The page texts and colors are fixed here, not loaded from resources. Their order sets
        // the order of the pager pages.
        ArrayList<PopUpViewPagerItem> popUpViewPagerItems = new ArrayList<>();
        popUpViewPagerItems.add(new PopUpViewPagerItem(
                "Спасибо, что Вы снами.",
                "В честь выхода обновления мы дарим Вам пробный период, а так же скидку на нашу Premium-версию.",
                R.drawable.pop_up_red));

        popUpViewPagerItems.add(new PopUpViewPagerItem(
                "16 наборов слов и фраз",
                "Запоминайте самые необходимые слова и фразы.",
                R.drawable.pop_up_green));

        popUpViewPagerItems.add(new PopUpViewPagerItem(
                "32 аудиокурса",
                "Погрузитесь в языковую среду с помощью аудиокурсов.",
                R.drawable.pop_up_blue));

        popUpViewPagerItems.add(new PopUpViewPagerItem(
                "И многое другое",
                "Тренируйтесь говорить без акцента, узнавайте основы фонетики, углубляйтесь в грамматику.",
                R.drawable.pop_up_purple));

        PopUpPagerAdapter adapter = new PopUpPagerAdapter(popUpViewPagerItems, context);
        viewPager.setAdapter(adapter);

        // The dot count comes from the adapter, so adding or removing pages here keeps the
        // indicator in step.
        final PopUpDotProgress progress = new PopUpDotProgress(dotContainer, (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                adapter.getCount());
        // Only page selection matters: each newly selected page index moves the highlighted dot.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                progress.setProgress(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        dialog = builder.create();
        dialog.show();
        // The App's show-pop-up flag is cleared only once the dialog is actually on screen.
        App.getInstance().setShowPopUp(false);

        //control size dialog
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window's current attributes are copied first, so only width and height change when
        // they are written back.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        // A fixed 300 dp width, converted to pixels (600 px at 320 dpi), with the height wrapping
        // the content. The sizing is applied after show, once the window's attributes exist.
        layoutParams.width = (int) Helper.dpToPx(300);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        return dialog;
    }


    /**
     * Parses the numeric prefix of UserID. A parse failure returns false, and so does any ID of
     * 243355 or above. For example, "1200|x" gives true and "300000" gives false.
     */
    public static boolean isTrueUserID(String UserID) {
        int trueID = getUserID(UserID);
        if (trueID == -1) return false;
        if (trueID < 243355) return true;
        return false;
    }

    /**
     * Returns the integer before the first '|', or the whole string when there is no '|'. Null, an
     * empty prefix or a non-numeric prefix give -1. For example, "57|abc" gives 57, while "|57"
     * and "ab" give -1.
     */
    public static int getUserID(String UserID) {
        if (UserID == null) return -1;
        String an_string = "";
        // Characters are collected until the first '|'. The break stops the scan there, so later
        // segments are never read.
        for (int i = 0; i < UserID.length(); i++) {
            if (UserID.charAt(i) != '|') an_string = an_string + UserID.charAt(i);
            if (UserID.charAt(i) == '|') break;
        }
        if (!an_string.equals("")) {
            try {
                return Integer.parseInt(an_string);
            } catch (NumberFormatException nfe) {
                return -1;
            }
        } else return -1;

    }

    /**
     * Turns a sale price into a percent-off figure rounded up to a multiple of five; basePrice
     * must be nonzero. For example, base 10 and sale 7.49 give percent 74.9, then 74 after the
     * cast, then 26, then 30.
     */
    public static int getDiscount(double basePrice, double sale) {
        // The sale price as a percent of the base price. The int cast below drops the fraction
        // rather than rounding it.
        double percent = sale * 100 / basePrice;
        int result = 100 - (int) percent;
        return roundToFive(result);
    }

    /**
     * Rounds a positive value up to the next multiple of five and leaves multiples unchanged. For
     * example, 26 gives 30 and 30 stays 30.
     */
    public static int roundToFive(int intValue) {
        int remainder = intValue % 5;
        if (remainder == 0) return intValue; //в этом случае возвращаем то же число
        return intValue + 5 - remainder;
    }


    /**
     * Keeps only digits and dots before parsing, so "$2.99" becomes "2.99" and parses to 2.99. If
     * no digits remain, parseDouble throws NumberFormatException.
     */
    public static double stringPriceToDouble(String price) {
        //($2.99)
        String result1 = price.replaceAll("[^0-9.]", "");
        String result = result1.replaceAll("[,]", ".");
        return Double.parseDouble(result);
    }

    /**
     * Strips whitespace, digits, commas, dots and hyphens, leaving the currency sign or code. For
     * example, "$2.99" gives "$". The result is also printed to standard output.
     */
    public static String getCountryPriceSymbol(String price) {
        String symbol = price.replaceAll("[\\s0-9,.-]", "");
        System.out.println(symbol);
        return symbol;
    }

    /**
     * Parses the whole-number part of a price that uses a decimal comma. For example, "1 299,00"
     * gives 1299.
     */
    public static int stringPriceToInt(String price) {
        System.out.println(price.length());
        String result = "";
        for (int i = 0; i < price.length(); i++) {
            // Stopping at the first comma drops the fractional part and everything after it,
            // including a trailing currency sign.
            if (price.charAt(i) == ',') break;
            // Both the ordinary space and the non-breaking space (code 160), used as thousands
            // separators, are skipped. Any other non-digit before the comma makes parseInt throw
            // NumberFormatException.
            if ((price.charAt(i) != ' ') && (price.charAt(i) != 160)) {
                System.out.println((int)price.charAt(i));
                result = result + price.charAt(i);
            }
        }
        System.out.println(result);
        return Integer.parseInt(result);
    }

    /**
     * Uses Sugar-style MyPurchase.find to look up stored purchases of the trial-month product, and
     * returns true whenever the query gives back a non-null list.
     */
    public static boolean isOldUserBuyDiscountSubscribe(){
        List listMyPurchase = MyPurchase.find(MyPurchase.class, "product_id = ?", "month.trial");
        if (listMyPurchase != null){
            return true;
        }
        else return false;
    }

    /**
     * Sets the App's flag only for the trial-month product, and only while the App has a user
     * email. Other product IDs change nothing.
     */
    public static void saveDiscountSubscribeSale(String productId){
        if (productId.equals("month.trial") && App.getInstance().getUserEmail() != null) {
            App.getInstance().setOldUserBuyDiscountSubscribe(true);
        }
    }

    /**
     * Parses one purchase JSON, updates the discount flag, then stores the product ID and purchase
     * token as a MyPurchase record. Any failure, such as bad JSON or a missing key, is caught and
     * only its stack trace is printed.
     */
    public static void savePurchase(String jsonInAppPurchase) {
        try {
            JSONObject json = new JSONObject(jsonInAppPurchase);

            Log.i("readPurchase",json.toString());
            String productId = json.getString("productId");
            // This runs before purchaseToken is read, so when the token key is missing the flag
            // can still be set even though no record is saved.
            Helper.saveDiscountSubscribeSale(productId);
            String purchaseToken = json.getString("purchaseToken");
            MyPurchase myPurchase = new MyPurchase(productId, purchaseToken);
            // save() runs only after both fields were read, so every stored record has both a
            // product ID and a token.
            myPurchase.save();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
