// Stand-in for Crashlytics (com.crashlytics.android): the kit handed to Fabric.with; see README.
package com.crashlytics.android;

public class Crashlytics {}
