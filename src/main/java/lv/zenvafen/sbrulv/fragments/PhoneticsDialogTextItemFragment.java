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
import lv.zenvafen.sbrulv.models.PhoneticsDialog;

public class PhoneticsDialogTextItemFragment extends Fragment {


    private OnFragmentInteractionListener mListener;
    private int dictionaryId;
    /**
     * The id onCreateView looks the entry up by; 0 when there are no arguments.
     */
    private long parentId;
    /**
     * The only player for this screen; null when no clip has been started or after onPause.
     */
    private MediaPlayer mediaPlayer;

    public PhoneticsDialogTextItemFragment() {
        // Required empty public constructor
    }

    public static PhoneticsDialogTextItemFragment newInstance(long parentId, int dictionaryId) {
        PhoneticsDialogTextItemFragment fragment = new PhoneticsDialogTextItemFragment();
        Bundle args = new Bundle();
        args.putInt("dictionaryId", dictionaryId);
        args.putLong("parentId", parentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dictionaryId = getArguments().getInt("dictionaryId");
            parentId = getArguments().getLong("parentId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_phonetics_dialog_text_item, container, false);
        WebView webview = (WebView) view.findViewById(R.id.webView);
        PhoneticsDialog phoneticsDialog = PhoneticsDialog.findById(PhoneticsDialog.class, parentId);
        // With no stored entry the title is left unchanged and the WebView stays empty.
        if (phoneticsDialog != null) {

            if (mListener != null) {
                // Sets the toolbar to the entry's name before its content loads.
                mListener.setToolbarTitle(phoneticsDialog.getName());
            }

            String words = phoneticsDialog.getContent().replaceAll("content://", "http://localhost/");

            webview.getSettings().setJavaScriptEnabled(true);

            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.i("TAG", url);

                if (url.startsWith("http://localhost/mp3/")) {
                    try {
                        // The previous clip is released first, so two clips never play together.
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        // The player is created on every audio tap with no network check first.
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(url.replace("http://localhost/mp3/", "http://audio.example/files/audio/help/" + dictionaryId + "/snd/"));

                        mediaPlayer.prepareAsync();
                        // prepareAsync returns before the clip is ready, so playback starts in
                        // this callback.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Returning true keeps the WebView from loading the localhost address itself.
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

                            // The text is URL-decoded, and a blank line is added after every
                            // question mark, exclamation mark and full stop.
                            String content = URLDecoder.decode(url.substring("http://localhost/popup/".length()), "UTF-8").replace("?", "?\n\n").replace("!", "!\n\n").replace(".", ".\n\n");
                            mListener.showHtmlAlert(content);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Other URLs are loaded by the WebView as usual.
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


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            // Fails at once if the host doesn't implement the listener, which also supplies the
            // toolbar title.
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
        // Releasing here stops playback when the screen leaves the foreground.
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

        /**
         * Called once per view creation with the displayed entry's name.
         */
        void setToolbarTitle(String title);


    }
}
