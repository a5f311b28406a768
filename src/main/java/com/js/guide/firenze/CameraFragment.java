/*
 * Opens a hardware camera, shows its picture through a CameraPreview, and offers flash, zoom,
 * exposure, location-tag and camera-switch controls. onCreateView picks the camera, applies the
 * flash choice stored in JsGuideV, wires the controls and places a new preview in the layout. The
 * preview and the parameters are static, so CameraActivity reaches the camera through
 * CameraFragment.preview when it takes a picture. The camera is released in onPause and reopened
 * from the static cameraId in onResume. The flash and location choices live in JsGuideV fields
 * that the capture code reads too.
 */
package com.js.guide.firenze;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class CameraFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared parameter object. Each listener refreshes it from the camera before changing a value.
     */
    static Camera.Parameters params;
    /**
     * Replaced each time the view is built, and CameraActivity takes the camera from it.
     */
    static CameraPreview preview;
    Camera camera;
    Camera activeCamera;
    /**
     * Index of the camera to open. It is static, so onResume reopens the same camera after a pause
     * or after the view is rebuilt.
     */
    static int cameraId = 0;
    /**
     * Starts at 0 and is set to cameraId only in onResume and on a switch. The switch menu counts
     * on from it.
     */
    int currentCameraIndex;
    int cameraCount;
    private View rootView;
    Matrix matrix = new Matrix();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        ActionBar actionbar = activity.getActionBar();
        // Requires the activity to have an action bar. The up arrow arrives as android.R.id.home
        // in onOptionsItemSelected.
        actionbar.setDisplayHomeAsUpEnabled(true);

        // A retained instance keeps the fragment and its fields across configuration changes
        // instead of being recreated.
        setRetainInstance(true);
    }

    String logTag = "JS";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("JS", "cameraFrag___________1_");

        // This preview is replaced by the one built in onCreateView.
        preview = new CameraPreview(getActivity());
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // setHasOptionsMenu in onCreateView requests a menu only when more than one camera exists,
        // so the switch menu shows only then.
        if (cameraCount > 1) {
            inflater.inflate(R.menu.camera_menu, menu);
        } else {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Activity activity = getActivity();

        rootView = inflater.inflate(R.layout.camera_fragment, container, false);


        cameraCount = Camera.getNumberOfCameras();
        Log.d("JS", "cameraFrag___________1 nbCamera_" + cameraCount);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // When several cameras face back, the last one found ends up in cameraId and camera, and
        // each one before it is released. Without a back camera, the first camera is used.
        for (int camIndex = 0; camIndex < cameraCount; camIndex++) {

            Camera.getCameraInfo(camIndex, cameraInfo);

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK || camera == null) {
                if (camera != null) camera.release();
                cameraId = camIndex;
                camera = Camera.open(camIndex);
                Log.d("JS", "cameraFrag___________2_" + CameraFragment.cameraId);
            }
        }

        setHasOptionsMenu(cameraCount > 1);


        Log.d("JS", "cameraFrag___________3_");


        final Button btn_flash = (Button) rootView.findViewById(R.id.flash);
        // camera is null here only when the device reports no camera at all, so at least one
        // camera is assumed.
        params = camera.getParameters();
        activeCamera = camera;
        // A null flash mode means the camera reports no flash. In that case the button icon and
        // flashSetting are left untouched.
        if (params.getFlashMode() != null) {
            // flashSetting maps 0 to auto, 1 to off and 2 to on. The flash button's click handler cycles
            // the same values.
            switch (JsGuideV.flashSetting) {
                case 0:
                    Log.d("JS", "cameraFrag___________40_");
                    btn_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_flash_auto_40));
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);

                    break;
                case 1:
                    Log.d("JS", "cameraFrag___________41_");
                    btn_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_flash_off_40));
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    break;
                case 2:
                    Log.d("JS", "cameraFrag___________42_");
                    btn_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_flash_on_40));
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    break;
            }
        }

        try {
            // A camera that rejects the flash mode throws here, and the failure is only logged.
            camera.setParameters(params);
        } catch (Exception e) {
            Log.d(logTag, "Error flash setParameters " + e.getMessage());

        }


        SeekBar seekbar_zoom = (SeekBar) rootView.findViewById(R.id.seekBarZoom);
        SeekBar seekbar_ec = (SeekBar) rootView.findViewById(R.id.seekBarEc);

        // Exposure as well as zoom depends on zoom support, so a camera without zoom disables and
        // hides both bars.
        if (params.isZoomSupported()) {


            seekbar_zoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress above getMaxZoom leaves the zoom unchanged, but the parameters are
                    // still written back.
                    if (camera.getParameters().isZoomSupported()) {

                        params = camera.getParameters();
                        if (progress <= params.getMaxZoom()) params.setZoom(progress);
                        camera.setParameters(params);


                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            Log.d(logTag, "EC min " + params.getMinExposureCompensation() + "  max " + params.getMaxExposureCompensation());

            // Bar range is 0 to 10*(maxEC-minEC). With an EC of -12 to 12: 0 to 240, starting at
            // (120 - (-120))/2 = 120. The listener's minEC + progress/10 turns 120 into EC 0, 119
            // into EC -1 through integer division, and 0 into EC -12.
            seekbar_ec.setMax(10 * (params.getMaxExposureCompensation() - params.getMinExposureCompensation()));

            // setProgress runs after this and before the exposure listener is attached, so setting
            // the midpoint does not itself trigger a compensation change.
            camera.setParameters(params);
            seekbar_ec.setProgress((10 * params.getMaxExposureCompensation() - 10 * params.getMinExposureCompensation()) / 2);

            seekbar_ec.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Compensation changes only on cameras that report auto exposure lock support.
                    // Progress beyond the bar's range is ignored.
                    if (camera.getParameters().isAutoExposureLockSupported()) {

                        params = camera.getParameters();
                        if (progress <= 10 * (params.getMaxExposureCompensation() - params.getMinExposureCompensation())) {
                            params.setExposureCompensation(params.getMinExposureCompensation() + progress / 10);
                            camera.setParameters(params);
                            Log.d(logTag, "progress:" + progress + "  ec  " + params.getExposureCompensation());
                        }
                        camera.setParameters(params);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

        } else {
            seekbar_zoom.setEnabled(false);
            seekbar_ec.setEnabled(false);
            seekbar_zoom.setVisibility(View.GONE);
            seekbar_ec.setVisibility(View.GONE);
        }


        // Flash mode after the initial setup. A null value means no flash, and then a click on the
        // flash button changes nothing.
        final String initialFlash = params.getFlashMode();

        btn_flash.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.d("JS", "Flash modes: ");

                // With zoom support, params is refreshed from the camera before being written
                // back. Otherwise the static params from earlier are used.
                if (camera.getParameters().isZoomSupported()) {
                    params = camera.getParameters();
                    String flashMode = params.getFlashMode();
                }

                if (initialFlash != null) {
                    Log.d("JS", "Flash modes 0: " + params.getSupportedFlashModes());
                    Log.d("JS", "Flash modes 1: " + params.getFlashMode());

                    // The cycle is auto to off to on to auto. Here only flashSetting and the icon change.
                    // The stored choice becomes a flash mode in onCreateView.
                    switch (JsGuideV.flashSetting) {
                        case 0: {
                            JsGuideV.flashSetting = 1;
                            Log.d("JS", "cameraFrag___________50_");

                            btn_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_flash_off_40));
                            break;
                        }

                        case 1: {
                            JsGuideV.flashSetting = 2;
                            Log.d("JS", "cameraFrag___________51_");
                            btn_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_flash_on_40));
                            break;
                        }

                        case 2: {
                            JsGuideV.flashSetting = 0;
                            Log.d("JS", "cameraFrag___________52_");
                            btn_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_flash_auto_40));
                            break;
                        }
                    }


                    try {
                        // activeCamera is the camera opened in onCreateView, and a rejected write
                        // is only logged.
                        activeCamera.setParameters(params);
                        Log.d("JS", "cameraFrag___________60_mCamera.setParameters");
                    } catch (Exception e) {
                        Log.d("JS", "cameraFrag___________61_mCamera.setParameters exception");
                    }
                    Log.d("JS", "Flash modes 2: " + params.getFlashMode());

                    Log.d("JS", "cameraFrag___________flash toogle_" + JsGuideV.flashSetting);

                    btn_flash.setVisibility(View.GONE);
                    btn_flash.setVisibility(View.VISIBLE);

                    // After the parameter write the preview is given the camera again and
                    // restarted, and a failed start is only logged.
                    preview.setCamera(camera);


                    try {
                        camera.startPreview();
                    } catch (Exception e) {
                        Log.d("JS", "cameraFrag___________71_mCamera.startPreview exception");
                    }

                }

            }
        });


        Log.d("JS", "cameraFrag___________4_" + cameraId + "___flashMode___" + JsGuideV.flashSetting);


        final Button btn_location = (Button) rootView.findViewById(R.id.loc);

        // Values of photoLocationOn other than 0 or 1 leave the layout's default background.
        if (JsGuideV.photoLocationOn == 1) btn_location.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_camloc_on_40_ico));
        if (JsGuideV.photoLocationOn == 0) btn_location.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_camloc_off_40_ico));

        btn_location.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Toggles between 1 and 0, and any other value becomes 1. The capture callback
                // reads this field when the photo is saved.
                if (JsGuideV.photoLocationOn == 1) {
                    JsGuideV.photoLocationOn = 0;

                    btn_location.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_camloc_off_40_ico));
                } else {
                    JsGuideV.photoLocationOn = 1;
                    btn_location.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_camloc_on_40_ico));

                }

            }
        });

        // A new preview for each built view, so the static reference always points at the preview
        // inside the current layout.
        preview = new CameraPreview(getActivity());
        FrameLayout previewHolder = (FrameLayout) rootView.findViewById(R.id.preview);
        // If the layout has no preview container, the preview is created but never shown.
        if (previewHolder != null) {
            previewHolder.addView(preview);
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_switch_cam:
                // Only one camera may be open at a time, so the current one is stopped, detached
                // and released before the next is opened.
                if (camera != null) {
                    camera.stopPreview();
                    preview.setCamera(null);
                    camera.release();
                    camera = null;
                }


                // Cycles through the cameras. With two, index 0 goes to 1 and index 1 back to 0.
                cameraId = (currentCameraIndex + 1) % cameraCount;
                camera = Camera.open(cameraId);

                currentCameraIndex = cameraId;

                Button btn_flash = (Button) rootView.findViewById(R.id.flash);
                // The flash icon is reset because the stored flash choice is not applied to the
                // newly opened camera.
                btn_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.camera_null));

                preview.attachCamera(camera);
                camera.startPreview();
                return true;

            case android.R.id.home:
                // CLEAR_TOP with SINGLE_TOP removes the activities above an existing LesSites and
                // reuses that instance instead of creating another.
                Intent intent = new Intent(getActivity(), LesSites.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the camera in onPause lets other apps open it. The preview is detached first.
        if (camera != null) {
            preview.setCamera(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On first start onCreateView has already opened a camera. It is released before cameraId
        // is reopened, because opening a camera that is still held fails.
        if (camera != null) camera.release();
        camera = Camera.open(cameraId);
        currentCameraIndex = cameraId;
        preview.setCamera(camera);

    }

    @Override
    public void onClick(View view) {

    }

}
