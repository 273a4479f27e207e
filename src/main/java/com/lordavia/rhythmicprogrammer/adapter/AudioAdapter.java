/*
 * Shows audio rows in a RecyclerView, previews tracks through the MediaPlayer owned by the hosting
 * AudioActivity, and reports a chosen track to an AudioSelectListener. Binding reads shared
 * playback state to pick a play or pause icon: the activity's player and current path, plus this
 * adapter's playingPosition and isPrepared. Every playback change therefore ends in
 * notifyItemChanged on the affected row. A row tap goes through onItemClicked to selectAudio. In
 * MODE_VIP_LOCKED a locked track first needs a VIP login or a watched rewarded ad, whose reward
 * unlocks the track's network id and then selects it. Rows whose item is null fall back to the
 * base adapter's view types and holders.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.config.AdPlacement;
import com.lordavia.ad.RewardAdLoader;
import com.lordavia.ad.RewardAdLoaderFactory;
import com.lordavia.ad.base.AdWrapper;
import com.lordavia.ad.base.RewardAd;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.analyze.Analytics;
import com.lordavia.common.MyApp;
import com.lordavia.common.TimeFormatter;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonapi.util.StorageUtils;
import com.lordavia.common.widget.AdProgressTwoDialog;
import com.lordavia.rhythmicprogrammer.AudioActivity;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.db.AdUnlockStore;
import com.lordavia.rhythmicprogrammer.dialog.VipCommonDialog;
import com.lordavia.rhythmicprogrammer.entry.Audio;
import com.lordavia.rhythmicprogrammer.entry.MusicInfo;
import com.lordavia.rhythmicprogrammer.net.ApiClient;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 音频适配器
 */

public class AudioAdapter extends BaseAdRecyclerViewAdapter2<Audio> {

    /**
     * Modes decide which rows get bound and whether tapping play does anything. They are compared
     * separately from view types, so MODE_FAVORITE sharing 0x02 with VIEW_TYPE_HOT does not clash.
     */
    public static final int MODE_ALL = 0x00;
    public static final int MODE_HISTORY = 0x01;
    public static final int MODE_FAVORITE = 0x02;
    public static final int MODE_SEARCH = 0x03;
    /**
     * View type returned for every row whose item is non-null; only these rows use
     * AudioViewHolder.
     */
    private static final int VIEW_TYPE_HOT = 0x02;

    /**
     * playAt ignores taps in this mode and in MODE_FAVORITE.
     */
    private static final int MODE_BROWSE_ONLY = 0x04;
    public static final int MODE_RECOMMEND = 0x05;
    public static final int MODE_ORDER = 0x06;
    public static final int MODE_VIP_LOCKED = 0x07;     // 会员专享
    private AudioSelectListener listener;
    /**
     * Adapter position of the row whose track is loaded in the activity's player, or NO_POSITION
     * when nothing is loaded; stopPlaying resets it.
     */
    private int playingPosition = RecyclerView.NO_POSITION;
    /**
     * Row last passed to selectAudio; getSelectedAudio reads it.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private boolean selectMode = true;
    private int mode = 1;
    /**
     * Set in onPrepared and cleared in stopPlaying, so a row whose path matches the current path
     * still counts as not playing while its track is preparing.
     */
    private boolean isPrepared = false;
    /**
     * Owns the MediaPlayer and the current audio path that this adapter reads and replaces during
     * playback.
     */
    AudioActivity activity;
    private boolean adShown = false;
    @NonNull
    private ArrayList<Audio> audioList = new ArrayList<>();
    @NonNull
    public SparseBooleanArray checkedItems = new SparseBooleanArray();
    /**
     * Path of the selected track; binding highlights rows by comparing against it rather than
     * against selectedPosition.
     */
    private String selectedPath;
    private SharedPreferences prefs;

    /**
     * Container handed to the rewarded-ad loader in showRewardAd.
     */
    private View adContainer;
    /**
     * Created on the first reward-ad request and reused after that; adCancelled records that the
     * user cancelled it while an ad was loading.
     */
    AdProgressTwoDialog progressDialog;
    boolean adCancelled;
    /**
     * When true, playback stops after ten seconds and the play button turns into a spinner until
     * the track is prepared; MODE_VIP_LOCKED does the same. It also lets a row match the selection
     * by its network id.
     */
    private boolean autoPlayNext;
    /**
     * Records which network ids were unlocked by a watched rewarded ad.
     */
    AdUnlockStore adUnlockStore;

