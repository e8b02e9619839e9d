/*
 * Runs a speaking drill in which the user swipes through a list of words, hears each word's audio,
 * and records their own attempt with the microphone button. Words are loaded by id in
 * onCreateView, and an extra entry with id -1 is appended so that swiping onto the last page
 * reports completion to the host. The click handler, the one-second timer chain, the options menu
 * and the event-bus handlers all read and write the same fields: currentWord, isRecording,
 * mediaRecorder and outFile. Hiding a word is persisted on the Word record, and its page is then
 * removed from the pager.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.FixedSpeedScroller;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.adapters.WordsTalkMetodikPagerAdapter;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.OnPLayRecordEvent;
import lv.zenvafen.sbrulv.events.OnPlayWordAudioEvent;
import lv.zenvafen.sbrulv.events.OnRemoveWordAtViewPager;
import lv.zenvafen.sbrulv.events.PermissionAudioRecordGrantedEvent;
import lv.zenvafen.sbrulv.events.PermissionAudioRecordNotGrantedEvent;
import lv.zenvafen.sbrulv.events.PermissionExternalStorageGrantedEvent;
import lv.zenvafen.sbrulv.events.PermissionExternalStorageNotGrantedEvent;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.utils.AudioPlayer;
import lv.zenvafen.sbrulv.utils.Helper;
import lv.zenvafen.sbrulv.view.CProgressView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DictionaryTalkMetodikFragment extends EventBusFragment {
    private OnFragmentInteractionListener mListener;
    /**
     * Only passed on to the host when the finish screen is shown.
     */
    private int dictionaryId;
    /**
     * Used for the page background, for the play-record button once a recording exists, and for
     * the dialog button text.
     */
    private int color;
    private ViewPager viewPager;
    private MediaRecorder mediaRecorder;
    private TextView tv_timer;
    private ImageView btn_micro;
    /**
     * Seconds elapsed in the current recording; startRecord's caller resets it and setTime
     * advances it.
     */
    private int currentTime = 0;
    /**
     * The latest recording file; it stays null until startRecord first succeeds.
     */
    private File outFile;
    /**
     * True only between a successful start and stopRecord or releaseRecorder; the timer runnable
     * checks it to end its chain.
     */
    private boolean isRecording = false;
    /**
     * The Handler of the latest timer tick, so a new recording can drop a tick still pending.
     */
    private Handler timerHandler;
    /**
     * After loading, the last element is the placeholder word with id -1.
     */
    private ArrayList<Word> words;
    private String[] wordsId;
    private WordsTalkMetodikPagerAdapter pagerAdapter;
    private AudioPlayer audioPlayer;
    private CProgressView cprogress;
    private RelativeLayout emptyLayout;
    private RelativeLayout rootLayout;
    /**
     * Index of the page whose record-button state is tracked; it still holds the old page while
     * onPageSelected runs, until that method's last steps.
     */
    private int currentWord = 0;

    public DictionaryTalkMetodikFragment() {
        // Required empty public constructor
    }

    /**
     * The argument keys here must match those read in onCreate.
     */
    public static DictionaryTalkMetodikFragment newInstance(int dictionaryId, ArrayList<String> wordsId,
                                                            int color) {
        DictionaryTalkMetodikFragment fragment = new DictionaryTalkMetodikFragment();
        Bundle args = new Bundle();
        args.putInt("dictionaryId", dictionaryId);
        args.putInt("color", color);
        args.putStringArrayList("wordsId", wordsId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            dictionaryId = getArguments().getInt("dictionaryId");
            color = getArguments().getInt("color");
            // Kept as an array because Word.findById takes the ids in that form in onCreateView.
            wordsId = getArguments().getStringArrayList("wordsId").toArray(new String[0]);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_words_talk_metodik, container, false);
        rootView.setBackgroundColor(color);

        cprogress = (CProgressView) rootView.findViewById(R.id.cprogress);
        audioPlayer = new AudioPlayer();

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emptyLayout);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rootLayoutContainer);

        tv_timer = (TextView) rootView.findViewById(R.id.tv_timer);
        btn_micro = (ImageView) rootView.findViewById(R.id.btn_micro);

        btn_micro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Before recording, word playback is stopped and the counter is reset. If
                // permission is refused, startRecord leaves isRecording false, so startTime
                // schedules nothing and the timer stays at 00:00.
                if (!isRecording) {
                    audioPlayer.stop();
                    currentTime=0;
                    startRecord();
                    tv_timer.setText("00:00");
                    startTime();


                } else {

                    // Stopping marks the current word as having a recording and tints its button.
                    // findViewWithTag returns null when that page's view is not laid out; the flag
                    // is still set.
                    stopRecord();
                    words.get(currentWord).setPlay(true);
                    View item = viewPager.findViewWithTag(currentWord);
                    if (item != null) {
                        ImageView btn_play = (ImageView) item.findViewById(R.id.btn_play_record);
                        btn_play.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        GradientDrawable bgShape = (GradientDrawable) btn_play.getBackground();
                        bgShape.setStroke(4, color);
                    }

                }

            }
        });

        // A placeholder adapter over an empty list; it is replaced once the words are loaded
        // below.
        words = new ArrayList<>();
        pagerAdapter = new WordsTalkMetodikPagerAdapter(words, inflater.getContext(),color);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(24);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The last page is the placeholder word. For example, with 5 loaded words the list
                // has 6 entries, and selecting position 5 calls showWordsFinishActivity(5, 5,
                // ...). Playback is stopped, the recorder is released, and nothing else runs. With
                // no listener, the normal path runs instead.
                if (position == words.size() - 1) {
                    //показываем активность с финальными словами
                    if (mListener != null) {

                        mListener.showWordsFinishActivity(words.size() - 1,
                                words.size() - 1, dictionaryId, "FRAGMENT_TALK_METODIK");

                        audioPlayer.stop();
                        releaseRecorder();

                        return;
                    }
                }

                //когда листаю, слова проигрываются автоматически.
                if (position < words.size()) {
                    playWord(words.get(position).getWordId());
                } else {
                    // Clamps an out-of-range position to the last entry before playing.
                    position = words.size() - 1;
                    playWord(words.get(position).getWordId());
                }

                // Runs before currentWord is updated, so it resets the button of the page being
                // left back to the neutral colour and clears that word's flag.
                if (words.get(currentWord).isPlay()) {

                    View item = viewPager.findViewWithTag(currentWord);
                    if (item != null) {
                        ImageView btn_play = (ImageView) item.findViewById(R.id.btn_play_record);
                        btn_play.getDrawable().setColorFilter(ContextCompat.getColor(inflater.getContext(),
                                R.color.backgroundListView), PorterDuff.Mode.SRC_IN);
                        GradientDrawable bgShape = (GradientDrawable) btn_play.getBackground();
                        bgShape.setStroke(4, ContextCompat.getColor(inflater.getContext(),
                                R.color.backgroundListView));
                    }

                    words.get(currentWord).setPlay(false);

                }
                currentWord = position;

                // Integer percentage: at position 3 of 6 entries, 3*100/6 = 50.
                cprogress.setProgress(currentWord * 100 / words.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {



            }
        });

        // Uses reflection to replace ViewPager's private scroller with FixedSpeedScroller, which
        // changes the page animation. Any failure is ignored and the default scroller stays in
        // place.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }


        // The page listener reads the words field, so it sees this new list rather than the empty
        // one above.
        words = (ArrayList<Word>) Word.findById(Word.class, wordsId);

        // With no words, no placeholder is added and the empty adapter stays in place.
        if (words.size() != 0) {
            //добавляю пустое слово в конец списка
            words.add(new Word(-1, "", ""));
            pagerAdapter = new WordsTalkMetodikPagerAdapter(words, inflater.getContext(),color);
            viewPager.setAdapter(pagerAdapter);
            // The first page gets no onPageSelected call, so its word is played here.
            playWord(words.get(currentWord).getWordId());

        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.root_metodik_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_help:
                if (mListener != null) {
                    // Help stops playback. It releases any recorder without calling stop, even one
                    // that has already stopped, resets the mic icon and marks the current word as
                    // recorded.
                    audioPlayer.stop();

                    if (mediaRecorder != null) {
                        mediaRecorder.release();
                        mediaRecorder = null;
                        isRecording = false;
                        btn_micro.setImageResource(R.mipmap.ic_micro);
                        btn_micro.setPadding(8, 8, 8, 8);
                        words.get(currentWord).setPlay(true);

                        View item2 = viewPager.findViewWithTag(currentWord);
                        if (item2 != null) {
                            Log.i("itemView", "не null");
                            ImageView btn_play = (ImageView) item2.findViewById(R.id.btn_play_record);
                            btn_play.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                            GradientDrawable bgShape = (GradientDrawable) btn_play.getBackground();
                            bgShape.setStroke(4, color);
                        }


                    }

                }
                mListener.showMetodikDescriptionActivity("TYPE_TALK");
                return true;
            default:
                return false;
        }
    }

    /**
     * Called once per tick of the timer chain. Ticks 1 to 9 show "00:" followed by
     * Helper.getFormatTime(currentTime). On tick 10 the recording stops, which caps it at about
     * ten seconds, and the current page's button takes the theme colour.
     */
    public void setTime() {

        currentTime = currentTime + 1;
        if (currentTime > 9) {

            stopRecord();
            words.get(currentWord).setPlay(true);
            //находим текущий элемент из viewPager и меняем его кнопку
            View item = viewPager.findViewWithTag(currentWord);
            if (item != null) {
                ImageView btn_play = (ImageView) item.findViewById(R.id.btn_play_record);
                btn_play.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                GradientDrawable bgShape = (GradientDrawable) btn_play.getBackground();
                bgShape.setStroke(4, color);
            }

        } else {
            tv_timer.setText("00:" + Helper.getFormatTime(currentTime));
        }

    }

    /**
     * Posts a runnable with a one-second delay on a new Handler, first removing the one still
     * pending from an earlier chain. Each run calls setTime and then startTime again, so the chain
     * continues while isRecording stays true. An exception is printed and ends the chain.
     */
    public void startTime() {

        if (isRecording) {

            Runnable myRunnable = new Runnable() {
                public void run() {
                    try {

                        if (isRecording) {

                            setTime();
                            startTime();
                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                    }
                }
            };

            if (timerHandler != null) timerHandler.removeCallbacksAndMessages(null);
            timerHandler = new Handler();
            timerHandler.postDelayed(myRunnable, 1000);
        }
    }

    /**
     * Recording starts only if the host reports audio permission. Any earlier recorder is released
     * first.
     */
    public void startRecord() {
        if (mListener != null && mListener.onAudioRecordPermissionRequested()) {
            try {
                releaseRecorder();
                // The file is created in the cache directory and then deleted, so only its unique
                // path is used as the recorder's output.
                outFile = File.createTempFile("tempRecord", "3gpp", App.getInstance().getCacheDir());
                if (outFile.exists()) {

                    outFile.delete();
                }

                // MediaRecorder needs this order: source, format, encoder, output file, prepare,
                // start. A failure at any step is printed and leaves isRecording false.
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setOutputFile(outFile.getPath());

                mediaRecorder.prepare();
                mediaRecorder.start();

                isRecording = true;
                btn_micro.setImageResource(R.mipmap.ic_stop);

            } catch (Exception e) {

                e.printStackTrace();

            }
        }
    }

    /**
     * Looks the word up again by id and plays its audio; nothing plays when no record is found.
     */
    public void playWord(int wordId) {

        Word word = Word.findById(Word.class, wordId);
        if (word != null) {

            audioPlayer.play(word.getAudio());
        }
    }

    /**
     * The recorder is stopped but not released; it is released later by releaseRecorder or the
     * help item. The icon is reset even when no recorder exists. A stop before any audio was
     * captured throws, and its file holds no recording, so it is deleted.
     */
    public void stopRecord() {
        if (mediaRecorder != null) {

            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                outFile.delete();
            }
            isRecording = false;
        }

        btn_micro.setImageResource(R.mipmap.ic_micro);
    }

    /**
     * Frees the native recorder and clears the field, so later null checks skip it. A recording
     * in progress ends with it, and so does its timer chain.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();

            mediaRecorder = null;
            isRecording = false;
        }
    }

    /**
     * Confirming hides the word and sets the app-wide flag, so later removal events hide words
     * without asking.
     */
    public void showHideTalkMetodikItemDialog(final int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Спрятать слово")
                .setMessage("Вы действительно хотите спрятать слово? Оно не будет доступно до сброса прогресса в настройках.")
                .setPositiveButton("Спрятать", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        hideTalkMetodikItem(id);
                        App.getInstance().setHideTalkMetodikItem(true);
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        // Buttons are fetched after show() because AlertDialog creates them only at that point.
        Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        nbutton.setTextColor(color);
        Button nbutton2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton2.setTextColor(color);

    }


    /**
     * The argument is used as an index into words. The hide flag is saved on the stored record
     * before the page is removed.
     */
    public void hideTalkMetodikItem(int position) {


        //прячем слово
        Word w = Word.findById(Word.class, words.get(position).getWordId());
        w.setHide(1);
        w.save();

        //удалить из адаптера
        pagerAdapter.removeView(viewPager, position);

        // These checks read words after removeView, so they see whatever that call changed. When
        // only the placeholder is left, the empty layout replaces the pager and audio is stopped.
        if (currentWord < words.size()) {

            if (words.size()==1 && words.get(0).getWordId() == -1) {

                //показываем пустое состояние
                if (mListener != null) {
                    rootLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    audioPlayer.stop();
                    releaseRecorder();
                    return;
                }
            }
            // Re-selects the current index so the pager shows the page that now sits there.
            viewPager.setCurrentItem(currentWord);
        }


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayRecordEvent(OnPLayRecordEvent event) {

        // Plays the latest recording; outFile must already be set by a successful startRecord.
        audioPlayer.playRecord(outFile.getPath());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayWordAudioEvent(OnPlayWordAudioEvent event) {

        playWord(event.getWordId());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveWordAtViewPager(OnRemoveWordAtViewPager event) {

        // The flag set from the dialog decides whether confirmation is skipped.
        if (App.getInstance().isHideTalkMetodikItem()) {
            hideTalkMetodikItem(event.getWordId());
        } else {
            showHideTalkMetodikItemDialog(event.getWordId());
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails fast with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later callbacks that check mListener skip the host calls.
        mListener = null;


    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("TalkFragment", "onPause");
        // Only playback stops here; an ongoing recording and its timer keep running until the
        // view is destroyed.
        audioPlayer.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseRecorder();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionAudioRecordGrantedEvent(PermissionAudioRecordGrantedEvent event) {


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionAudioRecordNotGrantedEvent(PermissionAudioRecordNotGrantedEvent event) {


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionExternalStorageGrantedEvent(PermissionExternalStorageGrantedEvent event) {


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionExternalStorageNotGrantedEvent(PermissionExternalStorageNotGrantedEvent event) {


    }


    /**
     * onAudioRecordPermissionRequested returns whether recording may start now; startRecord does
     * nothing when it is false.
     */
    public interface OnFragmentInteractionListener {

        void showWordsFinishActivity(int countLearnedWords, int countLearnWords, int dictId, String tag_fragment);

        void showMetodikDescriptionActivity(String type);

        boolean onAudioRecordPermissionRequested();

        boolean onExternalStoragePermissionRequested();

    }
}
