/*
 * Runs the test exercise, reached from the root activity and leading to the orthography one.
 * onCreate reads the title, dictionary id, colour and word ids from the intent and styles the
 * toolbar and status bar. It then shows a DictionaryTestMetodikFragment, which reports completion
 * via showWordsFinishActivity. The finish screen's result makes onActivityResult open the
 * orthography activity, or close this one.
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
import lv.zenvafen.sbrulv.fragments.DictionaryTestMetodikFragment;

public class DictionaryTestMetodikActivity extends BaseActivity
        implements DictionaryTestMetodikFragment.OnFragmentInteractionListener {
    private Toolbar toolbar;
    private int color;
    /**
     * Request code 15 identifies the finish screen's result in onActivityResult.
     */
    private final int FINISH_ACTIVITY_REQUEST_CODE = 15;
    private String name;
    /**
     * Word ids given to the fragment and forwarded to the orthography activity; null if the extra
     * was missing.
     */
    private ArrayList<String> wordsId;
    private int dictionaryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the root exercise layout, which provides the toolbar, toolbarTitle and
        // fragmentContainer views.
        setContentView(R.layout.activity_words_root_metodik);

        Intent intent = getIntent();
        name = intent.getStringExtra("title");
        // No dictionaryId arrives from the root activity, so this is normally the default 0.
        dictionaryId = intent.getIntExtra("dictionaryId", 0);
        color = intent.getIntExtra("color", Color.WHITE);
        wordsId = intent.getStringArrayListExtra("wordsId");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is cleared so only toolbarTitle shows the name.
        toolbar.setTitle("");
        toolbar.setBackgroundColor(color);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close);

        TextView tv = (TextView) toolbar.findViewById(R.id.toolbarTitle);

        tv.setText(name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // Channels are scaled by 9/10 with integer division. For example 0x3366CC gives
            // 51*9/10 = 45, 102*9/10 = 91 and 204*9/10 = 183, fully opaque.
            window.setStatusBarColor(Color.rgb(Color.red(color) * 9 / 10, Color.green(color) * 9 / 10, Color.blue(color) * 9 / 10));
        }

        startWordsTestFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Close icon behaves like back.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FINISH_ACTIVITY_REQUEST_CODE){
            // Missing data ends the activity before fragmentName is read.
            if (data == null) {
                finish();
                return;
            }
            String fragmentName = data.getStringExtra("fragmentName");
            if (fragmentName.equals("CLOSE_MODULE_ACTIVITY")) { // всегда выходим после
                finish();
                return;
            }

            // Continues to the orthography exercise with a fixed orange colour and title,
            // finishing itself so back skips this screen. No dictionaryId is put, so orthography
            // reads 0.
            if (fragmentName.equals("FRAGMENT_TEST_METODIK")) {
                Intent i = new Intent(DictionaryTestMetodikActivity.this, DictionaryOrthograthyMetodikActivity.class);
                i.putExtra("color", ContextCompat.getColor(this, R.color.color_audio_orange));
                i.putStringArrayListExtra("wordsId", wordsId);
                i.putExtra("title", "Словарь");

                startActivity(i);
                finish();

                return;
            }

            // Any other fragment name simply closes the activity.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Reports RESULT_OK with an empty Intent to the caller.
        setResult(RESULT_OK, new Intent());
    }

    /**
     * Replaces the container's fragment with a new one built from the current fields.
     */
    public void startWordsTestFragment(){

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, DictionaryTestMetodikFragment.newInstance(dictionaryId, wordsId,color))
                .commit();
    }

    @Override
    public void showWordsFinishActivity(int wordsCount, int wordsDone, int dictionaryId, String fragmentName) {
        Intent intent = new Intent(DictionaryTestMetodikActivity.this, WordsFinishActivity.class);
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
