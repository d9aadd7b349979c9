/*
 * Shows a user's code as a CODE_128 barcode image with its text underneath, below a top bar that
 * has a back button and an optional logo. onCreate runs initUI first because generateBarcode
 * writes into the image view that initUI finds. It then encodes the "userBarcodeContent" intent
 * extra. The logo comes from the "logo_url" extra and is loaded only when that extra is present.
 */
package com.dalratro.mysizeid.view.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.utils.UnitConverter;
import com.dalratro.mysizeid.view.activities.abs.BaseActivity;
import com.dalratro.mysizeid.view.custom_views.MySizeIDTopBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class UserBarcodeActivity extends BaseActivity
{
    /**
     * Barcode size in dp; generateBarcode converts both values to pixels with UnitConverter before
     * encoding.
     */
    private static final int BARCODE_WIDTH_DP = 200;
    private static final int BARCODE_HEIGHT_DP = 100;

    private MySizeIDTopBar topBar;
    private ImageView barcodeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initUI();
        generateBarcode(getIntent().getStringExtra("userBarcodeContent"));
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.activity_user_barcode;
    }

    private void initUI()
    {
        barcodeImage = findViewById(R.id.userBarcodeActivityImage);

        initTopBar();
    }

    private void initTopBar()
    {
        topBar = findViewById(R.id.userBarcodeActivityTopBar);

        topBar.setLeftButtonImage(R.drawable.back_button);
        // Back only finishes this activity; no result is set for the caller.
        topBar.setLeftButtonClickListener(v -> finish());

        topBar.showCenterImage();
        topBar.hideCenterText();

        String logoUrl = null;

        if (getIntent() != null && getIntent().getStringExtra("logo_url") != null)
        {
            logoUrl = getIntent().getStringExtra("logo_url");
        }

        if (logoUrl != null)
        {
            // The image loader decodes the logo for a 290 by 290 pixel target rather than at its
            // full size.
            ImageSize targetSize = new ImageSize(290, 290);

            ImageLoader.getInstance().displayImage(logoUrl, topBar.getCenterImage(), targetSize);
        }
    }

    private void generateBarcode(String content)
    {
        float widthInPx = UnitConverter.convertToPixel(this, UnitConverter.AndroidUnit.DP, BARCODE_WIDTH_DP);
        float heightInPx = UnitConverter.convertToPixel(this, UnitConverter.AndroidUnit.DP, BARCODE_HEIGHT_DP);

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

        try
        {
            // The pixel sizes are truncated to int, so a computed width of 412.5 px encodes as
            // 412.
            BitMatrix bitMatrix = multiFormatWriter.encode(content, BarcodeFormat.CODE_128, (int) widthInPx, (int) heightInPx);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            barcodeImage.setImageBitmap(bitmap);
        }
        catch (WriterException e)
        {
            // If encoding fails, the image is left unset, but the content text below is still
            // shown.
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.userBarcodeActivityBarcodeContent)).setText(content);
    }
}
