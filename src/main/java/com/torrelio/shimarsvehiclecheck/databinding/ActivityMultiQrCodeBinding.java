/*
 * Gives typed access to the views of the multi-code scanning layout and creates that layout
 * through the data binding library. Every inflate overload ends in inflateInternal with
 * R.layout.activity_multi_qr_code, and both bind overloads pass that same layout ID to the base
 * bind, so inflating and binding refer to one layout. The overloads without a component argument
 * fill it in with DataBindingUtil.getDefaultComponent() and then delegate to the deprecated
 * overloads that take one. The views include the camera PreviewView, the ViewfinderView overlay
 * and the cancel and confirm buttons.
 */
package com.torrelio.shimarsvehiclecheck.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.camera.view.PreviewView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.king.mlkit.vision.barcode.ViewfinderView;
import com.torrelio.shimarsvehiclecheck.R;

public abstract class ActivityMultiQrCodeBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final FrameLayout fl;

  @NonNull
  public final LinearLayoutCompat ll;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final TextView qr;

  @NonNull
  public final ViewfinderView viewfinderView;

  /**
   * The class is abstract, so only a subclass calls this constructor, passing in views it has
   * already located in the layout. The fields are final and keep those references for the life of
   * the binding.
   */
  protected ActivityMultiQrCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnCancel, Button btnConfirm, FrameLayout fl, LinearLayoutCompat ll,
      PreviewView previewView, TextView qr, ViewfinderView viewfinderView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.fl = fl;
    this.ll = ll;
    this.previewView = previewView;
    this.qr = qr;
    this.viewfinderView = viewfinderView;
  }

  @NonNull
  public static ActivityMultiQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMultiQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot goes to the inflater unchanged. When it is true the new layout is added to
    // root. When it is false, root only supplies layout parameters.
    return ViewDataBinding.<ActivityMultiQrCodeBinding>inflateInternal(inflater, R.layout.activity_multi_qr_code, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMultiQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMultiQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attach set to false, the inflated root gets no container layout
    // parameters and is returned unattached.
    return ViewDataBinding.<ActivityMultiQrCodeBinding>inflateInternal(inflater, R.layout.activity_multi_qr_code, null, false, component);
  }

  public static ActivityMultiQrCodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMultiQrCodeBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a ViewDataBinding for the given layout ID. The cast narrows it to this
    // type.
    return (ActivityMultiQrCodeBinding)bind(component, view, R.layout.activity_multi_qr_code);
  }
}
