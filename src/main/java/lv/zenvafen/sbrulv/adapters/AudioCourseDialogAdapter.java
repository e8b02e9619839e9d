/*
 * Shows audio-course dialogs as a list, one row per AudioCourseDialog in the list given to the
 * constructor. The adapter keeps that list by reference, so changes the caller makes to it appear
 * once the list view redraws. Each row shows the dialog's title, a tint when the dialog is
 * selected, and either a lock or an arrow depending on whether the dialog was bought.
 */
package lv.zenvafen.sbrulv.adapters;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.AudioCourseDialog;

public  class AudioCourseDialogAdapter extends BaseAdapter{

    /**
     * Shared with the caller, not copied; the row count and row contents are read from it on every
     * call.
     */
    private ArrayList<AudioCourseDialog> dialogs;

    public AudioCourseDialogAdapter(ArrayList<AudioCourseDialog> items) {
        this.dialogs = items;
    }

    @Override
    public int getCount() {
        return dialogs.size();
    }

    @Override
    public Object getItem(int position) {
        return dialogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A fresh row is inflated on every call and convertView is not used, so nothing carries
        // over from an earlier row and both background branches below must paint explicitly.
        View itemView = inflater.inflate(R.layout.audio_course_dialog_list_item, parent, false);

        if (dialogs.get(position).isSelected()) {
            itemView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.backgroundListView));
        } else {
            itemView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), android.R.color.white));
        }

        TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        ImageView btnAccessControlCl = (ImageView) itemView.findViewById(R.id.btn_access_control);

        tvTitle.setText(dialogs.get(position).getTitle());

        // Only a bought value of 0 counts as locked; any other value, such as 1, shows the arrow
        // and removes the button background by passing resource 0.
        if (dialogs.get(position).getBought() == 0) {
            btnAccessControlCl.setImageResource(R.mipmap.ic_lock);
            btnAccessControlCl.setBackgroundResource(R.drawable.bg_audio_course_lock_btn);
        } else {
            btnAccessControlCl.setImageResource(R.mipmap.ic_arrow_right);
            btnAccessControlCl.setBackgroundResource(0);
        }


        return itemView;
    }
}
