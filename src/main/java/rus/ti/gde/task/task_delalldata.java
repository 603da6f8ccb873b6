package rus.ti.gde.task;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import rus.ti.gde.utils.DBHandler;

/**
 * Очистка всех таблиц в фоне.
 */
public class task_delalldata extends AsyncTask<Void, Void, Boolean> {

    public interface DelmDataListener {
        void onFinished(Boolean result);
    }

    private final DBHandler dbh;
    private final WeakReference<Context> ctxRef;
    private final DelmDataListener listener;

    public task_delalldata(DBHandler dbh, WeakReference<Context> ctxRef, DelmDataListener listener) {
        this.dbh = dbh;
        this.ctxRef = ctxRef;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... p) {
        return dbh.deleteAllData();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (ctxRef.get() != null) listener.onFinished(result);
    }
}
