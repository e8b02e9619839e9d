/*
 * Shows one dialog of an audio course as a list of text lines and plays that dialog's recording
 * with a play button, a seek bar and elapsed and remaining time labels. The dialog id from the
 * arguments drives everything: onCreateView loads the dialog and its lines from the database,
 * building and saving the lines from the dialog text the first time, and looks for the audio file
 * on disk. If the file is missing, it asks the host activity to download it, and the fragment
 * picks up the result or the error through its event-bus handlers. Playback shares the
 * mediaPlayer, isPlay and the seek bar between btnPlay, playAudio, the seek-bar listener and a 100
 * ms progress poller. The seek bar's progress is the playback position in milliseconds.
 */
package lv.zenvafen.sbrulv.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.adapters.AudioPhraseBookDialogItemAdapter;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.ApiAudioResponseEvent;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.models.AudioCourseDialog;
import lv.zenvafen.sbrulv.models.AudioCourseDialogItem;
import lv.zenvafen.sbrulv.utils.Helper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activities that contain this fragment must implement the
 * {@link AudioPhraseBookDialogFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class AudioPhraseBookDialogFragment extends EventBusFragment {

    /**
     * Narrowed from the long argument to int, the type the database lookups, the file helpers and
     * the listener take.
     */
    private int dialogId;

    private String title;
    private OnFragmentInteractionListener mListener;

    /**
     * Null until the first play and again after stop() or a failed prepare; btnPlay and playAudio
     * choose between creating and resuming by this.
     */
    private MediaPlayer mediaPlayer;

    private int startTime;
    private TextView tv_time_start, tv_time_finish;
    private SwipeRefreshLayout refreshLayout;
    private SeekBar audioProgress;
    private boolean isPlay; // to understand must player play after touch stop or not
    private AudioPhraseBookDialogItemAdapter audioPhraseBookDialogItemAdapter;

    /**
     * Set only when the database lookup in onCreateView finds the dialog; building the items from
     * its text needs it.
     */
    private AudioCourseDialog dialog;
    /**
     * The same list backs the adapter, so selection flags changed here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<AudioCourseDialogItem> items;

    /**
     * Null until the audio is found on disk or saved from a download; btnPlay does nothing while
     * it is null.
     */
    private File dialogMp3;

    private ImageView iv_play;
    private ListView listView;
    /**
     * -1 means no row is selected yet.
     */
    private int currentSelectedAudioModule = -1;

    /**
     * The id travels as a long under "dialogId" and is cast back to int in onCreate.
     */
    public static AudioPhraseBookDialogFragment newInstance(long dialogId) {
        AudioPhraseBookDialogFragment fragment = new AudioPhraseBookDialogFragment();
        Bundle args = new Bundle();
        args.putLong("dialogId", dialogId);
        fragment.setArguments(args);
        return fragment;
    }

    public AudioPhraseBookDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dialogId = (int) getArguments().getLong("dialogId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_audio_course_dialog, container, false);

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refreshLAyout);
        refreshLayout.setColorSchemeResources(R.color.color_audio_orange);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh loads nothing; the spinner is cleared at once.
                refreshLayout.setRefreshing(false);
            }
        });

        audioProgress = (SeekBar) v.findViewById(R.id.seekbar);
        audioProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is in milliseconds, since the max is set to the duration. With progress
                // 75000 of a 200000 duration, the start label gets 75 s (01:15) and the finish
                // label 125 s (02:05).
                if (mediaPlayer != null) {
                    setTime(tv_time_start, getTimeInSeconds(i));
                    int timeToFinish = mediaPlayer.getDuration() - i;

                    setTime(tv_time_finish, getTimeInSeconds(timeToFinish));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Pausing while the thumb is dragged stops the poller from moving it. isPlay is
                // left as it was, so onStopTrackingTouch knows whether to resume.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        pause();
                    }
                } else {
                    // With no player, the thumb snaps back to the start.
                    audioProgress.setProgress(0);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Resuming goes through playAudio, which seeks to the dragged position.
                if (isPlay) {
                    playAudio();
                }
            }
        });

        iv_play = (ImageView) v.findViewById(R.id.iv_play);
        // The tint is on the drawable, so it is reapplied whenever the image resource changes.
        iv_play.getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnPlay();
            }
        });
        tv_time_start = (TextView) v.findViewById(R.id.tv_time_start);
        tv_time_finish = (TextView) v.findViewById(R.id.tv_time_finish);

        listView = (ListView) v.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                // The previous row is cleared first, so only one row is ever marked selected.
                if (currentSelectedAudioModule >= 0) {
                    items.get(currentSelectedAudioModule).setSelected(false);
                }
                currentSelectedAudioModule = i;
                items.get(currentSelectedAudioModule).setSelected(true);
                audioPhraseBookDialogItemAdapter.notifyDataSetChanged();
            }
        });

        AudioCourseDialog dialog = AudioCourseDialog.findById(AudioCourseDialog.class, dialogId);
        if (dialog != null) {

            // Cached audio is used if present. Otherwise a download is requested only when
            // Helper.canILoadAudio allows it, and a toast is shown instead when it does not.
            dialogMp3 = Helper.readAudioOnFile(dialogId);
            if (dialogMp3 == null) {

                if (Helper.canILoadAudio()) {

                    if (mListener != null) {
                        // The event handlers below dismiss this dialog on success or on error.
                        showProgressDialog();
                        mListener.getAudio(dialog.getSoundName(), dialogId);
                    }
                } else {
                    dismissProgressDialog();
                    Toast.makeText(App.getInstance(), "Вы подключены только к мобильным сетям", Toast.LENGTH_SHORT).show();
                }
            }

            this.dialog = dialog;
        }

        items = (ArrayList<AudioCourseDialogItem>) AudioCourseDialogItem.find(AudioCourseDialogItem.class, "dialog_id = ?", String.valueOf(dialogId));
        Log.i("ItemsSize", String.valueOf(items.size()));

        if (items.size() == 0) {

            // Each CRLF-separated line of the dialog text becomes one row, either a title or a
            // pair split on " | ".
            String[] mass = this.dialog.getText().split("\\r\\n");
            Log.i("MassSize", String.valueOf(mass.length));
            long id = 0;
            for (int i = 0; i < mass.length; i++) {

                // The item id is derived so the same line always maps to the same row: the dialog
                // id in the high 32 bits and the line in the low ones, so no two dialogs share
                // one. A row found under that id is reused instead of saved again.
                id = ((long) dialogId << 32) + i;
                AudioCourseDialogItem item = AudioCourseDialogItem.findById(AudioCourseDialogItem.class, id);
                if (item == null) {

                    String[] strings = mass[i].split(" \\| ");
                    // A line whose first part reads the same in upper case is kept whole as a
                    // title. Otherwise "Good morning | reply" gives the two parts "Good morning"
                    // and "reply".
                    if (strings[0].equals(strings[0].toUpperCase())) { // if is all upper case

                        item = new AudioCourseDialogItem(dialogId, mass[i], null, "TYPE_TITLE");
                    } else {

                        item = new AudioCourseDialogItem(dialogId, strings[0], strings[1], "TYPE_ITEM");
                    }

                    // The id is set before saving so that findById at the lookup above finds this
                    // row next time.
                    item.setId(id);
                    item.save();
                }

                // Rows are added in text order, whether they were found or newly saved.
                items.add(item);
            }
        }

        audioPhraseBookDialogItemAdapter = new AudioPhraseBookDialogItemAdapter(items);
        listView.setAdapter(audioPhraseBookDialogItemAdapter);

        return v;
    }

    /**
     * Toggles play and pause and swaps the icon. The play icon gets a right padding of 11 dp
     * instead of 19 dp, while the other sides keep 19 dp.
     */
    public void btnPlay() {

        if (dialogMp3 == null) {
            return;
        }

        if (mediaPlayer != null) {

            if (!mediaPlayer.isPlaying()) {

                iv_play.setImageResource(R.drawable.player_pause);
                iv_play.setPadding((int) Helper.dpToPx(19), (int) Helper.dpToPx(19), (int) Helper.dpToPx(19), (int) Helper.dpToPx(19));
                playAudio();
                isPlay = true;
            } else {

                iv_play.setImageResource(R.drawable.player_play);
                iv_play.setPadding((int) Helper.dpToPx(19), (int) Helper.dpToPx(19), (int) Helper.dpToPx(11), (int) Helper.dpToPx(19));
                pause();
                isPlay = false;
            }
        } else {

            // The first press creates the player.
            playAudio();
            // A file that cannot be played leaves no player, and the play icon stays.
            if (mediaPlayer == null) {
                return;
            }
            iv_play.setImageResource(R.drawable.player_pause);
            iv_play.setPadding((int) Helper.dpToPx(19), (int) Helper.dpToPx(19), (int) Helper.dpToPx(19), (int) Helper.dpToPx(19));
            isPlay = true;
        }
        iv_play.getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);
    }

    public void playAudio() {

        try {
            if (mediaPlayer != null) {

                mediaPlayer.start();
                mediaPlayer.seekTo(audioProgress.getProgress());
                startPlayProgressUpdater();
            } else {

                stop();
                mediaPlayer = new MediaPlayer();

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        // On completion the labels and the seek bar go back to the start, and
                        // isPlay becomes false, so a later drag does not restart playback.
                        tv_time_start.setText("00:00");
                        setTime(tv_time_finish, getTimeInSeconds(mp.getDuration()));
                        audioProgress.setProgress(0);
                        iv_play.setImageResource(R.mipmap.ic_play);
                        iv_play.getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);
                        isPlay = false;
                    }
                });

                // The player reads through the file descriptor, and the stream is closed once
                // setDataSource has returned.
                try (FileInputStream fileInputStream = new FileInputStream(dialogMp3)) {
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                }

                // prepare blocks until the file is ready, and it throws IOException for unreadable
                // audio, which the catch below handles.
                mediaPlayer.prepare();
                mediaPlayer.start();

                // Setting the max to the duration in milliseconds makes the progress values
                // positions that can be passed to seekTo.
                audioProgress.setMax(mediaPlayer.getDuration());
                audioProgress.setProgress(audioProgress.getProgress());

                startPlayProgressUpdater();
            }
        } catch (IOException e) {
            e.toString();
            e.printStackTrace();
            // A player that failed to prepare is dropped, so the next play builds a new one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Fully tears down the player, so the next playAudio builds a new one from the file.
     */
    public void stop() {

        if (mediaPlayer != null) {

            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Keeps the position, so playAudio later resumes from the seek bar's progress.
     */
    public void pause() {

        if (mediaPlayer != null) {

            mediaPlayer.pause();
        }
    }

    /**
     * Each tick moves the seek bar to the current position, which fires onProgressChanged and so
     * also refreshes both time labels. The Handler posts to the looper of the calling thread.
     */
    public void startPlayProgressUpdater() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // re-posts itself every 100 ms while the player keeps playing
                Runnable notification = new Runnable() {
                    public void run() {

                        try {
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                                audioProgress.setProgress(mediaPlayer.getCurrentPosition());
                                startPlayProgressUpdater();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                new Handler().postDelayed(notification, 100);
            }
        }
    }

    /**
     * Updates the two time labels directly on the same 100 ms cadence for as long as the player is
     * playing.
     */
    public void startPlayTime() {

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {

                Runnable notification = new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (mediaPlayer.isPlaying()) {

                                int nowTime = mediaPlayer.getCurrentPosition();
                                setTime(tv_time_start, getTimeInSeconds(nowTime));
                                Log.i("tv_time_start", String.valueOf(nowTime));

                                int timeLeft = (mediaPlayer.getDuration() - nowTime);
                                setTime(tv_time_finish, getTimeInSeconds(timeLeft));
                                Log.i("tv_time_finish", String.valueOf(timeLeft));
                                startPlayTime();
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                };
                new Handler().postDelayed(notification, 100);
            }
        }
    }

    /**
     * Splits seconds into minutes and seconds: 125 gives minutes 2 and seconds 5, each formatted
     * by Helper.getFormatTime. Negative values leave the text unchanged.
     */
    public void setTime(TextView textView, int second) {

        if (second > 59) {
            int minutes = second / 60;
            int leftSecond = second % 60;
            String formattedMinutes = Helper.getFormatTime(minutes);
            String formattedSecond = Helper.getFormatTime(leftSecond);
            textView.setText(formattedMinutes + ":" + formattedSecond);
        } else if (second >= 0) {
            String formattedSecond = Helper.getFormatTime(second);
            textView.setText("00:" + formattedSecond);
        }
    }

    public int getTimeInSeconds(int millisec) {
        // Integer division truncates, so 1999 ms gives 1.
        return millisec / 1000;
    }

    /* Show custom progress dialog for showed info */
    public void showProgressDialog() {

        // The listener is null before onAttach and after onDetach, and the call is then skipped.
        if (mListener != null) {

            mListener.onShowProgressDialog();
        }
    }

    /* Dismiss custom progress dialog for showed info */
    public void dismissProgressDialog() {

        if (mListener != null) {

            mListener.onDismissProgressDialog();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes the attach fail at once.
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
        // Releasing the player here stops playback once the fragment leaves its activity.
        stop();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {

        void onShowProgressDialog();

        void onDismissProgressDialog();

        /**
         * Asks the host to fetch the named sound; the fragment receives the data through
         * onGetAudioSuccessEvent.
         */
        void getAudio(String soundName, int dialogId);

        void showVolleyErrorDialog(int color);
    }

    /**
     * Runs on the main thread. It saves the downloaded bytes under the event's id and keeps the
     * file, so the next press of play can use it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetAudioSuccessEvent(ApiAudioResponseEvent event) {

        dismissProgressDialog();
        dialogMp3 = Helper.saveAudioInFile((int) event.getWordId(), event.getData());
    }

    /**
     * Any error event closes the progress dialog and asks the host to show an error dialog tinted
     * orange.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolleyErrorEvent(VolleyErrorBase event) {

        dismissProgressDialog();
        if (mListener != null) {

            mListener.showVolleyErrorDialog(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange));
        }
    }
}
