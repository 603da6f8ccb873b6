package rus.ti.gde.task;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

import rus.ti.gde.R;
import rus.ti.gde.dialogs.dialogprogress_;
import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.EndPoints;

/**
 * Подсказки для поиска: уникальные имена, содержащие введённый текст.
 */
public class task_getDataAuto extends AsyncTask<Void, Void, List<String>> {

    public interface AllmAutoListener {
        void onFinished(List<String> result);
    }

    private final String filter;
    private final boolean showProgress;
    private final DBHandler dbh;
    private final WeakReference<Context> ctxRef;
    private final AllmAutoListener listener;
    private dialogprogress_ progressDialog;

    public task_getDataAuto(String filter, boolean showProgress, DBHandler dbh, WeakReference<Context> ctxRef, AllmAutoListener listener) {
        this.filter = filter;
        this.showProgress = showProgress;
        this.dbh = dbh;
        this.ctxRef = ctxRef;
        this.listener = listener;
    }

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
    protected List<String> doInBackground(Void... p) {
        return dbh.getUniqNames(EndPoints.TABLE_mdata, filter);
    }

    @Override
    protected void onCancelled() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(List<String> result) {
        if (progressDialog != null) progressDialog.dismiss();
        if (ctxRef.get() != null) listener.onFinished(result);
    }
}
