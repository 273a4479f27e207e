/*
 * Exercises the music picker, AudioActivity, which the pad screen opens through its music tile and
 * which gets its styles and tracks from the stub server. Before each test the account is signed
 * out, and the static music cache, pageByTag and the AppTokenLoader instance are emptied by
 * reflection, so pages fetched in one test are never served to the next. The helpers give the
 * track list a fixed size and lay it out so that rows have view holders. Paging is driven by
 * calling the list's first scroll listener directly. The tests cover style paging and caching,
 * search, ten-second previews, and picking a track against the lock and VIP offer.
 */
package com.lordavia.rhythmicprogrammer;

import static com.lordavia.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.TestServer;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.db.AdUnlockStore;
import com.lordavia.rhythmicprogrammer.dialog.VipCommonDialog;
import com.lordavia.rhythmicprogrammer.entry.Audio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {

    @Before
    public void signedOutWithNothingCached() throws Exception {
        // Lets replies still on their way to a screen of an earlier test land before the cache is
        // emptied.
        Thread.sleep(500);
        // Runs the main-thread work those late replies posted, so their writes happen before the
        // clear below and not in the middle of this test.
        ShadowLooper.idleMainLooper();
        UserAccount.getInstance().logout();
        // cache.get(null) works because musicCache is static, which is also why it outlives a test
        // unless emptied here.
        Field cache = AudioActivity.class.getDeclaredField("musicCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        AudioActivity.pageByTag.clear();
        // Nulls the static instance of AppTokenLoader so that no token object from an earlier test
        // is kept there.
        Field tokens = com.lordavia.rhythmicprogrammer.account.AppTokenLoader.class.getDeclaredField("instance");
        tokens.setAccessible(true);
        tokens.set(null, null);
        // Every media source reports a 4000 ms duration and no preparation delay, so previews
        // prepare and play without real audio files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    /**
     * Measures at exactly 1000 by 20000 px and lays out. Without a layout,
     * findViewHolderForAdapterPosition returns null, and the tall height lets all the rows these
     * tests read get bound.
     */
    private static RecyclerView tracks(AudioActivity picker) {
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    /**
     * The position must already be bound by a layout, normally through tracks(); otherwise the
     * view holder is null and this throws.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.fileName)).getText().toString();
    }

    /**
     * Calls onScrolled with dy 10, as a downward scroll would. Re-laying the list out through
     * tracks() means the listener sees the rows bound. The cast means the list's context must be
     * the AudioActivity itself.
     */
    private static void scrollToEnd(RecyclerView list) throws Exception {
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        ((List<RecyclerView.OnScrollListener>) listeners.get(list)).get(0).onScrolled(tracks((AudioActivity) list.getContext()), 0, 10);
    }

    /**
     * The music tile starts the picker for a result. The started intent is taken from the shadow
     * and a real activity is built from it with setup(), which runs create, start and resume.
     */
    private static AudioActivity open(MainActivity main) {
        main.findViewById(R.id.music).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
    }

    @Test
    public void firstStyleLoadsPagesAsTheListScrollsAndAStyleComesBackFromTheCache() throws Exception {
        TestServer.start();
        AudioActivity picker = open(PadsTest.startMain());
        RecyclerView styles = picker.findViewById(R.id.rv_audioList);
        // Three styles arrive and the first one's first page of 10 tracks follows.
        idleUntil(() -> styles.getAdapter().getItemCount() == 3);
        // measure(0, 0) passes UNSPECIFIED specs; the layout that follows gives the style list
        // bounds so its holders exist.
        styles.measure(0, 0);
        styles.layout(0, 0, 300, 1000);
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Amber Song", title(tracks(picker), 0));
        TextView header = tracks(picker).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_first_alphabet);
        // The header on the first row shows the first letter of its title, "A" for "Amber Song".
        assertEquals("A", header.getText().toString());

        scrollToEnd(list);
        // One scroll near the end asks for the next page, so 10 + 10 = 20 rows.
        idleUntil(() -> list.getAdapter().getItemCount() == 20);

        styles.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Choosing the second style replaces the list with that style's own first page of 10 rows.
        idleUntil(() -> list.getAdapter().getItemCount() == 10 && "Amber Riff".equals(title(tracks(picker), 0)));
        styles.measure(0, 0);
        styles.layout(0, 0, 300, 1000);
        // album_v on the first style becomes INVISIBLE once the selection has moved away from it.
        assertEquals(View.INVISIBLE, styles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.album_v).getVisibility());
        styles.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Back on the first style, both pages it already had return together, 20 rows.
        idleUntil(() -> list.getAdapter().getItemCount() == 20 && "Amber Song".equals(title(tracks(picker), 0)));
        scrollToEnd(list);
        // The third page holds only two tracks, so the list ends at 22 and its last row is index
        // 21.
        idleUntil(() -> list.getAdapter().getItemCount() == 22);
        assertEquals("晚风 Song", title(tracks(picker), 21));

        // Pages of the style left come in late: they are cached, and the list keeps the style
        // shown. The list of the second style had asked for its second page itself.
        Field cache = AudioActivity.class.getDeclaredField("musicCache");
        cache.setAccessible(true);
        // The cached list for "摇滚" is read once and polled as it grows. That is the style left at
        // the second click, whose own scroll had asked for its second page.
        List<?> rock = (List<?>) ((java.util.Map<?, ?>) cache.get(null)).get("摇滚");
        View loading = picker.findViewById(R.id.loading_process_dialog_progressBar);
        idleUntil(() -> rock.size() == 20 && loading.getVisibility() == View.GONE);
        // Asks for page three of the style not shown. Its two tracks go into that style's cache
        // entry (20 to 22), and neither the shown list nor the spinner may change.
        picker.loadMusicPage(3, "摇滚");
        idleUntil(() -> rock.size() == 22);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(22, list.getAdapter().getItemCount());
        assertEquals("Amber Song", title(tracks(picker), 0));
    }

    @Test
    public void searchFindsTracksOfEveryStyleAndBackLeavesTheSearch() throws Exception {
        TestServer.start();
        AudioActivity picker = open(PadsTest.startMain());
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        ((EditText) picker.findViewById(R.id.search_edit)).setText("amber");
        // "amber" matches three tracks across the styles, so the list drops from 10 to 3.
        picker.findViewById(R.id.search_icon).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // ll_list holds the style strip, which is hidden while search results are shown.
        assertEquals(View.GONE, picker.findViewById(R.id.ll_list).getVisibility());

        // While a search is shown, finish() is taken as leaving the search: the screen stays open
        // and shows the style's 10 tracks again.
        picker.finish();
        assertFalse(picker.isFinishing());
        assertEquals(10, list.getAdapter().getItemCount());
        ((EditText) picker.findViewById(R.id.search_edit)).setText("nothing-like-this");
        picker.findViewById(R.id.search_icon).performClick();
        // A query with no match shows the search_null toast.
        idleUntil(() -> picker.getString(R.string.search_null).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTapPreviewsTenSecondsAndASecondTapStops() throws Exception {
        TestServer.start();
        AudioActivity picker = open(PadsTest.startMain());
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        // The playOrPause button on the first row starts a MediaPlayer preview of that track.
        tracks(picker).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.playOrPause).performClick();
        idleUntil(() -> picker.getMediaPlayer() != null && picker.getMediaPlayer().isPlaying());
        // Moving the main looper on 10 seconds runs the timed stop, after which the picker holds
        // no player.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(picker.getMediaPlayer());

        tracks(picker).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.playOrPause).performClick();
        idleUntil(() -> picker.getMediaPlayer() != null && picker.getMediaPlayer().isPlaying());
        // A second tap on the row that is playing stops it at once, with no looper time needed.
        tracks(picker).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.playOrPause).performClick();
        assertNull(picker.getMediaPlayer());
    }

    @Test
    public void anUnlockedTrackIsPickedALockedOneOffersVipAndTheAdFails() throws Exception {
        TestServer.start();
        MainActivity main = PadsTest.startMain();
        AudioActivity picker = open(main);
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 10);

        // For a signed-out account, the second row opens VipCommonDialog instead of being picked.
        tracks(picker).findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof VipCommonDialog);
        offer.findViewById(R.id.look_ads).performClick();
        // No ad can load here, so look_ads ends in the ad_load_faild toast and the picker stays
        // open.
        idleUntil(() -> picker.getString(R.string.ad_load_faild).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(picker.isFinishing());

        tracks(picker).findViewHolderForAdapterPosition(1).itemView.performClick();
        // become_vip while signed out starts LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.become_vip).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());

        // After AdUnlockStore records "s0t0", a tap on the first row picks it instead of offering
        // VIP.
        new AdUnlockStore().unlock("s0t0");
        tracks(picker).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(picker.isFinishing());
        // Picking finishes the screen with RESULT_OK and the chosen Audio in the HOT_AUDIO extra.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Amber Song", ((Audio) result.getParcelableExtra(AudioActivity.HOT_AUDIO)).getTitle());
        // Hands the result back to the pad screen as onActivityResult, which toasts picked_music
        // with the title.
        shadowOf(main).receiveResult(new Intent(main, AudioActivity.class), Activity.RESULT_OK, result);
        assertEquals(main.getString(R.string.picked_music, "Amber Song"), ShadowToast.getTextOfLatestToast());
    }
}
