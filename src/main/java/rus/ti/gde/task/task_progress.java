/*
 * Gives every background task the same lifecycle: an optional progress dialog opened before the
 * work and closed on finish or cancel. The result goes to the subclass's onFinished only if the
 * context has not been collected. Subclasses supply doInBackground and onFinished.
 */
package rus.ti.gde.task;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import rus.ti.gde.R;
import rus.ti.gde.dialogs.dialogprogress_;

/**
 * Общая часть фоновых задач: результат уходит в onFinished, если контекст ещё жив; при showProgress,
 * пока идёт работа, показан dialogprogress_.
 */
abstract class task_progress<Params, Result> extends AsyncTask<Params, Void, Result> {

    private final boolean showProgress;
    private final WeakReference<Context> ctxRef;
    /**
     * Created only when showProgress is set and the context is alive, so it stays null otherwise.
     */
    private dialogprogress_ progressDialog;

    task_progress(boolean showProgress, WeakReference<Context> ctxRef) {
        this.showProgress = showProgress;
        this.ctxRef = ctxRef;
    }

    abstract void onFinished(Result result);

    @Override
    protected void onPreExecute() {
        Context ctx = ctxRef.get();
        if (showProgress && ctx != null) {
            progressDialog = new dialogprogress_(ctx);
            progressDialog.setMessage(ctx.getString(R.string.mAdapter_zdite));
            progressDialog.show();
        }
    }

    @Override
    protected void onCancelled() {
        // onPostExecute is not called after a cancel, so the dialog must be closed here.
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(Result result) {
        if (progressDialog != null) progressDialog.dismiss();
        // The dialog is closed first, so it never outlives the task, even when the result is
        // dropped.
        if (ctxRef.get() != null) onFinished(result);
    }
}
