/*
 * Builds CameraActivity on Robolectric's camera shadows, with the back or front cameras each test
 * declares. The tests check the saved picture's name and count, the GPS tags written into a JPEG,
 * which camera ends up in CameraFragment.preview, how the exposure bar maps to compensation, and
 * how the preview surface is sized and started. Graphics run natively, so bitmaps hold real pixels
 * and compress writes real JPEG bytes.
 */
package com.js.guide.firenze;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The camera screen: a picture of a place saved under its name and counted, and its geotag;
 * which camera it opens, the exposure bar, and the preview surface.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraTest {

    private static CameraActivity openCamera() {
        return openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /** The camera screen on a device whose cameras face these ways, by id. */
    private static CameraActivity openCamera(int... facings) {
        // Permissions are granted before the screen is built; the camera ids registered below are
        // 0, 1 and so on, in the order of the facings given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            ShadowCamera.addCameraInfo(id, info);
        }
        return Robolectric.buildActivity(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("theme", 0)).setup().get();
    }

    @Test
    public void aPictureOfASiteIsSavedUnderItsNameAndCounted() throws Exception {
        StartApp.startHome();
        JsGuideV.menuType = 1;
        JsGuideV.siteId = 3;
        int before = DataRepository.getSiteUserPicCountByNop("palazzovecchio");
        CameraActivity camera = openCamera();
        // The minute is read before the click, and the asserted file name must carry that same
        // minute followed by two digits of seconds.
        String minute = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());

        // onButtonClicked is called directly with a new View; idling the looper lets the save and
        // the count update finish.
        camera.onButtonClicked(new View(camera));
        shadowOf(getMainLooper()).idle();

        // Exactly one file is expected in DCIM/camera_jsg, named f_<nop>_1_<timestamp>.jpg, and
        // the site's user picture count must rise by one before the activity finishes.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "camera_jsg");
        String[] names = folder.list();
        assertEquals(1, names.length);
        assertTrue(names[0], names[0].matches("f_palazzovecchio_1_" + minute + "\\d\\d\\.jpg"));
        assertEquals(before + 1, DataRepository.getSiteUserPicCountByNop("palazzovecchio"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void theGeotagHoldsTheLatitudeAndTheLongitude() throws Exception {
        CameraActivity camera = openCamera();
        File photo = new File(camera.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // Decimal degrees go in, and ExifInterface must read the same values back to within 1e-4
        // degrees.
        camera.writeGpsExif(photo.getPath(), 43.7687, 11.2569);

        float[] latLong = new float[2];
        assertTrue(new ExifInterface(photo.getPath()).getLatLong(latLong));
        assertEquals(43.7687, latLong[0], 1e-4);
        assertEquals(11.2569, latLong[1], 1e-4);
    }

    @Test
    public void aPhoneWithOnlyAFrontCameraOpensIt() {
        // The only camera, facing front, is at id 0; the screen must pick id 0 and open it even
        // though it finds no back camera.
        openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);

        assertEquals(0, CameraFragment.cameraId);
        assertNotNull(CameraFragment.preview.camera);
    }

    /** Keeps each camera the screen opens, to see which of them it lets go. */
    @Implements(Camera.class)
    public static class ShadowKeptCamera extends ShadowCamera {
        /**
         * Every opened camera is recorded in order. The list is static, so the test clears it
         * before use.
         */
        static final List<Camera> opened = new ArrayList<>();

        @Implementation
        protected static Camera open(int cameraId) {
            Camera camera = ShadowCamera.open(cameraId);
            opened.add(camera);
            return camera;
        }
    }

    @Test
    @Config(shadows = ShadowKeptCamera.class)
    public void withTwoBackCamerasOnlyTheOneInUseStaysOpen() {
        ShadowKeptCamera.opened.clear();
        openCamera(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_BACK);

        List<Camera> opened = ShadowKeptCamera.opened;
        // However many cameras the screen opens, the last one opened must be the one previewing,
        // and every earlier one must have been released.
        assertEquals(CameraFragment.preview.camera, opened.get(opened.size() - 1));
        for (Camera camera : opened.subList(0, opened.size() - 1)) {
            assertTrue(shadowOf(camera).isReleased());
        }
    }

    @Test
    public void theExposureBarGoesBelowZeroAndItsMiddleIsZero() {
        // Zoom and exposure-lock support are switched on here and removed in finally, so the flags
        // do not carry into other tests.
        Camera.Parameters parameters = Camera.open(0).getParameters(); // the camera's own, min -6, max 6
        parameters.set("zoom-supported", "true");
        parameters.set("auto-exposure-lock-supported", "true");
        try {
            SeekBar bar = openCamera().findViewById(R.id.seekBarEc);

            bar.setProgress(0);
            // Progress 0 maps to the minimum, -6, and half the maximum maps to 0, so the bar spans
            // negative and positive compensation around its middle.
            assertEquals(-6, CameraFragment.preview.camera.getParameters().getExposureCompensation());
            bar.setProgress(bar.getMax() / 2);
            assertEquals(0, CameraFragment.preview.camera.getParameters().getExposureCompensation());
        } finally {
            parameters.remove("zoom-supported");
            parameters.remove("auto-exposure-lock-supported");
        }
    }

    @Test
    public void theSurfaceKeepsThePreviewShape() {
        openCamera();
        CameraPreview preview = CameraFragment.preview;
        int width = preview.getWidth();

        // surfaceChanged is called with the view's current size, then a layout pass runs. The
        // surface view's height must become width × 480 / 640; for example, 720 pixels wide gives
        // 540 tall.
        preview.surfaceChanged(preview.holder, PixelFormat.RGBA_8888, width, preview.getHeight());
        preview.requestLayout();
        shadowOf(getMainLooper()).idle();

        assertTrue(width > 0);
        assertEquals(width * 480 / 640, preview.surfaceView.getHeight()); // largest supported size, 640x480
    }

    @Test
    public void aThinSurfaceStillStartsThePreview() {
        openCamera();
        CameraPreview preview = CameraFragment.preview;

        // A surface only 100 pixels tall must still end in a running preview rather than being
        // skipped.
        preview.surfaceChanged(preview.holder, PixelFormat.RGBA_8888, preview.getWidth(), 100);

        assertTrue(shadowOf(preview.camera).isPreviewing());
    }

    @Test
    public void theFocusModeIsOneTheCameraSupports() {
        openCamera();
        CameraPreview preview = CameraFragment.preview;

        // Setting up the surface is what picks the focus mode read below.
        preview.surfaceChanged(preview.holder, PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());

        Camera.Parameters parameters = preview.camera.getParameters(); // focus modes: auto only
        assertTrue(parameters.getSupportedFocusModes().contains(parameters.getFocusMode()));
    }
}
