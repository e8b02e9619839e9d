/*
 * Shows words as ViewPager pages for a speaking drill. Each page has the word, its translation, a
 * play button, a button to replay a recording and a delete button. The buttons do no work
 * themselves; they post events on the default EventBus. removeView takes a word out of the list
 * and rebuilds the pager, so later pages move up by one.
 */
package lv.zenvafen.sbrulv.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.events.OnPLayRecordEvent;
import lv.zenvafen.sbrulv.events.OnPlayWordAudioEvent;
import lv.zenvafen.sbrulv.events.OnRemoveWordAtViewPager;
import lv.zenvafen.sbrulv.models.Word;

import org.greenrobot.eventbus.EventBus;

public class WordsTalkMetodikPagerAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<Word> words;
    private Context mContext;
    private int color;

    public WordsTalkMetodikPagerAdapter(ArrayList<Word> words, Context mContext, int color) {
        this.words = words;
        this.mContext = mContext;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.color = color;

    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.words_talk_metodik_item, container, false);

        TextView tv_word = (TextView) itemView.findViewById(R.id.tv_word);
        TextView tv_translation = (TextView) itemView.findViewById(R.id.tv_translation);

        tv_word.setText(words.get(position).getWord());
        tv_translation.setText(words.get(position).getTranslation());

        ImageView btn_play = (ImageView) itemView.findViewById(R.id.btn_play);
        btn_play.getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));


        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OnPlayWordAudioEvent(words.get(position).getWordId()));
            }
        });

        final ImageView play_record = (ImageView) itemView.findViewById(R.id.btn_play_record);
        // The record button and its 4-pixel outline are tinted with the backgroundListView color,
        // unlike the play button, which takes the constructor's color.
        play_record.getDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.backgroundListView), PorterDuff.Mode.SRC_IN);
        ((GradientDrawable) play_record.getBackground()).setStroke(4, ContextCompat.getColor(mContext, R.color.backgroundListView));
        play_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record event is posted only when the word's isPlay flag is set; otherwise
                // the tap does nothing.
                if (words.get(position).isPlay()) {
                    EventBus.getDefault().post(new OnPLayRecordEvent());
                }
            }
        });

        ImageView btn_delete = (ImageView) itemView.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the index captured when this page was built; removeView rebuilds every
                // page afterwards, so the new listeners carry the new indexes.
                EventBus.getDefault().post(new OnRemoveWordAtViewPager(position));
            }
        });

        itemView.setTag(position);
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    public int removeView(final ViewPager pager, final int position) {
        // Each page is tagged with its position when built, so only a page that is built is found.
        if (pager.findViewWithTag(position) != null) {
            // The page is hidden and the pager scrolls to the next one, so the word disappears
            // before the list changes.
            pager.findViewWithTag(position).setVisibility(View.INVISIBLE);
            pager.setCurrentItem(position + 1, true);
        }

        // The rebuild waits 500 ms on a Handler bound to the calling thread, which gives the
        // smooth scroll time to run; that thread must have a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Detaching and reattaching the adapter makes the pager drop and rebuild every
                // page, because positions have shifted and each page's tag and listeners hold its
                // old index. With five words and position 2 removed, four remain and the pager is
                // set to page 2, which now shows the former fourth word.
                pager.setAdapter(null);
                words.remove(position);
                pager.setAdapter(WordsTalkMetodikPagerAdapter.this);
                // Reattaching starts the pager at the first page; the next word now holds the
                // removed word's position. After the last word the finish page is already shown.
                if (position < words.size() - 1) {
                    pager.setCurrentItem(position);
                }
            }
        }, 500);

        // Returns the position it was given, unchanged.
        return position;
    }
}
