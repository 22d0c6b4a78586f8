/*
 * Carries a book and its category list in one parameter object on top of VersionParams, each
 * paired with its own timestamp string.
 */
package com.drasatro.duck.data.params;

import com.drasatro.duck.data.model.Book;
import com.drasatro.duck.data.model.Category;

import java.util.List;

public class AddBookParams extends VersionParams{
    /**
     * The book pairs with accountBookTimestamp and the list with categoryTimestamp. Each of the
     * four values is set on its own, and nothing here keeps a value and its timestamp in step.
     */
    private Book accountBook;
    private String accountBookTimestamp;

    private List<Category> categoryList;
    private String categoryTimestamp;

    public Book getAccountBook() {
        return accountBook;
    }

    public void setAccountBook(Book accountBook) {
        this.accountBook = accountBook;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    public String getAccountBookTimestamp() {
        return accountBookTimestamp;
    }

    public void setAccountBookTimestamp(String accountBookTimestamp) {
        this.accountBookTimestamp = accountBookTimestamp;
    }

    public String getCategoryTimestamp() {
        return categoryTimestamp;
    }

    public void setCategoryTimestamp(String categoryTimestamp) {
        this.categoryTimestamp = categoryTimestamp;
    }
}
