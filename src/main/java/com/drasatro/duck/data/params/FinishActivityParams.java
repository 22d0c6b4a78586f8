/*
 * Carries one activityId string in a request that also inherits the VersionParams fields.
 */
package com.drasatro.duck.data.params;

public class FinishActivityParams extends VersionParams {
    private String activityId;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

}
