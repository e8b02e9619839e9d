/*
 * Plays the audio of one stored phrase-book dialog and shows its text. On view creation the dialog
 * record is looked up by id and a cached audio file is read. If there is no cached file, the host
 * activity is asked to download one, and the file is written when the audio event arrives. The
 * play button, the SeekBar and a self-reposting 100 ms Handler loop all share one MediaPlayer,
 * whose positions are in milliseconds. The SeekBar max is set to the duration in milliseconds, so
 * bar progress and player position use the same units. Detaching releases the player.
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
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.EventBusFragment;
import lv.zenvafen.sbrulv.events.ApiAudioResponseEvent;
import lv.zenvafen.sbrulv.events.VolleyErrorBase;
import lv.zenvafen.sbrulv.models.AudioCourseDialog;
import lv.zenvafen.sbrulv.utils.Helper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioTeacherDialogFragment extends EventBusFragment {

    private SeekBar         audioProgress;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView        tv_text;
    private ImageView       iv_play;
    private TextView        tv_time_start;
    private TextView        tv_time_finish;
    private String          title;

    /**
     * startTime is never read or written.
     */
    private int startTime;
    /**
     * Narrowed from the long argument in onCreate; used both for the database lookup and as the
     * audio file key.
     */
    private int   dialogId;

    private MediaPlayer     mediaPlayer;
    private AudioCourseDialog dialog;
    private File            dialogMp3;
    /**
     * Remembers whether the user wants playback, so that releasing a seek drag resumes only if
     * audio was playing before.
     */
    private boolean         isPlay;

    private OnFragmentInteractionListener   mListener;

    public AudioTeacherDialogFragment() {
    }

    public static AudioTeacherDialogFragment newInstance(long dialogId) {
        AudioTeacherDialogFragment fragment = new AudioTeacherDialogFragment();
        Bundle                     arguments = new Bundle();

        arguments.putLong("dialogId", dialogId);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Casts to int, so an id above Integer.MAX_VALUE would wrap.
            dialogId = (int) getArguments().getLong("dialogId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View           view = inflater.inflate(R.layout.fragment_audio_teacher_dialog, container, false);
        AudioCourseDialog dialog = null;

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLAyout);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_audio_orange);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        tv_text = (TextView) view.findViewById(R.id.tv_text);
        audioProgress = (SeekBar) view.findViewById(R.id.seekbar);
        audioProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restarts playback from the dragged position, because playAudio seeks to the
                // bar's progress.
                if(isPlay) {
                    playAudio();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses during a drag so the progress updater loop stops overwriting the thumb.
                // Without a player, the bar snaps back to 0 because there is nothing to seek in.
                if(mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }else {
                    audioProgress.setProgress(0);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(mediaPlayer != null) {
                    // Progress is in milliseconds. For example, with a 95000 ms duration and
                    // progress 30000, the labels get 30 s elapsed and 65 s remaining. This also
                    // fires when the updater loop moves the bar, which keeps the labels current
                    // during playback.
                    setTime(tv_time_start, getTimeInSeconds(progress));
                    int left = mediaPlayer.getDuration() - progress;
                    setTime(tv_time_finish, getTimeInSeconds(left));
                }
            }
        });
        iv_play = (ImageView) view.findViewById(R.id.iv_play);
        iv_play.getDrawable()
                .setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPlay();
            }
        });
        tv_time_start = (TextView) view.findViewById(R.id.tv_time_start);
        tv_time_finish = (TextView) view.findViewById(R.id.tv_time_finish);

        // This local dialog shadows the field; the field is assigned only when the record exists,
        // so an unknown id leaves it null and the text empty.
        dialog = AudioCourseDialog.findById(AudioCourseDialog.class, dialogId);
        if (dialog != null) {
            dialogMp3 = Helper.readAudioOnFile(dialogId);
            if (dialogMp3 == null) {
                // When Helper.canILoadAudio returns false, only a toast is shown and no download
                // is requested. dialogMp3 then stays null, so the play button does nothing.
                if (Helper.canILoadAudio()) {
                    if (mListener != null) {
                        showProgressDialog();
                        // The downloaded bytes come back through onGetAudioSuccessEvent.
                        mListener.getAudio(dialog.getSoundName(), dialogId);
                    }
                }else {
                    Toast.makeText(App.getInstance(), "Вы подключены только к мобильным сетям", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            this.dialog = dialog;
            tv_text.setText(this.dialog.getText());
        }
        return view;
    }

    /**
     * Toggles between play and pause and swaps the icon. The play icon gets an 11 dp right inset
     * where the pause icon gets 19 dp on every side. The orange tint is reapplied at the end
     * because setImageResource installs a fresh, untinted drawable.
     */
    public void btnPlay() {
        if(dialogMp3 == null){
            return;
        }
        if(mediaPlayer != null) {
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
        }else {
            playAudio();
            // A file that cannot be played leaves no player, and the play icon stays.
            if(mediaPlayer == null){
                return;
            }
            iv_play.setImageResource(R.drawable.player_pause);
            iv_play.setPadding((int) Helper.dpToPx(19), (int) Helper.dpToPx(19),
                               (int) Helper.dpToPx(19), (int) Helper.dpToPx(19));
            isPlay = true;
        }
        iv_play.getDrawable()
                .setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);
    }
    /**
     * A player that already exists is resumed from the SeekBar position. Otherwise the player is
     * built from the cached file: its data source is the file descriptor, it is prepared
     * synchronously, and it starts from the beginning. The bar max is then set to the duration. An
     * IOException from opening or preparing the file is printed and the player released, so the
     * next press builds a new one.
     */
    public void playAudio() {
        try {
            if (mediaPlayer != null) {
                // Seeking after start applies a position the user dragged to while paused.
                mediaPlayer.start();
                mediaPlayer.seekTo(audioProgress.getProgress());
                startPlayProgressUpdater();
                return;
            }
            // mediaPlayer is always null on this path, so this does nothing here.
            stop();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // Resets the UI to the start on natural end. Clearing isPlay stops a later drag
                // release from restarting playback; the MediaPlayer is kept for reuse.
                public void onCompletion(MediaPlayer mediaPlayer) {
                    tv_time_start.setText("00:00");
                    setTime(tv_time_finish, getTimeInSeconds(mediaPlayer.getDuration()));
                    audioProgress.setProgress(0);
                    iv_play.setImageResource(R.mipmap.ic_play);
                    iv_play.getDrawable()
                            .setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.color_audio_orange), PorterDuff.Mode.SRC_IN);
                    isPlay = false;
                }
            });
            try (FileInputStream fin = new FileInputStream(dialogMp3)) {
                mediaPlayer.setDataSource(fin.getFD());
            }

            mediaPlayer.prepare();
            mediaPlayer.start();

            audioProgress.setMax(mediaPlayer.getDuration());
            audioProgress.setProgress(audioProgress.getProgress());
            startPlayProgressUpdater();


        } catch (IOException e) {
            e.toString();
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Releases native player resources and nulls the field, so the next playAudio builds a fresh
     * player.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void pause() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    /**
     * Each run posts exactly one follow-up, so one loop exists per call and it ends once the
     * player is no longer playing. Pausing therefore ends the loop, and playAudio starts a new
     * one. The Handler binds to the calling thread's looper.
     */
    public void startPlayProgressUpdater() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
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
            new Handler().postDelayed(notification, 100);
        }
    }

    /**
     * Same 100 ms self-reposting loop as the progress updater, but it writes both time labels
     * directly and logs the raw positions.
     */
    public void startPlayTime() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    try {
                        if (mediaPlayer.isPlaying()) {
                           int current = mediaPlayer.getCurrentPosition();

                            setTime(tv_time_start, getTimeInSeconds(current));
                            Log.i("tv_time_start", String.valueOf(current));
                            int left = mediaPlayer.getDuration() - current;
                            setTime(tv_time_finish, getTimeInSeconds(left));
                            Log.i("tv_time_finish", String.valueOf(left));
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
    /**
     * Takes whole seconds and formats them as minutes and seconds. For example, 125 gives m = 2
     * and sec = 5, each passed through Helper.getFormatTime and joined by a colon. Values from 0
     * to 59 get a literal "00:" prefix. Negative values leave the label unchanged, and minutes are
     * never split into hours.
     */
    public void setTime(TextView tv_time, int time) {
        int second = time;
        String dialogTime;
        if (second > 59) {
            int m = second / 60;
            int sec = second % 60;
            dialogTime = Helper.getFormatTime(m) + ":" + Helper.getFormatTime(sec);
            tv_time.setText(dialogTime);
        }else if(second >= 0) {
            dialogTime = "00:" + Helper.getFormatTime(second);
            tv_time.setText(dialogTime);
        }
    }

    public int getTimeInSeconds(int time) {
        // Integer division truncates, so 1999 ms gives 1 s.
        return time / 1000;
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
        // Releasing the player here ends playback once the fragment leaves its activity. It also
        // lets any pending updater run see a null player and stop through its catch.
        stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetAudioSuccessEvent(ApiAudioResponseEvent event) {
        dismissProgressDialog();
        // Writes the downloaded bytes under the event's id rather than dialogId. After this,
        // btnPlay can create the player.
        dialogMp3  = Helper.saveAudioInFile((int) event.getWordId(), event.getData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiVolleyErrorEvent(VolleyErrorBase event) {
        dismissProgressDialog();
        if (mListener != null) {
            mListener.showApiVolleyErrorDialog(event);
        }
    }

    /**
     * Host-side operations: the progress spinner, the audio download, and the error dialog.
     */
    public interface OnFragmentInteractionListener {

        void onShowProgressDialog();

        void onDismissProgressDialog();

        void getAudio(String audioName, int audioId);

        void showApiVolleyErrorDialog(VolleyErrorBase event);

    }
}
