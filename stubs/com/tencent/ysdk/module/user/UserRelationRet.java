/*
 * Stand-in for Tencent YSDK's UserRelationRet (the answer to a profile query); not the SDK.
 */
package com.tencent.ysdk.module.user;

import java.util.Vector;

public class UserRelationRet {
    public int flag;
    public String msg;
    public int platform;
    public Vector<PersonInfo> persons = new Vector<>();
}
