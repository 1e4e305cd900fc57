/*
 * Shows a five-page beginners' guide in a swipeable pager, with dot indicators, left and right
 * arrow buttons, and a start button that opens the connection list. Arrow clicks go through
 * scrollToPage and setCurrentPage, and swipes arrive through onPageSelected into setCurrentPage,
 * which keeps the lit dot and the arrow visibility in step with currentPage. Page and background
 * bitmaps sit in a static map of soft references keyed by resource URI, shared by every instance.
 * haveInited decides whether onCreate builds that map and whether onDestroy recycles it. onCreate
 * may also show a one-time dialog about adding a launcher shortcut.
 */
package com.tencent.isux.psplay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.stats.Analytics;
import com.tencent.stats.common.Logger;
import com.tencent.isux.psplay.components.BaseActivity;
import com.tencent.isux.psplay.components.CustomDialog;
import com.tencent.isux.psplay.components.CustomDialogBuilder;
import com.tencent.isux.psplay.components.CustomViewPager;
import com.tencent.isux.psplay.components.PageSelectedListener;
import com.tencent.isux.psplay.components.ViewListPagerAdapter;
import com.tencent.isux.psplay.core.LauncherShortcut;
import com.tencent.isux.psplay.core.AppUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the click and touch listener for every button and as the pager's page-change
 * listener, so each callback below dispatches on the view id.
 */
