package com.drasatro.duck.data.model;

/**
 * Implemented by objects that apply a skin chosen by an integer key.
 */
public interface Skinable {

    void loadSkin(int key);
}
