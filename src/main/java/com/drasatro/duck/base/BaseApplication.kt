/*
 * Keeps a shared synchronized list of live activities that the lifecycle callbacks registered in
 * onCreate add to and remove from. It also counts started activities and clears
 * BaseActivity2.IS_ACTIVE when that count falls to zero. The finish helpers and currentActivity
 * read that list.
 */
package com.drasatro.duck.base

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import java.util.Collections
import java.util.HashMap
import java.util.LinkedList

open class BaseApplication: MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

            // Counts activities between onStarted and onStopped; two started and one stopped
            // leaves 1, so the flag stays set.
            var finalCount = 0

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityList.add(activity)
            }
            override fun onActivityStarted(activity: Activity) {
                finalCount++
            }
            override fun onActivityResumed(activity: Activity) {
            }
            override fun onActivityPaused(activity: Activity) {
            }
            override fun onActivityStopped(activity: Activity) {
                finalCount--
                if (finalCount == 0) {
                    BaseActivity2.IS_ACTIVE = false
                }
            }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }
            override fun onActivityDestroyed(activity: Activity) {
                activityList.remove(activity)
            }
        })
    }

    fun finishActivity(cls: Class<out Activity?>?) {
        // Matches the runtime class exactly, so a subclass of cls is not found; a null cls matches
        // nothing.
        val activity:Activity? = activityList.firstOrNull() {
            cls?.equals(it.javaClass)?:false
        }
        if (activity != null) {
            activityList.remove(activity)
            activity.finish()
        }
    }

    /**
     * Finishes every listed activity whose class is not cls.
     */
    fun finishActivityWithout(cls: Class<out Activity?>?) {
        // The filtered copy is made under the list's lock and walked outside it, so removing from
        // activityList here does not alter the collection being iterated.
        synchronized(activityList) { activityList.filter { it.javaClass != cls } }.forEach {
            activityList.remove(it)
            it.finish()
        }
    }

    /**
     * Finishes every listed activity.
     */
    fun exitApp() {
        finishActivityWithout(null)
    }

    fun returnToBack() {
        val intent = Intent(Intent.ACTION_MAIN)
        // NEW_TASK is needed because this starts an activity from the application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    companion object {
        private val activityList = Collections.synchronizedList(LinkedList<Activity>())
        private val singleInstanceActivityList = Collections.synchronizedMap(HashMap<Class<out Activity?>?, Int>())
        /**
         * Returns the most recently created live activity; last() throws NoSuchElementException
         * when the list is empty.
         */
        fun currentActivity(): Activity {
            return activityList.last()
        }
    }
}
