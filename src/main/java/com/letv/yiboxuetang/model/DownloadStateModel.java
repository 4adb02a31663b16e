/*
 * Serializable page of DownloadItem entries with current and total page numbers plus attribute,
 * state and machine id strings.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class DownloadStateModel implements Serializable{

    private static final long serialVersionUID = 1L;
    public List<DownloadItem> list;
    public int allpage;
    public int page;
    public String attribute;
    public String downloadstate;
    public String macid;
}
