/*
 * Lists the word and translation pairs of an audio-course dialog, one row per
 * AudioCourseDialogItem from the caller's list, and tints items whose selected flag is set. The
 * list is kept by reference, so toggling an item's flag and then refreshing the list view repaints
 * that row.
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

public class AudioCourseDialogItemAdapter extends BaseAdapter {

    /**
     * Shared with the caller; getCount and getView read it directly on each call.
     */
    private ArrayList<AudioCourseDialogItem> items;

    public AudioCourseDialogItemAdapter(ArrayList<AudioCourseDialogItem> items) {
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
        // Each call inflates a new row rather than reusing convertView, which is why the
        // unselected branch must still paint the background white.
        View itemView = inflater.inflate(R.layout.audio_course_dialogitem_list_item, parent, false);

        TextView tvWord = (TextView) itemView.findViewById(R.id.tv_word);
        TextView tvTranslation = (TextView) itemView.findViewById(R.id.tv_translation);

        tvWord.setText(items.get(position).getWord());
        tvTranslation.setText(items.get(position).getTranslation());


        if (items.get(position).isSelected()) {
            itemView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.backgroundListView));
        } else {
            itemView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), android.R.color.white));
        }


        return itemView;
    }

}
