/*
 * Holds the Context passed to its constructor and nothing else.
 */
package com.garbevan.finddifanimal;

import android.content.Context;

public class LetterClass {

    Context context = null;

    public LetterClass(Context context) {
        this.context = context;
    }

}
