package com.drasatro.duck.exception

/**
 * 强制更新异常
 */
class ForcedUpdatingException(msg: String) : Exception(msg)
