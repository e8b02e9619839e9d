/*
 * Pairs two TextViews as a toggle between learned and not learned. Clicking the side not already
 * chosen flips the flag, swaps backgrounds and text colours of both views, and posts
 * OnSwitchTextViewClick with the new value on the default EventBus. The flag starts false and the
 * constructor applies no styling, so the views keep their layout look until the first switch.
 */
package lv.zenvafen.sbrulv.view;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.events.OnSwitchTextViewClick;

import org.greenrobot.eventbus.EventBus;

public class SwitchTextView {
    private TextView tv_learned;
    private TextView tv_notLearned;

    private boolean learned;

    public SwitchTextView(TextView tv_learned, TextView tv_notLearned){
        this.tv_learned = tv_learned;
        // The listener fields are initialised before the constructor body runs, so they are
        // non-null here.
        this.tv_learned.setOnClickListener(learnedClick);
        this.tv_notLearned = tv_notLearned;
        this.tv_notLearned.setOnClickListener(notLearnedClick);
    }


    public boolean isLearned() {
        return learned;
    }

    View.OnClickListener learnedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the side already chosen neither restyles nor posts an event.
            if (!learned){
                learned = true;

                tv_learned.setBackgroundResource(R.drawable.bg_dictionary_learn_on);
                tv_learned.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.color_dictionary_main));

                tv_notLearned.setBackgroundResource(R.drawable.bg_dictionary_notlearned_off);
                tv_notLearned.setTextColor(ContextCompat.getColor(App.getInstance(), android.R.color.white));

                // Posted after both views are restyled; the value sent here is true.
                EventBus.getDefault().post(new OnSwitchTextViewClick(learned));
            }
        }
    };
    View.OnClickListener notLearnedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (learned){
                learned = false;

                tv_notLearned.setBackgroundResource(R.drawable.bg_dictionary_notlearned_on);
                tv_notLearned.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.color_dictionary_main));

                tv_learned.setBackgroundResource(R.drawable.bg_dictionary_learn_off);
                tv_learned.setTextColor(ContextCompat.getColor(App.getInstance(), android.R.color.white));

                // The value sent here is false.
                EventBus.getDefault().post(new OnSwitchTextViewClick(learned));
            }
        }
    };
}
