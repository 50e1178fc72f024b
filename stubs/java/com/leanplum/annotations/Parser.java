// Stand-in for the Leanplum SDK's variable parser: the stand-in has no variables to sync.
package com.leanplum.annotations;

public class Parser {

    public static void parseVariables(Object... instances) {
    }
}
