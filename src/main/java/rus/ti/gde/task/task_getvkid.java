package rus.ti.gde.task;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.Map;

import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.EndPoints;

/**
 * Список контактов (id - имя) из базы, в фоне.
 */
public class task_getvkid extends AsyncTask<Void, Void, Map<String, String>> {

    public interface getvkidListener {
        void onFinished(Map<String, String> result);
    }

    private final DBHandler dbh;
    private final WeakReference<Context> ctxRef;
    private final getvkidListener listener;

    public task_getvkid(DBHandler dbh, WeakReference<Context> ctxRef, getvkidListener listener) {
        this.dbh = dbh;
        this.ctxRef = ctxRef;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> doInBackground(Void... p) {
        return dbh.getVKid(EndPoints.TABLE_mdata);
    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        if (ctxRef.get() != null) listener.onFinished(result);
    }
}
