package com.raldator.zh.bafenyilib;

import com.raldator.zh.bafenyilib.util.Enum;

/** Stands in for the maker's SDK (bafenyilib) callbacks. */
public class BFYMethodListener {
    public interface ITenseCityCallback {
        void onShowResult(boolean isShow, boolean isLimit, String title, String url);
    }

    public interface IUpdateTypeCallback {
        void onResult(Enum.ShowUpdateType type);
    }
}
