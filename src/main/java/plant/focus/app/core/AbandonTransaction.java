/*
 * A Realm transaction for the focus result store that finds the record with the latest start time
 * and closes it; an empty store leaves nothing to change.
 */
package plant.focus.app.core;

import android.content.Context;

import com.sydarex.pwc.hwbj4.bean.FocusResult;
import com.sydarex.pwc.hwbj4.util.DateUtils;

import io.realm.Realm;
import io.realm.Sort;

/**
 * Completes the running session's record, the newest one, as given up.
 */
public class AbandonTransaction implements Realm.Transaction {
    private final Context context;

    public AbandonTransaction(Context context) {
        this.context = context;
    }

    @Override
    public void execute(Realm realm) {
        FocusResult focusResult = realm.where(FocusResult.class).sort("startTime", Sort.DESCENDING).findFirst();
        if (focusResult == null) {
            return;
        }
        focusResult.setEndTime(System.currentTimeMillis());
        // Whole minutes by integer division: 150000 ms gives 2.
        focusResult.setTime((focusResult.getEndTime() - focusResult.getStartTime()) / (60 * 1000));
        focusResult.setSuccess(false);
        // The record's day is the day it started, not the day it ended.
        focusResult.setTimeStr(DateUtils.convertToHMS(focusResult.getStartTime(), "yyyy.MM.dd"));
    }
}
