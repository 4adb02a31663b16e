/*
 * Gathers main page data: a LeAudioActionPlan list, a LeWatchingPlan list, and current and overall
 * growth info objects.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class MainPageResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<LeAudioActionPlan> audio_interaction;

    public List<LeWatchingPlan> clause;

    public CurrentGrowth_info current_growth_info;

    public Growth_info growth_info;
}
