/*
 * Runs the root exercise, the first of the chain. onCreate takes the title, dictionary id, colour
 * and word ids from the intent, styles the toolbar and status bar, and shows a
 * DictionaryRootMetodikFragment. When the fragment reports completion through
 * showWordsFinishActivity, the finish screen's result decides what comes next. A root result opens
 * the test activity, a close request ends the module, and anything else just finishes.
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
import lv.zenvafen.sbrulv.fragments.DictionaryRootMetodikFragment;

public class DictionaryRootMetodikActivity extends BaseActivity
        implements DictionaryRootMetodikFragment.OnFragmentInteractionListener {
    private Toolbar toolbar;
    private int color;
    /**
     * Only results with code 15 are handled in onActivityResult.
     */
    private final int FINISH_ACTIVITY_REQUEST_CODE = 15;
    private String name;
    /**
     * Passed to the fragment and forwarded unchanged to the test activity; null if the intent had
     * no such extra.
     */
    private ArrayList<String> wordsId;
    private int dictionaryId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words_root_metodik);

        Intent intent = getIntent();
        name = intent.getStringExtra("title");
        dictionaryId = intent.getIntExtra("dictionaryId", 0);
        // Defaults are 0 for the id and white for the colour when the extras are absent.
        color = intent.getIntExtra("color", Color.WHITE);
        wordsId = intent.getStringArrayListExtra("wordsId");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Clears the built-in title so the custom toolbarTitle view alone shows the name.
        toolbar.setTitle("");
        toolbar.setBackgroundColor(color);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close);

        TextView tv = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        tv.setText(name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // Each channel is scaled to 90% with integer division. For example 200 becomes 1800/10
            // = 180. Alpha is dropped, since Color.rgb is always opaque.
            window.setStatusBarColor(Color.rgb(Color.red(color) * 9 / 10, Color.green(color) * 9 / 10, Color.blue(color) * 9 / 10));
        }

        startWordsRootFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                // Routes the close icon to the normal back handling.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Branches are tried in order, and an unmatched fragment name falls through to finish.
        if (requestCode == FINISH_ACTIVITY_REQUEST_CODE){
            // Absent data ends the activity before fragmentName is read.
            if (data == null) {
                finish();
                return;
            }
            String fragmentName = data.getStringExtra("fragmentName");
            if (fragmentName.equals("CLOSE_MODULE_ACTIVITY")) { // всегда выходим после
                finish();
                return;
            }

            // Moves on to the test exercise with a fixed orange colour and title, and finishes
            // itself so back skips this screen. dictionaryId is not forwarded, so the test screen
            // falls back to 0.
            if (fragmentName.equals("FRAGMENT_ROOT_METODIK")) {
                Intent i = new Intent(DictionaryRootMetodikActivity.this, DictionaryTestMetodikActivity.class);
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
        // Hands RESULT_OK with an empty Intent to whatever started this activity for a result.
        setResult(RESULT_OK, new Intent());
    }

    /**
     * Swaps in a new fragment built from the current fields, discarding any earlier instance in
     * the container.
     */
    public void startWordsRootFragment(){

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, DictionaryRootMetodikFragment.newInstance(dictionaryId, wordsId,color))
                .commit();

    }

    @Override
    public void showWordsFinishActivity(int wordsCount, int wordsDone, int dictionaryId, String fragmentName) {
        Intent intent = new Intent(DictionaryRootMetodikActivity.this, WordsFinishActivity.class);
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
