/*
 * Builder collects texts and listeners, and create() builds a new TipDialog from them each time it
 * is called, so one Builder can make several dialogs. create() installs the layout, fills or hides
 * each text view, and wires the button clicks through bindButton. Nothing appears until the caller
 * calls show() on the returned dialog.
 */
package com.zennomex.hrms.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennomex.hrms.R;

/**
 * A confirm dialog with a title, a content text, an optional red remark and one or two buttons.
 * A button with a listener hands the click to it (the listener dismisses); without one it only
 * closes the dialog. Built with {@link Builder}.
 */
public class TipDialog extends Dialog {

    /**
     * themeResId is the style the Builder passes in; the dialog keeps no state of its own beyond
     * what create() puts into its views.
     */
    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Every field stays null until its setter is called, and create() treats null as "not given".
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String content;
        private String remark;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /** A null or empty remark hides the remark line. */
        public Builder setRemark(String remark) {
            this.remark = remark;
            return this;
        }

        /**
         * A null text keeps the label the layout gives the positive button; this button is shown
         * in every case.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /** Without a negative button only the positive one is shown. */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public TipDialog create() {
            // The content view is set before the findViewById calls, because they search the
            // layout it installs.
            final TipDialog dialog = new TipDialog(context, R.style.Dialog_No_Border);
            dialog.setContentView(R.layout.dialog_tip);

            TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_tip_title);
            TextView txtContent = (TextView) dialog.findViewById(R.id.dialog_tip_content);
            TextView txtRemark = (TextView) dialog.findViewById(R.id.dialog_tip_remark);
            TextView btnPositive = (TextView) dialog.findViewById(R.id.dialog_tip_positive);
            TextView btnNegative = (TextView) dialog.findViewById(R.id.dialog_tip_negative);
            View buttonDivider = dialog.findViewById(R.id.dialog_tip_button_divider);

            // showText hides a view whose text is null or empty, so a dialog with no title,
            // content or remark collapses those lines.
            showText(txtTitle, title);
            showText(txtContent, content);
            showText(txtRemark, remark);

            if (positiveText != null) {
                btnPositive.setText(positiveText);
            }
            // The positive button is wired whether or not its text was set.
            bindButton(dialog, btnPositive, positiveListener, DialogInterface.BUTTON_POSITIVE);

            // Only null hides the negative button and its divider and leaves its click unbound; an
            // empty string still shows an empty button, because this test checks only for null.
            if (negativeText == null) {
                btnNegative.setVisibility(View.GONE);
                buttonDivider.setVisibility(View.GONE);
            } else {
                btnNegative.setText(negativeText);
                bindButton(dialog, btnNegative, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            }
            return dialog;
        }

        private static void showText(TextView view, String text) {
            if (TextUtils.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            }
        }

        /**
         * which is passed on unchanged, so one listener set on both buttons can tell them apart by
         * BUTTON_POSITIVE or BUTTON_NEGATIVE.
         */
        private static void bindButton(final TipDialog dialog, TextView button,
                                       final DialogInterface.OnClickListener listener, final int which) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is given, the dialog stays open unless that listener
                    // dismisses it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
