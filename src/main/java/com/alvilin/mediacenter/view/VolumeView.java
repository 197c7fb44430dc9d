/*
 * Shows a slider and an icon for the music stream volume. onFinishInflate inflates the layout,
 * sizes the slider to the stream's maximum and current level, then listens to it. Moving the
 * slider switches between the mute and volume icons, and releasing it writes the level to
 * AudioManager. changeVolume re-reads the system level into the slider.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvilin.mediacenter.R;

public class VolumeView extends LinearLayout {
    private VSeekBar mSeekBar;
    private ImageView mVolume;
    private AudioManager mAudioManager;

    public VolumeView(Context context) {
        super(context, null);
    }

    public VolumeView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_volume_view, null);
        mSeekBar = (VSeekBar) v.findViewById(R.id.seekbar);
        mVolume = (ImageView) v.findViewById(R.id.imageview);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mSeekBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        int currVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mSeekBar.setProgress(currVolume);
        // The listener is attached only below, so this initial mute icon is set by hand; a nonzero
        // level keeps the layout's own image.
        if (currVolume <= 0) {
            mVolume.setImageResource(R.drawable.ic_mute);
        }
        mSeekBar.setOnSeekBarChangeListener(new VSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(VSeekBar seekBar) {
                // The volume is written only when the touch ends, so dragging changes the icon but
                // not the sound until release.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), -2);
            }

            @Override
            public void onStartTrackingTouch(VSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(VSeekBar seekBar, int progress,
                    boolean fromUser) {
                if (progress <= 0) {
                    mVolume.setImageResource(R.drawable.ic_mute);
                } else {
                    mVolume.setImageResource(R.drawable.ic_volume);
                }

            }
        });
        addView(v);
    }

    public void changeVolume(int adjust) {

        // The slider is synced to whatever level the stream has now.
        mSeekBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

}
