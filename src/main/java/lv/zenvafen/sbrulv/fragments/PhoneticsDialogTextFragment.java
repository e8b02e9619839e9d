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
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.PhoneticsDialog;
import lv.zenvafen.sbrulv.utils.Helper;

public class PhoneticsDialogTextFragment extends Fragment {


    private OnFragmentInteractionListener mListener;
    /**
     * Local-store id of the entry to show, from the arguments; stays 0 when there are none.
     */
    private long phoneticsDialogId;
    /**
     * Used in the server audio path and passed on when a help link is followed.
     */
    private int dictionaryId;
    /**
     * The only player for this screen; null when no clip has been started or after onPause.
     */
    private MediaPlayer mediaPlayer;

    public PhoneticsDialogTextFragment() {
        // Required empty public constructor
    }

    public static PhoneticsDialogTextFragment newInstance(long dialogId, int dictionaryId) {
        PhoneticsDialogTextFragment fragment = new PhoneticsDialogTextFragment();
        Bundle args = new Bundle();
        args.putLong("phoneticsDialogId", dialogId);
        args.putInt("dictionaryId", dictionaryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            phoneticsDialogId = getArguments().getLong("phoneticsDialogId");
            dictionaryId = getArguments().getInt("dictionaryId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_phonetics_dialog_text, container, false);
        WebView webview = (WebView) view.findViewById(R.id.webView);
        PhoneticsDialog phoneticsDialog = PhoneticsDialog.findById(PhoneticsDialog.class, phoneticsDialogId);
        // With no stored entry nothing is loaded and the WebView stays empty.
        if (phoneticsDialog != null) {
            String words = phoneticsDialog.getContent().replaceAll("content://", "http://localhost/");

            webview.getSettings().setJavaScriptEnabled(true);

            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Log.i("TAG", url);

                    if (url.startsWith("http://localhost/mp3/")) {
                        try {
                            // The previous clip is stopped and released before a new one is set
                            // up, so two clips never play together.
                            if (mediaPlayer != null) {

                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;

                            }
                            // When Helper.canILoadAudio() is false, a short toast is shown and no
                            // player is created.
                            if (Helper.canILoadAudio()) {
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(url.replace("http://localhost/mp3/", "http://audio.example/files/audio/help/" + dictionaryId + "/snd/"));
                                mediaPlayer.prepareAsync();
                                // prepareAsync returns before the clip is ready, so playback
                                // starts in this callback.
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mediaPlayer) {
                                        mediaPlayer.start();
                                    }
                                });

                            } else {
                                Toast.makeText(App.getInstance(), "Вы подключены только к мобильным сетям", Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Returning true keeps the WebView from loading the localhost address
                        // itself.
                        return true;

                    } else if (url.startsWith("http://localhost/help/")) {
                        try {

                            int index = Integer.parseInt(url.substring("http://localhost/help/".length()));
                            Log.i("TAG", "Index: " + index);
                            if (mListener != null) {
                                mListener.showPhoneticsDialogItemHtmlActivity(index, dictionaryId);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else if (url.startsWith("http://localhost/popup/")) {
                        try {
                            if (mListener != null) {

                                // The popup text is URL-decoded, and a blank line is added after
                                // every question mark, exclamation mark and full stop, so each
                                // sentence of "Hi. Ok!" stands on its own.
                                String content = URLDecoder.decode(url.substring("http://localhost/popup/".length()), "UTF-8").replace("?", "?\n\n").replace("!", "!\n\n").replace(".", ".\n\n");
                                mListener.showHtmlAlert(content);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    // Any other URL is left for the WebView to load normally.
                    return false;
                }
            });
            try {
                String text = App.getInstance().getAssetAsString("grammar-template.html");
                text = text.replace("%content%", words);
                // If reading the template throws IOException, the exception is swallowed and the
                // WebView stays blank.
                webview.loadData(text, "text/html; charset=utf-8", "UTF-8");
            } catch (IOException e) {

            }
        }
        return view;


    }

    /**
     * Splits the text at each </p>, drops the first 50 and last 9 characters of every piece and
     * joins the pieces with blank lines; a piece shorter than 59 characters makes substring throw.
     */
    public String parseTextHTML(String text) {


        String result = "";
        String split[] = text.split("</p>");

        for (int i = 0; i < split.length; i++) {
            String item = split[i];
            item = item.substring(50, item.length() - 9);
            result += item + "\n\n";

        }

        return result;

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once if the host doesn't implement the listener.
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
        // Stopping and releasing here ends playback when the screen leaves the foreground and
        // frees the player.
        if (mediaPlayer != null) {

            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {

        void showPhoneticsDialogItemHtmlActivity(long index, int dictionaryId);

        void showHtmlAlert(String text);
    }
}
