/*
 * Hosts the audio course flow. It opens with a description fragment for ModuleType.AudioCourse
 * and, on request, swaps in the course fragment listing the locally stored audio modules.
 * Fragments call back through the listener methods here to load data via RestApi with the saved
 * user token, to open a dialog screen for one module, to show or hide the shared progress dialog
 * and to reach the subscription screen. The toolbar and status bar use the orange audio colour,
 * with the status bar a 90% darker shade.
 */
package lv.zenvafen.sbrulv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.api.RestApi;
import lv.zenvafen.sbrulv.base.BaseActivity;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.fragments.AudioCourseFragment;
import lv.zenvafen.sbrulv.fragments.AudioModuleDescriptionFragment;
import lv.zenvafen.sbrulv.models.ModuleType;
import lv.zenvafen.sbrulv.models.WordsModule;
import lv.zenvafen.sbrulv.utils.Helper;

public class AudioCourseActivity extends BaseActivity
        implements AudioModuleDescriptionFragment.OnFragmentInteractionListener,
        AudioCourseFragment.OnFragmentInteractionListener {

    private int[] audioModuleId;
    private String title;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_course);

        audioModuleId = getIntent().getIntArrayExtra("audioModuleId");
        title = getIntent().getStringExtra("title");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_audio_orange));
        toolbar.setTitle(title);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int color = ContextCompat.getColor(this, R.color.color_audio_orange);
            getWindow().setStatusBarColor(Color.rgb(Color.red(color) * 9 / 10,
                    Color.green(color) * 9 / 10,
                    Color.blue(color) * 9 / 10));
        }

        // A recreated activity, e.g. after rotation, keeps the fragment that it showed.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                    AudioModuleDescriptionFragment.newInstance(ModuleType.AudioCourse)).commit();
        }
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

    @Override
    public void loadDictionaryList(ArrayList<Integer> audioModulesID) {
        //  get all subscribed audio modules
        int ids[] = new int[audioModulesID.size()];
        int i = 0;
        for (Integer id : audioModulesID) {
            ids[i] = id.intValue();
            i++;
        }
        // The token comes from App and is null if it was never stored or was cleared by
        // removeUserInfo.
        RestApi.getInstance().updateDictionaryList(App.getInstance().getUserToken(), ids);
    }

    @Override
    public void loadItemList(int[] dictionariesID) {
        //  simple copying array
        Integer ids_remote_source[] = new Integer[dictionariesID.length];

        int i = 0;
        for (int id : dictionariesID) {
            ids_remote_source[i] = Integer.valueOf(id);
            i++;
        }

        // The second argument is always an empty Integer array, so only the dictionary IDs are
        // sent.
        RestApi.getInstance().updateItemList(App.getInstance().getUserToken(), ids_remote_source, new Integer[]{});
    }

    @Override
    public void openAudioCourseDialogItemFragment(long moduleId, String title) {
        Intent intent = new Intent(AudioCourseActivity.this, AudioCourseDialogActivity.class);
        // The long ID is narrowed to int to match the int extra that AudioCourseDialogActivity
        // reads with a default of 0; values outside int range wrap.
        intent.putExtra("audioModuleId", (int) moduleId);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void showApiVolleyErrorDialog(VolleyErrorBase volleyErrorBase) {
        // The progress dialog is closed first so that it does not stay over the error alert.
        onDismissProgressDialog();
        Helper.apiErrorAlert(this, ContextCompat.getColor(this, R.color.color_audio_orange));
    }

    @Override
    public void onShowNextAudioFragment() {
        ArrayList<Integer> ids = new ArrayList<>();
        // Selects modules whose typesub column equals the numeric value of ModuleType.AudioCourse,
        // passed as a string query argument. The IDs keep the query's order.
        for (WordsModule m : WordsModule.find(WordsModule.class, "typesub = ?",
                String.valueOf(ModuleType.AudioCourse.value))) {
            ids.add(Integer.valueOf(m.getWordsModuleId()));
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                AudioCourseFragment.newInstance(ids, R.drawable.audio_module_audiocourse)).commit();

        toolbar.setTitle("Аудиокурс");
    }

    @Override
    public void onDismissProgressDialog() {
        dismissProgressDialog();
    }

    @Override
    public void showSubscribeActivity() {
        startActivity(new Intent(AudioCourseActivity.this, SubscribeActivity.class));
    }

    @Override
    public void onShowProgressDialog() {
        showProgressDialog();
    }

    @Override
    public void onSetToolbarTitle() {
        toolbar.setTitle("Аудиокурс");
        // Restores the back arrow as the up icon together with the course title.
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
    }
}
