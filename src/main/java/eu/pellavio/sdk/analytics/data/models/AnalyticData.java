/*
 * Plain data record extending EntityModel; its public boxed fields may each be null.
 */
package eu.pellavio.sdk.analytics.data.models;

import eu.pellavio.sdk.analytics.data.common.EntityModel;

public class AnalyticData extends EntityModel {
    public Long unix_time;
    public Long beacon_id;
    public Integer debug;
    public Integer to_proximity;
    public Integer from_proximity;
}
