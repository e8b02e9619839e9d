/*
 * Shows words as ViewPager pages, each with the word, its translation and a play button tinted
 * with the constructor's color. Pressing play posts an OnPlayWordAudioEvent carrying the word's id
 * on the default EventBus; this code plays no audio itself.
 */
package lv.zenvafen.sbrulv.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.events.OnPlayWordAudioEvent;
import lv.zenvafen.sbrulv.models.Word;

import org.greenrobot.eventbus.EventBus;

public class WordsRootMetodikPagerAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<Word> words;
    private Context mContext;
    private int color;

    public WordsRootMetodikPagerAdapter(ArrayList<Word> words, Context mContext, int color) {
        this.words = words;
        this.mContext = mContext;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.color = color;

        // Signals a data change once the word list and inflater are in place.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is its own view, so an identity check decides the match.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.words_root_metodik_item, container, false);

        TextView tv_word = (TextView) itemView.findViewById(R.id.tv_word);
        TextView tv_translation = (TextView) itemView.findViewById(R.id.tv_translation);

        tv_word.setText(words.get(position).getWord());
        tv_translation.setText(words.get(position).getTranslation());

        ImageButton btn_play = (ImageButton) itemView.findViewById(R.id.btn_play);
        // SRC_IN keeps the background's shape and fills it with the given color.
        btn_play.getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the page's index when it was built, so the event names the word
                // shown on this page.
                EventBus.getDefault().post(new OnPlayWordAudioEvent(words.get(position).getWordId()));
            }
        });

        // The tag lets code find this page by its position with findViewWithTag.
        itemView.setTag(position);
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
