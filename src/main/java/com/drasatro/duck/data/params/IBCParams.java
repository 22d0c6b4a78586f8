/*
 * Groups five timestamp strings, for icons, system categories, formworks, banks and system skins,
 * into one parameter object on top of VersionParams. Each getter and setter pair stands alone, and
 * any timestamp left unset stays null.
 */
package com.drasatro.duck.data.params;

/**
 * IBC : Icon Bank Category SkinsList
 * 图标、银行、分类、皮肤接口公共请求参数
 */
public class IBCParams extends VersionParams {
    /**
     * Each timestamp is kept as an opaque string; nothing here parses or compares it.
     */
    private String iconTimestamp;
    private String sysCategoryTimestamp;
    private String formworkTimestamp;
    private String bankTimestamp;

    /**
     * Handled the same way as the four timestamps above, through its own getter and setter.
     */
    private String sysSkinBeanTimestamp;



    public String getIconTimestamp() {
        return iconTimestamp;
    }

    public void setIconTimestamp(String iconTimestamp) {
        this.iconTimestamp = iconTimestamp;
    }

    public String getSysCategoryTimestamp() {
        return sysCategoryTimestamp;
    }

    public void setSysCategoryTimestamp(String sysCategoryTimestamp) {
        this.sysCategoryTimestamp = sysCategoryTimestamp;
    }

    public String getFormworkTimestamp() {
        return formworkTimestamp;
    }

    public void setFormworkTimestamp(String formworkTimestamp) {
        this.formworkTimestamp = formworkTimestamp;
    }

    public String getBankTimestamp() {
        return bankTimestamp;
    }

    public void setBankTimestamp(String bankTimestamp) {
        this.bankTimestamp = bankTimestamp;
    }

    public String getSysSkinBeanTimestamp() {
        return sysSkinBeanTimestamp;
    }

    public void setSysSkinBeanTimestamp(String sysSkinBeanTimestamp) {
        this.sysSkinBeanTimestamp = sysSkinBeanTimestamp;
    }

}
