/*
 * Robolectric tests for three parts of the app: the gift box list on the main screen, the
 * GiftBoxActivity screen, and the ad tiles in the games grid. All of them read the FeedServer from
 * stubs.feeds, started before each test and stopped after it. Tests seed feed paths with JSON
 * through FeedServer.put and install fake packages. They then read rows, ratings, images, toasts
 * and the link of the next started activity. Answers arrive off the main thread, so every check
 * polls through await.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.GiftBoxActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.MainActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.RecyclerviewAdManager;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.feeds.FeedServer;

/** The gift box and the ad tiles, from the feeds replacement. */
@RunWith(RobolectricTestRunner.class)
public class GiftBoxTest {
    /**
     * Links in the feed are this prefix plus a package suffix, such as "chessmaster". Assertions
     * compare whole URLs.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.example.";

    @Before
    public void startFeeds() throws Exception {
        // Cleared so the ad list is fetched again from this test's feed, not reused from an
        // earlier test.
        RecyclerviewAdManager.instance = null;
        FeedServer.start();
    }

    @After
    public void stopFeeds() {
        FeedServer.stop();
    }

    /** Volley and Glide answer on their own threads and deliver through the main looper. */
    static void await(BooleanSupplier shown) throws InterruptedException {
        // Up to 200 rounds of 50 ms sleep plus a main-looper idle, about 10 s. The final assert
        // fails if the condition still does not hold.
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown.getAsBoolean());
    }

    static ArrayList<View> withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches a substring regardless of case, so "(Ad)" finds "Star
        // Jumper(Ad)".
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    static void clickText(Activity activity, String text) {
        // Clicks the first clickable match. A matching label that is not clickable itself is
        // passed over.
        for (View v : withText(activity, text)) if (v.isClickable()) { v.performClick(); return; }
        throw new AssertionError("no button " + text);
    }

    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre of the view in window coordinates. For example, a view at (0, 100) that is 200 by
        // 50 is tapped at (100, 125).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sends a down and then an up 50 ms later through the root's touch dispatch, rather than
        // calling performClick on the row.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.app_name)).getText().toString();
    }

    private static String opened(Activity activity) {
        // The data string of the next started activity, that is, the link it opens.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private static void install(String pkg, int flags) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.flags = flags;
        p.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    @Test
    public void mainScreenGiftBoxListsTheFeedShowsTheFeaturedImageAndOpensLinks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickText(main, "Gift Box");
        RecyclerView list = main.findViewById(R.id.store_recyclerview);
        // The main-screen list shows four feed rows.
        await(() -> list.getChildCount() == 4);
        assertEquals("Speed Racer", name(list, 0));
        assertEquals("Tower Builder", name(list, 3));
        ImageView feature = main.findViewById(R.id.feature_image);
        await(() -> feature.getDrawable() != null);

        // The second row opens chessmaster, while the featured image opens puzzlegarden.
        tap(list.getChildAt(1));
        assertEquals(STORE + "chessmaster", opened(main));
        feature.performClick();
        assertEquals(STORE + "puzzlegarden", opened(main));
        clickText(main, "More apps");
        assertEquals(GiftBoxActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void giftBoxActivityPutsTheFeaturedAppFirstWithDescriptionRatingAndImage() throws Exception {
        GiftBoxActivity gift = Robolectric.buildActivity(GiftBoxActivity.class).setup().get();
        RecyclerView list = gift.findViewById(R.id.app_recycler);
        await(() -> list.getChildCount() >= 2);
        // Five entries, with the featured one placed first.
        assertEquals(5, list.getAdapter().getItemCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("Puzzle Garden", name(list, 0));
        assertEquals("Grow a garden by matching tiles.", ((TextView) first.findViewById(R.id.description)).getText().toString());
        assertEquals(5, ((MaterialRatingBar) first.findViewById(R.id.materialRatingBar)).getProgress());
        ImageView featured = first.findViewById(R.id.featureimage);
        await(() -> featured.getDrawable() != null);
        assertEquals(View.VISIBLE, featured.getVisibility());
        assertEquals("Speed Racer", name(list, 1));
        assertEquals(4, ((MaterialRatingBar) second.findViewById(R.id.materialRatingBar)).getProgress());
        // Rows that are not featured hide their feature image.
        assertEquals(View.GONE, second.findViewById(R.id.featureimage).getVisibility());

        tap(second);
        assertEquals(STORE + "speedracer", opened(gift));
    }

    @Test
    public void anEntryMissingAKeyIsSkippedOnBothScreens() throws Exception {
        String entry = "{\"Name\": \"%s\", \"Icon\": \"https://apps.example/images/icon_word.png\", \"FeatureImage\": "
                + "\"https://apps.example/images/feature_plain.png\", \"Description\": \"D\", \"Featureapp\": 0, "
                + "\"AppUrl\": \"" + STORE + "x\", \"Rating\": 3, \"NoOfReviews\": 7}";
        // The array holds First, an entry without "Rating", a bare number and Last. Only First and
        // Last are expected to remain, on both screens.
        FeedServer.put("/giftbox/test.json", "[" + String.format(entry, "First") + ", "
                + String.format(entry, "No rating").replace(", \"Rating\": 3", "") + ", 7, " + String.format(entry, "Last") + "]");

        GiftBoxActivity gift = Robolectric.buildActivity(GiftBoxActivity.class).setup().get();
        RecyclerView list = gift.findViewById(R.id.app_recycler);
        await(() -> list.getChildCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Last", name(list, 1));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickText(main, "Gift Box");
        RecyclerView mainList = main.findViewById(R.id.store_recyclerview);
        await(() -> mainList.getChildCount() == 2);
        assertEquals(2, mainList.getAdapter().getItemCount());
        assertEquals("Last", name(mainList, 1));
    }

    @Test
    public void aFailedDownloadShowsItsToast() throws Exception {
        // With the server stopped, the download fails, and the toast carries the exception's name.
        FeedServer.stop();
        Robolectric.buildActivity(GiftBoxActivity.class).setup();
        await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
    }

    /**
     * appname carries an ".apk" suffix. The tile is expected to show the name followed by "(Ad)".
     */
    private static String ad(String name, String pkg, int priority) {
        return "{\"appname\": \"" + name + ".apk\", \"icon\": \"https://adserver.example/images/ad_star.png\", "
                + "\"appurl\": \"" + STORE + pkg + "\", \"priority\": " + priority + "}";
    }

    @Test
    public void theFirstAdNotInstalledByPriorityIsAmongTheFirstEightTilesAndOpensItsLink() throws Exception {
        // Priorities are 3, 1 and 2. Fruit Slicer (1) is installed and is skipped, so Star Jumper
        // (2) is expected ahead of Space Miner (3).
        FeedServer.put("/GameBoosterAppAdd/getadd.json", "[" + ad("Space Miner", "spaceminer", 3) + ", "
                + ad("Fruit Slicer", "fruitslicer", 1) + ", " + ad("Star Jumper", "starjumper", 2) + "]");
        // Nine games plus "Add Games" fill more than one page, yet the ad must still land on the
        // first.
        for (int i = 0; i < 9; i++) install("com.example.game" + i, ApplicationInfo.FLAG_IS_GAME);
        install("com.example.fruitslicer", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> !withText(main, "(Ad)").isEmpty());

        ArrayList<View> ads = withText(main, "(Ad)");
        assertEquals(1, ads.size());
        assertEquals("Star Jumper(Ad)", ((TextView) ads.get(0)).getText().toString().trim());
        View tile = ads.get(0);
        while (!(tile.getParent() instanceof GridView)) tile = (View) tile.getParent();
        GridView grid = (GridView) tile.getParent();
        // A left edge of 0 marks the first page of the games pager.
        assertEquals(0, ((View) grid.getParent()).getLeft()); // the first page of the games pager
        grid.performItemClick(tile, grid.getPositionForView(tile), 0);
        assertEquals(STORE + "starjumper", opened(main));
    }

    @Test
    public void anAdLinkWithoutAPackageIdIsOfferedAsNotInstalled() throws Exception {
        // The link has no "id=" part, yet the ad is still shown as not installed.
        FeedServer.put("/GameBoosterAppAdd/getadd.json", "[" + ad("Web Racer", "x", 1).replace(STORE + "x", "https://games.example/webracer") + "]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> !withText(main, "(Ad)").isEmpty());
        assertEquals("Web Racer(Ad)", ((TextView) withText(main, "(Ad)").get(0)).getText().toString().trim());
    }

    @Test
    public void noAdTileWhenEveryWellFormedAdIsInstalled() throws Exception {
        FeedServer.put("/GameBoosterAppAdd/getadd.json", "[{\"appname\": \"Broken.apk\"}, " + ad("Fruit Slicer", "fruitslicer", 1) + "]");
        install("com.example.fruitslicer", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // addlist holding one entry means the entry without fields was dropped. The one
        // well-formed ad is installed, so no tile is expected.
        await(() -> RecyclerviewAdManager.instance != null && RecyclerviewAdManager.instance.addlist.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(withText(main, "(Ad)").isEmpty());
        // Exactly one "Add Games" tile, and no ad tile beside it.
        assertEquals(1, withText(main, "Add Games").size());
    }
}
