/*
 * Picks one DBHandler query by queryID in the background and hands the rows to the listener. The
 * constructor fixes the query and its name, filter and start position, while the dates and search
 * text arrive as execute() parameters.
 */
package rus.ti.gde.task;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.EndPoints;
import rus.ti.gde.utils.mData;

/**
 * Выборка маячков в фоне. queryID: 2 и 7 - точки name между датами p[0] и p[1], 3 - родственники,
 * 4 - белый список, 8 - по списку id в name, 15 - страница истории с фильтром p[2].
 */
public class task_getalldata extends task_progress<String, List<mData>> {

    public interface AllmDataListener {
        void onFinished(List<mData> result);
    }

    private final int filter;
    private final String startPos;
    private final String name;
    private final int queryID;
    private final DBHandler dbh;
    private final AllmDataListener listener;

    public task_getalldata(int filter, String startPos, boolean showProgress, String name, int queryID,
                           DBHandler dbh, WeakReference<Context> ctxRef, AllmDataListener listener) {
        super(showProgress, ctxRef);
        this.filter = filter;
        this.startPos = startPos;
        this.name = name;
        this.queryID = queryID;
        this.dbh = dbh;
        this.listener = listener;
    }

    @Override
    protected List<mData> doInBackground(String... p) {
        // Cases 2 and 7 read p[0] and p[1], and case 15 reads p[2], so execute() must pass at
        // least that many strings. For case 15, startPos is the id the next page starts below,
        // with "0" for the first page. Any other queryID returns an empty list rather than null.
        switch (queryID) {
            case 2:
            case 7:
                return dbh.getAllmDataSemya(EndPoints.TABLE_mdata, name, p[0], p[1]);
            case 3:
                return dbh.getActualmData(EndPoints.TABLE_mdata, true);
            case 4:
                return dbh.getActualmData(EndPoints.TABLE_mdata, false);
            case 8:
                return dbh.getmDataByIds(EndPoints.TABLE_mdata, name);
            case 15:
                return dbh.getAllmDataFilter(p[2], EndPoints.TABLE_mdata, filter, startPos);
            default:
                return new ArrayList<mData>();
        }
    }

    @Override
    void onFinished(List<mData> result) {
        listener.onFinished(result);
    }
}
