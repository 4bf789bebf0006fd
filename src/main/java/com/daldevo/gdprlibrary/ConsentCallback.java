/*
 * Host activity contract, which the fragments reach by casting requireActivity().
 */
package com.daldevo.gdprlibrary;

public interface ConsentCallback {
    void onAccept();

    void onError(String str);

    void onOpenUrl(String str);
}
