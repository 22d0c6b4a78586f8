/*
 * Groups the base content lists received at initialization: icons, system categories, book
 * templates, banks and system skins. Each field is public and also has a getter and setter, so
 * both routes read and write the same list reference. Every list is null until it is assigned, and
 * nothing here copies or checks it.
 */
package com.drasatro.duck.data.model;

import java.util.List;

/**
 * IBC -> init base content 基础内容(这里不包含通知公告)
 */

public class IBC {
    /**
     * Being public, these fields can be assigned directly, which bypasses the setters.
     */
    public List<TIcon> iconList;
    public List<TCategory> sysCategoryList;
    public List<TBook> formworkList;
    public List<TBank> bankList;
    public List<SkinBean> sysSkinBeanList;

    public List<TIcon> getIconList() {
        return iconList;
    }

    public void setIconList(List<TIcon> iconList) {
        this.iconList = iconList;
    }

    public List<TCategory> getSysCategoryList() {
        return sysCategoryList;
    }

    public void setSysCategoryList(List<TCategory> sysCategoryList) {
        this.sysCategoryList = sysCategoryList;
    }

    public List<TBook> getFormworkList() {
        return formworkList;
    }

    public void setFormworkList(List<TBook> formworkList) {
        this.formworkList = formworkList;
    }

    public List<TBank> getBankList() {
        return bankList;
    }

    public void setBankList(List<TBank> bankList) {
        this.bankList = bankList;
    }

    public List<SkinBean> getSysSkinBeanList() {
        return sysSkinBeanList;
    }

    public void setSysSkinBeanList(List<SkinBean> sysSkinBeanList) {
        this.sysSkinBeanList = sysSkinBeanList;
    }
}
