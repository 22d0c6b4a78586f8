/*
 * Function object that opens the share screen for the activity's entity.
 */
package com.drasatro.duck.feature.skin

class SkinEditShareStarter(val activity: SkinEditActivity2):()->Unit{
    override fun invoke() {
        SkinShareActivity.start(activity, activity.entity)
    }
}
