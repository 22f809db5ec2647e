package com.quaranor.mac.ipaddress;

/**
 * One row of the connection list: a label and its value.
 */
public class InfoListClass {
    String info;
    String ans;

    /**
     * info is the row label and ans the value shown beside it.
     */
    public InfoListClass(String info, String ans) {
        this.info = info;
        this.ans = ans;
    }
}
