/*
 * Runs the talk exercise, reached from the orthography activity. onCreate reads title, dictionary
 * id, colour and word ids from the intent, tints the toolbar and status bar, and shows a
 * DictionaryTalkMetodikFragment. The fragment opens the finish screen through
 * showWordsFinishActivity. Its result either restarts this exercise or closes the activity, since
 * no further activity is launched from here.
 */
package lv.zenvafen.sbrulv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.BaseActivity;
import lv.zenvafen.sbrulv.fragments.DictionaryTalkMetodikFragment;

public class DictionaryTalkMetodikActivity extends BaseActivity implements DictionaryTalkMetodikFragment.OnFragmentInteractionListener {
    private Toolbar toolbar;
    private int color;
    /**
     * Request code 15; onActivityResult acts only on results carrying it.
     */
    private final int FINISH_ACTIVITY_REQUEST_CODE = 15;
    private String name;
    /**
     * Word ids handed to each new fragment instance; null if the intent lacked them.
     */
    private ArrayList<String> wordsId;
    private int dictionaryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the root exercise's layout, which supplies the toolbar, toolbarTitle and
        // fragmentContainer ids used below.
        setContentView(R.layout.activity_words_root_metodik);

        Intent intent = getIntent();
        name = intent.getStringExtra("title");
        // When launched from the orthography activity no dictionaryId is supplied, so this reads
        // the default 0.
        dictionaryId = intent.getIntExtra("dictionaryId", 0);
        color = intent.getIntExtra("color", Color.WHITE);
        wordsId = intent.getStringArrayListExtra("wordsId");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Empty built-in title, so only the custom toolbarTitle view shows the name.
        toolbar.setTitle("");
        toolbar.setBackgroundColor(color);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close);

        TextView tv = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        tv.setText(name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // Status bar gets the colour at 90% per channel by integer division, e.g. 255 becomes
            // 229. Color.rgb forces full opacity.
            window.setStatusBarColor(Color.rgb(Color.red(color) * 9 / 10, Color.green(color) * 9 / 10, Color.blue(color) * 9 / 10));
        }

        startWordsTalkFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                // The close icon follows the back-key path.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FINISH_ACTIVITY_REQUEST_CODE){
            // No returned data closes the activity.
            if (data == null) {
                finish();
                return;
            }
            String fragmentName = data.getStringExtra("fragmentName");
            if (fragmentName.equals("CLOSE_MODULE_ACTIVITY")) { // всегда выходим после
                finish();
                return;
            }

            // A talk result restarts the exercise in place by swapping in a fresh fragment instead
            // of moving to another activity.
            if (fragmentName.equals("FRAGMENT_TALK_METODIK")) {
                startWordsTalkFragment();
                return;
            }

            // Any other fragment name closes the activity.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The caller receives RESULT_OK with an empty Intent.
        setResult(RESULT_OK, new Intent());
    }

    /**
     * Each call replaces the container's fragment, so state from the previous round is discarded.
     */
    public void startWordsTalkFragment(){

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, DictionaryTalkMetodikFragment.newInstance(dictionaryId, wordsId,color))
                .commit();
    }

    @Override
    public void showWordsFinishActivity(int wordsCount, int wordsDone, int dictionaryId, String fragmentName) {
        Intent intent = new Intent(DictionaryTalkMetodikActivity.this, WordsFinishActivity.class);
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
