/*
 * Records which files the current user has imported, through the greenDAO ImportFileDao held by
 * App. queryAll returns that user's records with the newest ImportDate first. isImported matches
 * on the user guid and the file's absolute path, so the same file reached through a different path
 * string counts as not imported. Both queries read getUser().getGuid().
 */
package com.drasatro.duck.helper;

import com.drasatro.duck.App;
import com.drasatro.duck.data.greendao.ImportFileDao;
import com.drasatro.duck.data.model.ImportFile;

import java.io.File;
import java.util.List;

public class ImportFileDBHelper extends BaseDBHelper {

    public static void insert(ImportFile importFile) {
        App.getImportFileDao().insert(importFile);
    }

    public static void delete(ImportFile importFile) {
        App.getImportFileDao().delete(importFile);
    }

    public static List<ImportFile> queryAll() {
        return App.getImportFileDao().queryBuilder()
                .where(ImportFileDao.Properties.UserGuid.eq(getUser().getGuid()))
                .orderDesc(ImportFileDao.Properties.ImportDate).list();
    }

    public static boolean isImported(File file) {
        // Chained where calls are combined with AND, and every matching row is loaded just to test
        // whether the list is non-empty.
        return App.getImportFileDao().queryBuilder()
                .where(ImportFileDao.Properties.UserGuid.eq(getUser().getGuid()))
                .where(ImportFileDao.Properties.Path.eq(file.getAbsolutePath()))
                .list().size() > 0;
    }
}
