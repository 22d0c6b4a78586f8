/*
 * Single-method contract for objects that render themselves as an HTML string.
 */
package com.drasatro.developer.model;

public interface IPrintHtml {

    String toHtmlString();

}
