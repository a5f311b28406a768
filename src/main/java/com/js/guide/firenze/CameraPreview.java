/*
 * Hosts one SurfaceView that shows a live android.hardware.Camera preview, scaled inside this view
 * so the preview keeps its aspect ratio. The constructor creates the SurfaceView and registers
 * this class for its surface callbacks. attachCamera stores the camera, applies the flash setting
 * and binds the surface. surfaceChanged picks the preview size, sets JPEG, focus, flash, shutter
 * sound and picture size, then starts the preview, and onLayout sizes the child from that preview
 * size. The camera must be set before the surface changes, because surfaceChanged reads it without
 * a null check, and the flash mode comes from the static JsGuideV.flashSetting.
 */
package com.js.guide.firenze;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
    SurfaceView surfaceView;
    SurfaceHolder holder;
    /**
     * Null until the first surfaceChanged; while it is null, onLayout uses the view's own width
     * and height as the ratio, so the child fills the view.
     */
    Camera.Size previewSize;
    Camera camera;
    /**
     * Set true in surfaceCreated and not reset in this class; setCamera checks it so that it only
     * asks for a layout pass once a surface exists.
     */
    boolean surfaceReady=false;

    CameraPreview(Context context) {
        super(context);

        surfaceView = new SurfaceView(context);
        addView(surfaceView);

        holder = surfaceView.getHolder();
        holder.addCallback(this);
        // Older Android versions need this surface type for camera preview buffers, and later
        // versions set it automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    /**
     * Picks the largest supported size whose sides fit within twice the surface's. Example: a
     * 1080x1920 surface allows up to 2160x3840, so 1920x1080 (2,073,600 px) beats 1280x720.
     * When no size fits, the camera's current preview size.
     */
    private Camera.Size choosePreviewSize( int w, int h,Camera.Parameters parameters){
		Camera.Size result = null ;
		int resultArea = 0 ;
		int currentArea = 0 ;
		Log.d("JS","getBestPreviewSize w="+w+"h="+h);
		w=w*2;
		h=h*2;
		 List<Camera.Size> prevSizes = parameters.getSupportedPreviewSizes();
		for (Camera.Size size : prevSizes) {
			Log.d("JS","Supported: w="+size.width+"\th="+size.height);
			if(size.width<=w&&size.height<=h)
			{
				if(result==null)result=size;
				else
				{
					resultArea = result.width* result.height;
					currentArea=size.width*size.height;
					// The comparison is strict, so when two fitting sizes have the same area, the
					// one listed first is kept.
					if(currentArea > resultArea)result=size;
				}
			}
		}
		if(result==null)result=parameters.getPreviewSize();
		Log.d("JS","Best Preview Size "+result.width+" x "+result.height);
		Log.d("JS", "Focus modes: " + parameters.getSupportedFocusModes());
		return result ;
    }
    /**
     * Walks the supported picture sizes in list order and returns the first one below 100,000,000
     * pixels, which is not necessarily the largest. A 4000x3000 entry (12,000,000 px) qualifies at
     * once. It returns null only when every size is at least that large.
     */
    private Camera.Size choosePictureSize(Camera.Parameters parameters) {
        Camera.Size result = null;
        List<Camera.Size> pictureSizes =parameters.getSupportedPictureSizes();
        
        result=pictureSizes.get(0);
        
        int area=0;
            // first size under 100 megapixels
            for( int i=0; i < pictureSizes.size();i++)
            {
                    area = pictureSizes.get(i).width * pictureSizes.get(i).height;
                    if( area < 100000000)
                    {
                        Log.d("JS","CameraF____ _resultArea = " +area);
                        result = pictureSizes.get(i);
                        return result;
                       
                    }
            }
        return null;
    }

    /**
     * Flash follows JsGuideV.flashSetting: 0 is auto, 1 off, 2 on, and anything else leaves it as is. A
     * null flash mode means no flash, so it is not touched. A rejected setParameters is only
     * logged.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        
        if (this.camera != null) {
            this.camera.getParameters().getSupportedPreviewSizes();
            // Before surfaceCreated there is no surface to size yet, and surfaceCreated requests
            // its own layout in that case.
            if (this.surfaceReady) {
                requestLayout();
            }
            
            // A fresh Parameters copy is fetched, so the flash change only takes effect through
            // setParameters below.
            Camera.Parameters params = this.camera.getParameters(); 
            
            if(params.getFlashMode()!= null)
            {
            switch( JsGuideV.flashSetting){
            	
            	case 0:
            		Log.d("JS", "cameraFrag___________40_"); 
            		params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            		break;
            	case 1:
            		Log.d("JS", "cameraFrag___________41_");
            		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            		break;
            		
            	case 2: 
            		Log.d("JS", "cameraFrag___________42_"); 
            		params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            		break;
            	default:
            		}
            }
            try {
                this.camera.setParameters(params);
            }
            catch (Exception e){
            	Log.d("JS","Error flash setParameters "+e.getMessage());
            }
                           
        }
    }
    
    /**
     * Binding the holder here and also in surfaceCreated means the preview display is bound
     * whichever of the two happens last.
     */
    public void attachCamera (Camera camera){
    	setCamera(camera);
        try {
        		
            camera.setPreviewDisplay(holder);
          
          
          
        } catch (IOException exception) {
            Log.e("Preview", "IOException caused by setPreviewDisplay()", exception);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            final View child = getChildAt(0);

            // These are the view's own size from its bounds, and the child is laid out inside
            // them.
            final int width = r - l;
            final int height = b - t;

            int previewWidth = width;
            int previewHeight = height;
            
            if (previewSize != null) {
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
                Log.d("JS","cameraFrag preview width "+previewWidth+"height "+previewHeight);
            }

            // Center the child SurfaceView within the parent.
            if (width * previewHeight > height * previewWidth) {
                final int scaledChildWidth = previewWidth * height / previewHeight;
                child.layout((width - scaledChildWidth) / 2, 0,
                        (width + scaledChildWidth) / 2, height);
            } else {
                final int scaledChildHeight = previewHeight * width / previewWidth;
                child.layout(0, (height - scaledChildHeight) / 2,
                        width, (height + scaledChildHeight) / 2);
            }

            
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        // camera must already be set by attachCamera or setCamera, because it is dereferenced here
        // without a check.
        Camera.Parameters parameters = camera.getParameters();

        
              Log.d("JS","Surface changed"+w+"___"+h);
              parameters.getSupportedPictureSizes();
              
              choosePictureSize(parameters);
        // Stored in the field so that the next onLayout scales the child to this size.
        previewSize= choosePreviewSize(w, h, parameters);
              
              parameters.setPreviewSize(previewSize.width, previewSize.height);
              parameters.setPictureFormat(ImageFormat.JPEG);
              // 100 is the top of the JPEG quality range, which runs from 1 to 100.
              parameters.setJpegQuality(100);
              // The mode is only set when it is listed as supported, because setParameters throws
              // on an unsupported focus mode.
              if(parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
              parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			
      // This repeats the mapping in setCamera, but here the parameters are only pushed inside the
      // block when the camera reports a flash mode.
      if(parameters.getFlashMode()!= null)
      {
      Log.d("JS","flash setParameters begin"+parameters.getFlashMode()); 
      switch( JsGuideV.flashSetting){
      	
      	case 0:
      		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
      		break;
      	case 1:
      		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
      		break;
      		
      	case 2: 
      		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
      		
      		break;
      		
      	default:
      		}
          try{
          camera.setParameters(parameters);
          Log.d("JS","flash setParameters ended"+parameters.getFlashMode()); 
          }
          catch (Exception e){
          	Log.d("JS","Error flash setParameters "+e.getMessage());
          }
      }
        
          Camera.CameraInfo info = new Camera.CameraInfo();
          // CameraFragment.cameraId has to name the same camera that was opened, or
          // canDisableShutterSound describes a different device.
          Camera.getCameraInfo(CameraFragment.cameraId, info);
          if(info.canDisableShutterSound) this.camera.enableShutterSound(false);
          // This pushes the size, format, quality and focus changes even when the flash block
          // above was skipped.
          try {
              camera.setParameters(parameters);
          } catch (Exception e){
              Log.d("JS","Error sound Parameters "+e.getMessage());
          }
        
      
      // Photos are requested at the preview's resolution. If the camera rejects that as a picture
      // size, the catch below only logs it and the preview still starts.
      parameters.setPictureSize( previewSize.width, previewSize.height);
      Log.d("JS", "setPictureSize" + w + "___" + h);
               // A rotation of 0 means the JPEG is written without any orientation applied.
               parameters.setRotation(0);
      try {
        camera.setParameters(parameters);
      }catch (Exception e){
          Log.d("JS","Error camera setParameters "+e.getMessage());
      }

      try {
          // The preview is started last, after every parameter set above has been pushed.
          camera.startPreview();
      } catch (Exception e){
          Log.d("JS","Error starting camera preview: "+e.getMessage());
      }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        }
        catch (IOException exception) {
            Log.e("Preview", "IOException caused by setPreviewDisplay()", exception);
        }
        // Without a preview size, a layout pass at least sizes the child to the view until
        // surfaceChanged supplies one.
        if (previewSize == null) {
            requestLayout();
        }
        surfaceReady=true;
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is stopped, but the camera is not released here.
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
