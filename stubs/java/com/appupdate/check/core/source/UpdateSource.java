package com.appupdate.check.core.source;

/* Stand-in for the update checker library (not served by the registries here): the feed format. */
public enum UpdateSource {
    JSON
}
