/*
 * Turns a list of Dictionary objects into one flat list of section headers and entries for a
 * sectioned list view. A dictionary that has Division rows becomes a header titled with its name,
 * followed by its divisions sorted by name. Dictionaries without divisions are gathered into one
 * group placed first under the main-group heading. Entry rows show a title, learned and total word
 * counts, and a menu button that opens Helper.showWordsModuleContextMenu with the dictionary's
 * modes and ids inside the given dialog frames. notifyDataSetChanged rebuilds the flat list from
 * the stored dictionaries and the Division table, so it must be called after either of them
 * changes.
 */
package lv.zenvafen.sbrulv.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.Dictionary;
import lv.zenvafen.sbrulv.models.Division;
import lv.zenvafen.sbrulv.models.WordListViewItem;
import lv.zenvafen.sbrulv.models.WordProgressInterface;
import lv.zenvafen.sbrulv.utils.Helper;

public class ModulesAdapter extends BaseAdapter {

    /**
     * The tint for the menu button's outline and icon on entry rows.
     */
    private int color;

    /**
     * The row type for headers; entry rows use type 1, and getViewTypeCount returns 2 to cover
     * both.
     */
    public static final int TYPE_SECTION_HEADER = 0;

    /**
     * The constructor replaces this with the R.string.main_group resource text before any section
     * is built.
     */
    public String mainGroupString = "Главная";

    /**
     * The flat row list that every position-based method reads; notifyDataSetChanged rebuilds it.
     */
    public final ArrayList<WordListViewItem> items;

    /**
     * Source dictionaries, kept by reference so that a rebuild picks up the caller's changes.
     */
    private ArrayList<Dictionary> modules;
    private FrameLayout dialogContainer;
    private FrameLayout dialogBackGround;


    public ModulesAdapter(ArrayList<Dictionary> items, int color, FrameLayout dialogContainer, FrameLayout dialogBackGround, Context context) {
        modules = items;
        this.color = color;
        this.dialogContainer = dialogContainer;
        this.dialogBackGround = dialogBackGround;
        // Inside the constructor, items is the Dictionary parameter, while this.items is the flat
        // row list being filled.
        this.items = new ArrayList<WordListViewItem>();
        // Set before the loop so that the main-group header built below uses the resource title.
        this.mainGroupString = context.getString(R.string.main_group);

        ArrayList<WordListViewItem> mainGroupList = new ArrayList<WordListViewItem>();
        Iterator<Dictionary> it = items.iterator();
        while (it.hasNext()) {
            Dictionary item = it.next();
            // This dictionary's divisions, queried by dictionary_id and ordered by name ascending.
            List<Division> divisionlist = Division.find(Division.class, "dictionary_id = ?", new String[]{Integer.valueOf(item.getDictionaryId()).toString()}, null, "name ASC", null);
            if (divisionlist.size() > 0) {
                ArrayList<WordListViewItem> sectionList = new ArrayList<WordListViewItem>();
                Iterator<Division> tit = divisionlist.iterator();
                while(tit.hasNext()) {
                    Division ditem = tit.next();
                    sectionList.add(new WordListViewItem(1,ditem.getName(), ditem));
                }
                // Dictionaries with divisions are appended in the order of the input list.
                addSection(item.getName(), sectionList);
            } else {
                mainGroupList.add(new WordListViewItem(1,item.getName(), item));
            }
        }

        // The main group is inserted at index 0 only after all other sections exist: dictionaries
        // A (divisions x and y), B and C (no divisions) give main header, B, C, A header, x, y.
        if (mainGroupList.size()>0) {
            insertSection(mainGroupString, mainGroupList);
        }
    }


