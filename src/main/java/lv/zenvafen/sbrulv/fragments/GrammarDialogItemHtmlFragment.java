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

public class GrammarDialogItemHtmlFragment extends Fragment {

    private int dictionaryId;
    /**
     * Passed to findById as the stored dialog's id; 0 when no arguments are set.
     */
    private int parentId;

    private OnFragmentInteractionListener mListener;

    /**
     * At most one player exists: a new audio link stops and releases the previous one before
     * making the next.
     */
    private MediaPlayer mediaPlayer;

    public GrammarDialogItemHtmlFragment() {
        // Required empty public constructor
    }

    public static GrammarDialogItemHtmlFragment newInstance(int parentId, int dictionaryId) {
        GrammarDialogItemHtmlFragment fragment = new GrammarDialogItemHtmlFragment();
        Bundle args = new Bundle();
        args.putInt("dictionaryId", dictionaryId);
        args.putInt("parentId", parentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dictionaryId = getArguments().getInt("dictionaryId");
            parentId = getArguments().getInt("parentId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_grammar_dialog_item, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webView);

        // When no stored dialog has this id, the WebView stays empty and the toolbar title is left
        // as it was.
        final GrammarDialog grammarDialog = GrammarDialog.findById(GrammarDialog.class, parentId);

        if (grammarDialog != null) {
            if (mListener != null) {
                mListener.setToolbarTitle(grammarDialog.getName());
            }
            String content = grammarDialog.getContent().replaceAll("content://", "http://localhost/");

            webView.getSettings().setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i("TAG", url);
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
                            // The rest of the path must be a plain integer, e.g. help/12 gives 12,
                            // which is handed on as the next parentId; anything else is logged and
                            // ignored.
                            int index = Integer.parseInt(url.substring("http://localhost/help/".length()));
                            Log.i("TAG","Index: " + index);
                            if(mListener != null){
                                mListener.showGrammarDialogItemActivity(index, dictionaryId);
                            }
                        } catch (NumberFormatException e){
                            e.printStackTrace();
                        }
                        return true;
                    } else if(url.startsWith("http://localhost/popup/")){
                        try {
                            if(mListener != null){
                                String text = URLDecoder.decode(url.substring("http://localhost/popup/".length()), "UTF-8");
                                // Decoded from URL encoding, then given a blank line after each ?,
                                // ! and ., e.g. "Hi.Ok?" becomes "Hi.\n\nOk?\n\n".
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

    /**
     * Implemented by the host activity; onAttach throws RuntimeException when it is not.
     */
    public interface OnFragmentInteractionListener {
        void showGrammarDialogItemActivity(int parentId, int dictionaryId);
        void setToolbarTitle(String title);
        void showHtmlAlert(String text);
    }

}
