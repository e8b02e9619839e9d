/*
 * Builds a row of dotCount dot views in the given LinearLayout by inflating one dot layout per
 * dot, and shows which step of a pop-up is current. The first dot starts active; setProgress later
 * marks the dot at one index active and all others inactive.
 */
package lv.zenvafen.sbrulv.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.R;

public class PopUpDotProgress {
    private ArrayList<ImageView> dotsViews = new ArrayList<>();
    private LinearLayout linearLayout;

    private LayoutInflater layoutInflater;

    private int dotCount;

    public PopUpDotProgress(LinearLayout linearLayout, LayoutInflater layoutInflater, int dotCount) {

        this.linearLayout = linearLayout;
        this.layoutInflater = layoutInflater;
        this.dotCount = dotCount;

        for (int i = 0; i < this.dotCount; i++) {

            // Inflated with no parent and then added to the row, so the dot layout's own root
            // layout params are not applied.
            View v = layoutInflater.inflate(R.layout.tutorial_viewpager_dot, null);

            ImageView dot = (ImageView) v.findViewById(R.id.dot);

            // Dot 0 starts active; with a dotCount of 0 nothing is added.
            if (i == 0) {
                dot.setImageResource(R.drawable.pop_up_progress_dot_active);
            } else {
                dot.setImageResource(R.drawable.pop_up_progress_dot_non_active);
            }

            dotsViews.add(dot);
            linearLayout.addView(v);
        }
    }

    /**
     * An index outside 0 to size minus 1, such as -1, leaves every dot inactive.
     */
    public void setProgress(int index) {
        for (int i = 0; i < dotsViews.size(); i++) {
            if (i == index) {
                dotsViews.get(i).setImageResource(R.drawable.pop_up_progress_dot_active);
            } else {
                dotsViews.get(i).setImageResource(R.drawable.pop_up_progress_dot_non_active);
            }
        }
    }
}
