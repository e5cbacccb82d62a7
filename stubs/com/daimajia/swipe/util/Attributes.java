// Stand-in for the swipe-row library (com.daimajia.swipe), written for this project; not the real one.
package com.daimajia.swipe.util;

public class Attributes {
    /** Single: opening a row closes the others. Multiple: rows open independently. */
    public enum Mode { Single, Multiple }
}
