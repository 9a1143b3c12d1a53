/* Stand-in for FastBle's exception type (not served by any registry). */
package com.clj.fastble.c;

public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }
}
