/*
 * Shows word modules as coloured cards, each taking a colour from a repeating palette and showing
 * the module's image and name. For modules marked bought, it counts the module's tested words in
 * the Word table and shows that share as a percentage and on a CProgressView. getView also writes
 * the chosen colour back into the WordsModule, so other code holding the same list can read each
 * module's card colour.
 */
package lv.zenvafen.sbrulv.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.models.WordsModule;
import lv.zenvafen.sbrulv.utils.Helper;
import lv.zenvafen.sbrulv.view.CProgressView;

public class ModuleWordsAdapter extends BaseAdapter {

    private Random randomGenerator = new Random();
    ArrayList<WordsModule> modules;
    /**
     * The palette cycled over the rows; it must not be empty, since getColor takes the position
     * modulo its size.
     */
    ArrayList<Integer> colors;

    private final int DOT_COUNT = 8;

    public ModuleWordsAdapter(ArrayList<WordsModule> items, ArrayList<Integer> colors) {
        this.modules = items;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.module_words_bought_item, parent, false);

        int color = getColor(position);
        itemView.setBackgroundColor(color);

        // Stored on the shared module object, so the module's colour matches its card once this
        // row has been built.
        modules.get(position).setColor(color);



        //setting module image
        ImageView moduleImage = (ImageView) itemView.findViewById(R.id.moduleImage);
        Helper.initModuleImage(modules.get(position).getWordsModuleId(), moduleImage);

        final TextView title = (TextView) itemView.findViewById(R.id.title);
        title.setText(modules.get(position).getName());

        // Small screens get a 20 sp title instead of the size set in the layout.
        if (Helper.isLittleDisplay()) {
            title.setTextSize(20);
        }

        TextView moreButton = (TextView) itemView.findViewById(R.id.btn_more);


        //Calculating module progress
        if (modules.get(position).getBought() == 1) {
            LinearLayout progressContainer = (LinearLayout) itemView.findViewById(R.id.progressContainer);
            LinearLayout dotContainer = (LinearLayout) itemView.findViewById(R.id.dotContainer);
            TextView percentText = (TextView) itemView.findViewById(R.id.percentProgress);
            int moduleProgressInPercent = 0;
            int moduleWordsCount = modules.get(position).getWordsCount();
            int testedWordsCount = 0;
            // For a module with no words the division is skipped, so the progress stays 0 and the
            // percent label keeps its layout text.
            if (moduleWordsCount != 0) {
                // Counts the rows in the Word table whose module_id matches this module and whose
                // tested column is 1.
                testedWordsCount = Word.find(Word.class, "module_id = ? and tested = ?", String.valueOf(modules.get(position).getWordsModuleId()), String.valueOf(1)).size();
                Log.i("ModulewordsProgress", String.valueOf(moduleWordsCount));
                // Integer division rounds down: 7 tested words out of 30 gives 700 / 30 = 23%.
                moduleProgressInPercent = testedWordsCount * 100 / moduleWordsCount;
                percentText.setText(moduleProgressInPercent + "%");
            }



            final CProgressView cProgressView = (CProgressView) itemView.findViewById(R.id.cprogress);


            cProgressView.setProgress(moduleProgressInPercent);


            // Bought modules show the progress block and hide the more button; other modules keep
            // the layout's defaults for both.
            progressContainer.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        }

        return itemView;
    }

    private int getColor(int position) {
        // Wraps around the palette: with 3 colours, position 4 takes colors[1].
        return colors.get(position % colors.size());
    }
}
