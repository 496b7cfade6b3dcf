/*
 * Connects SecretNoJoinActivity's views and handlers to a layout root. The constructor looks up
 * the title, search field and member list, and assigns them to the activity's fields. It forwards
 * every text change in the search field to onSearchTextChange and the cancel button's clicks to
 * onCancelClick. It keeps the search view, its watcher and the cancel view, so unbind can detach
 * exactly those listeners and clear the fields.
 */
package com.zennomex.hrms.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;

public class SecretNoJoinActivity_ViewBinding<T extends SecretNoJoinActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null target is how unbind detects a second
   * call.
   */
  protected T target;

  private View edtSearchView;

  /**
   * Kept so unbind can remove this exact watcher instance, because removeTextChangedListener needs
   * the same object that was added.
   */
  private TextWatcher edtSearchViewTextWatcher;

  private View txtCancelView;

  @UiThread
  public SecretNoJoinActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups fail with the quoted description if the id is missing or of the
    // wrong type, so a layout lacking any of these views fails at bind time.
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edt_search, "field 'edtSearch' and method 'onSearchTextChange'");
    target.edtSearch = Utils.castView(view, R.id.edt_search, "field 'edtSearch'", EditText.class);
    edtSearchView = view;
    edtSearchViewTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSearchTextChange();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(edtSearchViewTextWatcher);
    target.rvMembers = Utils.findRequiredViewAsType(source, R.id.rv_members, "field 'rvMembers'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.txt_cancel, "method 'onCancelClick'");
    txtCancelView = view;
    // ButterKnife's debouncing listener ignores further clicks until the pending one has run, so
    // onCancelClick is not fired twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of clearing already-null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtTitle = null;
    target.edtSearch = null;
    target.rvMembers = null;

    ((TextView) edtSearchView).removeTextChangedListener(edtSearchViewTextWatcher);
    edtSearchViewTextWatcher = null;
    edtSearchView = null;
    txtCancelView.setOnClickListener(null);
    txtCancelView = null;

    this.target = null;
  }
}
