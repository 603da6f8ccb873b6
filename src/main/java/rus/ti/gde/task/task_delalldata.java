/*
 * Wraps DBHandler.deleteAllData() in a background task with no progress dialog and passes its
 * Boolean to the listener, which task_progress calls only while the context is still reachable.
 */
package rus.ti.gde.task;

import android.content.Context;

import java.lang.ref.WeakReference;

import rus.ti.gde.utils.DBHandler;

/**
 * Очистка всех таблиц в фоне.
 */
public class task_delalldata extends task_progress<Void, Boolean> {

    public interface DelmDataListener {
        void onFinished(Boolean result);
    }

    private final DBHandler dbh;
    private final DelmDataListener listener;

    public task_delalldata(DBHandler dbh, WeakReference<Context> ctxRef, DelmDataListener listener) {
        super(false, ctxRef);
        this.dbh = dbh;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... p) {
        return dbh.deleteAllData();
    }

    @Override
    void onFinished(Boolean result) {
        listener.onFinished(result);
    }
}
