/*
 * Binds the views of ApplicationSearchActivity into its fields and wires the delete and cancel
 * views to its delete() and cancel() methods. The constructor fails if a required id is missing
 * from source. unbind undoes the binding, and a second call throws.
 */
package com.zennomex.hrms.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;

public class ApplicationSearchActivity_ViewBinding<T extends ApplicationSearchActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener from the delete view.
   */
  private View deleteView;

  private View cancelView;

  @UiThread
  public ApplicationSearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mEdit = Utils.findRequiredViewAsType(source, R.id.id_app_seach_edit, "field 'mEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.id_app_search_delete, "field 'mImgDelete' and method 'delete'");
    target.mImgDelete = Utils.castView(view, R.id.id_app_search_delete, "field 'mImgDelete'", ImageView.class);
    deleteView = view;
    // DebouncingOnClickListener lets a quick double tap call delete() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete();
      }
    });
    target.mListview = Utils.findRequiredViewAsType(source, R.id.id_app_seach_listview, "field 'mListview'", ListView.class);
    view = Utils.findRequiredView(source, R.id.id_app_search_cancel, "field 'mTvCancel' and method 'cancel'");
    target.mTvCancel = Utils.castView(view, R.id.id_app_search_cancel, "field 'mTvCancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEdit = null;
    target.mImgDelete = null;
    target.mListview = null;
    target.mTvCancel = null;

    // Detaches the listeners so they no longer hold the activity through target.
    deleteView.setOnClickListener(null);
    deleteView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}
