/*
 * Lets the user mark foreground and background strokes on a photo, segments it with OpenCV GrabCut
 * and shows the cut-out subject on a solid red or blue background that can be saved to the
 * gallery. The touch listener paints strokes on markBitmap for display and writes the same labels
 * into maskMat. CutoutTask turns maskMat and srcMat into a 0/255 mask and a result image.
 * showSegmentation lays that mask over a chosen color and caches one bitmap per color until the
 * next cutout. The touch listener, the buttons and the task all read and change cutoutDone, the
 * backup mask and the cached bitmaps.
 */
package com.mellario.idphotomaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lafonapps.common.activity.BaseActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import zj.zhengjianzhaoxiangji.co.R;

public class CutoutActivity extends BaseActivity implements View.OnClickListener {

    final String logTag = "Hello World";
    private ImageView imageView;
    private Button cutoutButton, markFgButton, markBgButton, redButton, blueButton, savePhotoButton, clearMarkButton;
    private String imagePath;
    private String photoPath;

    private int markLabel;  // mask value drawn on touch: 1 foreground, 0 background
    private int markRadius; // radius of the mask circle drawn on touch

    private Bitmap redBitmap, blueBitmap;
    private Bitmap resultBitmap;

    /**
     * True when the red result is the current one; it decides which cached bitmap the save button
     * writes.
     */
    boolean redSelected;
    /**
     * Set when a cutout finishes and cleared by any stroke or by clear_mark; cutout runs only
     * while it is false, and showing and saving happen only while it is true.
     */
    private boolean cutoutDone;
    /**
     * Counts successful saves; every second one shows an interstitial.
     */
    private int saveCount;

    private ViewGroup bannerContainer;


    /**
     * Source image as OpenCV reads it back from photoPath, in BGR order; it is loaded on the first
     * cutout and kept afterwards, even after clear_mark.
     */
    private Mat srcMat;
    /**
     * Holds per-pixel GrabCut labels while the user marks and a 0/255 foreground mask after a
     * cutout; it is null until the first touch and after clear_mark.
     */
    private Mat maskMat;
    /**
     * Copy of maskMat taken just before GrabCut runs; the next touch puts it back so new strokes
     * refine the last labels.
     */
    private Mat backupMat;
    private Mat resultMat;

    private ProgressDialog progressDialog;

    private Bitmap sourceBitmap;

    private Paint markPaint;
    /**
     * Copy of the source that strokes are painted on for display; null means the next touch must
     * build the mask again.
     */
    private Bitmap markBitmap;
    private Canvas markCanvas;

    @Override
    protected ViewGroup getBannerViewContainer() {
        if (this.bannerContainer == null) {
            this.bannerContainer = this.findViewById(R.id.banner_view_container1);
        }

        return this.bannerContainer;
    }

    @Override
    protected boolean shouldAutoShowInterstitialAd() {
        return false;
    }

    /**
     * Runs GrabCut off the main thread; onPreExecute shows a progress dialog that can't be
     * cancelled and backs up the mask, and onPostExecute shows the red result.
     */
    private class CutoutTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {

            // The first cutout writes the scaled source to photoPath and reads it back, so srcMat
            // has the size of sourceBitmap, which the mask was built from.
            if (srcMat == null) {
                saveBitmap(sourceBitmap);
                srcMat = Imgcodecs.imread(photoPath);
            }

            Mat bg_model = new Mat();
            Mat fg_model = new Mat();

            // After GrabCut, pixels labelled GC_FGD or GC_PR_FGD pass the compare below.
            Mat prFgdLabel = new Mat(1, 1, CvType.CV_8U, new Scalar(Imgproc.GC_PR_FGD));
            // With GC_INIT_WITH_MASK the whole-image rectangle is not used; the labels in maskMat
            // seed 3 iterations and are refined in place.
            Imgproc.grabCut(srcMat, maskMat, new org.opencv.core.Rect(0, 0, srcMat.cols(), srcMat.rows()), bg_model,
                    fg_model, 3, Imgproc.GC_INIT_WITH_MASK);

            // Setting bit 1 turns GC_FGD into GC_PR_FGD and GC_BGD into GC_PR_BGD. The compare
            // then overwrites maskMat in place with 255 where the label was GC_FGD or GC_PR_FGD
            // and 0 elsewhere. The GrabCut labels survive only in backupMat, cloned in
            // onPreExecute.
            Core.bitwise_or(maskMat, new Mat(1, 1, CvType.CV_8U, new Scalar(Imgproc.GC_PR_BGD)), maskMat);
            Core.compare(maskMat, prFgdLabel, maskMat, Core.CMP_EQ);

            // Pixels outside the foreground stay at Scalar(0, 0, 255), which is red in OpenCV's
            // BGR order.
            resultMat = new Mat(srcMat.size(), CvType.CV_8UC3, new Scalar(0, 0,
                    255));
            srcMat.copyTo(resultMat, maskMat);

            prFgdLabel.release();
            bg_model.release();
            fg_model.release();

            Imgcodecs.imwrite(photoPath, resultMat);

