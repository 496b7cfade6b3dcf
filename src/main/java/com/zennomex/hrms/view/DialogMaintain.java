package com.zennomex.hrms.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zennomex.hrms.R;

/**
 * A notice dialog with a title, a message, a bottom button and a close button. Used for
 * "under maintenance" notices and for app update prompts ({@link DialogSample}). Without a
 * {@link DialogResultListener} both buttons just close it.
 */
public class DialogMaintain extends Dialog {
    private final TextView txtTitle;
    private final TextView txtMsg;
    private final TextView txtBottom;
    private final View imgClose;
    private DialogResultListener listener;

    public DialogMaintain(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_maintain);
        txtTitle = (TextView) findViewById(R.id.dialog_maintain_title);
        txtMsg = (TextView) findViewById(R.id.dialog_maintain_msg);
        txtBottom = (TextView) findViewById(R.id.dialog_maintain_bottom);
        imgClose = findViewById(R.id.dialog_maintain_close);
        txtBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBottomClickListener(DialogMaintain.this);
                } else {
                    dismiss();
                }
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClickListener(DialogMaintain.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    public DialogMaintain setMaintainMsg(String msg) {
        txtMsg.setText(msg == null ? "" : msg);
        return this;
    }

    public interface DialogResultListener {
        void onBottomClickListener(DialogMaintain dialog);

        void onCloseClickListener(DialogMaintain dialog);
    }

    public static class DialogSample {

        /** Shows the maintenance notice on the given screen. */
        public static void showMaintainDialog(Activity activity, String msg) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            new DialogMaintain(activity, R.style.Dialog_No_Border).setMaintainMsg(msg).show();
        }

        /**
         * Shows an update prompt. A forced update has no close button and cannot be cancelled
         * by Back or an outside touch; the listener decides what each button does.
         */
        public static void showUpdateDialog(Context context, String title, String buttonText, String content,
                                            boolean force, DialogResultListener listener) {
            DialogMaintain dialog = new DialogMaintain(context, R.style.Dialog_No_Border);
            dialog.txtTitle.setText(title);
            dialog.txtBottom.setText(buttonText);
            dialog.setMaintainMsg(content);
            dialog.listener = listener;
            if (force) {
                dialog.imgClose.setVisibility(View.GONE);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.show();
        }
    }
}
