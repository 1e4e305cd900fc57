/*
 * Shows up to ten saved history snapshots in a full-screen ViewPager, along with a top bar (file
 * name, back and delete buttons), a row of page dots and a thin scroll indicator that follows
 * swiping. onCreate loads the records from HistoryDataProvider into static state only when
 * initialized is false. That state is the index, the count and a soft-reference bitmap cache keyed
 * by raw file name, so a recreated instance keeps its position and cache. The back key and
 * resetInitialized clear the flag. Pages, dots, scroll content and edge bars are all sized from
 * totalSize, and deleteCurrentItem rebuilds them after a record is removed. Touches pass through a
 * GestureDetector whose callbacks set press flags, and ACTION_UP handlers read those flags to
 * toggle the top bar or step between dots.
 */
package com.tencent.isux.psplay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.isux.psplay.components.BaseActivity;
import com.tencent.isux.psplay.components.CustomDialog;
import com.tencent.isux.psplay.components.CustomDialogBuilder;
import com.tencent.isux.psplay.components.HistoryDataProvider;
import com.tencent.isux.psplay.components.MessageTipsDialog;
import com.tencent.isux.psplay.components.MessageTipsDialogBuilder;
import com.tencent.isux.psplay.components.ViewPagerAdapter;
import com.tencent.isux.psplay.core.AppUtils;
import com.tencent.isux.psplay.core.PsPlaySettings;
import com.tencent.stats.Analytics;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryRecordActivity extends BaseActivity implements ViewPager.OnPageChangeListener, GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * Indexed by the background option from settings in applyBackground, which handles option 5
     * itself before reading this array.
     */
    private static final int[] backgroundResIds = new int[]{
            R.drawable.patterns_background01,
            R.drawable.patterns_background02,
            R.drawable.patterns_background03,
            R.drawable.patterns_background04,
            R.drawable.patterns_background06,
            R.drawable.patterns_background05
    };
    /**
     * Maps a raw file name to a SoftReference of its Bitmap and is shared by every instance. The
     * GC may clear an entry's bitmap, so loadPageDrawable reloads it when get() returns null. It
     * is created in onCreate whenever initialized is false and released in onDestroy under the
     * same condition.
     */
    static  HashMap imageCache = null;

    /**
     * Holds the raw file name stored by the last successful deleteCurrentItem call; the next call
     * evicts that entry from imageCache.
     */
    static volatile String currentCacheKey = null;

    /**
     * Set by the GestureDetector callbacks and cleared on each ACTION_UP. Any of them being true
     * makes that up event toggle the top bar or step the dots.
     */
    private static volatile boolean pressed = false;
    private static volatile boolean tapped = false;
    private static volatile boolean longPressed = false;
    /**
     * Static, so a recreated activity restores the top bar visibility it had; onCreate reads it
     * after building the views.
     */
    private static volatile boolean menuVisible = false;
    /**
     * True when snapshotViews carries the empty pages around the records, which puts every record
     * one page to the right of its index.
     */
    static volatile boolean hasPaddedViews = false;

    /**
     * Index of the shown record, not the pager page; it is -1 only after the last record is
     * deleted.
     */
    static volatile int currentIndex = 0;
    /**
     * Number of records shown, capped at ten in onCreate and decremented on each successful
     * delete. Page, dot and scrollbar layouts are all sized from it.
     */
    static volatile int totalSize = 0;
    /**
     * Guards the static reset in onCreate. Once it is cleared by the back key or resetInitialized,
     * onDestroy also frees the bitmap cache.
     */
    static volatile boolean initialized = false;
    /**
     * Set when onDestroy cancels a showing delete dialog, so the next onCreate clicks the delete
     * button again.
     */
    static volatile boolean deleteRequested = false;

    private static volatile boolean screenAutoAdaptation = false;
    /**
     * Display width in pixels. onCreate sets it before setupScrollContent and setupEndScrollbar,
     * which both size views from it.
     */
    private static int screenWidth = 0;

    private static volatile int lastIndex = 0;

    private com.tencent.stats.common.Logger logger = SplashActivity.getLogger();

    private MessageTipsDialog tipsDialog = null;
    private MessageTipsDialogBuilder tipsDialogBuilder = null;
    private GestureDetector gestureDetector = null;

    CustomDialog deleteDialog = null;
    CustomDialogBuilder deleteDialogBuilder = null;
    private ViewPager snapshotPager = null;
    private ViewPagerAdapter snapshotAdapter = null;
    /**
     * Pager pages in page order; setupViewPager describes the padded layout.
     */
    List snapshotViews = null;
    /**
     * One dot per record, in record order, so it is indexed by currentIndex with no page offset.
     */
    List dotViews = null;
    static HistoryDataProvider dataProvider = null;

    ImageButton deleteButton = null;
    private ImageButton backButton = null;
    private TextView fileNameView = null;
    private HistoryDeleteClickListener buttonClickListener = null;

    private FrameLayout globalLayout = null;
    FrameLayout topBar = null;
    LinearLayout dotsContainer = null;


    private Bitmap cachedBitmap = null;

    private LinearLayout endScrollLayout = null;
    ImageView startScrollbarView = null;
    ImageView endScrollbarView = null;
    private volatile int scrollbarWidth = 0;
    HorizontalScrollView scrollView = null;
    private LinearLayout scrollContentLayout = null;

    /**
     * Returns a drawable for a record, trying the soft-reference cache first. It asks the provider
     * when the entry is missing or its bitmap was collected, and the fresh bitmap replaces the
     * entry. imageCache must be non-null, which onCreate ensures before any page is built.
     */
    private static Drawable loadPageDrawable(int index) {

        final String cacheItemKey = dataProvider.getItemRawFileName(index);
        Bitmap bitmap = null;
        if (imageCache.containsKey(cacheItemKey)) {
            SoftReference softRef = (SoftReference)imageCache.get(cacheItemKey);
            bitmap =  (Bitmap)softRef.get();
        }

        // Reached both on a cache miss and when the soft reference has already been cleared.
        if (bitmap == null) {

            bitmap = dataProvider.getItemBitmap(index);

            imageCache.put(cacheItemKey, new SoftReference<Bitmap>(bitmap));
        }

        return new BitmapDrawable(bitmap);

    }

    /**
     * Timings of the three edge animation phases in milliseconds. Each phase starts where the
     * previous one ends, so a run lasts 150 + 150 + 300 = 600 ms.
     */
    long startAnimationInterval = 150;
    long endAnimationInterval = 150;
    long lastAnimationInterval = 300;

    /**
     * One listener instance is shared by every edge animation and is attached only to the final
     * fade.
     */
    Animation.AnimationListener animationListener = new HideViewsAnimationListener(HistoryRecordActivity.this);

    /**
     * Flashes the start or end indicator bar when the pager lands on an empty edge page.
     */
    private void playEdgeAnimation(boolean isStartScroll) {


        // Pivot X is a fraction of the bar's own width: 0 anchors the scale at the left edge for
        // the start bar, and 1 anchors it at the right edge for the end bar.
        float pivotValue = 0f;
        if(!isStartScroll){
            pivotValue = 1f;
        }
        int animationType = Animation.RELATIVE_TO_SELF;
        // Phase one halves the width over 150 ms, and phase two starts at 150 ms and doubles it;
        // the Y scale stays at 1 throughout.
        Animation startAnimation = new ScaleAnimation(1f, 0.5f, 1f, 1f, animationType, pivotValue, animationType, 0f);
        startAnimation.setDuration(startAnimationInterval);
        startAnimation.setStartOffset(0);
        Animation endAnimation = new ScaleAnimation(1f, 2f, 1f, 1f, animationType, pivotValue, animationType, 0f);
        endAnimation.setDuration(endAnimationInterval);
        endAnimation.setStartOffset(startAnimationInterval);
        // The fade starts at 300 ms, after both scale phases, and carries the listener, so its end
        // callback comes after the full 600 ms.
        Animation lastAnimation = new AlphaAnimation(1f, 0f);
        lastAnimation.setDuration(lastAnimationInterval);
        lastAnimation.setStartOffset(startAnimationInterval + endAnimationInterval);
        lastAnimation.setAnimationListener(animationListener);

        // Passing true makes all three children use the set's LinearInterpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(startAnimation);
        animationSet.addAnimation(endAnimation);
        animationSet.addAnimation(lastAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        // The bar is made visible as the animation starts, because setupEndScrollbar leaves both
        // bars invisible.
        if(isStartScroll){
            startScrollbarView.startAnimation(animationSet);
            startScrollbarView.setVisibility(View.VISIBLE);
        } else {
            endScrollbarView.startAnimation(animationSet);
            endScrollbarView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Forces the records to be reloaded and the static state reset on the next onCreate.
     */
    static void resetInitialized() {
        initialized = false;
    }
    /**
     * Moves the highlight from the old dot to the new one and refreshes the title. Unchanged
     * values and out-of-range values are ignored, such as the -1 that onPageSelected passes for
     * page 0 when nothing is padded.
     */
    private void setCurrentIndex(int value) {
        if(value >= 0 && value < totalSize && value != currentIndex){
            ((ImageView) dotViews.get(currentIndex)).setImageResource(R.drawable.bg_dot);
            ImageView imageView = (ImageView) dotViews.get(value);
            imageView.setImageResource(R.drawable.bg_dot_light);
            currentIndex = value;
            updateTitle();
        }
    }
    /**
     * Removes the shown record, then rebuilds the pager pages, dots, title, delete button and
     * scroll indicators from the new count. It is static and works on the given activity's views
     * together with the static index and count.
     */
    static void deleteCurrentItem(HistoryRecordActivity activity) {
        // The key evicted here was stored by the previous successful delete, so a removed record's
        // bitmap is recycled one delete later. System.gc only asks the VM to collect.
        String cacheKey = currentCacheKey;
        if (!AppUtils.isEmpty(cacheKey) && imageCache.containsKey(cacheKey)) {
            Bitmap bitmap = (Bitmap) ((SoftReference) imageCache.get(cacheKey)).get();
            imageCache.remove(cacheKey);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        }
        currentCacheKey = null;
        // Stored before removal, while currentIndex still names the record being removed. A
        // nonzero result clears the key and leaves every view as it was.
        currentCacheKey = dataProvider.getItemRawFileName(currentIndex);
        if (dataProvider.removeOneHistoryRecord(currentIndex) != 0) {
            currentCacheKey = null;
        } else {
            totalSize--;
            // A size still above zero after the decrement means the list was padded, so item i
            // sits at page i + 1. Without padding there was one item, at page 0, which now shows
            // the no-history image.
            if (totalSize > 0) {
                activity.snapshotViews.remove(currentIndex + 1);
            } else {
                ((ImageView) activity.snapshotViews.get(currentIndex)).setImageDrawable(loadPageDrawable(currentIndex));
            }
            // With a single page left the empty edge pages are no longer needed
            if (totalSize <= 1 && hasPaddedViews) {
                // For example, with two records, [empty, a, b, empty, empty] minus a is [empty, b,
                // empty, empty]. Removing index 0 and the last two pages leaves [b], the unpadded
                // layout setupViewPager builds for one record.
                activity.snapshotViews.remove(0);
                activity.snapshotViews.remove(activity.snapshotViews.size() - 1);
                activity.snapshotViews.remove(activity.snapshotViews.size() - 1);
                hasPaddedViews = false;
            }
            activity.dotViews.remove(currentIndex);
            // Deleting the only record leaves -1, meaning nothing is selected. Deleting the last
            // of several steps back, e.g. index 2 of 3 becomes 1 of 2. Any other position keeps
            // its index and now shows the following page.
            if (currentIndex == 0 && totalSize == 0) {
                currentIndex = -1;
            } else if (currentIndex >= totalSize && totalSize > 0) {
                currentIndex--;
            }
            // Pages, dots and title are refreshed only after currentIndex is final, because each
            // of them reads it.
            activity.updatePagerPosition();
            activity.refreshDots();
            activity.updateTitle();
            if (totalSize == 0) {
                activity.deleteButton.setVisibility(View.INVISIBLE);
            } else {
                activity.deleteButton.setVisibility(View.VISIBLE);
            }
            // Both scroll indicators are rebuilt because their widths depend on totalSize.
            activity.setupScrollContent();
            activity.setupEndScrollbar();
        }
    }
    /**
     * Fills the horizontal scroll view with one blank, screen-wide strip per record. The
     * scrollable width is then totalSize times screenWidth, e.g. 4 records on a 1080 px screen
     * give 4320 px.
     */
    final void setupScrollContent(){
        scrollContentLayout = (LinearLayout) findViewById(R.id.linearlayout_horizontalScrollView_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, AppUtils.dipToPx(7));
        scrollContentLayout.removeAllViews();
        for(int i =0; i < totalSize; i++){
            final ImageView v = new ImageView(this);
            v.setLayoutParams(params);
            v.setImageDrawable(null);
            scrollContentLayout.addView(v);
        }
        // ScrollToRightRunnable is posted on this thread's looper 5 ms later rather than run at
        // once, so it runs after the strips added above are attached.
        Handler handler = new Handler();
        handler.postDelayed(new ScrollToRightRunnable(HistoryRecordActivity.this), 5);

    }
    /**
     * Builds the edge indicator row: a start bar, a spacer with weight 1 that takes the remaining
     * width, and an end bar. Each bar is screenWidth divided by the record count, e.g. 1080 / 4 =
     * 270 px. All three stay invisible until playEdgeAnimation shows one bar.
     */
    final void setupEndScrollbar(){
        endScrollLayout = (LinearLayout) findViewById(R.id.linearlayout_endScrollview);
        // The empty case is handled before the width is divided by totalSize, which would be zero.
        if(totalSize == 0){
            endScrollLayout.removeAllViews();
        } else {
            scrollbarWidth = screenWidth / totalSize;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scrollbarWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            // Both bar fields are replaced on each call, so playEdgeAnimation always animates the
            // bars currently in the layout.
            startScrollbarView = new ImageView(this);
            startScrollbarView.setLayoutParams(params);
            startScrollbarView.setBackgroundResource(R.drawable.bg_horizontal_scrollbar);
            endScrollLayout.removeAllViews();
            endScrollLayout.addView(startScrollbarView);
            startScrollbarView.setVisibility(View.INVISIBLE);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(scrollbarWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView emptyView = new ImageView(this);
            params2.weight = 1;
            emptyView.setLayoutParams(params2);
            emptyView.setBackgroundResource(R.drawable.bg_horizontal_scrollbar);
            endScrollLayout.addView(emptyView);
            emptyView.setVisibility(View.INVISIBLE);

            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(scrollbarWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            endScrollbarView = new ImageView(this);
            endScrollbarView.setLayoutParams(params3);
            endScrollbarView.setBackgroundResource(R.drawable.bg_horizontal_scrollbar);
            endScrollLayout.addView(endScrollbarView);
            endScrollbarView.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * With more than one item the pages are [empty, item0 .. itemN-1, empty, empty], so page =
     * item index + 1 and the list holds totalSize + 3 views. With one item the pages map one to one;
     * with none, one page shows the no-history image.
     */
    private void setupViewPager(){
        snapshotViews = new ArrayList();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(totalSize > 1){
            // Empty pages at both ends trigger the edge animation
            ImageView firstView = new ImageView(this);
            firstView.setLayoutParams(params);
            firstView.setImageDrawable(null);
            snapshotViews.add(firstView);
            for(int i =0; i < totalSize; i++){
                ImageView v = new ImageView(this);
                v.setLayoutParams(params);
                v.setImageDrawable(loadPageDrawable(i));
                snapshotViews.add(v);
            }
            ImageView secondLastView = new ImageView(this);
            secondLastView.setLayoutParams(params);
            secondLastView.setImageDrawable(null);
            snapshotViews.add(secondLastView);

            ImageView lastView = new ImageView(this);
            lastView.setLayoutParams(params);
            lastView.setImageDrawable(null);
            snapshotViews.add(lastView);
            hasPaddedViews = true;
        } else {
            // Math.max keeps at least one page when there are no records.
            for(int i =0; i < Math.max(totalSize, 1); i++){
                ImageView v = new ImageView(this);
                v.setLayoutParams(params);
                v.setImageDrawable(loadPageDrawable(i));
                snapshotViews.add(v);
            }
            hasPaddedViews = false;
        }
        snapshotPager = (ViewPager)findViewById(R.id.viewpager_history_snapshot);
        // The pager passes its touches to onTouch for tap detection, and its page changes to
        // onPageSelected and onPageScrolled.
        snapshotPager.setOnTouchListener(this);
        snapshotPager.setOnPageChangeListener(this);
        snapshotAdapter = new ViewPagerAdapter(snapshotViews);
        snapshotPager.setAdapter(snapshotAdapter);
        // Keeps one page on each side of the current one built.
        snapshotPager.setOffscreenPageLimit(1);
        // Called last, so the pager opens on the page for the restored currentIndex.
        updatePagerPosition();
    }
    /**
     * notifyDataSetChanged runs first so the pager knows the new page count before the jump. With
     * one record or none, index maps straight to page. In the padded layout one is added, e.g.
     * index 2 goes to page 3, and -1 falls back to page 1, the first record.
     */
    final void updatePagerPosition(){
        snapshotAdapter.notifyDataSetChanged();
        if(totalSize <= 1){
            snapshotPager.setCurrentItem(currentIndex);
        } else if (currentIndex != -1) {
            snapshotPager.setCurrentItem(currentIndex + 1);
        } else {
            snapshotPager.setCurrentItem(1);
        }


    }
    /**
     * Creates one dot per record, tagged with its index, with 5 dp padding around each. With no
     * records it returns early and leaves dotViews as it was.
     */
    private void setupDots(){
        if(totalSize == 0){
            return;
        }
        dotViews = new ArrayList();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        int dotSize = 5;
        int padding = AppUtils.dipToPx(dotSize);
        for(int i =0; i < totalSize; i++){
            ImageView v = new ImageView(this);
            v.setLayoutParams(params);
            v.setPadding(padding, padding, padding, padding);
            v.setScaleType(ImageView.ScaleType.CENTER);
            v.setImageResource(R.drawable.bg_dot);
            v.setTag(i);
            dotViews.add(i, v);
        }
        refreshDots();
    }
    /**
     * Re-adds the dots in record order and lights the current one unless the index is -1. It hides
     * the row when there is one record or none.
     */
    final void refreshDots(){

        dotsContainer.removeAllViews();

        for(int i =0; i < totalSize; i++){
            dotsContainer.addView((View)dotViews.get(i), i);
        }
        if(currentIndex != -1){
            ImageView v = (ImageView) dotViews.get(currentIndex);
            v.setImageResource(R.drawable.bg_dot_light);
        }
        if(totalSize <= 1){
            dotsContainer.setVisibility(View.INVISIBLE);
        } else {
            if(dotsContainer.getVisibility() == View.INVISIBLE){
                dotsContainer.setVisibility(View.VISIBLE);
            }
        }

    }
    final void updateTitle(){
        fileNameView.setText(dataProvider.getItemFileName(currentIndex));
    }
    /**
     * Option 5 paints plain black; any other option must be a valid index into backgroundResIds.
     */
    private void applyBackground(){

        int index = PsPlaySettings.getInstance().getBackgroundOption();
        if (index == 5) {
            globalLayout.setBackgroundColor(Color.BLACK);
        } else {
            globalLayout.setBackgroundResource(backgroundResIds[index]);
        }

    }
    private static void loadSettings(){
        screenAutoAdaptation = PsPlaySettings.getInstance().isScreenAutoAdaptation();
    }
    /**
     * Fades the top bar out or in with one shared 300 ms animation, along with the dots when there
     * are at least two records. Visibility is set right after the animation starts and menuVisible
     * flips, so the next call fades the other way. With no records nothing toggles.
     */
    private void toggleTopBar() {

        if (this.totalSize == 0) {
            return;
        }

        if (menuVisible) {

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.menu_fade_out_anim);
            anim.setDuration(300);
            anim.setAnimationListener(new HideTitleAnimationListener(HistoryRecordActivity.this));
            topBar.startAnimation(anim);

            if (this.totalSize > 1) {
                dotsContainer.startAnimation(anim);
            }
            topBar.setVisibility(View.INVISIBLE);

            if (this.totalSize > 1) {
                dotsContainer.setVisibility(View.INVISIBLE);
            }
            menuVisible = false;
        } else {

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.menu_fade_in_anim);
            anim.setDuration(300);
            anim.setAnimationListener(new ShowViewsAnimationListener(HistoryRecordActivity.this));
            topBar.startAnimation(anim);

            if (this.totalSize > 1) {
                dotsContainer.startAnimation(anim);
            }

            topBar.setVisibility(View.VISIBLE);
            if (this.totalSize > 1) {
                dotsContainer.setVisibility(View.VISIBLE);
            }
            menuVisible = true;
        }


    }

    /**
     * Bounces off the empty edge pages. Landing on page 0 returns to page 1 and flashes the start
     * bar. Landing on the first trailing empty page returns to the last record and flashes the end
     * bar: four records give seven pages, so page 5 goes back to page 4, record 3. The page is
     * then turned into a record index by subtracting one.
     */
    @Override
    public final void onPageSelected(int position) {

        int totalPageCount = snapshotViews.size();

        if (position == 0 && this.totalSize > 1) {
            position = 1;
            playEdgeAnimation(true);

        } else if (position == totalPageCount - 1 && totalPageCount == 3) {
            position = totalPageCount - 2;
            playEdgeAnimation(false);
        } else if (position == totalPageCount - 2 && totalPageCount > 3) {
            position = totalPageCount - 3;
            playEdgeAnimation(false);
        }
        snapshotPager.setCurrentItem(position);
        setCurrentIndex(position - 1);

    }
    /**
     * Keeps the thin indicator in step with the pager. Page minus one plus offset is a fractional
     * record position, e.g. page 2 at offset 0.5 gives 1.5, which scrolls to 1.5 view widths. Over
     * the empty edge pages the position falls outside 0 to totalSize - 1, and the indicator fades
     * out over 50 ms instead.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels){

        float moveTo = ((float)position - 1f + offset);
        if(moveTo >= 0f && moveTo <= (float)(totalSize - 1)){
            scrollView.setVisibility(View.VISIBLE);
            scrollView.smoothScrollTo((int)(moveTo * scrollView.getWidth()), 0);
        } else {
            long duration = 50;
            long startOffset = 0;
            Animation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(duration);
            animation.setStartOffset(startOffset);
            animation.setAnimationListener(new HideScrollViewAnimationListener(HistoryRecordActivity.this));
            scrollView.startAnimation(animation);

        }

    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_history_record);

        globalLayout = (FrameLayout)findViewById(R.id.framelayout_global);
        loadSettings();
        // Portrait is locked unless screen auto adaptation is on.
        if (!screenAutoAdaptation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        applyBackground();
        // Skipped on recreation while initialized stays true, so the static index, count, cache
        // and menu state carry over.
        if(!initialized){
            dataProvider = HistoryDataProvider.getInstance();
            dataProvider.updateArrayListData();
            totalSize = dataProvider.getItemCount();
            // Only the first ten records are paged through, even when the provider holds more.
            if(totalSize > 10){
                totalSize = 10;
            }
            currentIndex = 0;
            currentCacheKey = null;
            lastIndex = 0;
            menuVisible = true;
            imageCache = new HashMap();
            pressed = false;
            tapped = false;
            longPressed = false;
            menuVisible = true;
            hasPaddedViews = false;
            deleteRequested = false;
            initialized = true;
        }

        this.gestureDetector = new GestureDetector(this);

        this.buttonClickListener = new HistoryDeleteClickListener(HistoryRecordActivity.this);
        deleteButton = (ImageButton)findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(buttonClickListener);
        // This visibility follows the provider's full count, not the capped totalSize.
        if(dataProvider.getItemCount() == 0){
            deleteButton.setVisibility(View.INVISIBLE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(buttonClickListener);
        fileNameView = (TextView)findViewById(R.id.fileNameTextView);

        fileNameView.setText(dataProvider.getItemFileName(currentIndex));
        globalLayout = (FrameLayout)findViewById(R.id.framelayout_global);
        topBar = (FrameLayout)findViewById(R.id.framelayout_top_bar);
        dotsContainer = (LinearLayout)findViewById(R.id.linearlayout_dots_container);
        // Taps on the dot row go to onTouch, which steps left or right.
        dotsContainer.setOnTouchListener(this);
        this.setupDots();
        // Must be read before setupScrollContent and setupEndScrollbar below.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        scrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);
        this.setupScrollContent();
        this.setupEndScrollbar();
        // Moving the pager can fire onPageSelected and onPageScrolled, which use the dots, the
        // title view, the scroll view and the edge bars, so those are set up first.
        this.setupViewPager();
        // Restores the top bar state kept in the static menuVisible.
        if(menuVisible){
            this.topBar.setVisibility(View.VISIBLE);
            if(this.totalSize > 1){
                this.dotsContainer.setVisibility(View.VISIBLE);
            }
        } else {
            this.topBar.setVisibility(View.INVISIBLE);
            if(this.totalSize > 1){
                this.dotsContainer.setVisibility(View.INVISIBLE);
            }
        }
        // Clicks the button through its listener to restart the delete that onDestroy interrupted.
        if(deleteRequested){
            deleteButton.performClick();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_about_settings, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // View references are dropped on every destroy, including recreation.
        deleteButton = null;
        backButton = null;
        fileNameView = null;
        buttonClickListener = null;
        globalLayout = null;
        topBar = null;
        dotsContainer = null;
        endScrollLayout = null;
        startScrollbarView = null;
        endScrollbarView = null;
        scrollView = null;
        scrollContentLayout = null;

        if (this.cachedBitmap != null && !this.cachedBitmap.isRecycled()) {
            this.cachedBitmap.recycle();
            this.cachedBitmap = null;
            System.gc();
        }
        if(snapshotViews != null){
            snapshotViews.clear();
            snapshotViews = null;
        }
        // Runs only after the back key or resetInitialized. Every cached bitmap for the shown
        // records is recycled and the static cache is released. On recreation the cache is kept
        // for the next instance.
        if(!initialized){

            if (imageCache != null) {

                // Iterate over list of items in cache
                for (int i = 0; i < totalSize; i++) {

                    String cacheItemKey = dataProvider.getItemRawFileName(i);
                    Bitmap bitmap = null;
                    if (imageCache.containsKey(cacheItemKey)) {
                        SoftReference softRef = (SoftReference)imageCache.get(cacheItemKey);
                        bitmap =  (Bitmap)softRef.get();
                        imageCache.remove(cacheItemKey);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            System.gc();
                        }
                    }

                }
                imageCache.clear();
                imageCache = null;
                System.gc();
            }
            tipsDialog = null;
            tipsDialogBuilder = null;
            gestureDetector = null;
            deleteDialog = null;
            deleteDialogBuilder = null;
            snapshotPager = null;
            snapshotAdapter = null;
            dotViews = null;
        }
        // In the branch above, deleteDialog is already null, so this check can only be true while
        // initialized is still set.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.cancel();
            deleteRequested = true;
        }
        System.gc();
    }
    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                           float velocityY) {

        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Analytics.trackEvent(HistoryRecordActivity.this, "key_menu_click", "KeyMenu");

        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Analytics.trackEvent(HistoryRecordActivity.this, "key_back_click", "KeyBack");

        }

        // Back clears initialized before finishing, so this instance's onDestroy frees the cache
        // and the next onCreate reloads the records. Returning true consumes the key; every other
        // key, including a menu press after it is tracked, goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            initialized = false;
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }
    @Override
    public void onLongPress(MotionEvent event) {
        longPressed = true;
    }
    /**
     * Be called when an options menu item is clicked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        // Settings
        if (itemId == R.id.option_menu_settings) {
            Analytics.trackEvent(HistoryRecordActivity.this, "menu_settings_click", "MenuSettings");

            // Settings and About both open with a slide from the right, and returning true marks
            // the item handled.
            Intent intent = new Intent();
            intent.setClass(HistoryRecordActivity.this, SettingsActivity.class);
            startActivity(intent);

            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        }
        // About
        else if (itemId == R.id.option_menu_about) {
            Analytics.trackEvent(HistoryRecordActivity.this, "menu_about_click", "MenuAbout");

            Intent intent = new Intent();
            intent.setClass(HistoryRecordActivity.this, AboutActivity.class);
            startActivity(intent);

            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
    /**
     * This hook is called whenever the options menu is being closed (either by the user canceling
     * the menu with the back/menu button, or when an item is selected).
     *
     * @param menu The options menu as last shown or first initialized by onCreateOptionsMenu().
     */
    @Override
    public void onOptionsMenuClosed(Menu menu) {

    }
    @Override
    protected void onPause() {
        super.onPause();

    }
    /**
     * This is called right before the menu is shown, every time it is shown. You can use this
     * method to efficiently enable/disable items or otherwise dynamically modify the contents.
     *
     * @param menu The options menu as last shown or first initialized by onCreateOptionsMenu().
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Both items are re-enabled and given their icons each time the menu is about to show.
        MenuItem settingsItem = menu.findItem(R.id.option_menu_settings);
        settingsItem.setEnabled(true);
        settingsItem.setIcon(R.drawable.bg_options_menu_settings);

        MenuItem aboutItem = menu.findItem(R.id.option_menu_about);
        aboutItem.setEnabled(true);
        aboutItem.setIcon(R.drawable.bg_options_menu_about);

        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Settings are re-read on every resume, so the orientation lock and background follow
        // changes made while another activity was in front.
        loadSettings();
        if (!screenAutoAdaptation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        applyBackground();
    }
    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
                            float distanceY) {
        return false;
    }
    @Override
    public void onShowPress(MotionEvent event) {
        pressed = true;
    }
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        tapped = true;
        return false;
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event first, so its callbacks set the flags before ACTION_UP
        // reads them. Returning false leaves the event to the view, so the pager can still swipe.
        this.gestureDetector.onTouchEvent(event);
        switch (v.getId()) {
            case R.id.viewpager_history_snapshot:
                switch(event.getAction()){
                    case MotionEvent.ACTION_UP:
                        // A touch the detector reported as a press, tap or long press toggles the
                        // top bar. The flags are cleared on every up so the next gesture starts
                        // fresh.
                        if(pressed || tapped || longPressed){
                            toggleTopBar();
                        }
                        pressed = false;
                        tapped = false;
                        longPressed = false;
                        break;
                    default:
                        break;
                }
                break;
            case R.id.linearlayout_dots_container:
                switch(event.getAction()){
                    case MotionEvent.ACTION_UP:
                        if(pressed || tapped || longPressed){
                            int newIndex = currentIndex;
                            // The right half steps forward and the left half steps back, e.g. a
                            // tap at x = 150 on a 200 px row goes to the next record. The row is
                            // only visible with two or more records, so the padded page offset of
                            // one applies. Out-of-range steps are dropped here and again by
                            // setCurrentIndex.
                            if(event.getX() > (dotsContainer.getWidth() / 2)){
                                newIndex++;
                            } else {
                                newIndex--;
                            }
                            if(newIndex >= 0 && newIndex < totalSize){
                                snapshotPager.setCurrentItem(newIndex + 1);
                            }
                            setCurrentIndex(newIndex);
                        }
                        pressed = false;
                        tapped = false;
                        longPressed = false;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        this.gestureDetector.onTouchEvent(ev);
        // Touches no view consumed reach here and use the same toggle rule. Masking removes the
        // pointer index bits so ACTION_UP matches.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                if(pressed || tapped || longPressed){
                    toggleTopBar();
                }
                pressed = false;
                tapped = false;
                longPressed = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
