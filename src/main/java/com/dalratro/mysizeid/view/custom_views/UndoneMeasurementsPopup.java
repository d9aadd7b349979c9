/*
 * Shows a popup that lists the body measurements the user has not done yet, with matching
 * thumbnails, a close button and a button that leads to the measurements. show reads the undone
 * list and count from UserManager, builds an HTML description, passes the list to the thumbnail
 * view and then runs the caller's callback. Both buttons report an event through ReportManager and
 * then call close, which runs the callback stored by setCloseButtonClickListener. The complete
 * button then runs its own callback as well.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.MeasurementType;

import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Class that contains the methods and view components for
 * the undone measurements popup
 */
public class UndoneMeasurementsPopup extends LinearLayout {

    private ImageView closeButton;

    private TextView descriptionText;

    private TextView completeMeasurementsButton;

    private UndoneMeasurementsThumbnailView thumbnailView;

    /**
     * Set only through setCloseButtonClickListener; while it is null, close does nothing.
     */
    private Callback onClosePopup;

    public UndoneMeasurementsPopup(Context context) {
        super(context);
        init(context);
    }

    public UndoneMeasurementsPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UndoneMeasurementsPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainContainer = inflater.inflate(R.layout.view_undone_measurements_popup, this);

        initUI(mainContainer);
    }

    private void initUI(View mainContainer){
        closeButton = (ImageView) mainContainer.findViewById(R.id.undoneUserMeasurementsViewCloseButton);
        descriptionText = (TextView) mainContainer.findViewById(R.id.undoneUserMeasurementsViewDescriptionText);
        completeMeasurementsButton = (TextView) mainContainer.findViewById(R.id.undoneUserMeasurementsViewCompleteMeasurementsButton);
        thumbnailView = (UndoneMeasurementsThumbnailView) mainContainer.findViewById(R.id.undoneUserMeasurementsViewThumbnailView);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The event is reported before closing, so it is sent even when no close callback
                // is set.
                ReportManager.getInstance().reportEvent(getContext(), "retailer_popup_close");

                close();
            }
        });
    }

    /**
     * The description depends on two inputs, the list of missing types and a separate count. If
     * either one equals USER_BODY_MEASUREMENTS_COUNT, the all-missing message with that count is
     * returned instead of a listing.
     */
    private Spanned buildDescription(List<MeasurementType> missingMeasurements, int missingMeasurementsCount){

        if(missingMeasurementsCount == MySizeIDConstants.USER_BODY_MEASUREMENTS_COUNT || missingMeasurements.size() == MySizeIDConstants.USER_BODY_MEASUREMENTS_COUNT){
            return Html.fromHtml(getContext().getString(R.string.mysizeid_undone_measurements_popup_view_missing_all_measurements_message, MySizeIDConstants.USER_BODY_MEASUREMENTS_COUNT));
        }

        // sort measurement types by id
        SortedSet<MeasurementType> sortedMeasurements = new TreeSet<>(new Comparator<MeasurementType>() {
            @Override
            public int compare(MeasurementType o1, MeasurementType o2) {
                return o1.getId() - o2.getId();
            }
        });

        sortedMeasurements.addAll(missingMeasurements);

        StringBuilder descriptionBuilder = new StringBuilder();

        descriptionBuilder.append("<p>");
        descriptionBuilder.append(getResources().getString(R.string.mysizeid_undone_measurements_popup_view_message_prefix));

        int measurementTypeIndex = 0;

        // A separator goes before every item except the first: the last item gets the
        // final-ampersand string and the others get the plain one. For types a, b and c, the text
        // is the prefix directly followed by <b>a</b>, then " ampersand <b>b</b>", "
        // final-ampersand <b>c</b>" and " suffix". A single item gets no separator.
        for(MeasurementType type : sortedMeasurements){

            if(measurementTypeIndex!=0){
                descriptionBuilder.append(" ");
                if(type == sortedMeasurements.last()){
                    descriptionBuilder.append(getResources().getString(R.string.mysizeid_undone_measurements_popup_view_message_final_ampersand));
                } else{
                    descriptionBuilder.append(getResources().getString(R.string.mysizeid_undone_measurements_popup_view_message_ampersand));
                }
                descriptionBuilder.append(" ");
            }

            descriptionBuilder.append("<b>");
            // Names are lowercased to fit inside the sentence, and the <b> tags make Html.fromHtml
            // render them bold.
            descriptionBuilder.append(type.getUndoneMeasurementsDisplayName(getContext()).toLowerCase());
            descriptionBuilder.append("</b>");
            measurementTypeIndex++;
        }

        // If the list is empty and the count is below the total, the loop adds nothing and the
        // text is only the prefix and the suffix.
        descriptionBuilder.append(" ");
        descriptionBuilder.append(getResources().getString(R.string.mysizeid_undone_measurements_popup_view_message_suffix));
        descriptionBuilder.append("</p>");

        return Html.fromHtml(descriptionBuilder.toString());

    }

    /**
     * Every thumbnail is hidden first so that none stay visible from an earlier show. An empty
     * list shows all four thumbnails instead of none.
     */
    private void showThumbnailsForMeasurements(List<MeasurementType> measurements){
        thumbnailView.resetThumbnails();

        if(measurements.size() == 0){
            thumbnailView.showAllThumbnails();
        } else {
            for(MeasurementType type : measurements){
                thumbnailView.showThumbnailForMeasurementType(type);
            }
        }

    }

    /**
     * Executes the close popup callback if
     * it was previously set through
     * setCloseButtonClickListener
     */
    public void close(){
        if(onClosePopup!=null){
            onClosePopup.execute();
        }
    }

    /**
     * Fills the popup's description and thumbnails with the
     * user's undone measurements, then calls showPopupCallback
     * @param showPopupCallback callback to be executed after the popup content has been set
     */
    public void show(Callback showPopupCallback){

        // The list and the count are read separately from UserManager, and both feed the
        // all-missing check in buildDescription.
        List<MeasurementType> undoneBodyMeasurements = UserManager.getInstance().getUndoneBodyMeasurements();

        descriptionText.setText(buildDescription(undoneBodyMeasurements, UserManager.getInstance().getUndoneBodyMeasurementsCount()));
        showThumbnailsForMeasurements(undoneBodyMeasurements);

        if(showPopupCallback!=null){
            showPopupCallback.execute();
        }

    }

    /**
     * Assigns a Callback to the complete measurements button in the popup
     * Callback is called when the user clicks on the button.
     * @param completeMeasurementsCallback Callback method from the activity
     *                                     to be invoked when the complete measurements
     *                                     button is clicked
     */
    public void setCompleteMeasurementsButtonClickListener(final Callback completeMeasurementsCallback){

        // close runs first, so the popup's close callback fires before the completion callback.
        completeMeasurementsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReportManager.getInstance().reportEvent(getContext(), "retailer_popup_go-to-measurements");

                close();
                if(completeMeasurementsCallback!=null){
                    completeMeasurementsCallback.execute();
                }
            }
        });

    }

    /**
     * Sets the Callback to be executed when the popup's close
     * button is clicked
     * @param closePopupCallback close button callback from the activity
     */
    public void setCloseButtonClickListener(Callback closePopupCallback){
        this.onClosePopup = closePopupCallback;
    }

    /**
     * Picks the thumbnail drawables again from UserManager's current gender; otherwise they are
     * chosen only when the thumbnail view is built.
     */
    public void reloadThumbnails(){
        thumbnailView.loadThumbnails();
    }

}
