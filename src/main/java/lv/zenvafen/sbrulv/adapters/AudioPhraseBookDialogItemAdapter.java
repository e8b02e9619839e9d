/*
 * Lists a phrasebook dialog as a mix of heading rows and phrase rows, both built from
 * AudioCourseDialogItem objects in the caller's list. getView picks the layout from each item's
 * type string. A heading shows only the item's word as its title. A phrase row shows the word and
 * its translation and is tinted when selected.
 */
package lv.zenvafen.sbrulv.adapters;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.AudioCourseDialogItem;

public class AudioPhraseBookDialogItemAdapter extends BaseAdapter {

    /**
     * Shared with the caller; each item's type string decides which layout its row gets.
     */
    private ArrayList<AudioCourseDialogItem> items;


    public AudioPhraseBookDialogItemAdapter(ArrayList<AudioCourseDialogItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = null;

        // The type must be non-null because equals is called on it; an item typed TYPE_ITEM gets
        // the two-text layout here.
        if (items.get(position).getType().equals("TYPE_ITEM")) {
            itemView = inflater.inflate(R.layout.audio_phrasebook_dialogitem_list_item, parent, false);
            TextView tvWord = (TextView) itemView.findViewById(R.id.tv_word);
            TextView tvTranslation = (TextView) itemView.findViewById(R.id.tv_translation);
            tvWord.setText(items.get(position).getWord());
            tvTranslation.setText(items.get(position).getTranslation());

            if (items.get(position).isSelected()) {
                // Selected phrase rows use the separator colour, unlike the course dialog lists,
                // which use the list-view background colour.
                itemView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.separator));
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), android.R.color.white));
            }
        }

        // Heading rows reuse the word field for the title text and never get a selection tint.
        if (items.get(position).getType().equals("TYPE_TITLE")) {
            itemView = inflater.inflate(R.layout.audio_phrasebook_dialog_list_item_title, parent, false);
            TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTitle.setText(items.get(position).getWord());
        }

        return itemView;
    }

}
