/*
 * Plain mutable holder: four public String fields and one int field.
 */
package com.samsung.sdm.logic;

public class DD {

    public String name;
    public String size;
    public String vendor;
    public int upd_time;
    public String desc;
}
