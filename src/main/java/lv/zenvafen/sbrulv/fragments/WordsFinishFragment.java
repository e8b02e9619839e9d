/*
 * Displays the end-of-drill summary on a background in the accent colour. The word count passed to
 * newInstance fills three text views. Tapping the theme list text asks the hosting context to
 * leave the words module.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lv.zenvafen.sbrulv.R;

public class WordsFinishFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    private int arg_words_count;
    private int arg_color;
    public WordsFinishFragment() {
        // Required empty public constructor
    }

    /**
     * Only the word count and colour go into the arguments; onCreate reads back just these two.
     */
    public static WordsFinishFragment newInstance(int wordsCount, int color, String mark) {
        WordsFinishFragment fragment = new WordsFinishFragment();
        Bundle args = new Bundle();
        args.putInt("wordsCount", wordsCount);
        args.putInt("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the count shows as 0 and the background colour is 0.
        if (getArguments() != null) {
            arg_words_count = getArguments().getInt("wordsCount");
            arg_color = getArguments().getInt("color");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_words_finish, container, false);
        view.setBackgroundColor(arg_color);

        TextView tv_progress_number = (TextView) view.findViewById(R.id.tv_progress_number);
        TextView tv_progress_number2 = (TextView) view.findViewById(R.id.tv_progress_number2);
        TextView tv_progressText = (TextView) view.findViewById(R.id.tv_progressText);
        TextView tv_theme_list = (TextView) view.findViewById(R.id.tv_theme_list);
        // The click does nothing once onDetach has cleared the listener.
        tv_theme_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onExitWordsModuleActivity();
                }
            }
        });

        // All three texts use the same count, so the learned and total figures are always equal
        // here.
        tv_progress_number.setText(String.valueOf(arg_words_count));
        tv_progress_number2.setText(String.valueOf("из" + arg_words_count));
        tv_progressText.setText(String.valueOf("Вы выучили " + arg_words_count + " слов!"));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onExitWordsModuleActivity();
    }
}
