/*
 * Drives CutoutActivity under Robolectric with a photo the test writes itself: a 400x300
 * light-grey image holding a green block, saved in the cache directory and handed over in the Path
 * extra. Helpers feed vertical touch strokes to the bgimg view and switch to background marking.
 * They run the cutout with AsyncTask work made synchronous, so each result can be read straight
 * off the bitmap of the shown ImageView. The tests check the shown size and EXIF rotation, the red
 * and blue backdrops, saving into the app-named folder on external storage, and that clearing the
 * marks brings back the source. Colours are compared with a per-channel tolerance, not exactly.
 */
package com.mellario.idphotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import zj.zhengjianzhaoxiangji.co.R;

@RunWith(RobolectricTestRunner.class)
public class CutoutActivityTest {

    /**
     * Used both to paint the block and to check that figure pixels survive the cutout.
     */
    private static final int FIGURE = Color.rgb(30, 110, 50);

    /** A 400x300 photo: a green figure standing on the bottom edge of a light, plain ground. */
    private static String photo(String name, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(225, 225, 225));
        Paint paint = new Paint();
        paint.setColor(FIGURE);
        // Right and bottom edges are exclusive, so the block covers x 140–259 and runs down to row
        // 299, the last row of the image.
        canvas.drawRect(140, 80, 260, 300, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 matters only for the JPEG case; PNG ignores it.
            bitmap.compress(format, 100, out);
        }
        return file.getPath();
    }

    private static CutoutActivity open(String path) {
        // Loading the OpenCV natives before setup makes a load failure fail here, not inside the
        // activity.
        assertTrue(OpenCVLoader.initDebug());
        // setup() runs create, start and resume, so the BaseActivity stub's resume log lines
        // already exist when this returns.
        return Robolectric.buildActivity(CutoutActivity.class, new Intent().putExtra("Path", path)).setup().get();
    }

    private static Bitmap shown(CutoutActivity activity) {
        // Gives null when no drawable is set; a drawable that is not a BitmapDrawable would throw
        // ClassCastException on the cast.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.bgimg)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /** A vertical stroke on bgimg at x, a move every 4 px. */
    private static void stroke(CutoutActivity activity, int x) {
        View view = activity.findViewById(R.id.bgimg);
        // All events use down and event time 0 and no meta state; only action and position vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
        // Moves fall at y = 20, 24, …, 596, which is 145 moves, and the UP at 600 stays inside the
        // 604-row shown image.
        for (int y = 20; y < 600; y += 4) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 600, 0));
    }

    /**
     * Marks the figure as foreground and the ground left and right of it as background, and runs
     * the cutout to its end.
     */
    private static CutoutActivity cutOut() throws IOException {
        CutoutActivity activity = open(photo("figure.png", Bitmap.CompressFormat.PNG));
        // In the 806-wide shown bitmap the block spans about x 282–524 (140 and 260 times
        // 806/400), so 403 is its middle (200 × 2.015).
        stroke(activity, 403);
        activity.findViewById(R.id.mark_bg).performClick();
        // 40 and 150 lie left of the block's scaled left edge, 282; 650 and 760 lie right of its
        // right edge, 524.
        for (int x : new int[]{40, 150, 650, 760}) {
            stroke(activity, x);
        }
        // AsyncTask background work now runs on the calling thread. The override stays in force
        // for later clicks in the same test, and cutoutAgainShowsEveryNewStroke relies on that.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.findViewById(R.id.koutu).performClick();
        // Runs what the finished task posted back to the main thread, so the result is on screen
        // before the asserts.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void assertColour(int expected, int actual) {
        // Each channel must be within 15 and alpha is ignored; against RED, 0xFFF00A0A passes
        // (diffs 15, 10, 10). The message shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    private static File[] saved() {
        File dir = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // File.listFiles gives null when the folder does not exist, which the clear test uses to
        // show that nothing was saved.
        return dir.listFiles();
    }

    @Test
    public void openShowsPhoto806WideAndTurnedByExif() throws IOException {
        Bitmap plain = shown(open(photo("plain.png", Bitmap.CompressFormat.PNG)));
        assertEquals(806, plain.getWidth());
        // 604 is 806 × 300 / 400 = 604.5 with the fraction dropped.
        assertEquals(604, plain.getHeight());

        String turned = photo("turned.jpg", Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(turned);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap portrait = shown(open(turned));
        assertEquals(806, portrait.getWidth());
        // With the EXIF turn by 90°, the image is 300 wide and 400 high, so the height is 806 ×
        // 400 / 300 = 1074.67, dropped to 1074.
        assertEquals(1074, portrait.getHeight());

        CutoutActivity broken = open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.jpg").getPath());
        assertNull(shown(broken));
        // With no photo, the BaseActivity stub still logs the banner container's id on resume, so
        // the screen comes up without its image.
        assertTrue(MainActivityTest.logged("BaseActivity", "in " + R.id.banner_view_container1));
    }

    @Test
    public void cutoutPutsFigureOnRedBackdrop() throws IOException {
        CutoutActivity activity = cutOut();

        // The latest dialog must already be closed once the cutout has run to its end.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Bitmap result = shown(activity);
        // (100, 300) lies left of the figure and (700, 100) right of it; both must now show the
        // backdrop, not the grey ground.
        assertColour(Color.RED, result.getPixel(100, 300));
        assertColour(Color.RED, result.getPixel(700, 100));
        assertColour(FIGURE, result.getPixel(403, 400));
    }

    @Test
    public void cutoutAgainShowsEveryNewStroke() throws IOException {
        CutoutActivity activity = cutOut();
        // Marking is still in background mode from cutOut, so these strokes mark columns inside
        // the figure as background.
        stroke(activity, 380);
        stroke(activity, 420);
        activity.findViewById(R.id.koutu).performClick();
        ShadowLooper.idleMainLooper();

        assertColour(Color.RED, shown(activity).getPixel(380, 400));
        assertColour(Color.RED, shown(activity).getPixel(420, 400));
    }

    @Test
    public void blueAndRedSwitchTheBackdrop() throws IOException {
        CutoutActivity activity = cutOut();
        Bitmap red = shown(activity);

        activity.findViewById(R.id.blue).performClick();
        assertColour(Color.BLUE, shown(activity).getPixel(100, 300));
        assertColour(FIGURE, shown(activity).getPixel(403, 400));

        activity.findViewById(R.id.red).performClick();
        // Switching back gives the very bitmap first made, so the red result is kept and not
        // composed again.
        assertSame(red, shown(activity));
    }

    @Test
    public void saveWritesJpegAndEverySecondSaveAsksForInterstitial() throws IOException {
        CutoutActivity activity = cutOut();

        activity.findViewById(R.id.save_photo).performClick();
        File[] files = saved();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        assertNotNull(BitmapFactory.decodeFile(files[0].getPath()));
        assertEquals(activity.getString(R.string.save_succeed), ShadowToast.getTextOfLatestToast());
        // No interstitial has been logged at resume or on the first save, so the one expected next
        // can only come from the second save.
        assertFalse(MainActivityTest.logged("BaseActivity", "interstitial"));

        activity.findViewById(R.id.save_photo).performClick();
        assertTrue(MainActivityTest.logged("BaseActivity", "interstitial"));
    }

    @Test
    public void clearShowsSourceAgainAndNeedsNewStroke() throws IOException {
        CutoutActivity activity = open(photo("figure.png", Bitmap.CompressFormat.PNG));
        Bitmap source = shown(activity);
        stroke(activity, 40);
        // A stroke made before mark_bg is pressed shows blue on the image.
        assertColour(Color.BLUE, shown(activity).getPixel(40, 300));

        activity.findViewById(R.id.clear_mark).performClick();
        assertSame(source, shown(activity));

        // With no strokes since the clear, the cutout opens no dialog at all, and saving then
        // creates no folder.
        activity.findViewById(R.id.koutu).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.save_photo).performClick();
        assertNull(saved());
    }
}
