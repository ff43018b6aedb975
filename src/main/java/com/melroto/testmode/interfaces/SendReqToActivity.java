/*
 * Host contract: supplies a FragmentManager, accepts action strings, title and message pairs and
 * text, and reports whether an alert is visible.
 */
package com.melroto.testmode.interfaces;

import androidx.fragment.app.FragmentManager;

public interface SendReqToActivity {
    FragmentManager FragmentManager();

    void SendAction(String action);

    void SendMessage(String title, String message);

    void SendTextFromFragments(String txt);

    Boolean AlertIsVisible();
}
