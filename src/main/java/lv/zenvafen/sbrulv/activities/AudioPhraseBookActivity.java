/*
 * Runs the audio phrase book screen. It first shows the module description fragment, then swaps in
 * a list fragment built from the locally stored phrase book modules, and opens
 * AudioPhraseBookDialogActivity for a chosen item. Fragments reach it only through the listener
 * callbacks, which send network work to RestApi with the app's user token and drive BaseActivity's
 * progress dialog and error alert. The toolbar and title are set in onCreate and reused by later
 * callbacks, so those callbacks depend on onCreate having run.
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
import lv.zenvafen.sbrulv.fragments.AudioModuleDescriptionFragment;
import lv.zenvafen.sbrulv.fragments.AudioPhraseBookDialogFragment;
import lv.zenvafen.sbrulv.fragments.AudioPhraseBookFragment;
import lv.zenvafen.sbrulv.models.ModuleType;
import lv.zenvafen.sbrulv.models.WordsModule;
import lv.zenvafen.sbrulv.utils.Helper;

public class AudioPhraseBookActivity extends BaseActivity implements AudioModuleDescriptionFragment.OnFragmentInteractionListener,
                                                                     AudioPhraseBookFragment.OnFragmentInteractionListener,
                                                                     AudioPhraseBookDialogFragment.OnFragmentInteractionListener{

    private int[] audioModuleId;
    /**
     * Title taken from the launching intent; it is shown in the toolbar and passed on to the list
     * fragment.
     */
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

            // The status bar gets the toolbar colour darkened to 90% per channel with integer
            // division, so a channel of 255 becomes 229 and 200 becomes 180. Color.rgb makes the
            // result fully opaque, and the setter exists only from Lollipop on.
            getWindow().setStatusBarColor(Color.rgb(Color.red(color)*9/10, Color.green(color)*9/10, Color.blue(color)*9/10));


        }

        // replace is called without addToBackStack, so the container holds one fragment and Back
        // from either fragment leaves the activity. A recreated activity, e.g. after rotation,
        // keeps the fragment that it showed.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, AudioModuleDescriptionFragment.newInstance(ModuleType.AudioPhrasebook))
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

        // Only the up arrow is handled, as Back. Other items return false without going to the
        // superclass.
        return false;
    }



    @Override
    public void onShowNextAudioFragment() {

        ArrayList<Integer> wordsModsList = new ArrayList<>();


        // Selects WordsModule rows whose typesub equals the phrase book type value, bound to the
        // placeholder as a string, and keeps their ids in query order. No matches gives the
        // fragment an empty list.
        for (WordsModule wm : WordsModule.find(WordsModule.class, "typesub = ?" , Integer.valueOf(ModuleType.AudioPhrasebook.value).toString())) {

            wordsModsList.add(wm.getWordsModuleId());
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, AudioPhraseBookFragment.newInstance(
                        wordsModsList, title , R.drawable.audio_module_speaking)
                )
                .commit();
    }

    @Override
    public void loadDictionaryList(ArrayList<Integer> wordsModuleId) {
        int i = 0;
        // Unboxes the list into the int[] RestApi takes, so [4, 9] becomes {4, 9}. A null element
        // would throw while unboxing.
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

        // Boxes the ids into Integer[] and sends an empty Integer[] as the second list, so {4, 9}
        // goes out as [4, 9] with [].
        Integer[] ids = new Integer[dictionaryIds.length];
        for (int id:dictionaryIds) {
            ids[i] = id;
            i++;
        }

        RestApi.getInstance().updateItemList(App.getInstance().getUserToken(),ids,new Integer[0] );

    }

    @Override
    public void openAudioCourseDialogItemFragment(long id, String title) {
        Intent intent = new Intent(this, AudioPhraseBookDialogActivity.class);
        // The long id is narrowed to int and stored as an int extra, because the dialog activity
        // reads it with getIntExtra. That method would return 0 for an extra of another type.
        intent.putExtra("audioModuleId", (int) id);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void onDismissProgressDialog() {
        dismissProgressDialog();
    }

    @Override
    public void showSubscribeActivity() {
        startActivity(new Intent(AudioPhraseBookActivity.this, SubscribeActivity.class));
    }

    @Override
    public void onShowProgressDialog() {
        showProgressDialog();
    }

    @Override
    public void setActionBarTitle(String title) {
        // Sets a fixed title whatever argument arrives and restores the back arrow.
        toolbar.setTitle("Аудио разговорник");
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

    }

    @Override
    public void getAudio(String url, int audioModuleId) {
        RestApi.getInstance().getDialogList(url, audioModuleId);
    }

    @Override
    public void showVolleyErrorDialog(int color) {
        Helper.apiErrorAlert(this, color);
    }



}