    /**
     * Mode is only assigned here, so binding and click behaviour stay fixed for the adapter's
     * lifetime.
     */
    public AudioAdapter(final AudioActivity context, ViewGroup adContainer, AudioSelectListener listener, int mode, boolean autoPlayNext) {
        super(context, false);
        this.activity = context;
        this.listener = listener;
        this.mode = mode;
        this.adContainer = adContainer;
        adUnlockStore = new AdUnlockStore();
        this.autoPlayNext = autoPlayNext;
        // Preferences file read only for the MODE_HISTORY selection match, where the value stored
        // under "KEY_AUDIO_PATH" plus a row's path is compared with selectedPath.
        prefs = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
    }

    /**
     * 获得现在选中的音乐
     */
    @Nullable
    public Audio getSelectedAudio() {
        // Returns null when nothing is selected; otherwise whatever the base adapter holds at that
        // position, which may also be null.
        return selectedPosition == RecyclerView.NO_POSITION ? null : getItem(selectedPosition);
    }

    /**
     * 设置加载状态
     */
    public void setLoadingState(@NonNull AudioViewHolder audioViewHolder, boolean loadingState) {
        // Loading hides the content views, shows albumOrSinger alone and drops the row click
        // listener. The false branch restores the content views but leaves moreButton,
        // firstAlphabet and the click listener to the caller; onBindViewHolder handles them right
        // after.
        if (loadingState) {
            audioViewHolder.itemView.setOnClickListener(null);
            audioViewHolder.moreButton.setVisibility(View.GONE);
            audioViewHolder.firstAlphabet.setVisibility(View.GONE);
            audioViewHolder.albumOrSinger.setVisibility(View.VISIBLE);
            audioViewHolder.fileName.setVisibility(View.GONE);
            audioViewHolder.duration.setVisibility(View.GONE);
            audioViewHolder.artist.setVisibility(View.GONE);
            audioViewHolder.bpmText.setVisibility(View.GONE);
            audioViewHolder.playOrPauseButton.setVisibility(View.GONE);
        } else {
            audioViewHolder.albumOrSinger.setVisibility(View.GONE);
            audioViewHolder.fileName.setVisibility(View.VISIBLE);
            audioViewHolder.duration.setVisibility(View.VISIBLE);
            audioViewHolder.artist.setVisibility(View.VISIBLE);
            audioViewHolder.bpmText.setVisibility(View.VISIBLE);
            audioViewHolder.playOrPauseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null item means the row is not an audio entry, so the base class decides its type.
        if (getItem(position) != null) {
            return VIEW_TYPE_HOT;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Holders of other view types skip straight to the base binding at the end.
        if (holder.getItemViewType() == VIEW_TYPE_HOT) {
            final AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
            final Audio audio = getItem(position);
            if (audio == null) {
                return;
            }

            MusicInfo musicInfo = audio.getMusicInfo();
            // Only these four modes bind the row content here; in any other mode this block is
            // skipped and only the base class's binding runs.
            if (mode == MODE_ALL
                    || mode == MODE_HISTORY
                    || mode == MODE_ORDER
                    || mode == MODE_VIP_LOCKED) {
                setLoadingState(audioViewHolder, false);
                audioViewHolder.moreButton.setVisibility(View.GONE);
                audioViewHolder.playOrPauseButton.setVisibility(View.VISIBLE);
                audioViewHolder.fileName.setText(audio.getTitle());
                audioViewHolder.duration.setText(TimeFormatter.formatDuration(audio.getDuration(), getContext().getString(R.string.unit_s)));
                audioViewHolder.artist.setText(audio.getArtist());
                if (musicInfo != null) {
                    // Truncates the BPM to two decimals. For example, 128.4567 becomes 12845.67,
                    // then 12845, then 128.45.
                    audioViewHolder.bpmText.setText(String.valueOf((int) (musicInfo.getBpm() * 100.0) / 100F));
                } else {
                    audioViewHolder.bpmText.setText("");
                }
                // In this mode the BPM is blanked and the icon shows the cover image. The lock
                // shows unless the track was unlocked by an ad or the logged-in user is a VIP.
                if (mode == MODE_VIP_LOCKED) {
                    // 热门音乐标签
                    audioViewHolder.bpmText.setText("");
                    if (adUnlockStore.isUnlocked(audio.getNetworkId()) || (ApiClient.getInstance().isLoggedIn() && ApiClient.getInstance().getUser().isVip())) {
                        audioViewHolder.musicLock.setVisibility(View.GONE);
                    } else {
                        audioViewHolder.musicLock.setVisibility(View.VISIBLE);
                    }
                    Glide.with(activity).load(audio.getCover()).into(audioViewHolder.icon);
                }
                audioViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            shareAudio(audioViewHolder);
                        }
                    }
                });
                audioViewHolder.playOrPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the holder's current adapter position, not the bound position, so
                        // the click still targets the right row after items move.
                        playAt(audioViewHolder.getAdapterPosition());
                        // In preview modes the button turns into a spinner; onPrepared later
                        // rebinds the playing row, which hides the spinner and makes the button
                        // visible again.
                        if (autoPlayNext || mode == MODE_VIP_LOCKED) {
                            audioViewHolder.loadingProgress.setVisibility(View.VISIBLE);
                            audioViewHolder.playOrPauseButton.setVisibility(View.GONE);
                        }
                    }
                });
                audioViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In select mode a row tap selects the track, or for locked tracks asks to
                        // unlock it; otherwise it toggles playback like the play button.
                        if (selectMode) {
                            onItemClicked(audioViewHolder.getAdapterPosition());
                        } else {
                            playAt(audioViewHolder.getAdapterPosition());
                        }
                    }
                });
                // Outside select mode the play button is hidden too, and a row tap plays instead.
                if (selectMode) {
                    audioViewHolder.moreButton.setVisibility(View.GONE);
                } else {
                    audioViewHolder.playOrPauseButton.setVisibility(View.GONE);
                }
                // 判断是否正在播放
                if (!audio.getPath().equals(activity.getCurrentAudioPath()) || !isPrepared || activity.getMediaPlayer() == null) {
                    // The cover is reloaded because startPlayAnimation may have replaced this
                    // recycled icon with the bar animation.
                    if (mode == MODE_VIP_LOCKED) {
                        Glide.with(activity).load(audio.getCover()).into(audioViewHolder.icon);
                    }
                    audioViewHolder.playOrPauseButton.setImageResource(R.drawable.play2);
                    audioViewHolder.loadingProgress.setVisibility(View.GONE);
                } else {
                    startPlayAnimation(audioViewHolder.icon);
                    audioViewHolder.playOrPauseButton.setImageResource(R.drawable.pause);
                    audioViewHolder.loadingProgress.setVisibility(View.GONE);
                }
                // 判断显示首字母
                if (audio.getPinyin() != null) { // 如果name_pinyin==null，默认有问题，不处理
                    String curStr = audio.getPinyin().charAt(0) + "";
                    if (position > 0) {
                        Audio preAudio = null;
                        if (position > 1) {
                            // 过滤掉广告
                            preAudio = getItem(getItemViewType(position - 1) != VIEW_TYPE_HOT ? (position - 2) : position - 1);
                        } else {
                            // At position 1 the previous row is row 0; if that is not an audio
                            // item, the header is shown by the branch below.
                            preAudio = getItem(0);
                        }
                        if (preAudio != null && preAudio.getPinyin() != null) {
                            String preStr = preAudio.getPinyin().charAt(0) + "";
                            if (curStr.toUpperCase().equals(preStr.toUpperCase())) {
                                audioViewHolder.firstAlphabet.setVisibility(View.GONE);
                            } else {
                                audioViewHolder.firstAlphabet.setVisibility(View.VISIBLE);
                                audioViewHolder.firstAlphabet.setText(curStr);
                            }
                        } else if (getItemViewType(position) == VIEW_TYPE_HOT) {
                            audioViewHolder.firstAlphabet.setVisibility(View.VISIBLE);
                            audioViewHolder.firstAlphabet.setText(curStr);
                        }

                    } else {
                        audioViewHolder.firstAlphabet.setVisibility(View.VISIBLE);
                        audioViewHolder.firstAlphabet.setText(curStr);
                    }
                }
                // && binds tighter than ||. A row is highlighted when its path equals
                // selectedPath, or when autoPlayNext is on and its network id equals selectedPath,
                // or when in MODE_HISTORY its stored preference value equals selectedPath.
                // selectAudio uses the same test.
                if (selectedPath != null && (audio.getPath().equals(selectedPath) || autoPlayNext && selectedPath.equals(audio.getNetworkId())
                        || mode == MODE_HISTORY && prefs.getString("KEY_AUDIO_PATH" + audio.getPath(), "").equals(selectedPath))) {
                    audioViewHolder.itemView.setSelected(true);
                } else {
                    audioViewHolder.itemView.setSelected(false);
                }
                audioViewHolder.playOrPauseButton.setSelected(false);//播放
            }
        }
        // Runs for every holder, including the audio rows bound above.
        super.onBindViewHolder(holder, position);
    }

    private void playIfUri(Audio audio) {
        if (audio.getUri() != null) {
            prepareAndPlay(audio);
        }
    }

    private void shareAudio(@NonNull AudioViewHolder holder) {
        final Audio audio = getItem(holder.getAdapterPosition());
        if (audio == null) return;
        StorageUtils.getPathFromUri(activity, audio.getUri(), StorageUtils.PathType.Audio);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only audio rows get the audio_hot_item layout; every other type is built by the base
        // adapter.
        if (viewType == VIEW_TYPE_HOT) {
            return new AudioViewHolder(inflater.inflate(R.layout.audio_hot_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    public void stopCurrent() {
        // Does nothing when no player exists or no row is recorded as playing.
        if (activity.getMediaPlayer() != null && playingPosition != RecyclerView.NO_POSITION) {
            stopPlaying(playingPosition);
        }
    }

    @NonNull
    public ArrayList<Audio> getAudioList() {
        // Returns the field itself rather than a copy.
        return audioList;
    }

    private void stopPlaying(int position) {
        // Releases the activity's player, clears the prepared flag and the playing row, and
        // rebinds the given row so it shows the play icon again.
        activity.releasePlayer();//停止播放并且释放
        isPrepared = false;
        playingPosition = RecyclerView.NO_POSITION;
        notifyItemChanged(position);
    }

    private void playAt(final int position) {
        // Tapping play does nothing in these modes.
        if (mode == MODE_BROWSE_ONLY || mode == MODE_FAVORITE) {
            return;
        }
        final Audio audio = getItem(position);
        if (audio == null) return;

        // Tapping the track that is already loaded stops it, so the play button toggles.
        if (activity.getMediaPlayer() != null && audio.getPath().equals(activity.getCurrentAudioPath())) {//当前音频音频文件
            stopPlaying(position);
        } else {
            ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();
            // A new track starts only with an active network connection, for asset and remote
            // paths alike. The old player is released first and its row rebound.
            if (nwInfo != null && nwInfo.isConnected()) {//链接网络
                stopPlaying(playingPosition);
                // A fresh player is installed, and playingPosition and the current path are
                // recorded before preparing, so binding and the prepared callback can recognise
                // this row.
                activity.setMediaPlayer(new MediaPlayer());
                playingPosition = position;
                activity.setCurrentAudioPath(audio.getPath());
                if (audio.getPath().contains("hifiveai://")) {
                    playIfUri(audio);
                } else {
                    prepareAndPlay(audio);
                }

            } else {//没有网络链接
                Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startPlayAnimation(@NonNull ImageView icon) {
        // The music_bar drawable must be an AnimationDrawable, or the cast below throws.
        icon.setImageResource(R.drawable.music_bar);
        AnimationDrawable animationDrawable = (AnimationDrawable) icon.getDrawable();
        animationDrawable.start();
    }

    /**
     * 选择
     */
    final void selectAudio(int position, Audio audio) {
        // Returns early when the row is already selected (except in MODE_HISTORY) or when it
        // already matches selectedPath by the same test binding uses. Otherwise the old and new
        // rows are rebound and the listener is told.
        if (selectedPosition == position && mode != MODE_HISTORY
                || selectedPath != null
                && (audio.getPath().equals(selectedPath)
                || autoPlayNext && selectedPath.equals(audio.getNetworkId())
                || (mode == MODE_HISTORY && prefs.getString("KEY_AUDIO_PATH" + audio.getPath(), "").equals(selectedPath)))) {
            return;
        }
        int lastSelectedPosition = selectedPosition;
        selectedPosition = position;
        selectedPath = audio.getPath();
        notifyItemChanged(lastSelectedPosition);
        notifyItemChanged(selectedPosition);
        if (listener != null) {
            listener.onSelected(audio);
        }
    }

    private void onItemClicked(int position) {
        final Audio audio = getItem(position);
        if (audio == null) return;
        // Taps in locked mode need a network connection. An unlocked track, or a logged-in VIP
        // user, selects directly; anyone else gets the unlock dialog.
        if (mode == MODE_VIP_LOCKED) {
            ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();
            if (nwInfo != null && nwInfo.isConnected()) {//链接网络
                if (adUnlockStore.isUnlocked(audio.getNetworkId()) || (ApiClient.getInstance().isLoggedIn() && ApiClient.getInstance().getUser().isVip())) {
                    LogUtil.event("adSelect", audio.getNetworkId());
                    selectAudio(position, audio);
                } else {
                    showVipDialog(position, audio);
                }
            } else {//没有网络链接
                Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            selectAudio(position, audio);
        }
    }

    private void showVipDialog(int position, Audio audio) {
        VipCommonDialog commonDialog = new VipCommonDialog(activity);
        commonDialog.setMusicBgImage(R.drawable.music_bg);
        commonDialog.setMusicInfo(audio.getTitle(), audio.getArtist(), audio.getCover());
        commonDialog.setLookAdsText(R.string.watch_ads_unlocking);
        commonDialog.setAdDescription(R.string.watch_ad_active_hot);
        commonDialog.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the watch-ads button acts here; the points-exchange button is ignored.
                if (v.getId() == R.id.score_exchange) {
                    // 积分兑换在此不处理
                } else if (v.getId() == R.id.look_ads) {
                    showRewardAd(position, audio);
                }
            }
        });
        commonDialog.show();
    }

    /**
     * 播放
     */
    private void prepareAndPlay(Audio audio) {
        AssetFileDescriptor afd = null;
        try {
            //判断asset文件
            if (audio.getPath().contains("assents://")) {
                AudioAttributes attributes = new AudioAttributes.Builder().build();
                activity.getMediaPlayer().setAudioAttributes(attributes);

                //设置音频源
                afd = activity.getAssets().openFd(audio.getPath().replace("assents://", ""));
                activity.getMediaPlayer().setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(),
                        afd.getLength());
                activity.getMediaPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                // Any other path is played from the item's uri.
                activity.getMediaPlayer().setDataSource(MyApp.getContext(), audio.getUri());
            }

            // Preparation is asynchronous; playback starts in onPrepared, not here.
            activity.getMediaPlayer().prepareAsync();

            activity.getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Stops only if the player is prepared and still on this track, so a timer left
                // over from an earlier track does not stop a different one.
                private void stopIfStillCurrent(Audio audio) {
                    if (isPrepared && activity.getMediaPlayer() != null && audio.getPath().equals(activity.getCurrentAudioPath())) {
                        stopPlaying(playingPosition);
                    }
                }

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Marks the playing row for rebinding; isPrepared, set below, is what lets it
                    // bind as playing.
                    notifyItemChanged(playingPosition);
                    activity.getMediaPlayer().start();
                    isPrepared = true;
                    if (autoPlayNext || mode == MODE_VIP_LOCKED) {// 音乐播放10S
                        // Preview limit: 10 * 1000 ms after start, the track is stopped if it is
                        // still current.
                        new Handler().postDelayed(() -> stopIfStillCurrent(audio), 10 * 1000);
                    }
                }
            });
            activity.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releases the finished player and rebinds its row.
                    stopPlaying(playingPosition);
                }
            });
        } catch (Exception e) {
            // Any failure while setting the source or preparing is logged, with a toast unless the
            // item's source type is 11.
            LogUtil.error("playPauseAudio mediaPlayer prepare() error", e);
            if (audio.getSourceType() != 11) {
                Toast.makeText(activity, R.string.play_error, Toast.LENGTH_SHORT).show();
            }
        } finally {
            // The descriptor is closed once setDataSource has returned, as MediaPlayer allows.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    LogUtil.error("playPauseAudio AssetFileDescriptor close error", e);
                }
            }
        }
    }

    private void showRewardAd(int position, Audio audio) {
        // The progress dialog is built once. Its cancel listener only sets adCancelled, which
        // onAdReady checks before showing the ad.
        if (progressDialog == null) {
            progressDialog = new AdProgressTwoDialog(activity);
            progressDialog.setShowAd(false);
            progressDialog.setMessage(R.string.load_in);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    adCancelled = true;
                }
            });
        }
        // Cleared for each request so a cancel from an earlier attempt does not block this one.
        adCancelled = false;
        progressDialog.show();

        AdStrategy adStrategy = AdManager.getInstance().getAdStrategy(AdPlacement.REWARD);
        // With no reward strategy, or one that should not show, the dialog is closed and the track
        // stays locked.
        if (adStrategy != null && adStrategy.isShow()) {
            final RewardAdLoader rewardAd = RewardAdLoaderFactory.create(adStrategy);
            Analytics.getInstance().onEvent("hot_audio", "ha_state", "request_ad");
            rewardAd.setLoadCallback(new RewardAdLoader.LoadCallback() {

                @Override
                public void onLoaded(AdWrapper adWrapper) {
                    // Only RewardAd results get a listener; the ad itself is shown from onAdReady.
                    if (adWrapper instanceof RewardAd) {
                        adWrapper.setAdListener(new RewardAd.RewardAdListener() {
                            @Override
                            public void onReward() {
                                Analytics.getInstance().onEvent("hot_audio", "ha_state", "watch_complete_ad");
                                // Unlocking before selecting means the rebind that selectAudio
                                // triggers already hides the lock.
                                adUnlockStore.unlock(audio.getNetworkId());
                                selectAudio(position, audio);
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onAdError(String errorMessage) {
                                Toast.makeText(activity, R.string.ad_load_faild, Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onVideoError(String errorMessage) {
                                Toast.makeText(activity, R.string.ad_load_faild, Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onAdReady() {
                                progressDialog.dismiss();
                                // If the user cancelled the dialog while the ad loaded, the ad is
                                // not shown.
                                if (!adCancelled) {
                                    Analytics.getInstance().onEvent("hot_audio", "ha_state", "show_ad");
                                    ((RewardAd) adWrapper).show(activity);
                                }
                            }

                            @Override
                            public void onAdShow() {

                            }

                            @Override
                            public void onAdClose() {

                            }

                            @Override
                            public void onAdClick() {

                            }
                        });
                    }
                }

                @Override
                public void onFailed() {
                    // A load failure closes the dialog with a toast, and the track stays locked.
                    super.onFailed();
                    Toast.makeText(activity, R.string.ad_load_faild, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }

            });
            rewardAd.load((ViewGroup) adContainer);
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Receives the audio chosen by selectAudio.
     */
    public interface AudioSelectListener {
        void onSelected(Audio audio);
    }

    /**
     * Caches the row's views once per holder so binding does no view lookups.
     */
    private static class AudioViewHolder extends RecyclerView.ViewHolder {

        TextView firstAlphabet;//首字母
        TextView titleText;//标题
        TextView albumOrSinger;//专辑或者歌手
        TextView duration;//时间
        ImageView icon;//声音
        ImageView musicLock;//锁
        TextView fileName;
        TextView artist;//作者
        ImageButton playOrPauseButton;//播放图片
        ImageButton moreButton;//更多
        /**
         * Same view as the inherited itemView, stored again by the constructor.
         */
        View itemView;
        CheckBox selectBox;
        ProgressBar loadingProgress;
        TextView keyIndexText;
        TextView bpmText;

        AudioViewHolder(@NonNull View itemView) {
            super(itemView);
            firstAlphabet = (TextView) itemView.findViewById(R.id.tv_first_alphabet);
            albumOrSinger = (TextView) itemView.findViewById(R.id.albumOrSinger);
            fileName = (TextView) itemView.findViewById(R.id.fileName);
            artist = (TextView) itemView.findViewById(R.id.artist);
            duration = (TextView) itemView.findViewById(R.id.duration);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            musicLock = (ImageView) itemView.findViewById(R.id.music_lock);
            selectBox = (CheckBox) itemView.findViewById(R.id.rbSelect);
            playOrPauseButton = (ImageButton) itemView.findViewById(R.id.playOrPause);
            moreButton = (ImageButton) itemView.findViewById(R.id.more);
            bpmText = (TextView) itemView.findViewById(R.id.bpm);
            keyIndexText = (TextView) itemView.findViewById(R.id.keyIndex);
            this.itemView = itemView;
            loadingProgress = (ProgressBar) itemView.findViewById(R.id.loading_progressBar);
        }
    }

    @Override
    protected int getAdLayoutId() {
        return R.layout.express_ad_view_item;
    }

}
