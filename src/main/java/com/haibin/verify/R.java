package com.haibin.verify;

public final class R {
    private R() {}
}
