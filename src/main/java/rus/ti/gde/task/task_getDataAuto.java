/*
 * Runs getUniqNames on TABLE_mdata with the typed filter off the main thread and hands the list to
 * the listener. Per DBHandlerTest, the match ignores case and spans both name columns. The names
 * come back lower-cased, de-duplicated and at most five.
 */
package rus.ti.gde.task;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.EndPoints;

/**
 * Подсказки для поиска: уникальные имена, содержащие введённый текст.
 */
public class task_getDataAuto extends task_progress<Void, List<String>> {

    public interface AllmAutoListener {
        void onFinished(List<String> result);
    }

    private final String filter;
    private final DBHandler dbh;
    private final AllmAutoListener listener;

    public task_getDataAuto(String filter, boolean showProgress, DBHandler dbh, WeakReference<Context> ctxRef, AllmAutoListener listener) {
        super(showProgress, ctxRef);
        this.filter = filter;
        this.dbh = dbh;
        this.listener = listener;
    }

    @Override
    protected List<String> doInBackground(Void... p) {
        return dbh.getUniqNames(EndPoints.TABLE_mdata, filter);
    }

    @Override
    void onFinished(List<String> result) {
        listener.onFinished(result);
    }
}
