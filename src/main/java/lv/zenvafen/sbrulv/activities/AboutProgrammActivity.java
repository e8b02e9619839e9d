/*
 * Screen that shows the about fragment under an orange toolbar. It uses a close icon as the up
 * button, and selecting that icon runs the normal back action.
 */
package lv.zenvafen.sbrulv.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.BaseActivity;
import lv.zenvafen.sbrulv.fragments.AboutProgrammFragment;

public class AboutProgrammActivity extends BaseActivity
        implements AboutProgrammFragment.OnFragmentInteractionListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_programm);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked so that only the custom toolbarTitle view shows text.
        toolbar.setTitle("");
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_audio_orange));

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close);


        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("О программе");

        // On API 21 and later, the status bar uses the toolbar colour darkened to 90% per channel
        // with integer division, so 200 becomes 180 and 255 becomes 229.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int color = ContextCompat.getColor(this, R.color.color_audio_orange);
            getWindow().setStatusBarColor(Color.rgb(Color.red(color) * 9 / 10,
                    Color.green(color) * 9 / 10,
                    Color.blue(color) * 9 / 10));
        }


        // replace keeps a single fragment in the container, even when onCreate runs again after
        // recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                AboutProgrammFragment.newInstance()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                // Other menu items are reported as unhandled.
                return false;
        }
    }
}
