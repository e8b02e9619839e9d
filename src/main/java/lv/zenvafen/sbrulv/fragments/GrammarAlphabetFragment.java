/*
 * Shows an alphabet pyramid of letter cells that play each letter's stored sound when tapped, and
 * asks the host to load those sounds when the stored count is not 26. initAlphabet fills
 * alphabetList before a one-time global-layout callback sizes the cells from the container height
 * and builds the rows, so the list must be ready first. The order of cells in textViewList matches
 * alphabet order, and that position is the id used to look up the stored AlphabetAudio. The load
 * list is built from links in a stored PhoneticsDialog's HTML and is handed to the listener only
 * when Helper allows loading.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.AlphabetAudio;
import lv.zenvafen.sbrulv.models.PhoneticsDialog;
import lv.zenvafen.sbrulv.models.TempAudio;
import lv.zenvafen.sbrulv.utils.AudioPlayer;
import lv.zenvafen.sbrulv.utils.Helper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GrammarAlphabetFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    private long phoneticsDialogId;
    /**
     * Inclusive character code range used by initAlphabet. It spans 26 codes, one for each cell of
     * the pyramid.
     */
    private int startChar = 97;
    private int finishChar = 122;
    private int num;
    private ArrayList<String> alphabetList = new ArrayList<String>();
    private ArrayList<TextView> textViewList = new ArrayList<TextView>();
    private LinearLayout piramidContainer;
    private RelativeLayout screenContainer;
    private AudioPlayer audioPlayer = new AudioPlayer();
    /**
     * Set after the first build of a view so that later layout passes do not add the rows again.
     */
    boolean build = false;

    /**
     * Stores the id of the PhoneticsDialog whose HTML content supplies the audio links.
     */
    public static GrammarAlphabetFragment newInstance(long phoneticsDialogId) {
        GrammarAlphabetFragment fragment = new GrammarAlphabetFragment();
        Bundle args = new Bundle();
        args.putLong("phoneticsDialogId", phoneticsDialogId);
        fragment.setArguments(args);
        return fragment;
    }

    public GrammarAlphabetFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            phoneticsDialogId = getArguments().getLong("phoneticsDialogId");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_phonetics_alphabet, container, false);
        // A new view gets its own cells: what an earlier view of this fragment built is dropped.
        build = false;
        alphabetList.clear();
        textViewList.clear();
        initAlphabet();
        screenContainer = (RelativeLayout) v.findViewById(R.id.screenContainer);
        piramidContainer = (LinearLayout) v.findViewById(R.id.linearLayout);

        // Building waits for a layout pass because the cell size depends on the container's
        // measured height. The listener stays registered, but the build flag makes later calls do
        // nothing.
        screenContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!build) {
                    // Subtracts 64dp and 56dp from the container height and splits the rest into 8
                    // equal rows: seven pyramid rows plus the final row. For example, 1000 px
                    // minus 240 px leaves 760 px, which gives 95 px square cells.
                    float cellHeight = (screenContainer.getHeight() - Helper.dpToPx(64) - Helper.dpToPx(56)) / 8;
                    // One LayoutParams instance is shared by every cell, so all cells get the same
                    // square size and 4dp margins.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)cellHeight, (int)cellHeight);
                    params.setMargins((int)Helper.dpToPx(4), (int)Helper.dpToPx(4), (int)Helper.dpToPx(4), (int)Helper.dpToPx(4));
                    int index = 0;

                    for (int i = 1; i < 8; i++) {
                        LinearLayout row = new LinearLayout(inflater.getContext());
                        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        row.setGravity(Gravity.CENTER);

                        // Row i holds min(i, 5) cells, giving rows of 1, 2, 3, 4, 5, 5 and 5. That
                        // uses 25 letters, indexes 0 to 24.
                        int length = i <= 5 ? i : 5;

                        for (int z = 0; z < length; z++) {
                            TextView tv = new TextView(inflater.getContext());
                            tv.setText(alphabetList.get(index));
                            tv.setTextSize(16);
                            tv.setTextColor(ContextCompat.getColor(App.getInstance(), android.R.color.white));
                            tv.setGravity(Gravity.CENTER);
                            tv.setLayoutParams(params);
                            tv.setBackgroundResource(R.drawable.bg_alphabet_pyramid_item_pressed_selector);
                            textViewList.add(tv);
                            row.addView(tv);
                            index++;
                        }

                        piramidContainer.addView(row);
                    }

                    // The last letter goes alone in an eighth row, which brings textViewList to 26
                    // entries.
                    LinearLayout contRow = new LinearLayout(inflater.getContext());
                    contRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    contRow.setGravity(Gravity.CENTER);
                    TextView tvEnd = new TextView(inflater.getContext());
                    tvEnd.setText(alphabetList.get(alphabetList.size() - 1));
                    tvEnd.setTextSize(16);
                    tvEnd.setTextColor(ContextCompat.getColor(App.getInstance(), android.R.color.white));
                    tvEnd.setGravity(Gravity.CENTER);
                    tvEnd.setLayoutParams(params);
                    tvEnd.setBackgroundResource(R.drawable.bg_alphabet_pyramid_item_pressed_selector);
                    textViewList.add(tvEnd);
                    contRow.addView(tvEnd);
                    piramidContainer.addView(contRow);

                    build = true;

                    for (int z = 0; z < textViewList.size(); z++) {
                        // finalZ captures the cell position for the click handler. It is also the
                        // AlphabetAudio id looked up, so cell 0 plays the record with id 0; if no
                        // record exists, the tap does nothing.
                        final int finalZ = z;

                        textViewList.get(z).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlphabetAudio alphabetAudio = AlphabetAudio.findById(AlphabetAudio.class, Integer.valueOf(finalZ));

                                if(alphabetAudio != null) {
                                    audioPlayer.play(alphabetAudio.getAudioData());
                                }
                            }
                        });
                    }
                }
            }
        });

        ArrayList<TempAudio> audioList = new ArrayList<TempAudio>();

        // Если нет аудио алфавита, нужно подгрузить по ссылкам в html
        if (AlphabetAudio.count(AlphabetAudio.class) != 26) {
            PhoneticsDialog phoneticsDialog = PhoneticsDialog.findById(PhoneticsDialog.class, Long.valueOf(phoneticsDialogId));

            if (phoneticsDialog != null) {
                String html = phoneticsDialog.getContent();
                Document doc = Jsoup.parse(html);

                // Находим ссылки с аудио
                Elements links = doc.select("a");

                for (int i = 1; i < links.size(); i++) {
                    Element link = links.get(i);
                    String hrefOrigin = link.attr("href");
                    String href = hrefOrigin.replaceAll("content://mp3/", "");
                    Log.i("linkHref", href);
                    audioList.add(new TempAudio(href, i - 1, 990));
                }
            }
        }

        // When nothing needs loading, there is no callback and no toast. Otherwise
        // Helper.canILoadAudio decides between passing the list to the host and showing a short
        // toast.
        if(audioList.size() != 0) {
            if(Helper.canILoadAudio()) {
                if(mListener != null) {
                    mListener.loadAlphabetAudio(audioList);
                }
            }
            else{
                Toast.makeText(App.getInstance(), "Вы подключены только к мобильным сетям", Toast.LENGTH_SHORT).show();
            }
        }

        return v;
    }

    public void initAlphabet(){
        for(int i = startChar; i <= finishChar; i++){
            // Each entry is the upper-case form of the character followed by its lower-case form,
            // so every cell shows two characters.
            alphabetList.add(((char) i + "").toUpperCase() + ((char) i));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Receives the TempAudio entries built from the dialog's links, each with its alphabet
     * position.
     */
    public interface OnFragmentInteractionListener {
        void loadAlphabetAudio(ArrayList<TempAudio> items);
    }
}
