/*
 * Shows the user's dictionary words grouped under date headings, built from one list of Word
 * objects whose type string marks each entry as a word row or a heading. Word rows have a
 * context-menu button that looks up the word's Dictionary and passes its orthography and memo
 * modes to Helper.showDictionaryContextMenu. When the multiChoice flag is set, word rows swap that
 * button for a checkbox, and tapping a row toggles the Word's selected flag in place. The word
 * list is shared with the caller, so selections made here can be read back from it.
 */
package lv.zenvafen.sbrulv.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.Dictionary;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.utils.Helper;

public class DictionaryMainAdapter extends BaseAdapter {
    /**
     * Held by reference; selection changes made by row taps are written straight into these Word
     * objects.
     */
    private ArrayList<Word> words;
    /**
     * False until setMultiChoice is called.
     */
    private boolean multiChoice;


    public DictionaryMainAdapter(ArrayList<Word> words) {
        this.words = words;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(final int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (words.get(position).getType().equals("WORD")) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View itemView = inflater.inflate(R.layout.dictionary_main_item, parent, false);


            TextView tvWord = (TextView) itemView.findViewById(R.id.tv_word);
            final ImageView contextMenu = (ImageView) itemView.findViewById(R.id.context_menu);
            final ImageView checkBox = (ImageView) itemView.findViewById(R.id.checkBox);


            tvWord.setText(words.get(position).getWord());

            // The cast requires the menu button's background to be a GradientDrawable; its 1 dp
            // outline and the icon tint use the same colour resource.
            GradientDrawable shape = (GradientDrawable) contextMenu.getBackground();
            shape.setStroke((int)Helper.dpToPx(1), ContextCompat.getColor(parent.getContext(), R.color.buttonFirstLaunchFragment));
            contextMenu.getDrawable().setColorFilter(ContextCompat.getColor(parent.getContext(), R.color.buttonFirstLaunchFragment), PorterDuff.Mode.SRC_IN);

            contextMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu takes a list of id strings; here it holds only this row's word id,
                    // so id 42 becomes a one-item list containing "42".
                    ArrayList<String> words = new ArrayList<>();
                    words.add(String.valueOf(DictionaryMainAdapter.this.words.get(position).getWordId()));

                    // If no dictionary is found, the getters below throw.
                    Dictionary dictionary = Dictionary.findById(Dictionary.class, DictionaryMainAdapter.this.words.get(position).getDictionary());

                    // Both modes are read when the button is tapped, so a change to the
                    // dictionary's modes is picked up without rebuilding the row.
                    int modeOrthography = dictionary.getMode_orthography();
                    int modeMemo = dictionary.getMode_memo();

                    Helper.showDictionaryContextMenu(modeOrthography, modeMemo, words, parent.getContext() );
                }
            });


            // Multi-choice mode is read only when the row is built, so callers must refresh the
            // list after changing it. A rebuilt row shows its word's selection again.
            if (isMultiChoice()) {
                // Only one of the checkbox and the menu button is visible in a row at a time.
                checkBox.setVisibility(View.VISIBLE);
                contextMenu.setVisibility(View.GONE);
                // Only the selected state is painted here; unselected rows keep the layout's
                // default background and checkbox image, which works because every row is freshly
                // inflated.
                if (words.get(position).isSelected()) {
                    itemView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.backgroundListView));
                    checkBox.setImageResource(R.mipmap.ic_dictionary_checkbox_on);
                }
                // The tap flips the flag and repaints only this row, without notifying the
                // adapter: tapping an unselected word sets selected to true, tints the row and
                // shows the checked image, and a second tap reverses all three.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (words.get(position).isSelected()) {
                            words.get(position).setSelected(false);
                            itemView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), android.R.color.white));
                            checkBox.setImageResource(R.drawable.bg_dictionary_main_checkbox_circle);
                        } else {
                            words.get(position).setSelected(true);
                            itemView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.backgroundListView));
                            checkBox.setImageResource(R.mipmap.ic_dictionary_checkbox_on);
                    }
                    }

                });
            } else {
                // Outside multi-choice mode, no click listener is set on the row itself.
                checkBox.setVisibility(View.GONE);
                contextMenu.setVisibility(View.VISIBLE);
            }

            return itemView;
        }

        if (words.get(position).getType().equals("TITLE")) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View itemView = inflater.inflate(R.layout.dictionary_main_item_tittle, parent, false);

            TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            TextView tvWordCount = (TextView) itemView.findViewById(R.id.tv_word_count);



            // On heading rows the timestamp becomes the heading text through Helper.getFormatDate,
            // and the wordId field holds the number shown beside it.
            tvTitle.setText(Helper.getFormatDate(words.get(position).getTimeStamp()));
            tvWordCount.setText(String.valueOf(words.get(position).getWordId()));

            return itemView;
        }

        return null;

    }

    /**
     * getView reads this each time it builds a word row.
     */
    public boolean isMultiChoice() {
        return multiChoice;
    }

    public void setMultiChoice(boolean multiChoice) {
        this.multiChoice = multiChoice;
    }


}
