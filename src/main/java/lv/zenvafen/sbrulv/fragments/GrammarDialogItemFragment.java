package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.GrammarDialog;

public class GrammarDialogItemFragment extends Fragment {

    /**
     * Read from the "phoneticsDialogId" argument; stays 0 when no arguments are set.
     */
    private long grammarDialogId;
    /**
     * Used both as a folder in audio URLs and passed on with help links.
     */
    private int dictionaryId;

    private OnFragmentInteractionListener mListener;

    /**
     * At most one player exists: a new audio link stops and releases the previous one before
     * making the next.
     */
    private MediaPlayer mediaPlayer;

    public GrammarDialogItemFragment() {
        // Required empty public constructor
    }

    public static GrammarDialogItemFragment newInstance(Long id, int dictionaryId) {
        GrammarDialogItemFragment fragment = new GrammarDialogItemFragment();
        Bundle args = new Bundle();
        args.putLong("phoneticsDialogId", id);
        args.putInt("dictionaryId", dictionaryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            grammarDialogId = getArguments().getLong("phoneticsDialogId");
            dictionaryId = getArguments().getInt("dictionaryId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_grammar_dialog_item, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webView);

        // When no stored dialog has this id, the WebView stays empty.
        final GrammarDialog grammarDialog = GrammarDialog.findById(GrammarDialog.class, grammarDialogId);
        if (grammarDialog != null) {
            String content = grammarDialog.getContent().replaceAll("content://", "http://localhost/");

            webView.getSettings().setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i("TAG", "Request: " + url);
                    if (url.startsWith("http://localhost/mp3/")) {
                        try {
                            if(mediaPlayer != null){
                                mediaPlayer.stop();
                                mediaPlayer.release();
                            }
                            mediaPlayer = new MediaPlayer();
                            // The file name is moved onto the remote help audio path for this
                            // dictionary, e.g. mp3/a.mp3 becomes
                            // .../help/<dictionaryId>/snd/a.mp3; playback starts once asynchronous
                            // preparation finishes.
                            mediaPlayer.setDataSource(url.replace("http://localhost/mp3/", "http://audio.example/files/audio/help/" + dictionaryId + "/snd/"));
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Returning true keeps the WebView from navigating to the localhost URL.
                        return true;
                    } else if (url.startsWith("http://localhost/help/")) {
                        try {
                            // The rest of the path must be a plain integer, e.g. help/12 gives 12;
                            // anything else is logged and ignored.
                            int index = Integer.parseInt(url.substring("http://localhost/help/".length()));
                            Log.i("TAG","Index: " + index);
                            if(mListener != null){
                                mListener.showGrammarDialogItemHtmlActivity(index, dictionaryId);
                            }
                        } catch (NumberFormatException e){
                            e.printStackTrace();
                        }
                        return true;
                    } else if(url.startsWith("http://localhost/popup/")){
                        try {
                            if(mListener != null){
                                String text = URLDecoder.decode(url.substring("http://localhost/popup/".length()), "UTF-8");
                                // Adds a blank line after each ?, ! and ., e.g. "Hi.Ok?" becomes
                                // "Hi.\n\nOk?\n\n".
                                text = text.replace("?", "?\n\n").replace("!", "!\n\n").replace(".", ".\n\n");
                                mListener.showHtmlAlert(text);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return true;

                    }
                    // Any other URL is left for the WebView to load.
                    return false;
                }
            });

            try {
                // The template's %content% placeholder receives the rewritten HTML; if the asset
                // cannot be read, the WebView stays blank.
                String template = App.getInstance().getAssetAsString("grammar-template.html")
                        .replace("%content%", content);
                webView.loadData(template, "text/html; charset=utf-8", "UTF-8");

            } catch (IOException e) {
                // Do Nothing
            }
        }



        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops audio when the fragment leaves the foreground; clearing the field makes the next
        // audio link create a fresh player.
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    /**
     * Implemented by the host activity; onAttach throws RuntimeException when it is not.
     */
    public interface OnFragmentInteractionListener {
        void showGrammarDialogItemHtmlActivity(int index, int dictionaryId);
        void showHtmlAlert(String text);
    }

}
