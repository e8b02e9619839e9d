/*
 * The main screen: a toolbar over MainFragment, whose bottom menu puts each section into its inner
 * container through this activity. The sections call back here to request the module list, show
 * the progress and error dialogs, and open the screens of each section.
 */
package lv.zenvafen.sbrulv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.api.RestApi;
import lv.zenvafen.sbrulv.base.BaseMainActivity;
import lv.zenvafen.sbrulv.fragments.AudioMainFragment;
import lv.zenvafen.sbrulv.fragments.DictionaryMainFragment;
import lv.zenvafen.sbrulv.fragments.GrammarMainFragment;
import lv.zenvafen.sbrulv.fragments.MainFragment;
import lv.zenvafen.sbrulv.fragments.WordsFragment;
import lv.zenvafen.sbrulv.utils.Helper;
import store.Store;

public class MainActivity extends BaseMainActivity implements MainFragment.OnFragmentInteractionListener,
        WordsFragment.OnFragmentInteractionListener,
        DictionaryMainFragment.OnFragmentInteractionListener,
        GrammarMainFragment.OnFragmentInteractionListener,
        AudioMainFragment.OnFragmentInteractionListener {

    private AlertDialog popUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, MainFragment.newInstance())
                .commit();

        // The premium offer: for old users with the trial's discount, for the others at the
        // regular price and only once.
        String popUpKind = getIntent().getStringExtra("popUp");
        Store.Product month = Store.getProduct("month");
        Store.Product trial = Store.getProduct("month.trial");
        if (FirstLaunchActivity.POP_UP_FOR_OLD_USERS.equals(popUpKind) && App.getInstance().isShowPopUp()) {
            showPopUp(Helper.getDiscount(Helper.stringPriceToDouble(month.getPrice()),
                    Helper.stringPriceToDouble(trial.getPrice())), trial.getPrice());
        } else if (FirstLaunchActivity.POP_UP_PREMIUM.equals(popUpKind) && App.getInstance().isShowPopUpPremium()) {
            showPopUp(0, month.getPrice());
            App.getInstance().setShowPopUpPremium(false);
        }
    }

    private void showPopUp(int discount, String price) {
        popUp = Helper.showPopUp(this, discount, price, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popUp.dismiss();
                startActivity(new Intent(MainActivity.this, SubscribeActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSection(android.support.v4.app.Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer2, fragment)
                .commit();
    }

    @Override
    public void showWordsMainFragment() {
        showSection(WordsFragment.newInstance());
    }

    @Override
    public void showDictionaryMainFragment() {
        showSection(DictionaryMainFragment.newInstance());
    }

    @Override
    public void showGrammarMainFragment() {
        showSection(GrammarMainFragment.newInstance());
    }

    @Override
    public void showAudioMainFragment() {
        showSection(AudioMainFragment.newInstance());
    }

    @Override
    public void onUpdateModuleList() {
        RestApi.getInstance().updateModuleList(App.getInstance().getUserToken());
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
    public void showWordsModuleActivity(int id, String name, String description, int color, int bought) {
        Intent intent = new Intent(this, WordsModuleActivity.class);
        intent.putExtra("moduleId", id);
        intent.putExtra("title", name);
        intent.putExtra("description", description);
        intent.putExtra("color", color);
        intent.putExtra("bought", bought);
        startActivity(intent);
    }

    /**
     * The dictionary's methods run over the chosen words, in the orange of the section and under
     * its title, as the chain of Dictionary activities passes them on.
     */
    private void showDictionaryActivity(Class<?> activity, ArrayList<String> wordsId) {
        Intent intent = new Intent(this, activity);
        intent.putStringArrayListExtra("wordsId", wordsId);
        intent.putExtra("color", ContextCompat.getColor(this, R.color.color_audio_orange));
        intent.putExtra("title", "Словарь");
        startActivity(intent);
    }

    @Override
    public void showDictionaryRootMetodikactivity(ArrayList<String> wordsId) {
        showDictionaryActivity(DictionaryRootMetodikActivity.class, wordsId);
    }

    @Override
    public void showDictionaryChooseMetodikActivity(ArrayList<String> wordsId) {
        showDictionaryActivity(DictionaryChooseMetodikActivity.class, wordsId);
    }

    @Override
    public void showDictionaryTestMetodikActivity(ArrayList<String> wordsId) {
        showDictionaryActivity(DictionaryTestMetodikActivity.class, wordsId);
    }

    @Override
    public void showDictionaryOrthograthyMetodikActivity(ArrayList<String> wordsId) {
        showDictionaryActivity(DictionaryOrthograthyMetodikActivity.class, wordsId);
    }

    @Override
    public void showDictionaryTalkMetodikActivity(ArrayList<String> wordsId) {
        showDictionaryActivity(DictionaryTalkMetodikActivity.class, wordsId);
    }

    @Override
    public void onOpenGrammaGrammarActivity(String name) {
        Intent intent = new Intent(this, GrammarGrammarActivity.class);
        intent.putExtra("title", name);
        startActivity(intent);
    }

    @Override
    public void onOpenGrammaPhoneticsActivity(String name) {
        Intent intent = new Intent(this, GrammarPhoneticsActivity.class);
        intent.putExtra("title", name);
        startActivity(intent);
    }

    private void showAudioActivity(Class<?> activity, int[] ids, String title) {
        Intent intent = new Intent(this, activity);
        intent.putExtra("audioModuleId", ids);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void onOpenAudioCourseActivity(int[] byId, String title) {
        showAudioActivity(AudioCourseActivity.class, byId, title);
    }

    @Override
    public void onOpenAudioPhraseActivity(int[] byId, String title) {
        showAudioActivity(AudioPhraseBookActivity.class, byId, title);
    }

    @Override
    public void onOpenAudioTeacherActivity(int[] byId, String title) {
        showAudioActivity(AudioTeacherActivity.class, byId, title);
    }
}
