/* Stand-in for the HMS agent (Huawei's game sign-in and pay service), not the real SDK: see README. */
package com.huawei.hms.support.api.pay;

/** The details of a pay result; the plug reads none of them. */
public class PayResultInfo {
}
