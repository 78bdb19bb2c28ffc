/* Stand-in for Tencent's YSDK, which no registry serves: only what this plug-in calls. */
package com.tencent.ysdk.module.pay;

public class PayItem {
    public String id;
    public String name;
    public String desc;
    public int price;
    public int num;
}
