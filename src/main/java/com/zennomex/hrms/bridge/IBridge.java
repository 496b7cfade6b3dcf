package com.zennomex.hrms.bridge;

/**
 * The way back to the page: a bridge answers a message through success or error, which call the
 * page's callbacks; toJS calls a named page function with one string argument.
 */
public interface IBridge {

    void success(String args);

    void error(String args);

    void toJS(String function, String args);
}
