/*
 * Holds one bottom menu entry's container, icon and label, tinting icon and label orange when
 * selected and grey otherwise through setSelect. Colours are looked up with App.getInstance() as
 * the context. getId returns the container view id, which MyBottomMenu passes to its listener.
 */
package lv.zenvafen.sbrulv.view;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;

public class MyBottomMenuItem {
    private RelativeLayout itemContainer;
    private ImageView image;
    private TextView text;

    private boolean active;

    public MyBottomMenuItem(RelativeLayout itemContainer, ImageView image, TextView text) {
        this.image = image;
        // Starts grey by tinting the drawable only; setSelect later sets both the drawable and the
        // ImageView filter.
        image.getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.tutorialGrey), PorterDuff.Mode.SRC_IN);
        this.text = text;
        text.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.tutorialGrey));
        this.itemContainer = itemContainer;
    }

    public void setSelect(boolean selected) {
                active = selected;

                if (selected) {
                    image.getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);
                    // The drawable filter and the ImageView filter get the same colour and mode,
                    // so the icon shows the tint through either.
                    image.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);
                    text.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange));
                } else {
                    image.getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.tutorialGrey), PorterDuff.Mode.SRC_IN);
                    image.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.tutorialGrey), PorterDuff.Mode.SRC_IN);
                    text.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.tutorialGrey));
                }
    }

    public int getId(){
        return itemContainer.getId();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Changes only the flag and not the colours; setSelect keeps the two in step.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public RelativeLayout getItemContainer() {
        return itemContainer;
    }

    /**
     * The click listener set by MyBottomMenu.add stays on the old container, and getId then reads
     * the new view's id.
     */
    public void setItemContainer(RelativeLayout itemContainer) {
        this.itemContainer = itemContainer;
    }

    public ImageView getImage() {
        return image;
    }

    /**
     * A replaced image or label does not get the current tint until the next setSelect.
     */
    public void setImage(ImageView image) {
        this.image = image;
    }

    public TextView getText() {
        return text;
    }

    public void setText(TextView text) {
        this.text = text;
    }
}
