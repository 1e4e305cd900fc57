/*
 * Callback that receives the index of a newly selected page.
 */
package com.tencent.isux.psplay.components;

public interface PageSelectedListener {

    void onPageSelected(int position);

}
