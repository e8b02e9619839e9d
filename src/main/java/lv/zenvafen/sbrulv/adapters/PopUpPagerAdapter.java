/*
 * Shows a list of pop-up items as ViewPager pages. Each page comes from one layout that holds a
 * background image, a title and a description. A page is inflated when the pager asks for its
 * position and removed when the pager discards it, and the page view itself is the key object the
 * pager tracks.
 */
package lv.zenvafen.sbrulv.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.PopUpViewPagerItem;

public class PopUpPagerAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<PopUpViewPagerItem> items;
    private Context mContext;

    public PopUpPagerAdapter(ArrayList<PopUpViewPagerItem> items, Context mContext) {
        this.items = items;
        this.mContext = mContext;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The key returned by instantiateItem is the page view, so an identity check is the whole
     * test.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated with attachToRoot false and added to the container below, so it
        // sits in the pager's view group before it is returned as the key.
        View itemView = mLayoutInflater.inflate(R.layout.pop_up_view_pager_item, container, false);

        TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        TextView tv_description = (TextView) itemView.findViewById(R.id.tv_description);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_background);
        imageView.setImageResource(items.get(position).getImageResources());

        tv_title.setText(items.get(position).getTitle());
        tv_description.setText(items.get(position).getDescription());

        // Tagging the page with its position lets code find it later with findViewWithTag.
        itemView.setTag(position);
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
