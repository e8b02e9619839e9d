/*
 * Runs a spelling drill on ViewPager pages: each page shows a word's translation and an input
 * field where the user types the word. A text watcher sends every edit through formatInput, which
 * trims or pads the input with dashes to the word's length and colors it. On an exact match,
 * formatInput also marks the word in storage and posts events on the default EventBus. A hint
 * button fills in the next correct letter. updateCursor moves focus and the cursor to a given
 * page's field.
 */
package lv.zenvafen.sbrulv.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.events.OnDoneResponseIncremitEvent;
import lv.zenvafen.sbrulv.events.OnSetOrthograthyCurrentWordEvent;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.utils.Helper;

import org.greenrobot.eventbus.EventBus;

public class WordsOrthograthyMetodikPagerAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<Word> words;
    private Context mContext;
    /**
     * Cursor index for the field being edited; formatInput sets it to the count of typed
     * characters, so the cursor lands before the padding dashes.
     */
    private int selection = 0;
    private int color;
    /**
     * isTrue and isHint are shared across pages too, and every instantiateItem call resets them. A
     * neighbouring page built later can therefore clear the current page's state. setPrimaryItem
     * resets them when another page becomes the current one, so a word never takes them over from
     * the last.
     */
    private boolean isTrue;
    private boolean isHint;
    /**
     * Last page reported to setPrimaryItem; starting at -1 makes the first report count as a
     * change.
     */
    private int primaryPosition = -1;

    public WordsOrthograthyMetodikPagerAdapter(ArrayList<Word> words, Context mContext, int color) {
        this.words = words;
        this.mContext = mContext;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.color = color;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.words_orthograthy_metodik_item, container, false);

        TextView tv_word = (TextView) itemView.findViewById(R.id.tv_word);
        final EditText word = (EditText) itemView.findViewById(R.id.et_translation);
        tv_word.setText(words.get(position).getTranslation());
        final ImageView imageButton = (ImageView) itemView.findViewById(R.id.iv_help);

        imageButton.getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A hint does nothing once the word is solved, or when the field already holds
                // exactly the word.
                if (!isTrue) {
                    if (words.get(position).getWord().equals(word.getText().toString())) {
                        return;
                    }

                    // Marks the word as hinted, so a later exact match in formatInput does not
                    // save progress for it.
                    isHint = true;

                    String text = word.getText().toString();
                    String formatText = "";

                    // An empty field gets only the word's first letter; setText runs the text
                    // watcher, which pads it with dashes.
                    if (text.length() == 0) {
                        formatText = formatText + words.get(position).getWord().charAt(0);
                        word.setText(formatText);
                        word.setSelection(formatText.length());
                        return;
                    }

                    // Keep the correct prefix, then reveal one more correct letter
                    boolean isTrueB = true;

                    // Keeps typed characters while they match the word, puts the right letter in
                    // place of the first mismatch and drops the rest. For the word cat and a field
                    // holding cx-, the loop keeps c, puts a in place of x and stops, giving ca,
                    // which the watcher pads to ca-.
                    for (int j = 0; j < text.length(); j++) {
                        if (text.charAt(j) != words.get(position).getWord().charAt(j)) {
                            formatText = formatText + words.get(position).getWord().charAt(j);
                            isTrueB = false;
                            break;
                        }
                        formatText = formatText + text.charAt(j);
                    }
                    // Reached when every typed character matched, as with ca for cat, so the next
                    // letter is appended to give cat; the length check stops it from going past
                    // the word's end.
                    if (isTrueB && formatText.length() < words.get(position).getWord().length()) {
                        formatText = formatText + words.get(position).getWord().charAt(formatText.length());
                    }

                    word.setText(formatText);
                    word.setSelection(formatText.length());
                }
            }
        });

        // The mask is set before the watcher is attached, so it does not pass through formatInput.
        word.setText(Helper.createMask(words.get(position).getWord().length()));


        word.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Dashes are stripped first, so only typed letters are checked and the padding is
                // rebuilt each time. For cat, typing c into the masked field reduces to c and
                // comes back as c-- with selection 1.
                String text = s.toString().replaceAll("-", "");
                String formatText = formatInput(text, words.get(position).getWord(), position, imageButton, word);
                System.err.println(formatText + " text changed");

                // The watcher detaches itself around setText; otherwise setting the formatted text
                // would call onTextChanged again without end.
                word.removeTextChangedListener(this);
                word.setText(formatText);
                word.setSelection(selection);

                word.addTextChangedListener(this);
            }


            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning true marks Done and Go as handled, so the editor skips its default
                // handling of them; other actions return false and keep it.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return true;
                }

                if (actionId == EditorInfo.IME_ACTION_GO) {
                    return true;
                }


                return false;
            }
        });

        if (position == 0) {
            word.requestFocus();
            word.setSelection(selection);
        }

        isHint = false;
        isTrue = false;
        selection = 0;
        itemView.setTag(position);
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != primaryPosition) {
            primaryPosition = position;
            isHint = false;
            isTrue = false;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    /**
     * Returns the text to show for raw input with its dashes removed, and sets selection as a side
     * effect. Input longer than the word is cut to the word's length. Shorter input is padded with
     * dashes and resets the button to the hint icon. Input of the same length is either the
     * correct word or shown in red.
     */
    public String formatInput(String text, String wordN, Integer position, ImageView imageButton, final EditText editText) {
        int lenText = text.length();
        selection = lenText;
        String formatText = "";

        if (lenText == 0) {
            // An empty field gets black text; the shorter-input branch below then pads it with one
            // dash per letter of the word.
            editText.setTextColor(ContextCompat.getColor(App.getInstance(), android.R.color.black));
        }

        if (lenText > wordN.length()) {
            formatText = text.substring(0, wordN.length());
            selection = formatText.length();
        } else if (lenText < wordN.length()) {
            imageButton.setBackground(ContextCompat.getDrawable(App.getInstance(), R.drawable.ic_hint));
            imageButton.getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            imageButton.setImageDrawable(null);
            isTrue = false;

            // The field has one text color: black while every typed character matches the word's
            // start, red as soon as one does not.
            for (int j = 0; j < text.length(); j++) {
                if (text.charAt(j) == wordN.charAt(j)) {
                    editText.setTextColor(ContextCompat.getColor(App.getInstance(), android.R.color.black));
                } else {
                    editText.setTextColor(Color.parseColor("#F44336"));
                    break;
                }
            }

            formatText = text;
            for (int j = 0; j < wordN.length() - lenText; j++) {
                formatText = formatText + "-";
            }
        } else {
            if (text.equals(wordN)) {
                // Progress is saved only when no hint was used: the record is found by its id, its
                // orthography is set to 1 and saved, and OnDoneResponseIncremitEvent is posted. If
                // no record is found, both steps are skipped.
                if (!isHint) {
                    Word word = Word.findById(Word.class, Integer.valueOf(words.get(position).getWordId()));

                    if (word != null) {
                        word.setOrthography(1);
                        word.save();

                        EventBus.getDefault().post(new OnDoneResponseIncremitEvent());
                    }
                }

                // With or without a hint, a match turns the text green, swaps the button for a
                // check mark and posts OnSetOrthograthyCurrentWordEvent; isTrue then blocks any
                // further hints.
                editText.setTextColor(Color.parseColor("#4CAF50"));
                imageButton.setBackground(ContextCompat.getDrawable(App.getInstance(), R.drawable.dot_enable));
                imageButton.getBackground().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(App.getInstance(), R.color.ic_hint_mask), PorterDuff.Mode.SRC_IN));
                imageButton.setImageResource(R.mipmap.ic_check_true);
                imageButton.getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), android.R.color.white), PorterDuff.Mode.SRC_IN);
                formatText = text;
                isTrue = true;

                EventBus.getDefault().post(new OnSetOrthograthyCurrentWordEvent());
            } else {
                // Text of the same length but wrong stays as typed, in red, and isTrue is left
                // unchanged.
                editText.setTextColor(Color.parseColor("#F44336"));
                formatText = text;
            }
        }


        return formatText;
    }

    public void updateCursor(View currentView) {
        if (currentView != null) {
            EditText edit = (EditText) currentView.findViewById(R.id.et_translation);

            edit.requestFocus();

            int length = edit.getText().length();

            // selection is clamped to the text length so setSelection always gets an index in
            // range.
            edit.setSelection(selection > length ? length : selection);
        }
    }

    public void hideKeyboard(View view) {
        if (view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Returns without acting when the input method manager reports no active input; a null
        // view returns even earlier.
        if (!imm.isActive()) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


}
