// Stand-in for the Adjust SDK's attribution (not served here): the fields the app reads.
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerName;
    public String trackerToken;
    public String campaign;
    public String adgroup;
}
