/*
 * Shows one stored audio-course dialog as a list of text lines beside an MP3 player with a seek
 * bar, a play button, and elapsed and remaining time labels. When the view is built it loads the
 * dialog record by dialogId and looks for its MP3 through Helper. If none is found and
 * Helper.canILoadAudio() allows it, it asks the host to fetch the file; the bytes come back
 * through ApiAudioResponseEvent and are written to a file that becomes dialogMp3. Playback runs
 * through btnPlay, playAudio and a 100 ms progress poller that moves the seek bar, and the bar's
 * listener refreshes the time labels. The host must implement OnFragmentInteractionListener, and
 * the player is released on detach.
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
import lv.zenvafen.sbrulv.adapters.AudioCourseDialogItemAdapter;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.ApiAudioResponseEvent;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.models.AudioCourseDialog;
import lv.zenvafen.sbrulv.models.AudioCourseDialogItem;
import lv.zenvafen.sbrulv.utils.Helper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AudioCourseDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AudioCourseDialogFragment extends EventBusFragment {
    /**
     * Host activity, set in onAttach and cleared in onDetach; every call through it is guarded
     * against null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Stays null unless the record for dialogId is found in onCreateView.
     */
    private AudioCourseDialog dialog;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private SeekBar audioProgress;
    private ImageView iv_play;
    private TextView tv_time_start, tv_time_finish;
    /**
     * Read from the arguments in onCreate, and 0 when none were given. It is cast to int for the
     * file lookup and for new item rows.
     */
    private long dialogId;
    private MediaPlayer mediaPlayer;
    /**
     * Local MP3 for the dialog. It is null until a cached file is found or a download is saved,
     * and while it is null the play button does nothing.
     */
    private File dialogMp3;
    private ArrayList<AudioCourseDialogItem> items;
    private AudioCourseDialogItemAdapter audioCourseDialogItemAdapter;
    /**
     * Index of the highlighted line in items, or -1 when no line is highlighted.
     */
    private int currentSelectedAudioModule = -1;
    /**
     * Whether the user last asked to play; when a seek drag ends, playback resumes only if this is
     * true.
     */
    private boolean isPlay;

    public AudioCourseDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AudioCourseDialogFragment.
     */
    public static AudioCourseDialogFragment newInstance(long dialogId) {
        AudioCourseDialogFragment fragment = new AudioCourseDialogFragment();
        Bundle args = new Bundle();

        // Read back under the same key in onCreate.
        args.putLong("dialogId", dialogId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            dialogId = getArguments().getLong("dialogId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_audio_course_dialog, container, false);
        refreshLayout = view.findViewById(R.id.refreshLAyout);
        refreshLayout.setColorSchemeResources(R.color.color_audio_orange);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down only hides the spinner again; nothing is reloaded.
                refreshLayout.setRefreshing(false);
            }
        });

        audioProgress = view.findViewById(R.id.seekbar);
        audioProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds because playAudio sets the bar's max to the track
                // duration. For a 95000 ms track at progress 30000, the start label gets 30 s and
                // the finish label gets 65 s, which setTime splits into 1 minute and 5 seconds.
                if (mediaPlayer != null) {

                    setTime(tv_time_start, getTimeInSeconds(progress));

                    int delta = mediaPlayer.getDuration() - progress;
                    setTime(tv_time_finish, getTimeInSeconds(delta));

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing during the drag stops the progress poller, which reposts only while
                // playing, so it cannot move the thumb under the user's finger. With no player
                // yet, the thumb is pushed back to 0.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                } else {
                    audioProgress.setProgress(0);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Resuming goes through playAudio's existing-player branch, which seeks to the
                // position where the thumb was released.
                if (isPlay) {
                    playAudio();
                }
            }
        });
        iv_play = (ImageView) view.findViewById(R.id.iv_play);
        // Tints the play icon orange. btnPlay and the completion listener reapply the tint after
        // each image swap, because a newly set drawable comes without it.
        iv_play.getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPlay();
            }
        });

        tv_time_start = (TextView) view.findViewById(R.id.tv_time_start);
        tv_time_finish = (TextView) view.findViewById(R.id.tv_time_finish);

        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only one line is marked selected: the old one is cleared before the new one is
                // set, and then the adapter is told to redraw.
                if (currentSelectedAudioModule >= 0) {
                    items.get(currentSelectedAudioModule).setSelected(false);
                }

                currentSelectedAudioModule = position;
                items.get(currentSelectedAudioModule).setSelected(true);

                audioCourseDialogItemAdapter.notifyDataSetChanged();
            }
        });
        // This local shadows the field, which is assigned only when the record exists.
        AudioCourseDialog dialog = AudioCourseDialog.findById(AudioCourseDialog.class, dialogId);
        if (dialog != null) {
            // Looks for an already stored MP3 by the dialog id; a null result leads to the
            // download branch below.
            dialogMp3 = Helper.readAudioOnFile((int) dialogId);

            if (dialogMp3 == null) {
                // The request is made only when Helper allows loading and a host is attached. The
                // progress dialog shown here is closed by whichever of onGetAudioSuccessEvent or
                // onVolleyErrorEvent arrives.
                if (Helper.canILoadAudio()) {
                    if (mListener != null) {
                        showProgressDialog();
                        mListener.getAudio(dialog.getSoundName(), dialogId);
                    }
                } else {
                    // When loading is not allowed, only a short toast is shown and dialogMp3 stays
                    // null.
                    Toast.makeText(App.getInstance(), "Вы подключены только к мобильным сетям", Toast.LENGTH_SHORT).show();
                }
            }
            this.dialog = dialog;
        }
        String line;
        String items_array[];


        // Stored rows for this dialog are used as they are; the text is parsed only when none
        // exist.
        items = (ArrayList) AudioCourseDialogItem.find(AudioCourseDialogItem.class, "dialog_id = ?", String.valueOf(dialogId));
        Log.i("ItemsSize", String.valueOf(items.size()));
        if (items.size() == 0) {
            items = new ArrayList<>();
            line = this.dialog.getText();
            // The text holds one row per CRLF-separated line. Only rows containing ' | ' become
            // items, split into their two sides, so 'A | B' gives 'A' and 'B'. Skipped rows still
            // advance i, so each id keeps the row's position in the text.
            String lines[] = line.split("\\r\\n");

            for (int i = 0; i < lines.length; i++) {
                if (lines[i].contains(" | ")) {
                    items_array = lines[i].split(" \\| ");
                    // The item id is derived, the dialog id in the high 32 bits and the line in the
                    // low ones, so no two dialogs share one. Reusing a saved row with that id avoids
                    // duplicates on later opens.
                    long id = (dialogId << 32) + i;
                    AudioCourseDialogItem item;

                    Log.i("AudioCourseDialogItem", items_array[0] + " " + items_array[1]);
                    // For dialog 3 and row 2 the id is (3 << 32) + 2 = 12884901890.
                    item = AudioCourseDialogItem.findById(AudioCourseDialogItem.class, id);
                    if (item == null) {
                        item = new AudioCourseDialogItem((int) dialogId, items_array[0], items_array[1]);
                        item.setId(id);
                        item.save();
                    }
                    items.add(item);
                }
            }
        }
        audioCourseDialogItemAdapter = new AudioCourseDialogItemAdapter(items);
        listView.setAdapter(audioCourseDialogItemAdapter);
        return view;
    }

    /**
     * Toggles playback from the play button. With a player it pauses or resumes and swaps the icon
     * and its padding. On the first press it builds the player through playAudio and switches to
     * the pause icon only if a player was created. isPlay records the choice so a seek can resume
     * playback.
     */
    public void btnPlay() {
        // No file is available yet, either because it is still downloading or because loading was
        // not allowed, so the press is ignored.
        if (dialogMp3 == null) return;
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                iv_play.setImageResource(R.drawable.player_pause);
                iv_play.setPadding((int) Helper.dpToPx(19), (int) Helper.dpToPx(19),
                        (int) Helper.dpToPx(19), (int) Helper.dpToPx(19));
                playAudio();
                isPlay = true;
            } else {
                iv_play.setImageResource(R.drawable.player_play);
                iv_play.setPadding((int) Helper.dpToPx(19), (int) Helper.dpToPx(19),
                        (int) Helper.dpToPx(11), (int) Helper.dpToPx(19));
                pause();
                isPlay = false;
            }
        } else {

            playAudio();
            // A file that cannot be played leaves no player, and the play icon stays.
            if (mediaPlayer == null) return;
            iv_play.setImageResource(R.drawable.player_pause);
            iv_play.setPadding((int) Helper.dpToPx(19), (int) Helper.dpToPx(19),
                    (int) Helper.dpToPx(19), (int) Helper.dpToPx(19));
            isPlay = true;
        }
        iv_play.getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);
    }

    /**
     * With an existing player, this resumes and seeks to the seek bar position. Otherwise it
     * builds and prepares a new player from dialogMp3. On IOException that player is released.
     */
    public void playAudio() {
        try {
            if (mediaPlayer != null) {
                // start comes before seekTo, so playback resumes at the thumb position, which may
                // differ from the paused position after a drag.
                mediaPlayer.start();
                mediaPlayer.seekTo(audioProgress.getProgress());
                startPlayProgressUpdater();
            } else {

                stop();
                mediaPlayer = new MediaPlayer();
                // On completion the player is kept, so the next press takes the resume branch from
                // position 0, which this listener sets on the bar.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        tv_time_start.setText("00:00");
                        setTime(tv_time_finish, getTimeInSeconds(mp.getDuration()));
                        audioProgress.setProgress(0);
                        iv_play.setImageResource(R.mipmap.ic_play);
                        iv_play.getDrawable().setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);
                        isPlay = false;
                    }
                });
                try (FileInputStream fis = new FileInputStream(dialogMp3)) {
                    mediaPlayer.setDataSource(fis.getFD());
                }
                // prepare is synchronous and runs on the calling thread, here the main thread,
                // until the file is ready.
                mediaPlayer.prepare();
                mediaPlayer.start();
                // From here on the bar works in milliseconds, which getTimeInSeconds turns into
                // whole seconds.
                audioProgress.setMax(mediaPlayer.getDuration());
                audioProgress.setProgress(audioProgress.getProgress());
                startPlayProgressUpdater();
            }

        } catch (IOException e) {
            e.toString();
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Stops, resets and releases the player, then drops it so the next playAudio builds a new one.
     * It does nothing when there is no player.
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
     * Keeps the player and its position, so a later playAudio resumes it.
     */
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Polls playback every 100 ms: each posted task moves the bar to the current position and
     * schedules the next task, and the chain ends once the player is no longer playing. Setting
     * the bar also fires onProgressChanged, which refreshes the time labels.
     */
    public void startPlayProgressUpdater() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                Runnable notification = new Runnable() {
                    public void run() {
                        // If the player was released and set to null in between, the resulting
                        // exception is caught and no further task is posted.
                        try {

                            if (mediaPlayer.isPlaying()) {
                                audioProgress.setProgress(mediaPlayer.getCurrentPosition());
                                startPlayProgressUpdater();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The Handler is bound to the looper of the calling thread, here the main thread,
                // so the task can update the views.
                new Handler().postDelayed(notification, 100);
            }
        }
    }

    /**
     * Writes seconds as minutes and seconds, each part passed through Helper.getFormatTime; 125
     * becomes 2 and 5. Negative values leave the text unchanged.
     */
    public void setTime(TextView tv, int second) {
        if (second > 59) {

            int displaySeconds = second % 60;
            int displayMinute = second / 60;
            tv.setText(Helper.getFormatTime(displayMinute) + ":" + Helper.getFormatTime(displaySeconds));
        } else if (second >= 0) {
            tv.setText("00:" + Helper.getFormatTime(second));
        }
    }

    /**
     * Integer division truncates, so 1999 ms counts as 1 second.
     */
    public int getTimeInSeconds(int mielis) {
        return mielis / 1000;
    }

    /**
     * Looks for audioCourse<dialogId>.mp3 in an audioCourse folder under the app's private files
     * directory. If a regular file is there, it keeps it as dialogMp3 and returns true.
     */
    public boolean readFile() {
        File sdCard = new File(App.getInstance().getFilesDir() + "/audioCourse/");
        File file = new File(sdCard, "audioCourse" + dialogId + ".mp3");
        if (file.exists() && file.isFile()) {
            Log.i("audioCourseMp3", "файл найден" + file.getAbsolutePath());
            dialogMp3 = file;
            return true;
        }
        return false;
    }

    public void showProgressDialog() {
        if (mListener != null) {
            mListener.onShowProgressDialog();
        }
    }

    public void dismissProgressDialog() {
        if (mListener != null) {
            mListener.onDismissProgressDialog();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails at once with a
        // RuntimeException.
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
        // Releasing the player here stops the audio once the fragment leaves its host.
        stop();
    }

    /**
     * Delivered on the main thread. It closes the progress dialog, stores the downloaded bytes
     * under the event's id, and keeps the returned file so the play button starts working.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetAudioSuccessEvent(ApiAudioResponseEvent event) {
        dismissProgressDialog();
        Log.i("audio[]", String.valueOf(event.getData().length));
        dialogMp3 = Helper.saveAudioInFile((int) event.getWordId(), event.getData());
    }

    /**
     * Any API error closes the progress dialog and lets the host show an error dialog in this
     * screen's orange.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolleyErrorEvent(VolleyErrorBase event) {
        dismissProgressDialog();
        if (mListener != null) {
            mListener.showVolleyErrorDialog(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange));
        }
    }

    /**
     * Host contract. After getAudio, the fragment relies on ApiAudioResponseEvent or
     * VolleyErrorBase to close the progress dialog.
     */
    public interface OnFragmentInteractionListener {
        void onShowProgressDialog();

        void onDismissProgressDialog();

        void showVolleyErrorDialog(int themeColor);


        void getAudio(String mp3Name, long dialogId);

    }
}
