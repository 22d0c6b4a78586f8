/*
 * Opens the greenDAO database under the given name and, when the stored schema version is older,
 * applies the numbered upgrade steps in order. It does not call super.onUpgrade, so the inherited
 * upgrade behaviour does not run.
 */
package com.drasatro.duck.data.greendao;

import android.content.Context;

import com.drasatro.duck.helper.DuckDBUpgradeHelper;
import com.drasatro.duck.util.TLog;

import org.greenrobot.greendao.database.Database;

/**
 *  数据库版本升级
 *  从旧版本起依次执行后续所有升级步骤（switch 有意贯穿）
*/
public class DuckDBOpenHelper extends DaoMaster.DevOpenHelper {
    private static final String TAG = "DuckDBOpenHelper";

    public DuckDBOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        TLog.e(TAG,"oldVersion:" + oldVersion + "\t" + newVersion);
        // Cases fall through on purpose: starting at the old version, every later step runs in
        // order. For example, oldVersion 10 runs upgrade_11, upgrade_12 and upgrade_13. Only case
        // 12 breaks. An old version outside 1 to 12 matches no case and runs nothing, and
        // newVersion is only logged.
        switch (oldVersion){
            case 1:
                DuckDBUpgradeHelper.upgrade_2(db);
            case 2:
                DuckDBUpgradeHelper.upgrade_3(db);
            case 3:
                DuckDBUpgradeHelper.upgrade_4(db);
            case 4:
                DuckDBUpgradeHelper.upgrade_5(db);
            case 5:
                DuckDBUpgradeHelper.upgrade_6(db);
            case 6:
                DuckDBUpgradeHelper.upgrade_7(db);
            case 7:
                DuckDBUpgradeHelper.upgrade_8(db);
            case 8:
                DuckDBUpgradeHelper.upgrade_9(db);
            case 9:
                DuckDBUpgradeHelper.upgrade_10(db);
            case 10:
                DuckDBUpgradeHelper.upgrade_11(db);
            case 11:
                DuckDBUpgradeHelper.upgrade_12(db);
            case 12:
                DuckDBUpgradeHelper.upgrade_13(db);
                break;
        }
    }
}
