/*
 * Wraps each remote sync call for books, capital accounts, their book bindings, categories, tags,
 * bills and capital amount update records as a suspend function that the caller awaits inside a
 * coroutine. Every call takes the same path: it gets an ApiService2 from HttpHelper, attaches a
 * cookie that CookieHelper builds from a user guid, and converts the response with dataConvert.
 * Every fetch method takes a SyncTimestampParams and returns a ChangesResult of its record type.
 * Most add and update methods also pass the record's localId to CookieHelper. The object keeps no
 * state, so calls can be made in any order. The last two methods read the guid from UserHelper's
 * current user and return null on failure instead of throwing.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.common.Constants
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean
import com.drasatro.duck.data.model.CapitalBindBook
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.ChangesResult
import com.drasatro.duck.data.model.EditBean
import com.drasatro.duck.data.model.EditDeleteBean
import com.drasatro.duck.data.model.EditResultBean
import com.drasatro.duck.data.model.IBC
import com.drasatro.duck.data.model.ResultBean
import com.drasatro.duck.data.model.SyncEditAccount
import com.drasatro.duck.data.model.SyncEditAmountUpdate
import com.drasatro.duck.data.model.SyncEditBill
import com.drasatro.duck.data.model.SyncEditBook
import com.drasatro.duck.data.model.SyncEditResult
import com.drasatro.duck.data.params.AddBookParams
import com.drasatro.duck.data.params.AddCapitalAmountUpdateRecordParams
import com.drasatro.duck.data.params.CookieHelper
import com.drasatro.duck.data.params.DeleteBillsParams
import com.drasatro.duck.data.params.DeleteIdsParams
import com.drasatro.duck.data.params.ExportExcelParams
import com.drasatro.duck.data.params.IBCParams
import com.drasatro.duck.data.params.SyncTimestampParams
import com.drasatro.duck.exception.ForcedUpdatingException
import com.drasatro.duck.exception.OverCountException
import com.drasatro.duck.exception.UserException
import com.drasatro.duck.net.ApiService2
import com.drasatro.duck.net.HttpHelper
import com.drasatro.duck.util.ext.dataConvert
import com.drasatro.duck.util.ext.toast
import com.hjq.toast.Toaster

/**
 * Has no fields; each method's result depends only on its arguments, except sysIFC and
 * exportToExcel, which also read the current user from UserHelper.
 */
object HttpSync {

    /**
     * The service is fetched from HttpHelper on every call rather than kept in a field. Every
     * request except fetchCategoryChanges goes through it.
     */
    private fun service(): ApiService2 {
        return HttpHelper.getService(ApiService2::class.java)
    }

