/*
 * Builds and holds one DAO per entity type over a single database, all sharing one identity-scope
 * setting. The constructor works in three phases. First it copies each DAO's configuration from
 * the supplied map and gives the copy an identity scope of the requested type. Then it creates
 * each DAO on its copy, with this session as owner. Finally it registers each DAO under its entity
 * class with the base session. The copied configurations stay in fields so clear() can empty every
 * cache, and the getters hand out the DAO instances built once here.
 */
package com.drasatro.duck.data.greendao;

import com.drasatro.duck.data.model.Bill;
import com.drasatro.duck.data.model.BillTag;
import com.drasatro.duck.data.model.Book;
import com.drasatro.duck.data.model.CapitalAccount;
import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean;
import com.drasatro.duck.data.model.CapitalBindBook;
import com.drasatro.duck.data.model.Category;
import com.drasatro.duck.data.model.Enclosure;
import com.drasatro.duck.data.model.ImportFile;
import com.drasatro.duck.data.model.SkinBean;
import com.drasatro.duck.data.model.SkinFreeBean;
import com.drasatro.duck.data.model.TBank;
import com.drasatro.duck.data.model.TBook;
import com.drasatro.duck.data.model.TCategory;
import com.drasatro.duck.data.model.TIcon;
import com.drasatro.duck.data.model.WidgetBean;
import com.drasatro.duck.data.model.WishBean;
import com.drasatro.duck.data.model.WishPartBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session holding and registering all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each DAO configuration. Each one carries the identity scope its DAO
     * uses, which is why clear() works through these rather than through the DAOs.
     */
    private final DaoConfig billDaoConfig;
    private final DaoConfig billTagDaoConfig;
    private final DaoConfig bookDaoConfig;
    private final DaoConfig capitalAccountDaoConfig;
    private final DaoConfig capitalAmountUpdateRecordBeanDaoConfig;
    private final DaoConfig capitalBindBookDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig enclosureDaoConfig;
    private final DaoConfig importFileDaoConfig;
    private final DaoConfig skinBeanDaoConfig;
    private final DaoConfig skinFreeBeanDaoConfig;
    private final DaoConfig tBankDaoConfig;
    private final DaoConfig tBookDaoConfig;
    private final DaoConfig tCategoryDaoConfig;
    private final DaoConfig tIconDaoConfig;
    private final DaoConfig widgetBeanDaoConfig;
    private final DaoConfig wishBeanDaoConfig;
    private final DaoConfig wishPartBeanDaoConfig;

    /**
     * Built once in the constructor and never replaced, so each getter returns the same instance
     * for the life of the session.
     */
    private final BillDao billDao;
    private final BillTagDao billTagDao;
    private final BookDao bookDao;
    private final CapitalAccountDao capitalAccountDao;
    private final CapitalAmountUpdateRecordBeanDao capitalAmountUpdateRecordBeanDao;
    private final CapitalBindBookDao capitalBindBookDao;
    private final CategoryDao categoryDao;
    private final EnclosureDao enclosureDao;
    private final ImportFileDao importFileDao;
    private final SkinBeanDao skinBeanDao;
    private final SkinFreeBeanDao skinFreeBeanDao;
    private final TBankDao tBankDao;
    private final TBookDao tBookDao;
    private final TCategoryDao tCategoryDao;
    private final TIconDao tIconDao;
    private final WidgetBeanDao widgetBeanDao;
    private final WishBeanDao wishBeanDao;
    private final WishPartBeanDao wishPartBeanDao;

    /**
     * The map must hold an entry for each of the eighteen DAO classes used below. A missing one
     * makes get return null, and the clone call then throws NullPointerException before any DAO
     * exists. The same map can back several sessions, since only copies are changed here.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps this database, and generic calls routed through the registered
        // DAOs run on it.
        super(db);

        // Cloning first means the identity scope is attached to a copy, so scopes set up here
        // belong to this session and the map entry itself is left as it was. The same
        // clone-then-init pair repeats for every entity below.
        billDaoConfig = daoConfigMap.get(BillDao.class).clone();
        billDaoConfig.initIdentityScope(type);

        billTagDaoConfig = daoConfigMap.get(BillTagDao.class).clone();
        billTagDaoConfig.initIdentityScope(type);

        bookDaoConfig = daoConfigMap.get(BookDao.class).clone();
        bookDaoConfig.initIdentityScope(type);

        capitalAccountDaoConfig = daoConfigMap.get(CapitalAccountDao.class).clone();
        capitalAccountDaoConfig.initIdentityScope(type);

        capitalAmountUpdateRecordBeanDaoConfig = daoConfigMap.get(CapitalAmountUpdateRecordBeanDao.class).clone();
        capitalAmountUpdateRecordBeanDaoConfig.initIdentityScope(type);

        capitalBindBookDaoConfig = daoConfigMap.get(CapitalBindBookDao.class).clone();
        capitalBindBookDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        enclosureDaoConfig = daoConfigMap.get(EnclosureDao.class).clone();
        enclosureDaoConfig.initIdentityScope(type);

        importFileDaoConfig = daoConfigMap.get(ImportFileDao.class).clone();
        importFileDaoConfig.initIdentityScope(type);

        skinBeanDaoConfig = daoConfigMap.get(SkinBeanDao.class).clone();
        skinBeanDaoConfig.initIdentityScope(type);

        skinFreeBeanDaoConfig = daoConfigMap.get(SkinFreeBeanDao.class).clone();
        skinFreeBeanDaoConfig.initIdentityScope(type);

        tBankDaoConfig = daoConfigMap.get(TBankDao.class).clone();
        tBankDaoConfig.initIdentityScope(type);

        tBookDaoConfig = daoConfigMap.get(TBookDao.class).clone();
        tBookDaoConfig.initIdentityScope(type);

        tCategoryDaoConfig = daoConfigMap.get(TCategoryDao.class).clone();
        tCategoryDaoConfig.initIdentityScope(type);

        tIconDaoConfig = daoConfigMap.get(TIconDao.class).clone();
        tIconDaoConfig.initIdentityScope(type);

        widgetBeanDaoConfig = daoConfigMap.get(WidgetBeanDao.class).clone();
        widgetBeanDaoConfig.initIdentityScope(type);

        wishBeanDaoConfig = daoConfigMap.get(WishBeanDao.class).clone();
        wishBeanDaoConfig.initIdentityScope(type);

        wishPartBeanDaoConfig = daoConfigMap.get(WishPartBeanDao.class).clone();
        wishPartBeanDaoConfig.initIdentityScope(type);

        // Every configuration must be ready before this point, because each DAO constructor takes
        // its configuration, identity scope included. Passing this ties each DAO to this session.
        billDao = new BillDao(billDaoConfig, this);
        billTagDao = new BillTagDao(billTagDaoConfig, this);
        bookDao = new BookDao(bookDaoConfig, this);
        capitalAccountDao = new CapitalAccountDao(capitalAccountDaoConfig, this);
        capitalAmountUpdateRecordBeanDao = new CapitalAmountUpdateRecordBeanDao(capitalAmountUpdateRecordBeanDaoConfig, this);
        capitalBindBookDao = new CapitalBindBookDao(capitalBindBookDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        enclosureDao = new EnclosureDao(enclosureDaoConfig, this);
        importFileDao = new ImportFileDao(importFileDaoConfig, this);
        skinBeanDao = new SkinBeanDao(skinBeanDaoConfig, this);
        skinFreeBeanDao = new SkinFreeBeanDao(skinFreeBeanDaoConfig, this);
        tBankDao = new TBankDao(tBankDaoConfig, this);
        tBookDao = new TBookDao(tBookDaoConfig, this);
        tCategoryDao = new TCategoryDao(tCategoryDaoConfig, this);
        tIconDao = new TIconDao(tIconDaoConfig, this);
        widgetBeanDao = new WidgetBeanDao(widgetBeanDaoConfig, this);
        wishBeanDao = new WishBeanDao(wishBeanDaoConfig, this);
        wishPartBeanDao = new WishPartBeanDao(wishPartBeanDaoConfig, this);

        // Registering maps each entity class to its DAO in the base session. Generic calls such as
        // insert(entity) or load(Enclosure.class, key) then find the right DAO from the object's
        // class. An entity class not listed here has no DAO in this session.
        registerDao(Bill.class, billDao);
        registerDao(BillTag.class, billTagDao);
        registerDao(Book.class, bookDao);
        registerDao(CapitalAccount.class, capitalAccountDao);
        registerDao(CapitalAmountUpdateRecordBean.class, capitalAmountUpdateRecordBeanDao);
        registerDao(CapitalBindBook.class, capitalBindBookDao);
        registerDao(Category.class, categoryDao);
        registerDao(Enclosure.class, enclosureDao);
        registerDao(ImportFile.class, importFileDao);
        registerDao(SkinBean.class, skinBeanDao);
        registerDao(SkinFreeBean.class, skinFreeBeanDao);
        registerDao(TBank.class, tBankDao);
        registerDao(TBook.class, tBookDao);
        registerDao(TCategory.class, tCategoryDao);
        registerDao(TIcon.class, tIconDao);
        registerDao(WidgetBean.class, widgetBeanDao);
        registerDao(WishBean.class, wishBeanDao);
        registerDao(WishPartBean.class, wishPartBeanDao);
    }
    
    /**
     * Empties the cached entities of every identity scope, so later loads build fresh objects from
     * the database instead of returning instances already held. Nothing in the database itself
     * changes.
     */
    public void clear() {
        billDaoConfig.clearIdentityScope();
        billTagDaoConfig.clearIdentityScope();
        bookDaoConfig.clearIdentityScope();
        capitalAccountDaoConfig.clearIdentityScope();
        capitalAmountUpdateRecordBeanDaoConfig.clearIdentityScope();
        capitalBindBookDaoConfig.clearIdentityScope();
        categoryDaoConfig.clearIdentityScope();
        enclosureDaoConfig.clearIdentityScope();
        importFileDaoConfig.clearIdentityScope();
        skinBeanDaoConfig.clearIdentityScope();
        skinFreeBeanDaoConfig.clearIdentityScope();
        tBankDaoConfig.clearIdentityScope();
        tBookDaoConfig.clearIdentityScope();
        tCategoryDaoConfig.clearIdentityScope();
        tIconDaoConfig.clearIdentityScope();
        widgetBeanDaoConfig.clearIdentityScope();
        wishBeanDaoConfig.clearIdentityScope();
        wishPartBeanDaoConfig.clearIdentityScope();
    }

    /**
     * Getters like this one just return the DAO built in the constructor. Callers share it,
     * including its identity-scope cache, with every other user of the session.
     */
    public BillDao getBillDao() {
        return billDao;
    }

    public BillTagDao getBillTagDao() {
        return billTagDao;
    }

    public BookDao getBookDao() {
        return bookDao;
    }

    public CapitalAccountDao getCapitalAccountDao() {
        return capitalAccountDao;
    }

    public CapitalAmountUpdateRecordBeanDao getCapitalAmountUpdateRecordBeanDao() {
        return capitalAmountUpdateRecordBeanDao;
    }

    public CapitalBindBookDao getCapitalBindBookDao() {
        return capitalBindBookDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public EnclosureDao getEnclosureDao() {
        return enclosureDao;
    }

    public ImportFileDao getImportFileDao() {
        return importFileDao;
    }

    public SkinBeanDao getSkinBeanDao() {
        return skinBeanDao;
    }

    public SkinFreeBeanDao getSkinFreeBeanDao() {
        return skinFreeBeanDao;
    }

    public TBankDao getTBankDao() {
        return tBankDao;
    }

    public TBookDao getTBookDao() {
        return tBookDao;
    }

    public TCategoryDao getTCategoryDao() {
        return tCategoryDao;
    }

    public TIconDao getTIconDao() {
        return tIconDao;
    }

    public WidgetBeanDao getWidgetBeanDao() {
        return widgetBeanDao;
    }

    public WishBeanDao getWishBeanDao() {
        return wishBeanDao;
    }

    /**
     * Like the other getters, this never returns null, because every DAO field is final and
     * assigned before the constructor ends.
     */
    public WishPartBeanDao getWishPartBeanDao() {
        return wishPartBeanDao;
    }

}
