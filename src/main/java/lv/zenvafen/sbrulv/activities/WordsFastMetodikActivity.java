/*
 * Runs the fast word-training method for one dictionary and division: it reads the title, ids and
 * theme color from the launching intent, themes the toolbar and status bar, then puts
 * WordsFastMetodikFragment into the container. The fragment reports back through the listener
 * methods, which open either the finish screen (for a result) or a method description screen. When
 * the finish screen returns, its "fragmentName" extra decides whether this activity asks its own
 * caller to close the module, passes the ids back for another fast-method run, or simply finishes.
 */
package lv.zenvafen.sbrulv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.BaseActivity;
import lv.zenvafen.sbrulv.fragments.WordsFastMetodikFragment;

public class WordsFastMetodikActivity extends BaseActivity implements WordsFastMetodikFragment.OnFragmentInteractionListener {
    /**
     * Screen title from the "title" extra; it is reused as the title of both screens this activity
     * opens.
     */
    private String name;
    private int dictionaryId;
    /**
     * Read from the "divisionsId" extra, while the extras this activity sends out use the key
     * "divisionId".
     */
    private int divisionsId;
    private int color;
    private Toolbar toolbar;
    /**
     * Tags the finish screen's result so onActivityResult only handles answers from
     * WordsFinishActivity.
     */
    private final int FINISH_ACTIVITY_REQUEST_CODE=15;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words_root_metodik);
        name=getIntent().getStringExtra("title");
        dictionaryId = getIntent().getIntExtra("dictionaryId", 0);
        divisionsId=getIntent().getIntExtra("divisionsId", 0);
        // Defaults to white when the caller sends no color, so the toolbar and status bar still
        // get a valid color.
        color=getIntent().getIntExtra("color", Color.WHITE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(color);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close);
        ((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText(name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar is the theme color with each channel cut to 90% by integer math, e.g. red
            // 200 becomes 180 and 255 becomes 229.
            getWindow().setStatusBarColor(Color.rgb(9 * Color.red(color) / 10, 9 * Color.green(color) / 10, 9 * Color.blue(color) / 10));
        }
        // Runs last so the fragment gets the ids and color already read above.
        startWordsFastMetodikFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow, shown as a close icon, acts like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==FINISH_ACTIVITY_REQUEST_CODE){
            // A null intent means the finish screen ended without an explicit result, so this
            // activity just closes.
            if (data==null){
                finish();
            }else {
                String fragmentName=data.getStringExtra("fragmentName");
                // The finish screen's theme-list link asks to close the whole module, so the
                // request is passed up as the "action" extra.
                if(fragmentName.equals(WordsFinishActivity.CLOSE_MODULE_ACTIVITY)){
                    Intent intent = new Intent();
                    intent.putExtra("action", WordsFinishActivity.CLOSE_MODULE_ACTIVITY);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }else if(fragmentName.equals(WordsFinishActivity.FRAGMENT_FAST_METODIK)){
                    Intent intent = new Intent();
                    intent.putExtra("fragmentName", fragmentName);
                    intent.putExtra("action", "");
                    intent.putExtra("dictionaryId", dictionaryId);
                    intent.putExtra("divisionId", divisionsId);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent=new Intent();
        setResult(RESULT_OK, intent);
    }

    @Override
    public void setToolBarIcon(int resource) {

    }

    public void startWordsFastMetodikFragment(){
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        WordsFastMetodikFragment fragment=WordsFastMetodikFragment.newInstance(dictionaryId, divisionsId, color);
        // replace swaps out any fragment already in the container, so calling this again starts a
        // fresh run.
        fragmentTransaction.replace(R.id.fragmentContainer, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void showWordsFinishFragment(int wordCount, int wordsDone, int dictionaryId, int divisionsId, String fragmentName) {
        Intent intent=new Intent(this, WordsFinishActivity.class);
        intent.putExtra("wordsCount", wordCount);
        intent.putExtra("wordsDone", wordsDone);
        intent.putExtra("dictionaryId", dictionaryId);
        intent.putExtra("divisionId", divisionsId);
        intent.putExtra("fragmentName", fragmentName);
        intent.putExtra("title", name);
        intent.putExtra("color", color);
        startActivityForResult(intent, FINISH_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void showMetodikDescriptionActivity(String type) {
        Intent intent=new Intent(this, MetodikDescriptionActivity.class);
        intent.putExtra("color", color);
        intent.putExtra("descriptionType", type);
        intent.putExtra("title",  name);
        startActivity(intent);
    }
}