    /**
     * The service from HttpHelper.getSignService; fetchCategoryChanges is its only caller in this
     * object.
     */
    private fun signService(): ApiService2 {
        return HttpHelper.getSignService(ApiService2::class.java)
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun fetchCategoryChanges(params: SyncTimestampParams, guid: String):
            ResultBean<ChangesResult<Category>> {
        // Constants.VERSION_APP_TOKEN is sent as a third argument only on this request; every
        // other fetch passes just params and the cookie.
        return signService().fetchCategoryChanges(
                params,
                CookieHelper.getCookie(guid),
                Constants.VERSION_APP_TOKEN
        ).dataConvert()
    }

    /**
     * The remaining fetches share this shape and differ only in endpoint and element type. Their
     * cookie is built from the guid alone.
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun fetchCapitalAccountChanges(params: SyncTimestampParams, guid: String)
            : ResultBean<ChangesResult<CapitalAccount>> {
        return service().fetchCapitalAccountChanges(
                params,
                CookieHelper.getCookie(guid)
        ).dataConvert()
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun fetchBillChanges(params: SyncTimestampParams, guid: String)
            : ResultBean<ChangesResult<Bill>> {
        return service().fetchBillChanges(
                params,
                CookieHelper.getCookie(guid)
        ).dataConvert()
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun fetchCapitalBookChanges(params: SyncTimestampParams, guid: String)
            : ResultBean<ChangesResult<CapitalBindBook>> {
        return service().fetchCapitalBookChanges(
                params,
                CookieHelper.getCookie(guid)
        ).dataConvert()
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun fetchBookChanges(params: SyncTimestampParams, guid: String)
            : ResultBean<ChangesResult<Book>> {
        return service().fetchBookChanges(
                params,
                CookieHelper.getCookie(guid)
        ).dataConvert()
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun fetchCapitalAmountUpdateRecordChanges(params: SyncTimestampParams, guid: String)
            : ResultBean<ChangesResult<CapitalAmountUpdateRecordBean>> {
        return service().fetchCapitalAmountUpdateRecordChanges(
                params,
                CookieHelper.getCookie(guid)
        ).dataConvert()
    }

    /**
     * The localId for the cookie comes from params.accountBook, while updateBook reads it directly
     * from the Book it sends. Both give CookieHelper a per-record value in addition to the guid.
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun addBook(params: AddBookParams, guid: String)
            : ResultBean<SyncEditBook> {
        return service().addBook(
                params,
                CookieHelper.getCookie(guid, params.accountBook.localId)
        ).dataConvert()
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun updateBook(book: Book, guid: String)
            : ResultBean<SyncEditBook> {
        return service().updateBook(
                book,
                CookieHelper.getCookie(guid, book.localId)
        ).dataConvert()
    }

    /**
     * Deletes send only a DeleteIdsParams, so no localId is available and the cookie uses the guid
     * alone. This one is routed to the service's realDeleteBook endpoint.
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun deleteBook(params: DeleteIdsParams, guid: String)
            : ResultBean<*> {
        return service().realDeleteBook(
                params,
                CookieHelper.getCookie(guid)
        ).dataConvert()
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun addCapital(capital: CapitalAccount, guid: String)
            : ResultBean<SyncEditAccount> {
        return service().addCapitalAccount(
                capital,
                CookieHelper.getCookie(guid, capital.localId)
        ).dataConvert()
    }

    /**
     * The result type differs from addCapital: adding yields SyncEditAccount, while updating
     * yields SyncEditResult<CapitalAccount>, so callers handle the two responses separately.
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun updateCapital(capital: CapitalAccount, guid: String)
            : ResultBean<SyncEditResult<CapitalAccount>> {
        return service().updateCapitalAccount(
                capital,
                CookieHelper.getCookie(guid, capital.localId)
        ).dataConvert()
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun deleteCapital(params: DeleteIdsParams, guid: String)
            : ResultBean<*> {
        return service().deleteAccount(
                params,
                CookieHelper.getCookie(guid)
        ).dataConvert()
    }

    /**
     * Bindings have only add and delete calls here; there is no update method for them.
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun addBind(bind: CapitalBindBook, guid: String)
            : ResultBean<SyncEditResult<CapitalBindBook>> {
        return service().addCapitalBook(
                bind,
                CookieHelper.getCookie(guid, bind.localId)
        ).dataConvert()
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun deleteBind(params: DeleteIdsParams, guid: String)
            : ResultBean<*> {
        return service().deleteBind(
                params,
                CookieHelper.getCookie(guid)
        ).dataConvert()
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun addCategory(category: Category, guid: String)
            : ResultBean<SyncEditResult<Category>> {
        return service().addCategory(
                category,
                CookieHelper.getCookie(guid, category.localId)
        ).dataConvert()
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun updateCategory(category: Category, guid: String)
            : ResultBean<SyncEditResult<Category>> {
        return service().updateCategory(
                category,
                CookieHelper.getCookie(guid, category.localId)
        ).dataConvert()
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun deleteCategory(params: DeleteIdsParams, guid: String)
            : ResultBean<*> {
        return service().deleteCategory(
                params,
                CookieHelper.getCookie(guid)
        ).dataConvert()
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun fetchTagChanges(params: SyncTimestampParams, guid: String)
            : ResultBean<ChangesResult<BillTag>> {
        return service().fetchTagChanges(
                params,
                CookieHelper.getCookie(guid)
        ).dataConvert()
    }

    /**
     * Tags are created and changed through this single EditBean call rather than separate add and
     * update methods. Unlike the add and update calls for other records, its cookie carries no
     * localId.
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun editTag(editBean: EditBean<BillTag>, guid: String): ResultBean<EditResultBean<BillTag>> {
        return service().editTag(
                editBean,
                CookieHelper.getCookie(guid)
        ).dataConvert()
    }

    /**
     * Takes an EditDeleteBean<BillTag> rather than the DeleteIdsParams that the other deletes use.
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun deleteTag(params: EditDeleteBean<BillTag>, guid: String)
            : ResultBean<*> {
        return service().deleteTag(
                params,
                CookieHelper.getCookie(guid)
        ).dataConvert()
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun addBill(bill: Bill, guid: String)
            : ResultBean<SyncEditBill> {
        return service().addBill(
                bill,
                CookieHelper.getCookie(guid, bill.localId)
        ).dataConvert()
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun updateBill(bill: Bill, guid: String)
            : ResultBean<SyncEditBill> {
        // This is the only method in the object that wraps its call. The catch covers both the
        // request and dataConvert. Because the same exception object is rethrown, its type is kept
        // and callers' handling of the declared exceptions still applies.
        try {
            return service().updateBill(
                    bill,
                    CookieHelper.getCookie(guid, bill.localId)
            ).dataConvert()
        } catch (e: Exception) {
            // Show the failure to the user before passing it on
            Toaster.show("【修改】报错 [${e.message}]")
            throw e
        }
    }

    /**
     * Unlike the other deletes, this one takes DeleteBillsParams and returns a typed SyncEditBill
     * result instead of ResultBean<*>.
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun deleteBill(params: DeleteBillsParams, guid: String)
            : ResultBean<SyncEditBill> {
        return service().deleteBills(
                params,
                CookieHelper.getCookie(guid)
        ).dataConvert()
    }

    /**
     * The record params pass no localId to CookieHelper, so the cookie is built from the guid
     * alone, as it is for deletes.
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun addCapitalAmountUpdateRecord(params: AddCapitalAmountUpdateRecordParams, guid: String)
            : ResultBean<SyncEditAmountUpdate> {
        return service().addCapitalAmountUpdateRecord(
                params,
                CookieHelper.getCookie(guid)
        ).dataConvert()
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun deleteCapitalAmountUpdateRecord(params: DeleteIdsParams, guid: String)
            : ResultBean<*> {
        return service().deleteCapitalAmountUpdateRecord(
                params,
                CookieHelper.getCookie(guid)
        ).dataConvert()
    }

    /**
     * Takes no guid: the cookie comes from UserHelper's current user. Because that lookup sits
     * inside the try, a missing or failing user lookup also ends in null rather than an exception.
     */
    suspend fun sysIFC(params: IBCParams): IBC? {
        return try {
            // Only the result field of the converted bean is returned; the rest of the ResultBean
            // is dropped here.
            service().sysIFC(params, CookieHelper.getCookie(UserHelper.getInstance().user.guid))
                    .dataConvert().result
        } catch (e: Exception) {
            // Every exception type is swallowed without any message to the user, so a null return
            // is the caller's only sign that the call did not succeed.
            null
        }
    }

    /**
     * Failures are shown through the toast extension and then turned into null, so callers test
     * the return value instead of catching. The cookie combines the current user's guid with
     * params.accountBookId.
     */
    suspend fun exportToExcel(params: ExportExcelParams): ResultBean<*>? {
        return try {
            service().exportToExcel(params,
                    CookieHelper.getCookie(UserHelper.getInstance().user.guid, params.accountBookId)).dataConvert()
        } catch (e: Exception) {
            // The exception is handed to toast whole rather than as a formatted message, unlike
            // the Toaster call in updateBill.
            toast(e)
            null
        }
    }
}
