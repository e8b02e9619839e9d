package lv.zenvafen.sbrulv.models;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One answer button of the test: its views and the word it offers.
 */
public class TestButton {
    private RelativeLayout relativeLayout;
    private TextView textView;
    private ImageView imageView;
    private Word word;

    public TestButton(RelativeLayout relativeLayout, TextView textView, ImageView imageView) {
        this.relativeLayout = relativeLayout;
        this.textView = textView;
        this.imageView = imageView;
    }

    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public Word getWord() {
        return word;
    }

    /**
     * The button shows the word itself; answers are checked against this text.
     */
    public void setWord(Word word) {
        this.word = word;
        textView.setText(word.getWord());
    }
}
