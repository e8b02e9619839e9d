/*
 * Shows the grammar phonetics section. It opens with a description fragment and then switches to
 * the phonetics dialog list, which is built from the locally stored phonetics word modules. It
 * acts as the callback target for three fragments: it shows and hides the progress dialog, shows
 * error and info alerts, sends dictionary and item id lists to RestApi with the user token, and
 * opens GrammarPhoneticsDialogItemActivity or GrammarPhoneticsDialogTextItemActivity with ids
 * passed as intent extras.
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
import lv.zenvafen.sbrulv.fragments.PhoneticsDialogFragment;
import lv.zenvafen.sbrulv.fragments.PhoneticsDialogTextFragment;
import lv.zenvafen.sbrulv.models.ModuleType;
import lv.zenvafen.sbrulv.models.WordsModule;
import lv.zenvafen.sbrulv.utils.Helper;

public class GrammarPhoneticsActivity extends BaseActivity implements AudioModuleDescriptionFragment.OnFragmentInteractionListener,
        PhoneticsDialogFragment.OnFragmentInteractionListener, PhoneticsDialogTextFragment.OnFragmentInteractionListener {
    private String title;
    private Toolbar toolbar;
    private int audioResponseCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar_grammar);
        title = getIntent().getStringExtra("title");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_grammar_main));
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = ContextCompat.getColor(this, R.color.color_grammar_main);
            // Darkens the toolbar colour for the status bar by scaling each channel to 9/10 with
            // integer division, so 200 becomes 180 and 255 becomes 229. Color.rgb always gives an
            // opaque result.
            int colorDark = Color.rgb(Color.red(color) * 9 / 10, Color.green(color) * 9 / 10, Color.blue(color) * 9 / 10);
            getWindow().setStatusBarColor(colorDark);
        }
        // Uses replace rather than add, so after a recreation the container holds one description
        // fragment rather than a stacked copy.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, AudioModuleDescriptionFragment.newInstance(ModuleType.Phonetics)).commit();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // Only the toolbar up arrow is handled. It behaves like the back key, and every other item
        // is reported as unhandled without calling super.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public void onShowNextAudioFragment() {
        ArrayList<Integer> moduleIds = new ArrayList<>();
        // Reads the modules whose typesub equals the Phonetics type value, ordered with bought
        // ones first and then by name. The ids are collected in that order, so the dialog fragment
        // receives them already sorted.
        List<WordsModule> wordsModules = WordsModule.find(WordsModule.class, "typesub = ?", new String[]{Integer.valueOf(ModuleType.Phonetics.value).toString()}, null, "bought DESC, name ASC", null);
        for (WordsModule wm : wordsModules) {
            moduleIds.add(wm.getWordsModuleId());
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, PhoneticsDialogFragment.newInstance(moduleIds)).commit();
        // Sets a fixed title here rather than the "title" extra, because the screen now shows the
        // dialog list instead of the description.
        toolbar.setTitle("Фонетика");
    }

    @Override
    public void onDismissProgressDialog() {
        dismissProgressDialog();
    }

    @Override
    public void onShowProgressDialog() {
        showProgressDialog();
    }

    @Override
    public void showVolleyErrorDialog(int backgroundColor) {
        Helper.apiErrorAlert(this, backgroundColor);
    }

    @Override
    public void showSubscribeActivity() {
        startActivity(new Intent(this, SubscribeActivity.class));
    }

    @Override
    public void loadDictionaryList(ArrayList<Integer> moduleIds) {
        // Unboxes the ids into the int[] that updateDictionaryList takes, keeping their order. An
        // empty list sends an empty array, and a null element would throw NullPointerException on
        // unboxing.
        int[] moduleIdArray = new int[moduleIds.size()];
        int i = 0;
        for (int value : moduleIds) {
            moduleIdArray[i++] = value;
        }
        RestApi.getInstance().updateDictionaryList(App.getInstance().getUserToken(), moduleIdArray);
    }

    @Override
    public void loadItemList(int[] dictionaryIds) {
        // Boxes in the opposite direction, because updateItemList takes Integer[]. The second
        // argument is always an empty array here.
        Integer[] dictionaryIdArray = new Integer[dictionaryIds.length];
        int i = 0;
        for (int value : dictionaryIds) {
            dictionaryIdArray[i++] = value;
        }

        RestApi.getInstance().updateItemList(App.getInstance().getUserToken(), dictionaryIdArray, new Integer[0]);
    }

    @Override
    public void showPhoneticsDialogTextActivity(Long phoneticsDialogId, int dictionaryId, String title) {
        // Opens the same activity with the same extras as showPhoneticsAlphabetFragment. The
        // target chooses the alphabet screen or the dialog text from dictionaryId (-13 selects the
        // alphabet).
        Intent intent = new Intent(this, GrammarPhoneticsDialogItemActivity.class);
        intent.putExtra("phoneticsDialogId", phoneticsDialogId);
        intent.putExtra("dictionaryId", dictionaryId);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void showPhoneticsAlphabetFragment(Long phoneticsDialogId, int dictionaryId, String title) {
        Intent intent = new Intent(this, GrammarPhoneticsDialogItemActivity.class);
        intent.putExtra("phoneticsDialogId", phoneticsDialogId);
        intent.putExtra("dictionaryId", dictionaryId);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void showPhoneticsDialogItemHtmlActivity(long parentId, int dictionaryId) {
        // The id is passed under "parentId", which is the key
        // GrammarPhoneticsDialogTextItemActivity reads. No title is passed.
        Intent intent = new Intent(this, GrammarPhoneticsDialogTextItemActivity.class);
        intent.putExtra("parentId", parentId);
        intent.putExtra("dictionaryId", dictionaryId);
        startActivity(intent);
    }

    @Override
    public void showHtmlAlert(String alertMessage) {
        // Shows the message with an empty title and the orange audio colour, not the grammar
        // colour.
        Helper.okAlert(this, "", alertMessage, null, ContextCompat.getColor(this, R.color.color_audio_orange));
    }

}
