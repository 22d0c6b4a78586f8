package com.drasatro.duck.data.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Initial-letter header in the bank list (item type 0); the banks below it start with name.
 */
public class Letter implements MultiItemEntity {
    private String name;

    public Letter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
