/*
 * Contract for finding a newer version; UCVersionDetector implements it over JSON.
 */
package com.ralsadex.base.update;

public interface IVersionDetector {

    CheckVersionResult checkNew();
    
    void cancel();
}
