/*
 * Shows a full-screen description of one study method, tinted in the colour passed by the caller.
 * The "descriptionType" extra is mapped first to an index and then to a text resource and usually
 * an image. The colour is applied to the toolbar, the status bar (darkened), the image container,
 * the image and the skip button. Both the skip button and the close icon simply end the screen.
 */
package lv.zenvafen.sbrulv.activities;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.BaseActivity;
import lv.zenvafen.sbrulv.utils.Helper;

public class MetodikDescriptionActivity extends BaseActivity {
    private ImageView imageView;
    private int color;
    private String descriptionType;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metodik_description);
        // Without a "color" extra the default -1 is 0xFFFFFFFF, opaque white, so every tinted
        // element turns white and the status bar becomes 229,229,229.
        color = getIntent().getIntExtra("color", -1);
        descriptionType = getIntent().getStringExtra("descriptionType");
        title = getIntent().getStringExtra("title");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is blanked, and the text goes into the toolbarTitle TextView
        // inside the toolbar layout.
        toolbar.setTitle("");
        toolbar.setBackgroundColor(color);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int colorDark = Color.rgb(Color.red(color) * 9 / 10, Color.green(color) * 9 / 10, Color.blue(color) * 9 / 10);
            getWindow().setStatusBarColor(colorDark);
        }

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(title);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.imageContainer);
        relativeLayout.setBackgroundColor(color);
        imageView = (ImageView) findViewById(R.id.imageDescription);
        Helper.setColor(imageView, color, getResources());
        Button skipButton = (Button) findViewById(R.id.btn_skip);
        // SRC_IN keeps the shape and alpha of the button background and replaces its colours with
        // the caller's colour.
        skipButton.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                MetodikDescriptionActivity.this.finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.tv_description);
        int descriptionIndex = -1;
        // Switching on a null String throws NullPointerException, so the "descriptionType" extra
        // is required. An unknown value leaves the index at -1, which matches no case below.
        switch (descriptionType) {
            case "TYPE_ROOT_LEARN":
                descriptionIndex = 0;
                break;
            case "TYPE_FAST_LEARN":
                descriptionIndex = 1;
                break;
            case "TYPE_TEST":
                descriptionIndex = 2;
                break;
            case "TYPE_ORPHOGRAPHY":
                descriptionIndex = 3;
                break;
            case "TYPE_TALK":
                descriptionIndex = 4;
                break;
            case "TYPE_CHOOSE_METODIK":
                descriptionIndex = 5;
                break;
        }

        // With index -1 no case matches, so both the text and the image keep their layout values.
        // Case 5 sets only the text, so the layout image stays visible.
        switch (descriptionIndex) {
            case 0:
                textView.setText(R.string.description_metodik_root_learn);
                imageView.setImageResource(R.drawable.zolotie_frazi_vibor_metodiki);
                break;
            case 1:
                textView.setText(R.string.description_metodik_fast_learn);
                imageView.setImageResource(R.drawable.zolotie_frazi_vibor_metodiki_maelstorm);
                break;
            case 2:
                textView.setText(R.string.description_metodik_test);
                imageView.setImageResource(R.drawable.words_dialog_test_image);
                break;
            case 3:
                textView.setText(R.string.description_metodik_orphography);
                imageView.setImageResource(R.drawable.words_dialog_orthograthy_image);
                break;
            case 4:
                textView.setText(R.string.description_metodik_talk);
                imageView.setImageResource(R.drawable.words_dialog_talk_image);
                break;
            case 5:
                textView.setText(R.string.description_choose_metodik);
                break;
        }
        // Tints whatever drawable the image view holds at this point, including the layout default
        // when no case set one.
        imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Unlike the phonetics screens, other items fall through to the superclass handling.
        return super.onOptionsItemSelected(item);
    }
}
