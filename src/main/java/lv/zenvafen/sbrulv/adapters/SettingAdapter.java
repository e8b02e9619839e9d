/*
 * Backs a ListView of settings rows, each styled by its item's type string. addItem appends rows
 * in display order. getView inflates a new row for the requested position and fills its title; for
 * the email row it also fills the account text read from the App singleton.
 */
package lv.zenvafen.sbrulv.adapters;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.SettingsItem;

public class SettingAdapter extends BaseAdapter {

    /**
     * Rows stay in the order addItem received them, and the position passed to getView indexes
     * this list directly.
     */
    private ArrayList<SettingsItem> settingsItems = new ArrayList<>();

    public void addItem(SettingsItem settingsItem) {
        this.settingsItems.add(settingsItem);
    }

    @Override
    public int getCount() {
        return settingsItems.size();
    }

    @Override
    public Object getItem(int i) {
        return settingsItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row's position serves as its id.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View currentView = null;

        LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());

        // The type string picks the row layout. The title, list, 3G and space types differ only in
        // layout, and each fills the same tv_title view with the item's title.
        switch (settingsItems.get(position).getType()) {
            case "title":
                currentView = mInflater.inflate(R.layout.settings_tittle_item, viewGroup, false);
                TextView tv_title_title = (TextView) currentView.findViewById(R.id.tv_title);
                tv_title_title.setText(settingsItems.get(position).getTitle());
                break;
            case "list":
                currentView = mInflater.inflate(R.layout.settings_n_item, viewGroup, false);
                TextView tv_title_list = (TextView) currentView.findViewById(R.id.tv_title);
                tv_title_list.setText(settingsItems.get(position).getTitle());
                break;
            case "3G":
                currentView = mInflater.inflate(R.layout.settings_3g_item, viewGroup, false);
                TextView tv_title_3G = (TextView) currentView.findViewById(R.id.tv_title);
                tv_title_3G.setText(settingsItems.get(position).getTitle());
                break;
            case "space":
                currentView = mInflater.inflate(R.layout.settings_space_item, viewGroup, false);
                TextView tv_title_space = (TextView) currentView.findViewById(R.id.tv_title);
                tv_title_space.setText(settingsItems.get(position).getTitle());
                break;
            case "email":
                currentView = mInflater.inflate(R.layout.settings_email_item, viewGroup, false);
                TextView tv_title_email = (TextView) currentView.findViewById(R.id.tv_title);
                tv_title_email.setText(settingsItems.get(position).getTitle());
                TextView tv_email = (TextView) currentView.findViewById(R.id.tv_email);
                // A user whose status string is STATUS_FREE_USER sees a fixed placeholder text
                // instead of an address; every other status shows the email stored in App.
                if(App.getInstance().getUserStatus().equals("STATUS_FREE_USER")){
                    tv_email.setText("требуется авторизация");
                }else {
                    tv_email.setText(App.getInstance().getUserEmail());
                }
                break;
            case "restore_purchases":
                // This reuses the email row layout but fills only the title, which it tints with
                // the buttonFirstLaunchFragment color; tv_email keeps whatever the layout gives
                // it.
                currentView = mInflater.inflate(R.layout.settings_email_item, viewGroup, false);
                TextView tv_title_restore = (TextView) currentView.findViewById(R.id.tv_title);
                tv_title_restore.setText(settingsItems.get(position).getTitle());
                tv_title_restore.setTextColor(ContextCompat.getColor(mInflater.getContext(), R.color.buttonFirstLaunchFragment));
                break;
        }
        return currentView;
    }
}
