/*
 * Holds four measurement thumbnails (chest depth, chest width, arm and hips) whose visibility
 * marks which measurements are still undone. Each image is a male or a female drawable, picked
 * from UserManager's isMale when the view is built and again whenever loadThumbnails is called.
 * The popup that uses this view calls resetThumbnails to hide everything and then shows the
 * thumbnails it needs, either one per MeasurementType or all at once.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.MeasurementType;

public class UndoneMeasurementsThumbnailView extends LinearLayout {

    /**
     * Each thumbnail switches between VISIBLE and GONE, so hidden thumbnails take no space in the
     * layout.
     */
    private ImageView chestDepthThumbnail;
    private ImageView chestWidthThumbnail;
    private ImageView armThumbnail;
    private ImageView hipsThumbnail;

    public UndoneMeasurementsThumbnailView(Context context) {
        super(context);
        init(context);
    }

    public UndoneMeasurementsThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UndoneMeasurementsThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainContainer = inflater.inflate(R.layout.view_undone_measurements_thumbnail, this);
        initUI(mainContainer);
    }

    private void initUI(View mainContainer){

        chestDepthThumbnail = (ImageView) mainContainer.findViewById(R.id.insufficientMeasurementsThumbnailViewCDImage);
        chestWidthThumbnail = (ImageView) mainContainer.findViewById(R.id.insufficientMeasurementsThumbnailViewCBImage);
        armThumbnail = (ImageView) mainContainer.findViewById(R.id.insufficientMeasurementsThumbnailViewArmImage);
        hipsThumbnail = (ImageView) mainContainer.findViewById(R.id.insufficientMeasurementsThumbnailViewHipsImage);

        // Loading happens here so the thumbnails already have images before any caller makes them
        // visible.
        loadThumbnails();
    }

    private void showChestDepthThumbnail(){
        chestDepthThumbnail.setVisibility(VISIBLE);
    }

    private void showChestWidthThumbnail(){
        chestWidthThumbnail.setVisibility(VISIBLE);
    }

    private void showArmThumbnail(){
        armThumbnail.setVisibility(VISIBLE);
    }

    private void showHipsThumbnail(){
        hipsThumbnail.setVisibility(VISIBLE);
    }

    private void hideChestDepthThumbnail(){
        chestDepthThumbnail.setVisibility(GONE);
    }

    private void hideChestWidthThumbnail(){
        chestWidthThumbnail.setVisibility(GONE);
    }

    private void hideArmThumbnail(){
        armThumbnail.setVisibility(GONE);
    }

    private void hideHipsThumbnail(){
        hipsThumbnail.setVisibility(GONE);
    }

    /**
     * This only turns a thumbnail on and never hides the others, so an earlier resetThumbnails
     * decides what stays hidden. Any type other than the four listed is ignored.
     */
    public void showThumbnailForMeasurementType(MeasurementType type){
        switch (type){
            case CHEST_DEPTH: showChestDepthThumbnail(); break;
            case CHEST_WIDTH: showChestWidthThumbnail(); break;
            case ARM: showArmThumbnail(); break;
            case HIPS: showHipsThumbnail(); break;
            default:break;
        }
    }

    /**
     * isMale is read at call time for each image, giving the male drawable when true and the
     * female one otherwise. Visibility is left untouched.
     */
    public void loadThumbnails(){

        chestDepthThumbnail.setImageResource(UserManager.getInstance().isMale() ?
                R.drawable.undone_chestd_measurement_thumbnail_male :
                R.drawable.undone_chestd_measurement_thumbnail_female);

        chestWidthThumbnail.setImageResource(UserManager.getInstance().isMale() ?
                R.drawable.undone_chestb_measurement_thumbnail_male :
                R.drawable.undone_chestb_measurement_thumbnail_female);

        armThumbnail.setImageResource(UserManager.getInstance().isMale() ?
                R.drawable.undone_fa_measurement_thumbnail_male :
                R.drawable.undone_fa_measurement_thumbnail_female);

        hipsThumbnail.setImageResource(UserManager.getInstance().isMale() ?
                R.drawable.undone_hips_measurement_thumbnail_male :
                R.drawable.undone_hips_measurement_thumbnail_female);

    }

    /**
     * The popup calls this when the undone list is empty.
     */
    public void showAllThumbnails(){
        showArmThumbnail();
        showChestDepthThumbnail();
        showChestWidthThumbnail();
        showHipsThumbnail();
    }

    /**
     * Sets all four thumbnails to GONE, which is the starting state before
     * showThumbnailForMeasurementType calls.
     */
    public void resetThumbnails(){
        hideArmThumbnail();
        hideChestDepthThumbnail();
        hideChestWidthThumbnail();
        hideHipsThumbnail();
    }
}
