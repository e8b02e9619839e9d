/*
 * Runs the lessons-with-a-teacher screen in the same way as the phrase book screen. It shows the
 * description fragment for the AudioTeacher type, replaces it with AudioTeacherFragment listing
 * the locally stored modules of that type, and opens AudioTeacherDialogActivity for a chosen
 * lesson. Listener callbacks send list updates to RestApi with the user token and toggle
 * BaseActivity's progress dialog. API errors arrive as a VolleyErrorBase event but are always
 * shown with the fixed orange colour. It reuses the phrase book layout, so the toolbar and
 * fragmentContainer ids must exist there.
 */
package lv.zenvafen.sbrulv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.api.RestApi;
import lv.zenvafen.sbrulv.base.BaseActivity;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.fragments.AudioModuleDescriptionFragment;
import lv.zenvafen.sbrulv.fragments.AudioTeacherFragment;
import lv.zenvafen.sbrulv.models.ModuleType;
import lv.zenvafen.sbrulv.models.WordsModule;
import lv.zenvafen.sbrulv.utils.Helper;

public class AudioTeacherActivity extends BaseActivity implements AudioModuleDescriptionFragment.OnFragmentInteractionListener,
                                                                     AudioTeacherFragment.OnFragmentInteractionListener {

    /**
     * Filled from the intent as an int array, unlike the single int the dialog activity reads.
     */
    private int[] audioModuleId;
    private String title =  "";
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_phrase_book);

        audioModuleId = getIntent().getIntArrayExtra("audioModuleId");
        title = getIntent().getStringExtra("title");

        Log.i("TITLE", title);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_audio_orange));
        toolbar.setTitle(title);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int color = ContextCompat.getColor(this, R.color.color_audio_orange);

            // Same 90% darkening as the toolbar colour, for example 255 becomes 229, and applied
            // only from Lollipop on.
            getWindow().setStatusBarColor(Color.rgb(Color.red(color)*9/10, Color.green(color)*9/10, Color.blue(color)*9/10));


        }

        // replace without a back stack entry, so Back from the lesson list exits instead of
        // returning to the description. A recreated activity, e.g. after rotation, keeps the
        // fragment that it showed.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, AudioModuleDescriptionFragment.newInstance(ModuleType.AudioTeacher))
                    .commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return false;
    }

    @Override
    public void onShowNextAudioFragment() {

        ArrayList<Integer> wordsModsList = new ArrayList<>();


        // Keeps the ids of WordsModule rows whose typesub matches the AudioTeacher value, in query
        // order. With no rows the fragment receives an empty list.
        for (WordsModule wm : WordsModule.find(WordsModule.class, "typesub = ?" , Integer.valueOf(ModuleType.AudioTeacher.value).toString())) {

            wordsModsList.add(wm.getWordsModuleId());
        }



        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, AudioTeacherFragment.newInstance(
                        wordsModsList, title , R.drawable.audio_module_teacher)
                )
                .commit();
    }

    @Override
    public void loadDictionaryList(ArrayList<Integer> wordsModuleId) {
        int i = 0;
        // Copies each Integer into an int slot for updateDictionaryList. A null entry would throw
        // on unboxing.
        int[] array = new int[wordsModuleId.size()];

        for (int element : wordsModuleId) {
            array[i] = element;
            i++;
        }

        RestApi.getInstance().updateDictionaryList(App.getInstance().getUserToken(), array);

    }

    @Override
    public void loadItemList(int[] dictionaryIds) {

        int i=0;

        // Boxes the ids for updateItemList, which also receives an empty Integer[] as its third
        // argument.
        Integer[] ids = new Integer[dictionaryIds.length];
        for (int id:dictionaryIds) {
            ids[i] = id;
            i++;
        }

        RestApi.getInstance().updateItemList(App.getInstance().getUserToken(),ids,new Integer[0] );

    }

    @Override
    public void openAudioCourseDialogItemFragment(long id, String title) {
        Intent intent = new Intent(this, AudioTeacherDialogActivity.class);
        // The id is narrowed to int because AudioTeacherDialogActivity reads it with getIntExtra,
        // which would return 0 for an extra of another type.
        intent.putExtra("audioModuleId", (int) id);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void showSubscribeActivity() {
        startActivity(new Intent(AudioTeacherActivity.this, SubscribeActivity.class));
    }

    @Override
    public void onDismissProgressDialog() {
        dismissProgressDialog();
    }

    @Override
    public void setActionBarTitle(String title) {
        // Ignores the argument and sets a fixed title, then puts the back arrow back.
        toolbar.setTitle("Уроки с преподавателем");
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

    }

    @Override
    public void showApiVolleyErrorDialog(VolleyErrorBase event) {
        // The event's details are not used. Only the alert colour is chosen here.
        Helper.apiErrorAlert(this, ContextCompat.getColor(this, R.color.color_audio_orange));
    }

    @Override
    public void onShowProgressDialog() {
        showProgressDialog();
    }




}
