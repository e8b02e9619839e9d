/*
 * Runs a pronunciation drill that pages through a stored word list, plays each word's audio, and
 * lets the user record and replay their own attempt of up to ten seconds. onCreateView loads words
 * from the local store by division or by dictionary, then appends a sentinel entry with id -1 as
 * the last page. Reaching that page hands control to the listener's finish screen. Shared state
 * ties the pieces together: currentWord tracks the selected page, isRecording drives the
 * microphone button and the one-second timer chain, and outFile holds the latest recording that
 * replay events read. Bus handlers on the main thread react to server word lists, playback and
 * hide requests, and finished audio downloads, while the host activity supplies permissions,
 * progress dialogs and navigation through OnFragmentInteractionListener.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.FixedSpeedScroller;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.activities.WordsFinishActivity;
import lv.zenvafen.sbrulv.adapters.WordsTalkMetodikPagerAdapter;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.ApiUpdateItemListSuccess;
import lv.zenvafen.sbrulv.events.OnFinishLoadWordsNoSound;
import lv.zenvafen.sbrulv.events.OnPLayRecordEvent;
import lv.zenvafen.sbrulv.events.OnPlayWordAudioEvent;
import lv.zenvafen.sbrulv.events.OnRemoveWordAtViewPager;
import lv.zenvafen.sbrulv.events.PermissionAudioRecordGrantedEvent;
import lv.zenvafen.sbrulv.events.PermissionAudioRecordNotGrantedEvent;
import lv.zenvafen.sbrulv.events.PermissionExternalStorageGrantedEvent;
import lv.zenvafen.sbrulv.events.PermissionExternalStorageNotGrantedEvent;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.models.Dictionary;
import lv.zenvafen.sbrulv.models.Division;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.utils.AudioPlayer;
import lv.zenvafen.sbrulv.utils.Helper;
import lv.zenvafen.sbrulv.view.CProgressView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordsTalkMetodikFragment extends EventBusFragment {

    /**
     * Host activity, cast in onAttach and cleared in onDetach, so callbacks check it for null
     * because they can arrive while the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Recorder for the current attempt. It is non-null from a successful startRecord until
     * releaseRecorder or the help item releases it; stopRecord stops it but does not release it.
     */
    private MediaRecorder mediaRecorder;

    /**
     * Copied from the arguments in onCreate; they stay 0 when the fragment was created without
     * arguments.
     */
    private int dictionaryId, divisionsId, color;
    private CProgressView cprogress;

    /**
     * Pages shown by the adapter; once words are loaded, the list ends with a sentinel Word whose
     * id is -1.
     */
    private ArrayList<Word> words;
    private WordsTalkMetodikPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Index of the selected page. onPageSelected updates it for every page except the sentinel,
     * and it is used to find the page whose replay button gets recolored.
     */
    private int currentWord = 0;
    /**
     * Seconds elapsed in the current recording, reset to 0 on each start and advanced by setTime.
     */
    private int currentTime = 0;

    private boolean isRecording = false;
    /**
     * Runs the one-second timer ticks, so that a new recording can drop a tick left from the last.
     */
    private Handler timeHandler = new Handler();

    private ImageView btn_micro;
    private TextView tv_timer;

    private AudioPlayer audioPlayer;

    private RelativeLayout emptyLayout;
    private RelativeLayout rootLayout;

    /**
     * Latest recording file in the cache dir. It is null until the first recording attempt and is
     * replaced on each start.
     */
    private File outFile;

    public WordsTalkMetodikFragment() {
    }

    /**
     * Packs the three values into the argument Bundle so they survive fragment recreation;
     * onCreate reads them back.
     */
    public static WordsTalkMetodikFragment newInstance(int dictionaryId, int divisionsId, int color) {
        WordsTalkMetodikFragment fragment = new WordsTalkMetodikFragment();
        Bundle args = new Bundle();
        args.putInt("dictionaryId", dictionaryId);
        args.putInt("divisionsId", divisionsId);
        args.putInt("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu adds the help item.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            dictionaryId = getArguments().getInt("dictionaryId");
            divisionsId = getArguments().getInt("divisionsId");
            color = getArguments().getInt("color");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_words_talk_metodik, container, false);

        view.setBackgroundColor(color);

        cprogress = (CProgressView) view.findViewById(R.id.cprogress);

        audioPlayer = new AudioPlayer();

        emptyLayout = (RelativeLayout) view.findViewById(R.id.emptyLayout);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayoutContainer);

        tv_timer = (TextView) view.findViewById(R.id.tv_timer);

        btn_micro = (ImageView) view.findViewById(R.id.btn_micro);
        // Toggles recording. The first tap stops any word audio, resets the timer and starts a
        // recording; the second tap stops it and marks the current word as having a replayable
        // attempt.
        btn_micro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("btn_micro", "Click");

                if (!isRecording) {
                    // Stops the word's audio so it is not still playing while the microphone
                    // records.
                    audioPlayer.stop();
                    currentTime = 0;
                    startRecord();
                    tv_timer.setText("00:00");
                    // startTime only schedules ticks if startRecord set isRecording, so a failed
                    // or denied start leaves the timer at 00:00. A tick still pending from the
                    // last recording is dropped first.
                    timeHandler.removeCallbacksAndMessages(null);
                    startTime();
                } else {
                    stopRecord();

                    // The play flag lets onPageSelected grey the button again when the user moves
                    // to another page.
                    words.get(currentWord).setPlay(true);

                    // Finds the page view by its position tag. If that page is not instantiated,
                    // the lookup returns null and only the flag changes.
                    View itemView = viewPager.findViewWithTag(currentWord);
                    if (itemView != null) {
                        ImageView play = (ImageView) itemView.findViewById(R.id.btn_play_record);
                        // Tinting the icon and border with the theme color shows that a recording
                        // exists for this word.
                        play.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        GradientDrawable drawable = (GradientDrawable) play.getBackground();
                        drawable.setStroke(4, color);
                    }
                }
            }
        });

        // A placeholder list and adapter give the pager an adapter before the stored words load
        // below, where both are replaced.
        words = new ArrayList<Word>();
        pagerAdapter = new WordsTalkMetodikPagerAdapter(words, inflater.getContext(), color);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(24);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The last position is the sentinel page, so landing on it opens the finish
                // screen, stops audio and any recording and frees the recorder instead of playing
                // a word.
                if (position == words.size() - 1 && mListener != null) {
                    mListener.showWordsFinishFragment(words.size() - 1, words.size() - 1, dictionaryId, divisionsId, WordsFinishActivity.FRAGMENT_TALK_METODIK);
                    audioPlayer.stop();
                    if (isRecording) stopRecord();
                    releaseRecorder();
                } else {
                    if (position >= words.size())
                        position = words.size() - 1;
                    playWord(words.get(position).getWordId());

                    // currentWord still holds the page being left here, so its replay button is
                    // greyed and its flag cleared before currentWord moves to the new position.
                    if (words.get(currentWord).isPlay()) {
                        View itemView = viewPager.findViewWithTag(currentWord);
                        if (itemView != null) {
                            ImageView play = (ImageView) itemView.findViewById(R.id.btn_play_record);
                            play.getDrawable().setColorFilter(ContextCompat.getColor(inflater.getContext(), R.color.backgroundListView), PorterDuff.Mode.SRC_IN);
                            GradientDrawable drawable = (GradientDrawable) play.getBackground();
                            drawable.setStroke(4, ContextCompat.getColor(inflater.getContext(), R.color.backgroundListView));
                        }
                        words.get(currentWord).setPlay(false);
                    }

                    currentWord = position;
                    // Integer percent of pages passed, counting the sentinel. With 9 words plus
                    // the sentinel (size 10), position 3 gives 300 / 10 = 30.
                    cprogress.setProgress((position * 100) / words.size());
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Replaces ViewPager's private mScroller field with a FixedSpeedScroller through
        // reflection. If the field is missing or inaccessible, the exception is ignored and the
        // default scroller stays.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException ignore) {
        } catch (IllegalArgumentException ignore) {
        } catch (IllegalAccessException ignore) {
        }

        if (mListener != null) {
            mListener.onShowProgressDialog();
        }


        // Looks up both records. When the division is found it decides the query below; the empty
        // layout is shown only when neither record exists.
        Dictionary dictionary = Dictionary.findById(Dictionary.class, dictionaryId);
        Division division = Division.findById(Division.class, divisionsId);

        if (dictionary == null && division == null) {
            if (mListener != null) {
                mListener.onDismissProgressDialog();
                rootLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            List<Word> wordList;

            if (division != null) {
                // hide = 0 leaves out words that hideTalkMetodikItem has saved with hide set to 1.
                wordList = Word.find(Word.class, "division = ? and hide = ?", String.valueOf(divisionsId), "0");
            } else {
                wordList = Word.find(Word.class, "dictionary = ? and hide = ?", String.valueOf(dictionaryId), "0");
            }

            if (wordList.size() > 0) {

                // Collects words whose stored audio array is empty so they can be downloaded;
                // words that already have audio play straight from the store.
                ArrayList<Word> listNoAudio = new ArrayList<Word>();
                for (int i = 0; i < wordList.size(); i++) {
                    if ((wordList.get(i).getAudio()).length == 0)
                        listNoAudio.add(wordList.get(i));
                }

                words = (ArrayList<Word>) wordList;

                // add last empty word
                words.add(new Word(-1, "", ""));

                // A new adapter is needed because words now refers to a different list than the
                // placeholder that the first adapter holds.
                pagerAdapter = new WordsTalkMetodikPagerAdapter(words, inflater.getContext(), color);
                viewPager.setAdapter(pagerAdapter);

                if (mListener != null) {
                    mListener.onDismissProgressDialog();
                }

                // When audio is missing, playback of the first word waits for
                // OnFinishLoadWordsNoSound. Otherwise the first word plays at once.
                if (listNoAudio.size() > 0) {

                    // Helper.canILoadAudio decides whether the missing audio is requested now;
                    // when it returns false, only a toast is shown and nothing is played.
                    if (Helper.canILoadAudio()) {
                        if (mListener != null) {
                            mListener.loadWordsSound(listNoAudio);
                        }
                    } else {
                        Toast.makeText(App.getInstance(), "Вы подключены только к мобильным сетям", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    playWord(words.get(currentWord).getWordId());
                }


            } else {
                if (mListener != null) {
                    mListener.onDismissProgressDialog();
                }
                rootLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * Only shows the progress dialog and starts no load itself.
     */
    public void loadWords() {
        if (mListener != null) {
            mListener.onShowProgressDialog();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.root_metodik_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item stops playback and tears down any recorder, resetting the UI as a normal
        // stop would, then opens the method description screen.
        switch (item.getItemId()) {
            case R.id.item_help:
                if (mListener != null) {

                    audioPlayer.stop();

                    // Releases the recorder rather than only stopping it, yet still marks the word
                    // as playable, so a later replay reads whatever outFile holds.
                    if (mediaRecorder != null) {
                        mediaRecorder.release();
                        mediaRecorder = null;

                        isRecording = false;
                        btn_micro.setImageResource(R.mipmap.ic_micro);
                        btn_micro.setPadding(8, 8, 8, 8);

                        words.get(currentWord).setPlay(true);

                        View itemView = viewPager.findViewWithTag(currentWord);
                        if (itemView != null) {
                            Log.i("itemView", "не null");
                            ImageView play = (ImageView) itemView.findViewById(R.id.btn_play_record);
                            play.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                            GradientDrawable drawable = (GradientDrawable) play.getBackground();
                            drawable.setStroke(4, color);
                        }
                    }
                }
                mListener.showMetodikDescriptionActivity(MetodikDescriptionFragment.TYPE_TALK);
                return true;
            default:
                // Returning false lets other handlers process menu items that this fragment does
                // not own.
                return false;
        }
    }

    /**
     * Called once per second while recording. On the tenth tick (currentTime 10) the recording
     * stops automatically and the replay button lights up, so an attempt lasts about ten seconds.
     * Ticks 1 to 9 only update the label to "00:" plus the formatted seconds.
     */
    public void setTime() {
        currentTime++;
        if (currentTime > 9) {
            stopRecord();

            words.get(currentWord).setPlay(true);

            View itemView = viewPager.findViewWithTag(currentWord);
            if (itemView != null) {
                ImageView play = (ImageView) itemView.findViewById(R.id.btn_play_record);
                play.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                GradientDrawable drawable = (GradientDrawable) play.getBackground();
                drawable.setStroke(4, color);
            }
        } else {
            tv_timer.setText("00:" + Helper.getFormatTime(currentTime));
        }
    }

    /**
     * Schedules one tick a second later on timeHandler, on the main thread's looper. The tick
     * calls startTime again, forming a chain that ends once isRecording turns false, whether from
     * a tap, the help item or setTime's tenth tick.
     */
    public void startTime() {
        if (isRecording) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again at run time because the recording may have stopped during
                        // the one-second delay.
                        if (isRecording) {
                            setTime();
                            //Повторим runnable через 1000ms
                            startTime();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            timeHandler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Proceeds only when the listener reports the record-audio permission as granted; otherwise
     * nothing changes and isRecording stays false.
     */
    public void startRecord() {

        if (mListener != null) {
            if (mListener.onAudioRecordPermissionRequested()) {
                try {

                    // Frees any recorder left from a previous attempt, since stopRecord does not
                    // release it.
                    releaseRecorder();

                    // Creates a fresh temp file for each attempt in the app cache, then deletes it
                    // right away so the recorder creates the file itself at that path.
                    outFile = File.createTempFile("tempRecord", "3gpp", App.getInstance().getCacheDir());

                    if (outFile.exists()) {
                        outFile.delete();
                    }

                    Log.i("startRecord", "Start");
                    mediaRecorder = new MediaRecorder();
                    // MediaRecorder needs this order: source, output format, encoder, output file,
                    // then prepare and start. Any failure lands in the catch and leaves
                    // isRecording false.
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    mediaRecorder.setOutputFile(outFile.getPath());
                    mediaRecorder.prepare();
                    mediaRecorder.start();

                    // Set only after start succeeds, so the timer and the stop branch run only for
                    // a live recording.
                    isRecording = true;

                    btn_micro.setImageResource(R.mipmap.ic_stop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Reloads the word by id so playback reads the stored copy, which a download may have filled
     * in after the page list was built. An id with no stored word plays nothing.
     */
    public void playWord(int wordId) {
        Word word = Word.findById(Word.class, wordId);
        if (word != null) {
            audioPlayer.play(word.getAudio());
        }
    }

    /**
     * stop can throw a RuntimeException, for example when no audio has been captured yet; that is
     * logged and ignored. The icon is reset even when no recorder exists.
     */
    public void stopRecord() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            isRecording = false;
        }
        btn_micro.setImageResource(R.mipmap.ic_micro);
    }

    /**
     * Releasing frees the native recorder, and nulling the field tells the next startRecord and
     * the help item that nothing is left to release.
     */
    private void releaseRecorder(){
        if (mediaRecorder != null){
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Asks before hiding. Confirming hides the word and sets an app-wide flag, so later hide
     * requests skip this dialog.
     */
    public void showHideTalkMetodikItemDialog(final int position) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle("Спрятать слово").setMessage("Вы действительно хотите спрятать слово? Оно не будет доступно до сброса прогресса в настройках.")
                .setPositiveButton("Спрятать", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                hideTalkMetodikItem(position);

                App.getInstance().setHideTalkMetodikItem(true);
                dialog.cancel();
            }
        }).setNegativeButton("Отмена",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = alert.create();
        dialog.show();
        // The dialog's buttons exist only after show, so their colors are set afterwards.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);

    }

    /**
     * Saves hide as 1 so the loading queries skip this word from then on, then removes its page;
     * position is an index into words.
     */
    public void hideTalkMetodikItem(int position) {
        Word word = Word.findById(Word.class, words.get(position).getWordId());
        word.setHide(1);
        word.save();

        pagerAdapter.removeView(viewPager, position);

        // If the only entry left is the sentinel, no words remain, so the empty layout replaces
        // the pager and audio and the recorder are stopped. Otherwise the pager moves to
        // currentWord.
        if (currentWord < words.size()) {
            // only the trailing empty word is left
            if (words.size() == 1 && words.get(0).getWordId() == -1 && mListener != null) {
                rootLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                audioPlayer.stop();
                releaseRecorder();
            } else {
                viewPager.setCurrentItem(currentWord);
            }

        }
    }

    /**
     * Handles a server word list. Each word missing from the store is saved under its server id,
     * and words are appended to the pages, only those of this division when divisionsId is
     * non-zero. Missing audio is then requested, the sentinel appended and the adapter refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiUpdateItemListSuccess(ApiUpdateItemListSuccess event) {
        Log.i("ItemResponse", event.getResponse().toString());
        // Words already loaded from the store are kept; a late list would add them again.
        if (words.size() > 0) return;
        ArrayList<Word> listNoAudio = new ArrayList<Word>();
        try {
            JSONObject jsonObject = event.getResponse().getJSONObject("result");
            JSONArray jsonArray = jsonObject.getJSONArray("words");

            Log.i("WordsCount", String.valueOf(jsonArray.length()));

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                int wordId = jsonObjectItem.getInt("id");
                String word = jsonObjectItem.getString("word");
                String translate = jsonObjectItem.getString("translation");
                String transcript = jsonObjectItem.getString("transcription");
                String sound = jsonObjectItem.getString("sound");
                int dicId = jsonObjectItem.getInt("dictionary");
                // optInt gives 0 when an entry has no division, so such a word never matches a
                // non-zero divisionsId.
                int divId = jsonObjectItem.optInt("division", 0);

                Word w = Word.findById(Word.class, wordId);

                // A word already in the store is used as stored; only new ones are saved.
                if (w == null) {
                    w = new Word(wordId, word, translate, sound, transcript, dicId, divId, dictionaryId);
                    // Setting the record id to the server id lets Word.findById with that id find
                    // the word later, here and in playWord.
                    w.setId((long) wordId);
                    w.save();
                    Log.i("SugarAppADD", word);
                }

                if (divisionsId != 0) {
                    if (divId == divisionsId) {
                        words.add(w);
                        if (w.getAudio() == null || w.getAudio().length == 0)
                            listNoAudio.add(w);
                    }
                } else {
                    words.add(w);
                    if (w.getAudio() == null || w.getAudio().length == 0)
                        listNoAudio.add(w);
                }


            }

            // Unlike onCreateView, this requests audio even when listNoAudio is empty.
            if (Helper.canILoadAudio()) {
                if (mListener != null) {
                    mListener.loadWordsSound(listNoAudio);
                }
            } else {
                Toast.makeText(App.getInstance(), "Вы подключены только к мобильным сетям", Toast.LENGTH_SHORT).show();
            }

            // add last empty word
            words.add(new Word(-1, "", ""));

            // Tells the pager to pick up the words appended to the list it already holds.
            pagerAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A network error only closes the progress dialog and leaves the page list unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolleyErrorEvent(VolleyErrorBase event) {
        if (mListener != null) {
            mListener.onDismissProgressDialog();
        }
    }

    /**
     * Replays the latest recording. outFile is set by startRecord, so this needs at least one
     * recording attempt first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayRecordEvent(OnPLayRecordEvent event) {
        audioPlayer.playRecord(outFile.getPath());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayWordAudioEvent(OnPlayWordAudioEvent event) {
        playWord(event.getWordId());
    }

    /**
     * Hides the word at once when the user has already confirmed once through the dialog, and asks
     * first otherwise. The event's getWordId value is passed on as the page position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveWordAtViewPager(OnRemoveWordAtViewPager event) {

        if (App.getInstance().isHideTalkMetodikItem())
            hideTalkMetodikItem(event.getWordId());
        else
            showHideTalkMetodikItemDialog(event.getWordId());
    }

    /**
     * Runs after the missing audio downloads and plays the word on the current page, whose audio
     * may now be in the store.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLoadWordsNoSound(OnFinishLoadWordsNoSound event) {
        playWord(words.get(currentWord).getWordId());
    }

    /**
     * Permission events are received but need no action here, because startRecord checks
     * permission on each tap.
     */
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
     * Throws a RuntimeException when the host does not implement the listener, since loading,
     * permissions and navigation all go through it.
     */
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
    public void onResume() {
        super.onResume();
        // Sets the toolbar icon each time the fragment returns to the foreground.
        if (mListener != null)
            mListener.setToolBarIcon(R.mipmap.ic_close);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Stops word playback when the fragment leaves the foreground; a recording in progress is not
     * stopped here.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("TalkFragment", "onPause");
        audioPlayer.stop();
    }

    /**
     * Callbacks the host activity must provide: the toolbar icon, the help and finish screens,
     * permission checks that return whether access is granted, downloading missing audio, and the
     * progress dialog.
     */
    public interface OnFragmentInteractionListener {

        void setToolBarIcon(int icon);

        void showMetodikDescriptionActivity(String type);

        void showWordsFinishFragment(int wordsCount, int wordsDone, int dictionaryId, int divisionsId, String fragmentName);

        boolean onAudioRecordPermissionRequested();

        boolean onExternalStoragePermissionRequested();

        void loadWordsSound(ArrayList<Word> list);

        void onShowProgressDialog();

        void onDismissProgressDialog();
    }

}
