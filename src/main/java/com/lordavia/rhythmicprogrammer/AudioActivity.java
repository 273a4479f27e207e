/*
 * Lets the user pick a music track, either by browsing server tracks grouped by style or by
 * keyword search, and returns the pick to the caller as an activity result. Styles load first and
 * fill the style list. Picking a style fetches its first page, and reaching the bottom of the
 * track list makes AudioScrollListener ask loadMusicPage for the next one. Loaded pages are kept
 * per style in two static maps, so a style picked again in the same process is shown from memory.
 * Network callbacks post numbered messages to UiHandler, which updates the adapters, and finish
 * leaves search mode before it closes the screen.
 */
package com.lordavia.rhythmicprogrammer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.raltalin.sdk.entity.Author;
import com.raltalin.sdk.entity.Composer;
import com.raltalin.sdk.entity.Desc;
import com.raltalin.sdk.entity.MusicRecord;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.rhythmicprogrammer.adapter.AudioAdapter;
import com.lordavia.rhythmicprogrammer.adapter.HotAudioListAdapter;
import com.lordavia.rhythmicprogrammer.entry.Audio;
import com.lordavia.rhythmicprogrammer.entry.AudioStyle;
import com.lordavia.rhythmicprogrammer.entry.LibraryMusic;
import com.lordavia.rhythmicprogrammer.entry.MusicInfo;
import com.lordavia.rhythmicprogrammer.net.ApiClient;
import com.lordavia.common.widget.WrapContentLinearLayoutManager;
import com.lordavia.rhythmicprogrammer.view.SideBar;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AudioActivity extends BaseActivity {

    /**
     * Result extra keys: finishWithAudio puts the chosen track's path under AUDIO_PATH and the
     * Audio object itself under HOT_AUDIO.
     */
    public static final String AUDIO_PATH = "AUDIO_PATH";
    public static final String HOT_AUDIO = "HOT_AUDIO";
    public static final String AUDIO_NAME = "AUDIO_NAME";
    public static final String AUDIO_POSITION = "AUDIO_POSITION";

    /** 每个 tag 已加载的音乐缓存 */
    private static final Map<String, List<LibraryMusic>> musicCache = new HashMap<>();
    /** 每个 tag 已加载到的页索引 */
    static final Map<String, Integer> pageByTag = new HashMap<>();
    private static int pageSize=15;
    private static String lastSearchTag = null;

    /**
     * audioListView shows the styles through hotAdapter, and recyclerView shows the tracks through
     * audioAdapter and carries the paging listener.
     */
    private RecyclerView audioListView,recyclerView;
    private HotAudioListAdapter hotAdapter;
    private AudioAdapter audioAdapter;
    private SideBar sideBar = null;
    /**
     * Set and read through the accessors below; releasePlayer stops it, frees it and clears the
     * field.
     */
    private MediaPlayer mediaPlayer;
    private boolean playing;
    private String currentAudioPath;
    /**
     * Tracks of the current style, rebuilt from all of that style's cached pages, and shown again
     * by resetSearch when search ends.
     */
    private List<Audio> audioList = new ArrayList<>();
    /**
     * Search results for searchKeyword, built up across calls with the same keyword and cleared
     * when the keyword changes or search is reset.
     */
    private List<Audio> searchResults = new ArrayList<>();
    private LinearLayout searchBar, listLayout;
    private TextView titleView,firstLetterView,alphabetView;
    private EditText searchEdit;
    private ImageButton searchClearButton,backButton;
    private ProgressBar loadingBar;
    private AudioActivity.UiHandler handler;
    /**
     * True from a search request until the scroll listener consumes it once or resetSearch clears
     * it; while set, the next end-of-list hit loads nothing.
     */
    private boolean searching = false;
    /**
     * True while the list shows search results: UiHandler sets it on non-empty results, finish
     * then leaves search instead of closing, and AudioScrollListener stops paging.
     */
    boolean searchMode = false;
    /**
     * currentStyle is the style last picked and is used to drop late responses for other styles;
     * currentTag is the style whose next page the scroll listener requests.
     */
    private String searchKeyword, currentStyle;
    /** 搜索 keyword 当前已加载到的页码 */
    private int searchPage = 1;
    /**
     * Item count the track list had when the last page appeared; reset to 0 on a style change or a
     * new search, so the next layout counts as a freshly arrived page.
     */
    private int loadedItemCount = 0;
    /** 为 true 时表示正在等待下一页数据 */
    private boolean hasMore = true;
    private ViewGroup listContainer;
    /**
     * Same view id as listContainer, looked up again with the ConstraintLayout type.
     */
    private ConstraintLayout constraintList;
    String currentTag = "";
    List<String> tagList = new ArrayList<>();
    /**
     * Styles are requested only after init has built the adapters and the handler, because the
     * styles response reaches hotAdapter through that handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        handler = new UiHandler(this);
        init();
        loadStyles();
    }

    /**
     * Asks the track adapter to stop its current item when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (audioAdapter != null) {
            audioAdapter.stopCurrent();
        }
    }

    private void init() {
        audioListView = findViewById(R.id.rv_audioList);
        recyclerView = findViewById(R.id.recycler_view);
        listContainer =  findViewById(R.id.relativeList);
        constraintList = findViewById(R.id.relativeList);
        firstLetterView = findViewById(R.id.tv_first);
        firstLetterView.bringToFront();
        alphabetView = findViewById(R.id.tv_alphabet);
        searchBar = (LinearLayout) findViewById(R.id.search);
        searchClearButton = (ImageButton) findViewById(R.id.search_clear);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        audioListView = (RecyclerView) findViewById(R.id.rv_audioList);
        loadingBar = findViewById(R.id.loading_process_dialog_progressBar);
        backButton = findViewById(R.id.iv_back);
        listLayout = findViewById(R.id.ll_list);
        titleView = findViewById(R.id.tv_title);
        backButton.setOnClickListener(this::onBackClick);
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text does not leave search mode by itself; an empty keyword resets
                // the list only when search is run with it.
                searchEdit.setText("");
            }
        });
        findViewById(R.id.search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is upper-cased, so the same text typed in any case counts as the
                // same keyword when search reuses held results.
                search(searchEdit.getText().toString().toUpperCase(), 1);
            }
        });
        // Each RecyclerView gets its own layout manager, because a layout manager can be attached
        // to only one RecyclerView at a time.
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        WrapContentLinearLayoutManager linearLayoutManager2 = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        audioListView.setLayoutManager(linearLayoutManager2);
        // The paging listener reads this same manager's item count and first visible position.
        recyclerView.addOnScrollListener(new AudioScrollListener(this, linearLayoutManager));
        // Picking a track in the adapter ends the screen with that track as the result.
        audioAdapter = new AudioAdapter(this, listContainer, new AudioAdapter.AudioSelectListener() {
            @Override
            public void onSelected(Audio audio) {
                finishWithAudio(audio);
            }
        }, AudioAdapter.MODE_VIP_LOCKED, false);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//如果点击了导航中的搜索按钮
                    search(searchEdit.getText().toString().toUpperCase(), 1);
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Returning true consumes the search action; any other IME action falls
                    // through to the default handling.
                    return true;
                }
                return false;
            }
        });
        // 设置热门音乐列表相关内容
        hotAdapter = new HotAudioListAdapter(this);
        hotAdapter.setOnStyleSelectedListener(new HotAudioListAdapter.OnStyleSelectedListener() {
            @Override
            public void onStyleSelected(int position, String styleName) {
                // Picking the current style does nothing.
                if(Objects.equals(currentStyle, styleName)){
                    LogUtil.log("loadAudio 重复点击");
                    return;
                }
                // Reset so the scroll listener treats the new style's first layout as a newly
                // loaded page.
                loadedItemCount = 0;
                currentStyle = styleName;
                // A cached style is shown straight from memory with every page loaded so far, with
                // no request and without going through the handler; its entry in pageByTag is kept
                // from the earlier load.
                if(musicCache.containsKey(currentStyle)){
                    LogUtil.log("devlog loadAudio 重复加载，使用缓存资源,Tag:" +styleName);
                    List<LibraryMusic>libraryMusic = musicCache.get(currentStyle);
                    currentTag = styleName;
                    audioList.clear();
                    for (LibraryMusic item:libraryMusic) {
                        Audio audio = libraryMusicToAudio(item);
                        audioList.add(audio);
                    }
                    audioAdapter.setItems(audioList);
                }else{
                    currentTag = styleName;
                    // Index 0 marks the first page, so the first scroll-triggered request asks for
                    // page 0 + 2, which loadMusicPage turns into index 1.
                    pageByTag.put(currentStyle, 0);
                    LogUtil.log("devlog loadAudio 首次加载,Tag:" +styleName);
                    // Page numbers passed in are one-based; loadMusicPage subtracts one to get the
                    // server's page index.
                    loadMusicPage(1, styleName);
                }
            }
        });
        recyclerView.setAdapter(audioAdapter);
        audioListView.setAdapter(hotAdapter);
    }

    /**
     * While search results are shown, finish (also reached from the back button) returns to the
     * style list instead of closing. It restores the list and the title, puts the style tracks
     * back and forgets the keyword and page.
     */
    @Override
    public void finish() {
        if (searchMode) {
            searchMode = false;
            loadedItemCount = 0;
            listLayout.setVisibility(View.VISIBLE);
            titleView.setText(R.string.hot_music);
            resetSearch();
            searchKeyword = "";
            searchPage = 1;
        } else {
            super.finish();
        }
    }

    /**
     * 根据 {@code page} 区分首次与增量加载：{@code page==1} 时用本页数据重建 {@link #audioList}；
     * {@code page>1} 时把本页数据追加到缓存中，再重建列表。
     */
    final void loadMusicPage(int page, String style) {
        // Only later pages show the loading bar. UiHandler hides it, the scroll listener hides it
        // when the new items land, or it is hidden when the response belongs to a style no longer
        // picked.
        if (page != 1) {
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar.setIndeterminate(true);
        }
        // Example: page 1 gives index 0 and takes the first-page branch below; page 3 gives index
        // 2 and is appended to the cache.
        int pageIndex = page - 1;
        LogUtil.debug("devlog","page:"+pageIndex);
        LogUtil.debug("devlog","style:"+style);
        // Errors are only logged, so a failed request changes neither the cache nor the list.
        ApiClient.getInstance().getMusicByStyle(pageIndex, style).subscribe(new Observer<ResponseResult<List<LibraryMusic>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }
            @Override
            public void onNext(ResponseResult<List<LibraryMusic>> result) {
                if(pageIndex!=0){
                    // For later pages the style is normally in musicCache already. The new items
                    // are appended to that cached list, so audioList is rebuilt from all pages
                    // loaded so far.
                    List<LibraryMusic>libraryMusic = musicCache.get(style);
                    if (libraryMusic == null) {
                        libraryMusic = new ArrayList<>();
                    }
                    for(int i=0;i<result.getData().size();i++){
                        libraryMusic.add(result.getData().get(i));
                    }
                    // The entry is replaced by the same list with the new items added, and
                    // pageByTag records this zero-based index for the next request. Example: index
                    // 1 is stored, so the next request uses page 1 + 2 = 3, which is index 2.
                    musicCache.remove(style);
                    musicCache.put(style,libraryMusic);
                    pageByTag.remove(style);
                    pageByTag.put(style,pageIndex);
                    // A page of a style left since the request is only cached; the list shows
                    // the style picked now, and the page's loading bar goes.
                    if (!Objects.equals(style, currentStyle)) {
                        loadingBar.setVisibility(View.GONE);
                        return;
                    }
                    currentTag = style;
                    audioList.clear();
                    for (LibraryMusic item:libraryMusic) {
                        Audio audio = libraryMusicToAudio(item);
                        audioList.add(audio);
                    }
                    // Message 1 makes UiHandler hide the loading bar and hand audioList to the
                    // track adapter.
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.sendToTarget();
                }else{
                    // The first page is cached only when nothing is cached yet for the style, so
                    // an existing entry is never overwritten. The cached list is the same object
                    // that later pages are appended to.
                    List<LibraryMusic>libraryMusic = result.getData();
                    if(musicCache.size()==0){
                        musicCache.put(style,libraryMusic);
                    } else {
                        if(!musicCache.containsKey(style)){
                            musicCache.put(style,libraryMusic);
                        }
                    }
                    // A first page for a style the user has left is only cached. No loading bar
                    // was shown for page 1, so nothing needs hiding.
                    if (!Objects.equals(style, currentStyle)) {
                        return;
                    }
                    audioList.clear();
                    // With null data audioList stays empty, but the message is still sent, so the
                    // list on screen is emptied too.
                    if (result.getData() != null) {
                        for (LibraryMusic item:result.getData()) {
                            Audio audio = libraryMusicToAudio(item);
                            audioList.add(audio);
                        }
                    }
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.sendToTarget();
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.log("devlog e:" + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }


    /**
     * Clears searchMode first; otherwise the overridden finish would only leave search mode and
     * the screen would stay open.
     */
    private void finishWithAudio(Audio audio) {
        searchMode = false;
        Intent data = new Intent();
        data.putExtra(AUDIO_PATH,audio.getPath());
        data.putExtra(HOT_AUDIO,audio);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Inner class, so it reads and writes the activity's hasMore, loadedItemCount, searching and
     * loadingBar, while a subclass supplies the fetch. hasMore being true means a request is out
     * and its items have not appeared yet.
     */
    public abstract class EndLessOnScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Counts load requests and is passed to onLoadMore; AudioScrollListener works out its page
         * from pageByTag instead.
         */
        private int page = 0;
        private WrapContentLinearLayoutManager layoutManager;
        public EndLessOnScrollListener(WrapContentLinearLayoutManager linearLayoutManager) {
            this.layoutManager = linearLayoutManager;
        }
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            // A higher item count means the awaited page has arrived. Example: loadedItemCount is
            // 15 and the count is now 30, so 30 is recorded and waiting stops.
            if (hasMore && totalItemCount > loadedItemCount) {
                //新一页数据已进入列表
                hasMore = false;
                loadedItemCount = totalItemCount;
                loadingBar.setVisibility(View.GONE);
            }
            // The end is reached when the items before the first visible one cover everything not
            // on screen. Example: 15 items, 8 children and first visible 7 give 15 - 8 = 7 <= 7,
            // so the next page is requested.
            if (!hasMore && (totalItemCount - visibleItemCount) <= firstVisibleItem) {
                //到达尾部，且数据要继续加载
                if (searching) {
                    searching = false;
                    return;
                }
                onLoadMore(++page);
                // Set after the call, so further scrolling neither requests another page nor
                // enters this branch until the item count grows again.
                hasMore = true;
            }
        }
        public abstract void onLoadMore(int page);
    }
    /* 搜索关键字*/
    private void search(String keyword, int page) {
        if (keyword == null) {
            return;
        }
        // An empty keyword puts the style list back instead of searching.
        if (keyword.length() == 0) {
            resetSearch();
            return;
        }
        if (page == 1) {
            loadedItemCount = 0;
        }
        if (!keyword.equals(searchKeyword)) {
            searchResults.clear();
        }
        // A repeated page-1 search for the keyword whose results are still held sends no request.
        if (searchResults.size() > 0 && page == 1) {
            return;
        }
        searchKeyword = keyword;
        searching = true;
        alphabetView.setVisibility(View.GONE);
        if (sideBar != null) {
            sideBar.setVisibility(View.GONE);
        }
        ApiClient.getInstance().searchMusic(keyword).subscribe(new Observer<ResponseResult<List<LibraryMusic>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseResult<List<LibraryMusic>> result) {
                List<LibraryMusic>libraryMusic = result.getData();
                // An empty response adds nothing and leaves searchPage unchanged, but still posts
                // message 4, where empty searchResults shows the search_null toast.
                if (libraryMusic.size() != 0) {
                    for (LibraryMusic item:libraryMusic) {
                        Audio audio = libraryMusicToAudio(item);
                        searchResults.add(audio);
                    }
                    searchPage++;
                }
                Message message = handler.obtainMessage();
                message.what = 4;
                message.sendToTarget();
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.log("search onError e:" + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Shows the style tracks again and drops the search results. It leaves searchMode, the title
     * and the list visibility alone; finish restores those.
     */
    public void resetSearch() {
        searching = false;
        searchResults.clear();
        if (audioAdapter != null) {
            if (sideBar != null) {
                sideBar.setVisibility(View.VISIBLE);
            }
            audioAdapter.setItems(audioList);
        }
    }
    private void placeholder(String msg, int code) {
    }

    /**
     * The style list is sent as message 3, and UiHandler ignores it when it is null; a failed
     * request is only logged.
     */
    private void loadStyles() {
        ApiClient.getInstance().getAudioStyles().subscribe(new Observer<ResponseResult<List<AudioStyle>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseResult<List<AudioStyle>> result) {
                List<AudioStyle> list = result.getData();
                Message message = handler.obtainMessage();
                message.what = 3;
                message.obj = list;
                message.sendToTarget();
            }

            @Override
            public void onError(Throwable e) {
            LogUtil.log("devlog e:" + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Goes through finish, so back leaves search mode before it closes the screen.
     */
    private void onBackClick(View v) {
        finish();
    }

    /**
     * Builds an Audio from a MusicRecord. The path is a fixed scheme prefix plus the music id, the
     * duration is multiplied by 1000, and the artist text joins artist, author and composer names.
     */
    private Audio recordToAudio(MusicRecord record) {
        Audio audio = new Audio(11);
        audio.setNetworkId(record.getMusicId());
        audio.setTitle(record.getMusicName());
        audio.setPath("hifiveai://" + record.getMusicId());
        MusicInfo info = new MusicInfo();
        info.setBpm(record.getBpm());
        audio.setMusicInfo(info);
        audio.setDuration(record.getDuration() * 1000);
        // Uses the last entry of the cover list, which must be non-empty, or get(-1) throws.
        audio.setCover(record.getCover().get(record.getCover().size() - 1).getUrl());
        StringBuilder builder = new StringBuilder();
        for (Desc desc : record.getArtist()) {
            builder.append(desc.getName()).append(", ");
        }
        for (Author author : record.getAuthor()) {
            builder.append(author.getName()).append(", ");
        }
        for (Composer composer : record.getComposer()) {
            builder.append(composer.getName()).append(", ");
        }
        // Drops the trailing ", ".
        builder.setLength(Math.max(0, builder.length() - 2));
        audio.setArtist(builder.toString());
        return audio;
    }

    /**
     * When the item is above or below the visible rows, smoothScrollToPosition brings it into
     * view. When it is already on screen, the list scrolls by that row's top offset so the row
     * ends at the top.
     */
    private void scrollToItem(RecyclerView recyclerView, int position) {
        int firstVisibleItemPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastVisibleItemPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        if (position < firstVisibleItemPosition) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastVisibleItemPosition) {
            // Example: first visible is 10 and position is 12, so child index 2 is used and the
            // list scrolls by its top.
            int index = position - firstVisibleItemPosition;
            if (index >= 0 && index < recyclerView.getChildCount()) {
                recyclerView.smoothScrollBy(0, recyclerView.getChildAt(index).getTop());
            }
        } else {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public String getCurrentAudioPath() {
        return currentAudioPath;
    }

    public void setCurrentAudioPath(String currentAudioPath) {
        this.currentAudioPath = currentAudioPath;
    }

    /**
     * Clears the field after release, so later calls do nothing until a new player is set.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * 消息处理
     */
    private static class UiHandler extends Handler {
        private final WeakReference<AudioActivity> activityRef;
        /**
         * These must match the literals the senders put in msg.what: 1 from loadMusicPage, 3 from
         * loadStyles and 4 from search.
         */
        private final static int MSG_PAGE_LOADED = 1;
        private final static int MSG_RESERVED = 2;
        private final static int MSG_STYLES_LOADED = 3;
        private final static int MSG_SEARCH_DONE = 4;
        public UiHandler(AudioActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_PAGE_LOADED:
                    activity.loadingBar.setVisibility(View.GONE);
                    activity.audioAdapter.setItems(activity.audioList);
                    break;
                case MSG_STYLES_LOADED:
                    if (msg.obj != null) {
                        List<AudioStyle> styles = (List<AudioStyle>) msg.obj;
                        activity.hotAdapter.setStyles(styles);
                    }
                    break;
                // Non-empty results switch the screen into search mode. The style list is hidden,
                // the title changes and loadedItemCount is reset, so paging counts from the
                // results list.
                case MSG_SEARCH_DONE:
                    if (activity.searchResults.size() > 0) {
                        activity.audioAdapter.setItems(activity.searchResults);
                        activity.searchMode = true;
                        activity.listLayout.setVisibility(View.GONE);
                        activity.titleView.setText(R.string.search_hint);
                        activity.loadedItemCount = 0;
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.search_null), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    /**
     * Static and free of activity state. src becomes both the path and a parsed Uri, the duration
     * is multiplied by 1000 in long arithmetic, and the MusicInfo is left empty.
     */
    public static Audio libraryMusicToAudio(LibraryMusic libraryMusic) {
        Audio audio = new Audio(11);
        audio.setTitle(libraryMusic.getTitle());
        audio.setPath(libraryMusic.getSrc());
        MusicInfo info = new MusicInfo();
        audio.setMusicInfo(info);
        audio.setCover(libraryMusic.getCover());
        audio.setAlbum(libraryMusic.getAlbum());
        audio.setArtist(libraryMusic.getArtist());
        audio.setDuration(libraryMusic.getDuration()*1000L);
        Uri uri = Uri.parse(libraryMusic.getSrc());
        audio.setUri(uri);
        audio.setNetworkId(libraryMusic.getId());
        return audio;
    }

}
