/*
 * Holds one package as public fields; price is a float rather than an integer amount, and period
 * and enabled are plain ints.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

//套餐详情项
public class PackageDetails implements Serializable {

	private static final long serialVersionUID = 1L;

    public String created_at;
    public String deleted_at;
    public String description;
    public int enabled;
    public int id;
    public String name;
    public int period;
    public float price;
    public String sku;
    public String updated_at;
}
