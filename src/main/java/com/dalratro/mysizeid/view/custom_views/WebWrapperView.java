/*
 * Hosts a retailer's web page in a WebView, under a top bar and above a control panel whose
 * horizontal list of size-chart categories can be swapped for a list of the user's garment sizes
 * in the picked category. setRetailer must be called after construction: it fills the top bar,
 * loads the product URL, feeds the category list, and then either starts a three-step tutorial
 * (the first time only, tracked in shared preferences) or attaches the normal click handlers.
 * Picking a category does three things: it flies the category's label into the panel header,
 * cross-fades to the garment list, and sends one size request per chart, each reply refreshing a
 * single row. The flags isInTutorialMode, isTitleSectionClosed and areSizeChartsVisible are read
 * by click listeners and animation callbacks to decide which listeners are attached;
 * enableWebWrapper and disableWebWrapper swap those listeners as a pair.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.adapters.WebWrapperCategoryListAdapter;
import com.dalratro.mysizeid.model.adapters.WebWrapperGarmentSizeListAdapter;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.model.managers.RequestManager;
import com.dalratro.mysizeid.model.models.Retailer;
import com.dalratro.mysizeid.model.models.SizeChart;
import com.dalratro.mysizeid.model.models.SizeChartCategory;
import com.dalratro.mysizeid.model.utils.MySizeIDPair;
import com.dalratro.mysizeid.model.utils.StringUtils;
import com.dalratro.mysizeid.model.utils.UnitConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every constructor inflates the same layout into this view and looks up its children, but nothing
 * that needs a retailer works until setRetailer has been called.
 */
public class WebWrapperView extends RelativeLayout{
    /**
     * Null until setRetailer; the top bar's website button, every reported event and every size
     * request read it.
     */
    private Retailer retailer;
    private String productUrl;

    private View titleSection;
    private TextView webWrapperTitle;
    /**
     * Floating label that is moved between the tapped category item and the header spot marked by
     * targetCategoryLabelName.
     */
    private TextView categoryLabelName;
    /**
     * Only its window position is used, as the header destination of the floating category label.
     */
    private TextView targetCategoryLabelName;
    private ImageView animatedTitleSectionImage;

    private View controlPanel;
    /**
     * Category item view opened last; animateCategoryNameTranslationDown sends the floating label
     * back to its on-screen position.
     */
    private View clickedCategoryName;
    private ImageView backArrowImage;

    private View infoBubbleSection;
    private TextView infoBubbleTextView;
    private ImageView infoBubbleCloseButton;

    private RecyclerView categoriesList;
    private RecyclerView garmentSizesList;
    private WebWrapperCategoryListAdapter categoriesAdapter;
    private WebWrapperGarmentSizeListAdapter garmentSizesAdapter;

    /**
     * Made visible by disableWebWrapper and hidden by enableWebWrapper.
     */
    private View listsBlocker;

    private WebView webView;
    private MySizeIDTopBar topBar;

    /**
     * Kept after being started; each morph loads a fresh drawable into animatedTitleSectionImage.
     */
    private AnimatedVectorDrawable morphIntoCategoryDrawable;
    private AnimatedVectorDrawable morphOutOfCategoryDrawable;

    // Tutorial Mode components
    private boolean isInTutorialMode = false;
    /**
     * The tutorial overlay; webViewBackground also dims the page behind the info bubble.
     */
    private View tutorialSection;
    private View webViewBackground;
    private View tutorialNextButton;
    private ImageView tutorialWhiteArrow;
    private TextView upperMessageText;
    private ImageView upperMessageNextButtonImage;
    private TextView upperMessageNextButtonText;
    private View upperMessage;
    private ImageView tutorialMessageCloseButton;

    /**
     * Flipped only by onTitleSectionClick; the tutorial moves the panel up and back down without
     * touching it, so the flag still matches the panel's position afterwards.
     */
    private boolean isTitleSectionClosed = true;
    /**
     * Set by openSizeCharts and cleared by the back arrow, the floating label and
     * exitTutorialMode; hideBubble reads it to decide whether the title section should toggle the
     * panel.
     */
    private boolean areSizeChartsVisible = false;

    public WebWrapperView(Context context) {
        super(context);
        init(context);
    }

