/*
 * Keeps a list of menu items with one selected at a time: the first added item starts selected,
 * and clicking an unselected item deselects the others, selects it and passes its container view
 * id to the listener. Clicking the item already selected does nothing.
 */
package lv.zenvafen.sbrulv.view;

import android.view.View;

import java.util.ArrayList;

public class MyBottomMenu {

    private ArrayList<MyBottomMenuItem> menuItems = new ArrayList<>();

    public MyBottomMenuListener bottomMenuListener;


    public MyBottomMenu(MyBottomMenuListener bottomMenuListener) {
        this.bottomMenuListener = bottomMenuListener;
    }

    public void add(final MyBottomMenuItem item) {

        item.getItemContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isActive()) {
                    return;
                }

                for (int i = 0; i < menuItems.size(); i++) {
                    if (menuItems.get(i).isActive()) {
                        menuItems.get(i).setSelect(false);
                    }
                }

                item.setSelect(true);
                bottomMenuListener.onMenuClick(item.getId());
            }
        });
        // Only the first item added starts selected, and the listener is not called for it.
        if (menuItems.isEmpty()){
            item.setSelect(true);
        }
        menuItems.add(item);
    }



    public interface MyBottomMenuListener{
        void onMenuClick(int id);
    }
}