public class BeginnersGuideActivity extends BaseActivity implements View.OnClickListener,
                    View.OnTouchListener, PageSelectedListener {

    private Logger logger = SplashActivity.getLogger();

    private ImageButton aboutButton = null;
    private ImageButton settingsButton = null;
    private ImageButton leftArrowButton = null;
    private ImageButton rightArrowButton = null;
    private Button startUseButton = null;
    private LinearLayout gradientLayout = null;

    private int pageIndex = 0;

    private CustomViewPager viewPager;
    private ViewListPagerAdapter pagerAdapter;
    /**
     * Raw list holding one ImageView per step, in stepResIds order, which the pager adapter shows
     * as its pages.
     */
    private List pageViews;
    /**
     * Dot indicators taken from the children of the ll layout; index i is the dot for page i.
     */
    private ImageView[] dotViews;
    /**
     * Order here is page order; the length (five) sets the page count, the dot count and the
     * bounds used by setCurrentPage and scrollToPage.
     */
    private static final int[] stepResIds = {R.drawable.cs_step01, R.drawable.cs_step02, R.drawable.cs_step03,
                                             R.drawable.cs_step04, R.drawable.cs_step05};
    /**
     * currentPage is the page whose dot is lit; middlePage is length / 2, so 5 / 2 = 2 with five
     * steps.
     */
    int currentPage, middlePage;
    /**
     * One GuidePageClickListener instance, built with this activity, is shared by all dots; each
     * dot's tag carries its page index.
     */
    private GuidePageClickListener mDotClickListener = null;

    /**
     * True while the shared cache exists; the start button and the back key clear it before finish
     * so that onDestroy frees the cache, while any other destruction leaves it set and the cache
     * survives for the next instance.
     */
    private static volatile boolean haveInited = false;
    /**
     * Maps a resource URI string to a SoftReference of its Bitmap; static, so bitmaps loaded by
     * one instance are reused by the next until onDestroy releases them.
     */
    private static HashMap imageCache = null;

    /**
     * Held in a field so onDestroy can dismiss the dialog if it is still showing when the activity
     * goes away.
     */
    private CustomDialog shortcutDialog = null;
    private CustomDialogBuilder dialogBuilder = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imagebutton_about: {
                Analytics.trackEvent(BeginnersGuideActivity.this, "imgBtn_about_click", "ImageButtonAbout");
                Intent aboutIntent = new Intent();
                aboutIntent.setClass(BeginnersGuideActivity.this, AboutActivity.class);
                startActivity(aboutIntent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            }

            case R.id.imagebutton_settings: {
                Analytics.trackEvent(BeginnersGuideActivity.this, "imgBtn_settings_click", "ImageButtonSettings");
                Intent settingsIntent = new Intent();
                settingsIntent.setClass(BeginnersGuideActivity.this, SettingsActivity.class);
                startActivity(settingsIntent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            }

            case R.id.imagebutton_arraw_left: {
                Analytics.trackEvent(BeginnersGuideActivity.this, "icon_arrowLeft_click", "ArrowLeft");
                // On page 0 this gives -1; scrollToPage and setCurrentPage both ignore
                // out-of-range values, so nothing moves.
                int previousPage = currentPage - 1;
                scrollToPage(previousPage);
                // If the pager already reported the change through onPageSelected, this call
                // returns early because currentPage already matches.
                setCurrentPage(previousPage);
                break;
            }

            case R.id.imagebutton_arraw_right: {
                Analytics.trackEvent(BeginnersGuideActivity.this, "icon_arrowRight_click", "ArrowRight");
                int nextPage = currentPage + 1;
                scrollToPage(nextPage);
                setCurrentPage(nextPage);
                break;
            }

            case R.id.button_start_use: {
                Analytics.trackEvent(BeginnersGuideActivity.this, "btn_startUse_click", "StartUse");
                Intent connectionListIntent = new Intent();
                connectionListIntent.setClass(BeginnersGuideActivity.this, ConnectionListActivity.class);
                startActivity(connectionListIntent);
                // Cleared before finish so that onDestroy takes the release branch and recycles
                // the cached bitmaps.
                haveInited = false;
                finish();
                // Called right after startActivity and finish so the slide animation applies to
                // this transition.
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beginners_guide);

        // Must run before getCachedDrawable and initViewPager, because both dereference imageCache
        // without a null check; a recreated instance with the flag still set reuses the existing
        // map.
        if (!BeginnersGuideActivity.haveInited) {
            BeginnersGuideActivity.imageCache = new HashMap();
            BeginnersGuideActivity.haveInited = true;
        }

        aboutButton = (ImageButton) findViewById(R.id.imagebutton_about);
        settingsButton = (ImageButton) findViewById(R.id.imagebutton_settings);
        leftArrowButton = (ImageButton) findViewById(R.id.imagebutton_arraw_left);
        rightArrowButton = (ImageButton) findViewById(R.id.imagebutton_arraw_right);
        startUseButton = (Button) findViewById(R.id.button_start_use);
        gradientLayout = (LinearLayout) findViewById(R.id.linearlayout_gradient);


        aboutButton.setOnClickListener(this);
        aboutButton.setOnTouchListener(this);
        settingsButton.setOnClickListener(this);
        settingsButton.setOnTouchListener(this);
        leftArrowButton.setOnClickListener(this);
        leftArrowButton.setOnTouchListener(this);
        rightArrowButton.setOnClickListener(this);
        rightArrowButton.setOnTouchListener(this);
        startUseButton.setOnClickListener(this);
        startUseButton.setOnTouchListener(this);

        // The gradient is loaded through the cache so onDestroy recycles it together with the step
        // images.
        gradientLayout.setBackgroundDrawable(getCachedDrawable(
            R.drawable.walkthroughs_cs_gradient_ninepatch));


        // let's init view pager
        initViewPager();

        // Builds and shows a sure/dismiss dialog only when LauncherShortcut says to ask; the two
        // listeners get this activity as their context.
        if (LauncherShortcut.shouldAskForShortcut()) {

            shortcutDialog = null;

            dialogBuilder =
                new CustomDialogBuilder(BeginnersGuideActivity.this);
            dialogBuilder.setTitle(R.string.title_create_shortcut_inquire);
            dialogBuilder
            .setMessage(R.string.tips_whether_need_to_create_shortcut_in_launcher);

            dialogBuilder.setPositiveButton(
                R.string.button_text_sure,
                new BeginnersGuideOkListener(BeginnersGuideActivity.this));
            dialogBuilder.setNegativeButton(
                new BeginnersGuideDismissListener(BeginnersGuideActivity.this));

            shortcutDialog = dialogBuilder.create();

            shortcutDialog.show();

            // Recorded as soon as the dialog is shown, whichever button the user later presses.
            LauncherShortcut.setShortcutAsked();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_about_settings, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the view references so the destroyed activity no longer holds its buttons.
        aboutButton = null;
        settingsButton = null;
        leftArrowButton = null;
        rightArrowButton = null;
        startUseButton = null;
        gradientLayout = null;

        // Dismissing here keeps a showing dialog from outliving the window of the destroyed
        // activity.
        if (shortcutDialog != null) {
            shortcutDialog.dismiss();
        }

        // Only when the user left through the start button or the back key; otherwise the cache
        // and pager state are kept.
        if (!BeginnersGuideActivity.haveInited) {

            HashMap _imageCache_forViewPager = null;

            int savedResId = -1;

            _imageCache_forViewPager = BeginnersGuideActivity.imageCache;
            if (_imageCache_forViewPager != null) {
                // Evicts and recycles each step bitmap, then the gradient, the only other image
                // routed through the cache.
                for (int index = 0, length = stepResIds.length; index < length; index++) {
                    savedResId = stepResIds[index];
                    evictCachedImage(savedResId);
                }

                savedResId = R.drawable.walkthroughs_cs_gradient_ninepatch;
                evictCachedImage(savedResId);

                // Clears any remaining entries and nulls the map, so the next onCreate sees
                // haveInited false and builds a new one.
                _imageCache_forViewPager.clear();
                BeginnersGuideActivity.imageCache = null;

                System.gc();
            }

            viewPager = null;
            pagerAdapter = null;

            if (pageViews != null) {
                pageViews.clear();
                pageViews = null;
            }

            if (dotViews != null) {
                dotViews = null;
            }

            System.gc();

        }

        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: it clears haveInited and finishes without calling super,
        // returning true; every other key, menu included, goes to super after the menu key is
        // tracked.
        boolean _onKeyDownStatus = true;

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Analytics.trackEvent(BeginnersGuideActivity.this, "key_menu_click", "KeyMenu");
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Analytics.trackEvent(BeginnersGuideActivity.this, "key_back_click", "KeyBack");
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BeginnersGuideActivity.haveInited = false;
            finish();
        }
        else {
            _onKeyDownStatus = super.onKeyDown(keyCode, event);
        }

        return _onKeyDownStatus;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Menu items open the same About and Settings screens as the toolbar buttons, with the same
     * slide animation; unknown items go to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _optionItemSelectedStatus = true;

        switch (item.getItemId()) {
            case R.id.option_menu_about: {
                Analytics.trackEvent(
                    BeginnersGuideActivity.this,
                    "menu_about_click",
                    "MenuAbout");
                Intent aboutIntent = new Intent();
                aboutIntent.setClass(BeginnersGuideActivity.this, AboutActivity.class);
                startActivity(aboutIntent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            }

            case R.id.option_menu_settings: {
                Analytics.trackEvent(
                    BeginnersGuideActivity.this,
                    "menu_settings_click",
                    "MenuSettings");
                Intent settingsIntent = new Intent();
                settingsIntent.setClass(BeginnersGuideActivity.this, SettingsActivity.class);
                startActivity(settingsIntent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            }

            default: {
                _optionItemSelectedStatus = super.onOptionsItemSelected(item);
                break;
            }
        }

        return _optionItemSelectedStatus;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, re-enabling both items and resetting their icons.
        MenuItem _item = null;

        _item = menu.findItem(R.id.option_menu_settings);
        _item.setEnabled(true);
        _item.setIcon(R.drawable.bg_options_menu_settings);

        _item = menu.findItem(R.id.option_menu_about);
        _item.setEnabled(true);
        _item.setIcon(R.drawable.bg_options_menu_about);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Swaps each button's image to its pressed form on ACTION_DOWN and back on ACTION_UP; the
     * start button changes its background instead.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.imagebutton_about: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    aboutButton
                    .setImageResource(
                        R.drawable.walkthroughs_cs_icon_about_pressed);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    aboutButton.setImageResource(R.drawable.walkthroughs_cs_icon_about);
                }
                break;
            }

            case R.id.imagebutton_settings: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    settingsButton
                    .setImageResource(R.drawable.walkthroughs_cs_icon_settings_pressed);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    settingsButton
                    .setImageResource(R.drawable.walkthroughs_cs_icon_settings);
                }
                break;
            }

            case R.id.imagebutton_arraw_left: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    leftArrowButton
                    .setImageResource(R.drawable.walkthroughs_cs_arrow_left_pressed);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    leftArrowButton
                    .setImageResource(R.drawable.walkthroughs_cs_arrow_left);
                }
                break;
            }

            case R.id.imagebutton_arraw_right: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rightArrowButton
                    .setImageResource(R.drawable.walkthroughs_cs_arrow_right_pressed);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    rightArrowButton
                    .setImageResource(R.drawable.walkthroughs_cs_arrow_right);
                }
                break;
            }

            case R.id.button_start_use: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.walkthroughs_cs_start_use_button_face_pressed);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.walkthroughs_cs_start_use_button_face);
                }
                break;
            }

            default:
                // do nothing
                break;
        }

        // Returning false leaves the event unconsumed, so onClick still fires and the pager, which
        // also routes touches here, keeps its own scrolling.
        return false;
    }

    /**
     * Builds one ImageView per step using a single shared LayoutParams instance and a cached
     * bitmap, then wires the pager and the dots.
     */
    private void initViewPager() {
        pageViews = new ArrayList();

        LinearLayout.LayoutParams _imageLayoutParams =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView tempImageView = null;
        for (int index = 0, length = stepResIds.length; index < length; index++) {
            tempImageView = new ImageView(BeginnersGuideActivity.this);
            tempImageView.setLayoutParams(_imageLayoutParams);
            tempImageView
            .setImageDrawable(getCachedDrawable(stepResIds[index]));

            pageViews.add(tempImageView);
        }

        viewPager = (CustomViewPager)
                findViewById(R.id.viewpager);
        // The adapter receives the page list; the list must be complete before setAdapter, since
        // the adapter reads it to size the pager.
        pagerAdapter = new ViewListPagerAdapter(pageViews);
        viewPager.setOnTouchListener(this);
        viewPager.setAdapter(pagerAdapter);
        // Routes swipes to onPageSelected so the dots and arrows follow manual paging.
        viewPager.setOnPageChangeListener(this);

        // Depends on leftArrowButton having already been found in onCreate, since initDots hides
        // it.
        initDots();
    }
    
    /**
     * Requires the ll layout to have at least stepResIds.length ImageView children in page order;
     * getChildAt returns null past the child count, and the next line would then fail.
     */
    private void initDots() {
        LinearLayout _dotsLinearLayout = null;

        _dotsLinearLayout =
            (LinearLayout) findViewById(R.id.ll);
        dotViews = new ImageView[stepResIds.length];
        mDotClickListener = new GuidePageClickListener(this);

        for (int index = 0, length = stepResIds.length; index < length; index++) {
            dotViews[index] = (ImageView) _dotsLinearLayout.getChildAt(index);
            dotViews[index].setImageResource(R.drawable.bg_dot);
            dotViews[index].setOnClickListener(mDotClickListener);
            // The index is stored as a boxed Integer tag, so the shared dot listener can tell
            // which dot was clicked.
            dotViews[index].setTag(index);
        }

        currentPage = 0;
        // Starts on page 0 with its dot lit and the left arrow hidden, since there is no previous
        // page.
        dotViews[currentPage].setImageResource(R.drawable.bg_dot_light);

        middlePage = (stepResIds.length / 2);

        leftArrowButton.setVisibility(View.INVISIBLE);
    }

    private String getCacheKey(int resId) {
        // The cache key is the resource's android.resource:// URI.
        String _resultKey = null;

        String resourcePackageName = "";
        String resourceTypeName = "";
        String resourceEntryName = "";

        // Each part comes from the resource table; an id unknown to the resources makes these
        // calls throw.
        resourcePackageName = getResources().getResourcePackageName(resId);
        resourceTypeName = getResources().getResourceTypeName(resId);
        resourceEntryName = getResources().getResourceEntryName(resId);

        _resultKey =
            Uri.parse(
                "android.resource://" + resourcePackageName + "/"
                + resourceTypeName + "/" + resourceEntryName)
                .toString();

        return _resultKey;
    }

    /**
     * Returns a new BitmapDrawable on each call, but the Bitmap inside it is shared through the
     * static cache.
     */
    private Drawable getCachedDrawable(
            int resId) {

        Bitmap _bitmap = null;

        String _key = getCacheKey(resId);

        // Requires imageCache to be non-null, which onCreate ensures before any call.
        if (BeginnersGuideActivity.imageCache.containsKey(_key)) {
            // A soft reference can be cleared by the garbage collector, so get may return null
            // even when the key is present.
            _bitmap =
                ((SoftReference<Bitmap>) BeginnersGuideActivity.imageCache.get(_key)).get();
        }

        // Load the bitmap if it was never cached or has been collected.
        if (_bitmap == null) {
            // Loads the raw bitmap and stores a new soft reference, replacing any cleared one
            // under the same key.
            _bitmap = AppUtils.loadRawBitmap(this, resId);

            BeginnersGuideActivity.imageCache.put(
                _key,
                new SoftReference<Bitmap>(_bitmap));
        }

        Drawable itemDrawable = null;

        itemDrawable = new BitmapDrawable(_bitmap);

        return itemDrawable;
    }

    /**
     * Removes the key and recycles the bitmap only if it is still reachable and not already
     * recycled; a missing key does nothing.
     */
    private void evictCachedImage(int resId) {

        Bitmap _image = null;

        String _key = getCacheKey(resId);

        if (BeginnersGuideActivity.imageCache.containsKey(_key)) {
            _image =
                ((SoftReference<Bitmap>) BeginnersGuideActivity.imageCache.get(_key)).get();

            BeginnersGuideActivity.imageCache.remove(_key);

            if ((_image != null) && (!_image.isRecycled())) {
                _image.recycle();

                System.gc();
            }
        }
    }

    final void setCurrentPage(int i) {
        // Rejects indices outside 0..length-1, and the next check makes a repeat of the current
        // page a no-op.
        if ((i < 0) || (i > (stepResIds.length - 1))) {
            return;
        }

        if (currentPage == i) {
            return;
        }

        // Lights the new dot, then dims the old one while currentPage still names it.
        dotViews[i].setImageResource(R.drawable.bg_dot_light);
        dotViews[currentPage].setImageResource(R.drawable.bg_dot);

        currentPage = i;

        // Trace from page 0 to 1: the left arrow was invisible and i is not 0, so it becomes
        // visible; the right arrow stays visible because i is not 4. Reaching 4 hides the right
        // arrow, and returning to 0 hides the left one.
        if ((i >= 0) && (i < stepResIds.length)) {
            if ((i == 0) && (leftArrowButton.getVisibility() == View.VISIBLE)) {
                leftArrowButton.setVisibility(View.INVISIBLE);
            }
            else if (leftArrowButton.getVisibility() == View.INVISIBLE) {
                leftArrowButton.setVisibility(View.VISIBLE);
            }

            if ((i == stepResIds.length - 1) &&
                    (rightArrowButton.getVisibility() == View.VISIBLE)) {
                rightArrowButton.setVisibility(View.INVISIBLE);
            }
            else if (rightArrowButton.getVisibility() == View.INVISIBLE) {
                rightArrowButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Moves the pager only for a valid index, so the -1 or 5 produced by the arrows at either end
     * is ignored.
     */
    final void scrollToPage(int i) {
        if ((i >= 0) && (i < stepResIds.length)) {
            viewPager.setCurrentItem(i);
        }
    }

    /**
     * Swipes and programmatic moves both end here, keeping dots and arrows in step with the shown
     * page.
     */
    @Override
    public final void onPageSelected(int i) {
        setCurrentPage(i);
    }

}
