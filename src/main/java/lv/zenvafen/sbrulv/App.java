/*
 * Application object that sets up the Sugar ORM and AppsFlyer tracking, builds the database
 * schema, and then loads user data and feature flags from the "settings" preferences into fields.
 * Other code reaches it through the static getInstance. Each setter updates its field first and
 * then writes the same key with apply, so later reads see the new value at once while the disk
 * write finishes in the background. When the version name and code pair changes, the two pop-up
 * flags and the discount flag are forced back to true.
 */
package lv.zenvafen.sbrulv;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.appsflyer.AppsFlyerLib;
import com.orm.SchemaGenerator;
import com.orm.SugarApp;
import com.orm.SugarContext;
import com.orm.SugarDb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import lv.zenvafen.sbrulv.models.Dictionary;
import lv.zenvafen.sbrulv.models.Division;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.models.WordsModule;

public class App extends SugarApp {

    public static final String STATUS_FIRST_LAUNCH = "STATUS_FIRST_LAUNCH";
    public static final String STATUS_LOGIN = "STATUS_LOGIN";
    public static final String STATUS_FREE_USER = "STATUS_FREE_USER";

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Assigned in onCreate only after the ORM and schema are set up, so static access before that
     * point sees null.
     */
    private static App mInstance;

    private SharedPreferences mSharedPreferences;
    private String mUserToken;
    private String mUserEmail;
    private String mUserStatus;
    private boolean mRootLearnMetodik;
    private boolean mFastLearnMetodik;
    private boolean mTestMetodik;
    private boolean mOrphographyMetodik;
    private boolean mTalkMetodik;
    private boolean hideTalkMetodikItem;
    private boolean showTutorial;
    private boolean showPopUpPremium;
    private boolean showPopUp;
    private boolean showSubscribePopUp;
    private int lastUserRegisterID;
    private boolean oldUserBuyDiscountSubscribe;

