/*
 * Hosts a camera preview in a FrameLayout and forwards settings and lifecycle calls to a CameraApi
 * object, a Camera1Impl drawing into a TextureViewPreview. The constructor builds that object
 * first, then applies XML attributes through the public setters, which delegate to it. Camera
 * events come back through a CallbackBridge that fans each one out to the registered Callback
 * objects. While attached, an OrientationHelper pushes display rotation into the camera.
 * SavedState carries facing, ratio, focus and flash across recreation and across the rebuild done
 * by start().
 */
package com.elnoren.facedetection.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.elnoren.facedetection.R;

import face.sdk.core.camera.Camera1Impl;
import face.sdk.core.camera.CameraApi;
import face.sdk.core.camera.DefaultRatios;
import face.sdk.core.camera.OrientationHelper;
import face.sdk.core.camera.PreviewImpl;
import face.sdk.core.camera.Size2;
import face.sdk.core.camera.TextureViewPreview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Set;

public class CameraView extends FrameLayout {

  /** The camera device faces the opposite direction as the device's screen. */

  public static final int FACING_BACK = 0;

  /** The camera device faces the same direction as the device's screen. */
  public static final int FACING_FRONT = 1;

  /** The mode for the camera device's flash control */
  public @interface Flash {}

  @Retention(RetentionPolicy.SOURCE)
  public @interface Facing {}

  public static final int FLASH_OFF = 0;

  public static final int FLASH_ON = 1;

  public static final int FLASH_TORCH = 2;

  public static final int FLASH_AUTO = 3;

  public static final int FLASH_RED_EYE = 4;

  public CameraView(Context context) {
    this(context, null);
  }

  @NonNull
  private PreviewImpl createPreviewImpl(Context context) {
    // Each call creates a new preview bound to this view; start() calls it again when it rebuilds
    // the implementation.
    return new TextureViewPreview(context, this);
  }


  /**
   * Receives events from the camera implementation and relays them to Callback objects; it is null
   * when the view runs in the layout editor.
   */
  public final CallbackBridge callbacks;

  /**
   * Monitors the current device orientation and passes changes on to the camera.
   */
  public final OrientationHelper orientationHelper;

  /**
   * Not final because start() may replace it with a fresh instance, so a reference taken before
   * start() can point to the discarded one; it stays null in the layout editor.
   */
  public CameraApi implementation;

  /**
   * When true, onMeasure derives one dimension from the other using the current aspect ratio;
   * setAdjustViewBounds requests a relayout when it changes.
   */
  public boolean adjustViewBounds;

  public CameraView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @SuppressWarnings("WrongConstant")
  public CameraView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // In the layout editor no camera is created and implementation stays null; onAttachedToWindow,
    // onDetachedFromWindow and onMeasure check isInEditMode before touching the helpers.
    if (isInEditMode()) {
      callbacks = null;
      orientationHelper = null;
      return;
    }

