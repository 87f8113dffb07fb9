/*
 * Plays one of four remote audio tracks with play/pause, stop, next and previous buttons and a
 * seek bar. The host RadioActivity's live stream is switched off while a track plays and back on
 * when it pauses or stops. The hidden title text is the shared state: getURL maps it to a track
 * address, and forwardFunction and backwardFunction rotate it through farah, hezen, majed and nour
 * and rebuild the player. A phone listener is registered during playback so a ringing call pauses
 * the track, and playCycle polls the player once a second to move the seek bar. The host must be a
 * RadioActivity, since the handlers cast to it.
 */
package TorviRo;

import OtherClasses.Constants;
import OtherClasses.GlobalFunctions;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.SawtelRab.eSnipeDevelopment.RadioActivity;
import com.SawtelRab.shoutcast.R;
import com.squareup.picasso.Picasso;

public class ForthFragment extends Fragment {

    TextView TitleView;
    TextView TitleView2;
    ImageView BackgroundView;
    ImageView CenterView;
    ImageButton PlayPauseButton;
    ImageButton BackwardButton;
    ImageButton ForwardButton;
    /**
     * Null until the first play tap or track change, and set back to null after stop or detach; a
     * non-null player may be playing, paused or created but not yet started.
     */
    MediaPlayer mp;
    AudioManager audioManager;
    /**
     * Holds the listener last built by RegisterPhoneListener, so each unregister call that passes
     * this field removes that same instance.
     */
    PhoneStateListener phoneStateListener;
    SeekBar ProgressSeekBar;
    // Created with the fragment, as forwardFunction and backwardFunction can create mp first.
    Handler handler = new Handler();
    /**
     * Replaced on every playCycle tick; only the newest posted callback is referenced.
     */
    Runnable runnable;
    /**
     * Its text selects both the address getURL returns and the next or previous track in the
     * rotation.
     */
    TextView HiddenTitleView;
    ImageButton StopButton;


    View rosaryview;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rosaryview = inflater.inflate(R.layout.rosary_fragment, container, false);

        // Without a connection, none of the views are looked up and no listener is set, so the
        // buttons do nothing and these fields stay null.
        if (!GlobalFunctions.InternetConnectionDetectionApp(getActivity())) {
            GlobalFunctions.WifishowAlertDialog(getActivity());
        } else {
            BackgroundView = (ImageView) rosaryview.findViewById(R.id.background_img);
            CenterView = (ImageView) rosaryview.findViewById(R.id.center_img);
            TitleView = (TextView) rosaryview.findViewById(R.id.title_txt);
            TitleView2 = (TextView) rosaryview.findViewById(R.id.title2_txt);
            PlayPauseButton = (ImageButton) rosaryview.findViewById(R.id.play_btn);
            StopButton = (ImageButton) rosaryview.findViewById(R.id.stop_btn);
            ForwardButton = (ImageButton) rosaryview.findViewById(R.id.forward_btn);
            BackwardButton = (ImageButton) rosaryview.findViewById(R.id.backward_btn);
            ProgressSeekBar = (SeekBar) rosaryview.findViewById(R.id.progress_seekbar);
            HiddenTitleView = (TextView) rosaryview.findViewById(R.id.hiddentitle_txt);

            // Only the exact large size class gets the big background; extra large screens get the
            // small one.
            if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                Picasso.with(getContext()).load(Constants.BackgroundImageBig).into(BackgroundView);
            } else {
                Picasso.with(getContext()).load(Constants.BackgroundImageSmall).into(BackgroundView);
            }

            PlayPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mp == null) {
                            // The player is created lazily for the track named in HiddenTitleView.
                            mp = MediaPlayer.create(rosaryview.getContext(),getURL());
                        }

                        // The maximum and the listener are reset on every tap. The maximum is the
                        // player's duration in milliseconds, the same unit playCycle writes. If
                        // create returned null, this line throws, and the catch below leaves the
                        // button and the radio as they were.
                        ProgressSeekBar.setMax(mp.getDuration());
                        ProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Only drags by the user seek, so the progress written by
                                // playCycle does not feed back into seekTo.
                                if (fromUser && mp != null){
                                    mp.seekTo(progress);
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        });

                        // Pausing turns the radio back on through startStream(1), and starting
                        // calls stopStream(1) first, so the radio is stopped before the track
                        // begins.
                        if (mp.isPlaying()) {
                            ((RadioActivity)getActivity()).startStream(1);
                            PlayPauseButton.setImageResource(R.drawable.play);
                            mp.pause();
                            UnregisterPhoneListener(phoneStateListener);
                        } else {
                            ((RadioActivity)getActivity()).stopStream(1);
                            PlayPauseButton.setImageResource(R.drawable.pause);
                            mp.start();
                            // Starts the once-a-second seek bar updates; they end by themselves at
                            // the first tick after the player stops playing.
                            playCycle();
                            RegisterPhoneListener(phoneStateListener);
                        }
                    } catch(Exception e){e.printStackTrace();}

                }
            });

            StopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mp != null && mp.isPlaying())
                    {
                        ((RadioActivity)getActivity()).startStream(1);
                        PlayPauseButton.setImageResource(R.drawable.play);
                        mp.stop();
                        ProgressSeekBar.setProgress(0);
                        // The player is released and nulled, so the next play tap creates a new
                        // one from the current title and starts from the beginning.
                        mp.release();
                        mp = null;
                        UnregisterPhoneListener(phoneStateListener);

                    }
                    else if (mp != null)
                    {
                        // Pausing already turned the radio back on and removed the phone listener.
                        mp.release();
                        mp = null;
                        ProgressSeekBar.setProgress(0);
                    }
                }
            });

            ForwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forwardFunction();
                }
            });

            BackwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backwardFunction();
                }
            });
        }
            return rosaryview;
            }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {

            // Runs whenever the pager changes this page's visibility; before the view is inflated
            // or when there is no activity, the call throws and the catch ignores it.
            setCenterView();

        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A playing track is stopped as with the stop button; a paused one is only released.
        if (mp != null && mp.isPlaying())
        {
            ((RadioActivity)getActivity()).startStream(1);
            PlayPauseButton.setImageResource(R.drawable.play);
            mp.stop();
            ProgressSeekBar.setProgress(0);
            mp.release();
            mp = null;
            UnregisterPhoneListener(phoneStateListener);

        }
        else if (mp != null)
        {
            mp.release();
            mp = null;
        }
    }

    public void RegisterPhoneListener(PhoneStateListener phoneStateListener) {

        // keep the registered listener so it can be removed later
        this.phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incommingNumber) {

                // pause playback when the phone starts ringing
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    ((RadioActivity)getActivity()).startStream(1);
                    PlayPauseButton.setImageResource(R.drawable.play);
                    mp.pause();
                    // Unregisters itself after the first ring, so a later ring while paused does
                    // nothing until a play tap registers a new listener.
                    UnregisterPhoneListener(this);

                }
                super.onCallStateChanged(state, incommingNumber);
            }
        };

        TelephonyManager mgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if(mgr != null) {
            // If the telephony service is missing, no listener is registered and incoming calls do
            // not pause the track.
            mgr.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public void UnregisterPhoneListener(PhoneStateListener phoneStateListener)
    {
        TelephonyManager telephonyManager = ((TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null)
        {
            // LISTEN_NONE stops all events for that listener instance.
            telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
        }
    }

    private void playCycle() {
        if (mp != null)
        {
            // The position is in milliseconds, the same unit as the maximum set from getDuration.
            ProgressSeekBar.setProgress(mp.getCurrentPosition());

            if(mp.isPlaying()) {
                Log.d("Progresss", "YESSSSS");
                runnable = new Runnable() {
                    public void run() {
                        playCycle();
                    }
                };
                // Reschedules itself one second later only while playing. Because it reads the
                // field mp on each tick, the chain keeps following a new player created by a track
                // change.
                handler.postDelayed(runnable, 1000);
            }else {
                Log.d("Progresss", "NOOOOOO");
            }
        }
    }

    /**
     * Maps the hidden title to its track address and returns null for any other text; for example,
     * the text hezen gives the HezenUrl address.
     */
    private Uri getURL(){
        Uri url= null;
        String ttl = HiddenTitleView.getText().toString();

        if (ttl.equals("farah"))
        {
            url = Uri.parse(Constants.FarahUrl);
        }

        else if (ttl.equals("hezen"))
        {
            url = Uri.parse(Constants.HezenUrl);
        }

        else if (ttl.equals("majed"))
        {
            url = Uri.parse(Constants.MajedUrl);
        }

        else if (ttl.equals("nour"))
        {
            url = Uri.parse(Constants.NourUrl);
        }

        return url;
    }

    /**
     * Rotates to the next track: farah to hezen, hezen to majed, majed to nour and nour back to
     * farah. The current player is released either way, but only a playing one is restarted on the
     * new track. A paused or missing player leaves a new, unstarted player for the play button.
     */
    private void forwardFunction()
    {
        String ttl = HiddenTitleView.getText().toString();

        boolean Playing = false;
        if (mp != null && mp.isPlaying())
        {
            mp.stop();
            mp.release();
            ProgressSeekBar.setProgress(0);

            // Remembers the playing state, since the old player cannot be asked after release.
            Playing = true;
        }
        else if (mp != null)
        {
            mp.release();
        }

        if (ttl.equals("farah"))
        {
            TitleView.setText("أسرار الحزن");
            TitleView2.setText("Secrets of Grief");
            HiddenTitleView.setText("hezen");
            CenterView.setImageResource(R.drawable.hezen);

        }

        else if (ttl.equals("hezen"))
        {
            TitleView.setText("أسرار المجد");
            TitleView2.setText("Secrets of Glory");
            HiddenTitleView.setText("majed");
            CenterView.setImageResource(R.drawable.majed);
        }

        else if (ttl.equals("majed"))
        {
            TitleView.setText("أسرار النور");
            TitleView2.setText("Secrets of Light");
            HiddenTitleView.setText("nour");
            CenterView.setImageResource(R.drawable.nour);
        }

        else if (ttl.equals("nour"))
        {
            TitleView.setText("أسرار الفرح");
            TitleView2.setText("Secrets of Joy");
            HiddenTitleView.setText("farah");
            CenterView.setImageResource(R.drawable.farah);
        }

        // Created even when nothing was playing, so mp is non-null afterwards unless create fails.
        mp = MediaPlayer.create(rosaryview.getContext(), getURL());

        if(Playing && mp != null)
        {
            // No new playCycle call is needed, because the chain posted for the old player picks
            // up this one on its next tick.
            ProgressSeekBar.setMax(mp.getDuration());
            mp.start();
        }
        else if (Playing)
        {
            // The new track could not be opened, so the state is set back as the stop button does.
            ((RadioActivity)getActivity()).startStream(1);
            PlayPauseButton.setImageResource(R.drawable.play);
            UnregisterPhoneListener(phoneStateListener);
        }
    }

    /**
     * Mirrors forwardFunction in the other direction: farah to nour, nour to majed, majed to hezen
     * and hezen to farah, with the same release, restart and failure rules.
     */
    private void backwardFunction()

    {
        String ttl = HiddenTitleView.getText().toString();
        boolean Playing = false;
        if (mp != null && mp.isPlaying())
        {
            mp.stop();
            mp.release();
            ProgressSeekBar.setProgress(0);
            Playing = true;
        }
        else if (mp != null)
        {
            mp.release();
        }

        if (ttl.equals("farah"))
        {
            TitleView.setText("أسرار النور");
            TitleView2.setText("Secrets of Light");
            HiddenTitleView.setText("nour");
            CenterView.setImageResource(R.drawable.nour);

        }

        else if (ttl.equals("hezen"))
        {
            TitleView.setText("أسرار الفرح");
            TitleView2.setText("Secrets of Joy");
            HiddenTitleView.setText("farah");
            CenterView.setImageResource(R.drawable.farah);
        }

        else if (ttl.equals("majed"))
        {
            TitleView.setText("أسرار الحزن");
            TitleView2.setText("Secrets of Grief");
            HiddenTitleView.setText("hezen");
            CenterView.setImageResource(R.drawable.hezen);
        }

        else if (ttl.equals("nour"))
        {
            TitleView.setText("أسرار المجد");
            TitleView2.setText("Secrets of Glory");
            HiddenTitleView.setText("majed");
            CenterView.setImageResource(R.drawable.majed);
        }

        mp = MediaPlayer.create(rosaryview.getContext(), getURL());

        if(Playing && mp != null) {
            ProgressSeekBar.setMax(mp.getDuration());
            mp.start();
        }
        else if (Playing) {
            // The new track could not be opened, so the state is set back as the stop button does.
            ((RadioActivity)getActivity()).startStream(1);
            PlayPauseButton.setImageResource(R.drawable.play);
            UnregisterPhoneListener(phoneStateListener);
        }
    }

    /**
     * Sets the center layout's width and height in pixels through its existing LayoutParams;
     * rosaryview must already be inflated.
     */
    public void setCenterLayoutSize(int w,int h)
    {
        RelativeLayout centerlayout = (RelativeLayout)rosaryview.findViewById(R.id.center_layout);
        ViewGroup.LayoutParams lp = centerlayout.getLayoutParams();
        lp.height = h;
        lp.width = w;
        centerlayout.setLayoutParams(lp);
    }

    /**
     * Sizes the center area from the pager height reported by RadioActivity. The three ranges
     * cover every int with no overlap: below 1300 gives 210 by 560, 1300 to 1499 gives 230 by 600,
     * and 1500 or more gives 260 by 700. For example, a height of 1400 fails the first test,
     * passes the second and fails the third, giving width 230 and height 600.
     */
    public void setCenterView()
    {
        int height = ((RadioActivity)getActivity()).getViewPagerHeight();
        if (height < 1300)
        {
            setCenterLayoutSize(210,560);
        }

        if (height > 1299 && height < 1500)
        {
            setCenterLayoutSize(230,600);
        }

        if (height > 1499)
        {
            setCenterLayoutSize(260,700);
        }
    }

}
