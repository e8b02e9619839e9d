/*
 * Runs the orthography exercise. onCreate reads the title, dictionary id, colour and word ids from
 * the launching intent. It tints the toolbar and status bar, then puts a
 * DictionaryOrphographyMetodikFragment into the container. The fragment calls back through the two
 * listener methods to open a finish screen for a result or a description screen. The finish
 * screen's result then repeats the exercise, moves on to the talk activity, or closes this one.
 */
package lv.zenvafen.sbrulv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.BaseActivity;
import lv.zenvafen.sbrulv.fragments.DictionaryOrphographyMetodikFragment;

/**
 * The fragment reaches the finish and description screens only through the listener methods
 * implemented here.
 */
public class DictionaryOrthograthyMetodikActivity extends BaseActivity
        implements DictionaryOrphographyMetodikFragment.OnFragmentInteractionListener {
    private Toolbar toolbar;
    /**
     * Colour from the intent, shared by the toolbar, the status bar, the fragment and both screens
     * opened from here.
     */
    private int color;
    /**
     * Request code 16 marks the finish screen's result; onActivityResult passes any other code to
     * super and does nothing more.
     */
    private final int FINISH_ACTIVITY_REQUEST_CODE = 16;
    private String name;
    private ArrayList<String> wordsId;
    private int dictionaryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words_orthograthy_metodik);

        Intent intent = getIntent();
        name = intent.getStringExtra("title");
        // A missing extra gives 0 for the id and white for the colour; the title and word list
        // stay null.
        dictionaryId = intent.getIntExtra("dictionaryId", 0);
        color = intent.getIntExtra("color", Color.WHITE);
        wordsId = intent.getStringArrayListExtra("wordsId");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Blanks the built-in title so only the custom toolbarTitle view shows the name.
        toolbar.setTitle("");
        toolbar.setBackgroundColor(color);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close);

        TextView tv = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        tv.setText(name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // Darkens each channel to 90% with integer division. For example 0xFF8800 gives red
            // 255*9/10 = 229, green 136*9/10 = 122 and blue 0. Color.rgb makes the result opaque.
            window.setStatusBarColor(Color.rgb(Color.red(color) * 9 / 10, Color.green(color) * 9 / 10, Color.blue(color) * 9 / 10));
        }

        startWordsOrphographyFragment();
    }

    /**
     * Replaces the current fragment with a fresh instance, so a second call restarts the exercise
     * with the same id, words and colour.
     */
    public void startWordsOrphographyFragment(){
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, DictionaryOrphographyMetodikFragment.newInstance(dictionaryId, wordsId,color))
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The close icon acts like the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FINISH_ACTIVITY_REQUEST_CODE){
            // With no returned data the activity simply closes.
            if (data == null) {
                finish();
                return;
            }
            String fragmentName = data.getStringExtra("fragmentName");
            if (fragmentName.equals("CLOSE_MODULE_ACTIVITY")){ // всегда выходим после
                finish();
                return;
            }

            // again defaults to -1, so only an explicit 1 repeats. This check runs before the
            // fragment-name check, so repeating wins over moving on.
            int again = data.getIntExtra("again", -1);
            if (again == 1) {
                startWordsOrphographyFragment();
                return;
            }

            // Continues to the talk exercise with a fixed orange colour and title, then finishes
            // so back skips this screen. No dictionaryId is put, so the talk screen reads its
            // default 0.
            if (fragmentName.equals("FRAGMENT_ORPHOGRAPHY_METODIK")) {
                Intent i = new Intent(DictionaryOrthograthyMetodikActivity.this, DictionaryTalkMetodikActivity.class);
                i.putExtra("color", ContextCompat.getColor(this, R.color.color_audio_orange));
                i.putStringArrayListExtra("wordsId", wordsId);
                i.putExtra("title", "Словарь");

                startActivity(i);
                finish();

                return;
            }

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Reports RESULT_OK with an empty Intent to the caller.
        setResult(RESULT_OK, new Intent());
    }

    @Override
    public void showWordsFinishActivity(int wordsCount, int wordsDone, int dictionaryId, String fragmentName) {
        Intent intent = new Intent(DictionaryOrthograthyMetodikActivity.this, WordsFinishActivity.class);
        intent.putExtra("wordsCount", wordsCount);
        intent.putExtra("wordsDone", wordsDone);
        intent.putExtra("dictionaryId", dictionaryId);
        intent.putExtra("fragmentName", fragmentName);
        intent.putExtra("title", name);
        intent.putExtra("color", color);

        startActivityForResult(intent, FINISH_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void showMetodikDescriptionActivity(String descriptionType) {
        Intent intent = new Intent(this, MetodikDescriptionActivity.class);
        intent.putExtra("color", color);
        intent.putExtra("descriptionType", descriptionType);
        intent.putExtra("title", name);

        startActivity(intent);
    }
}