    PreviewImpl preview = createPreviewImpl(context);
    callbacks = new CallbackBridge();
    // The implementation has to exist before the attributes are read, because setFacing,
    // setAspectRatio, setAutoFocus and setFlash below all delegate to it.
    implementation = new Camera1Impl(callbacks, preview);
    // Attributes
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.face_CameraView, defStyle,
      R.style.face_Widget_CameraView);
    // Absent attributes fall back to the defaults passed here and below: adjustViewBounds off,
    // back camera, autofocus on, flash auto.
    adjustViewBounds = typedArray.getBoolean(R.styleable.face_CameraView_android_adjustViewBounds, false);
    setFacing(typedArray.getInt(R.styleable.face_CameraView_face_facing, FACING_BACK));
    //noinspection ResourceType
    String aspectRatio = typedArray.getString(R.styleable.face_CameraView_face_aspectRatio);
    // A ratio string from XML is parsed; without one the shared default ratio is used, so
    // setAspectRatio is called on both paths.
    if (aspectRatio != null) {
      setAspectRatio(AspectRatio.parse(aspectRatio));
    } else {
      setAspectRatio(DefaultRatios.DEFAULT_ASPECT_RATIO);
    }
    setAutoFocus(typedArray.getBoolean(R.styleable.face_CameraView_face_autoFocus, true));
    setFlash(typedArray.getInt(R.styleable.face_CameraView_face_flash, FLASH_AUTO));
    // Returned to the pool only after every attribute has been read; the array must not be read
    // after this.
    typedArray.recycle();
    // Display orientation detector
    orientationHelper = new OrientationHelper(context) {
      @Override
      public void onDisplayOrientationChanged(int displayOrientation) {
        implementation.setDisplayOrientation(displayOrientation);
        onOrientationChanged(displayOrientation);
      }
    };
  }

  public boolean isCameraOpened(){
    return implementation.isCameraOpened();
  }

  public void start() {
    // start() reports failure by returning false.
    if(!implementation.start()){
      // Retry once with a fresh camera implementation, keeping the current settings
      Parcelable state = onSaveInstanceState();
      implementation = new Camera1Impl(callbacks, createPreviewImpl(getContext()));
      onRestoreInstanceState(state);
      implementation.start();
    }
  }

  /**
   * Empty hook, called after the camera has been given the new display orientation; subclasses
   * override it to react to rotation.
   */
  public void onOrientationChanged(int displayOrientation) {

  }

  public void stop() {
    implementation.stop();
  }

  /** Takes a picture; callbacks get it through onPictureTaken2. */
  public void takePicture() {
    implementation.takePicture();
  }

  public void release(){
    implementation.release();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (!isInEditMode()) {
      // The helper watches this view's display only while attached; onDetachedFromWindow disables
      // it before calling super.
      orientationHelper.enable(ViewCompat.getDisplay(this));
    }
  }

  @Override
  public void onDetachedFromWindow() {
    if (!isInEditMode()) {
      orientationHelper.disable();
    }
    super.onDetachedFromWindow();
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Handle android:adjustViewBounds
    if (isInEditMode()) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    if (adjustViewBounds) {
      // Before the camera opens the view measures normally and flags the bridge; onCameraOpened
      // then requests another layout that reaches the branches below.
      if (!isCameraOpened()) {
        callbacks.markLayoutRequested();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        return;
      }
      final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
      // Width fixed, height free: height = width × ratio.toFloat(), capped under AT_MOST. With
      // width 1000 and toFloat 1.5 that gives 1500, cut to 1200 under AT_MOST 1200, then passed
      // down as EXACTLY.
      if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
        final AspectRatio ratio = getAspectRatio();
        int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * ratio.toFloat());
        if (heightMode == MeasureSpec.AT_MOST) {
          height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
      } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
        // Mirror case with height fixed: width = height × ratio.toFloat(), capped the same way
        // under AT_MOST.
        final AspectRatio ratio = getAspectRatio();
        int width = (int) (MeasureSpec.getSize(heightMeasureSpec) * ratio.toFloat());
        if (widthMode == MeasureSpec.AT_MOST) {
          width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
      } else {
        // Both or neither dimension exact: the specs pass through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Measure the TextureView
    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    AspectRatio ratio = getAspectRatio();
    // Orientations 0 and 180 leave no remainder, so for those the inverse ratio sizes the preview.
    if (orientationHelper.getLastKnownDisplayOrientation() % 180 == 0) {
      ratio = ratio.inverse();
    }
    // Sizes the preview child to cover the view with integer maths, letting one side overflow: for
    // a 1080×1920 view with X=3, Y=4, 1080×4/3 = 1440 is not above 1920, so the child becomes
    // 1920×3/4 = 1440 wide by 1920 high, wider than the view.
    if (height < width * ratio.getY() / ratio.getX()) {
      implementation.getView().measure(
              MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
              MeasureSpec.makeMeasureSpec(width * ratio.getY() / ratio.getX(),
                      MeasureSpec.EXACTLY));
    } else {
      implementation.getView().measure(
              MeasureSpec.makeMeasureSpec(height * ratio.getX() / ratio.getY(),
                      MeasureSpec.EXACTLY),
              MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
  }

  public Set<AspectRatio> getSupportedAspectRatios() {
    return implementation.getSupportedAspectRatios();
  }

  public boolean getAdjustViewBounds() {
    return adjustViewBounds;
  }

  public void setAdjustViewBounds(boolean adjustViewBounds) {
    // Relayout only on an actual change, since the flag alters how onMeasure sizes the view.
    if (this.adjustViewBounds != adjustViewBounds) {
      this.adjustViewBounds = adjustViewBounds;
      requestLayout();
    }
  }

  public void setEnablePreviewFrame(boolean enablePreviewFrame){
    // Guarded because implementation is null in the layout editor.
    if(implementation!=null) {
      implementation.setEnablePreviewFrame(enablePreviewFrame);
    }
  }

  public void setPreviewSize(Size2 size){
    implementation.setPreviewSize(size);
  }

  public void setPictureSize(Size2 size){
    implementation.setPictureSize(size);
  }

  public void setPictureAutoRotate(boolean enable){
    implementation.setPictureAutoRotate(enable);
  }

  @Nullable
  public AspectRatio getAspectRatio() {
    return implementation.getAspectRatio();
  }


  public void setAspectRatio(@NonNull AspectRatio ratio) {

    // Layout is requested only when the implementation returns true for the new ratio, as
    // onMeasure sizes from it.
    if (implementation.setAspectRatio(ratio)) {
      requestLayout();
    }
  }

  public boolean getAutoFocus() {
    return implementation.getAutoFocus();
  }

  public void setAutoFocus(boolean autoFocus) {
    implementation.setAutoFocus(autoFocus);
  }

  @Flash
  public int getFlash() {
    return implementation.getFlash();
  }

  public void setFlash(@Flash int flash) {
    implementation.setFlash(flash);
  }

  public Camera getCamera() {
    return implementation.getCamera();
  }

  public int getCameraDisplayOrientation(){
    return implementation.getCameraDisplayOrientation();
  }

  public int getCameraRotation(){
    return implementation.getCameraRotation();
  }

  public TextureView getTextureView() {
    return (TextureView) implementation.getView();
  }

  public int getFacing() {
    return implementation.getFacing();
  }

  /**
   * Chooses camera by the direction it faces.
   *
   * @param facing The camera facing. Must be either {@link #FACING_BACK} or
   * {@link #FACING_FRONT}.
   */
  public void setFacing(int facing) {
    implementation.setFacing(facing);
  }


  @Override
  public Parcelable onSaveInstanceState() {
    // Only facing, aspect ratio, autofocus and flash are saved, so these four are all that start()
    // carries over when it rebuilds.
    SavedState state = new SavedState(super.onSaveInstanceState());
    state.facing = getFacing();
    state.ratio = getAspectRatio();
    state.autoFocus = getAutoFocus();
    state.flash = getFlash();
    return state;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // A state not built by onSaveInstanceState here goes straight to the superclass.
    if (!(state instanceof SavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }
    SavedState ss = (SavedState) state;
    super.onRestoreInstanceState(ss.getSuperState());
    // Facing is applied before the ratio, the same order the constructor uses.
    setFacing(ss.facing);
    setAspectRatio(ss.ratio);
    setAutoFocus(ss.autoFocus);
    setFlash(ss.flash);
  }

  /**
   * Adds a callback.
   *
   * @param callback The {@link CameraView.Callback} to add.
   * @see #removeCallback(CameraView.Callback)
   */
  public void addCallback(@NonNull Callback callback) {
    // The list is an ArrayList, so adding the same callback twice makes it receive each event
    // twice.
    callbacks.addCallback(callback);
  }

  /**
   * Removes a specified callback.
   *
   * @param callback The {@link CameraView.Callback} to remove.
   * @see #addCallback(CameraView.Callback)
   */
  public void removeCallback(@NonNull Callback callback) {
    // Removes one occurrence only; a callback added twice must be removed twice.
    callbacks.removeCallback(callback);
  }


  /**
   * Callback for monitoring events about {@link CameraView}.
   */
  @SuppressWarnings("UnusedParameters")
  public static abstract class Callback {

    public void onCameraOpened(CameraView cameraView) {}

    public void onCameraClosed2(CameraView cameraView) {}

    public void onPreviewStarted(CameraView cameraView){}

    public void onPreviewStopped(CameraView cameraView){}

    public void onPreviewFrame(CameraView cameraView, byte[] data) {}

    /**
     * Called when a picture is taken.
     *
     * @param cameraView The associated {@link CameraView}.
     * @param data The picture data.
     */
    public void onPictureTaken2(CameraView cameraView, byte[] data) {}

    public void onCameraStopped(CameraView cameraView){}

    public void onError(Exception ex){}
  }

  public static class SavedState extends BaseSavedState {

    public int facing;

    public AspectRatio ratio;

    public boolean autoFocus;

    @Flash
    public int flash;

    /**
     * Fields are read in exactly the order writeToParcel writes them: facing, ratio, autoFocus as
     * one byte, flash; changing one side requires changing the other.
     */
    @SuppressWarnings("WrongConstant")
    public SavedState(Parcel source, ClassLoader loader) {
      super(source);
      facing = source.readInt();
      ratio = source.readParcelable(loader);
      autoFocus = source.readByte() != 0;
      flash = source.readInt();
    }

    public SavedState(Parcelable superState) {
      super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeInt(facing);
      out.writeParcelable(ratio, 0);
      out.writeByte((byte) (autoFocus ? 1 : 0));
      out.writeInt(flash);
    }

    /**
     * As a ClassLoaderCreator it can receive a class loader used to read the ratio Parcelable; the
     * plain variant passes null.
     */
    public static final Creator<SavedState> CREATOR
      = new ClassLoaderCreator<SavedState>() {

      @Override
      public SavedState createFromParcel(Parcel source, ClassLoader loader) {
        return new SavedState(source, loader);
      }

      @Override
      public SavedState createFromParcel(Parcel source) {
        return new SavedState(source, null);
      }

      @Override
      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };

  }

  /**
   * Inner class so each event can hand CameraView.this to the callbacks; every dispatch walks the
   * list in order and skips null entries. Adding or removing callbacks from inside a callback can
   * make the list iterator throw ConcurrentModificationException.
   */
  public class CallbackBridge implements CameraApi.CameraCallbacks {

    public final ArrayList<CameraView.Callback> callbacks = new ArrayList<>();

    public boolean layoutRequested;

    public void addCallback(CameraView.Callback callback) {
      callbacks.add(callback);
    }

    public void removeCallback(CameraView.Callback callback) {
      callbacks.remove(callback);
    }

    @Override
    public void onCameraClosed() {

      // Camera closure reaches callbacks as onCameraClosed2.
      ListIterator<CameraView.Callback> iterator = callbacks.listIterator();
      CameraView.Callback callback;
      while(iterator.hasNext()){
        callback = iterator.next();
        if(callback!=null) {
          callback.onCameraClosed2( CameraView.this);
        }
      }
    }

    @Override
    public void onPreviewStarted() {
      ListIterator<CameraView.Callback> iterator = callbacks.listIterator();
      CameraView.Callback callback;
      while(iterator.hasNext()){
        callback = iterator.next();
        if(callback!=null) {
          callback.onPreviewStarted( CameraView.this);
        }
      }
    }

    @Override
    public void onPreviewStopped() {
      ListIterator<CameraView.Callback> iterator = callbacks.listIterator();
      CameraView.Callback callback;
      while(iterator.hasNext()){
        callback = iterator.next();
        if(callback!=null) {
          callback.onPreviewStopped( CameraView.this);
        }
      }
    }

    @Override
    public void onPreviewFrame(byte[] data) {
      ListIterator<CameraView.Callback> iterator = callbacks.listIterator();
      CameraView.Callback callback;
      while(iterator.hasNext()){
        callback = iterator.next();
        if(callback!=null) {
          callback.onPreviewFrame(CameraView.this, data);
        }
      }

    }

    @Override
    public void onCameraOpened() {
      // A measure done while the camera was closed is redone now; the flag is cleared first so one
      // request is issued per pending measure.
      if (layoutRequested) {
        layoutRequested = false;
        CameraView.this.requestLayout();
      }
      ListIterator<CameraView.Callback> iterator = callbacks.listIterator();
      CameraView.Callback callback;
      while(iterator.hasNext()){
        callback = iterator.next();
        if(callback!=null){
          callback.onCameraOpened(CameraView.this);
        }
      }
    }

    @Override
    public void onCameraStopped() {
      ListIterator<CameraView.Callback> iterator = callbacks.listIterator();
      CameraView.Callback callback;
      while(iterator.hasNext()){
        callback = iterator.next();
        if(callback!=null) {
          callback.onCameraStopped(CameraView.this);
        }
      }
    }

    @Override
    public void onError(Exception ex) {
      ListIterator<CameraView.Callback> iterator = callbacks.listIterator();
      CameraView.Callback callback;
      while(iterator.hasNext()){
        callback = iterator.next();
        if(callback!=null) {
          callback.onError(ex);
        }
      }
    }


    @Override
    public void onPictureTaken(final byte[] data) {
      // Reaches callbacks as onPictureTaken2, each receiving the same data array.
      ListIterator<CameraView.Callback> iterator = callbacks.listIterator();
      CameraView.Callback callback;
      while(iterator.hasNext()){
        callback = iterator.next();
        if(callback!=null) {
          callback.onPictureTaken2(CameraView.this, data);
        }
      }
    }

    /**
     * Set by onMeasure when it runs before the camera opens; consumed by onCameraOpened.
     */
    public void markLayoutRequested(){
      layoutRequested = true;
    }
  }

}
