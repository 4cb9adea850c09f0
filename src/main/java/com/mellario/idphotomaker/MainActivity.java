/*
 * Home screen that gets a photo from the camera or the gallery, asking first for storage and
 * camera permissions, and hands its file path to CutoutActivity. Request code 1 is used for the
 * camera and 2 for the gallery, and the permission requests, onPermissionsGranted and
 * onActivityResult all branch on them. The camera writes to the fixed file photoPath, which
 * onActivityResult forwards; a gallery pick is turned into a file path through MediaStore.
 * onResume loads OpenCV each time the screen returns, and the back key goes through a rate prompt
 * and then a two-press exit.
 */
package com.mellario.idphotomaker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.lafonapps.common.activity.BaseActivity;

import java.io.File;
import java.util.List;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import zj.zhengjianzhaoxiangji.co.R;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    final String logTag = "Hello World";

    private String photoPath;

    private ViewGroup bannerContainer;

    /**
     * True for 2000 ms after the exit toast; a back press while it is true finishes the activity.
     */
    private boolean exitArmed;
    /**
     * Set once the back key has offered the rate dialog, so later presses go to the exit toast
     * instead.
     */
    private boolean rateShown;

    /**
     * Only logs on success; any other status goes to the default BaseLoaderCallback handling.
     */
    private BaseLoaderCallback openCvLoader = new BaseLoaderCallback(this) {

        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    Log.i(logTag, "OpenCV loaded successfully");
                }
                break;

                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    /**
     * 判断手机中是否安装应用市场
     */
    public static boolean isMarketAvailable(Context context) {
        boolean mktAvailable = false;
        Intent marketIntent = new Intent();
        marketIntent.setData(Uri.parse("market://details?id=android.browser"));
        List<ResolveInfo> resList = context.getPackageManager().queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resList.size() != 0) {
            mktAvailable = true;
        }
        return mktAvailable;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Reached after the user grants a request made from a button; it starts the camera or
        // gallery for that request code.
        if (requestCode == 1) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        } else if (requestCode == 2) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 1 || requestCode == 2) {
            // 拒绝授权
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this, getString(R.string.easy_quanxian))
                        .setTitle(getString(R.string.easy_tishi))
                        .setPositiveButton(getString(R.string.easy_goSet))
                        .setNegativeButton(getString(R.string.cancle), null)
                        .setRequestCode(1)
                        .build()
                        .show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Start Cutout
        if (resultCode == Activity.RESULT_OK) {
            // For the camera (code 1) the photo is already in photoPath, written there through
            // EXTRA_OUTPUT.
            String path = photoPath;

            // 相册
            if (requestCode == 2) {
                // The gallery returns a content URI, and its DATA column holds the file path that
                // CutoutActivity needs.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
            }


            // If the path is null, for instance because the DATA column has no value,
            // CutoutActivity is not started.
            if (path != null) {
                Intent intent = new Intent(MainActivity.this, CutoutActivity.class);
                intent.putExtra("Path", path);
                startActivity(intent);
            }

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        final Button gallery = findViewById(R.id.xiangce);
        final Button camera = findViewById(R.id.xiangji);

        final Button rate = findViewById(R.id.pingfen_btn);
        final Button ad = findViewById(R.id.ad_btn);

        ad.setVisibility(View.GONE);
        rate.setVisibility(View.GONE);

        rate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showRateDialog();
            }

        });

        ad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showInterstitialAd();
            }

        });



        // CutoutActivity uses this same file for its working copy.
        photoPath = Environment.getExternalStorageDirectory().getPath() + "/photo.png";


        gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // If permissions are missing it requests them with code 2, so onPermissionsGranted
                // opens the gallery once they are granted.
                if (EasyPermissions.hasPermissions(MainActivity.this, perms)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                } else {
                    EasyPermissions.requestPermissions(MainActivity.this, getString(R.string.photo), 2, perms);
                }
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (EasyPermissions.hasPermissions(MainActivity.this, perms)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(photoPath);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    } else {
                        // file:// URIs are not allowed from API 24 on, so the output goes through MediaStore
                        ContentValues values = new ContentValues(1);
                        // The inserted MediaStore row points its DATA column at photoPath, and the
                        // returned content URI becomes the camera's output target.
                        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, getApplication().getContentResolver()
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
                    }
                    startActivityForResult(intent, 1);
                } else {
                    // Code 1 sends the grant to the camera branch of onPermissionsGranted.
                    EasyPermissions.requestPermissions(MainActivity.this, getString(R.string.photo), 1, perms);
                }

            }
        });


    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; other keys get the default handling.
        boolean toReturn = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // A second press within the 2000 ms window exits.
            if (exitArmed) {
                finish();
            } else if (!rateShown) {

                // The first back press only offers the rating dialog, once per activity instance.
                showRateDialog();
                rateShown = true;

            } else {
                Toast.makeText(this, getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
                exitArmed = true;

                // Clears the flag after 2000 ms, so a later press shows the toast again instead of
                // exiting.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        exitArmed = false;
                    }
                }, 2000);
            }


        } else {
            toReturn = super.onKeyDown(keyCode, event);
        }

        return toReturn;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // initDebug tries the OpenCV library bundled in the app; only if that fails does it bind
        // to an external OpenCV Manager for the given version, and the callback runs in both
        // cases.
        if (!OpenCVLoader.initDebug()) {
            Log.d(logTag, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("3.2.0", this, openCvLoader);
        } else {
            Log.d(logTag, "OpenCV library found inside package. Using it!");
            openCvLoader.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }

    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        if (this.bannerContainer == null) {
            this.bannerContainer = this.findViewById(R.id.banner_view_container);
        }

        return this.bannerContainer;
    }

    @Override
    protected boolean shouldAutoShowInterstitialAd() {
        return false;
    }

    @Override
    protected boolean isMainActivity() {
        return true;
    }


    /**
     * The positive button opens this app's store page when a market app exists and otherwise shows
     * a toast; the negative button only closes the dialog.
     */
    public void showRateDialog() {
        new AlertDialog.Builder(this).setTitle("☺☺☺☺☺").setMessage(getString(R.string.irateappmessage)).setPositiveButton(getString(R.string.timepicker_finish),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isMarketAvailable(MainActivity.this)) {
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(it);
                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string.toast),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                }).setNegativeButton(getString(R.string.cancle),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();


    }


}
