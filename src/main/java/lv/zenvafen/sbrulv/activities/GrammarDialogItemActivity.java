/*
 * Shows one grammar dialog item. The "phoneticsDialogId" and "dictionaryId" extras go to
 * GrammarDialogItemFragment, and the "title" extra names the grammar-colored toolbar. The fragment
 * calls back to show an HTML alert or to open GrammarDialogItemHtmlActivity with a parentId and
 * dictionaryId.
 */
package lv.zenvafen.sbrulv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.BaseActivity;
import lv.zenvafen.sbrulv.fragments.GrammarDialogItemFragment;
import lv.zenvafen.sbrulv.utils.Helper;

public class GrammarDialogItemActivity extends BaseActivity implements GrammarDialogItemFragment.OnFragmentInteractionListener {

    private long grammarDialogId;
    private int dictionaryId;
    private String title;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_course_dialog_item);

        // Missing extras default to 0 and are passed on to the fragment unchanged.
        grammarDialogId = getIntent().getLongExtra("phoneticsDialogId", 0);
        dictionaryId = getIntent().getIntExtra("dictionaryId", 0);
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
            // Each channel is scaled to nine tenths with integer division, for example 200 becomes
            // 180 and 255 becomes 229. This makes the status bar slightly darker than the toolbar,
            // and Color.rgb makes it fully opaque.
            color = Color.rgb(red * 9 / 10, green * 9 / 10, blue * 9 / 10);
            getWindow().setStatusBarColor(color);
        }

        // There is no back-stack entry, so back finishes the activity instead of emptying the
        // container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, GrammarDialogItemFragment.newInstance(grammarDialogId, dictionaryId))
                .commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like back; other items return false so they are handled
            // elsewhere.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public void showHtmlAlert(String message) {
        Helper.okAlert(this, "", message, null, ContextCompat.getColor(this, R.color.color_audio_orange));
    }

    @Override
    public void showGrammarDialogItemHtmlActivity(int parentId, int dictionaryId) {
        // No "title" extra is set here, so the opened activity's toolbar title comes from its
        // fragment through setToolbarTitle.
        Intent intent = new Intent(this, GrammarDialogItemHtmlActivity.class);
        intent.putExtra("parentId", parentId);
        intent.putExtra("dictionaryId", dictionaryId);
        startActivity(intent);
    }
}
