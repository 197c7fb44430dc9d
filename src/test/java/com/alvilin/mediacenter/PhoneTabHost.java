package com.alvilin.mediacenter;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The phone's own TabHost: Robolectric's ShadowTabHost keeps the tabs in a list of its own and adds
 * their titles to the host, over the content. These shadows (named in robolectric.properties)
 * replace it and its TabSpec's, so the real TabHost runs, titles in its TabWidget.
 */
@Implements(TabHost.class)
public class PhoneTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
