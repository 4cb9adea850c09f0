/*
 * Drives MainActivity under Robolectric. Before each launch a fake media provider is registered
 * for MediaStore's authority, and permissions are either granted on the shadow application or
 * answered by calling onRequestPermissionsResult directly. The tests read what the activity
 * started from the shadow's queues, replay results into it with receiveResult, and check dialogs
 * and toasts through their shadows. Ads and OpenCV are seen only through log lines, which the
 * logged helper, shared with CutoutActivityTest, searches by tag and substring.
 */
package com.mellario.idphotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import zj.zhengjianzhaoxiangji.co.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * askAndAnswer answers for these three in this order, one result each.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The media provider, with one photo whose DATA column names its file. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection, selection and order are all ignored: every query returns one
            // row, id 7, so any picked Uri resolves to this path.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{7, "/sdcard/DCIM/picked.jpg"});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, "8");
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity launch(boolean granted) {
        // The provider must be registered before the activity is built, so that resolver calls
        // made during its lifecycle reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Permissions are granted only after setup, so create and resume always run without them;
        // the grant affects only later button clicks.
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(PERMS);
        }
        return activity;
    }

    static boolean logged(String tag, String text) {
        // ShadowLog keeps every line logged in the test so far, so a match anywhere since launch
        // counts; with no lines for the tag, the result is false.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startShowsGalleryAndCameraOnly() {
        MainActivity activity = launch(false);

        assertTrue(activity.getApplication() instanceof AdApplication);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xiangce).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xiangji).getVisibility());
        // Only the gallery and camera entries are visible at start; rating and ads stay GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.pingfen_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_btn).getVisibility());
    }

    @Test
    public void resumeLoadsOpenCv() {
        launch(false);

        assertTrue(logged("Hello World", "OpenCV loaded successfully"));
        // A 2x2 matrix of ones has four non-zero cells, which shows that the OpenCV natives are
        // loaded and callable.
        assertEquals(4, Core.countNonZero(Mat.ones(2, 2, CvType.CV_8U)));
    }

    @Test
    public void adsReachTheAdLibrary() {
        MainActivity activity = launch(false);
        assertTrue(logged("BaseActivity", "in " + R.id.banner_view_container + " on the main screen"));
        assertFalse(logged("BaseActivity", "interstitial"));

        // ad_btn is GONE, but performClick still runs its listener, which is what lets this test
        // reach the interstitial.
        activity.findViewById(R.id.ad_btn).performClick();
        assertTrue(logged("BaseActivity", "interstitial"));
    }

    /** The next activity started for a result is action, with code; returns it. */
    private static ShadowActivity.IntentForResult started(MainActivity activity, String action, int code) {
        // Taking the intent removes it from the shadow's queue, so each call looks at the next
        // request.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(code, started.requestCode);
        return started;
    }

    @Test
    public void galleryOpensCutoutWithPickedPath() {
        MainActivity activity = launch(true);
        activity.findViewById(R.id.xiangce).performClick();

        ShadowActivity.IntentForResult pick = started(activity, Intent.ACTION_PICK, 2);

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The provider maps this Uri, like any other, to /sdcard/DCIM/picked.jpg, which must
        // arrive as the cutout's Path extra.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        Intent cutout = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutoutActivity.class.getName(), cutout.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/picked.jpg", cutout.getStringExtra("Path"));

        activity.findViewById(R.id.xiangji).performClick();
        ShadowActivity.IntentForResult capture = started(activity, MediaStore.ACTION_IMAGE_CAPTURE, 1);
        // The capture result carries no data; the path expected is the fixed photo.png in external
        // storage, not anything in the result.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/photo.png",
                shadowOf(activity).getNextStartedActivity().getStringExtra("Path"));
    }

    @Test
    public void cameraOpensCutoutWithPhotoPath() {
        MainActivity activity = launch(true);
        activity.findViewById(R.id.xiangji).performClick();

        ShadowActivity.IntentForResult capture = started(activity, MediaStore.ACTION_IMAGE_CAPTURE, 1);
        // The capture request must name an output location through EXTRA_OUTPUT.
        assertTrue(capture.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        // Empties the started-activity queue so that only what the results start is seen next.
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent cutout = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutoutActivity.class.getName(), cutout.getComponent().getClassName());
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/photo.png",
                cutout.getStringExtra("Path"));
    }

    /** Without permissions, the button asks for them with code; the answer is result for each. */
    private MainActivity askAndAnswer(int button, int code, int result) {
        // Permissions are never granted on the shadow here, so the click has to request them.
        MainActivity activity = launch(false);
        activity.findViewById(button).performClick();
        assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The answer is delivered straight to the activity with the same code; the shadow's
        // permission state stays ungranted.
        activity.onRequestPermissionsResult(code, PERMS, new int[]{result, result, result});
        return activity;
    }

    /**
     * Request code 2 goes with the gallery and 1 with the camera, both for the permission request
     * and for the activity started once it is granted.
     */
    @Test
    public void missingPermissionsAreAskedForThenGrantedStartsWhatTheButtonWants() {
        started(askAndAnswer(R.id.xiangce, 2, PackageManager.PERMISSION_GRANTED), Intent.ACTION_PICK, 2);
        started(askAndAnswer(R.id.xiangji, 1, PackageManager.PERMISSION_GRANTED), MediaStore.ACTION_IMAGE_CAPTURE, 1);
    }

    @Test
    public void permanentlyDeniedShowsSettingsDialog() {
        // Robolectric reports no rationale as due unless told otherwise, so to
        // somePermissionPermanentlyDenied a single denial reads as permanent.
        MainActivity activity = askAndAnswer(R.id.xiangji, 1, PackageManager.PERMISSION_DENIED);

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.easy_tishi), dialog.getTitle().toString());
        assertEquals(activity.getString(R.string.easy_quanxian), dialog.getMessage().toString());
    }

    @Test
    public void backRatesThenArmsExitForTwoSeconds() {
        MainActivity activity = launch(false);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back press offers the rating dialog and shows no toast.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.irateappmessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, ShadowToast.shownToastCount());

        // The second press arms exit: the toast appears, but the activity keeps running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The clock moves on exactly 2000 ms, and the next press is then treated as a fresh first
        // press of the exit window.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A second exit toast shows that the window had closed and was armed again, without
        // finishing.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // A press inside the new window finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateWithoutMarketShowsToast() {
        MainActivity activity = launch(false);
        activity.showRateDialog();

        // The positive button's work is posted, so the looper must be idled before its toast or
        // intent can be seen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateWithMarketOpensStorePage() {
        MainActivity activity = launch(false);
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.example.market";
        market.activityInfo.name = "Details";
        // Registers an activity for a market details Uri, so PackageManager queries for an intent
        // with that data resolve to it; the test expects this to make the positive button open the
        // store.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent().setData(Uri.parse("market://details?id=android.browser")), market);
        activity.showRateDialog();

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The page opened names this app's own package, not the android.browser id used to
        // register the resolver entry.
        assertEquals("market://details?id=zj.zhengjianzhaoxiangji.co", store.getDataString());
    }
}
