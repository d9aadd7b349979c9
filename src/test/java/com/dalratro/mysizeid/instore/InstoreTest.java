/*
 * Exercises a retailer's in-store menu, reached from its tile on home, through the Shopper helpers
 * that open home, find tiles and build the activity that was started last. The tests check which
 * buttons a retailer's settings show, starting shopping and adding a favourite, the camera
 * permission flow, scanning product codes into the result screen, and the profile barcode screen.
 * No camera is used. scan hands a made-up result straight to the scanner view's decode callback,
 * then passes the scanner's result back to the menu with receiveResult, and returnTo does the same
 * for the result screen. The menu's started intents are therefore read in the order the menu
 * starts them.
 */
package com.dalratro.mysizeid.instore;

import static com.dalratro.mysizeid.retailers.Shopper.started;
import static com.dalratro.mysizeid.retailers.Shopper.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.retailers.Shopper;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.QRScannerActivity;
import com.dalratro.mysizeid.view.activities.RetailerMultiOptionActivity;
import com.dalratro.mysizeid.view.activities.RetailerWebWrapperActivity;
import com.dalratro.mysizeid.view.activities.ScanCodeResultActivity;
import com.dalratro.mysizeid.view.activities.UserBarcodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;

/** Issue 12: the in-store retailer menu, scanning a product code for the size, showing my barcode. */
public class InstoreTest extends AppTestCase {

    private final AppRunner runner = new AppRunner();

    @After
    public void stop() {
        runner.stop();
    }

    /** The multi-option screen of a retailer, opened from its tile. */
    private RetailerMultiOptionActivity menu(HomeActivity home, long retailerId) {
        // Finds home's retailer grid, clicks the tile with the given id and builds the menu
        // activity the tile started.
        RecyclerView grid = Shopper.retailers(runner, home);
        tile(runner, grid, retailerId).performClick();
        return (RetailerMultiOptionActivity) Shopper.open(runner);
    }

    @Test
    public void theInStoreMenuOffersWhatTheRetailerEnables() throws Exception {
        HomeActivity home = Shopper.home(runner);
        // Retailer 1 offers only in-store options: sharing the profile is hidden, scanning for
        // size is shown.
        RetailerMultiOptionActivity instoreOnly = menu(home, 1);
        assertEquals(View.GONE, instoreOnly.findViewById(R.id.retailerMultiOptionActivityShareProfileButton).getVisibility());
        assertEquals(View.VISIBLE, instoreOnly.findViewById(R.id.retailerMultiOptionActivityScanForSizeButton).getVisibility());

        // Retailer 4 enables both options, so both buttons are visible.
        RetailerMultiOptionActivity both = menu(home, 4);
        assertEquals(View.VISIBLE, both.findViewById(R.id.retailerMultiOptionActivityShareProfileButton).getVisibility());
        assertEquals(View.VISIBLE, both.findViewById(R.id.retailerMultiOptionActivityScanForSizeButton).getVisibility());

        both.findViewById(R.id.retailerMultiOptionActivityStartShoppingButton).performClick();
        Intent shop = started(runner);
        assertEquals(RetailerWebWrapperActivity.class.getName(), shop.getComponent().getClassName());
        // The shopping screen receives the retailer's brand name as an extra.
        assertEquals("Dune Footwear", shop.getStringExtra("retailerBrandName"));

        // The top bar's right button favourites the retailer. The request runs in the background,
        // so the test polls the server's favorites with the user's stored token until id 4
        // appears.
        both.findViewById(R.id.mySizeIDTopBarRightButton).performClick();
        String token = MySizeIDSharedPreferences.getFirebaseUserToken(both);
        assertTrue(runner.runUntil(() -> favorites(token).contains("\"id\":4")));
    }