    @Override
    public void onCreate() {
        // The ORM is initialised before the schema is generated from the model classes, and the
        // instance and preferences are loaded afterwards.
        super.onCreate();

        //Initialise database ORM
        SugarContext.init(getApplicationContext());

        //AppsFlyer
        AppsFlyerLib.getInstance().startTracking(this, AF_DEV_KEY);

        //Create database schema from the model classes
        SugarDb sugarDb = new SugarDb(this);
        SQLiteDatabase db = sugarDb.getDB();
        SchemaGenerator schemaGenerator = new SchemaGenerator(getApplicationContext());
        schemaGenerator.createDatabase(db);

        Word.findById(Word.class,1);

        mInstance = this;

        mSharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        // Defaults apply when a key was never written: no token or email, status
        // STATUS_FIRST_LAUNCH, all method flags off, tutorial and pop-up flags on, and
        // lastUserRegisterID -1.
        mUserToken = mSharedPreferences.getString("mUserToken", null);
        mUserEmail = mSharedPreferences.getString("mUserEmail", null);
        mUserStatus = mSharedPreferences.getString("mUserStatus", STATUS_FIRST_LAUNCH);
        mRootLearnMetodik = mSharedPreferences.getBoolean("mRootLearnMetodik", false);
        mFastLearnMetodik = mSharedPreferences.getBoolean("mFastLearnMetodik", false);
        mTestMetodik = mSharedPreferences.getBoolean("mTestMetodik", false);
        mOrphographyMetodik = mSharedPreferences.getBoolean("mOrphographyMetodik", false);
        mTalkMetodik = mSharedPreferences.getBoolean("mTalkMetodik", false);
        hideTalkMetodikItem = mSharedPreferences.getBoolean("hideTalkMetodikItem", false);
        showTutorial = mSharedPreferences.getBoolean("showTutorial", true);
        showPopUpPremium = mSharedPreferences.getBoolean("showPopUpPremium", true);
        showPopUp = mSharedPreferences.getBoolean("showPopUp", true);
        showSubscribePopUp = mSharedPreferences.getBoolean("showSubscribePopUp", true);
        oldUserBuyDiscountSubscribe = mSharedPreferences.getBoolean("oldUserBuyDiscountSubscribe", true);
        lastUserRegisterID = mSharedPreferences.getInt("lastUserRegisterID", -1);

        String appVersion = String.format("%s.%d", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
        String lastAppVersionAccess = mSharedPreferences.getString("appVersion", "");
        if (!appVersion.equals(lastAppVersionAccess)) {
            mSharedPreferences.edit().putString("appVersion", appVersion).apply();
            // These setters persist immediately, which re-enables the pop-ups and the discount
            // flag once per installed version even if they had been switched off.
            setShowPopUp(true);
            setShowPopUpPremium(true);
            setOldUserBuyDiscountSubscribe(true);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        //Finish ORM
        SugarContext.terminate();
    }

    public boolean isOldUserBuyDiscountSubscribe() {
        return oldUserBuyDiscountSubscribe;
    }

    /**
     * Same pattern as every setter below: the field is written first, then apply stores it under a
     * key equal to the field name, so onCreate reads back the same value after a restart.
     */
    public void setOldUserBuyDiscountSubscribe(boolean oldUserBuyDiscountSubscribe) {
        this.oldUserBuyDiscountSubscribe = oldUserBuyDiscountSubscribe;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("oldUserBuyDiscountSubscribe", oldUserBuyDiscountSubscribe);
        editor.apply();
    }

    public boolean isShowSubscribePopUp() {
        return showSubscribePopUp;
    }

    public void setShowSubscribePopUp(boolean showSubscribePopUp) {
        this.showSubscribePopUp = showSubscribePopUp;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("showSubscribePopUp", showSubscribePopUp);
        editor.apply();
    }

    public int getLastUserRegisterID() {
        return lastUserRegisterID;
    }

    /**
     * -1 is the value onCreate falls back to when no ID was ever stored.
     */
    public void setLastUserRegisterID(int lastUserRegisterID) {
        this.lastUserRegisterID = lastUserRegisterID;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("lastUserRegisterID", lastUserRegisterID);
        editor.apply();
    }

    public boolean isShowPopUp() {
        return showPopUp;
    }

    public void setShowPopUp(boolean showPopUp) {
        this.showPopUp = showPopUp;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("showPopUp", showPopUp);
        editor.apply();
    }

    public boolean isShowPopUpPremium() {
        return showPopUpPremium;
    }

    public void setShowPopUpPremium(boolean showPopUpPremium) {
        this.showPopUpPremium = showPopUpPremium;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("showPopUpPremium", showPopUpPremium);
        editor.apply();
    }

    public boolean isShowTutorial() {
        return showTutorial;
    }

    public void setShowTutorial(boolean showTutorial) {
        this.showTutorial = showTutorial;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("showTutorial", showTutorial);
        editor.apply();
    }

    public boolean isHideTalkMetodikItem() {
        return hideTalkMetodikItem;
    }

    public void setHideTalkMetodikItem(boolean hideTalkMetodikItem) {
        this.hideTalkMetodikItem = hideTalkMetodikItem;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("hideTalkMetodikItem", hideTalkMetodikItem);
        editor.apply();
    }

    public boolean isFastLearnMetodik() {
        return mFastLearnMetodik;
    }

    public void setFastLearnMetodik(boolean fastLearnMetodik) {
        this.mFastLearnMetodik = fastLearnMetodik;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("mFastLearnMetodik", fastLearnMetodik);
        editor.apply();
    }

    /**
     * Synchronized on the App instance, so this getter and setter cannot interleave with the other
     * synchronized accessors or with removeUserInfo.
     */
    public synchronized boolean isRootLearnMetodik() {
        return mRootLearnMetodik;
    }

    public synchronized void setRootLearnMetodik(boolean rootLearnMetodik) {
        this.mRootLearnMetodik = rootLearnMetodik;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("mRootLearnMetodik", rootLearnMetodik);
        editor.apply();
    }

    public synchronized boolean isTestMetodik() {
        return mTestMetodik;
    }

    public synchronized void setTestMetodik(boolean testMetodik) {
        this.mTestMetodik = testMetodik;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("mTestMetodik", testMetodik);
        editor.apply();
    }

    public synchronized boolean isOrphographyMetodik() {
        return mOrphographyMetodik;
    }

    public synchronized void setOrphographyMetodik(boolean orphographyMetodik) {
        this.mOrphographyMetodik = orphographyMetodik;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("mOrphographyMetodik", orphographyMetodik);
        editor.apply();
    }

    public synchronized boolean isTalkMetodik() {
        return mTalkMetodik;
    }

    public synchronized void setTalkMetodik(boolean talkMetodik) {
        this.mTalkMetodik = talkMetodik;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("mTalkMetodik", talkMetodik);
        editor.apply();
    }

    /**
     * Use for getting data from an asset file
     * @param f - File name
     * @return String like content of file
     */
    public synchronized String getAssetAsString(String f) throws IOException {
        // Reads the asset line by line as UTF-8 and appends the lines with no separator, so line
        // breaks are dropped. A file holding "a" and "b" on two lines returns "ab". A missing
        // asset makes open throw IOException to the caller.
        StringBuilder buf = new StringBuilder();
        InputStream json = getAssets().open(f);
        BufferedReader in = new BufferedReader(
                new InputStreamReader(json, "UTF-8"));
        String str;

        while ((str = in.readLine()) != null) {
            buf.append(str);
        }

        in.close();

        return buf.toString();
    }

    /**
     * Returns null if it is called before onCreate has assigned mInstance.
     */
    public static synchronized App getInstance() {
        return mInstance;
    }

    public synchronized String getUserEmail() {
        return mUserEmail;
    }

    public synchronized void setUserEmail(String userEmail) {
        this.mUserEmail = userEmail;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("mUserEmail", userEmail);
        editor.apply();
    }

    public synchronized String getUserStatus() {
        return mUserStatus;
    }

    /**
     * The STATUS_ constants above are the values this class itself uses; STATUS_FIRST_LAUNCH is
     * what is read until a status is stored.
     */
    public synchronized void setUserStatus(String userStatus) {
        this.mUserStatus = userStatus;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("mUserStatus", userStatus);
        editor.apply();
    }

    public synchronized String getUserToken() {
        return mUserToken;
    }

    /**
     * Passing null stores null under the key, and getString then returns its null default on the
     * next launch.
     */
    public synchronized void setUserToken(String userToken) {
        this.mUserToken = userToken;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("mUserToken", userToken);
        editor.apply();
    }

    /**
     * Clears token and email through their setters, so both the fields and the stored keys become
     * null. It then deletes every row of the four model tables. User status, the method flags and
     * the pop-up flags stay unchanged.
     */
    public synchronized void removeUserInfo() {
        setUserToken(null);
        setUserEmail(null);

        WordsModule.deleteAll(WordsModule.class);
        Dictionary.deleteAll(Dictionary.class);
        Division.deleteAll(Division.class);
        Word.deleteAll(Word.class);
    }
}
