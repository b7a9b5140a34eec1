/*
 * Created from an ActivityContext; it has no members beyond the constructor.
 */
package com.solrelor.msdk.framework.ui;

public class MetaDataManager {
    public MetaDataManager(ActivityContext activityContext) {
    }
}
