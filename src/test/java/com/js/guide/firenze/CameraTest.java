package com.js.guide.firenze;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The camera screen (issue 14): a picture of a place saved under its name and counted, and its geotag.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraTest {

    private static CameraActivity openCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        return Robolectric.buildActivity(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("theme", 0)).setup().get();
    }

    @Test
    public void aPictureOfASiteIsSavedUnderItsNameAndCounted() throws Exception {
        StartApp.startHome();
        JsGuideV.menuType = 1;
        JsGuideV.siteId = 3;
        int before = DataRepository.getSitePicCountByNop("palazzovecchio");
        CameraActivity camera = openCamera();
        String minute = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());

        camera.onButtonClicked(new View(camera));
        shadowOf(getMainLooper()).idle();

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "camera_jsg");
        String[] names = folder.list();
        assertEquals(1, names.length);
        assertTrue(names[0], names[0].matches("f_palazzovecchio_1_" + minute + "\\d\\d\\.jpg"));
        assertEquals(before + 1, DataRepository.getSitePicCountByNop("palazzovecchio"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void theGeotagHoldsTheLatitudeAndTheLongitude() throws Exception {
        CameraActivity camera = openCamera();
        File photo = new File(camera.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        camera.writeGpsExif(photo.getPath(), 43.7687, 11.2569);

        float[] latLong = new float[2];
        assertTrue(new ExifInterface(photo.getPath()).getLatLong(latLong));
        assertEquals(43.7687, latLong[0], 1e-4);
        assertEquals(11.2569, latLong[1], 1e-4);
    }
}
