/*
 * Lists phonetics dialogs with the audio-course dialog row layout, one row per PhoneticsDialog
 * from the caller's list. Each row shows the dialog's name, a tint when it is selected, and a lock
 * or an arrow depending on whether the dialog was bought. The list is held by reference, so the
 * caller's changes show once the list view redraws.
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
import lv.zenvafen.sbrulv.models.PhoneticsDialog;

public class PhoneticsDialogAdapter extends BaseAdapter{

    /**
     * Shared with the caller, not copied; every adapter method reads it directly.
     */
    private ArrayList<PhoneticsDialog> dialogs;

    public PhoneticsDialogAdapter(ArrayList<PhoneticsDialog> items) {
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
        View itemView = null;
        // A new row is inflated on every call, so both the selected and the unselected backgrounds
        // are painted explicitly.
        itemView = inflater.inflate(R.layout.audio_course_dialog_list_item, parent, false);

        if (dialogs.get(position).isSelected()) {
            itemView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.backgroundListView));
        } else {
            itemView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), android.R.color.white));
        }

        TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        ImageView btnAccessControlCl = (ImageView) itemView.findViewById(R.id.btn_access_control);

        tvTitle.setText(dialogs.get(position).getName());

        // Only a bought value of 0 locks the row; any other value shows the arrow, and background
        // resource 0 removes the lock background.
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