    private static String favorites(String token) {
        // IOException is wrapped in an unchecked exception so favorites can be called inside the
        // runUntil lambda, which cannot throw checked exceptions.
        try {
            return AppRunner.call("GET", "users/me/favorites", token, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void scanningAProductCodeShowsTheSizeOrWhyNot() throws Exception {
        HomeActivity home = Shopper.home(runner);
        RetailerMultiOptionActivity menu = menu(home, 1);
        View scan = menu.findViewById(R.id.retailerMultiOptionActivityScanForSizeButton);

        // camera refused: the denial dialog leads to the app's settings
        scan.performClick();
        // No camera permission has been granted yet, so the click records a permission request.
        // The test reads that request and answers it as denied itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        menu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Lets the denial dialog's fragment transaction commit before it is looked up by tag.
        runner.run(100);
        DialogFragment denial = (DialogFragment) menu.getFragmentManager().findFragmentByTag("cameraPermissionDenialDialog");
        // The denial dialog's right button opens this app's system settings page, addressed by a
        // "package:" URI built from the package name.
        denial.getDialog().findViewById(R.id.dialogWithImageLayoutRightButton).performClick();
        Intent settings = started(runner);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + menu.getPackageName(), settings.getDataString());

        // camera allowed: a known code gives its size, and "view item online" the product page
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, the click starts the scanner at once, with no request in
        // between.
        scan.performClick();
        // A code the server knows leads to a result screen showing size M.
        Activity result = scan(menu, started(runner), "7290000000011");
        assertEquals("M", ((TextView) result.findViewById(R.id.scanCodeResultActivitySizeText)).getText().toString());
        result.findViewById(R.id.scanCodeResultActivityViewItemOnlineButton).performClick();
        // "View item online" finishes the result screen. Handing its result to the menu makes the
        // menu open the product page in the retailer web screen.
        Intent product = returnTo(menu, result);
        assertEquals(RetailerWebWrapperActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("https://northwind.shop.test/p/basic-tee", product.getStringExtra("retailerBrandWebsite"));

        // an unknown code: "no item"; "scan new" scans again; a code without the user's size: "no size"
        scan.performClick();
        // A code the server does not know shows the no-item text in the size title.
        result = scan(menu, started(runner), "7290000009999");
        assertEquals(menu.getString(R.string.mysizeid_scan_code_result_activity_no_item_error),
                ((TextView) result.findViewById(R.id.scanCodeResultActivitySizeTitle)).getText().toString());
        // "Scan new" finishes the result screen. returnTo then yields the scanner intent the menu
        // starts again, which scan takes directly.
        result.findViewById(R.id.scanCodeResultActivityScanNewQRButton).performClick();
        // This code is known, but has no size for this user, so the title shows the no-size text.
        result = scan(menu, returnTo(menu, result), "7290000000028");
        assertEquals(menu.getString(R.string.mysizeid_scan_code_result_activity_no_size_error),
                ((TextView) result.findViewById(R.id.scanCodeResultActivitySizeTitle)).getText().toString());

        // the back key leaves the scanner
        scan.performClick();
        // The beep is turned off here for the same reason as in scan.
        Intent scannerIntent = started(runner).putExtra(Intents.Scan.BEEP_ENABLED, false);
        QRScannerActivity scanner = org.robolectric.Robolectric.buildActivity(QRScannerActivity.class, scannerIntent).setup().get();
        // Both the down and the up event are dispatched, as a real key press sends them;
        // isFinishing then shows the scanner closed on back.
        scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(scanner.isFinishing());
    }

    /**
     * Opens the scanner the menu started, lets its CaptureManager decode the code (the camera's
     * part), hands what the scanner returns to the menu and opens the result screen it starts.
     */
    private Activity scan(RetailerMultiOptionActivity menu, Intent scannerIntent, String code) throws Exception {
        // Confirms the intent the menu started is the scanner before building it.
        assertEquals(QRScannerActivity.class.getName(), scannerIntent.getComponent().getClassName());
        // no beep: closing its sound file needs --add-opens java.base/java.io, which this JVM lacks
        scannerIntent.putExtra(Intents.Scan.BEEP_ENABLED, false);
        QRScannerActivity scanner = org.robolectric.Robolectric.buildActivity(QRScannerActivity.class, scannerIntent).setup().get();
        // The scanner view's private "callback" field is read by reflection and given a decoded
        // EAN-13 result carrying the code, with no raw bytes, points or source image. This takes
        // the place of a camera frame.
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.scanCodeActivityScannerView)).getBarcodeView();
        Field decoding = BarcodeView.class.getDeclaredField("callback");
        decoding.setAccessible(true);
        ((BarcodeCallback) decoding.get(view)).barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.EAN_13), null));
        // The scanner sets its result after handling the decode, so the test waits for it.
        assertTrue(runner.runUntil(() -> shadowOf(scanner).getResultIntent() != null));
        // The scanner's intent is passed as the request, so the menu gets the scanner's result
        // code and data as if the platform had returned them. The menu then starts the result
        // screen, which Shopper.open builds.
        shadowOf(menu).receiveResult(scannerIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Activity result = Shopper.open(runner);
        assertTrue(result instanceof ScanCodeResultActivity);
        return result;
    }

    /** Hands what a finished screen returns to the menu; returns what the menu opens next. */
    private Intent returnTo(RetailerMultiOptionActivity menu, Activity finished) {
        // Only a finished screen has a final result to hand back.
        assertTrue(finished.isFinishing());
        // The finished screen's own intent stands for the request the menu made, paired with the
        // code and data that screen set.
        shadowOf(menu).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        return started(runner);
    }

    @Test
    public void showMyBarcodeDrawsTheProfileBarcodeWithTheRetailersLogo() throws Exception {
        HomeActivity home = Shopper.home(runner);
        RetailerMultiOptionActivity menu = menu(home, 4);
        // Only retailers with profile sharing enabled, such as 4, show this button.
        menu.findViewById(R.id.retailerMultiOptionActivityShareProfileButton).performClick();
        Activity barcode = Shopper.open(runner);
        assertTrue(barcode instanceof UserBarcodeActivity);

        String content = ((TextView) barcode.findViewById(R.id.userBarcodeActivityBarcodeContent)).getText().toString();
        // The shown content is "MSID" followed by exactly eight digits.
        assertTrue(content.matches("MSID\\d{8}"));
        // The drawn bitmap's pixels are decoded with ZXing. A CODE_128 barcode with the same text
        // proves the image encodes the content shown below it.
        Bitmap drawn = ((BitmapDrawable) ((ImageView) barcode.findViewById(R.id.userBarcodeActivityImage)).getDrawable()).getBitmap();
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        Result read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(drawn.getWidth(), drawn.getHeight(), pixels))));
        assertEquals(BarcodeFormat.CODE_128, read.getBarcodeFormat());
        assertEquals(content, read.getText());
        ImageView logo = barcode.findViewById(R.id.mySizeIDTopBarCenterImage);
        // The retailer's logo loads in the background, so the test polls until the top bar's
        // center image has a drawable.
        assertTrue(runner.runUntil(() -> logo.getDrawable() != null));
    }
}