            return 0;
        }

        @Override
        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);

            cutoutDone = true;

            // The results cached for the previous mask are stale now.
            redBitmap = null;
            blueBitmap = null;
            redSelected = true;
            showSegmentation(new Scalar(0, 0, 255), photoPath, redSelected);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(getString(R.string.wait));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            backupMat = maskMat.clone();
        }

    }

    /**
     * Copies the source over a solid color through the 0/255 mask, writes the result to path,
     * decodes photoPath back and runs filter type 1 from FilterHelper on it. Callers pass
     * photoPath as path, so the decode reads the file just written. It needs srcMat and a finished
     * maskMat.
     */
    private Bitmap segmentPhoto(Scalar color, String path) {
        resultMat = new Mat(srcMat.size(), CvType.CV_8UC3, color);
        srcMat.copyTo(resultMat, maskMat);

        Imgcodecs.imwrite(path, resultMat);

        resultBitmap = BitmapFactory.decodeFile(photoPath);
        resultBitmap = FilterHelper.applyFilter(this, resultBitmap, 1);

        return resultBitmap;
    }

    /**
     * Each color's result is computed once per cutout and cached in redBitmap or blueBitmap;
     * later calls reuse the cached bitmap. Nothing is shown until a mask exists and a cutout has
     * finished.
     */
    private void showSegmentation(Scalar color, String path, boolean showRed) {

        if (maskMat != null && cutoutDone) {
            if (showRed) {

                if (redBitmap != null) {
                    imageView.setImageBitmap(redBitmap);
                }

                else {
                    redBitmap = segmentPhoto(color, path);
                    // resultBitmap is the object segmentPhoto just returned, so this shows the
                    // bitmap that was just cached.
                    imageView.setImageBitmap(resultBitmap);

                }

            } else {

                {
                    if (blueBitmap != null) {
                        imageView.setImageBitmap(blueBitmap);
                    }

                    else {
                        blueBitmap = segmentPhoto(color, path);
                        imageView.setImageBitmap(resultBitmap);
                    }
                }

            }

        }

    }

    /**
     * mark_fg starts selected, so the highlighted button agrees with the label set in onCreate.
     */
    private void bindClickListeners() {
        cutoutButton.setOnClickListener(this);
        markFgButton.setOnClickListener(this);
        markFgButton.setSelected(true);
        markBgButton.setOnClickListener(this);
        redButton.setOnClickListener(this);
        blueButton.setOnClickListener(this);
        savePhotoButton.setOnClickListener(this);
        clearMarkButton.setOnClickListener(this);
    }

    private void findViews() {
        imageView = findViewById(R.id.bgimg);
        cutoutButton = findViewById(R.id.koutu);
        markFgButton = findViewById(R.id.mark_fg);
        markBgButton = findViewById(R.id.mark_bg);
        redButton = findViewById(R.id.red);
        blueButton = findViewById(R.id.blue);
        savePhotoButton = findViewById(R.id.save_photo);
        clearMarkButton = findViewById(R.id.clear_mark);
    }

    /**
     * 保存方法
     */
    public void saveBitmap(Bitmap bitmap) {
        // Writes bitmap to photoPath as PNG, a format that ignores the quality value of 90. Errors
        // are only printed, so after a failed write imread finds whatever file was there before.
        Log.e(logTag, "保存图片");

        try (FileOutputStream out = new FileOutputStream(photoPath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            Log.i(logTag, "已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {

        // The buttons only change state and the displayed image; only the touch listener and
        // CutoutTask write to the mask.
        switch (v.getId()) {
            case R.id.mark_fg:
                markFgButton.setSelected(true);
                markBgButton.setSelected(false);
                // Foreground strokes are painted blue on the display copy and background strokes
                // red, whatever result color is chosen.
                markPaint.setARGB(255, 0, 0, 255);
                markLabel = Imgproc.GC_FGD;
                // A radius of 0 stamps single mask pixels, while background strokes use radius 2,
                // a filled disc five pixels across.
                markRadius = 0;
                break;

            case R.id.mark_bg:
                markFgButton.setSelected(false);
                markBgButton.setSelected(true);
                markPaint.setARGB(255, 255, 0, 0);
                markLabel = Imgproc.GC_BGD;
                markRadius = 2;
                break;

            case R.id.koutu:
                // Runs only after a touch has built the mask, and not again until a stroke or
                // clear_mark resets cutoutDone.
                if (maskMat != null && !cutoutDone) {
                    new CutoutTask().execute();
                }
                break;

            case R.id.red:
                redSelected = true;
                // Scalar(0, 0, 255) is red and Scalar(255, 0, 0) is blue in OpenCV's BGR order.
                showSegmentation(new Scalar(0, 0, 255), photoPath, redSelected);
                break;

            case R.id.blue:
                redSelected = false;
                showSegmentation(new Scalar(255, 0, 0), photoPath, redSelected);

                break;

            case R.id.save_photo:

                if (cutoutDone) {
                    boolean result;
                    if (redSelected) {
                        result = PhotoUtils.saveBitmapToGallery(this, redBitmap);
                    } else {
                        result = PhotoUtils.saveBitmapToGallery(this, blueBitmap);
                    }

                    if (result) {
                        Toast.makeText(this, getString(R.string.save_succeed), Toast.LENGTH_SHORT).show();
                        saveCount++;
                        // The interstitial shows on the 2nd, 4th, 6th and later even-numbered
                        // successful saves, and never after a failed save.
                        if (saveCount % 2 == 0) {
                            showInterstitialAd();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.save_faild), Toast.LENGTH_SHORT).show();
                    }

                }


                break;

            case R.id.clear_mark:
                // With markBitmap gone, the next touch builds a fresh mask from the source; srcMat
                // and the cached color bitmaps are kept, and the caches are replaced when the next
                // cutout finishes.
                maskMat = null;
                backupMat = null;
                markBitmap = null;
                cutoutDone = false;
                imageView.setImageBitmap(sourceBitmap);
                break;

            default:
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);


        final Intent intent = getIntent();
        if (intent != null) {
            imagePath = intent.getStringExtra("Path");
            // The same fixed file is MainActivity's camera output; here it is reused as the OpenCV
            // input and for each result.
            photoPath = Environment.getExternalStorageDirectory().getPath() + "/photo.png";

        }
        findViews();
        bindClickListeners();


        markPaint = new Paint();
        markPaint.setARGB(255, 0, 0, 255);
        markPaint.setStyle(Paint.Style.FILL);
        markPaint.setStrokeWidth(10);
        // The starting radius and label match what mark_fg sets.
        markRadius = 0;
        markLabel = Imgproc.GC_FGD;

        progressDialog = new ProgressDialog(this);

        // Loads the photo with its EXIF rotation applied; the half scale takes effect only when
        // the photo needed rotating.
        sourceBitmap = PhotoUtils.loadScaledBitmap(imagePath, true, 0.5f, 0.5f);
        if (sourceBitmap != null) {
            // Redraws the image at a fixed width of 806, keeping the aspect ratio with integer
            // division: a 1000x1500 image becomes 806x1209 (806*1500/1000).
            int width = 806;
            int height = width * sourceBitmap.getHeight() / sourceBitmap.getWidth();
            Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight()), null);
            sourceBitmap = scaledBitmap;
            imageView.setImageBitmap(sourceBitmap);
        }

        imageView.setOnTouchListener(new View.OnTouchListener() {

            int lastX;
            int lastY;
            int curX;
            int curY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // First touch after start or clear_mark: every mask pixel starts as
                        // probable foreground.
                        if (markBitmap == null) {
                            markBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.RGB_565);
                            markCanvas = new Canvas(markBitmap);
                            markCanvas.drawBitmap(sourceBitmap, 0, 0, null);
                            maskMat = new Mat();

                            maskMat.create(new Size(sourceBitmap.getWidth(), sourceBitmap.getHeight()), CvType.CV_8UC1);
                            maskMat.submat(new org.opencv.core.Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight())).setTo(new Scalar(Imgproc.GC_PR_FGD));

                            // mark a strip near the top edge as background
                            for (int i = 0; i < sourceBitmap.getWidth(); i++) {
                                // A radius-2 circle at y=10 in each column marks rows 8 to 12 as
                                // sure background across the full width.
                                Imgproc.circle(maskMat, new Point(i, 10), 2, new Scalar(Imgproc.GC_BGD), -1);
                            }

                        } else {
                            // After a cutout, maskMat holds 0/255. The first touch restores the
                            // backup, bringing back the GrabCut labels; later strokes add to them.
                            if (backupMat != null) {
                                maskMat = backupMat;
                                backupMat = null;
                            }
                        }


                        // Touch positions are used directly as pixel coordinates in both
                        // markBitmap and maskMat, with no mapping from view space to bitmap space.
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Any stroke invalidates the last cutout, so the cutout button runs again.
                        cutoutDone = false;

                        curX = (int) event.getX();
                        curY = (int) event.getY();

                        Log.i(logTag, "onTouch: x---->" + curX);
                        Log.i(logTag, "onTouch: y---->" + curY);

                        markCanvas.drawLine(lastX, lastY, curX, curY, markPaint);

                        lastX = (int) event.getX();
                        lastY = (int) event.getY();

                        imageView.setImageBitmap(markBitmap);
                        imageView.invalidate();



                        // Only each move's end point is stamped into the mask, while the painted
                        // line joins consecutive points.
                        Imgproc.circle(maskMat, new Point(lastX, lastY), markRadius, new Scalar(markLabel), -1);
                        break;

                    case MotionEvent.ACTION_UP:

                        curX = (int) event.getX();
                        curY = (int) event.getY();

                        // The up event finishes the painted line but adds nothing to maskMat.
                        markCanvas.drawLine(lastX, lastY, curX, curY, markPaint);

                        imageView.invalidate();
                        break;
                }

                // Consuming every event keeps the move and up events coming to this listener.
                return true;
            }

        });

    }

}
