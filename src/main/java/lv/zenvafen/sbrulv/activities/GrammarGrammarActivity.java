/*
 * Runs the grammar module screen. It first shows AudioModuleDescriptionFragment for
 * ModuleType.Grammar, then onShowNextAudioFragment replaces it with GrammarDialogFragment, which
 * lists the grammar WordsModule ids read from the local store. Both fragments delegate work to
 * this activity: the progress dialog, API error alerts, RestApi refreshes made with App's stored
 * user token, the subscription screen, and GrammarDialogItemActivity for a chosen dialog.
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
import java.util.List;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.api.RestApi;
import lv.zenvafen.sbrulv.base.BaseActivity;
import lv.zenvafen.sbrulv.fragments.AudioModuleDescriptionFragment;
import lv.zenvafen.sbrulv.fragments.GrammarDialogFragment;
import lv.zenvafen.sbrulv.models.ModuleType;
import lv.zenvafen.sbrulv.models.WordsModule;
import lv.zenvafen.sbrulv.utils.Helper;

public class GrammarGrammarActivity extends BaseActivity implements AudioModuleDescriptionFragment.OnFragmentInteractionListener,
                                                                    GrammarDialogFragment.OnFragmentInteractionListener {

    private int audioModuleId;
    private String title;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar_grammar);

        // A missing "audioModuleId" defaults to 0. The initial "title" is shown only until the
        // dialog list replaces it.
        audioModuleId = getIntent().getIntExtra("audioModuleId", 0);
        title = getIntent().getStringExtra("title");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_grammar_main));
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        if (Build.VERSION.SDK_INT >= 21) {
            int color = ContextCompat.getColor(this, R.color.color_grammar_main);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            // Scales each channel to nine tenths with integer division, for example 180 becomes
            // 162, for a darker status bar than the toolbar.
            color = Color.rgb(red * 9 / 10, green * 9 / 10, blue * 9 / 10);
            getWindow().setStatusBarColor(color);
        }

        // Starts on the description fragment; onShowNextAudioFragment later replaces it in the
        // same container. A recreated activity keeps the fragment it restores.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, AudioModuleDescriptionFragment.newInstance(ModuleType.Grammar))
                    .commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like back; other items return false.
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public void onShowNextAudioFragment() {
        ArrayList<Integer> wordsModuleList = new ArrayList<>();
        // Selects modules whose typesub equals the grammar type's numeric value, bound as a
        // string, ordered by bought descending and then name ascending. Only the ids are kept, in
        // that order, so module B with the higher bought value comes before module A with the
        // lower one.
        List<WordsModule> modules = WordsModule.find(WordsModule.class, "typesub = ?", new String[]{Integer.valueOf(ModuleType.Grammar.value).toString()}, null, "bought DESC, name ASC", null);
        for (WordsModule module : modules) {
            wordsModuleList.add(module.getWordsModuleId());
        }

        // Uses replace with no back stack, so back from the list closes the activity instead of
        // returning to the description.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, GrammarDialogFragment.newInstance(wordsModuleList))
                .commit();

        // A fixed title replaces the "title" extra once the list is showing.
        toolbar.setTitle("Грамматика");
    }

    @Override
    public void onShowProgressDialog() {
        showProgressDialog();
    }

    @Override
    public void onDismissProgressDialog() {
        dismissProgressDialog();
    }

    @Override
    public void showVolleyErrorDialog(int color) {
        Helper.apiErrorAlert(this, color);
    }

    @Override
    public void loadDictionaryList(ArrayList<Integer> moduleIds) {
        // Unboxes into int[] for updateDictionaryList. An empty list sends an empty array, and a
        // null element would throw NullPointerException during unboxing.
        int[] ids = new int[moduleIds.size()];
        int i  = 0;
        for (Integer id: moduleIds) {
            ids[i] = id;
            i++;
        }
        RestApi.getInstance().updateDictionaryList(App.getInstance().getUserToken(), ids);
    }

    @Override
    public void loadItemList(int[] dictionaryIds) {
        // Boxes into Integer[] for updateItemList; the second list passed is always an empty
        // Integer[].
        Integer ids[] = new Integer[dictionaryIds.length];
        int i = 0;
        for(int id : dictionaryIds) {
            ids[i] = id;
            i++;
        }
        RestApi.getInstance().updateItemList(App.getInstance().getUserToken(), ids, new Integer[0]);
    }

    @Override
    public void showSubscribeActivity() {
        Intent intent = new Intent(this, SubscribeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onShowGrammarDialogItemActivity(Long grammarDialogId, int dictionaryId, String title) {
        // Passes the dialog id, dictionary id and title that GrammarDialogItemActivity reads in
        // its onCreate.
        Intent intent = new Intent(this, GrammarDialogItemActivity.class);
        intent.putExtra("phoneticsDialogId", grammarDialogId);
        intent.putExtra("dictionaryId", dictionaryId);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
