/*
 * Represents one clickable audio module row: its container, image, title label and bought marker,
 * plus a numeric id, an optional title string and a growing array of int ids. A click on the
 * container posts an OnAudioModuleClick event on the default EventBus carrying those three values
 * as they stand at click time. The title label text and the titleText field sent with the event
 * are set separately.
 */
package lv.zenvafen.sbrulv.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lv.zenvafen.sbrulv.events.OnAudioModuleClick;

import org.greenrobot.eventbus.EventBus;

public class AudioModuleGroup {

    private LinearLayout audioModuleContainer;
    private ImageView audioModuleImageView;
    private TextView audioModuleTitle;
    private TextView audioModuleBoughtButton;
    private int id;

    private String titleText = null;
    private int[] audioModuleId;
    public AudioModuleGroup(LinearLayout audioModuleContainer, ImageView audioModuleImageView, TextView audioModuleTitle, TextView audioModuleBoughtButton, int id) {
        this.audioModuleContainer = audioModuleContainer;
        this.audioModuleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads id, titleText and audioModuleId when the click happens, so
                // later setTitleText or addAudioModuleId calls show up in the event; titleText is
                // null until set.
                EventBus.getDefault().post(new OnAudioModuleClick(AudioModuleGroup.this.id, titleText, audioModuleId));
            }
        });
        this.audioModuleImageView = audioModuleImageView;
        this.audioModuleTitle = audioModuleTitle;
        this.audioModuleBoughtButton = audioModuleBoughtButton;

        // Starts as an empty array rather than null, so getAudioModuleId and the length check in
        // addAudioModuleId never meet null.
        this.audioModuleId = new int[0];

        this.id = id;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public int[] getAudioModuleId() {
        return audioModuleId;
    }

    /**
     * Appends by building a new array one slot longer and copying the old entries, e.g. {4, 7}
     * plus 9 gives {4, 7, 9}; duplicates are kept, and an array handed out earlier is not modified
     * because a new one replaces it.
     */
    public void addAudioModuleId(int id) {
        if (audioModuleId.length == 0) {
            audioModuleId = new int[]{id};
        } else {
            int[] oldArray = audioModuleId;

            audioModuleId = new int[audioModuleId.length + 1];

            for (int i = 0; i < oldArray.length; i++) {
                audioModuleId[i] = oldArray[i];
            }

            audioModuleId[audioModuleId.length - 1] = id;
        }
    }

    public ImageView getAudioModuleImageView() {
        return audioModuleImageView;
    }

    public void setAudioModuleImageView(ImageView audioModuleImageView) {
        this.audioModuleImageView = audioModuleImageView;
    }

    public TextView getAudioModuleTitle() {
        return audioModuleTitle;
    }

    /**
     * Changes only the visible label; the titleText sent with click events comes from
     * setTitleText.
     */
    public void setAudioModuleTitle(String title) {
        audioModuleTitle.setText(title);
    }

    public TextView getAudioModuleBoughtButton() {
        return audioModuleBoughtButton;
    }

    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden row takes no layout space.
        audioModuleContainer.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    public boolean getVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return (audioModuleContainer.getVisibility() == View.VISIBLE);
    }

    /**
     * Only the value 1 hides the bought marker; any other value, such as 0 or 2, shows it.
     */
    public void setAudioModuleBoughtButton(int isUnlock) {
        if (isUnlock == 1) {
            audioModuleBoughtButton.setVisibility(View.GONE);
        } else {
            audioModuleBoughtButton.setVisibility(View.VISIBLE);
        }
    }

    public void initImageView() {
        int height = audioModuleContainer.getHeight();
    }
}
