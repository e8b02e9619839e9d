/*
 * The settings screen, opened from the main screen's menu: the account (sign in or out), restoring
 * the store's purchases, downloading over mobile data, the fast method's learning settings,
 * resetting the progress, and the about screen.
 */
package lv.zenvafen.sbrulv.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.adapters.SettingAdapter;
import lv.zenvafen.sbrulv.base.BaseActivity;
import lv.zenvafen.sbrulv.models.SettingsItem;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.utils.Helper;
import store.Store;

public class SettingsActivity extends BaseActivity {

    /** Rows in the order showSettings adds them. */
    private static final int ROW_ACCOUNT = 1, ROW_RESTORE_PURCHASES = 2, ROW_3G = 5, ROW_DELAY = 8,
            ROW_DISPLAY_TYPE = 9, ROW_REPEATS = 10, ROW_METRONOME = 11, ROW_RESET = 12, ROW_ABOUT = 14;

    /** Choices of the fast method's settings: the stored values and their labels. */
    private static final String[] DELAYS = {"120", "500", "1000", "2000"};
    private static final String[] DELAY_LABELS = {"0,12 с", "0,5 с", "1 с", "2 с"};
    private static final String[] DISPLAY_TYPES = {"Слово-перевод", "Перевод-слово", "С перевёртыванием"};
    private static final String[] REPEATS = {"1", "2", "3"};
    private static final String[] SWITCH_LABELS = {"выключено", "включено"};

    private ListView listView;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Настройки");
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_audio_orange));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
        showSettings();
    }

    private void showSettings() {
        SettingAdapter adapter = new SettingAdapter();
        adapter.addItem(new SettingsItem("title", "Аккаунт"));
        adapter.addItem(new SettingsItem("email", "E-mail"));
        adapter.addItem(new SettingsItem("restore_purchases", "Восстановить покупки"));
        adapter.addItem(new SettingsItem("space", ""));
        adapter.addItem(new SettingsItem("title", "Загрузка"));
        adapter.addItem(new SettingsItem("3G", "Загружать звук по мобильной сети: "
                + SWITCH_LABELS[Helper.canILoadAudioFrom3g() ? 1 : 0]));
        adapter.addItem(new SettingsItem("space", ""));
        adapter.addItem(new SettingsItem("title", "Быстрое запоминание"));
        adapter.addItem(new SettingsItem("list", "Пауза между словами: "
                + DELAY_LABELS[Arrays.asList(DELAYS).indexOf(preferences.getString("lp_learning_words_delay", "120"))]));
        adapter.addItem(new SettingsItem("list", "Показ: "
                + preferences.getString("lp_learning_words_display_type", "Слово-перевод")));
        adapter.addItem(new SettingsItem("list", "Повторов: "
                + preferences.getString("lp_learning_words_number_of_repeats", "1")));
        adapter.addItem(new SettingsItem("list", "Метроном: "
                + SWITCH_LABELS[preferences.getBoolean("sp_learning_words_metronom", false) ? 1 : 0]));
        adapter.addItem(new SettingsItem("list", "Сбросить прогресс"));
        adapter.addItem(new SettingsItem("space", ""));
        adapter.addItem(new SettingsItem("list", "О программе"));
        listView.setAdapter(adapter);
    }

    private void onRowClick(int position) {
        switch (position) {
            case ROW_ACCOUNT:
                if (App.getInstance().getUserStatus().equals(App.STATUS_FREE_USER)) {
                    showFirstLaunch();
                } else {
                    Helper.okCancelAlert(this, "Аккаунт", "Выйти из аккаунта " + App.getInstance().getUserEmail() + "?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    App.getInstance().removeUserInfo();
                                    showFirstLaunch();
                                }
                            }, null, R.color.defaultButtonColor, R.color.defaultButtonColor);
                }
                break;
            case ROW_RESTORE_PURCHASES:
                List<String> purchases = Store.getOwnedPurchases();
                for (String purchase : purchases) {
                    Helper.savePurchase(purchase);
                }
                Toast.makeText(this, purchases.isEmpty() ? "Покупок не найдено" : "Покупки восстановлены",
                        Toast.LENGTH_LONG).show();
                break;
            case ROW_3G:
                preferences.edit().putBoolean("sp_downloadWith3G", !Helper.canILoadAudioFrom3g()).apply();
                showSettings();
                break;
            case ROW_DELAY:
                chooseString("Пауза между словами", "lp_learning_words_delay", DELAYS, DELAY_LABELS, "120");
                break;
            case ROW_DISPLAY_TYPE:
                chooseString("Показ", "lp_learning_words_display_type", DISPLAY_TYPES, DISPLAY_TYPES, "Слово-перевод");
                break;
            case ROW_REPEATS:
                chooseString("Повторов", "lp_learning_words_number_of_repeats", REPEATS, REPEATS, "1");
                break;
            case ROW_METRONOME:
                choose("Метроном", SWITCH_LABELS, preferences.getBoolean("sp_learning_words_metronom", false) ? 1 : 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                preferences.edit().putBoolean("sp_learning_words_metronom", which == 1).apply();
                                dialog.dismiss();
                                showSettings();
                            }
                        });
                break;
            case ROW_RESET:
                Helper.okCancelAlert(this, "Сбросить прогресс", "Все слова станут невыученными, а скрытые слова вернутся.",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (Word word : Word.listAll(Word.class)) {
                                    word.setTested(0);
                                    word.setOrthography(0);
                                    word.setHide(0);
                                    word.save();
                                }
                            }
                        }, null, R.color.defaultButtonColor, R.color.defaultButtonColor);
                break;
            case ROW_ABOUT:
                startActivity(new Intent(this, AboutProgrammActivity.class));
                break;
        }
    }

    /** Back to sign-in, as on the first start, with nothing of the app left below. */
    private void showFirstLaunch() {
        App.getInstance().setUserStatus(App.STATUS_FIRST_LAUNCH);
        Intent intent = new Intent(this, FirstLaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void chooseString(String title, final String key, final String[] values, String[] labels, String byDefault) {
        choose(title, labels, Arrays.asList(values).indexOf(preferences.getString(key, byDefault)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putString(key, values[which]).apply();
                        dialog.dismiss();
                        showSettings();
                    }
                });
    }

    private void choose(String title, String[] labels, int checked, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(labels, checked, listener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }
}
