/*
 * Builds and hosts an alert-style dialog: the nested Builder records each setting into an
 * AlertController.AlertParams, and create() makes the dialog and copies those settings onto its
 * AlertController. Both the builder and the dialog run a theme id through resolveDialogTheme, so a
 * caller may pass a concrete theme or 0 and get the alertDialogTheme of the context's theme. The
 * controller builds the views when onCreate runs, gets first say on key events and keeps its own
 * copy of the title.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

public class e extends AppCompatDialog implements DialogInterface {
    /**
     * Built in the constructor from the dialog's themed context and window; Builder.create fills
     * it, and onCreate, the key handlers and setTitle all delegate to it.
     */
    final AlertController controller;

    public static class Builder {
        /**
         * Holds every builder setting until create(); its context is already wrapped in the
         * resolved dialog theme, so getContext and setTitle(int) read strings and styles through
         * that theme.
         */
        private final AlertController.AlertParams params;
        /**
         * Kept as the caller passed it, not resolved, because the dialog constructor resolves it
         * again; 0 therefore falls back to the theme attribute there as well.
         */
        private final int themeResId;

        public Builder(Context context) {
            // Passing 0 makes resolveDialogTheme look up the alertDialogTheme attribute of the
            // context's theme.
            this(context, e.resolveDialogTheme(context, 0));
        }

        public Builder(Context context, int themeResId) {
            this.params = new AlertController.AlertParams(new ContextThemeWrapper(context, e.resolveDialogTheme(context, themeResId)));
            this.themeResId = themeResId;
        }

        public Context getContext() {
            return this.params.mContext;
        }

        public Builder setIcon(Drawable drawable) {
            this.params.mIcon = drawable;
            return this;
        }

        public Builder setTitle(int id) {
            // Resolved immediately through the themed context, so the stored title is plain text
            // and a bad id fails here rather than at create().
            this.params.mTitle = this.params.mContext.getText(id);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.params.mTitle = title;
            return this;
        }

        public Builder setView(View view) {
            this.params.mView = view;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.params.mMessage = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            this.params.mPositiveButtonText = text;
            this.params.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            this.params.mNegativeButtonText = text;
            this.params.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            this.params.mNeutralButtonText = text;
            this.params.mNeutralButtonListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.params.mCancelable = cancelable;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, OnClickListener listener) {
            this.params.mAdapter = adapter;
            this.params.mOnClickListener = listener;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            this.params.mOnKeyListener = onKeyListener;
            return this;
        }

        /**
         * Params are applied to the controller before the cancel flags and listeners are set; a
         * cancelable dialog is also made to cancel on a touch outside, while for a non-cancelable
         * one setCanceledOnTouchOutside is not called.
         */
        public e create() {
            e dialog = new e(this.params.mContext, this.themeResId);
            this.params.apply(dialog.controller);
            dialog.setCancelable(this.params.mCancelable);
            if (this.params.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(this.params.mOnCancelListener);
            dialog.setOnDismissListener(this.params.mOnDismissListener);
            // A null key listener is skipped rather than passed to setOnKeyListener.
            if (this.params.mOnKeyListener != null) {
                dialog.setOnKeyListener(this.params.mOnKeyListener);
            }
            return dialog;
        }

        /**
         * Shortcut for create() followed by show(); the returned dialog is already on screen.
         */
        public e show() {
            e dialog = create();
            dialog.show();
            return dialog;
        }
    }

    protected e(Context context, int themeResId) {
        super(context, resolveDialogTheme(context, themeResId));
        // getContext() here is the themed context the superclass built from the resolved theme, so
        // the controller works with the dialog theme.
        this.controller = new AlertController(getContext(), this, getWindow());
    }

    /**
     * Ids of 16777216 or more are returned unchanged; anything smaller, such as 0, is replaced by
     * the resource id that the context theme's alertDialogTheme attribute resolves to, with
     * references followed because of the true flag. Example: resolveDialogTheme(ctx, 0) returns
     * outValue.resourceId from that lookup.
     */
    static int resolveDialogTheme(Context context, int resid) {
        if (resid >= 16777216) {
            return resid;
        }
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.alertDialogTheme, outValue, true);
        return outValue.resourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the controller builds its views once the base dialog has
        // done its own setup.
        this.controller.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees the key first; only keys it does not consume reach the default
        // dialog handling.
        if (this.controller.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.controller.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Sets the title on both the window and the controller, so the two stay in step.
        this.controller.setTitle(title);
    }
}
