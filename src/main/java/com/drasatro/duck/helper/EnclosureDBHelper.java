/*
 * Stores and reads attachment records (Enclosure rows) through the greenDAO EnclosureDao held by
 * App, each keyed by a generated local id and linked to a bill id. Every insert method builds a
 * record with status ADD, the current user's guid, a fixed numeric type and a size in kilobytes
 * measured from the file under Constants.PATH_IMAGE, then passes it to pureInsert. save reconciles
 * one bill's attachments with a list of file names by inserting unknown names and then deleting
 * rows whose names are no longer listed. Both delete paths call QiniuManager.cancel before
 * removing a row whose status is UPLOADING. getJsonObject and getJsonArray convert records into
 * Gson JSON.
 */
package com.drasatro.duck.helper;

import com.drasatro.duck.App;
import com.drasatro.duck.common.Common;
import com.drasatro.duck.common.Constants;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.enums.DataStatus;
import com.drasatro.duck.data.greendao.EnclosureDao;
import com.drasatro.duck.data.model.Bill;
import com.drasatro.duck.data.model.Enclosure;
import com.drasatro.duck.manager.QiniuManager;
import com.drasatro.duck.util.TimeZoneUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class EnclosureDBHelper extends BaseDBHelper {

    /**
     * greenDAO's unique() returns null when no row has this name and throws when more than one
     * does, so file names are expected to be unique across all bills.
     */
    public static Enclosure queryByFileName(String fileName){
        return  App.getEnclosureDao().queryBuilder().where(EnclosureDao.Properties.FileName.eq(fileName)).unique();
    }

    /**
     * When no user is logged in, the condition compares UserGuid with an empty string, so only
     * rows saved without a user guid match.
     */
    public static WhereCondition getUserCondition() {
        if (UserHelper.getInstance().isLogin()) {
            return EnclosureDao.Properties.UserGuid.eq(UserHelper.getInstance().getUser().getGuid());
        } else {
            return EnclosureDao.Properties.UserGuid.eq("");
        }
    }

    /**
     * Looks up by primary key (localId) and returns null when no row has that id.
     */
    public static Enclosure queryById(String localId) {
        return App.getEnclosureDao().load(localId);
    }

    public static JsonArray getJsonArray(List<Enclosure> enclosures) {
        JsonArray array = new JsonArray();
        for (Enclosure enclosure : enclosures) {
            array.add(getJsonObject(enclosure));
        }
        return array;
    }

    /**
     * Only these five fields go into the JSON, and billId, userGuid and dataStatus are left out.
     */
    public static JsonObject getJsonObject(Enclosure enclosure) {
        JsonObject object = new JsonObject();
        object.addProperty("localId", enclosure.getLocalId());
        object.addProperty("fileName", enclosure.getFileName());
        object.addProperty("size", enclosure.getSize());
        object.addProperty("type", enclosure.getType());
        object.addProperty("createDate", enclosure.getCreateDate());
        return object;
    }

    public static List<Enclosure> queryByBillId(String billId) {
        return App.getEnclosureDao().queryBuilder().where(EnclosureDao.Properties.BillId.eq(billId)).list();
    }

    /**
     * The match is by file name alone, so a name stored under any bill counts as existing.
     */
    public static boolean exits(String fileName) {
        return queryByFileName(fileName) != null;
    }

    /**
     * The upload is cancelled before the row is removed, so no transfer is left running for a
     * record that no longer exists.
     */
    public static void delete(Enclosure enclosure) {
        if (enclosure.getDataStatus() == DataStatus.UPLOADING) {
            QiniuManager.cancel();
        }
        pureDelete(enclosure);
    }

    public static String insert(String billId,String fileName){
        Enclosure enclosure = new Enclosure();
        enclosure.setLocalId(Common.uuid());
        enclosure.setBillId(billId);
        enclosure.setCreateDate(TimeZoneUtils.getCurrentUTCTime());
        enclosure.setFileName(fileName);
        enclosure.setUserGuid(getUser().getGuid());
        enclosure.setType(1);
        enclosure.setDataStatus(DataStatus.ADD);
        // Size is the byte length divided by 1024 and truncated: 1536 bytes gives 1.5, stored as
        // 1. A missing file has length 0, so its size is 0.
        enclosure.setSize((int) (new File(Constants.PATH_IMAGE.concat(fileName)).length() / 1024f));

        pureInsert(enclosure);
        return enclosure.getLocalId();
    }


    /**
     * Same as insert, except the record type is 6.
     */
    public static String insertWish(String billId,String fileName){
        Enclosure enclosure = new Enclosure();
        enclosure.setLocalId(Common.uuid());
        enclosure.setBillId(billId);
        enclosure.setCreateDate(TimeZoneUtils.getCurrentUTCTime());
        enclosure.setFileName(fileName);
        enclosure.setUserGuid(getUser().getGuid());
        enclosure.setType(6);
        enclosure.setDataStatus(DataStatus.ADD);
        enclosure.setSize((int) (new File(Constants.PATH_IMAGE.concat(fileName)).length() / 1024f));

        pureInsert(enclosure);
        return enclosure.getLocalId();
    }

    /**
     * Same as insert, except the record type is 7.
     */
    public static String insertBook(String billId,String fileName){
        Enclosure enclosure = new Enclosure();
        enclosure.setLocalId(Common.uuid());
        enclosure.setBillId(billId);
        enclosure.setCreateDate(TimeZoneUtils.getCurrentUTCTime());
        enclosure.setFileName(fileName);
        enclosure.setUserGuid(getUser().getGuid());
        enclosure.setType(7);
        enclosure.setDataStatus(DataStatus.ADD);
        enclosure.setSize((int) (new File(Constants.PATH_IMAGE.concat(fileName)).length() / 1024f));

        pureInsert(enclosure);
        return enclosure.getLocalId();
    }

    /**
     * Same as insert, except the record type is 8.
     */
    public static String insertSkin(String billId,String fileName){
        Enclosure enclosure = new Enclosure();
        enclosure.setLocalId(Common.uuid());
        enclosure.setBillId(billId);
        enclosure.setCreateDate(TimeZoneUtils.getCurrentUTCTime());
        enclosure.setFileName(fileName);
        enclosure.setUserGuid(getUser().getGuid());
        enclosure.setType(8);
        enclosure.setDataStatus(DataStatus.ADD);
        enclosure.setSize((int) (new File(Constants.PATH_IMAGE.concat(fileName)).length() / 1024f));

        pureInsert(enclosure);
        return enclosure.getLocalId();
    }
    /**
     * Same as insert, except the record type is 5.
     */
    public static String insertCycleEnclosure(String billId,String fileName){
        Enclosure enclosure = new Enclosure();
        enclosure.setLocalId(Common.uuid());
        enclosure.setBillId(billId);
        enclosure.setCreateDate(TimeZoneUtils.getCurrentUTCTime());
        enclosure.setFileName(fileName);
        enclosure.setUserGuid(getUser().getGuid());
        enclosure.setType(5);
        enclosure.setDataStatus(DataStatus.ADD);
        enclosure.setSize((int) (new File(Constants.PATH_IMAGE.concat(fileName)).length() / 1024f));

        pureInsert(enclosure);
        return enclosure.getLocalId();
    }

    /**
     * Insertion runs before the bill is queried, so new rows are in the list that is compared.
     * Example: the bill has a and b and fileNames is b, c, so c is inserted, a is deleted and b is
     * kept. A name already stored under another bill is not inserted here.
     */
    public static void save(String billId, List<String> fileNames) {
        for (String fileName : fileNames) {
            if (!exits(fileName)) {
                insert(billId,fileName);
            }
        }

        List<Enclosure> existEnclosures = queryByBillId(billId);
        for (Enclosure enclosure : existEnclosures) {
            boolean found = false;
            for (String fileName : fileNames) {
                if (enclosure.getFileName().equals(fileName)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                delete(enclosure);
            }
        }

        List<Enclosure> enclosureList = new ArrayList<>();
        for (String fileName : fileNames) {
            queryByFileName(fileName);
        }
    }

    public static void pureInsert(Enclosure enclosure) {
        App.getEnclosureDao().insert(enclosure);
    }

    public static void pureDelete(Enclosure enclosure) {
        App.getEnclosureDao().delete(enclosure);
    }

    /**
     * Calls cancel once for each UPLOADING attachment, deletes all of the bill's attachments in
     * one transaction and returns how many there were. An empty list skips the delete and returns
     * 0.
     */
    public static int pureDelete(Bill item) {
        List<Enclosure> enclosures = queryByBillId(item.getLocalId());
        for (int i = 0; i < enclosures.size(); i++) {
            if (enclosures.get(i).getDataStatus() == DataStatus.UPLOADING) {
                QiniuManager.cancel();
            }
        }
        if (enclosures.size() > 0) {
            App.getEnclosureDao().deleteInTx(enclosures);
        }
        return enclosures.size();
    }

    /**
     * greenDAO update writes the row matching the record's localId.
     */
    public static void pureUpdate(Enclosure enclosure) {
        App.getEnclosureDao().update(enclosure);
    }
}
