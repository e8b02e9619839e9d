/*
 * Shows the result of one word-training method and lets the user choose what to do next, returning
 * that choice to the calling activity. onCreate reads the title, color, ids, word counts and the
 * name of the method that just ran from the intent, then fills in the progress numbers and texts.
 * The method name and whether every word was learned (wordsDone equal to wordsCount) together
 * choose the messages and the training button label. The theme-list link returns
 * CLOSE_MODULE_ACTIVITY as "fragmentName"; the training button returns the method name, ids and an
 * "again" flag, and callers check these constants to decide where to go.
 */
package lv.zenvafen.sbrulv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.BaseActivity;
import lv.zenvafen.sbrulv.utils.Helper;

public class WordsFinishActivity extends BaseActivity {

    /**
     * Names of the training methods; callers send one as "fragmentName" and compare the returned
     * "fragmentName" against these values.
     */
    public static final String FRAGMENT_ROOT_METODIK ="FRAGMENT_ROOT_METODIK";
    public static final String FRAGMENT_FAST_METODIK ="FRAGMENT_FAST_METODIK";
    public static final String FRAGMENT_TEST_METODIK="FRAGMENT_TEST_METODIK";
    public static final String FRAGMENT_ORPHOGRAPHY_METODIK="FRAGMENT_ORPHOGRAPHY_METODIK";
    public static final String FRAGMENT_TALK_METODIK ="FRAGMENT_TALK_METODIK";
    /**
     * Returned as "fragmentName" when the user asks to leave the module and go back to the theme
     * list.
     */
    public static final String CLOSE_MODULE_ACTIVITY ="CLOSE_MODULE_ACTIVITY";

    private String title;
    private String fragmentName;
    private int wordsDone = 0;
    private int wordsCount = 0;
    private int dictionaryId;
    private int divisionId;
    private int color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words_finish);
        title = getIntent().getStringExtra("title");
        fragmentName = getIntent().getStringExtra("fragmentName");
        // Defaults to 0, which is a fully transparent color, when the caller sends none.
        color = getIntent().getIntExtra("color", 0);
        dictionaryId = getIntent().getIntExtra("dictionaryId", 0);
        divisionId = getIntent().getIntExtra("divisionId", 0);
        wordsDone = getIntent().getIntExtra("wordsDone", 0);
        wordsCount = getIntent().getIntExtra("wordsCount", 0);


        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(color);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar uses the theme color with each channel reduced to 90%, e.g. green 100
            // becomes 90.
            getWindow().setStatusBarColor(Color.rgb(9 * Color.red(color) / 10, 9 * Color.green(color) / 10, 9 * Color.blue(color) / 10));
        }
        ((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText(title);
        //set background of activity
        RelativeLayout relativeBack = (RelativeLayout) findViewById(R.id.backgroundView);
        relativeBack.setBackgroundColor(color);
        LinearLayout progressViewContainer = (LinearLayout) findViewById(R.id.progressContainer);
        Helper.setColor(progressViewContainer, color, getResources());
        TextView descriptionView = (TextView) findViewById(R.id.tv_description);
        TextView progressNumberView = (TextView) findViewById(R.id.tv_progress_number);
        progressNumberView.setTextColor(color);
        TextView progressNumber2View = (TextView) findViewById(R.id.tv_progress_number2);
        progressNumber2View.setTextColor(color);
        TextView progressTextView = (TextView) findViewById(R.id.tv_progressText);
        TextView  themeListTv=(TextView) findViewById(R.id.tv_theme_list);
        themeListTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // Reports a request to close the module instead of a method name, so the caller
                // leaves the module rather than restarting training.
                intent.putExtra("fragmentName", CLOSE_MODULE_ACTIVITY);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Shows learned words over total, e.g. 7 and 10 are shown as two separate numbers.
        progressNumberView.setText(String.valueOf(wordsDone));
        progressNumber2View.setText(String.valueOf("из " + wordsCount));
        // Only the spelling method changes both texts depending on a full result; for the other
        // methods the description keeps the text from the layout.
        if (fragmentName.equals(FRAGMENT_ORPHOGRAPHY_METODIK)) {
            if (wordsDone == wordsCount) {
                progressTextView.setText("Хороший результат!");
                descriptionView.setText("Вы выучили написание " + wordsDone + " новых слов. \n" +
                        "Можете перейти к следующему заданию");
            } else {
                progressTextView.setText(String.valueOf("Вы выучили " + wordsDone + " слов!"));
                descriptionView.setText("Проверьте, на сколько хорошо вы их усвоили");
            }
        } else {
            progressTextView.setText(String.valueOf("Вы выучили " + wordsDone + " слов!"));

        }

        Button trainingBtn=(Button)findViewById(R.id.btn_training);
        trainingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("fragmentName", fragmentName);
                intent.putExtra("dictionaryId", dictionaryId);
                intent.putExtra("divisionId", divisionId);
                // A partial result sets "again" to 1, e.g. 7 of 10 learned; learning every word,
                // e.g. 10 of 10, sets it to 0.
                if (wordsDone!=wordsCount){
                    intent.putExtra("again", 1);
                }else {
                    intent.putExtra("again", 0);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // No default branch, so a method name not listed keeps the button text from the layout.
        switch (fragmentName){
            case FRAGMENT_FAST_METODIK:
                trainingBtn.setText("Тренировать перевод слов");
                break;
            case FRAGMENT_ROOT_METODIK:
                trainingBtn.setText("Тренировать перевод слов");
                break;
            case FRAGMENT_TEST_METODIK:
                trainingBtn.setText("Проверка правописания");
                break;
            case FRAGMENT_ORPHOGRAPHY_METODIK:
                // For the spelling method, a partial result makes the button a retry, while a full
                // result points to the pronunciation trainer.
                if (wordsDone!=wordsCount){
                    trainingBtn.setText("Попробовать еще раз");
                }else {
                    trainingBtn.setText("Тренажер произношения");
                }
                break;
            case FRAGMENT_TALK_METODIK:
                trainingBtn.setText("Потренироваться еще");
                break;
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sends back an intent with no "fragmentName", so the caller falls through to its plain
        // finish branch.
        Intent intent=new Intent();
        setResult(RESULT_OK, intent);
    }

}
