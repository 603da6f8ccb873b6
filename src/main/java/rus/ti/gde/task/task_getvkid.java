/*
 * Reads the id-to-name map with getVKid on TABLE_mdata off the main thread, without a progress
 * dialog. MapActivity.showDrugi consumes it and treats an empty map as no contacts.
 */
package rus.ti.gde.task;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.EndPoints;

/**
 * Список контактов (id - имя) из базы, в фоне.
 */
public class task_getvkid extends task_progress<Void, Map<String, String>> {

    public interface getvkidListener {
        void onFinished(Map<String, String> result);
    }

    private final DBHandler dbh;
    private final getvkidListener listener;

    public task_getvkid(DBHandler dbh, WeakReference<Context> ctxRef, getvkidListener listener) {
        super(false, ctxRef);
        this.dbh = dbh;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> doInBackground(Void... p) {
        return dbh.getVKid(EndPoints.TABLE_mdata);
    }

    @Override
    void onFinished(Map<String, String> result) {
        listener.onFinished(result);
    }
}