    public WebWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the layout's children to this view, so initUI's
        // findViewById calls can only run after this line.
        LayoutInflater.from(context).inflate(R.layout.view_web_wrapper, this);
        initUI();
    }

    private void initUI() {
        infoBubbleTextView = findViewById(R.id.webWrapperViewInfoBubbleText);
        infoBubbleCloseButton = findViewById(R.id.webWrapperViewInfoBubbleCloseImage);
        infoBubbleSection = findViewById(R.id.webWrapperViewInfoBubbleSection);

        upperMessageNextButtonImage = findViewById(R.id.webWrapperViewTutorialMessageNextButtonArrowImage);
        upperMessageNextButtonText = findViewById(R.id.webWrapperViewTutorialMessageNextButtonText);
        upperMessageText = findViewById(R.id.webWrapperViewTutorialSectionUpperMessageText);
        upperMessage = findViewById(R.id.webWrapperViewTutorialSectionUpperMessage);
        tutorialMessageCloseButton = findViewById(R.id.webWrapperViewTutorialMessageCloseImage);

        tutorialSection = findViewById(R.id.webWrapperTutorialSection);
        webViewBackground = findViewById(R.id.webViewBackground);

        tutorialWhiteArrow = findViewById(R.id.tutorialWhiteArrow);
        tutorialNextButton = findViewById(R.id.nextButton);

        // Looked up before initTopBar, because initTopBar ends with toggleWebViewNavigationButton,
        // which calls webView.canGoBack().
        webView = findViewById(R.id.webView);

        webWrapperTitle = findViewById(R.id.text_anim);
        controlPanel = findViewById(R.id.controlPanel);
        categoryLabelName = findViewById(R.id.horizontalListCategoryLabelName);
        targetCategoryLabelName = findViewById(R.id.targetCategoryName);
        backArrowImage = findViewById(R.id.backArrowImage);
        titleSection = findViewById(R.id.sizesTitle);
        animatedTitleSectionImage = findViewById(R.id.webWrapperViewAnimatedTitleSectionImage);

        listsBlocker = findViewById(R.id.webWrapperListBlocker);

        // Closing the bubble also restores the top bar, the lists and the title-section listener
        // through hideBubble.
        infoBubbleCloseButton.setOnClickListener(view -> hideBubble());
        initTopBar();
        initRecyclerView();
        initWebWrapper();
    }

    private void initTopBar() {
        topBar = findViewById(R.id.webWrapperTopBar);
        topBar.setLeftButtonImage(R.drawable.web_wrapper_top_bar_left_arrow);
        // Steps back through the WebView history; the button is shown only while canGoBack is
        // true.
        topBar.setLeftButtonClickListener(v -> webView.goBack());

        topBar.setRightButtonImage(R.drawable.web_wrapper_navigate_to_website);
        // Reports the click with the retailer's id and name, then hands the brand website to
        // whatever app handles ACTION_VIEW for that URI.
        topBar.setRightButtonClickListener(v -> {
            Map<String, Object> contextData = new HashMap<>();
            contextData.put("retailer_id", retailer.getId());
            contextData.put("retailer_name", retailer.getBrandName());
            ReportManager.getInstance().reportEvent(getContext(), "webwrapper_goto_website_click", contextData);

            Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
            launchBrowser.setData(Uri.parse(retailer.getBrandWebsite()));
            getContext().startActivity(launchBrowser);
        });

        // The image is set for every retailer, but setRetailer shows the button only for retailers
        // maintained in-house.
        topBar.setGenericSizesButtonImage(R.drawable.web_wrapper_tutorial_information_image);

        // A freshly built WebView has no history, so this call hides the left button until the
        // first finished page rechecks it.
        toggleWebViewNavigationButton();
    }

    private void toggleWebViewNavigationButton() {
        if (webView.canGoBack()) {
            topBar.showLeftButton();
        } else {
            topBar.hideLeftButton();
        }
    }

    /**
     * The brand name is cut to the top-bar limit before being capitalized. The product page loads
     * and the category list is filled on both branches, tutorial or not.
     */
    public void setRetailer(Retailer retailer, String productUrl) {
        this.productUrl = productUrl;
        this.retailer = retailer;
        topBar.setCenterText(StringUtils.capitalize(StringUtils.limitString(retailer.getBrandName(), MySizeIDConstants.WEB_WRAPPER_TOP_BAR_TITLE_SIZE_LIMIT, true)));
        if (retailer.isMaintainedInhouse()) {
            topBar.showGenericSizesInfoButton();
            topBar.setGenericSizesButtonClickListener(v -> showGenericSizesBubble());
        } else {
            topBar.hideGenericSizesInfoButton();
        }
        // The preference is cleared before the tutorial opens, so later calls on any instance go
        // straight to the normal branch.
        if (MySizeIDSharedPreferences.didNotShowWebWrapperTutorial(getContext())) {
            MySizeIDSharedPreferences.setShowWebWrapperTutorial(getContext(), false);
            openTutorial();
        } else {
            // enableWebWrapper attaches the category and info-icon listeners but not the title
            // listener, which is set on the next line.
            enableWebWrapper();
            titleSection.setClickable(true);
            titleSection.setOnClickListener(onTitleSectionClick);
        }

        showRetailerWebsite(this.productUrl);
        // Categories are fed last; a click resolves its chart list through the item view's
        // position tag.
        categoriesAdapter.setData(retailer.getSizeChartCategories());
    }

    /**
     * Sends one request per size chart in category i, each on a new fixed pool of 10 threads, which
     * is shut down once they are handed to it, so its threads end when the requests are sent. Each
     * callback carries its own (i, j) pair, so a reply refreshes only row j of the garment-size
     * list.
     */
    private void requestSizeCalculations(int i) {
        ExecutorService executorService = Executors.newFixedThreadPool(10);
        for (int j = 0; j < retailer.getSizeChartCategories().get(i).getSizeCharts().size(); j++) {
            // Each task captures its own pair, so no closure depends on the loop variable.
            MySizeIDPair sizeChartIndices = new MySizeIDPair(i, j); // i = position in categories, j = position in size charts
            executorService.execute(() -> {
                // The chart is looked up by index inside the task, so the retailer's category and
                // chart lists must not change while requests are in flight.
                SizeChart sizeChart = retailer.getSizeChartCategories().get(sizeChartIndices.getI()).getSizeCharts().get(sizeChartIndices.getJ());
                RequestManager.getInstance().getSizeChart(
                        (AppCompatActivity) getContext(),
                        sizeChart.getId(),
                        retailer.getId(),
                        size -> {
                            // A null or empty size name is shown as "-", the same text the two
                            // failure callbacks use.
                            sizeChart.getSize().setName((size.getName() != null && !size.getName().equals("")) ? size.getName() : "-");
                            sizeChart.getSize().setDoubleSized(size.isDoubleSized());
                            // The adapter is touched only through a main-looper post, since this
                            // callback may run on another thread.
                            new Handler(Looper.getMainLooper()).post(() -> garmentSizesAdapter.notifyItemChanged(sizeChartIndices.getJ()));
                        },
                        errorMessage -> {
                            // On an error the row shows "-" and is not marked double-sized.
                            sizeChart.getSize().setName("-");
                            sizeChart.getSize().setDoubleSized(false);
                            garmentSizesAdapter.notifyItemChanged(sizeChartIndices.getJ());
                        },
                        () -> {
                            // The third callback resets the row the same way as an error, posting
                            // the refresh to the main looper.
                            sizeChart.getSize().setName("-");
                            sizeChart.getSize().setDoubleSized(false);
                            new Handler(Looper.getMainLooper()).post(() -> garmentSizesAdapter.notifyItemChanged(sizeChartIndices.getJ()));
                        }
                );
            });
        }
        executorService.shutdown();
    }

    /**
     * Reached through the garment-size rows' info icon; that listener is attached only while the
     * wrapper is enabled.
     */
    private void showDoubleSizeBubble() {
        Map<String, Object> additionalInformation = new HashMap<>();
        additionalInformation.put("retailer_id", retailer.getId());
        additionalInformation.put("retailer_name", retailer.getBrandName());
        ReportManager.getInstance().reportEvent(getContext(), "webwrapper_doublesize_click", additionalInformation);

        infoBubbleTextView.setText(R.string.mysizeid_retailer_web_display_activity_web_wrapper_double_size_bubble_message_text);
        showBubble();
    }

    private void showGenericSizesBubble() {
        Map<String, Object> additionalInformation = new HashMap<>();
        additionalInformation.put("retailer_id", retailer.getId());
        additionalInformation.put("retailer_name", retailer.getBrandName());
        ReportManager.getInstance().reportEvent(getContext(), "webwrapper_inhouse_click", additionalInformation);

        infoBubbleTextView.setText(R.string.mysizeid_retailer_web_display_activity_web_wrapper_generic_sizes_bubble_message_text);
        showBubble();
    }

    /**
     * Dims the page, blocks the lists and disables the top bar until hideBubble undoes each of
     * these.
     */
    private void showBubble() {
        topBar.disable();
        infoBubbleSection.setVisibility(VISIBLE);
        webViewBackground.setVisibility(VISIBLE);
        disableWebWrapper();
    }

    /**
     * enableWebWrapper also forces the tutorial overlay to GONE. This is harmless here, since the
     * bubble cannot be opened while the tutorial runs: the top bar and lists are disabled then.
     */
    private void hideBubble() {
        topBar.enable();
        infoBubbleSection.setVisibility(GONE);
        webViewBackground.setVisibility(GONE);
        enableWebWrapper();

        // enableWebWrapper leaves the title listener alone; while a category is open, the title
        // must stay inert so the panel cannot move under the garment list.
        if (areSizeChartsVisible) {
            titleSection.setOnClickListener(null);
        } else {
            titleSection.setOnClickListener(onTitleSectionClick);
        }
    }

    /**
     * Undoes what steps 2 and 3 left on screen: the opened category, if step 3 could open one, and
     * the raised title section.
     */
    private void exitTutorialMode() {
        if (areSizeChartsVisible) {
            animateOutOfCategory();
            areSizeChartsVisible = false;
        }
        animateTitleSectionDown();
        // hideTutorial re-enables the lists and title toggle when its fade ends.
        hideTutorial(new AnticipateInterpolator());
        topBar.enable();
    }

    /**
     * isInTutorialMode makes the category animation leave the back arrow and label without
     * listeners, so step 3 cannot be exited through them.
     */
    private void openTutorial() {
        openTutorialStep1();
        isInTutorialMode = true;
        disableWebWrapper();
        topBar.disable();
    }

    /**
     * Closing at step 1 only fades the overlay, because nothing has moved yet.
     */
    private void openTutorialStep1() {
        tutorialSection.setVisibility(VISIBLE);
        webViewBackground.setVisibility(VISIBLE);
        tutorialNextButton.setOnClickListener(v -> openTutorialStep2());
        tutorialMessageCloseButton.setOnClickListener(v -> hideTutorial(new AccelerateInterpolator()));
    }

    /**
     * Raises the panel and flips the arrow; closing from here must lower the panel before fading,
     * because hideTutorial does not move it.
     */
    private void openTutorialStep2() {
        upperMessageText.setText(R.string.mysizeid_retailer_web_display_activity_web_wrapper_tutorial_upper_message_2);
        animateTitleSectionUp();
        animateTutorialWhiteArrowRight();
        tutorialNextButton.setOnClickListener(v -> openTutorialStep3());
        tutorialMessageCloseButton.setOnClickListener(v -> {
            animateTitleSectionDown();
            hideTutorial(new AnticipateInterpolator());
        });
    }

    /**
     * Opens a category itself rather than waiting for the user; Next stays unclickable until the
     * upper message has finished moving.
     */
    private void openTutorialStep3() {
        FrameLayout lowerMessage = findViewById(R.id.lowerMessage);
        // Stays off until the animation-end listener sets a new click listener, which makes the
        // view clickable again.
        tutorialNextButton.setClickable(false);
        upperMessageText.setText(R.string.mysizeid_retailer_web_display_activity_web_wrapper_tutorial_upper_message_3);
        upperMessageNextButtonText.setText(R.string.mysizeid_retailer_web_display_activity_web_wrapper_tutorial_message_finish_button_text);
        upperMessageNextButtonImage.setVisibility(GONE);
        tutorialMessageCloseButton.setVisibility(GONE);

        // A one-shot listener: after the first open it removes itself and the exits, so during the
        // tutorial a category cannot be reopened or left.
        categoriesAdapter.setOnItemClickListener((layout, category) -> {
            openSizeCharts(layout);
            categoriesAdapter.setOnItemClickListener(null);
            backArrowImage.setOnClickListener(null);
            categoryLabelName.setOnClickListener(null);
        });

        // When the adapter returns null, nothing is clicked, no category opens and
        // areSizeChartsVisible stays false, which is the case exitTutorialMode checks for.
        View vh = categoriesAdapter.getViewHolderView();
        if (vh != null) {
            vh.performClick();
        }

        // The upper message rises by the lower message's height plus 10 dp; for example, a 120 px
        // lower message and a dp10 of 20 px move it up by 140 px.
        final float dp10 = UnitConverter.convertToPixel(getContext(), UnitConverter.AndroidUnit.DP, 10);
        upperMessage.animate()
                .translationYBy(-lowerMessage.getHeight() - dp10)
                .setDuration(MySizeIDConstants.WEB_WRAPPER_TUTORIAL_UPPER_MESSAGE_TRANSLATE_UP_ANIMATION_DURATION)
                .setInterpolator(new AnticipateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Finish is attached only once the move ends, so a tap during the
                        // anticipate motion cannot exit halfway.
                        tutorialNextButton.setOnClickListener((v) -> {
                            exitTutorialMode();
                        });
                    }
                })
                .start();
        // Brings the arrow back to its unflipped, untranslated state from step 2.
        animateTutorialWhiteArrowLeft();
    }

    /**
     * rotationY 180 mirrors the arrow so it points the other way while it slides right by the
     * dimension's delta.
     */
    private void animateTutorialWhiteArrowRight() {
        tutorialWhiteArrow.animate()
                .setDuration(MySizeIDConstants.WEB_WRAPPER_TUTORIAL_WHITE_ARROW_TRANSLATE_RIGHT_ANIMATION_DURATION)
                .setInterpolator(new AnticipateInterpolator())
                .rotationY(180)
                .translationX(getResources().getDimension(R.dimen.web_wrapper_tutorial_white_arrow_translate_animation_delta)).start();
    }

    /**
     * Targets 0 for both properties, the arrow's rest state.
     */
    private void animateTutorialWhiteArrowLeft() {
        tutorialWhiteArrow.animate()
                .setDuration(MySizeIDConstants.WEB_WRAPPER_TUTORIAL_WHITE_ARROW_TRANSLATE_LEFT_ANIMATION_DURATION)
                .setInterpolator(new AnticipateInterpolator())
                .rotationY(0)
                .translationX(0)
                .start();
    }

    /**
     * The custom client rechecks the back button each time a page finishes loading.
     */
    private void initWebWrapper() {
        webView.setWebViewClient(new MySizeIDWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true); // This allows javascript to use local storage.
        // It is disabled by default.
    }

    /**
     * Both lists are horizontal and divided the same way; only one of them is visible outside the
     * cross-fade.
     */
    private void initRecyclerView() {
        categoriesList = findViewById(R.id.categoriesList);
        categoriesAdapter = new WebWrapperCategoryListAdapter();
        categoriesList.setAdapter(categoriesAdapter);
        categoriesList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        categoriesList.addItemDecoration(new DividerItemDecoration(getContext(), RecyclerView.HORIZONTAL));

        garmentSizesList = findViewById(R.id.garmentSizesList);
        garmentSizesAdapter = new WebWrapperGarmentSizeListAdapter();
        garmentSizesList.setAdapter(garmentSizesAdapter);
        garmentSizesList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        garmentSizesList.addItemDecoration(new DividerItemDecoration(getContext(), RecyclerView.HORIZONTAL));
    }

    private void showRetailerWebsite(String productUrl) {
        webView.loadUrl(productUrl);
    }

    /**
     * Alpha is reset to 1 so the 700 ms fade always starts from fully opaque. Only at the end are
     * the lists, the top bar and the title toggle re-enabled and tutorial mode cleared.
     */
    private void hideTutorial(Interpolator interpolator) {
        // Starting values are pinned because a previous fade may have left the views at a lower
        // alpha.
        tutorialSection.setAlpha(1);
        webViewBackground.setAlpha(1);
        tutorialSection.animate().alpha(0).setDuration(MySizeIDConstants.WEB_WRAPPER_HIDE_TUTORIAL_ANIMATION_DURATION).setInterpolator(interpolator).start();
        // Only the background's animation gets the end listener; both fades share one duration, so
        // its end stands for both.
        webViewBackground.animate().alpha(0).setDuration(MySizeIDConstants.WEB_WRAPPER_HIDE_TUTORIAL_ANIMATION_DURATION).setInterpolator(interpolator).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                enableWebWrapper();
                topBar.enable();
                // Tutorial mode is cleared only here, so the category listeners keep treating the
                // view as in the tutorial until the fade ends.
                titleSection.setClickable(true);
                titleSection.setOnClickListener(onTitleSectionClick);
                isInTutorialMode = false;
            }
        }).start();
    }

    /**
     * Attaches the normal category listener, which reports the category and retailer before
     * opening the charts. It also resets both overlays to GONE at full opacity, ready for the next
     * showBubble.
     */
    private void enableWebWrapper() {
        titleSection.setClickable(true);
        categoriesAdapter.setOnItemClickListener((layout, category) -> {
            Map<String, Object> additionalInformation = new HashMap<>();
            additionalInformation.put("category name", category.getName());
            additionalInformation.put("category_id", category.getId());
            additionalInformation.put("retailer_name", retailer.getBrandName());
            additionalInformation.put("retailer_id", retailer.getId());
            ReportManager.getInstance().reportEvent(getContext(), "webwrapper_category_click", additionalInformation);

            openSizeCharts(layout);
        });
        garmentSizesAdapter.setOnInfoIconClickListener(view -> showDoubleSizeBubble());
        tutorialSection.setVisibility(GONE);
        tutorialSection.setAlpha(1f);
        webViewBackground.setVisibility(GONE);
        webViewBackground.setAlpha(1f);
        listsBlocker.setVisibility(GONE);
    }

    /**
     * The title section keeps its listener but becomes unclickable; the blocker covers the lists
     * while their listeners are removed.
     */
    private void disableWebWrapper() {
        titleSection.setClickable(false);
        categoriesAdapter.setOnItemClickListener(null);
        garmentSizesAdapter.setOnInfoIconClickListener(null);
        listsBlocker.setVisibility(VISIBLE);
    }

    /**
     * The item view's tag must hold its category position as an Integer. Chart data is set before
     * the requests start, so each reply's notifyItemChanged(j) finds row j.
     */
    private void openSizeCharts(View layout) {
        Integer position = (Integer) layout.getTag();
        clickedCategoryName = layout;
        animateIntoCategory(clickedCategoryName);
        garmentSizesAdapter.setData(retailer.getSizeChartCategories().get(position).getSizeCharts());
        areSizeChartsVisible = true;
        requestSizeCalculations(position);
    }

    /**
     * The categories are removed at once and the garment list fades in from 0.
     */
    private void displayGarmentSizeList() {
        garmentSizesList.setVisibility(VISIBLE);
        garmentSizesList.setAlpha(0);
        categoriesList.setAlpha(1);
        categoriesList.setVisibility(GONE);
        // A view keeps one ViewPropertyAnimator, so the GONE-at-end listener from
        // hideGarmentSizeList would otherwise fire after this fade-in.
        garmentSizesList.animate().alpha(1).setDuration(MySizeIDConstants.WEB_WRAPPER_DISPLAY_GARMENT_LIST_ANIMATIONS_DURATION).setListener(null).start();
    }

    /**
     * Both lists stay visible for the cross-fade; the garment list becomes GONE only when its
     * fade-out ends.
     */
    private void hideGarmentSizeList() {
        categoriesList.setVisibility(VISIBLE);
        categoriesList.setAlpha(0);
        garmentSizesList.setVisibility(VISIBLE);
        garmentSizesList.setAlpha(1);
        categoriesList.animate().alpha(1).setDuration(MySizeIDConstants.WEB_WRAPPER_HIDE_GARMENT_LIST_ANIMATIONS_DURATION).setListener(null).start();
        garmentSizesList.animate().alpha(0).setDuration(MySizeIDConstants.WEB_WRAPPER_HIDE_GARMENT_LIST_ANIMATIONS_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                garmentSizesList.setVisibility(GONE);
            }
        }).start();
    }

    /**
     * The header image slides and morphs at once, the title fades after a delay, and the label
     * flies up while the lists swap.
     */
    private void animateIntoCategory(View layout) {
        animateTitleImageIntoCategory();
        new Handler().postDelayed(this::animateTitleFadeOut, MySizeIDConstants.WEB_WRAPPER_TITLE_FADE_OUT_ANIMATION_DELAY);
        animateCategoryNameTranslationUp(layout);
    }

    /**
     * The reverse of animateIntoCategory; it needs an earlier call to have set
     * clickedCategoryName.
     */
    private void animateOutOfCategory() {
        animateTitleImageOutOfCategory();
        new Handler().postDelayed(this::animateTitleFadeIn, MySizeIDConstants.WEB_WRAPPER_TITLE_FADE_IN_ANIMATION_DELAY);
        animateCategoryNameTranslationDown();
    }

    /**
     * Turns getLocationInWindow's window Y into the Y given to categoryLabelName. For example, a
     * 168 px top bar, a 72 px status bar and a content view top of 72 px give 168 − 0 = 168 px to
     * subtract.
     */
    private float getTargetViewYPositionDeviation() {
        Rect rectangle = new Rect();
        Window window = ((Activity)getContext()).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return topBar.getHeight() - (contentViewTop - statusBarHeight);
    }

    private void animateCategoryNameTranslationUp(View layout) {
        int[] originalCoord = new int[2];
        int[] targetCoord = new int[2];
        layout.getLocationInWindow(originalCoord);
        targetCategoryLabelName.getLocationInWindow(targetCoord);
        categoryLabelName.setX(originalCoord[0]);
        categoryLabelName.setY(originalCoord[1] - getTargetViewYPositionDeviation());
        // The tapped item must be a TextView; its text is copied into the floating label.
        categoryLabelName.setText(((TextView)layout).getText().toString());
        categoryLabelName.setVisibility(VISIBLE);
        categoryLabelName.animate()
                .x(targetCoord[0])
                .y(targetCoord[1] - getTargetViewYPositionDeviation())
                .setInterpolator(new AnticipateInterpolator())
                .setDuration(MySizeIDConstants.WEB_WRAPPER_INTO_CATEGORY_CLICK_ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The original item is hidden while the white copy flies, so only one
                        // label shows.
                        categoryLabelName.setTextColor(getResources().getColor(android.R.color.white));
                        layout.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layout.setVisibility(VISIBLE);
                        // In tutorial mode no way back out of the category is attached.
                        if (isInTutorialMode) {
                            backArrowImage.setOnClickListener(null);
                            categoryLabelName.setOnClickListener(null);
                        } else {
                            backArrowImage.setOnClickListener(v -> {
                                animateOutOfCategory();
                                areSizeChartsVisible = false;
                            });
                            categoryLabelName.setOnClickListener(v -> {
                                animateOutOfCategory();
                                areSizeChartsVisible = false;
                            });
                        }
                        // The title toggle stays off while the garment list is shown;
                        // animateCategoryNameTranslationDown restores it.
                        titleSection.setOnClickListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Restores the item if the flight is cut short, though the floating label
                        // stays visible.
                        layout.setVisibility(VISIBLE);
                    }
                })
                .start();
        // The list swap is delayed separately from the label flight, so the two overlap.
        new Handler(Looper.getMainLooper()).postDelayed(WebWrapperView.this::displayGarmentSizeList, MySizeIDConstants.WEB_WRAPPER_SHOW_SIZE_CHARTS_LIST_ANIMATION_DELAY);
    }

    private void animateCategoryNameTranslationDown() {
        int[] originalCoord = new int[2];
        int[] targetCoord = new int[2];
        clickedCategoryName.getLocationInWindow(originalCoord);
        targetCategoryLabelName.getLocationInWindow(targetCoord);
        // Starts from the header spot and returns to wherever the opened item is now on screen.
        categoryLabelName.setX(targetCoord[0]);
        categoryLabelName.setY(targetCoord[1] - getTargetViewYPositionDeviation());
        categoryLabelName.animate()
                .x(originalCoord[0])
                .y(originalCoord[1] - getTargetViewYPositionDeviation())
                .setInterpolator(new AnticipateInterpolator())
                .setDuration(MySizeIDConstants.WEB_WRAPPER_BACK_TO_CATEGORIES_CLICK_ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        categoryLabelName.setTextColor(getResources().getColor(android.R.color.black));
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only once the label lands does the title section get its toggle back and
                        // the exits lose theirs.
                        categoryLabelName.setVisibility(INVISIBLE);
                        categoryLabelName.setOnClickListener(null);
                        backArrowImage.setOnClickListener(null);
                        titleSection.setOnClickListener(onTitleSectionClick);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // If cancelled, the label stays visible, because the end callback that
                        // would hide it does not run.
                        categoryLabelName.setVisibility(VISIBLE);
                    }
                })
                .start();
        new Handler(Looper.getMainLooper()).postDelayed(WebWrapperView.this::hideGarmentSizeList, MySizeIDConstants.WEB_WRAPPER_HIDE_SIZE_CHARTS_LIST_ANIMATION_DELAY);
    }

    private void animateTitleSectionUp() {
        // ofFloat with one value animates from the current translation to -delta, so repeated
        // calls do not stack.
        ObjectAnimator animator = ObjectAnimator.ofFloat(controlPanel, "translationY", -getResources().getDimension(R.dimen.control_panel_translation_up_delta));
        animator.setInterpolator(new AnticipateInterpolator());
        animator.setDuration(MySizeIDConstants.WEB_WRAPPER_TITLE_SECTION_TRANSLATE_UP_ANIMATION_DURATION);
        animator.start();

        // The info bubble jumps, with no animation, to the opposite offset.
        infoBubbleSection.setTranslationY(getResources().getDimension(R.dimen.control_panel_translation_up_delta));

        // The category list slides left by its own dimension, on its own duration.
        ObjectAnimator listsAnimator = ObjectAnimator.ofFloat(categoriesList, "translationX", -getResources().getDimension(R.dimen.list_items_translation_left_delta));
        listsAnimator.setInterpolator(new AnticipateInterpolator());
        listsAnimator.setDuration(MySizeIDConstants.WEB_WRAPPER_CATEGORY_LIST_TRANSLATE_LEFT_ANIMATION_DURATION);
        listsAnimator.start();
    }

    private void animateTitleSectionDown() {
        // Ends at the down delta dimension rather than at 0; both deltas come from resources.
        ObjectAnimator animator = ObjectAnimator.ofFloat(controlPanel, "translationY", getResources().getDimension(R.dimen.control_panel_translation_down_delta));
        animator.setInterpolator(new AnticipateInterpolator());
        animator.setDuration(MySizeIDConstants.WEB_WRAPPER_TITLE_SECTION_TRANSLATE_DOWN_ANIMATION_DURATION);
        animator.start();

        infoBubbleSection.setTranslationY(getResources().getDimension(R.dimen.control_panel_translation_down_delta));

        ObjectAnimator listsAnimator = ObjectAnimator.ofFloat(categoriesList, "translationX", getResources().getDimension(R.dimen.list_items_translation_right_delta));
        listsAnimator.setInterpolator(new AnticipateInterpolator());
        listsAnimator.setDuration(MySizeIDConstants.WEB_WRAPPER_CATEGORY_LIST_TRANSLATE_RIGHT_ANIMATION_DURATION);
        listsAnimator.start();
    }

    private void animateTitleFadeOut() {
        // An explicit start value makes the title jump to 1 before fading out, whatever its
        // current alpha is.
        ObjectAnimator animator = ObjectAnimator.ofFloat(webWrapperTitle, "alpha", 1f, 0f);
        animator.setDuration(MySizeIDConstants.WEB_WRAPPER_TITLE_FADE_OUT_ANIMATION_DURATION);
        animator.start();
    }

    private void animateTitleFadeIn() {
        // Starts at 0 even if the fade-out has not finished.
        ObjectAnimator animator = ObjectAnimator.ofFloat(webWrapperTitle, "alpha", 0f, 1f);
        animator.setDuration(MySizeIDConstants.WEB_WRAPPER_TITLE_FADE_IN_ANIMATION_DURATION);
        animator.start();
    }

    private void animateTitleImageIntoCategory() {
        int[] arrowCoord = new int[2];
        int[] imageCoord = new int[2];
        backArrowImage.getLocationInWindow(arrowCoord);
        animatedTitleSectionImage.getLocationInWindow(imageCoord);
        // Moves the image left by the x distance between it and the back arrow; for example, an
        // image at x 300 and an arrow at x 40 give −260 px. fillAfter keeps it there after the set
        // ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -(imageCoord[0] - arrowCoord[0]), 0, 0);
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.web_wrapper_into_category_animation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        animatedTitleSectionImage.startAnimation(animationSet);
        // The morph starts 400 ms into the slide.
        animatedTitleSectionImage.postDelayed(this::animateImageMorphingIntoCategory, 400);
    }

    private void animateTitleImageOutOfCategory() {
        int[] originalCoord = new int[2];
        int[] targetCoord = new int[2];
        backArrowImage.getLocationInWindow(originalCoord);
        animatedTitleSectionImage.getLocationInWindow(targetCoord);
        // Starts at the same offset into-category used and returns to 0, the image's laid-out
        // position.
        TranslateAnimation translateAnimation = new TranslateAnimation(-(targetCoord[0] - originalCoord[0]), 0, 0, 0);
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.web_wrapper_back_to_categories_animation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        animatedTitleSectionImage.startAnimation(animationSet);
        animatedTitleSectionImage.postDelayed(this::animateImageMorphingOutOfCategory, 400);
    }

    private void animateImageMorphingIntoCategory() {
        // A fresh drawable is loaded each time; it runs only if the resource inflates as an
        // AnimatedVectorDrawable.
        animatedTitleSectionImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.into_category_animation_image_morph, null));
        Drawable drawable = animatedTitleSectionImage.getDrawable();
        if (drawable instanceof AnimatedVectorDrawable) {
            morphIntoCategoryDrawable = (AnimatedVectorDrawable) drawable;
            morphIntoCategoryDrawable.start();
        }
    }

    private void animateImageMorphingOutOfCategory() {
        animatedTitleSectionImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.back_to_categories_animation_image_morph, null));
        Drawable drawable = animatedTitleSectionImage.getDrawable();
        if (drawable instanceof AnimatedVectorDrawable) {
            morphOutOfCategoryDrawable = (AnimatedVectorDrawable) drawable;
            morphOutOfCategoryDrawable.start();
        }
    }

    /**
     * Attached only outside the tutorial and while no category is open; it raises or lowers the
     * panel and flips the flag to match.
     */
    View.OnClickListener onTitleSectionClick = view -> {
        if (isTitleSectionClosed) {
            animateTitleSectionUp();
        } else {
            animateTitleSectionDown();
        }
        isTitleSectionClosed = !isTitleSectionClosed;
    };

    /**
     * Refreshes the back button after each finished page, so it appears once there is history to
     * go back to.
     */
    private class MySizeIDWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            toggleWebViewNavigationButton();
        }
    }
}