    @Override
    public void notifyDataSetChanged() {
        // Clearing first is required because addSection appends; without it, each refresh would
        // duplicate every section.
        items.clear();
        ArrayList<WordListViewItem> mainGroupList = new ArrayList<WordListViewItem>();
        Iterator<Dictionary> it = modules.iterator();
        while (it.hasNext()) {
            Dictionary item = it.next();
            List<Division> divisionlist = Division.find(Division.class, "dictionary_id = ?", new String[]{Integer.valueOf(item.getDictionaryId()).toString()}, null, "name ASC", null);
            if (divisionlist.size() > 0) {
                ArrayList<WordListViewItem> sectionList = new ArrayList<WordListViewItem>();
                Iterator<Division> tit = divisionlist.iterator();
                while(tit.hasNext()) {
                    Division ditem = tit.next();
                    sectionList.add(new WordListViewItem(1,ditem.getName(), ditem));
                }
                addSection(item.getName(), sectionList);
            } else {
                mainGroupList.add(new WordListViewItem(1,item.getName(), item));
            }
        }

        if (mainGroupList.size()>0) {
            insertSection(mainGroupString, mainGroupList);
        }
        // The base call tells attached list views to redraw only after the flat list is complete.
        super.notifyDataSetChanged();

    }

    public void insertSection(String title, ArrayList<WordListViewItem> sectionList) {
        // The header goes to index 0 and the section right after it from index 1, pushing the
        // existing rows down.
        this.items.add(0,new WordListViewItem(TYPE_SECTION_HEADER,title));
        this.items.addAll(1,sectionList);
    }

    public void addSection(String title, ArrayList<WordListViewItem> sectionList) {
        this.items.add(new WordListViewItem(TYPE_SECTION_HEADER,title));
        this.items.addAll(sectionList);
    }


    @Override
    public Object getItem(int position) {
        // Returns the wrapped model object rather than the row wrapper, so click handlers receive
        // the Dictionary or Division itself.
        return this.items.get(position).getObject();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        WordListViewItem item = this.items.get(position);
        final Object tmp = item.getObject();
        int type = item.getType();


        if (type == TYPE_SECTION_HEADER) {
            final View itemView = inflater.inflate(R.layout.module_list_header, parent, false);
            TextView title = (TextView) itemView.findViewById(R.id.tv_title);
            title.setText(item.getTitle());
            return itemView;
        } else if (item.getType() == 1) {


            final View itemView = inflater.inflate(R.layout.module_item, parent, false);
            int dictianoryId = 0;
            int divisionId = 0;

            // An entry wraps either a Division, which supplies both ids, or a Dictionary, whose
            // division id stays 0.
            if (Division.class.isInstance(tmp)) {
                Division d = (Division)tmp;
                dictianoryId = d.getDictionaryId();
                divisionId = d.getDivisionId();
            } else {
                if (Dictionary.class.isInstance(tmp)) {
                    Dictionary d = (Dictionary)tmp;
                    dictianoryId = d.getDictionaryId();
                    divisionId = 0;
                }
            }
            // The dictionary is looked up once each time the row is built and captured by the
            // click listener below.
            final Dictionary dictionary = Dictionary.findById(Dictionary.class, Integer.valueOf(dictianoryId));



            final ImageView contextMenuIv =  (ImageView) itemView.findViewById(R.id.context_menu);

            // Copied into a final local so that the anonymous listener can capture it.
            final int divisionIdInternal = divisionId;


            contextMenuIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.showWordsModuleContextMenu(dictionary.getMode_orthography(),
                            dictionary.getMode_memo(),
                            dictionary.getDictionaryId(),
                            divisionIdInternal,
                            inflater.getContext(),
                            dialogContainer,
                            dialogBackGround);

                }
            });

            GradientDrawable bgShape = (GradientDrawable) contextMenuIv.getBackground();
            // The cast requires the button background to be a GradientDrawable; its outline is 4
            // px wide in the adapter's colour.
            bgShape.setStroke(4, color);
            contextMenuIv.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

            TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTitle.setText(item.getTitle());

            TextView tvProgress = (TextView) itemView.findViewById(R.id.tv_progress);
            // Both Division and Dictionary entries are cast here, so each must implement
            // WordProgressInterface to supply the learned and total counts.
            WordProgressInterface tmpd = (WordProgressInterface)item.getObject();
            tvProgress.setText("Выучено " + tmpd.getLearnedWordCount() + " из " + tmpd.getWordCount());



            return itemView;
        }

        return null;

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 or 1, within the 0 to getViewTypeCount() - 1 range the list view needs to keep
        // separate recycling pools per type.
        return items.get(position).getType();
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    // section headers can't be clicked
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_SECTION_HEADER;

    }


}
