/*
 * An abstract RemoteViewsService subclass that adds no members of its own.
 */
package com.drasatro.duck.feature.widget.base

import android.widget.RemoteViewsService

abstract class BaseRemoteService : RemoteViewsService()
