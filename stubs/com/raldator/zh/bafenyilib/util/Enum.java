package com.raldator.zh.bafenyilib.util;

/** Stands in for the maker's SDK (bafenyilib) enums: which page openUrl opens, what update is pending. */
public class Enum {
    public enum UrlType {
        UrlTypePrivacy, UrlTypeUserAgreement
    }

    public enum ShowUpdateType {
        ShowUpdateTypeNone, ShowUpdateTypeNormal
    }
}
